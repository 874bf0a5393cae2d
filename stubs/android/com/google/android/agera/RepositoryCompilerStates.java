// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

import java.util.concurrent.Executor;

/**
 * The steps of building a repository with Repositories.repositoryWithInitialValue: the
 * Observables that start its flow, how often it runs, the flow itself, then its configuration.
 *
 * <p>A run starts from the repository's current value. The then* step, or an orEnd, gives the
 * new value: the repository keeps it, and its Updatables are told when it differs (equals) from
 * the old one, or as notifyIf says; orSkip ends the run and keeps the old value.
 *
 * <p>The value types along a flow are not checked when compiling: this app starts its chains
 * from AgeraUtil.getDefFlow, whose T is left to be inferred (so Object) where the chain is the
 * receiver, hands the steps functions typed for the Result it fetches, and takes the compiled
 * repository as that Result's type; a few type arguments it gives do not match their operand
 * either. So the steps take operands of any type, type arguments given to them are ignored, and
 * compile() gives the repository as the type the caller expects. TVal is the type of the initial
 * value and TPre that of the value at this step, as the caller declares them.
 */
public interface RepositoryCompilerStates {

    interface REventSource<TVal> {

        /**
         * An update of any of these Observables, while the repository is active, starts a run.
         */
        RFrequency<TVal> observe(Observable... observables);
    }

    interface RFrequency<TVal> {

        /**
         * Starts at most one run in each span of this many milliseconds; updates in between
         * start one run when the span is over.
         */
        RFlow<TVal, TVal, ?> onUpdatesPer(int millis);

        /**
         * Updates that come within one pass of the Looper start one run.
         */
        RFlow<TVal, TVal, ?> onUpdatesPerLoop();
    }

    interface RFlow<TVal, TPre, TSelf extends RFlow<TVal, TPre, TSelf>> {

        /**
         * The rest of the flow runs on this executor.
         */
        TSelf goTo(Executor executor);

        /**
         * The supplier's value becomes the value.
         */
        RFlow<TVal, ?, ?> getFrom(Supplier<?> supplier);

        /**
         * The value of the supplier's success becomes the value; its failure goes to the
         * RTermination.
         */
        RTermination<RFlow<TVal, ?, ?>> attemptGetFrom(Supplier<? extends Result<?>> supplier);

        /**
         * The function's value of the value becomes the value.
         */
        RFlow<TVal, ?, ?> transform(Function<?, ?> function);

        /**
         * A value that the predicate accepts goes on; one that it refuses goes to the
         * RTermination.
         */
        RTermination<TSelf> check(Predicate<?> predicate);

        /**
         * Hands the value to the receiver and goes on with the same value.
         */
        TSelf sendTo(Receiver<?> receiver);

        /**
         * Ends the run with the supplier's value as the new value.
         */
        RConfig thenGetFrom(Supplier<?> supplier);

        /**
         * Ends the run with the function's value of the value as the new value.
         */
        RConfig thenTransform(Function<?, ?> function);
    }

    interface RTermination<TRet extends RFlow<?, ?, ?>> {

        /**
         * Ends the run and keeps the old value; the Updatables are not told.
         */
        TRet orSkip();

        /**
         * Ends the run with the function's value, of what was refused or of the failure, as the
         * new value.
         */
        TRet orEnd(Function<?, ?> valueFunction);
    }

    interface RConfig {

        /**
         * The Updatables are told of a new value only when the checker, given the old and the
         * new value, says true.
         */
        RConfig notifyIf(Merger<?, ?, Boolean> checker);

        /**
         * 1: a run still going when the last Updatable is removed is cancelled and its value
         * dropped. 0, the default: it goes on and its value is kept.
         */
        RConfig onDeactivation(int config);

        /**
         * 1: an update that comes while a run is going cancels that run, whose value is dropped,
         * and starts a new one. 0, the default: a new run starts when the going one ends.
         */
        RConfig onConcurrentUpdate(int config);

        <TRepo> Repository<TRepo> compile();
    }
}
