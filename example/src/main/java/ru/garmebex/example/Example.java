/*
 * Runs FinalStateMachine by hand. It starts the module with five settings, sends five batches of
 * events tagged with order ids, prints the single output message of each batch and then stops the
 * module. One flow control with a single function, execution context 0, serves all batches.
 */
package ru.garmebex.example;

import java.util.List;
import java.util.Map;

import ru.garmebex.api.dto.ObjectArray;
import ru.garmebex.api.exceptions.ModuleException;
import ru.garmebex.host.HostConfigurationTool;
import ru.garmebex.host.HostExecutionContextTool;
import ru.garmebex.host.HostFlowControlTool;
import ru.garmebex.smcmodules.module.FinalStateMachine;

/**
 * Plays the host: starts FinalStateMachine with its settings, sends events for two order ids and
 * prints each output message.
 */
public final class Example {
    private Example() {
    }

    public static void main(final String[] args)
            throws ModuleException {
        // A paid order moves on, then shipping chains the "close" event; a payment runs execution
        // context 0, which picks the next state from the amount in the event.
        final HostConfigurationTool configurationTool = new HostConfigurationTool(Map.of(
                "conversionMap", String.join("\n",
                        "new::idle::open::opened",
                        "pay \\d+::open::open::0",
                        "ship::paid::shipped::shipped::close",
                        "close::shipped::closed::closed"),
                "transitions", new ObjectArray(List.of(Map.of(
                        "event", "cancel",
                        "sourceState", "open",
                        "targetState", "closed",
                        "result", "cancelled"))),
                "startState", "idle",
                "endState", "closed",
                "recreateFinaleState", true));
        // Execution context 0 gets the event as its first value and parses what follows its first
        // four characters, so "pay 150" gives 150 ≥ 100 and next state "paid", while "pay 50"
        // gives "open"; only events matching "pay \d+" reach it.
        final HostFlowControlTool flowControlTool = new HostFlowControlTool(List.of(
                values -> List.of(Integer.parseInt(values.get(0).toString().substring(4)) >= 100 ? "paid" : "open")));

        final FinalStateMachine module = new FinalStateMachine();
        module.start(configurationTool);
        // Each list is an order id followed by its events; each id keeps its own machine across
        // batches, so order-1's "ship" runs from "paid" and chains "close", while order-2 is still
        // "open" and its "ship" matches nothing.
        for (final List<String> input : List.of(
                List.of("order-1", "new", "pay 150"),
                List.of("order-2", "new", "pay 50"),
                List.of("order-1", "ship"),
                List.of("order-2", "ship"),
                List.of("order-2", "cancel"))) {
            // Source 0 holds the events and source 1 only the id; a fresh tool per batch keeps the
            // printed output to this batch.
            final HostExecutionContextTool executionContextTool = new HostExecutionContextTool(
                    flowControlTool,
                    List.of(input.subList(1, input.size()), input.subList(0, 1)));
            module.process(configurationTool, executionContextTool);
            System.out.println(input.get(0) + " " + input.subList(1, input.size()) + " -> " + executionContextTool.getOutput());
        }
        module.stop(configurationTool);
    }
}
