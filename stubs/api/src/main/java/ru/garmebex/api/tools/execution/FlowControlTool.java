// Stand-in for the platform API's control of the execution contexts that a module manages.
package ru.garmebex.api.tools.execution;

import java.util.List;

import ru.garmebex.api.dto.IAction;
import ru.garmebex.api.enumeration.CommandType;

public interface FlowControlTool {
    int countManagedExecutionContexts();

    void executeNow(
            CommandType type,
            int id,
            List<Object> values);

    List<IAction> getMessagesFromExecuted(int id);
}
