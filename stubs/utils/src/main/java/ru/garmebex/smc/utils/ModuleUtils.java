// Stand-in for the utility library's helpers that read settings, messages and actions.
package ru.garmebex.smc.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ru.garmebex.api.dto.IAction;
import ru.garmebex.api.dto.IMessage;
import ru.garmebex.api.dto.IValue;
import ru.garmebex.api.dto.ObjectArray;
import ru.garmebex.api.tools.ConfigurationTool;
import ru.garmebex.api.tools.execution.ExecutionContextTool;

public final class ModuleUtils {
    private ModuleUtils() {
    }

    public static String toString(final IValue value) {
        return (value == null || value.getValue() == null) ? null : value.getValue().toString();
    }

    public static Boolean toBoolean(final IValue value) {
        final Object object = value.getValue();
        return (object instanceof Boolean) ? (Boolean)object : Boolean.valueOf(toString(value));
    }

    public static ObjectArray toObjectArray(final IValue value) {
        return (ObjectArray)value.getValue();
    }

    /**
     * Makes one T per object and fills each field whose name the object holds through its public
     * setter. With failOnMissing, an object that lacks a field's name is an error; with
     * onlyAnnotated, only the fields marked SmcField are filled.
     */
    public static <T> List<T> convertFromObjectArray(
            final ObjectArray array,
            final Class<T> type,
            final boolean failOnMissing,
            final boolean onlyAnnotated) {
        final List<T> result = new ArrayList<>();
        try {
            for (final Map<String, Object> object : array.getObjects()) {
                final T item = type.getConstructor().newInstance();
                for (final Field field : type.getDeclaredFields()) {
                    final String name = field.getName();
                    if (onlyAnnotated && !field.isAnnotationPresent(SmcField.class)) {
                        continue;
                    }
                    if (!object.containsKey(name)) {
                        if (failOnMissing) {
                            throw new IllegalArgumentException(name + " is missing");
                        }
                        continue;
                    }
                    type.getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), field.getType())
                            .invoke(item, convert(object.get(name), field.getType()));
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    private static Object convert(
            final Object value,
            final Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == Integer.class) {
            return ((Number)value).intValue();
        }
        return (type == Boolean.class) ? Boolean.valueOf(value.toString()) : value;
    }

    /**
     * Calls the function once with all input messages: for each source of the execution context,
     * in order, a list of its messages.
     */
    public static void processMessagesAll(
            final ConfigurationTool configurationTool,
            final ExecutionContextTool executionContextTool,
            final BiConsumer<ConfigurationTool, List<LinkedList<IMessage>>> function) {
        function.accept(configurationTool, IntStream
                .range(0, executionContextTool.countSource())
                .mapToObj(i -> new LinkedList<>(executionContextTool.getMessages(i)))
                .collect(Collectors.toList()));
    }

    public static boolean hasErrors(final IAction action) {
        return action.getMessages().stream().anyMatch(IMessage::isError);
    }

    public static List<IMessage> getData(final IAction action) {
        return action.getMessages().stream().filter(m -> !m.isError()).collect(Collectors.toList());
    }

    public static Optional<IAction> getLastActionWithData(final List<IAction> actions) {
        return actions.stream().filter(a -> !getData(a).isEmpty()).reduce((first, second) -> second);
    }

    public static String getErrorMessageOrClassName(final Exception e) {
        return (e.getMessage() != null) ? e.getMessage() : e.getClass().getName();
    }
}
