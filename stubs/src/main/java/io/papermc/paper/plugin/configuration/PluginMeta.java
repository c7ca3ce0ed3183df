package io.papermc.paper.plugin.configuration;

/**
 * Stand-in for Paper's plugin description, holding the version that plugin.yml gives.
 */
public final class PluginMeta {
    private final String version;

    public PluginMeta(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
