/*
 * Runs one or more named finite state machines that share one transition table built from
 * settings, and sends each batch of incoming messages to the machine chosen by an optional id
 * message. start parses the text table and the structured transitions into numbered
 * TransactionData. It builds the default FsmHolder and stores it in a concurrent map keyed by id.
 * process looks up or clones a holder for the id and fires the events into it. stop clears the
 * shared fields, so process relies on start having run.
 */
package ru.garmebex.smcmodules.module;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ru.garmebex.api.dto.IMessage;
import ru.garmebex.api.exceptions.ModuleException;
import ru.garmebex.api.module.Module;
import ru.garmebex.api.tools.ConfigurationTool;
import ru.garmebex.api.tools.execution.ExecutionContextTool;
import ru.garmebex.smc.utils.ModuleUtils;

public class FinalStateMachine
        implements Module {
    /**
     * Key of the holder built in start; every other holder is cloned from it, and blank or missing
     * ids fall back to it.
     */
    private static final String DEFAULT_ID = "default";
    /**
     * Holders keyed by id, each with its own current state and cache; computeIfAbsent on the
     * ConcurrentHashMap creates at most one holder per id.
     */
    private Map<String, FsmHolder> map;
    /**
     * When true, a holder that is in its final state after firing is replaced by a fresh one at
     * the start state.
     */
    private Boolean recreateFinaleState;

    @Override
    public void start(
            final ConfigurationTool configurationTool)
            throws ModuleException {
        // All five settings are required; a missing one aborts start with a ModuleException naming
        // it, before the map is built.
        final String conversionMap = configurationTool
                .getSetting("conversionMap")
                .map(ModuleUtils::toString)
                .orElseThrow(() -> new ModuleException("conversionMap setting"));
        final String startState = configurationTool
                .getSetting("startState")
                .map(ModuleUtils::toString)
                .orElseThrow(() -> new ModuleException("startState setting"));
        final String endState = configurationTool
                .getSetting("endState")
                .map(ModuleUtils::toString)
                .orElseThrow(() -> new ModuleException("endState setting"));
        this.recreateFinaleState = configurationTool
                .getSetting("recreateFinaleState")
                .map(ModuleUtils::toBoolean)
                .orElseThrow(() -> new ModuleException("recreateFinaleState setting"));

        final List<TransactionData> transitionsData = configurationTool
                .getSetting("transitions")
                .map(ModuleUtils::toObjectArray)
                .map(a -> ModuleUtils.convertFromObjectArray(a, TransactionData.class, false, true))
                .orElseThrow(() -> new ModuleException("transitions setting"));

        // Shared by both streams so ids are distinct: table lines are numbered 1, 2, and so on,
        // then the structured transitions continue the sequence. This matters because
        // TransactionData equality uses the id alone.
        final AtomicInteger counter = new AtomicInteger(0);

        // Each table line is event::sourceState::targetState, optionally followed by ::result and
        // ::targetEvent, and lines with fewer than three parts are dropped. For example, go::A::B
        // becomes id 1, event go, from A to B, with endState as its error state.
        final List<TransactionData> transactionDataList = Stream
                .concat(Arrays
                        .stream(conversionMap.split("\\R"))
                        .map(s -> s.split("::"))
                        .filter(arr -> arr.length >= 3)
                        .map(arr -> new TransactionData(
                                counter.incrementAndGet(),
                                arr[0],
                                arr[1],
                                arr[2],
                                arr.length > 3 ? arr[3] : null,
                                arr.length > 4 ? arr[4] : null,
                                endState
                        )),
                        transitionsData
                                .stream()
                                .peek(d -> d.init(
                                        counter.incrementAndGet(),
                                        d.getEvent(),
                                        endState)
                                )
                ).collect(Collectors.toList());

        final FsmHolder defaultHolder = new FsmHolder(DEFAULT_ID, startState, endState, transactionDataList);
        this.map = new ConcurrentHashMap<>();
        this.map.put(DEFAULT_ID, defaultHolder);
    }

    @Override
    public void update(
            final ConfigurationTool configurationTool)
            throws ModuleException {
        // Restarting rebuilds the map, so every per-id machine goes back to the start state and
        // loses its cache.
        stop(configurationTool);
        start(configurationTool);
    }

    @Override
    public void process(
            final ConfigurationTool configurationTool,
            final ExecutionContextTool executionContextTool)
            throws ModuleException {
        ModuleUtils.processMessagesAll(
                configurationTool,
                executionContextTool,
                (unused, messagesList) -> {
                    // With exactly two input lists, the first message of the second list names the
                    // machine; with any other count, the default machine is used.
                    String id = null;
                    if (messagesList.size() == 2) {
                        final IMessage message = messagesList.get(1).poll();
                        id = ModuleUtils.toString(message);
                    }
                    if (id == null || id.isBlank()) {
                        id = DEFAULT_ID;
                    }
                    // A new id gets a holder with the default holder's table but its own fresh
                    // state.
                    final FsmHolder holder = this.map.computeIfAbsent(id, k -> new FsmHolder(this.map.get(DEFAULT_ID), k));
                    List<IMessage> messages = null;
                    // With no input lists at all, messages stays null and the holder fires once
                    // with a null event.
                    if (!messagesList.isEmpty()){
                        messages = messagesList.get(0);
                    }
                    holder.fire(configurationTool, executionContextTool, messages);

                    // The replacement reuses the finished holder's table, so the next batch for
                    // this id starts again at startState.
                    if (holder.isInFinaleState() && this.recreateFinaleState) {
                        configurationTool.loggerDebug(String.format("fsm is %s in finale state, recreating", id));
                        this.map.put(id, new FsmHolder(holder, id));
                    }
                });
    }

    @Override
    public void stop(
            final ConfigurationTool configurationTool)
            throws ModuleException {
        this.map = null;
        this.recreateFinaleState = null;
    }
}
