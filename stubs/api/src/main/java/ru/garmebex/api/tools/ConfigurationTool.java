// Stand-in for the platform API's access to a module's settings and log.
package ru.garmebex.api.tools;

import java.util.Optional;

import ru.garmebex.api.dto.IValue;

public interface ConfigurationTool {
    Optional<IValue> getSetting(String name);

    void loggerTrace(String message);

    void loggerDebug(String message);

    void loggerWarn(String message);
}
