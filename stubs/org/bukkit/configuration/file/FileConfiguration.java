// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML tree read by dotted paths, with a second tree consulted for paths this one lacks. */
public class FileConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;

    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    @SuppressWarnings("unchecked")
    private Object find(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(part);
        }
        return node;
    }

    /** The value here, else the default's, else null. */
    public Object get(String path) {
        // A path that names a section gives the raw nested Map here, where Bukkit gives a
        // ConfigurationSection.
        Object v = find(path);
        return v == null && defaults != null ? defaults.get(path) : v;
    }
    public Object get(String path, Object def) { Object v = find(path); return v == null ? def : v; }
    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path, String def) { Object v = get(path, def); return v == null ? null : String.valueOf(v); }
    private Object dflt(String path) { return defaults == null ? null : defaults.get(path); }
    public int getInt(String path, int def) { Object v = find(path); return v instanceof Number ? ((Number) v).intValue() : def; }
    public long getLong(String path, long def) { Object v = find(path); return v instanceof Number ? ((Number) v).longValue() : def; }
    public double getDouble(String path, double def) { Object v = find(path); return v instanceof Number ? ((Number) v).doubleValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, dflt(path) instanceof Boolean && (Boolean) dflt(path)); }
    public boolean getBoolean(String path, boolean def) { Object v = find(path); return v instanceof Boolean ? (Boolean) v : def; }

    /** Sets a value, making the parent sections it needs; null removes the path. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = node.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(parts[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) node.remove(parts[parts.length - 1]); else node.put(parts[parts.length - 1], value);
    }

    @SuppressWarnings("unchecked")
    public void load(Reader reader) {
        Object loaded = new Yaml().load(reader);
        // Content whose top level is not a map leaves an empty configuration here, where Bukkit's
        // YAML loader throws InvalidConfigurationException.
        root = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<>();
    }
    public void load(File file) throws IOException {
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) { load(r); }
    }
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // An empty root is written as "{}" plus a newline here, where Bukkit writes an empty
        // string and adds its header and indent settings.
        return new Yaml(options).dump(root);
    }
    public void save(File file) throws IOException {
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** Reads a YAML stream into a new configuration. */
    public static FileConfiguration loadConfiguration(InputStream in) {
        FileConfiguration c = new FileConfiguration();
        c.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        return c;
    }
}
