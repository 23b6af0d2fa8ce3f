/*
 * Reacts to combat, death, burning and potion events for mobs the plugin spawns, recognising them
 * either by the divine_hordes_mob metadata key or by a custom name containing "Divine Horde".
 * Damage handlers delay a health-bar refresh through the horde manager by a tick or two, so the
 * bar reads the health after the hit; player hits also get an action-bar readout. Deaths double
 * the dropped experience and record the killer's kill with the data manager. Flags set on mobs
 * elsewhere (divine_sunlight_immune, divine_hordes_no_potions) are enforced here by cancelling
 * unattributed combustion and witch potion throws.
 */
package com.dorvinor.plugin.listeners;

import com.dorvinor.DorviNorPlugin;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Witch;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustByBlockEvent;
import org.bukkit.event.entity.EntityCombustByEntityEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class HordeListener implements Listener {

    private final DorviNorPlugin plugin;

    public HordeListener(DorviNorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR runs after every other priority, so isCancelled below reflects the final decision of
     * the other handlers. This handler only reads the event and schedules work; it never changes
     * the event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Mob) {
            Mob mob = (Mob) event.getEntity();
            
            // Check if this is one of our divine hordes mobs
            if (mob.hasMetadata("divine_hordes_mob")) {
                // Log damage for debugging
                if (plugin.getConfigUtils().isDebugEnabled()) {
                    plugin.getLogger().info("Divine Horde mob damaged: " + mob.getType() + 
                        ", cause: " + event.getCause() + 
                        ", damage: " + event.getDamage() + 
                        ", cancelled: " + event.isCancelled() +
                        ", final damage: " + event.getFinalDamage());
                }
                
                // Only update health bar if damage wasn't cancelled
                if (!event.isCancelled()) {
                    // The refresh is delayed 2 ticks because the health loss is applied only after
                    // the handlers return. The runnable re-checks validity because the mob may die
                    // or despawn in between.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (mob.isValid() && !mob.isDead()) {
                                plugin.getHordeManager().updateMobHealthBar(mob);
                            }
                        }
                    }.runTaskLater(plugin, 2L);
                }
            }
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        
        // Check if this is one of our divine hordes mobs
        if (entity.getCustomName() != null && entity.getCustomName().contains("Divine Horde")) {
            // Double XP for divine hordes mobs
            event.setDroppedExp(event.getDroppedExp() * 2);
            
            // Record the kill
            Player killer = entity.getKiller();
            // A kill is recorded only when a player is credited with it and the data manager
            // exists, so environmental deaths record nothing.
            if (killer != null && plugin.getDataManager() != null) {
                plugin.getDataManager().recordMobKill(killer.getUniqueId());
            }
            
            // Log for debugging
            if (plugin.getConfigUtils().isDebugEnabled()) {
                plugin.getLogger().info("Divine Horde mob killed: " + entity.getType());
            }
        }
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Handle when divine hordes mobs damage players
        if (event.getEntity() instanceof Player && event.getDamager() instanceof LivingEntity) {
            LivingEntity damager = (LivingEntity) event.getDamager();
            
            // This branch only writes a debug log line and never changes the event.
            if (damager.getCustomName() != null && damager.getCustomName().contains("Divine Horde")) {
                // Log for debugging
                if (plugin.getConfigUtils().isDebugEnabled()) {
                    Player player = (Player) event.getEntity();
                    plugin.getLogger().info("Player " + player.getName() + " damaged by Divine Horde mob: " + 
                        damager.getType() + " for " + event.getDamage() + " damage");
                }
            }
        }
        
        // Handle when players damage divine hordes mobs
        if (event.getDamager() instanceof Player && event.getEntity() instanceof LivingEntity) {
            LivingEntity entity = (LivingEntity) event.getEntity();
            
            if (entity.getCustomName() != null && entity.getCustomName().contains("Divine Horde")) {
                Player player = (Player) event.getDamager();
                
                // Calculate actual damage and show health info
                // getHealth() still returns the value from before this hit, so the hit is taken off.
                double currentHealth = Math.max(0, entity.getHealth() - event.getFinalDamage());
                // Example: health 20, final damage 5 and max 40 leave 15 health, and 15 / 40 × 100
                // = 37.5, which %.0f shows as 38%.
                double maxHealth = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                double healthPercent = (currentHealth / maxHealth) * 100;
                
                // Show damage dealt and remaining health in action bar
                String message = ChatColor.RED + "⚔ " + String.format("%.1f", event.getFinalDamage()) + " damage" + 
                               ChatColor.GRAY + " | " + 
                               ChatColor.GREEN + String.format("%.0f", healthPercent) + "% HP remaining";
                
                // The action bar is sent through the Spigot API. If sending it throws, the same
                // text goes out as an ordinary chat message.
                if (player.spigot() != null) {
                    try {
                        TextComponent actionBarMessage = new TextComponent(message);
                        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, actionBarMessage);
                    } catch (Exception e) {
                        player.sendMessage(message);
                    }
                }
                
                if (entity instanceof Mob) {
                    Mob mob = (Mob) entity;
                    
                    // Update health bar after damage is applied
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (mob.isValid() && !mob.isDead()) {
                                plugin.getHordeManager().updateMobHealthBar(mob);
                            }
                        }
                    }.runTaskLater(plugin, 1L);
                }
                
                // Log for debugging
                if (plugin.getConfigUtils().isDebugEnabled()) {
                    plugin.getLogger().info("Player " + player.getName() + " attacked Divine Horde mob: " + 
                        entity.getType() + " for " + event.getDamage() + " damage. Health: " + 
                        currentHealth + "/" + maxHealth);
                }
            }
        }
    }
    
    /**
     * HIGHEST makes this cancellation after the lower priorities have run, so handlers at those
     * priorities cannot override it.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityCombust(EntityCombustEvent event) {
        if (event.getEntity() instanceof Mob) {
            Mob mob = (Mob) event.getEntity();
            
            // Prevent sunlight combustion for sunlight-immune divine hordes mobs
            if (mob.hasMetadata("divine_hordes_mob") && mob.hasMetadata("divine_sunlight_immune")) {
                // Only prevent natural combustion (from sunlight), not from entities or blocks
                if (!(event instanceof EntityCombustByBlockEvent) && !(event instanceof EntityCombustByEntityEvent)) {
                    event.setCancelled(true);
                    // Cancelling stops only this ignition; clearing the fire ticks also puts out a
                    // fire already burning on the mob.
                    mob.setFireTicks(0); // Extinguish any existing fire
                    
                    // Debug logging
                    if (plugin.getConfigUtils().isDebugEnabled()) {
                        plugin.getLogger().info("Prevented Divine Horde " + mob.getType() + " from sunlight combustion");
                    }
                }
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        if (event.getEntity() instanceof ThrownPotion && 
            event.getEntity().getShooter() instanceof Witch) {
            
            // The shooter check above guarantees this cast succeeds.
            Witch witch = (Witch) event.getEntity().getShooter();
            
            // Check if this witch was marked to not throw potions
            if (witch.hasMetadata("divine_hordes_no_potions")) {
                // Cancelling the launch removes this thrown potion; the witch itself is left
                // unchanged.
                event.setCancelled(true);
                
                // Debug logging
                if (plugin.getConfigUtils().isDebugEnabled()) {
                    plugin.getLogger().info("Prevented Divine Horde witch from throwing potion (difficulty too low)");
                }
            }
        }
    }
}
