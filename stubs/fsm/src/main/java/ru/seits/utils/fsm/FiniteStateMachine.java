// Stand-in for the state machine library's machine: a current state that events move.
package ru.seits.utils.fsm;

public interface FiniteStateMachine {
    Object getCurrentState();

    void setCurrentState(Object state);

    boolean isInFinaleState();

    void fire(Object event);
}
