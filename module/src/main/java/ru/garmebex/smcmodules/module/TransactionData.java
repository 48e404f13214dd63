/*
 * Holds the setup of one transition: the event or event pattern that triggers it, its source,
 * target and error states, a fixed result, an optional execution context to run, and flags for how
 * that context's output and the per-machine cache are used. Instances come either from a table
 * line through the seven-argument constructor, or from the no-argument constructor followed by
 * setters. init then numbers an instance, turns its event text into a regex and fills in a default
 * error state. The full constructor gives unset options their defaults.
 */
package ru.garmebex.smcmodules.module;

import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;

import ru.garmebex.smc.utils.SmcField;

public class TransactionData {
    /**
     * Sequence number set by init; equality and hashing use it alone.
     */
    private Integer id;

    @SmcField
    private String event;
    /**
     * Set by init from non-blank event text; when it is set, event is null.
     */
    private Pattern eventPattern;
    @SmcField
    private String sourceState;
    @SmcField
    private String targetState;
    @SmcField
    private String errorState;
    /**
     * Output value of the transition; a Number here comes from a table line and holds the context
     * id, so it is not output when that context runs.
     */
    @SmcField
    private Object result;
    @SmcField
    private String targetEvent;
    /**
     * Index of the managed execution context to run; it is used only when below the number of
     * managed contexts.
     */
    @SmcField
    private Integer ecId;
    @SmcField
    private Boolean ecResultAsTargetState;
    @SmcField
    private Boolean ecResultPrint;
    @SmcField
    private Boolean ecResultAsTargetEvent;
    @SmcField
    private Boolean cacheAddEvent;
    @SmcField
    private Boolean cacheAddResult;
    @SmcField
    private Boolean cacheAsEcInput;
    @SmcField
    private Boolean cacheAsResult;
    @SmcField
    private Boolean cacheClean;

    public TransactionData(
            final Integer id,
            final String event,
            final Pattern eventPattern,
            final String sourceState,
            final String targetState,
            final String errorState,
            final Object result,
            final String targetEvent,
            final Integer ecId,
            final Boolean ecResultAsTargetState,
            final Boolean ecResultPrint,
            final Boolean ecResultAsTargetEvent,
            final Boolean cacheAddEvent,
            final Boolean cacheAddResult,
            final Boolean cacheAsEcInput,
            final Boolean cacheAsResult,
            final Boolean cacheClean) {
        this.id = id;
        this.event = event;
        this.eventPattern = eventPattern;
        this.sourceState = sourceState;
        // A missing target keeps the machine in the source state.
        this.targetState = (targetState != null) ? targetState : sourceState;
        this.errorState = errorState;
        this.result = result;
        this.targetEvent = targetEvent;
        this.ecId = ecId;
        // By default, context results are output but become neither state nor event, the cache is
        // neither filled nor read, and the cache is cleared on every transition.
        this.ecResultAsTargetState = (ecResultAsTargetState != null) ? ecResultAsTargetState : false;
        this.ecResultPrint = (ecResultPrint != null) ? ecResultPrint : true;
        this.ecResultAsTargetEvent = (ecResultAsTargetEvent != null) ? ecResultAsTargetEvent : false;
        this.cacheAddEvent = (cacheAddEvent != null) ? cacheAddEvent : false;
        this.cacheAddResult = (cacheAddResult != null) ? cacheAddResult : false;
        this.cacheAsEcInput = (cacheAsEcInput != null) ? cacheAsEcInput : false;
        this.cacheAsResult = (cacheAsResult != null) ? cacheAsResult : false;
        this.cacheClean = (cacheClean != null) ? cacheClean : true;
    }

    /**
     * Builds an instance from the parts of a table line; the event is handed to init at the end,
     * so it is stored as a compiled pattern rather than raw text.
     */
    public TransactionData(
            final Integer id,
            final String event,
            final String sourceState,
            final String targetState,
            final String result,
            final String targetEvent,
            final String errorState) {
        this(id, null, null, sourceState, targetState, errorState,
                null, targetEvent, null, null,
                null, null, null, null, null,
                null, null);
        if (result != null) {
            final String strValue = result.trim();
            // A numeric result turns the transition into a context call whose first value becomes
            // the next state. For example, 3 sets ecId 3, hides the context output and keeps 3 as
            // the result, while 2.7 gives ecId 2 because intValue drops the fraction.
            if (NumberUtils.isCreatable(strValue)) {
                final Number number = NumberUtils.createNumber(strValue);
                this.setEcId(number.intValue());
                this.setEcResultPrint(false);
                this.setEcResultAsTargetState(true);
                this.setResult(number);
            } else {
                this.setResult(strValue);
            }
        }
        init(null, event, null);
    }

