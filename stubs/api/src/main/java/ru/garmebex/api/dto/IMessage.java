// Stand-in for the platform API's message: a value that is data or an error.
package ru.garmebex.api.dto;

public interface IMessage extends IValue {
    boolean isError();
}
