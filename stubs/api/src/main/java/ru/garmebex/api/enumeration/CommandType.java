// Stand-in for the platform API's commands to a managed execution context.
package ru.garmebex.api.enumeration;

public enum CommandType {
    EXECUTE
}
