// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import standin.CancellableEvent;

/** A player gets into a bed. */
public class PlayerBedEnterEvent extends CancellableEvent {
    private final Player player;
    private final Block bed;

    public PlayerBedEnterEvent(Player player, Block bed) { this.player = player; this.bed = bed; }

    public Player getPlayer() { return player; }
    public Block getBed() { return bed; }
}
