/*
 * Turns one TransactionData into a Transition for the state machine and routes the transition's
 * event handler to a callback that receives this data and the event; FsmHolder passes addReturn as
 * that callback.
 */
package ru.garmebex.smcmodules.module;

import java.util.Objects;
import java.util.function.BiFunction;

import ru.seits.utils.fsm.Transition;
import ru.seits.utils.fsm.TransitionBuilder;

public class TransactionHolder {
    private final TransactionData data;
    private final Transition transition;

    public TransactionHolder(
            final TransactionData data,
            final BiFunction<TransactionData, Object, Boolean> eventHandler) {
        this.data = data;
        final TransitionBuilder tb = new TransitionBuilder()
                .setSourceState(data.getSourceState())
                .setTargetState(data.getTargetState())
                .setTargetEvent(data.getTargetEvent())
                .setErrorState(data.getErrorState());
        tb.setEvent(data.getEvent());
        tb.setEventPattern(data.getEventPattern());
        // With neither a literal event nor a pattern, the transition accepts only a null event,
        // which is what firing with no messages sends.
        if (data.getEvent() == null && data.getEventPattern() == null){
            tb.setEventChecker(Objects::isNull);
        }
        tb.setEventHandler(e -> eventHandler.apply(getData(), e));
        this.transition = tb.build();
    }

    public TransactionData getData() {
        return this.data;
    }

    public Transition getTransition() {
        return this.transition;
    }
}