    /**
     * Every option takes its default; fields can then be filled through setters and init.
     */
    public TransactionData() {
        this(null, null, null, null, null, null, null);
    }

    public void init(
            final Integer id,
            final String eventStr,
            final String errorState) {
        // Fills only what is missing, so a second call neither renumbers a transition nor replaces
        // an explicit error state.
        if (id != null && getId() == null) {
            this.setId(id);
        }
        // Non-blank text becomes a compiled regex in place of the literal event. Empty text leaves
        // neither set, so the transition matches only a null event, and whitespace-only text stays
        // a literal event.
        if (eventStr != null) {
            if (eventStr.isBlank()) {
                this.setEvent(eventStr.isEmpty() ? null : eventStr);
                this.setEventPattern(null);
            } else {
                this.setEvent(null);
                this.setEventPattern(Pattern.compile(eventStr));
            }
        }
        if (errorState != null && getErrorState() == null) {
            this.setErrorState(errorState);
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Pattern getEventPattern() {
        return eventPattern;
    }

    public void setEventPattern(Pattern eventPattern) {
        this.eventPattern = eventPattern;
    }

    public String getSourceState() {
        return sourceState;
    }

    public void setSourceState(String sourceState) {
        this.sourceState = sourceState;
    }

    public String getTargetState() {
        return targetState;
    }

    public void setTargetState(String targetState) {
        this.targetState = targetState;
    }

    public String getErrorState() {
        return errorState;
    }

    public void setErrorState(String errorState) {
        this.errorState = errorState;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public String getTargetEvent() {
        return targetEvent;
    }

    public void setTargetEvent(String targetEvent) {
        this.targetEvent = targetEvent;
    }

    public Integer getEcId() {
        return ecId;
    }

    public void setEcId(Integer ecId) {
        this.ecId = ecId;
    }

    public Boolean getEcResultAsTargetState() {
        return ecResultAsTargetState;
    }

    public void setEcResultAsTargetState(Boolean ecResultAsTargetState) {
        this.ecResultAsTargetState = ecResultAsTargetState;
    }

    public Boolean getEcResultPrint() {
        return ecResultPrint;
    }

    public void setEcResultPrint(Boolean ecResultPrint) {
        this.ecResultPrint = ecResultPrint;
    }

    public Boolean getEcResultAsTargetEvent() {
        return ecResultAsTargetEvent;
    }

    public void setEcResultAsTargetEvent(Boolean ecResultAsTargetEvent) {
        this.ecResultAsTargetEvent = ecResultAsTargetEvent;
    }

    public Boolean getCacheAddEvent() {
        return cacheAddEvent;
    }

    public void setCacheAddEvent(Boolean cacheAddEvent) {
        this.cacheAddEvent = cacheAddEvent;
    }

    public Boolean getCacheAddResult() {
        return cacheAddResult;
    }

    public void setCacheAddResult(Boolean cacheAddResult) {
        this.cacheAddResult = cacheAddResult;
    }

    public Boolean getCacheAsEcInput() {
        return cacheAsEcInput;
    }

    public void setCacheAsEcInput(Boolean cacheAsEcInput) {
        this.cacheAsEcInput = cacheAsEcInput;
    }

    public Boolean getCacheAsResult() {
        return cacheAsResult;
    }

    public void setCacheAsResult(Boolean cacheAsResult) {
        this.cacheAsResult = cacheAsResult;
    }

    public Boolean getCacheClean() {
        return cacheClean;
    }

    public void setCacheClean(Boolean cacheClean) {
        this.cacheClean = cacheClean;
    }

    @Override
    public boolean equals(final Object o) {
        // Instances are equal when their ids match, including when both ids are null, so all
        // unnumbered instances compare equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TransactionData that = (TransactionData)o;
        return Objects.equals(this.id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.id);
    }
}
