// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.command;

/** Runs a command; false makes the server print the usage. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
