// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command a plug-in declares in plugin.yml. */
public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) { super(name); this.owner = owner; }

    public Plugin getPlugin() { return owner; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
