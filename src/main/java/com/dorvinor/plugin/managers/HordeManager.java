package com.dorvinor.plugin.managers;

import com.dorvinor.DorviNorPlugin;
import com.dorvinor.plugin.utils.ConfigUtils;
import com.dorvinor.plugin.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Witch;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Spawns and tracks the horde of a Divine Horde event: mobs around online players, strengthened by
 * config and difficulty, marked with metadata and a health-bar name, and removed when the event ends.
 * Also holds the admin play-mode (normal / gun mod) and spawn-limit override toggles.
 */
public class HordeManager {

    private static final int[] SPAWN_LIMIT_OPTIONS = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60};
    /** Undead that burn in daylight; they are marked sunlight-immune. */
    private static final Set<String> SUNLIGHT_BURNING_TYPES = new HashSet<>(Arrays.asList(
        "ZOMBIE", "SKELETON", "STRAY", "DROWNED", "PHANTOM"));
    /** The toughest types, spawned only at high difficulty when scale-mob-types is on. */
    private static final Set<String> TOUGH_MOB_TYPES = new HashSet<>(Arrays.asList(
        "WARDEN", "RAVAGER", "EVOKER", "PIGLIN_BRUTE"));
    private static final double TOUGH_MOB_MIN_DIFFICULTY = 1.5;
    /** Ranged types: weighted double in gun mod at low difficulty, and they keep their own weapon. */
    private static final Set<String> RANGED_MOB_TYPES = new HashSet<>(Arrays.asList(
        "SKELETON", "STRAY", "PILLAGER", "WITCH", "BLAZE"));

    private final DorviNorPlugin plugin;
    private final Map<UUID, Mob> activeMobs = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private BukkitTask spawnTask;
    private boolean hordeActive = false;
    private int targetMobCount = 0;
    /** -1 means Dynamic (no override). */
    private int overrideMobSpawnLimit = -1;

    public HordeManager(DorviNorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Start the horde: fix the mob count for this event and top it up on a timer.
     */
    public void startHorde() {
        if (spawnTask != null) {
            return; // Already running
        }

        hordeActive = true;
        targetMobCount = calculateTargetMobCount();
        DifficultyManager difficultyManager = plugin.getDifficultyManager();
        long interval = difficultyManager != null
            ? difficultyManager.getDifficultyAdjustedSpawnInterval()
            : plugin.getConfigUtils().getBaseSpawnInterval();

        spawnTask = new BukkitRunnable() {
            @Override
            public void run() {
                runSpawnCycle();
            }
        }.runTaskTimer(plugin, 0L, Math.max(1L, interval));

        plugin.getLogger().info("Divine Horde started: " + targetMobCount + " mobs, spawn interval " + interval + " ticks");
    }

    /**
     * Stop spawning and remove the horde's mobs.
     */
    public void stopHorde() {
        stopSpawning();
        int removed = removeHordeMobs();
        plugin.getLogger().info("Divine Horde stopped - removed " + removed + " mobs");
    }

    /**
     * Number of tracked horde mobs alive now.
     */
    public int getActiveMobCount() {
        int count = 0;
        for (Mob mob : activeMobs.values()) {
            if (mob.isValid() && !mob.isDead()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Show the mob's current and max health in its visible custom name.
     */
    public void updateMobHealthBar(Mob mob) {
        AttributeInstance maxHealthAttribute = mob.getAttribute(VersionUtils.getMaxHealthAttribute());
        double maxHealth = maxHealthAttribute != null ? maxHealthAttribute.getValue() : mob.getHealth();
        double health = Math.max(0.0, mob.getHealth());
        double percent = maxHealth > 0 ? health / maxHealth : 0.0;
        ChatColor barColor = percent > 0.5 ? ChatColor.GREEN : (percent > 0.25 ? ChatColor.YELLOW : ChatColor.RED);

        mob.setCustomName(ChatColor.GOLD + "\u26a1 Divine Horde " + OfferingManager.formatName(mob.getType().name()) + " "
            + barColor + "\u2764 " + (int) Math.ceil(health) + "/" + (int) Math.ceil(maxHealth));
        mob.setCustomNameVisible(true);
    }

    /**
     * Cancel the spawn task and remove the horde's mobs.
     */
    public void cleanup() {
        stopSpawning();
        removeHordeMobs();
    }

    /**
     * Remove every Divine Horde mob in every world that is not a live member of a running horde,
     * and drop dead or invalid tracked entries. With no horde running that is all of them.
     */
    public void emergencyCleanupAllDivineHordeMobs() {
        int removed = removeHordeMobs();
        if (removed > 0) {
            plugin.getLogger().info("Emergency cleanup removed " + removed + " Divine Horde mobs");
        }
    }

    public boolean isGunModMode() {
        return plugin.getConfigUtils().isGunModMode();
    }

    /**
     * Switch between normal and gun mod; stored as the config's intensity mode.
     * @return true if gun mod is now active
     */
    public boolean toggleGunModMode() {
        boolean gunMod = !isGunModMode();
        plugin.getConfigUtils().setIntensityMode(gunMod ? "gun_mod" : "normal");
        refreshTargetMobCount();
        plugin.getLogger().info("Play mode set to " + (gunMod ? "gun_mod" : "normal"));
        return gunMod;
    }

    public boolean isMobSpawnOverrideEnabled() {
        return overrideMobSpawnLimit > 0;
    }

    public int getOverrideMobSpawnLimit() {
        return overrideMobSpawnLimit;
    }

    /**
     * Step the spawn limit: Dynamic, 5, 10, ... 60, then Dynamic again.
     * @return the new limit, or -1 for Dynamic
     */
    public int toggleMobSpawnLimit() {
        int next = -1;
        if (!isMobSpawnOverrideEnabled()) {
            next = SPAWN_LIMIT_OPTIONS[0];
        } else {
            for (int i = 0; i < SPAWN_LIMIT_OPTIONS.length - 1; i++) {
                if (SPAWN_LIMIT_OPTIONS[i] == overrideMobSpawnLimit) {
                    next = SPAWN_LIMIT_OPTIONS[i + 1];
                    break;
                }
            }
        }
        overrideMobSpawnLimit = next;
        refreshTargetMobCount();
        plugin.getLogger().info("Mob spawn limit set to " + (next == -1 ? "Dynamic" : String.valueOf(next)));
        return next;
    }

    public static int[] getSpawnLimitOptions() {
        return SPAWN_LIMIT_OPTIONS.clone();
    }

    private void stopSpawning() {
        hordeActive = false;
        if (spawnTask != null) {
            spawnTask.cancel();
            spawnTask = null;
        }
    }

    /**
     * Remove every horde mob (tracked, or found by its markers in any world) that is not a live
     * member of a running horde, and drop dead or invalid tracked entries.
     */
    private int removeHordeMobs() {
        int removed = 0;
        for (Map.Entry<UUID, Mob> entry : activeMobs.entrySet()) {
            Mob mob = entry.getValue();
            if (!mob.isValid() || mob.isDead()) {
                activeMobs.remove(entry.getKey());
            } else if (!hordeActive) {
                mob.remove();
                activeMobs.remove(entry.getKey());
                removed++;
            }
        }
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : new ArrayList<>(world.getEntities())) {
                if (entity instanceof Mob && entity.isValid() && isHordeMob((Mob) entity)
                        && !activeMobs.containsKey(entity.getUniqueId())) {
                    entity.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    private boolean isHordeMob(Mob mob) {
        String name = mob.getCustomName();
        return mob.hasMetadata("divine_hordes_mob") || (name != null && name.contains("Divine Horde"));
    }

    private void refreshTargetMobCount() {
        if (hordeActive) {
            targetMobCount = calculateTargetMobCount();
        }
    }

    /**
     * The override limit if set; else the dynamic or config count, times the intensity multiplier.
     */
    private int calculateTargetMobCount() {
        if (isMobSpawnOverrideEnabled()) {
            return overrideMobSpawnLimit;
        }
        ConfigUtils config = plugin.getConfigUtils();
        int count;
        if (plugin.getDifficultyManager() != null) {
            count = plugin.getDifficultyManager().getDifficultyAdjustedMobCount();
        } else {
            int extraPlayers = Math.max(0, Bukkit.getOnlinePlayers().size() - 1);
            count = Math.min(config.getMaxMobCount(), config.getBaseMobCount() + extraPlayers * config.getPerPlayerScaling());
        }
        return (int) Math.round(count * config.getIntensityMobCountMultiplier());
    }

    private double getDifficulty() {
        DifficultyManager difficultyManager = plugin.getDifficultyManager();
        return difficultyManager != null ? difficultyManager.getCurrentDifficultyMultiplier() : 1.0;
    }

    /**
     * Drop dead mobs, retarget and re-mark the living ones, and spawn up to the target count.
     */
    private void runSpawnCycle() {
        boolean noPotions = getDifficulty() < 1.0;
        for (Map.Entry<UUID, Mob> entry : activeMobs.entrySet()) {
            Mob mob = entry.getValue();
            if (!mob.isValid() || mob.isDead()) {
                activeMobs.remove(entry.getKey());
                continue;
            }
            Player target = findNearestPlayer(mob);
            if (target != null) {
                mob.setTarget(target);
            }
            if (mob instanceof Witch) {
                if (noPotions && !mob.hasMetadata("divine_hordes_no_potions")) {
                    mob.setMetadata("divine_hordes_no_potions", new FixedMetadataValue(plugin, true));
                } else if (!noPotions && mob.hasMetadata("divine_hordes_no_potions")) {
                    mob.removeMetadata("divine_hordes_no_potions", plugin);
                }
            }
        }

        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        int missing = targetMobCount - activeMobs.size();
        if (players.isEmpty() || missing <= 0) {
            return;
        }
        List<EntityType> types = getSpawnableMobTypes();
        if (types.isEmpty()) {
            return;
        }
        for (int i = 0; i < missing; i++) {
            spawnHordeMob(players.get(i % players.size()), types.get(random.nextInt(types.size())));
        }
        if (plugin.getConfigUtils().isDebugEnabled()) {
            plugin.getLogger().info("Divine Horde topped up: " + activeMobs.size() + "/" + targetMobCount + " mobs");
        }
    }

    /**
     * Version-safe mob types that exist here; tough types only at high difficulty (with
     * scale-mob-types), ranged types weighted double in gun mod at low difficulty.
     */
    private List<EntityType> getSpawnableMobTypes() {
        double difficulty = getDifficulty();
        boolean scaleTypes = plugin.getConfigUtils().shouldScaleMobTypes();
        boolean extraRanged = isGunModMode() && difficulty < 1.0;
        List<EntityType> types = new ArrayList<>();
        for (String name : VersionUtils.getVersionSafeMobTypes()) {
            if (!VersionUtils.isEntityTypeAvailable(name)) {
                continue;
            }
            if (scaleTypes && TOUGH_MOB_TYPES.contains(name) && difficulty < TOUGH_MOB_MIN_DIFFICULTY) {
                continue;
            }
            EntityType type = EntityType.valueOf(name);
            types.add(type);
            if (extraRanged && RANGED_MOB_TYPES.contains(name)) {
                types.add(type);
            }
        }
        return types;
    }

    private void spawnHordeMob(Player player, EntityType type) {
        Location location = findSpawnLocation(player);
        Entity entity = location.getWorld().spawnEntity(location, type);
        if (!(entity instanceof Mob)) {
            entity.remove();
            return;
        }
        Mob mob = (Mob) entity;

        mob.setMetadata("divine_hordes_mob", new FixedMetadataValue(plugin, true));
        if (SUNLIGHT_BURNING_TYPES.contains(type.name())) {
            mob.setMetadata("divine_sunlight_immune", new FixedMetadataValue(plugin, true));
        }
        if (mob instanceof Witch && getDifficulty() < 1.0) {
            mob.setMetadata("divine_hordes_no_potions", new FixedMetadataValue(plugin, true));
        }
        mob.setPersistent(true);
        mob.setRemoveWhenFarAway(false);

        applyEnhancements(mob);
        applyEquipment(mob, type);
        updateMobHealthBar(mob);

        Player target = findNearestPlayer(mob);
        if (target != null) {
            mob.setTarget(target);
        }
        activeMobs.put(mob.getUniqueId(), mob);
    }

    /**
     * A random spot within spawn-radius of the player, on top of the highest block.
     */
    private Location findSpawnLocation(Player player) {
        Location center = player.getLocation();
        World world = center.getWorld();
        double angle = random.nextDouble() * 2 * Math.PI;
        double distance = random.nextDouble() * plugin.getConfigUtils().getSpawnRadius();
        int x = center.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
        int z = center.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
        int y = world.getHighestBlockYAt(x, z) + 1;
        return new Location(world, x + 0.5, y, z + 0.5);
    }

    private Player findNearestPlayer(Mob mob) {
        Player nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.getWorld().equals(mob.getWorld())) {
                continue;
            }
            double distance = player.getLocation().distance(mob.getLocation());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    /**
     * Scale max health (and fill it), attack damage and movement speed by difficulty and intensity.
     */
    private void applyEnhancements(Mob mob) {
        ConfigUtils config = plugin.getConfigUtils();
        DifficultyManager difficultyManager = plugin.getDifficultyManager();
        double healthMultiplier = (difficultyManager != null ? difficultyManager.getDifficultyAdjustedHealthMultiplier()
            : config.getHealthMultiplier()) * config.getIntensityMobHealthMultiplier();
        double damageMultiplier = (difficultyManager != null ? difficultyManager.getDifficultyAdjustedDamageMultiplier()
            : config.getDamageMultiplier()) * config.getIntensityMobDamageMultiplier();
        double speedMultiplier = (difficultyManager != null ? difficultyManager.getDifficultyAdjustedSpeedMultiplier()
            : config.getSpeedMultiplier()) * config.getIntensityMobSpeedMultiplier();

        AttributeInstance maxHealth = mob.getAttribute(VersionUtils.getMaxHealthAttribute());
        if (maxHealth != null) {
            maxHealth.setBaseValue(maxHealth.getBaseValue() * healthMultiplier);
            mob.setHealth(maxHealth.getValue());
        }
        scaleAttribute(mob, VersionUtils.getAttackDamageAttribute(), damageMultiplier);
        scaleAttribute(mob, VersionUtils.getMovementSpeedAttribute(), speedMultiplier);
    }

    private void scaleAttribute(Mob mob, Attribute attribute, double multiplier) {
        // Some mobs (creepers, for one) have no attack damage attribute.
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(instance.getBaseValue() * multiplier);
        }
    }

    /**
     * With the equipment chance, give armour and (to non-ranged mobs) a weapon.
     */
    private void applyEquipment(Mob mob, EntityType type) {
        EntityEquipment equipment = mob.getEquipment();
        if (equipment == null) {
            return;
        }
        ConfigUtils config = plugin.getConfigUtils();
        double difficulty = getDifficulty();
        double chance = config.getEquipmentChance();
        if (config.shouldScaleEquipmentChance()) {
            chance = Math.min(1.0, chance * difficulty);
        }
        if (random.nextDouble() >= chance) {
            return;
        }

        equipment.setHelmet(pickTier(VersionUtils.getVersionSafeArmor("HELMET"), difficulty));
        equipment.setChestplate(pickTier(VersionUtils.getVersionSafeArmor("CHESTPLATE"), difficulty));
        equipment.setLeggings(pickTier(VersionUtils.getVersionSafeArmor("LEGGINGS"), difficulty));
        equipment.setBoots(pickTier(VersionUtils.getVersionSafeArmor("BOOTS"), difficulty));
        if (!RANGED_MOB_TYPES.contains(type.name())) {
            equipment.setItemInMainHand(pickTier(VersionUtils.getVersionSafeWeapons(), difficulty));
        }
    }

    /**
     * The lists run from weak to strong; difficulty 1.0 reaches half way, 2.0 the whole list.
     */
    private ItemStack pickTier(List<Material> materials, double difficulty) {
        if (materials.isEmpty()) {
            return null;
        }
        int maxIndex = Math.max(0, Math.min(materials.size() - 1, (int) (materials.size() * difficulty / 2.0)));
        return new ItemStack(materials.get(random.nextInt(maxIndex + 1)));
    }
}
