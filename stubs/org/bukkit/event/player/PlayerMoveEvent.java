// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerMoveEvent {
    private final Player player;
    private final Location to;
    private boolean cancelled;

    public PlayerMoveEvent(Player player, Location to) { this.player = player; this.to = to; }
    public Player getPlayer() { return player; }
    /**
     * Reads the live location; Bukkit stores a fixed one.
     */
    public Location getFrom() { return player.getLocation(); }
    public Location getTo() { return to; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
