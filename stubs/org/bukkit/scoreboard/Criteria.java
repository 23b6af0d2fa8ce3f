// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.scoreboard;

/** What updates an objective's scores; DUMMY means only plug-ins do. */
public final class Criteria {
    public static final Criteria DUMMY = new Criteria("dummy");

    private final String name;

    private Criteria(String name) { this.name = name; }

    public String getName() { return name; }
}
