/*
 * Keeps per-player settings and statistics in three concurrent maps keyed by UUID, mirrored to a
 * YAML file with one block-style section per UUID. The constructor loads every valid section. The
 * getters load a player missing from memory through ensureLoaded, then stamp last-seen. Every save
 * re-reads the whole file and replaces only the sections of players held in memory, so sections of
 * unloaded players stay in the file. Saves, cleanups, reads and writes synchronize on the
 * instance.
 */
package com.dorvinor.plugin.managers;

import com.dorvinor.DorviNorPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Keeps per-player settings and statistics, stored in playerdata.yml in the plug-in's data
 * folder (one section per player UUID) so they survive restarts.
 */
public class DataManager {

    private final DorviNorPlugin plugin;
    private final File dataFile;
    /**
     * BLOCK flow style makes the dump write nested maps as indented blocks instead of inline
     * braces.
     */
    private final Yaml yaml;
    private final Map<UUID, PlayerSettings> playerSettings = new ConcurrentHashMap<>();
    private final Map<UUID, PlayerStats> playerStats = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds of the last access; written as "last-seen" and compared against the
     * retention window in cleanupOldPlayerData.
     */
    private final Map<UUID, Long> lastSeen = new ConcurrentHashMap<>();

    public DataManager(DorviNorPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "playerdata.yml");
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        this.yaml = new Yaml(options);
        // readFile returns an empty map when the file is absent or cannot be read or parsed, so a
        // first start loads nobody.
        Map<String, Object> root = readFile();
        for (Map.Entry<String, Object> entry : root.entrySet()) {
            try {
                // UUID.fromString throws IllegalArgumentException on a malformed key; only that
                // section is skipped and the rest still load.
                loadPlayer(UUID.fromString(entry.getKey()), entry.getValue());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Skipping invalid player entry in playerdata.yml: " + entry.getKey());
            }
        }
        // loadPlayer adds one settings entry per valid section, so this counts the loaded players.
        plugin.getLogger().info("Loaded data of " + playerSettings.size() + " players");
    }

    /**
     * Display settings of one player
     */
    public static class PlayerSettings {
        /** One of "always_on", "during_hordes", "always_off". */
        public String overlayMode = "always_on";
    }

    /**
     * Statistics of one player
     */
    public static class PlayerStats {
        public int eventsParticipated;
        public int eventsCompleted;
        public int offeringsChanged;
        public int totalXpSpent;
        public int totalTeleports;
        public int mobsKilled;
        public int deaths;
        /** Material name to amount offered. */
        public Map<String, Integer> itemsOffered = new ConcurrentHashMap<>();
    }

    /**
     * Returns the player's settings, loading or creating them if needed
     */
    public PlayerSettings getOrCreatePlayerSettings(UUID playerId) {
        // Loading from the file first makes saved values win over the defaults that
        // computeIfAbsent would otherwise create.
        ensureLoaded(playerId);
        // Each access refreshes last-seen, which keeps an active player outside
        // cleanupOldPlayerData's retention check.
        lastSeen.put(playerId, System.currentTimeMillis());
        return playerSettings.computeIfAbsent(playerId, k -> new PlayerSettings());
    }

    /**
     * Returns the player's statistics, loading or creating them if needed
     */
    public PlayerStats getOrCreatePlayerStats(UUID playerId) {
        ensureLoaded(playerId);
        lastSeen.put(playerId, System.currentTimeMillis());
        return playerStats.computeIfAbsent(playerId, k -> new PlayerStats());
    }

    /**
     * Writes one player's data to the file
     */
    public synchronized void savePlayerSettings(UUID playerId) {
        // Read-modify-write: only this player's key is replaced, so other sections in the file
        // survive. serialize writes both settings and statistics.
        Map<String, Object> root = readFile();
        root.put(playerId.toString(), serialize(playerId));
        writeFile(root);
    }

    /**
     * Writes the data of every player in memory to the file
     */
    public synchronized void saveAllData() {
        Map<String, Object> root = readFile();
        // loadPlayer and the getters fill playerSettings and playerStats together, so the settings
        // keys are the players held in memory.
        for (UUID playerId : playerSettings.keySet()) {
            root.put(playerId.toString(), serialize(playerId));
        }
        writeFile(root);
    }

    /**
     * Saves everything and empties the in-memory maps
     */
    public synchronized void shutdown() {
        // Saving before clearing puts the data on disk first; a later getter reloads it from the
        // file.
        saveAllData();
        playerSettings.clear();
        playerStats.clear();
        lastSeen.clear();
        plugin.getLogger().info("Player data saved");
    }

    public void recordEventParticipation(UUID playerId) {
        getOrCreatePlayerStats(playerId).eventsParticipated++;
    }

    public void recordEventCompletion(UUID playerId) {
        getOrCreatePlayerStats(playerId).eventsCompleted++;
    }

    public void recordMobKill(UUID playerId) {
        getOrCreatePlayerStats(playerId).mobsKilled++;
    }

    public void recordPlayerDeath(UUID playerId) {
        getOrCreatePlayerStats(playerId).deaths++;
    }

    /**
     * xpCost shares totalXpSpent with offering changes: a teleport costing 10 followed by a change
     * costing 18 leaves totalXpSpent at 28.
     */
    public void recordTeleport(UUID playerId, int xpCost) {
        PlayerStats stats = getOrCreatePlayerStats(playerId);
        stats.totalTeleports++;
        stats.totalXpSpent += xpCost;
    }

    public void recordOfferingChange(UUID playerId, int cost) {
        PlayerStats stats = getOrCreatePlayerStats(playerId);
        stats.offeringsChanged++;
        stats.totalXpSpent += cost;
    }

    /**
     * Sizes of the in-memory collections, by name
     */
    public Map<String, Integer> getCollectionSizes() {
        // LinkedHashMap keeps the names in insertion order for display.
        Map<String, Integer> sizes = new LinkedHashMap<>();
        sizes.put("playerSettings", playerSettings.size());
        sizes.put("playerStats", playerStats.size());
        sizes.put("playerLastSeen", lastSeen.size());
        return sizes;
    }

    /**
     * Drops, from memory and file, the data of offline players not seen within the retention time
     * @return the number of players dropped
     */
    public synchronized int cleanupOldPlayerData(long retentionMillis) {
        // Saving first writes the current statistics and fresh last-seen times of loaded players,
        // so the file's last-seen values are up to date when they are judged.
        saveAllData();
        Map<String, Object> root = readFile();
        long now = System.currentTimeMillis();
        int removed = 0;
        for (Iterator<Map.Entry<String, Object>> it = root.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            UUID playerId;
            try {
                playerId = UUID.fromString(entry.getKey());
            } catch (IllegalArgumentException e) {
                continue;
            }
            // A non-map section is treated as empty, so its last-seen reads as 0.
            Map<?, ?> data = entry.getValue() instanceof Map ? (Map<?, ?>) entry.getValue() : Collections.emptyMap();
            // Online players are never dropped. With a 30-day retention (2,592,000,000 ms), an
            // offline player last seen 31 days ago is dropped. A missing last-seen counts as 0, so
            // now - 0 passes any retention smaller than now.
            if (Bukkit.getPlayer(playerId) == null && now - number(data.get("last-seen")) >= retentionMillis) {
                // Removing through the iterator avoids a ConcurrentModificationException on the
                // LinkedHashMap.
                it.remove();
                playerSettings.remove(playerId);
                playerStats.remove(playerId);
                lastSeen.remove(playerId);
                removed++;
            }
        }
        // The file is rewritten only when something was dropped.
        if (removed > 0) {
            writeFile(root);
            plugin.getLogger().info("Removed data of " + removed + " inactive players");
        }
        return removed;
    }

    /**
     * Saves, then drops the in-memory data of offline players (it stays in the file)
     * @return the number of players dropped from memory
     */
    public synchronized int clearAllCaches() {
        saveAllData();
        int cleared = 0;
        // ConcurrentHashMap's key-set iterator is weakly consistent, so removing entries during
        // the loop does not throw.
        for (UUID playerId : playerSettings.keySet()) {
            if (Bukkit.getPlayer(playerId) == null) {
                playerSettings.remove(playerId);
                playerStats.remove(playerId);
                lastSeen.remove(playerId);
                cleared++;
            }
        }
        return cleared;
    }

    /**
     * Loads a player's data from the file if it is not in memory
     */
    private void ensureLoaded(UUID playerId) {
        // Lock-free fast path; the check is repeated inside the lock so concurrent callers do not
        // both read the file.
        if (playerSettings.containsKey(playerId) && playerStats.containsKey(playerId)) {
            return;
        }
        synchronized (this) {
            if (!playerSettings.containsKey(playerId) || !playerStats.containsKey(playerId)) {
                // A player absent from the file gets a null section, which loadPlayer turns into
                // defaults.
                loadPlayer(playerId, readFile().get(playerId.toString()));
            }
        }
    }

    private void loadPlayer(UUID playerId, Object section) {
        // A missing or non-map section becomes empty, so each field keeps its default.
        Map<?, ?> data = section instanceof Map ? (Map<?, ?>) section : Collections.emptyMap();
        PlayerSettings settings = new PlayerSettings();
        if (data.get("overlay-mode") instanceof String) {
            settings.overlayMode = (String) data.get("overlay-mode");
        }
        PlayerStats stats = new PlayerStats();
        // number returns a long; the cast keeps only its low 32 bits.
        stats.eventsParticipated = (int) number(data.get("events-participated"));
        stats.eventsCompleted = (int) number(data.get("events-completed"));
        stats.offeringsChanged = (int) number(data.get("offerings-changed"));
        stats.totalXpSpent = (int) number(data.get("total-xp-spent"));
        stats.totalTeleports = (int) number(data.get("total-teleports"));
        stats.mobsKilled = (int) number(data.get("mobs-killed"));
        stats.deaths = (int) number(data.get("deaths"));
        if (data.get("items-offered") instanceof Map) {
            for (Map.Entry<?, ?> item : ((Map<?, ?>) data.get("items-offered")).entrySet()) {
                // Keys are turned into strings, and non-numeric amounts become 0.
                stats.itemsOffered.put(String.valueOf(item.getKey()), (int) number(item.getValue()));
            }
        }
        // putIfAbsent keeps an entry already created in memory, so a file load never overwrites
        // it.
        playerSettings.putIfAbsent(playerId, settings);
        playerStats.putIfAbsent(playerId, stats);
        // A section without last-seen gets the current time, which starts a fresh retention
        // window.
        lastSeen.putIfAbsent(playerId, data.containsKey("last-seen") ? number(data.get("last-seen")) : System.currentTimeMillis());
    }

    private Map<String, Object> serialize(UUID playerId) {
        // getOrDefault supplies defaults for a player missing from either map, so a partial entry
        // still serializes.
        PlayerSettings settings = playerSettings.getOrDefault(playerId, new PlayerSettings());
        PlayerStats stats = playerStats.getOrDefault(playerId, new PlayerStats());
        Map<String, Object> data = new LinkedHashMap<>();
        // The LinkedHashMap writes the keys in this order.
        data.put("last-seen", lastSeen.getOrDefault(playerId, System.currentTimeMillis()));
        data.put("overlay-mode", settings.overlayMode);
        data.put("events-participated", stats.eventsParticipated);
        data.put("events-completed", stats.eventsCompleted);
        data.put("offerings-changed", stats.offeringsChanged);
        data.put("total-xp-spent", stats.totalXpSpent);
        data.put("total-teleports", stats.totalTeleports);
        data.put("mobs-killed", stats.mobsKilled);
        data.put("deaths", stats.deaths);
        // Copying into a LinkedHashMap hands the dumper a snapshot of the concurrent map.
        data.put("items-offered", new LinkedHashMap<>(stats.itemsOffered));
        return data;
    }

    private static long number(Object value) {
        // Null and non-numbers give 0. SnakeYAML loads integers as Integer or Long, and both are
        // Numbers.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    private synchronized Map<String, Object> readFile() {
        Map<String, Object> root = new LinkedHashMap<>();
        if (!dataFile.exists()) {
            return root;
        }
        try {
            Object loaded = yaml.load(Files.readString(dataFile.toPath(), StandardCharsets.UTF_8));
            if (loaded instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) {
                    // Keys are stringified because YAML may parse a key as a non-string type.
                    root.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        } catch (IOException | RuntimeException e) {
            // A read or parse failure returns an empty map, so the next save writes only the
            // players held in memory.
            plugin.getLogger().warning("Failed to read " + dataFile.getName() + ": " + e.getMessage());
        }
        return root;
    }

    private synchronized void writeFile(Map<String, Object> root) {
        try {
            // Creates the data folder on the first save.
            Files.createDirectories(dataFile.getParentFile().toPath());
            // The whole file is rewritten on each save.
            Files.writeString(dataFile.toPath(), yaml.dump(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A write failure is only logged; the data stays in memory.
            plugin.getLogger().warning("Failed to save " + dataFile.getName() + ": " + e.getMessage());
        }
    }
}
