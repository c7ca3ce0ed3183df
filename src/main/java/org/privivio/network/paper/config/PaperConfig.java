/*
 * Loads the Paper-side settings from config.yml in the given data directory, copying the bundled
 * default into place first if the file is absent. The YAML is read into a string-keyed map, and
 * each known key is laid over the defaults that the field initializers and the constructor already
 * set, so any missing key or section keeps its default. The helpers coerce loosely typed YAML
 * values to strings, ints and booleans. validate then checks the final values together, and every
 * rejection is an IllegalArgumentException prefixed with "Invalid config.yml:".
 */
package org.privivio.network.paper.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.privivio.network.common.ServerStatus;
import org.privivio.network.libs.snakeyaml.Yaml;

public final class PaperConfig {
    public String backendServerName = "lobby";
    public int requestIntervalSeconds = 2;
    public int staleAfterSeconds = 10;
    public boolean backendReportingEnabled = true;
    public boolean reportWhitelist = true;
    public boolean reportMaxPlayers = true;
    /**
     * Insertion order follows the constructor (ONLINE through UNKNOWN), so validate checks the
     * statuses in that order. The reference is final; load changes only its entries.
     */
    public final Map<ServerStatus, String> statusText = new LinkedHashMap<>();

    /**
     * Seeds text for all five statuses so putStatus has a fallback for each and displayStatus
     * finds an entry for every status.
     */
    public PaperConfig() {
        statusText.put(ServerStatus.ONLINE, "ONLINE");
        statusText.put(ServerStatus.OFFLINE, "OFFLINE");
        statusText.put(ServerStatus.WHITELISTED, "WHITELISTED");
        statusText.put(ServerStatus.FULL, "FULL");
        statusText.put(ServerStatus.UNKNOWN, "UNKNOWN");
    }

    public static PaperConfig load(Path dataDirectory) throws IOException {
        // The directory must exist before the default file can be copied into it; this does
        // nothing if it already exists.
        Files.createDirectories(dataDirectory);
        Path configPath = dataDirectory.resolve("config.yml");
        // An existing config.yml is never overwritten; the bundled copy is written only on first
        // run.
        if (Files.notExists(configPath)) {
            try (InputStream input = PaperConfig.class.getClassLoader().getResourceAsStream("config.yml")) {
                if (input == null) {
                    throw new IOException("Default config.yml was not found inside the jar.");
                }
                Files.copy(input, configPath);
            }
        }

        Yaml yaml = new Yaml();
        Map<String, Object> root;
        try (Reader reader = Files.newBufferedReader(configPath)) {
            Object loaded = yaml.load(reader);
            // A top-level value that is not a mapping, such as a list or a scalar, becomes an
            // empty map, so every setting falls back to its default.
            root = loaded instanceof Map<?, ?> map ? castMap(map) : Map.of();
        }

        PaperConfig config = new PaperConfig();
        // Trimming happens after the fallback, so a value of "   " becomes "" and is rejected by
        // validate. A non-text value such as 42 becomes "42".
        config.backendServerName = string(root.get("backend-server-name"), config.backendServerName).trim();

        Map<String, Object> cache = map(root.get("cache"));
        // A YAML number is truncated, so 2.9 becomes 2. Text such as "5" is parsed without
        // trimming, so " 5" fails with an integer error.
        config.requestIntervalSeconds = integer(
                cache.get("request-interval-seconds"),
                config.requestIntervalSeconds,
                "cache.request-interval-seconds"
        );
        config.staleAfterSeconds = integer(
                cache.get("stale-after-seconds"),
                config.staleAfterSeconds,
                "cache.stale-after-seconds"
        );

        Map<String, Object> backend = map(root.get("backend-reporting"));
        config.backendReportingEnabled = bool(backend.get("enabled"), config.backendReportingEnabled, "backend-reporting.enabled");
        config.reportWhitelist = bool(backend.get("report-whitelist"), config.reportWhitelist, "backend-reporting.report-whitelist");
        config.reportMaxPlayers = bool(backend.get("report-max-players"), config.reportMaxPlayers, "backend-reporting.report-max-players");

        Map<String, Object> placeholders = map(root.get("placeholders"));
        putStatus(config, ServerStatus.ONLINE, placeholders, "online-text");
        putStatus(config, ServerStatus.OFFLINE, placeholders, "offline-text");
        putStatus(config, ServerStatus.WHITELISTED, placeholders, "whitelisted-text");
        putStatus(config, ServerStatus.FULL, placeholders, "full-text");
        putStatus(config, ServerStatus.UNKNOWN, placeholders, "unknown-text");

        // Runs only after all overlays, because the cross-field check compares the final interval
        // and staleness values.
        config.validate();
        return config;
    }

