// Stand-in for the host's execution context: input messages per source, collected output, a stop flag.
package ru.garmebex.host;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ru.garmebex.api.dto.IMessage;
import ru.garmebex.api.tools.execution.ExecutionContextTool;
import ru.garmebex.api.tools.execution.FlowControlTool;

public class HostExecutionContextTool
        implements ExecutionContextTool {
    private final FlowControlTool flowControlTool;
    private final List<List<IMessage>> sources;
    private final List<List<Object>> output;
    private boolean needStop;

    /**
     * Each list of sourceValues holds the values of one input source, made into data messages.
     */
    public HostExecutionContextTool(
            final FlowControlTool flowControlTool,
            final List<? extends List<?>> sourceValues) {
        this.flowControlTool = flowControlTool;
        this.sources = sourceValues
                .stream()
                .map(l -> l.stream().map(v -> (IMessage)new HostMessage(v, false)).collect(Collectors.toList()))
                .collect(Collectors.toList());
        this.output = new ArrayList<>();
    }

    @Override
    public FlowControlTool getFlowControlTool() {
        return this.flowControlTool;
    }

    @Override
    public int countSource() {
        return this.sources.size();
    }

    @Override
    public List<IMessage> getMessages(final int sourceId) {
        return this.sources.get(sourceId);
    }

    @Override
    public void addMessage(final List<Object> values) {
        this.output.add(values);
    }

    public List<List<Object>> getOutput() {
        return this.output;
    }

    @Override
    public boolean isNeedStop() {
        return this.needStop;
    }

    public void setNeedStop(final boolean needStop) {
        this.needStop = needStop;
    }
}
