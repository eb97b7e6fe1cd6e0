/*
 * Slows spectator-mode players who seem to be generating new chunks. A Timer ticks once a second
 * and hands each tick to the Bukkit async scheduler, which snapshots every online player's
 * location into playerLocations. When a new chunk loads, the nearest player in that snapshot (same
 * world, horizontal distance) is marked for 30 seconds in playersLimitedUntil. While marked, a
 * spectator's move events are cancelled if the step exceeds 0.75 blocks or they are sprinting.
 */
package com.valvivex.ccNoSpecSpeeding;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ccNoSpecSpeeding extends JavaPlugin implements Listener {
    /**
     * Static handle the TimerTask uses to reach this instance and its Runnable.
     */
    public static ccNoSpecSpeeding Plugin;

    public void onEnable() {
        Plugin = this;
        getServer().getPluginManager().registerEvents(this, this);

        // record every online player's position once a second
        positionUpdaterAsync = new Runnable() {
            public void run() {
                storePlayerPositionsNow();
            }
        };

        positionUpdaterTimer = new Timer();
        positionUpdaterTask = new TimerTask() {
            @Override
            public void run() {
                Bukkit.getScheduler().runTaskAsynchronously(Plugin, Plugin.positionUpdaterAsync);
            }
        };
        // Delay 0 and period 1000 ms give an immediate snapshot and then one per second.
        positionUpdaterTimer.schedule(positionUpdaterTask, 0, 1000);
    }

    public void onDisable() {
        positionUpdaterTimer.cancel();
    }

    private void storePlayerPositionsNow() {
        Map<String, Location> locations = new HashMap<String, Location>();
        for (Player player : getServer().getOnlinePlayers()) {
            String playerUUID = player.getUniqueId().toString();
            Location location = player.getLocation();
            locations.put(playerUUID, location);
        }
        // The map is filled first and then published with one write to the volatile field, so
        // readers get a complete snapshot.
        playerLocations = locations;
    }

    long lastPlayerSlowDown = 0;

    @EventHandler(priority = EventPriority.LOWEST)
    final void onChunkLoadEvent(ChunkLoadEvent event) {
        if(!event.isNewChunk()) return;
        // Passes only when more than 10 ms have elapsed, e.g. last=1000: now=1010 returns,
        // now=1011 proceeds.
        if(!(lastPlayerSlowDown < (System.currentTimeMillis() - 10))) return;
        lastPlayerSlowDown = System.currentTimeMillis();

        // mark closest player to chunk for 30 seconds
        double closestDistance = 0;
        String closestPlayer = null;
        // Chunk indices times 16 give the chunk's minimum-corner block coordinates, e.g. chunk
        // (2,-3) becomes (32,-48); height is ignored.
        double cX = event.getChunk().getX() * 16;
        double cZ = event.getChunk().getZ() * 16;
        for(Map.Entry<String, Location> playerLocation : playerLocations.entrySet()) {
            if (playerLocation.getValue().getWorld() != event.getWorld()) continue;
            double pX = playerLocation.getValue().getX();
            double pZ = playerLocation.getValue().getZ();
            double pD = ((cX - pX)*(cX - pX)) + ((cZ - pZ)*(cZ - pZ)); // distance squared quicker as no square roots
            // The null test seeds the first same-world entry; ties keep the earlier one. If no
            // snapshot player shares the world, nobody is marked.
            if(closestPlayer == null || pD < closestDistance) {
                closestDistance = pD;
                closestPlayer = playerLocation.getKey();
            }
        }
        if(closestPlayer != null) {
            // Marking again overwrites the expiry, so each new chunk extends the limit to 30 s
            // after the latest load.
            playersLimitedUntil.put(closestPlayer, System.currentTimeMillis() + 30000);
            lastPlayerSlowDown = System.currentTimeMillis();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    final void onPlayerMoveEvent(PlayerMoveEvent event) {
        // don't interfere if event is already cancelled
        if(event.isCancelled()) return;

        // only care if in spectator mode
        if (event.getPlayer().getGameMode() != GameMode.SPECTATOR) return;

        // if player is not marked, ignore
        if(playersLimitedUntil.get(event.getPlayer().getUniqueId().toString()) == null) return;

        // if the marked player's penalty has expired, remove them from the map and ignore
        if(playersLimitedUntil.get(event.getPlayer().getUniqueId().toString()) < System.currentTimeMillis()) {
            playersLimitedUntil.remove(event.getPlayer().getUniqueId().toString());
            return;
        }

        // block moves of more than 0.75 blocks and any sprinting
        if(event.getFrom().distance(event.getTo()) > 0.75 || event.getPlayer().isSprinting()) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("You're generating chunks - spectator speed temporarily limited");
        }
    }
    private Timer positionUpdaterTimer;
    private TimerTask positionUpdaterTask;
    private Runnable positionUpdaterAsync;
    private volatile Map<String, Location> playerLocations = new HashMap<String, Location>();
    /**
     * Keyed by player UUID string; values are expiry times in epoch milliseconds.
     */
    private Map<String, Long> playersLimitedUntil = new HashMap<String, Long>();
}
