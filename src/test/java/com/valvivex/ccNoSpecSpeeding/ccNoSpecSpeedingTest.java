/*
 * Drives the plugin named in plugin.yml through the stub server: spectators move, a chunk-load
 * event fires, and each test checks, by where a player ends up, which later moves the plugin
 * cancels.
 */
package com.valvivex.ccNoSpecSpeeding;

import static org.bukkit.GameMode.*;
import static org.junit.Assert.*;

import org.bukkit.*;
import org.bukkit.event.world.ChunkLoadEvent;
import org.junit.*;

public class ccNoSpecSpeedingTest {
    private final Server server = new Server();

    @Before public void enable() throws Exception { server.enable(); }
    @After public void disable() { server.disable(); }

    private Location at(double x) { return new Location(server.getWorld("w"), x, 64, 0); }

    // returns the x where the spectator then stands
    private double move(String name, double x) throws Exception {
        // A cancelled move leaves the player in place, but a name's first move always lands, since
        // the player is created at the target.
        return server.move(name, at(x), SPECTATOR, false).getLocation().getX();
    }

    private void chunk(String world, boolean isNew) throws Exception {
        server.callEvent(new ChunkLoadEvent(server.getWorld(world), new Chunk(1, 0), isNew));
    }

    @Test public void holdsTheSpectatorLastRecordedNearestANewChunk() throws Exception {
        move("alice", 0);
        move("bob", 500);
        Thread.sleep(1100);
        // This teleport fires no move event.
        server.move("bob", at(500), SPECTATOR, false).teleport(at(20));
        Thread.sleep(1100);
        chunk("w", true);
        // Bob asked for 22 stays at 20, while alice goes from 0 to 2.
        assertEquals(20, move("bob", 22), 0);
        assertEquals(2, move("alice", 2), 0);
    }

    // old chunks, other worlds and other game modes are left alone
    @Test public void holdsFastOrSprintingSpectatorsMarkedByANewChunk() throws Exception {
        move("alice", 0);
        Thread.sleep(1100);
        chunk("w", false);
        chunk("nether", true);
        assertEquals(2, move("alice", 2), 0);
        Thread.sleep(20);
        chunk("w", true);
        assertEquals(4, server.move("alice", at(4), CREATIVE, false).getLocation().getX(), 0);
        // A spectator step from 4 to 6 is held; a step of 0.5 passes unless sprinting.
        assertEquals(4, move("alice", 6), 0);
        assertEquals(4.5, move("alice", 4.5), 0);
        assertEquals(4.5, server.move("alice", at(5), SPECTATOR, true).getLocation().getX(), 0);
    }
}
