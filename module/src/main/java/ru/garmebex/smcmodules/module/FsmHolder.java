/*
 * Wraps one finite state machine and its per-machine cache, turns each event into a firing of the
 * machine and collects the values the fired transitions produce. Each TransactionHolder calls back
 * into addReturn while the machine fires. addReturn pushes an entry onto callStock, may run a
 * managed execution context, and fills in the entry's output list and optional follow-up value.
 * fire then reads callStock to gather the output, to force a new state, or to fire again with a
 * follow-up event. The tool fields are bound only for the length of one private fire call, so that
 * addReturn can reach them.
 */
package ru.garmebex.smcmodules.module;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seits.utils.fsm.FiniteStateMachine;
import ru.seits.utils.fsm.FiniteStateMachineImpl;
import ru.garmebex.api.dto.IAction;
import ru.garmebex.api.dto.IMessage;
import ru.garmebex.api.dto.IValue;
import ru.garmebex.api.enumeration.CommandType;
import ru.garmebex.api.tools.ConfigurationTool;
import ru.garmebex.api.tools.execution.ExecutionContextTool;
import ru.garmebex.smc.utils.ModuleUtils;

public class FsmHolder {
    private final String id;
    private final String startState;
    private final String endState;
    private final List<TransactionData> transactionDataList;

    /**
     * One entry per handler call in the current round: the transition's data, paired with its
     * output values and an optional value to use as the next state or event.
     */
    private final List<Map.Entry<TransactionData, Map.Entry<List<Object>, Object>>> callStock;
    private final List<TransactionHolder> transactionHolders;
    private final FiniteStateMachine fsm;
    /**
     * Values carried between transitions of this machine; by default each transition clears it,
     * because cacheClean defaults to true.
     */
    private final List<Object> cache;

    /**
     * Non-null only inside a private fire call; addReturn skips the execution context when it is
     * null.
     */
    private ExecutionContextTool executionContextTool;
    private ConfigurationTool configurationTool;

    public FsmHolder(
            final String id,
            final String startState,
            final String endState,
            final List<TransactionData> transactionDataList) {

        this.id = id;
        this.startState = startState;
        this.endState = endState;
        this.transactionDataList = transactionDataList;

        this.callStock = new ArrayList<>(10);
        this.transactionHolders = transactionDataList
                .stream()
                .map(d -> new TransactionHolder(d, this::addReturn))
                .collect(Collectors.toList());
        this.fsm = new FiniteStateMachineImpl(
                startState,
                Set.of(endState),
                transactionHolders.stream().map(TransactionHolder::getTransition).collect(Collectors.toList())
        );
        this.cache = new ArrayList<>();
        this.executionContextTool = null;
        this.configurationTool = null;
    }

    /**
     * Builds a holder with the same table as holder but with fresh transitions, machine, cache and
     * call list, so it starts at startState. The TransactionData objects themselves are shared
     * with the source holder.
     */
    public FsmHolder(
            final FsmHolder holder,
            final String id) {
        this.id = id;
        this.startState = holder.startState;
        this.endState = holder.endState;
        this.transactionDataList = holder.transactionDataList;

        this.callStock = new ArrayList<>(10);
        this.transactionHolders = holder.transactionDataList
                .stream()
                .map(d -> new TransactionHolder(d, this::addReturn))
                .collect(Collectors.toList());
        this.fsm = new FiniteStateMachineImpl(
                this.startState,
                Set.of(this.endState),
                this.transactionHolders.stream().map(TransactionHolder::getTransition).collect(Collectors.toList())
        );
        this.cache = new ArrayList<>();
        this.executionContextTool = null;
        this.configurationTool = null;
    }

