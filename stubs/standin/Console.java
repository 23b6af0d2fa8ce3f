// Stand-in for the Minecraft server API: the stand-in server's console, not part of the real API.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Witch;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

/** The host's side of the server, one verb per console line; usable from a test without stdin. */
public class Console {
    private final ConsoleSender sender = new ConsoleSender();
    private boolean stopped;

    public Console(File serverFolder, PrintStream out) { Host.reset(serverFolder, out); }

    /** Loads the PlaceholderAPI stand-in, then the plug-in that plugin.yml on the classpath names. */
    public void boot() throws Exception {
        Host.print("Starting stand-in server version " + Host.VERSION);
        Host.enable(new PlaceholderAPIPlugin(), "PlaceholderAPI");
        try (InputStream yml = Console.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (yml == null) throw new IllegalStateException("No plugin.yml on the classpath");
            Host.loadPlugin(yml);
        }
        Host.print("Done: " + Host.plugins.size() + " plug-ins loaded");
    }

    public boolean isStopped() { return stopped; }

    /** One server tick. */
    public void tick() {
        // The scheduler moves on only when tick is called, one tick per call, unlike a real
        // server, which ticks on its own twenty times a second.
        if (stopped) return;
        Host.scheduler.tick();
    }

    public void stop() {
        if (stopped) return;
        Host.disableAll();
        // Players stay online after stop. Only their inventories are closed and no quit events
        // fire, whereas a real server kicks everyone.
        for (Player p : Host.online()) p.closeInventory();
        stopped = true;
        Host.print("Server stopped");
    }

