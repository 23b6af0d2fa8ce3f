// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Objectives and their scores by entry. */
public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<Objective, Map<String, Integer>> scores = new LinkedHashMap<>();

    public Objective registerNewObjective(String name, Criteria criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Objective o = new Objective(this, name, criteria, displayName);
        objectives.put(name, o);
        scores.put(o, new LinkedHashMap<>());
        return o;
    }
    public Objective getObjective(DisplaySlot slot) {
        for (Objective o : objectives.values()) if (o.getDisplaySlot() == slot) return o;
        return null;
    }
    public Set<String> getEntries() {
        Set<String> entries = new LinkedHashSet<>();
        for (Map<String, Integer> m : scores.values()) entries.addAll(m.keySet());
        return entries;
    }
    public void resetScores(String entry) { for (Map<String, Integer> m : scores.values()) m.remove(entry); }

    void show(Objective o, DisplaySlot slot) {
        if (slot != null) for (Objective other : objectives.values()) if (other != o && other.getDisplaySlot() == slot) other.setDisplaySlot(null);
    }
    void setScoreOf(Objective o, String entry, int score) { Map<String, Integer> m = scores.get(o); if (m != null) m.put(entry, score); }
    /** The scores of an objective, highest first (the console's view of a sidebar). */
    public Map<String, Integer> scoresOf(Objective o) {
        // Bukkit's Scoreboard has no scoresOf. Here, entries with equal scores keep the order they
        // were first set in, because sorting this ordered stream is stable.
        Map<String, Integer> sorted = new LinkedHashMap<>();
        scores.getOrDefault(o, Map.of()).entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }
}
