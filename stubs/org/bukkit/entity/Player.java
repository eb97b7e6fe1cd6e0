// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;

public class Player {
    private final String name;
    private Location location;
    private GameMode gameMode;
    private boolean sprinting;

    public Player(String name, Location location) { this.name = name; this.location = location; }
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
    public Location getLocation() { return location; }
    /**
     * Sets the location directly; Bukkit's teleport also fires a teleport event.
     */
    public void teleport(Location to) { location = to; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprint) { sprinting = sprint; }
    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
}
