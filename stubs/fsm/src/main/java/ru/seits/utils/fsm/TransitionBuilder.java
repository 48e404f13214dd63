// Stand-in for the state machine library's builder of a transition.
package ru.seits.utils.fsm;

import java.util.function.Predicate;
import java.util.regex.Pattern;

public class TransitionBuilder {
    Object sourceState;
    Object targetState;
    Object targetEvent;
    Object errorState;
    Object event;
    Pattern eventPattern;
    Predicate<Object> eventChecker;
    Predicate<Object> eventHandler;

    public TransitionBuilder setSourceState(final Object sourceState) {
        this.sourceState = sourceState;
        return this;
    }

    public TransitionBuilder setTargetState(final Object targetState) {
        this.targetState = targetState;
        return this;
    }

    public TransitionBuilder setTargetEvent(final Object targetEvent) {
        this.targetEvent = targetEvent;
        return this;
    }

    public TransitionBuilder setErrorState(final Object errorState) {
        this.errorState = errorState;
        return this;
    }

    public void setEvent(final Object event) {
        this.event = event;
    }

    public void setEventPattern(final Pattern eventPattern) {
        this.eventPattern = eventPattern;
    }

    public void setEventChecker(final Predicate<Object> eventChecker) {
        this.eventChecker = eventChecker;
    }

    public void setEventHandler(final Predicate<Object> eventHandler) {
        this.eventHandler = eventHandler;
    }

    public Transition build() {
        return new Transition(this);
    }
}
