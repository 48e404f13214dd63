// Stand-in for the platform API's action: the messages of one run of an execution context.
package ru.garmebex.api.dto;

import java.util.List;

public interface IAction {
    List<IMessage> getMessages();
}
