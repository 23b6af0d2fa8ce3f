// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A player dies. */
public class PlayerDeathEvent extends EntityDeathEvent {
    private String deathMessage;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) {
        super(player, drops, droppedExp);
        this.deathMessage = deathMessage;
    }

    @Override public Player getEntity() { return (Player) super.getEntity(); }
    public String getDeathMessage() { return deathMessage; }
}
