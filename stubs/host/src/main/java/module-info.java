// Stand-in for the platform that hosts a module: its settings, execution contexts and messages.
module ru.garmebex.host {
    requires transitive ru.garmebex.api;

    exports ru.garmebex.host;
}
