// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.scoreboard;

/** A named list of scores on one scoreboard. */
public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    private final Criteria criteria;
    private String displayName;
    private DisplaySlot slot;

    Objective(Scoreboard scoreboard, String name, Criteria criteria, String displayName) {
        this.scoreboard = scoreboard; this.name = name; this.criteria = criteria; this.displayName = displayName;
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }
    public void setDisplaySlot(DisplaySlot slot) { scoreboard.show(this, slot); this.slot = slot; }
    public Score getScore(String entry) { return new Score(this, entry); }
}
