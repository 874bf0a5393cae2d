// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

import java.util.NoSuchElementException;

/**
 * The outcome of an attempt: a success holding a non-null value, or a failure holding a
 * Throwable. Absent is the failure that says "no value"; it is a failure like any other, so a
 * check on failed() sends it down the same path as an error.
 */
public final class Result<T> {

    private static final Result<Object> ABSENT =
            new Result<>(null, new NoSuchElementException("The value is absent"));

    private final T value;
    private final Throwable failure;

    private Result(T value, Throwable failure) {
        this.value = value;
        this.failure = failure;
    }

    public static <T> Result<T> success(T value) {
        if (value == null) {
            throw new NullPointerException("A successful Result needs a value; use absentIfNull");
        }
        return new Result<>(value, null);
    }

    public static <T> Result<T> failure(Throwable failure) {
        if (failure == null) {
            throw new NullPointerException("A failed Result needs a Throwable");
        }
        return new Result<>(null, failure);
    }

    @SuppressWarnings("unchecked")
    public static <T> Result<T> absent() {
        return (Result<T>) ABSENT;
    }

    public static <T> Result<T> absentIfNull(T value) {
        return value == null ? Result.<T>absent() : success(value);
    }

    public boolean succeeded() {
        return failure == null;
    }

    public boolean failed() {
        return failure != null;
    }

    /**
     * The value of a success; a failure has none, and asking for it throws.
     */
    public T get() {
        // Agera throws FailedResultException here, a subclass of IllegalStateException, rather
        // than a plain IllegalStateException.
        if (failure != null) {
            throw new IllegalStateException("The Result failed and has no value", failure);
        }
        return value;
    }

    /**
     * The Throwable of a failure; a success has none, and asking for it throws.
     */
    public Throwable getFailure() {
        if (failure == null) {
            throw new IllegalStateException("The Result succeeded and has no failure");
        }
        return failure;
    }

    public Result<T> ifSucceededSendTo(Receiver<? super T> receiver) {
        if (failure == null) {
            receiver.accept(value);
        }
        return this;
    }

    public Result<T> ifFailedSendTo(Receiver<? super Throwable> receiver) {
        if (failure != null) {
            receiver.accept(failure);
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Result)) {
            return false;
        }
        Result<?> other = (Result<?>) o;
        return failure == null
                ? other.failure == null && value.equals(other.value)
                : failure.equals(other.failure);
    }

    @Override
    public int hashCode() {
        return failure == null ? value.hashCode() : failure.hashCode();
    }

    @Override
    public String toString() {
        if (this == ABSENT) {
            return "Result{Absent}";
        }
        return failure == null ? "Result{Success; value=" + value + "}"
                : "Result{Failure; failure=" + failure + "}";
    }
}
