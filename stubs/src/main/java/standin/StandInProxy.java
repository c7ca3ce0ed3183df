/*
 * Answers a backend's protocol frames. A snapshot request gets a NetworkSnapshot built from the
 * YAML network file, which is read again for each request. A backend report is logged and kept by
 * lower-cased server name. In later snapshots, a kept report supplies that server's whitelist
 * flag, and its max players unless the report gives -1. YAML sections are read through map, so a
 * missing section yields an empty map.
 */
package standin;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.privivio.network.common.BackendReport;
import org.privivio.network.common.FallbackSnapshot;
import org.privivio.network.common.NetworkSnapshot;
import org.privivio.network.common.Protocol;
import org.privivio.network.common.ProtocolMessage;
import org.privivio.network.common.ServerSnapshot;
import org.privivio.network.common.ServerStatus;
import org.privivio.network.common.SyncMode;
import org.privivio.network.libs.snakeyaml.Yaml;

/**
 * Stand-in for the proxy side, not a proxy: it answers the frames a backend sends with the
 * project's own protocol code, from a YAML file of the network that it reads anew for each
 * snapshot, and keeps the backend reports it is sent.
 */
public final class StandInProxy {
    private final Path networkFile;
    private final PrintStream out;
    private final Map<String, BackendReport> reports = new HashMap<>();

    public StandInProxy(Path networkFile, PrintStream out) {
        this.networkFile = networkFile;
        this.out = out;
    }

    /**
     * Returns the frame to send back, or null when there is none.
     */
    public byte[] receive(byte[] frame) throws IOException {
        ProtocolMessage message = Protocol.read(frame);
        switch (message.type()) {
            case REQUEST_SNAPSHOT:
                return Protocol.snapshot(snapshot());
            case BACKEND_REPORT:
                BackendReport report = message.backendReport();
                out.println("[proxy] report from " + report.serverName()
                        + ": whitelist " + (report.whitelistReported() ? report.whitelistEnabled() : "not reported")
                        + ", max players " + report.maxPlayers());
                reports.put(report.serverName().toLowerCase(Locale.ROOT), report);
                return null;
            default:
                out.println("[proxy] ignored a frame of " + frame.length + " bytes");
                return null;
        }
    }

    private NetworkSnapshot snapshot() throws IOException {
        Map<String, Object> root;
        try (Reader reader = Files.newBufferedReader(networkFile)) {
            root = map(new Yaml().load(reader));
        }
        long now = System.currentTimeMillis();

        Map<String, ServerSnapshot> servers = new LinkedHashMap<>();
        map(root.get("servers")).forEach((name, value) -> {
            Map<String, Object> server = map(value);
            String key = name.toLowerCase(Locale.ROOT);
            BackendReport report = reports.get(key);
            int maxPlayers = number(server.get("max-players"), -1);
            servers.put(key, new ServerSnapshot(
                    name,
                    (String) server.get("display-name"),
                    status(server.get("status")),
                    Boolean.TRUE.equals(server.get("reachable")),
                    report != null && report.whitelistReported() && report.whitelistEnabled(),
                    number(server.get("players"), 0),
                    report != null && report.maxPlayers() != -1 ? report.maxPlayers() : maxPlayers,
                    now));
        });

        Map<String, FallbackSnapshot> fallbacks = new LinkedHashMap<>();
        map(root.get("fallbacks")).forEach((group, target) -> {
            ServerSnapshot server = target == null ? null : servers.get(target.toString().toLowerCase(Locale.ROOT));
            fallbacks.put(group.toLowerCase(Locale.ROOT), new FallbackSnapshot(
                    group,
                    target == null ? null : target.toString(),
                    server == null ? ServerStatus.UNKNOWN : server.status(),
                    now));
        });

        Set<String> proxies = new LinkedHashSet<>();
        if (root.get("active-proxies") instanceof List<?> list) {
            list.forEach(proxy -> proxies.add(String.valueOf(proxy)));
        }
        return new NetworkSnapshot(String.valueOf(root.get("proxy-id")), now, SyncMode.LOCAL, servers, fallbacks, proxies);
    }

    private static Map<String, Object> map(Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map<?, ?> raw) {
            raw.forEach((key, item) -> map.put(String.valueOf(key), item));
        }
        return map;
    }

    private static int number(Object value, int fallback) {
        return value instanceof Number number ? number.intValue() : fallback;
    }

    private static ServerStatus status(Object value) {
        return value == null ? ServerStatus.UNKNOWN : ServerStatus.valueOf(value.toString().toUpperCase(Locale.ROOT));
    }
}
