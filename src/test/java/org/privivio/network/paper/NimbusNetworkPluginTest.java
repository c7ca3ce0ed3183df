/*
 * Runs the plug-in on a StandInServer. Before each test, network.yml is written to the temp
 * folder; the StandInProxy rereads it on every snapshot request and prints each backend report to
 * proxyOutput. Time moves only through ticks, and players and commands go through server.console.
 * Every test stops the server afterwards. The plug-in's timers send nothing until a player is
 * online, and online() sets that up with the whitelist on, so reports carry it.
 */
package org.privivio.network.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.privivio.network.common.ChannelNames;
import org.privivio.network.common.NetworkSnapshot;
import org.privivio.network.common.Protocol;
import org.privivio.network.common.ServerSnapshot;

import standin.StandInProxy;
import standin.StandInServer;

/**
 * Each job of the plug-in, started the way a server starts it, with the stand-in proxy on a
 * network file written here.
 */
final class NimbusNetworkPluginTest {
    /**
     * Lobby is capitalized here but read back as lobby, so server keys are lower-cased. games is
     * FULL with max-players -1, an unknown limit. Lobby's 50 never shows in the tests, because the
     * backend's report of 30 replaces it.
     */
    private static final String NETWORK = """
            proxy-id: p1
            active-proxies: [p1, p2]
            servers:
              Lobby: {display-name: The Lobby, status: ONLINE, reachable: true, players: 3, max-players: 50}
              games: {status: FULL, reachable: false, players: 7, max-players: -1}
            fallbacks:
              main: Lobby
            """;

