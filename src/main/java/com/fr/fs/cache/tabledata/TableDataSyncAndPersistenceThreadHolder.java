/*
 * Holds one shared pair of daemon worker threads, one for syncing table data and one for
 * persisting it, plus an optional timer that keeps handing a TableDataSyncAction to the sync
 * thread. Work reaches a thread only through triggerWork, which starts the thread on first use and
 * replaces any work still waiting, so a burst of triggers runs once. Periodic syncing begins only
 * after resetTimer is called.
 */
package com.fr.fs.cache.tabledata;

import com.fr.general.FRLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 表数据的同步线程与持久化线程, 以及按间隔时间再次同步的定时器
 */
public class TableDataSyncAndPersistenceThreadHolder {

    private static final TableDataSyncAndPersistenceThreadHolder INSTANCE = new TableDataSyncAndPersistenceThreadHolder();

    private final WorkThread syncThread = new WorkThread("TableDataSync");

    private final WorkThread persistenceThread = new WorkThread("TableDataPersistence");

    /**
     * Null while periodic syncing is off; read and replaced only inside the synchronized
     * resetTimer.
     */
    private Timer timer;

    public static TableDataSyncAndPersistenceThreadHolder getInstance() {
        return INSTANCE;
    }

    private TableDataSyncAndPersistenceThreadHolder() {
    }

    public WorkThread getTableDataSyncThread() {
        return syncThread;
    }

    public WorkThread getTableDataPersistenceThread() {
        return persistenceThread;
    }

    /**
     * 重设定时器: delay毫秒后开始, 每period毫秒交给同步线程一次同步
     */
    public synchronized void resetTimer(long delay, long period) {
        // The old timer is cancelled first, so at most one schedule feeds the sync thread.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Zero or negative period turns periodic syncing off, since Timer.schedule rejects a
        // non-positive period.
        if (period <= 0) {
            return;
        }
        timer = new Timer("TableDataSyncTimer", true);
        // A negative delay is clamped to 0, which Timer also requires.
        timer.schedule(new TimerTask() {
            public void run() {
                syncThread.triggerWork(new TableDataSyncAction());
            }
        }, Math.max(delay, 0), period);
    }

    /**
     * 依次执行交给它的工作; 工作等待执行时再交来的同类工作合并为一次
     */
    public static class WorkThread extends Thread {

        /**
         * Latest work not yet taken; null while idle; guarded by this thread's monitor.
         */
        private Runnable pending;

        private WorkThread(String name) {
            super(name);
            setDaemon(true);
        }

        public synchronized void triggerWork(Runnable work) {
            // Overwrites rather than queues: three triggers before the worker wakes run only the
            // third work.
            pending = work;
            if (!isAlive()) {
                start();
            }
            notifyAll();
        }

        public void run() {
            while (true) {
                Runnable work;
                synchronized (this) {
                    while (pending == null) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    work = pending;
                    // Cleared under the lock, so work handed over while this one runs is kept for
                    // the next round.
                    pending = null;
                }
                try {
                    // Runs outside the lock, so triggerWork never blocks on long work.
                    work.run();
                } catch (Throwable e) {
                    // Logging instead of rethrowing keeps the loop, and so the thread, alive.
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }
}
