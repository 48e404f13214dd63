// Stand-in for the platform's API module, with the members that FinalStateMachine calls.
module ru.garmebex.api {
    exports ru.garmebex.api.dto;
    exports ru.garmebex.api.enumeration;
    exports ru.garmebex.api.exceptions;
    exports ru.garmebex.api.module;
    exports ru.garmebex.api.tools;
    exports ru.garmebex.api.tools.execution;
}
