// Stand-in for the Minecraft server API: the stand-in server's own state, not part of the real API.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Witch;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/** The one stand-in server's state: worlds, players, ops, permissions, plug-ins, commands, recipes, output. */
public final class Host {
    public static final String VERSION = "git-StandIn-1 (MC: 1.21.4)";
    public static final String BUKKIT_VERSION = "1.21.4-R0.1-SNAPSHOT";

    public static PrintStream out = System.out;
    public static File folder;
    public static Server server;
    public static PluginManager pluginManager;
    public static BukkitScheduler scheduler;
    public static ScoreboardManager scoreboards;
    public static List<World> worlds;
    public static Map<String, Player> players;
    public static Set<String> ops;
    public static Map<String, Set<String>> grants;
    public static Map<String, String> permissionDefaults;
    public static Map<String, PluginCommand> commands;
    public static Map<NamespacedKey, Recipe> recipes;
    public static List<BossBar> bossBars;
    public static List<JavaPlugin> plugins;

    private Host() { }

    /** A fresh server with one flat world, printing to out. */
    public static void reset(File serverFolder, PrintStream output) {
        out = output;
        folder = serverFolder;
        server = new Server();
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
        scoreboards = new ScoreboardManager();
        worlds = new ArrayList<>(List.of(new World("world")));
        players = new LinkedHashMap<>();
        ops = new HashSet<>();
        grants = new HashMap<>();
        permissionDefaults = new HashMap<>();
        commands = new HashMap<>();
        recipes = new LinkedHashMap<>();
        bossBars = new ArrayList<>();
        plugins = new ArrayList<>();
    }

    public static List<Player> online() { return new ArrayList<>(players.values()); }
    public static Location spawn() { return worlds.get(0).getSpawnLocation(); }

    public static synchronized void print(String line) { out.println(line); out.flush(); }
    /** What a player is shown: "[name] kind: text". */
    public static void show(Player p, String kind, String text) { print("[" + p.getName() + "] " + kind + ": " + text); }

    /** A logger that prints "[LEVEL] [plugin] message" to the console stream. */
    public static Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                if (!isLoggable(r)) return;
                print("[" + r.getLevel() + "] [" + name + "] " + r.getMessage());
                if (r.getThrown() != null) {
                    StringWriter w = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(w));
                    print(w.toString().trim());
                }
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        return logger;
    }

    /** Granted nodes, else the plugin.yml default (op when the node is not declared). */
    public static boolean hasPermission(Player p, String node) {
        if (grants.getOrDefault(p.getName().toLowerCase(), Set.of()).contains(node)) return true;
        // Declared children are never consulted, and node names are matched exactly as given,
        // whereas Bukkit lowercases permission names and lets a granted parent grant its children.
        String def = permissionDefaults.getOrDefault(node, "op").toLowerCase();
        switch (def) {
            case "true": return true;
            case "false": return false;
            case "not op": case "!op": return !p.isOp();
            default: return p.isOp();
        }
    }

    /** Runs a command line (no leading slash needed) as the sender. */
    public static boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split("\\s+");
        String label = parts[0].toLowerCase();
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand cmd = commands.get(label);
        if (cmd == null || cmd.getExecutor() == null || !cmd.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            // The boolean from onCommand is dropped, so a false return sends nothing, unlike
            // Bukkit, which then shows the command's usage message from plugin.yml.
            cmd.getExecutor().onCommand(sender, cmd, label, args);
        } catch (RuntimeException e) {
            cmd.getPlugin().getLogger().log(java.util.logging.Level.SEVERE, "Unhandled exception executing command '" + label + "'", e);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** A new entity of the class that fits the type. */
    public static Entity create(EntityType type, Location l) {
        switch (type) {
            case PLAYER: throw new IllegalArgumentException("Players join, they are not spawned");
            case ARMOR_STAND: return new ArmorStand(type, l);
            case ITEM: return new Item(l, new ItemStack(org.bukkit.Material.STONE));
            case SPLASH_POTION: return new ThrownPotion(type, l);
            case TNT: return new TNTPrimed(type, l);
            case WITCH: return health(new Witch(type, l), 26);
            case CREEPER: return new Creeper(type, l);
            // Slimes always get 16 health here, while real slimes take their health from their
            // size.
            case SLIME: return health(new Slime(type, l), 16);
            case GHAST: return health(new Ghast(type, l), 10);
            case PHANTOM: return new Phantom(type, l);
            case BEE: return health(new Mob(type, l), 10);
            case HOGLIN: return health(new Mob(type, l), 40);
            case SHULKER: return health(new Mob(type, l), 30);
            case ENDERMAN: return health(new Monster(type, l), 40);
            case RAVAGER: return health(new Monster(type, l), 100);
            case WARDEN: return health(new Monster(type, l), 500);
            case SPIDER: return health(new Monster(type, l), 16);
            case CAVE_SPIDER: return health(new Monster(type, l), 12);
            case SILVERFISH: return health(new Monster(type, l), 8);
            // Every type not listed above becomes a plain Monster, passive ones included, unlike
            // Bukkit, where each entity type has its own interface.
            default: return new Monster(type, l);
        }
    }
    private static LivingEntity health(LivingEntity e, double max) {
        e.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH).setBaseValue(max);
        e.setHealth(max);
        return e;
    }
    /** Finds an entity by id in any world. */
    public static Entity entity(int id) {
        for (World w : worlds) for (Entity e : w.getEntities()) if (e.getEntityId() == id) return e;
        return null;
    }

    /** Loads the plug-in a plugin.yml on the classpath names: main class, commands, permission defaults; then enables it. */
    @SuppressWarnings("unchecked")
    public static JavaPlugin loadPlugin(InputStream pluginYml) throws ReflectiveOperationException {
        Map<String, Object> desc = new Yaml().load(pluginYml);
        // The main class comes from the shared class path, and depend, softdepend and load order
        // are ignored, whereas Bukkit loads each plug-in through its own class loader in
        // dependency order.
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) desc.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) desc.get("name");
        Map<String, Object> cmds = (Map<String, Object>) desc.getOrDefault("commands", Map.of());
        for (String command : cmds.keySet()) {
            // Only command names are read: aliases, usage, the command permission and the
            // plugin-name prefix that Bukkit registers from plugin.yml are not set up.
            PluginCommand cmd = new PluginCommand(command, plugin);
            plugin.commands().put(command.toLowerCase(), cmd);
            commands.put(command.toLowerCase(), cmd);
        }
        Map<String, Object> perms = (Map<String, Object>) desc.getOrDefault("permissions", Map.of());
        for (Map.Entry<String, Object> e : perms.entrySet()) {
            Object def = e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get("default") : null;
            permissionDefaults.put(e.getKey(), def == null ? "op" : String.valueOf(def));
        }
        enable(plugin, name);
        return plugin;
    }

    /** Names, registers and enables a plug-in instance. */
    public static void enable(JavaPlugin plugin, String name) {
        plugin.init(name, new File(new File(folder, "plugins"), name));
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        plugin.getLogger().info("Enabling " + name);
        plugin.setEnabled(true);
    }

    /** Disables the plug-ins in reverse load order: onDisable, then their tasks and handlers go. */
    public static void disableAll() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin p = plugins.get(i);
            p.getLogger().info("Disabling " + p.getName());
            try {
                p.setEnabled(false);
            } catch (RuntimeException e) {
                p.getLogger().log(java.util.logging.Level.SEVERE, "Error occurred while disabling " + p.getName(), e);
            }
            scheduler.cancelTasks(p);
            pluginManager.unregisterAll(p);
        }
    }
}
