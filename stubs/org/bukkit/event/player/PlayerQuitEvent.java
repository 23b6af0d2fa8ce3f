// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** A player leaves. */
public class PlayerQuitEvent extends Event {
    private final Player player;
    private String quitMessage;

    public PlayerQuitEvent(Player player, String quitMessage) { this.player = player; this.quitMessage = quitMessage; }

    public Player getPlayer() { return player; }
    public String getQuitMessage() { return quitMessage; }
}