    /** Runs one console line: a verb below, or else a console command. */
    public void handle(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty() || stopped) return;
        try {
            if (!verb(a, line.trim())) Host.dispatch(sender, line.trim());
        } catch (RuntimeException e) {
            Host.print("error: " + e);
        }
    }

    private Player player(String name) {
        Player p = Host.players.get(name.toLowerCase());
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }
    private Entity entity(String id) {
        Entity e = Host.entity(Integer.parseInt(id));
        if (e == null) throw new IllegalArgumentException("no entity #" + id);
        return e;
    }
    private Block block(Player p, String[] a, int i) {
        return p.getWorld().getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }
    private static String rest(String line, int words) { return line.split("\\s+", words + 1).length > words ? line.split("\\s+", words + 1)[words] : ""; }

    private boolean verb(String[] a, String line) {
        switch (a[0].toLowerCase()) {
            case "join": join(a[1]); return true;
            case "quit": quit(player(a[1])); return true;
            case "op": Host.ops.add(a[1].toLowerCase()); Host.print("Made " + a[1] + " a server operator"); return true;
            case "perm": Host.grants.computeIfAbsent(a[1].toLowerCase(), k -> new java.util.HashSet<>()).add(a[2]); Host.print("Granted " + a[2] + " to " + a[1]); return true;
            case "as": Host.dispatch(player(a[1]), rest(line, 2)); return true;
            case "level": player(a[1]).setLevel(Integer.parseInt(a[2])); Host.print(a[1] + " is level " + a[2]); return true;
            case "tp": {
                Player p = player(a[1]);
                p.teleport(new Location(p.getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])));
                Host.print(a[1] + " is at " + p.getLocation());
                return true;
            }
            case "give": {
                ItemStack s = new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                player(a[1]).getInventory().setItemInMainHand(s);
                Host.print(a[1] + " holds " + s);
                return true;
            }
            case "craft": craft(player(a[1]), Arrays.copyOfRange(a, 2, a.length)); return true;
            case "place": place(player(a[1]), block(player(a[1]), a, 2)); return true;
            case "break": breakBlock(player(a[1]), block(player(a[1]), a, 2)); return true;
            case "put": put(player(a[1]), block(player(a[1]), a, 2), Material.valueOf(a[5].toUpperCase()), Integer.parseInt(a[6])); return true;
            case "click": click(player(a[1]), Integer.parseInt(a[2])); return true;
            case "close": player(a[1]).closeInventory(); return true;
            case "view": view(player(a[1])); return true;
            case "hit": hit(player(a[1]), entity(a[2]), Double.parseDouble(a[3])); return true;
            case "die": die(player(a[1])); return true;
            case "sleep": sleep(player(a[1]), block(player(a[1]), a, 2)); return true;
            case "burn": burn(entity(a[1])); return true;
            case "throw": throwPotion(entity(a[1])); return true;
            case "entities": entities(); return true;
            case "tick": for (int i = Integer.parseInt(a[1]); i > 0; i--) tick(); Host.print("ticked " + a[1]); return true;
            case "papi": Host.print(PlaceholderAPI.setPlaceholders(Host.players.get(a[1].toLowerCase()), rest(line, 2))); return true;
            case "stop": stop(); return true;
            default: return false;
        }
    }

    private void join(String name) {
        if (Host.players.containsKey(name.toLowerCase())) throw new IllegalArgumentException(name + " is already online");
        Player p = new Player(name, Host.spawn());
        Host.players.put(name.toLowerCase(), p);
        p.getWorld().addEntity(p);
        PlayerJoinEvent e = new PlayerJoinEvent(p, "\u00a7e" + name + " joined the game");
        Host.pluginManager.callEvent(e);
        if (e.getJoinMessage() != null) org.bukkit.Bukkit.broadcastMessage(e.getJoinMessage());
    }

    private void quit(Player p) {
        p.closeInventory();
        PlayerQuitEvent e = new PlayerQuitEvent(p, "\u00a7e" + p.getName() + " left the game");
        Host.pluginManager.callEvent(e);
        Host.players.remove(p.getName().toLowerCase());
        p.getWorld().removeEntity(p);
        p.setOnline(false);
        for (BossBar b : Host.bossBars) b.removePlayer(p);
        if (e.getQuitMessage() != null) org.bukkit.Bukkit.broadcastMessage(e.getQuitMessage());
    }

    private void craft(Player p, String[] names) {
        Material[] grid = new Material[9];
        for (int i = 0; i < 9 && i < names.length; i++) grid[i] = names[i].equals("-") ? Material.AIR : Material.valueOf(names[i].toUpperCase());
        for (Recipe r : Host.recipes.values()) {
            if (r instanceof ShapedRecipe && ((ShapedRecipe) r).matches(grid)) {
                Inventory table = new Inventory(null, 10, "Crafting");
                table.setItem(0, r.getResult());
                for (int i = 0; i < 9; i++) if (grid[i] != null && !grid[i].isAir()) table.setItem(i + 1, new ItemStack(grid[i]));
                CraftItemEvent e = new CraftItemEvent(r, new InventoryView(p, table));
                Host.pluginManager.callEvent(e);
                if (e.isCancelled()) { Host.print("crafting cancelled"); return; }
                // The result goes to the main hand and no ingredients are taken, unlike a real
                // server's crafting table; the grid exists only to build the event.
                p.getInventory().setItemInMainHand(r.getResult());
                Host.print(p.getName() + " crafted " + describe(r.getResult()));
                return;
            }
        }
        Host.print("no recipe matches");
    }

    private void place(Player p, Block b) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand.getType().isAir()) throw new IllegalArgumentException(p.getName() + " holds nothing");
        Material before = b.getType();
        b.setType(hand.getType());
        BlockPlaceEvent e = new BlockPlaceEvent(b, hand, p);
        Host.pluginManager.callEvent(e);
        if (e.isCancelled()) {
            b.setType(before);
            Host.print("placing cancelled");
            return;
        }
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) p.getInventory().setItemInMainHand(null);
        Host.print(p.getName() + " placed " + b);
    }

    private void breakBlock(Player p, Block b) {
        BlockBreakEvent e = new BlockBreakEvent(b, p);
        Host.pluginManager.callEvent(e);
        if (e.isCancelled()) { Host.print("breaking cancelled"); return; }
        List<ItemStack> drops = e.isDropItems() ? new ArrayList<>(b.getDrops()) : List.of();
        b.setType(Material.AIR);
        for (ItemStack s : drops) b.getWorld().dropItemNaturally(b.getLocation(), s);
        Host.print(p.getName() + " broke the block at " + b.getX() + "," + b.getY() + "," + b.getZ() + ", drops: " + drops);
    }

    private void put(Player p, Block b, Material m, int amount) {
        if (b.getType() != Material.CHEST) throw new IllegalArgumentException("no chest there");
        Inventory inv = ((org.bukkit.block.Chest) b.getState()).getInventory();
        InventoryView view = p.openInventory(inv);
        int slot = inv.firstEmpty();
        InventoryClickEvent e = new InventoryClickEvent(view, slot);
        Host.pluginManager.callEvent(e);
        if (e.isCancelled()) Host.print("click cancelled");
        else Host.print(p.getName() + " put " + amount + " " + m + " in the chest, left over: " + inv.addItem(new ItemStack(m, amount)).values());
        p.closeInventory();
    }

    private void click(Player p, int slot) {
        if (!p.hasOpenInventory()) throw new IllegalArgumentException(p.getName() + " has no inventory open");
        InventoryClickEvent e = new InventoryClickEvent(p.getOpenInventory(), slot);
        Host.pluginManager.callEvent(e);
        Host.print(p.getName() + " clicked slot " + slot + (e.isCancelled() ? " (cancelled)" : ""));
    }

    private void view(Player p) {
        if (p.hasOpenInventory()) {
            Inventory inv = p.getOpenInventory().getTopInventory();
            Host.print("[" + p.getName() + "] inventory: " + inv.getTitle() + " (" + inv.getSize() + " slots)");
            for (int i = 0; i < inv.getSize(); i++) {
                if (inv.getItem(i) != null) Host.print("  " + i + ": " + describe(inv.getItem(i)));
            }
        } else {
            Host.print("[" + p.getName() + "] inventory: none open; hand: " + describe(p.getInventory().getItemInMainHand()));
        }
        for (BossBar b : Host.bossBars) {
            if (b.getPlayers().contains(p)) Host.print("[" + p.getName() + "] bossbar: " + b.getTitle() + String.format(" (%.0f%%)", b.getProgress() * 100));
        }
        Objective side = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (side != null) {
            Host.print("[" + p.getName() + "] sidebar: " + side.getDisplayName());
            for (Map.Entry<String, Integer> e : p.getScoreboard().scoresOf(side).entrySet()) Host.print("  " + e.getValue() + " " + e.getKey());
        }
        Host.print("[" + p.getName() + "] compass: " + (p.getCompassTarget() == null ? "none" : p.getCompassTarget())
                + "; level " + p.getLevel() + "; at " + p.getLocation());
    }

    private static String describe(ItemStack s) {
        if (s == null || s.getType().isAir()) return "nothing";
        StringBuilder b = new StringBuilder(s.getAmount() + " x " + s.getType());
        ItemMeta m = s.getItemMeta();
        if (m.hasDisplayName()) b.append(" \"").append(m.getDisplayName()).append('"');
        if (m.hasLore()) b.append(" lore: ").append(String.join(" / ", m.getLore()));
        return b.toString();
    }

    private void hit(Player p, Entity target, double damage) {
        if (!(target instanceof LivingEntity)) throw new IllegalArgumentException("#" + target.getEntityId() + " is not alive");
        LivingEntity le = (LivingEntity) target;
        EntityDamageEvent e = new EntityDamageByEntityEvent(p, le, EntityDamageEvent.DamageCause.ENTITY_ATTACK, damage);
        Host.pluginManager.callEvent(e);
        if (e.isCancelled()) { Host.print("damage cancelled"); return; }
        le.damage(e.getFinalDamage());
        Host.print(p.getName() + " hit #" + le.getEntityId() + " for " + e.getFinalDamage() + ", health " + le.getHealth());
        if (le.getHealth() > 0) return;
        if (le instanceof Player) { die((Player) le); return; }
        le.setKiller(p);
        EntityDeathEvent death = new EntityDeathEvent(le, new ArrayList<>(), le instanceof Monster || le instanceof org.bukkit.entity.Mob ? 5 : 0);
        Host.pluginManager.callEvent(death);
        le.setDead();
        le.remove();
        for (ItemStack s : death.getDrops()) le.getWorld().dropItemNaturally(le.getLocation(), s);
        // The killer gets the event's XP directly, where a real server drops experience orbs at
        // the body.
        p.giveExp(death.getDroppedExp());
        Host.print("#" + le.getEntityId() + " died; " + p.getName() + " got " + death.getDroppedExp() + " XP (level " + p.getLevel() + ")");
    }

    private void die(Player p) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : p.getInventory().getContents()) if (s != null) drops.add(s);
        // Unlike a real server, the event's drops and XP are never dropped or taken from the
        // inventory, and the player respawns at once with full health.
        PlayerDeathEvent e = new PlayerDeathEvent(p, drops, Math.min(100, p.getLevel() * 7), p.getName() + " died");
        Host.pluginManager.callEvent(e);
        if (e.getDeathMessage() != null) org.bukkit.Bukkit.broadcastMessage(e.getDeathMessage());
        p.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH);
        p.setHealth(p.getMaxHealth());
        p.teleport(p.getRespawnLocation() != null ? p.getRespawnLocation() : Host.spawn());
        Host.print(p.getName() + " respawned at " + p.getLocation());
    }

    private void sleep(Player p, Block b) {
        // Any block is first turned into a white bed, so sleeping needs neither an existing bed
        // nor night, unlike a real server.
        b.setType(Material.WHITE_BED);
        PlayerBedEnterEvent e = new PlayerBedEnterEvent(p, b);
        Host.pluginManager.callEvent(e);
        if (e.isCancelled()) { Host.print(p.getName() + " could not sleep (cancelled)"); return; }
        p.setSleeping(true);
        Host.print(p.getName() + " is sleeping");
    }

    private void burn(Entity target) {
        EntityCombustEvent e = new EntityCombustEvent(target, 8);
        Host.pluginManager.callEvent(e);
        if (e.isCancelled()) { Host.print("combustion cancelled; fire ticks " + target.getFireTicks()); return; }
        target.setFireTicks(e.getDuration() * 20);
        Host.print("#" + target.getEntityId() + " is burning, fire ticks " + target.getFireTicks());
    }

    private void throwPotion(Entity target) {
        if (!(target instanceof Witch)) throw new IllegalArgumentException("#" + target.getEntityId() + " is no witch");
        ThrownPotion potion = (ThrownPotion) target.getWorld().spawnEntity(target.getLocation(), EntityType.SPLASH_POTION);
        potion.setShooter((Witch) target);
        ProjectileLaunchEvent e = new ProjectileLaunchEvent(potion);
        Host.pluginManager.callEvent(e);
        // The potion is removed right after the launch event, so it never flies or splashes as it
        // would on a real server.
        potion.remove();
        Host.print(e.isCancelled() ? "potion launch cancelled" : "#" + target.getEntityId() + " threw a potion");
    }

    private void entities() {
        for (World w : Host.worlds) {
            for (Entity e : w.getEntities()) {
                String health = e instanceof LivingEntity ? String.format(" health %.1f/%.1f", ((LivingEntity) e).getHealth(), ((LivingEntity) e).getMaxHealth()) : "";
                Host.print("#" + e.getEntityId() + " " + e.getType() + " \"" + (e.getCustomName() == null ? "" : e.getCustomName()) + "\""
                        + health + " at " + e.getLocation() + " metadata " + e.metadataKeys());
            }
        }
    }
}
