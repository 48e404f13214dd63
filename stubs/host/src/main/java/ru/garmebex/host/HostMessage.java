// Stand-in for the host's message: one value, as data or as an error.
package ru.garmebex.host;

import ru.garmebex.api.dto.IMessage;

public class HostMessage
        implements IMessage {
    private final Object value;
    private final boolean error;

    public HostMessage(
            final Object value,
            final boolean error) {
        this.value = value;
        this.error = error;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public boolean isError() {
        return this.error;
    }
}
