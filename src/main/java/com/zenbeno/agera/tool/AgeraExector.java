package com.zenbeno.agera.tool;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 仓库流程(网络, 数据库)的后台线程
 */
public class AgeraExector {

    /**
     * Shared by every flow; a thread is made when all are busy and ends after a minute idle.
     * The threads are daemons, so they never keep the process alive.
     */
    private static final ExecutorService sDefExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        // Atomic because the pool may make threads from several threads at once. Names count from
        // 1.
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AgeraExector-" + mCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private AgeraExector() {
    }

    /**
     * Callers get only execute. The pool itself is never shut down.
     */
    public static Executor getDefExecutor() {
        return sDefExecutor;
    }
}
