// Stand-in for the state machine library's transition, made by TransitionBuilder.
package ru.seits.utils.fsm;

import java.util.function.Predicate;
import java.util.regex.Pattern;

public class Transition {
    final Object sourceState;
    final Object targetState;
    final Object targetEvent;
    final Object errorState;
    final Object event;
    final Pattern eventPattern;
    final Predicate<Object> eventChecker;
    final Predicate<Object> eventHandler;

    Transition(final TransitionBuilder builder) {
        this.sourceState = builder.sourceState;
        this.targetState = builder.targetState;
        this.targetEvent = builder.targetEvent;
        this.errorState = builder.errorState;
        this.event = builder.event;
        this.eventPattern = builder.eventPattern;
        this.eventChecker = builder.eventChecker;
        this.eventHandler = builder.eventHandler;
    }

    /**
     * A literal event accepts an equal event, a pattern a whole match, the checker what it tests
     * true.
     */
    boolean accepts(final Object event) {
        return (this.event != null && this.event.equals(event))
                || (this.eventPattern != null && event != null && this.eventPattern.matcher(event.toString()).matches())
                || (this.eventChecker != null && this.eventChecker.test(event));
    }
}
