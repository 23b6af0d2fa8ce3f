// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.scoreboard;

/** One entry's score on one objective. */
public class Score {
    private final Objective objective;
    private final String entry;

    Score(Objective objective, String entry) { this.objective = objective; this.entry = entry; }

    public void setScore(int score) { objective.getScoreboard().setScoreOf(objective, entry, score); }
}
