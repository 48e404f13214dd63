// Stand-in for the platform API's module contract: the host calls start, process, update and stop.
package ru.garmebex.api.module;

import ru.garmebex.api.exceptions.ModuleException;
import ru.garmebex.api.tools.ConfigurationTool;
import ru.garmebex.api.tools.execution.ExecutionContextTool;

public interface Module {
    void start(
            ConfigurationTool configurationTool)
            throws ModuleException;

    void update(
            ConfigurationTool configurationTool)
            throws ModuleException;

    void process(
            ConfigurationTool configurationTool,
            ExecutionContextTool executionContextTool)
            throws ModuleException;

    void stop(
            ConfigurationTool configurationTool)
            throws ModuleException;
}
