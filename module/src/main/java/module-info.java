/**
 * Declares the module's dependencies and exports the package holding the state machine.
 */
module ru.garmebex.modules.internalFinalStateMachine {
    requires ru.garmebex.api;
    requires org.apache.commons.lang3;

    requires ru.seits.utils.fsm;
    requires ru.garmebex.utils;

    exports ru.garmebex.smcmodules.module;
}
