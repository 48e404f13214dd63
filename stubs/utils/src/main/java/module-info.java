// Stand-in for the platform's utility library, with the members that FinalStateMachine calls.
module ru.garmebex.utils {
    requires transitive ru.garmebex.api;

    exports ru.garmebex.smc.utils;
}
