package org.privivio.network.paper.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.privivio.network.common.ServerStatus;

/**
 * Writes config.yml into a temp folder and loads it with PaperConfig.load, checking how YAML
 * values of different types are read and which values make loading fail.
 */
final class PaperConfigTest {
    @TempDir
    Path folder;

    private PaperConfig load(String yaml) throws IOException {
        Files.writeString(folder.resolve("config.yml"), yaml);
        return PaperConfig.load(folder);
    }

    @Test
    void readsNumbersBooleansAndTextsFromTheirYamlForms() throws IOException {
        // Quoted '3' parses as 3 and 9.9 truncates to 9. Booleans are trimmed and
        // case-insensitive, and the name is trimmed. A number given as status text becomes the
        // string 1. report-max-players keeps its default true, and a null status shows as UNKNOWN.
        PaperConfig config = load("""
                backend-server-name: '  hub  '
                cache: {request-interval-seconds: '3', stale-after-seconds: 9.9}
                backend-reporting: {enabled: ' FALSE ', report-whitelist: 'True'}
                placeholders: {online-text: 1}
                """);
        assertEquals("hub", config.backendServerName);
        assertEquals(3, config.requestIntervalSeconds);
        assertEquals(9, config.staleAfterSeconds);
        assertFalse(config.backendReportingEnabled);
        assertTrue(config.reportWhitelist);
        assertTrue(config.reportMaxPlayers);
        assertEquals("1", config.displayStatus(ServerStatus.ONLINE));
        assertEquals("UNKNOWN", config.displayStatus(null));
        // A top level that is not a map keeps every default.
        assertEquals(2, load("- a list").requestIntervalSeconds);
    }

    @Test
    void rejectsInvalidValues() {
        // Each YAML maps to the message its IllegalArgumentException must carry after the "Invalid
        // config.yml: " prefix. ' 5' fails although ' FALSE ' passed, so integers are not trimmed.
        // Equal intervals fail, since stale-after must be strictly greater.
        Map.of(
                "cache: {request-interval-seconds: ' 5'}", "cache.request-interval-seconds must be an integer",
                "backend-reporting: {enabled: maybe}", "backend-reporting.enabled must be true or false",
                "backend-server-name: '   '", "backend-server-name must not be blank",
                "cache: {request-interval-seconds: 5, stale-after-seconds: 5}",
                "cache.stale-after-seconds must be greater than cache.request-interval-seconds",
                "placeholders: {full-text: ' '}", "placeholder status text for FULL must not be blank"
        ).forEach((yaml, message) -> assertEquals(
                "Invalid config.yml: " + message,
                assertThrows(IllegalArgumentException.class, () -> load(yaml)).getMessage()));
    }
}