    /**
     * Handler run for each fired transition; it returns false when the execution context reports
     * errors or throws, and true otherwise. The cache is copied into the output list before the
     * context runs, so cacheAsResult shows the cache as it stood right after the event was added.
     */
    private boolean addReturn(final TransactionData data, final Object event) {
        if (data == null) {
            return false;
        }
        if (data.getCacheAddEvent() && event != null) {
            this.cache.add(event);
        }
        final List<Object> resultLst = new ArrayList<>();
        // The entry's value stays null unless a context result is to become the next state or
        // event.
        final Map.Entry<List<Object>, Object> entry = new AbstractMap.SimpleEntry<>(resultLst, null);
        if (data.getCacheAsResult()) {
            resultLst.addAll(this.cache);
        }
        this.callStock.add(Map.entry(data, entry));

        // The context runs only when ecId is below the number of managed contexts. Otherwise the
        // static path below is taken, so a numeric result whose ecId is out of range is output as
        // the number itself.
        if (data.getEcId() != null
                && this.executionContextTool != null
                && data.getEcId() < this.executionContextTool.getFlowControlTool().countManagedExecutionContexts()) {
            final List<Object> params = new ArrayList<>();
            if (event != null) {
                params.add(event);
            }
            if (data.getCacheAsEcInput()) {
                params.addAll(this.cache);
            }
            // The cache is cleared after params are built but before the context runs, so values
            // added through cacheAddResult carry over to the next transition.
            if (data.getCacheClean()) {
                this.cache.clear();
            }
            try {
                this.executionContextTool
                        .getFlowControlTool()
                        .executeNow(
                                CommandType.EXECUTE,
                                data.getEcId(),
                                params
                        );
                final List<IAction> messagesFromExecuted = this.executionContextTool.getFlowControlTool().getMessagesFromExecuted(data.getEcId());
                if (messagesFromExecuted
                        .stream()
                        .anyMatch(ModuleUtils::hasErrors)) {
                    return false;
                }
                // The context's output is the data values of its last action that carries data, or
                // an empty list.
                final List<Object> result = ModuleUtils
                        .getLastActionWithData(messagesFromExecuted)
                        .map(ModuleUtils::getData)
                        .map(l -> l.stream().map(IValue::getValue).collect(Collectors.toList()))
                        .orElse(List.of());
                if (data.getCacheAddResult()) {
                    this.cache.addAll(result);
                }
                // A Number result only carries the context id from a table line, so it is kept out
                // of the output; a string result is output ahead of the context values.
                if (data.getResult() != null && !(data.getResult() instanceof Number)) {
                    resultLst.add(data.getResult());
                }
                if (data.getEcResultPrint()) {
                    resultLst.addAll(result);
                }
                // Only the first context value is kept; for example, values [B, C] make B the
                // candidate next state or event.
                if ((data.getEcResultAsTargetState() || data.getEcResultAsTargetEvent())
                        && !result.isEmpty()) {
                    entry.setValue(result.get(0));
                }
                return true;
            } catch (Exception e) {
                // The entry is already on callStock, so a failed call still contributes whatever
                // output was gathered before the failure, with no follow-up value.
                this.configurationTool.loggerWarn(ModuleUtils.getErrorMessageOrClassName(e));
                return false;
            }
        }
        if (data.getCacheClean()) {
            this.cache.clear();
        }
        if (data.getResult() != null) {
            resultLst.add(data.getResult());
            if (data.getCacheAddResult()) {
                this.cache.add(data.getResult());
            }
        }
        return true;
    }

    /**
     * Fires each message, as its string form, in order and posts all collected output as one
     * message; with no messages it fires once with a null event. Synchronized because calls for
     * the same id share the machine, the cache and the tool fields.
     */
    public synchronized void fire(
            final ConfigurationTool configurationTool,
            final ExecutionContextTool executionContextTool,
            final List<IMessage> messages) {
        final List<Object> result = new LinkedList<>();
        if (messages != null && !messages.isEmpty()) {
            messages.forEach(m -> result.addAll(
                    fire(configurationTool, executionContextTool, ModuleUtils.toString(m))));
        } else {
            result.addAll(fire(configurationTool, executionContextTool, (String)null));
        }
        executionContextTool.addMessage(result);
    }

    private List<Object> fire(
            final ConfigurationTool configurationTool,
            final ExecutionContextTool executionContextTool,
            final String event) {
        final List<Object> result = new ArrayList<>();
        if (executionContextTool.isNeedStop()) {
            return result;
        }
        try {
            // Bound before firing because addReturn reads them from inside fsm.fire.
            this.executionContextTool = executionContextTool;
            this.configurationTool = configurationTool;

            String nextEvent = event;
            do {
                // Emptied at the start of each round so that only this round's handler calls are
                // read below.
                this.callStock.clear();
                final Object currentState = this.fsm.getCurrentState();
                this.fsm.fire(nextEvent);
                nextEvent = null;
                this.callStock.forEach(e -> {
                    result.addAll(e.getValue().getKey());
                    if (e.getKey().getEcResultAsTargetState()
                            && e.getValue().getValue() != null) {
                        // Forces the machine into the context's value as its state, overriding the
                        // transition's target; when several calls do this, the last one wins.
                        this.fsm.setCurrentState(e.getValue().getValue());
                    }
                });
                if (!Objects.equals(currentState, this.fsm.getCurrentState())) {
                    configurationTool.loggerTrace(String.format("new state %s for %s", this.fsm.getCurrentState(), this.id));
                }
                // Only the last recorded call can chain an event; for example, if its context
                // returned next, another round fires next. Chaining also ends when the context
                // asks to stop.
                if (!this.callStock.isEmpty()) {
                    final Map.Entry<TransactionData, Map.Entry<List<Object>, Object>> entry = this.callStock.get(this.callStock.size() - 1);
                    if (entry.getKey().getEcResultAsTargetEvent() && entry.getValue().getValue() != null) {
                        nextEvent = entry.getValue().getValue().toString();
                    }
                }
            } while (nextEvent != null && !executionContextTool.isNeedStop());
            return result;
        } finally {
            // Unbinding in finally keeps these tools from being seen by any later handler call,
            // even when firing throws.
            this.executionContextTool = null;
            this.configurationTool = null;
        }
    }

    public boolean isInFinaleState() {
        return this.fsm.isInFinaleState();
    }
}
