// Stand-in for the state machine library that FinalStateMachine requires.
module ru.seits.utils.fsm {
    exports ru.seits.utils.fsm;
}
