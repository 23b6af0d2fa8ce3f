// Stand-in for PlaceholderAPI: written from the plug-in's own calls, not the real API.
package me.clip.placeholderapi;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.entity.Player;

/** The registered expansions, and the resolver of %identifier_params% in a text. */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new LinkedHashMap<>();

    private PlaceholderAPI() { }

    public static boolean register(PlaceholderExpansion e) {
        String id = e.getIdentifier().toLowerCase(Locale.ROOT);
        if (EXPANSIONS.containsKey(id)) return false;
        EXPANSIONS.put(id, e);
        return true;
    }
    public static boolean unregister(PlaceholderExpansion e) { return EXPANSIONS.remove(e.getIdentifier().toLowerCase(Locale.ROOT), e); }
    /** Drops every expansion (when the stand-in plug-in is disabled). */
    static void clear() { EXPANSIONS.clear(); }

    /** Replaces each placeholder an expansion answers; unknown ones and null answers stay as written. */
    public static String setPlaceholders(Player player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion e = EXPANSIONS.get(m.group(1).toLowerCase(Locale.ROOT));
            String value = e == null ? null : e.onPlaceholderRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
