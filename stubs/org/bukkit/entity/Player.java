// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;
import standin.Host;

/** An online player; everything shown to them is printed as "[name] kind: text". */
public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Set<NamespacedKey> discovered = new HashSet<>();
    private final Spigot spigot = new Spigot();
    private InventoryView openInventory;
    private Scoreboard scoreboard;
    private Location compassTarget;
    private Location respawnLocation;
    private boolean sleeping;
    private boolean online = true;
    private int level;
    private float exp;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        setUniqueId(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        scoreboard = Host.scoreboards.getMainScoreboard();
    }

    @Override public String getName() { return name; }
    /**
     * Always the login name in this stub; in Bukkit the display name starts as the name but can be
     * changed with setDisplayName.
     */
    public String getDisplayName() { return name; }
    public boolean isOnline() { return online; }
    /** Marks the player gone (quit). */
    public void setOnline(boolean online) { this.online = online; }
    @Override public boolean isOp() { return Host.ops.contains(name.toLowerCase()); }
    @Override public boolean hasPermission(String node) { return Host.hasPermission(this, node); }
    @Override public void sendMessage(String message) { Host.show(this, "chat", message); }
    public boolean performCommand(String line) { return Host.dispatch(this, line); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade-in, stay and fade-out times are ignored here, while Bukkit uses them as tick
        // durations for the title.
        Host.show(this, "title", (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }
    public void sendActionBar(String message) { Host.show(this, "actionbar", message); }
    public Spigot spigot() { return spigot; }

    /** The BungeeCord-component side of a player. */
    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            if (type == ChatMessageType.ACTION_BAR) sendActionBar(text); else Player.this.sendMessage(text);
        }
    }

    /**
     * Location, volume and pitch are ignored in this stub; Bukkit plays the sound at that location
     * with that volume and pitch.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { Host.show(this, "sound", sound.name()); }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    /** Adds experience points, carrying whole levels over. */
    public void giveExp(int amount) {
        double points = exp * toNext() + amount;
        while (points >= toNext()) {
            points -= toNext();
            level++;
        }
        exp = (float) (points / toNext());
    }
    private int toNext() { return level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158; }

    @Override public PlayerInventory getInventory() { return inventory; }
    public InventoryView openInventory(Inventory inv) {
        if (openInventory != null) closeInventory();
        openInventory = new InventoryView(this, inv);
        inv.getViewers().add(this);
        return openInventory;
    }
    /** Closes the open inventory, with its close event. */
    public void closeInventory() {
        if (openInventory != null) {
            InventoryView view = openInventory;
            openInventory = null;
            view.getTopInventory().getViewers().remove(this);
            Host.pluginManager.callEvent(new org.bukkit.event.inventory.InventoryCloseEvent(view));
        }
    }
    /** The open inventory, or one on the player's own inventory when none is open. */
    public InventoryView getOpenInventory() { return openInventory != null ? openInventory : new InventoryView(this, inventory); }
    /** True when a top inventory is open. */
    public boolean hasOpenInventory() { return openInventory != null; }

    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    public Location getCompassTarget() { return compassTarget; }
    public void setCompassTarget(Location target) { compassTarget = target; }
    /**
     * The force flag is ignored here, so any location is stored; in Bukkit, without force the spot
     * is kept only if a valid bed is there.
     */
    public void setBedSpawnLocation(Location l, boolean force) { respawnLocation = l; }
    public void setRespawnLocation(Location l, boolean force) { respawnLocation = l; }
    public Location getRespawnLocation() { return respawnLocation; }
    public boolean isSleeping() { return sleeping; }
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }
    /**
     * The setSpawn flag is ignored in this stub; Bukkit uses it to decide whether the bed becomes
     * the spawn point.
     */
    public void wakeup(boolean setSpawn) { sleeping = false; }
    public boolean discoverRecipe(NamespacedKey key) { return discovered.add(key); }
}
