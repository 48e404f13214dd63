// Stand-in for the host's flow control: managed execution contexts, each a function of its input values.
package ru.garmebex.host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ru.garmebex.api.dto.IAction;
import ru.garmebex.api.dto.IMessage;
import ru.garmebex.api.enumeration.CommandType;
import ru.garmebex.api.tools.execution.FlowControlTool;

public class HostFlowControlTool
        implements FlowControlTool {
    private final List<Function<List<Object>, List<Object>>> executionContexts;
    private final Map<Integer, List<IAction>> executed;

    public HostFlowControlTool(final List<Function<List<Object>, List<Object>>> executionContexts) {
        this.executionContexts = executionContexts;
        this.executed = new HashMap<>();
    }

    @Override
    public int countManagedExecutionContexts() {
        return this.executionContexts.size();
    }

    /**
     * Runs the execution context and keeps its action: the results as data messages, or a thrown
     * exception as an error message with its text.
     */
    @Override
    public void executeNow(
            final CommandType type,
            final int id,
            final List<Object> values) {
        final Function<List<Object>, List<Object>> executionContext = this.executionContexts.get(id);
        List<IMessage> messages;
        try {
            messages = executionContext
                    .apply(values)
                    .stream()
                    .map(v -> (IMessage)new HostMessage(v, false))
                    .collect(Collectors.toList());
        } catch (RuntimeException e) {
            messages = List.of(new HostMessage(e.getMessage(), true));
        }
        final List<IMessage> actionMessages = messages;
        this.executed.put(id, List.of(() -> actionMessages));
    }

    @Override
    public List<IAction> getMessagesFromExecuted(final int id) {
        return this.executed.get(id);
    }
}
