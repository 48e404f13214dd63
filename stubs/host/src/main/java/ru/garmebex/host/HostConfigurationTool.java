// Stand-in for the host's configuration tool: settings from a map, log lines to stderr.
package ru.garmebex.host;

import java.util.Map;
import java.util.Optional;

import ru.garmebex.api.dto.IValue;
import ru.garmebex.api.tools.ConfigurationTool;

public class HostConfigurationTool
        implements ConfigurationTool {
    private final Map<String, Object> settings;

    public HostConfigurationTool(final Map<String, Object> settings) {
        this.settings = settings;
    }

    @Override
    public Optional<IValue> getSetting(final String name) {
        return Optional.ofNullable(this.settings.get(name)).map(v -> () -> v);
    }

    @Override
    public void loggerTrace(final String message) {
        System.err.println("TRACE " + message);
    }

    @Override
    public void loggerDebug(final String message) {
        System.err.println("DEBUG " + message);
    }

    @Override
    public void loggerWarn(final String message) {
        System.err.println("WARN " + message);
    }
}