    public void validate() {
        require(!backendServerName.isBlank(), "backend-server-name must not be blank");
        require(backendServerName.length() <= 128, "backend-server-name must contain at most 128 characters");
        require(requestIntervalSeconds > 0, "cache.request-interval-seconds must be greater than zero");
        // For example, an interval of 2 with a staleness of 2 is rejected, while a staleness of 3
        // is accepted.
        require(staleAfterSeconds > requestIntervalSeconds, "cache.stale-after-seconds must be greater than cache.request-interval-seconds");
        for (Map.Entry<ServerStatus, String> entry : statusText.entrySet()) {
            require(entry.getValue() != null && !entry.getValue().isBlank(), "placeholder status text for " + entry.getKey() + " must not be blank");
        }
    }

    public long staleAfterMillis() {
        // The long literal makes this long multiplication, so a large seconds value cannot
        // overflow int; 10 gives 10000.
        return staleAfterSeconds * 1000L;
    }

    public String displayStatus(ServerStatus status) {
        // A null status is shown as UNKNOWN's text; the literal is used only if the map has no
        // entry for that status.
        return statusText.getOrDefault(status == null ? ServerStatus.UNKNOWN : status, "UNKNOWN");
    }

    private static void putStatus(PaperConfig config, ServerStatus status, Map<String, Object> values, String key) {
        // An absent key keeps the text already stored; a present value is converted as is, not
        // trimmed, and blank text is rejected later by validate.
        config.statusText.put(status, string(values.get(key), config.statusText.get(status)));
    }

    private static Map<String, Object> castMap(Map<?, ?> input) {
        Map<String, Object> output = new LinkedHashMap<>();
        // Keys are turned into text so that non-string YAML keys can still be looked up by name.
        // If two keys give the same text, the later one wins.
        input.forEach((key, value) -> output.put(String.valueOf(key), value));
        return output;
    }

    private static Map<String, Object> map(Object value) {
        if (value instanceof Map<?, ?> raw) {
            return castMap(raw);
        }
        // The empty map makes every get return null, which sends each lookup to its fallback.
        return Map.of();
    }

    private static String string(Object value, String fallback) {
        return value == null ? fallback : String.valueOf(value);
    }

    private static int integer(Object value, int fallback, String path) {
        if (value instanceof Number number) {
            return number.intValue();
        }
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException exception) {
            throw invalid(path + " must be an integer");
        }
    }

    private static boolean bool(Object value, boolean fallback, String path) {
        if (value instanceof Boolean b) {
            return b;
        }
        if (value == null) {
            return fallback;
        }
        // Only "true" or "false" text, ignoring case and surrounding spaces, is accepted; anything
        // else, such as "on", throws.
        String normalized = String.valueOf(value).trim();
        if (normalized.equalsIgnoreCase("true")) {
            return true;
        }
        if (normalized.equalsIgnoreCase("false")) {
            return false;
        }
        throw invalid(path + " must be true or false");
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw invalid(message);
        }
    }

    private static IllegalArgumentException invalid(String message) {
        return new IllegalArgumentException("Invalid config.yml: " + message);
    }
}
