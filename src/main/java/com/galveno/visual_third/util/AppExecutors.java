/*
 * Gives tasks a place to run. The disk and network pools are static, so every AppExecutors
 * instance shares the same two pools, while each instance posts to the main thread through its own
 * Handler.
 */
package com.galveno.visual_third.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The SDK's thread pools: disk, network, and the main thread. */
public class AppExecutors {
    /**
     * A single thread, so disk tasks run one at a time in the order they were submitted.
     */
    private static final Executor diskIO = Executors.newSingleThreadExecutor();
    /**
     * At most three network tasks run at once; further tasks wait in the queue.
     */
    private static final Executor networkIO = Executors.newFixedThreadPool(3);
    private final Executor mainThread;

    public AppExecutors() {
        final Handler handler = new Handler(Looper.getMainLooper());
        this.mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
