// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.command;

/** A command by name, as plugin.yml declares it. */
public class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
}
