/*
 * Helpers for building Agera repositories, plus wrappers for Agera's functional interfaces that
 * keep checked exceptions from escaping. getDefFlow and getPredicateFlow start a repository at
 * Result.absent(), observe the given sources and move work onto AgeraExector's default executor,
 * returning the flow for the caller to finish. Each WithExp class makes the Agera method final and
 * delegates to an abstract method that may throw. The Function, Supplier and Merger wrappers turn
 * the exception into Result.failure. The Predicate, Binder and Receiver wrappers print the stack
 * trace, and the predicate answers false.
 */
package com.zenbeno.agera.tool;

import com.google.android.agera.Binder;
import com.google.android.agera.Function;
import com.google.android.agera.Merger;
import com.google.android.agera.Observable;
import com.google.android.agera.Predicate;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repositories;
import com.google.android.agera.Repository;
import com.google.android.agera.RepositoryCompilerStates;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;

/**
 * 常量集合 && 工具
 */
public class AgeraUtil {


    private AgeraUtil() {
    }

    /**
     * 声明式 Observable
     */
    public static <T> RepositoryCompilerStates.RFlow<Result<T>, Result<T>, ?> getDefFlow(Observable... observables) {
        // Throttling defaults to 1000 ms, so a burst of updates within one second causes at most
        // one run.
        return getDefFlow(1000, observables);
    }

    /**
     * 声明式 Observable
     */
    public static <T> RepositoryCompilerStates.RFlow<Result<T>, Result<T>, ?> getDefFlow(int millis,
            Observable... observables) {
        // 初始还是 Absent
        return Repositories.repositoryWithInitialValue((Result<T>) Result.absent())
                // 监听数据更新 notifyChange被调用
                .observe(observables)
                // 每隔指定毫秒最多处理一次更新
                .onUpdatesPer(millis)
                .goTo(AgeraExector.getDefExecutor());
    }

    /**
     * 需要监控多个数据(只要有失败的就都停止), 就觉得这个是否调用
     */
    public static <T> RepositoryCompilerStates.RFlow<Result<T>, Result<T>, ?> getPredicateFlow(
            final Repository<? extends Result>... repos) {
        // onUpdatesPerLoop merges all notifications posted during one looper pass into a single
        // run.
        return Repositories.repositoryWithInitialValue((Result<T>) Result.absent())
                .observe(repos)
                .onUpdatesPerLoop()
                .goTo(AgeraExector.getDefExecutor())
                .check(new Predicate<Result>() {
                    @Override
                    public boolean apply(Result value) {
                        // Checks every repo's current value, not the value passed in. One failed
                        // repo makes orSkip end the run, and the repository keeps its previous
                        // value. Example: with three repos where the second has failed, the loop
                        // stops at the second repo and the flow is skipped.
                        boolean flag = true;
                        for (Repository<? extends Result> repo : repos) {
                            if (repo.get().failed()) {
                                flag = false;
                                break;
                            }
                        }
                        return flag;
                    }
                })
                .orSkip();
    }

    /**
     ******************************* 防止try catch的通用包装类(只有为true才会调用成功(非空)回调 否则异常回调) *********************************
     */

    public static abstract class PredicateWithExp<T> implements Predicate<T> {

        @Override
        public final boolean apply(T t) {
            // Any exception leaves the flag false, so a check that throws reads as a rejection.
            boolean flag = false;
            try {
                flag = applyWithExp(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }

        public abstract boolean applyWithExp(T value) throws Exception;

    }

    public abstract static class BinderWithExp<TFirst, TSecond> implements Binder<TFirst, TSecond> {

        @Override
        public final void bind(TFirst first, TSecond second) {
            try {
                bindWithExp(first, second);
            } catch (Exception e) {
                // The exception is only printed; the bind is abandoned and no error reaches the
                // caller.
                e.printStackTrace();
            }
        }

        public abstract void bindWithExp(TFirst first, TSecond second) throws Exception;
    }

    /**
     * Receiver 的通用try catch 包装类
     */
    public static abstract class ReceiverWithExp<T> implements Receiver<T> {

        @Override
        public final void accept(T t) {
            try {
                acceptWithExp(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public abstract void acceptWithExp(T t) throws Exception;
    }

    /**
     * Merger 的try catch包装
     */
    abstract class MergerWithExp<TFirst, TSecond, TTo> implements Merger<TFirst, TSecond, Result<TTo>> {

        @Override
        public final Result<TTo> merge(TFirst first, TSecond second) {
            Result<TTo> tResult;
            try {
                tResult = mergeWithExp();
            } catch (Exception e) {
                // The exception becomes a failure carrying it, so downstream sees a failed Result
                // instead of an exception.
                tResult = Result.failure(e);
            }
            return tResult;
        }

        public abstract Result<TTo> mergeWithExp() throws Exception;

    }

    /**
     * Function 的try catch包装
     */
    public abstract static class FunctionWithExp<TFrom, TTo> implements Function<TFrom, Result<TTo>> {

        @Override
        public final Result<TTo> apply(TFrom value) {
            Result<TTo> tResult;
            try {
                tResult = applyWithExp(value);
            } catch (Exception e) {
                // Parse errors from NetworkFunc subclasses, such as Gson exceptions, land here as
                // failed Results.
                tResult = Result.failure(e);
            }
            return tResult;
        }

        public abstract Result<TTo> applyWithExp(TFrom value) throws Exception;

    }

    /**
     * Supplier 的try catch包装
     */
    public static abstract class SupplierWithExp<T> implements Supplier<Result<T>> {

        @Override
        public final Result<T> get() {
            Result<T> tResult;
            try {
                tResult = getWithExp();
            } catch (Exception e) {
                // Same conversion as the other Result wrappers: a throw becomes Result.failure
                // with the exception.
                tResult = Result.failure(e);
            }
            return tResult;
        }

        public abstract Result<T> getWithExp() throws Exception;

    }


}
