// Stand-in for the platform API's value of a setting or a message.
package ru.garmebex.api.dto;

public interface IValue {
    Object getValue();
}
