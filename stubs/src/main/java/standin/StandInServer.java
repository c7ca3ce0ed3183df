/*
 * Runs the plug-in on one thread at twenty ticks a second, as Paper does, but console lines go to
 * a few commands of its own and players are only senders made from the console, with no network
 * behind them.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.privivio.network.libs.snakeyaml.Yaml;

/**
 * Stand-in for a Paper server, not Paper: it loads the plug-in from plugin.yml as Paper does,
 * ticks on one main thread, reads console lines, and carries players' plugin messages to the
 * stand-in proxy and its answers back.
 */
public final class StandInServer {
    private static final long TICK_NANOS = TimeUnit.SECONDS.toNanos(1) / 20;

    private final Messenger messenger = new Messenger();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager(scheduler);
    private final Map<String, Player> onlinePlayers = new LinkedHashMap<>();
    /** Work for the main thread's next tick: the proxy's answers. */
    private final Queue<Runnable> nextTick = new ArrayDeque<>();
    private final List<String> printed = new ArrayList<>();
    private final CommandSender console = new Sender(true);
    private final Path folder;
    private final int maxPlayers;
    private final StandInProxy proxy;
    private boolean whitelist;
    private boolean stopped;
    private JavaPlugin plugin;

    public StandInServer(Path folder, int maxPlayers, StandInProxy proxy) {
        this.folder = folder;
        this.maxPlayers = maxPlayers;
        this.proxy = proxy;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StandInProxy proxy = new StandInProxy(Path.of(args.length > 0 ? args[0] : "stubs/network.yml"), System.out);
        StandInServer server = new StandInServer(
                Path.of(args.length > 1 ? args[1] : "run"), args.length > 2 ? Integer.parseInt(args[2]) : 20, proxy);
        server.load();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }, "console");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (!server.stopped) {
            // A failing line or task is printed, and the server goes on, as Paper's does.
            try {
                for (String line = lines.poll(); line != null && !server.stopped; line = lines.poll()) {
                    server.console(line).forEach(System.out::println);
                }
                server.tick();
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
            next += TICK_NANOS;
            TimeUnit.NANOSECONDS.sleep(next - System.nanoTime());
        }
    }

    /**
     * Reads plugin.yml, creates its main class with its data folder, commands and version, and
     * enables it.
     */
    public JavaPlugin load() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream input = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(input);
        }
        String name = description.get("name").toString();
        plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
        List<String> commands = description.get("commands") instanceof Map<?, ?> map
                ? map.keySet().stream().map(String::valueOf).toList()
                : List.of();
        plugin.init(name, String.valueOf(description.get("version")), folder.resolve("plugins").resolve(name).toFile(), commands);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /**
     * One tick of the main thread: the proxy's answers, then the due tasks.
     */
    public void tick() {
        for (Runnable work = nextTick.poll(); work != null; work = nextTick.poll()) {
            work.run();
        }
        scheduler.mainThreadHeartbeat();
    }

    /**
     * Runs one console line and returns what it printed.
     */
    public List<String> console(String line) {
        // Messages are collected here and returned for each line, instead of being written to the
        // server log as Paper does.
        printed.clear();
        // Trailing spaces are kept for tab, where they start a new, empty argument.
        String[] words = line.stripLeading().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String name = rest.strip();
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "" -> {
            }
            case "as" -> {
                String[] player = rest.split(" ", 2);
                if (player.length > 1 && onlinePlayers.containsKey(player[0])) {
                    run(onlinePlayers.get(player[0]), player[1]);
                } else {
                    printed.add("Usage: as <online player> <command line>");
                }
            }
            case "tab" -> {
                String[] parts = rest.replaceFirst("^/", "").split(" ", -1);
                PluginCommand command = plugin.getCommand(parts[0]);
                if (command != null) {
                    List<String> completions = command.tabComplete(console, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                    printed.add(completions.isEmpty() ? "(no completions)" : String.join(", ", completions));
                }
            }
            case "papi" -> printed.add(PlaceholderAPI.setPlaceholders(null, rest));
            case "join" -> {
                // The words join, quit, as, tab and papi are not Paper console commands. Joining a
                // name that is already online replaces its sender without a quit.
                onlinePlayers.put(name, new Sender(false));
                printed.add(name + " joined the game");
            }
            case "quit" -> printed.add(name + (onlinePlayers.remove(name) == null ? " is not online" : " left the game"));
            case "whitelist" -> {
                // Any argument other than on, including none, turns the whitelist off, where
                // Paper's whitelist command prints its usage for an unknown argument.
                whitelist = name.equalsIgnoreCase("on");
                printed.add("Whitelist " + (whitelist ? "on" : "off"));
            }
            case "stop" -> {
                pluginManager.disablePlugin(plugin);
                // Stopping only disables the plug-in and ends the loop, while Paper also saves its
                // worlds and exits.
                stopped = true;
                printed.add("Server stopped");
            }
            default -> run(console, line.strip());
        }
        return List.copyOf(printed);
    }

    private void run(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" +");
        PluginCommand command = plugin.getCommand(parts[0]);
        if (command == null) {
            printed.add("Unknown command: " + parts[0]);
        } else if (!plugin.isEnabled()) {
            printed.add("Cannot execute command '" + parts[0] + "': the plug-in is disabled");
        } else {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    public Messenger messenger() {
        return messenger;
    }

    public BukkitScheduler scheduler() {
        return scheduler;
    }

    public PluginManager pluginManager() {
        return pluginManager;
    }

    public Map<String, Player> onlinePlayers() {
        return onlinePlayers;
    }

    public boolean whitelist() {
        return whitelist;
    }

    public int maxPlayers() {
        return maxPlayers;
    }

    /**
     * The console, which has every permission, or a player, who has none of the admin ones.
     */
    private final class Sender implements Player {
        private final boolean console;

        private Sender(boolean console) {
            this.console = console;
        }

        @Override
        public boolean hasPermission(String name) {
            // The answer depends only on the sender kind. The console has every permission, and a
            // player here has none at all, even those Paper grants every player by default.
            return console;
        }

        @Override
        public void sendMessage(Component message) {
            // Serializing to plain text drops the colors and other formatting that Paper would
            // send to the client.
            printed.add(PlainTextComponentSerializer.plainText().serialize(message));
        }

        @Override
        public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
            if (!messenger.isOutgoingChannelRegistered(source, channel)) {
                throw new IllegalArgumentException("Channel " + channel + " is not registered as outgoing");
            }
            try {
                byte[] answer = proxy.receive(message);
                if (answer != null) {
                    nextTick.add(() -> messenger.dispatchIncomingMessage(this, channel, answer));
                }
            } catch (IOException exception) {
                throw new IllegalStateException("The proxy failed", exception);
            }
        }
    }
}
