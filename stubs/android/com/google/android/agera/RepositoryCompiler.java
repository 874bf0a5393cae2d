// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

import com.google.android.agera.RepositoryCompilerStates.REventSource;
import com.google.android.agera.RepositoryCompilerStates.RConfig;
import com.google.android.agera.RepositoryCompilerStates.RFlow;
import com.google.android.agera.RepositoryCompilerStates.RFrequency;
import com.google.android.agera.RepositoryCompilerStates.RTermination;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Walks through every compiler state and writes down the steps of the flow; compile() hands
 * them to a CompiledRepository. The states are implemented raw: the types are the caller's.
 */
@SuppressWarnings("rawtypes")
final class RepositoryCompiler implements REventSource, RFrequency, RFlow, RTermination, RConfig {

    /**
     * One step of the flow. For a check or an attempt, endFunction gives the value to end with
     * when the step stops the run; with none the run is skipped.
     */
    static final class Step {
        static final int GO_TO = 0;
        static final int GET_FROM = 1;
        static final int ATTEMPT_GET_FROM = 2;
        static final int TRANSFORM = 3;
        static final int CHECK = 4;
        static final int SEND_TO = 5;
        static final int THEN_GET_FROM = 6;
        static final int THEN_TRANSFORM = 7;

        final int kind;
        final Object operand;
        Function endFunction;

        Step(int kind, Object operand) {
            this.kind = kind;
            this.operand = operand;
        }
    }

    final Object initialValue;
    Observable[] eventSources = new Observable[0];
    int frequencyMillis;
    final List<Step> steps = new ArrayList<>();
    Merger notifyChecker;
    int deactivationConfig;
    int concurrentUpdateConfig;
    private boolean compiled;

    RepositoryCompiler(Object initialValue) {
        this.initialValue = initialValue;
    }

    private RepositoryCompiler add(int kind, Object operand) {
        steps.add(new Step(kind, operand));
        return this;
    }

    @Override
    public RepositoryCompiler observe(Observable... observables) {
        eventSources = observables.clone();
        return this;
    }

    @Override
    public RepositoryCompiler onUpdatesPer(int millis) {
        frequencyMillis = Math.max(0, millis);
        return this;
    }

    @Override
    public RepositoryCompiler onUpdatesPerLoop() {
        frequencyMillis = 0;
        return this;
    }

    @Override
    public RepositoryCompiler goTo(Executor executor) {
        return add(Step.GO_TO, executor);
    }

    @Override
    public RepositoryCompiler getFrom(Supplier supplier) {
        return add(Step.GET_FROM, supplier);
    }

    @Override
    public RepositoryCompiler attemptGetFrom(Supplier supplier) {
        return add(Step.ATTEMPT_GET_FROM, supplier);
    }

    @Override
    public RepositoryCompiler transform(Function function) {
        return add(Step.TRANSFORM, function);
    }

    @Override
    public RepositoryCompiler check(Predicate predicate) {
        return add(Step.CHECK, predicate);
    }

    @Override
    public RepositoryCompiler sendTo(Receiver receiver) {
        return add(Step.SEND_TO, receiver);
    }

    @Override
    public RepositoryCompiler thenGetFrom(Supplier supplier) {
        return add(Step.THEN_GET_FROM, supplier);
    }

    @Override
    public RepositoryCompiler thenTransform(Function function) {
        return add(Step.THEN_TRANSFORM, function);
    }

    @Override
    public RepositoryCompiler orSkip() {
        return this;
    }

    @Override
    public RepositoryCompiler orEnd(Function valueFunction) {
        steps.get(steps.size() - 1).endFunction = valueFunction;
        return this;
    }

    @Override
    public RepositoryCompiler notifyIf(Merger checker) {
        notifyChecker = checker;
        return this;
    }

    @Override
    public RepositoryCompiler onDeactivation(int config) {
        deactivationConfig = config;
        return this;
    }

    @Override
    public RepositoryCompiler onConcurrentUpdate(int config) {
        concurrentUpdateConfig = config;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TRepo> Repository<TRepo> compile() {
        if (compiled) {
            throw new IllegalStateException("This repository was already compiled");
        }
        compiled = true;
        return (Repository<TRepo>) (Repository) new CompiledRepository(this);
    }
}
