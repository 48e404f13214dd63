/*
 * Checks FinalStateMachine end to end. Each test starts the shared module with a conversion map, a
 * transitions setting and a list of execution-context functions, then calls process and compares
 * the single message it outputs. Start state is always "a" and end state "end". Map lines take the
 * form event::source::target::result, with an optional fifth part naming a chained event. The tool
 * fields hold those of the latest start or process call, so an execution-context function can
 * reach the current execution context.
 */
package ru.garmebex.smcmodules.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import ru.garmebex.api.dto.ObjectArray;
import ru.garmebex.api.exceptions.ModuleException;
import ru.garmebex.host.HostConfigurationTool;
import ru.garmebex.host.HostExecutionContextTool;
import ru.garmebex.host.HostFlowControlTool;

/**
 * Drives FinalStateMachine as the host does: start with settings, process messages (source 0:
 * events, source 1: ids), update and stop.
 */
class FinalStateMachineTest {
    /**
     * JUnit makes a new test instance per method by default, so each test gets a fresh module, but
     * within a test start may be called again on it.
     */
    private final FinalStateMachine module = new FinalStateMachine();
    private HostConfigurationTool configurationTool;
    private HostFlowControlTool flowControlTool;
    private HostExecutionContextTool executionContextTool;

    /**
     * Wraps the settings in a HashMap because the test of missing settings removes one key, which
     * Map.of alone would reject.
     */
    private static Map<String, Object> settings(
            final String conversionMap,
            final boolean recreateFinaleState,
            final List<Map<String, Object>> transitions) {
        return new HashMap<>(Map.of(
                "conversionMap", conversionMap,
                "transitions", new ObjectArray(transitions),
                "startState", "a",
                "endState", "end",
                "recreateFinaleState", recreateFinaleState));
    }

    /**
     * Replaces both tools, so later process calls use this flow control; calling it twice in one
     * test restarts the same module with new settings.
     */
    private void start(
            final String conversionMap,
            final boolean recreateFinaleState,
            final List<Map<String, Object>> transitions,
            final List<Function<List<Object>, List<Object>>> executionContexts)
            throws ModuleException {
        this.configurationTool = new HostConfigurationTool(settings(conversionMap, recreateFinaleState, transitions));
        this.flowControlTool = new HostFlowControlTool(executionContexts);
        this.module.start(this.configurationTool);
    }

    /**
     * Processes the events for the id (null: no id source) and gives the one output message.
     */
    private List<Object> process(
            final String id,
            final String... events)
            throws ModuleException {
        this.executionContextTool = new HostExecutionContextTool(
                this.flowControlTool,
                (id == null) ? List.of(List.of(events)) : List.of(List.of(events), List.of(id)));
        this.module.process(this.configurationTool, this.executionContextTool);
        // Every call must add exactly one message, an empty list when no transition gave a result.
        assertEquals(1, this.executionContextTool.getOutput().size());
        return this.executionContextTool.getOutput().get(0);
    }

    @Test
    void startLoadsConversionMapThenTransitionsAndNeedsEachSetting() throws ModuleException {
        // "junk" and "go::a" have too few parts and are skipped without failing start; map
        // transitions come before setting ones, so "go" from "a" gives "fromMap", and "more" from
        // "b" exists only in the setting.
        start("go::a::b::fromMap\njunk\ngo::a", true, List.of(
                Map.of("event", "go", "sourceState", "a", "result", "fromSetting"),
                Map.of("event", "more", "sourceState", "b", "result", "fromSetting")), List.of());
        assertEquals(List.of("fromMap"), process(null, "go"));
        assertEquals(List.of("fromSetting"), process(null, "more"));

        // Removing any one of the five settings must fail start with "<name> setting".
        for (final String name : List.of("conversionMap", "startState", "endState", "recreateFinaleState", "transitions")) {
            final Map<String, Object> settings = settings("", true, List.of());
            settings.remove(name);
            final ModuleException e = assertThrows(ModuleException.class,
                    () -> new FinalStateMachine().start(new HostConfigurationTool(settings)));
            assertEquals(name + " setting", e.getMessage());
        }
    }

    @Test
    void eventsDriveTheMachineAndOneCallGivesOneMessage() throws ModuleException {
        start("::a::b::started\nx\\d::b::c::regex::chain\nchain::c::d::chained", true, List.of(), List.of());
        assertEquals(List.of("started"), process(null));
        // "zz" matches nothing in "b" and is dropped; "x1" matches x\d, moving to "c" and firing
        // "chain", so both results land in one message.
        assertEquals(List.of("regex", "chained"), process(null, "zz", "x1"));
    }

    @Test
    void eachIdHasItsOwnMachineAndBlankIdsShareTheDefault() throws ModuleException {
        // Trace: p goes a→b ("one"), q has its own machine ("one"), the blank id " " uses the
        // default machine ("one"), so null then finds it in "b" ("two"), and p is also in "b"
        // ("two").
        start("go::a::b::one\ngo::b::c::two", true, List.of(), List.of());
        assertEquals(List.of("one"), process("p", "go"));
        assertEquals(List.of("one"), process("q", "go"));
        assertEquals(List.of("one"), process(" ", "go"));
        assertEquals(List.of("two"), process(null, "go"));
        assertEquals(List.of("two"), process("p", "go"));
    }

    @Test
    void numericResultRunsExecutionContextThatPicksNextState() throws ModuleException {
        final List<Object> inputs = new ArrayList<>();
        // Context 0 records what it receives and names "c" as the next state.
        start("go::a::b::0\nnext::c::d::done", true, List.of(), List.of(in -> {
            inputs.addAll(in);
            return List.of("c");
        }));
        // Result "0" runs context 0 with the event and outputs nothing; the next event must then
        // match from "c", not "b".
        assertEquals(List.of(), process(null, "go"));
        assertEquals(List.of("go"), inputs);
        assertEquals(List.of("done"), process(null, "next"));
    }

