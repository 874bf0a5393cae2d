// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Executor;

/**
 * The repository that RepositoryCompiler builds. While it has Updatables it is active: it
 * observes its event sources, and its activation and each of their updates start a run of the
 * flow, no more often than its frequency allows. Runs are started on the Looper of the thread
 * that compiled it (the main Looper if that thread has none); goTo moves the rest of a run onto
 * an executor.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class CompiledRepository extends BaseObservable implements Repository<Object>, Updatable {

    /** The config value of onDeactivation and onConcurrentUpdate that cancels a run. */
    private static final int CANCEL_FLOW = 1;

    private final Observable[] eventSources;
    private final int frequencyMillis;
    private final RepositoryCompiler.Step[] steps;
    private final Merger notifyChecker;
    private final boolean cancelOnDeactivation;
    private final boolean cancelOnConcurrentUpdate;
    private final Handler handler;
    private final Runnable start = new Runnable() {
        @Override
        public void run() {
            startRun();
        }
    };

    private final Object lock = new Object();
    private volatile Object value;
    private boolean active;
    private boolean scheduled;
    private boolean runAgain;
    private long lastStart = Long.MIN_VALUE / 2;
    private Run running;

    CompiledRepository(RepositoryCompiler compiler) {
        eventSources = compiler.eventSources;
        frequencyMillis = compiler.frequencyMillis;
        steps = compiler.steps.toArray(new RepositoryCompiler.Step[0]);
        notifyChecker = compiler.notifyChecker;
        // A cancel here only flags the run, which then stops before its next step; nothing resets
        // the value to the initial one or interrupts a thread, as Agera can on cancel.
        cancelOnDeactivation = compiler.deactivationConfig == CANCEL_FLOW;
        cancelOnConcurrentUpdate = compiler.concurrentUpdateConfig == CANCEL_FLOW;
        value = compiler.initialValue;
        Looper looper = Looper.myLooper();
        // On a thread without a Looper this stub falls back to the main Looper, whereas Agera
        // refuses to create the repository on such a thread.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public Object get() {
        return value;
    }

    @Override
    protected void observableActivated() {
        synchronized (lock) {
            active = true;
        }
        for (Observable source : eventSources) {
            source.addUpdatable(this);
        }
        update();
    }

    @Override
    protected void observableDeactivated() {
        for (Observable source : eventSources) {
            source.removeUpdatable(this);
        }
        synchronized (lock) {
            active = false;
            runAgain = false;
            if (scheduled) {
                handler.removeCallbacks(start);
                scheduled = false;
            }
            if (cancelOnDeactivation && running != null) {
                running.cancelled = true;
                running = null;
            }
        }
    }

    /**
     * An event source changed: a run is started once the frequency allows it.
     */
    @Override
    public void update() {
        synchronized (lock) {
            if (!active || scheduled) {
                return;
            }
            scheduled = true;
            long delay = Math.max(0, lastStart + frequencyMillis - SystemClock.uptimeMillis());
            handler.postDelayed(start, delay);
        }
    }

    private void startRun() {
        Run run;
        Object input;
        synchronized (lock) {
            scheduled = false;
            if (!active) {
                return;
            }
            if (running != null) {
                if (!cancelOnConcurrentUpdate) {
                    runAgain = true;
                    return;
                }
                running.cancelled = true;
            }
            lastStart = SystemClock.uptimeMillis();
            run = new Run();
            running = run;
            input = value;
        }
        run.proceed(0, input);
    }

    /**
     * Ends a run, with a new value if it has one. A cancelled run ends without a trace.
     */
    private void end(Run run, boolean hasValue, Object newValue) {
        boolean notify = false;
        boolean again;
        synchronized (lock) {
            if (run != running) {
                return;
            }
            running = null;
            if (hasValue) {
                Object old = value;
                value = newValue;
                notify = notifyChecker != null ? (Boolean) notifyChecker.merge(old, newValue)
                        : !(old == null ? newValue == null : old.equals(newValue));
            }
            again = runAgain;
            runAgain = false;
        }
        if (notify) {
            dispatchUpdate();
        }
        if (again) {
            update();
        }
    }

    private final class Run {
        volatile boolean cancelled;

        void proceed(int from, Object current) {
            try {
                for (int i = from; i < steps.length; i++) {
                    if (cancelled) {
                        return;
                    }
                    RepositoryCompiler.Step step = steps[i];
                    switch (step.kind) {
                        case RepositoryCompiler.Step.GO_TO:
                            final int next = i + 1;
                            final Object carried = current;
                            ((Executor) step.operand).execute(new Runnable() {
                                @Override
                                public void run() {
                                    proceed(next, carried);
                                }
                            });
                            return;
                        case RepositoryCompiler.Step.GET_FROM:
                            current = ((Supplier) step.operand).get();
                            break;
                        case RepositoryCompiler.Step.ATTEMPT_GET_FROM:
                            Result attempt = (Result) ((Supplier) step.operand).get();
                            if (attempt.failed()) {
                                terminate(step, attempt.getFailure());
                                return;
                            }
                            current = attempt.get();
                            break;
                        case RepositoryCompiler.Step.TRANSFORM:
                            current = ((Function) step.operand).apply(current);
                            break;
                        case RepositoryCompiler.Step.CHECK:
                            if (!((Predicate) step.operand).apply(current)) {
                                terminate(step, current);
                                return;
                            }
                            break;
                        case RepositoryCompiler.Step.SEND_TO:
                            ((Receiver) step.operand).accept(current);
                            break;
                        case RepositoryCompiler.Step.THEN_GET_FROM:
                            end(this, true, ((Supplier) step.operand).get());
                            return;
                        default: // THEN_TRANSFORM
                            end(this, true, ((Function) step.operand).apply(current));
                            return;
                    }
                }
            } catch (RuntimeException | Error e) {
                // The run is over: later updates may start new runs. The throwable still goes up.
                end(this, false, null);
                throw e;
            }
        }

        private void terminate(RepositoryCompiler.Step step, Object input) {
            if (step.endFunction == null) {
                end(this, false, null);
            } else {
                end(this, true, step.endFunction.apply(input));
            }
        }
    }
}
