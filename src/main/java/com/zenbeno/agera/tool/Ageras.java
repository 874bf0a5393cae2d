/*
 * Small Agera building blocks. SyncSupplier blocks a background thread until a repository next
 * updates, registering and unregistering itself on the main looper. CtrlObservable exposes
 * dispatchUpdate publicly, so holders such as AgeraModelCollect can fire it on demand.
 * ResultPredict accepts failed Results. OnClickReser turns view clicks into updates while holding
 * a boolean flag that Agera can read and reset.
 */
package com.zenbeno.agera.tool;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.agera.BaseObservable;
import com.google.android.agera.Predicate;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.android.agera.Updatable;

import java.util.concurrent.CountDownLatch;

/**
 * Agera通用类
 */
public class Ageras {

    public static class SyncSupplier<T> implements Supplier<T>, Updatable {

        private Repository<T> repo;
        private CountDownLatch mLatch;
        private Handler h;
        // Accessed only on the main looper.
        private boolean mRegistered;

        public SyncSupplier(Repository<T> repo) {
            this.repo = repo;
            mLatch = new CountDownLatch(1);
            h = new Handler(Looper.getMainLooper());
        }

        @NonNull
        @Override
        public T get() {
            // Registration is posted to the main looper, so the caller must not be the main
            // thread: await would block the very looper that has to run it.
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (!mRegistered) {
                        mRegistered = true;
                        repo.addUpdatable(SyncSupplier.this);
                    }
                }
            });
            T t = null;
            try {
                // The latch count is 1 and is never reset, so after the first update later calls
                // return at once with the current value.
                mLatch.await();
                t = repo.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interrupt this returns Result.absent() cast to T, which fits only when T is a
                // Result type.
                t = (T) Result.absent();
            }
            return t;
        }

        @Override
        public void update() {
            // Counts down first so the waiting thread wakes immediately; unregistering is posted
            // to the main looper like registering.
            mLatch.countDown();
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (mRegistered) {
                        mRegistered = false;
                        repo.removeUpdatable(SyncSupplier.this);
                    }
                }
            });
        }
    }

    public static class CtrlObservable extends BaseObservable {

        // 这里是public
        public void notifyChange() {
            dispatchUpdate();
        }

    }

    /**
     * Predicate[]的用处, 如果是 "Result<T> t"的话, 那么不会回调handle(), 只会回调complie中的failureFlow
     */
    public static class ResultPredict<T> implements Predicate<Result<T>> {

        @Override
        public boolean apply(@NonNull Result<T> value) {

            return value.failed();
        }
    }

    public static class OnClickReser extends BaseObservable implements View.OnClickListener,
            Supplier<Boolean>, Receiver<Boolean> {

        /**
         * Clicks set this to true; callers reset it through accept(false).
         */
        private boolean click = false;

        @Override
        public void accept(Boolean value) {
            click = value;
        }

        @Override
        public Boolean get() {
            return click;
        }

        @Override
        public void onClick(View v) {
            click = true;
            dispatchUpdate();
        }
    }


}
