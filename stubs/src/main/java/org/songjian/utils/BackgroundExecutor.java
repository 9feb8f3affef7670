/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): one background thread that runs its tasks over and over, resting between rounds until the rest
 * ends or it is woken.
 */
package org.songjian.utils;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BackgroundExecutor {
    /** A task of the background thread; onEnd is called by whoever ends it. */
    public interface RunnableEnd extends Runnable {
        void onEnd();
    }

    /** The rest between rounds; notifyInactiveWait ends it early. */
    public static final class Wait {
        private boolean notified;

        public synchronized void notifyInactiveWait() {
            notified = true;
            notifyAll();
        }

        synchronized void await(long millis) throws InterruptedException {
            if (!notified) {
                wait(millis);
            }
            notified = false;
        }
    }

    private static final long REST_MILLIS = 1000L;
    private static volatile BackgroundExecutor instance;

    private final CopyOnWriteArrayList<RunnableEnd> tasks = new CopyOnWriteArrayList<RunnableEnd>();
    private final Wait wait = new Wait();

    private BackgroundExecutor() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                loop();
            }
        }, "BackgroundExecutor");
        t.setDaemon(true);
        t.start();
    }

    public static BackgroundExecutor getBackgroundExecutor() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    public void addTask(RunnableEnd task) {
        tasks.addIfAbsent(task);
        wait.notifyInactiveWait();
    }

    public void removeTask(RunnableEnd task) {
        tasks.remove(task);
    }

    public Wait getWait() {
        return wait;
    }

    private void loop() {
        while (true) {
            for (RunnableEnd task : tasks) {
                try {
                    task.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            try {
                wait.await(REST_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
