// Stand-in for the Paper server: loads the plugin named by plugin.yml and runs it from console lines.
package org.bukkit;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** Every player that has tried to log in, online or not. */
    private final Map<UUID, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = message -> System.out.println(plain(message));
    private JavaPlugin plugin;

    /** Runs the plugin in plugins/ under the working directory until `stop` or the end of input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.load(Path.of(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.dispatch(line);
        }
        server.stop();
    }

    public static String plain(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(message);
    }

    /** Loads the plugin of plugin.yml, with its data folder in plugins/ under root, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(Path root) throws Exception {
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, properties) -> commands.put(command,
            new PluginCommand(command, properties == null ? null : (String) properties.get("usage"))));
        // Only the single plugin named by the classpath plugin.yml is created and enabled; Paper
        // loads every plugin jar found in plugins/.
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, root.resolve("plugins").resolve(name).toFile(), commands);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public void stop() {
        pluginManager.disablePlugin(plugin);
    }

    /** Runs one console line, then one tick of the scheduler. */
    public void dispatch(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("join") && words.length == 2) {
            join(words[1]);
        } else if (words[0].equals("advancement") && words.length == 3) {
            advancement(words[1], words[2]);
        } else if (line.startsWith("tab ")) {
            System.out.println(String.join(", ", tab(line.substring(4))));
        } else if (!line.isBlank()) {
            command(line);
        }
        // The scheduler advances only here or when a caller ticks it; Paper ticks on its own about
        // twenty times a second.
        scheduler.tick();
    }

    /** Logs in the player NAME, with its offline-mode UUID, unless a listener refuses the login. */
    public PlayerLoginEvent join(String name) {
        // Players get the offline-mode UUID of their name, as on an offline-mode server; in online
        // mode the UUID comes from account authentication instead.
        PlayerLoginEvent event = new PlayerLoginEvent(players.computeIfAbsent(offlineUuid(name), id -> new Player(name, id)));
        pluginManager.callEvent(event);
        if (event.getResult() == PlayerLoginEvent.Result.ALLOWED) {
            event.getPlayer().setOnline(true);
            System.out.println(name + " joined the game.");
        } else {
            System.out.println(name + " was refused: " + plain(event.kickMessage()));
        }
        return event;
    }

    /** The UUID an offline-mode server gives the player NAME. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    public void advancement(String name, String keyText) {
        Player player = getPlayer(offlineUuid(name));
        NamespacedKey key = NamespacedKey.fromString(keyText);
        if (player == null) {
            System.out.println(name + " is not online.");
        } else if (key == null) {
            System.out.println("Invalid advancement key: " + keyText);
        } else {
            pluginManager.callEvent(new PlayerAdvancementDoneEvent(player, () -> key));
        }
    }

    /** The completions for a typed command line; a trailing space starts an empty argument. */
    public List<String> tab(String typed) {
        String[] words = typed.split(" +", -1);
        PluginCommand command = commands.get(words[0]);
        return command == null ? List.of() : command.tabComplete(console, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs a plugin command typed at the console. */
    public void command(String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            System.out.println("Unknown command: " + words[0]);
        } else {
            command.execute(console, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Player getPlayer(UUID uuid) {
        Player player = players.get(uuid);
        return player != null && player.isOnline() ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.containsKey(uuid) ? players.get(uuid) : () -> null;
    }

    /**
     * Only prints the plain text; Paper sends the message to every online player as well as the
     * console.
     */
    public void broadcast(Component message) {
        System.out.println(plain(message));
    }
}
