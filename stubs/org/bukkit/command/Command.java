// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** A command by name, with the usage, permission and aliases plugin.yml gives it. */
public class Command {
    private final String name;
    private String usage = "";
    private String permission;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public void setUsage(String usage) { this.usage = usage; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public void setAliases(List<String> aliases) { this.aliases = aliases; }
}
