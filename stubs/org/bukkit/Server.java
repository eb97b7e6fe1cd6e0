// Stand-in for the Bukkit server, also its plugin manager and scheduler.
package org.bukkit;

import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final Map<String, Player> players = new ConcurrentHashMap<>(); // read by async tasks too
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private JavaPlugin plugin;

    public Server getPluginManager() { return this; }
    public Collection<Player> getOnlinePlayers() { return players.values(); }
    public void registerEvents(Listener listener, JavaPlugin owner) { listeners.add(listener); }
    /**
     * Returns nothing, unlike Bukkit, which returns a BukkitTask.
     */
    public void runTaskAsynchronously(JavaPlugin owner, Runnable task) { new Thread(task).start(); }
    /**
     * Creates a world for any name; Bukkit returns null for unknown ones.
     */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, n -> new World()); }

    public void enable() throws Exception {
        Bukkit.server = this;
        Properties yml = new Properties(); // reads "key: value" lines
        yml.load(Server.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName(yml.getProperty("main")).newInstance();
        plugin.onEnable();
    }

    public void disable() { plugin.onDisable(); }

    public void callEvent(Object event) throws Exception {
        for (EventPriority priority : EventPriority.values())
            for (Listener listener : listeners)
                for (Method method : listener.getClass().getDeclaredMethods()) {
                    EventHandler handler = method.getAnnotation(EventHandler.class);
                    if (handler != null && handler.priority() == priority && method.getParameterTypes()[0].isInstance(event)) {
                        method.setAccessible(true);
                        // Handler exceptions propagate; Bukkit logs them and keeps going.
                        method.invoke(listener, event);
                    }
                }
    }

    public Player move(String name, Location to, GameMode mode, boolean sprinting) throws Exception {
        Player player = players.computeIfAbsent(name, n -> new Player(n, to));
        player.setGameMode(mode);
        player.setSprinting(sprinting);
        PlayerMoveEvent event = new PlayerMoveEvent(player, to);
        callEvent(event);
        if (!event.isCancelled()) player.teleport(to);
        return player;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.enable();
        for (Scanner in = new Scanner(System.in); in.hasNextLine();) {
            String[] w = in.nextLine().trim().split(" +");
            if (w[0].equals("wait")) Thread.sleep(Long.parseLong(w[1]));
            if (w[0].equals("chunk"))
                server.callEvent(new ChunkLoadEvent(server.getWorld(w[1]), new Chunk(Integer.parseInt(w[2]), Integer.parseInt(w[3])), w.length > 4));
            if (w[0].equals("move")) {
                Location to = new Location(server.getWorld(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                System.out.println(w[1] + " at " + server.move(w[1], to, GameMode.valueOf(w[6].toUpperCase()), w.length > 7).getLocation());
            }
        }
        server.disable();
    }
}