    @TempDir
    Path folder;
    private final ByteArrayOutputStream proxyOutput = new ByteArrayOutputStream();
    private StandInServer server;
    private NimbusNetworkPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        Files.writeString(folder.resolve("network.yml"), NETWORK);
        // 30 is the backend's max players, the value the report line and the Max players results
        // show.
        server = new StandInServer(folder, 30, new StandInProxy(folder.resolve("network.yml"), new PrintStream(proxyOutput, true)));
    }

    @AfterEach
    void stop() {
        server.console("stop");
    }

    private void enable() throws Exception {
        plugin = (NimbusNetworkPlugin) server.load();
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /**
     * Steve online with the whitelist on: the request at tick 60 brings a snapshot that holds the
     * report sent at tick 40.
     */
    private void online() throws Exception {
        enable();
        server.console("join Steve");
        server.console("whitelist on");
        ticks(61);
    }

    @Test
    void enablingWritesTheDefaultConfigAndRegistersTheCommandAndExpansion() throws Exception {
        enable();
        assertTrue(plugin.isEnabled());
        assertTrue(Files.exists(folder.resolve("plugins/NimbusNetwork/config.yml")));
        assertTrue(PlaceholderAPI.isRegistered("nimbus"));
        assertEquals("Backend name: lobby", server.console("nimbusnetwork").get(1));
    }

    @Test
    void anInvalidConfigLeavesThePluginDisabled() throws Exception {
        Path dataFolder = Files.createDirectories(folder.resolve("plugins/NimbusNetwork"));
        // A stale-after of 1 second is not greater than the default 2-second request interval, so
        // loading fails. The plug-in must then end disabled without registering its expansion.
        Files.writeString(dataFolder.resolve("config.yml"), "cache:\n  stale-after-seconds: 1\n");
        enable();
        assertFalse(plugin.isEnabled());
        assertFalse(PlaceholderAPI.isRegistered("nimbus"));
    }

    @Test
    void timersRequestAndReportOnlyWithAPlayerOnline() throws Exception {
        enable();
        // A hundred ticks with nobody online leave the empty snapshot with timestamp 0, and no
        // byte reaches the proxy.
        ticks(100);
        assertEquals(0L, plugin.snapshot().timestampMillis());
        assertEquals("", proxyOutput.toString());

        server.console("join Steve");
        server.console("whitelist on");
        ticks(41);
        assertTrue(proxyOutput.toString().contains("report from lobby: whitelist true, max players 30"));
        ServerSnapshot lobby = plugin.snapshot().servers().get("lobby");
        assertTrue(lobby.whitelisted());
        assertEquals(30, lobby.maxPlayers());
    }

    @Test
    void aSnapshotFromTheProxyIsKeptUntilAGoodOneReplacesIt() throws Exception {
        online();
        NetworkSnapshot snapshot = plugin.snapshot();
        assertEquals(List.of("lobby", "games"), List.copyOf(snapshot.servers().keySet()));
        assertEquals(Set.of("p1", "p2"), snapshot.activeProxies());
        assertEquals("Lobby", snapshot.fallbacks().get("main").targetServer());

        // Twenty bytes of a snapshot frame cannot decode, so the plug-in must keep the very same
        // snapshot object.
        byte[] truncated = Arrays.copyOf(Protocol.snapshot(NetworkSnapshot.empty()), 20);
        Bukkit.getMessenger().dispatchIncomingMessage(server.onlinePlayers().get("Steve"), ChannelNames.CHANNEL, truncated);
        assertSame(snapshot, plugin.snapshot());
    }

    @Test
    void commandShowsTheNetworkAndOneServerAndRefreshesForAdminsOnly() throws Exception {
        online();
        // Total 10 is 3 plus 7. Max players 30 is lobby's reported 30, with games' -1 skipped. The
        // two proxies come from active-proxies.
        assertEquals(List.of(
                "NimbusNetwork v" + plugin.getPluginMeta().getVersion(),
                "Backend name: lobby",
                "Servers: 2",
                "Total players: 10",
                "Max players: 30",
                "Active proxies: 2",
                "Cache age: 0s",
                "Cache stale: false"), server.console("/nimbusnetwork"));
        // LOBBY finds lobby. The detail view shows the reported limit 30 and the whitelist that
        // the report carried.
        assertEquals(List.of(
                "NimbusNetwork server: The Lobby",
                "Status: ONLINE",
                "Players: 3/30",
                "Reachable: true",
                "Whitelisted: true",
                "Last updated: 0s ago"), server.console("nimbusnetwork LOBBY"));
        // A -1 limit prints as ?, and the server name still resolves after the debug word.
        assertEquals("Players: 7/?", server.console("nimbusnetwork debug games").get(2));
        assertEquals(List.of("Unknown server: nope"), server.console("nimbusnetwork nope"));
        // "as Steve" runs the line as the player, who lacks the permission for refresh.
        assertEquals(List.of("You do not have permission to use this command."), server.console("as Steve nimbusnetwork refresh"));

        // The proxy rereads network.yml on each request, so after refresh one tick is enough for
        // the new count of 8 to reach the plug-in.
        Files.writeString(folder.resolve("network.yml"), NETWORK.replace("players: 7", "players: 8"));
        server.console("nimbusnetwork refresh");
        ticks(1);
        assertEquals(8, plugin.snapshot().servers().get("games").players());
    }

    @Test
    void tabCompletesSubcommandsAndServers() throws Exception {
        online();
        assertEquals(List.of("debug, refresh, lobby, games"), server.console("tab nimbusnetwork "));
        assertEquals(List.of("lobby, games"), server.console("tab nimbusnetwork debug "));
        assertEquals(List.of("(no completions)"), server.console("tab nimbusnetwork lobby "));
    }

    @Test
    void placeholdersAnswerFromTheSnapshot() throws Exception {
        online();
        // In order: total 10, max 30, 2 proxies, games FULL, games' -1 limit as ?, lobby's 3
        // players despite the case, fallback main's target and status, none for an unknown group.
        // %nimbus_nope% stays as typed because the expansion answers null.
        assertEquals(List.of("10 30 2 FULL ? 3 Lobby ONLINE none %nimbus_nope%"), server.console("papi %nimbus_total% %nimbus_max% "
                + "%nimbus_proxy_count% %nimbus_status_games% %nimbus_max_games% %nimbus_players_LOBBY% %nimbus_fallback_main% "
                + "%nimbus_fallback_status_main% %nimbus_fallback_other% %nimbus_nope%"));
    }

    @Test
    void disablingUnregistersTheExpansionAndTheChannels() throws Exception {
        online();
        NetworkSnapshot snapshot = plugin.snapshot();
        Player steve = server.onlinePlayers().get("Steve");
        // After stop, the expansion is gone and the outgoing channel is closed, so sending throws.
        // An incoming snapshot is no longer delivered, leaving the old one in place.
        server.console("stop");

        assertFalse(PlaceholderAPI.isRegistered("nimbus"));
        assertThrows(IllegalArgumentException.class,
                () -> steve.sendPluginMessage(plugin, ChannelNames.CHANNEL, Protocol.requestSnapshot()));
        Bukkit.getMessenger().dispatchIncomingMessage(steve, ChannelNames.CHANNEL, Protocol.snapshot(NetworkSnapshot.empty()));
        assertSame(snapshot, plugin.snapshot());
    }
}
