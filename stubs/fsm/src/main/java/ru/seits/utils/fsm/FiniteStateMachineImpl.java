// Stand-in for the state machine library's machine over a list of transitions.
package ru.seits.utils.fsm;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public class FiniteStateMachineImpl
        implements FiniteStateMachine {
    private final Set<?> finalStates;
    private final List<Transition> transitions;
    private Object currentState;

    public FiniteStateMachineImpl(
            final Object startState,
            final Set<?> finalStates,
            final List<Transition> transitions) {
        this.currentState = startState;
        this.finalStates = finalStates;
        this.transitions = transitions;
    }

    @Override
    public Object getCurrentState() {
        return this.currentState;
    }

    @Override
    public void setCurrentState(final Object state) {
        this.currentState = state;
    }

    @Override
    public boolean isInFinaleState() {
        return this.finalStates.contains(this.currentState);
    }

    /**
     * Runs the first transition from the current state that accepts the event. When its handler
     * succeeds, the machine goes to its target state and fires its target event; otherwise it goes
     * to its error state.
     */
    @Override
    public void fire(final Object event) {
        for (final Transition transition : this.transitions) {
            if (Objects.equals(transition.sourceState, this.currentState) && transition.accepts(event)) {
                if (!transition.eventHandler.test(event)) {
                    this.currentState = transition.errorState;
                    return;
                }
                if (transition.targetState != null) {
                    this.currentState = transition.targetState;
                }
                if (transition.targetEvent != null) {
                    fire(transition.targetEvent);
                }
                return;
            }
        }
    }
}