    @Test
    void transitionsShareTheCache() throws ModuleException {
        // Trace: e1 stores its event (cache [e1], no output); e2 adds "r" and outputs the cache
        // [e1, r], keeping it; e3 sends its event plus the cache to the identity context, giving
        // [e3, e1, r]; e4 then outputs that same list from the cache.
        start("", true, List.of(
                Map.of("event", "e1", "sourceState", "a", "cacheAddEvent", true, "cacheClean", false),
                Map.of("event", "e2", "sourceState", "a", "result", "r",
                        "cacheAddResult", true, "cacheAsResult", true, "cacheClean", false),
                Map.of("event", "e3", "sourceState", "a", "ecId", 0, "cacheAsEcInput", true, "cacheAddResult", true),
                Map.of("event", "e4", "sourceState", "a", "cacheAsResult", true)), List.of(in -> in));
        assertEquals(List.of(), process(null, "e1"));
        assertEquals(List.of("e1", "r"), process(null, "e2"));
        assertEquals(List.of("e3", "e1", "r"), process(null, "e3"));
        assertEquals(List.of("e3", "e1", "r"), process(null, "e4"));
    }

    @Test
    void endStateIsRecreatedOrKept() throws ModuleException {
        // With recreation, reaching "end" starts over at "a", so the same "go" works twice;
        // without it the machine stays in "end" and the second "go" matches nothing.
        start("go::a::end::r", true, List.of(), List.of());
        assertEquals(List.of("r"), process(null, "go"));
        assertEquals(List.of("r"), process(null, "go"));

        start("go::a::end::r", false, List.of(), List.of());
        assertEquals(List.of("r"), process(null, "go"));
        assertEquals(List.of(), process(null, "go"));
    }

    @Test
    void updateRestartsAndStopEndsProcessing() throws ModuleException {
        start("go::a::b::one", true, List.of(), List.of());
        assertEquals(List.of("one"), process("p", "go"));
        // After update the id p starts again from "a" under the new map, giving "two" rather than
        // nothing from "b".
        this.configurationTool = new HostConfigurationTool(settings("go::a::b::two", true, List.of()));
        this.module.update(this.configurationTool);
        assertEquals(List.of("two"), process("p", "go"));

        this.module.stop(this.configurationTool);
        // After stop, process must fail with NullPointerException until start is called again.
        assertThrows(NullPointerException.class, () -> process("p", "go"));
        this.module.start(this.configurationTool);
        assertEquals(List.of("two"), process("p", "go"));
    }

    @Test
    void conversionMapTruncatesNumberAndKeepsBlankEventLiteral() throws ModuleException {
        // "1.7" becomes 1, so context 1 runs and names "b", and context 0's "wrong" is never used;
        // the event " " is kept as is, so an empty call does not match it but " " does.
        start("go::a::b::1.7\n ::b::c::blank", true, List.of(),
                List.of(in -> List.of("wrong"), in -> List.of("b")));
        assertEquals(List.of(), process(null, "go"));
        assertEquals(List.of(), process(null));
        assertEquals(List.of("blank"), process(null, " "));
    }

    @Test
    void executionContextErrorFailsIntoErrorState() throws ModuleException {
        // Context 0 always throws: a map transition with no error state leaves id p in "end",
        // while the "try" setting sends id q to its errorState "oops"; "where" then reports which
        // state each machine is in.
        start("go::a::b::0\nwhere::end::end::atEnd\nwhere::oops::oops::atOops", false, List.of(
                Map.of("event", "try", "sourceState", "a", "targetState", "b", "ecId", 0, "errorState", "oops")),
                List.of(in -> {
                    throw new IllegalStateException("broken");
                }));
        assertEquals(List.of(), process("p", "go"));
        assertEquals(List.of("atEnd"), process("p", "where"));
        assertEquals(List.of(), process("q", "try"));
        assertEquals(List.of("atOops"), process("q", "where"));
    }

    @Test
    void executionContextResultIsPrintedAndChainsAndOutOfRangeIsPlain() throws ModuleException {
        // Result 5 has no matching context among the one managed context and is output as the
        // number 5; "go" outputs "r", then the context's result "next", which also fires as an
        // event and adds "chained".
        start("far::a::b::5\nnext::c::d::chained", true, List.of(
                Map.of("event", "go", "sourceState", "b", "targetState", "c", "ecId", 0,
                        "result", "r", "ecResultAsTargetEvent", true)), List.of(in -> List.of("next")));
        assertEquals(List.of(5), process(null, "far"));
        assertEquals(List.of("r", "next", "chained"), process(null, "go"));
    }

    @Test
    void needStopEndsChainedEvents() throws ModuleException {
        final List<Object> runs = new ArrayList<>();
        // The context returns "loop" as its result and as the next event, so each run fires itself
        // again and only needStop ends the chain.
        start("", true, List.of(
                Map.of("event", "loop", "sourceState", "a", "ecId", 0, "ecResultAsTargetEvent", true)),
                List.of(in -> {
                    runs.add(in.get(0));
                    // Goes through the field that process sets before calling the module; after
                    // the third run, neither the chain nor the second input event may produce a
                    // fourth result.
                    this.executionContextTool.setNeedStop(runs.size() >= 3);
                    return List.of("loop");
                }));
        // The timeout fails the test rather than hanging it if needStop is ignored.
        assertEquals(List.of("loop", "loop", "loop"),
                assertTimeoutPreemptively(Duration.ofSeconds(5), () -> process(null, "loop", "loop")));
    }
}
