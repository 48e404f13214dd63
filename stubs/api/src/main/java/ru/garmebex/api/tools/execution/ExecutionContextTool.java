// Stand-in for the platform API's execution context: input messages per source and the output.
package ru.garmebex.api.tools.execution;

import java.util.List;

import ru.garmebex.api.dto.IMessage;

public interface ExecutionContextTool {
    FlowControlTool getFlowControlTool();

    int countSource();

    List<IMessage> getMessages(int sourceId);

    void addMessage(List<Object> values);

    boolean isNeedStop();
}
