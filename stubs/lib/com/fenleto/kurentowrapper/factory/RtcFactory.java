package com.fenleto.kurentowrapper.factory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in of the peer wrapper's RtcFactory (the real wrapper isn't available here): the single worker thread
 * the signaling client runs its socket work and callbacks on, one task after the other. The thread ends
 * after a while without work and comes back with the next task.
 */
public class RtcFactory {
    private ThreadPoolExecutor executor;

    /** Starts the worker (execute also starts it when needed). */
    public synchronized void initialize() {
        if (executor != null) return;
        executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable task) {
                        Thread thread = new Thread(task, "RtcFactory");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
    }

    public synchronized void execute(Runnable task) {
        if (executor == null) initialize();
        executor.execute(task);
    }
}
