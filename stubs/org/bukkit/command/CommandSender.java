// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.command;

/** Whoever runs a command: the console or a player. */
public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String node);
    boolean isOp();
    String getName();
}
