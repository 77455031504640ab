// Stand-in for the host server's API: a task of the DefaultTimer.
package com.inet.thread.timer;

import java.util.concurrent.Future;

public abstract class DefaultTimerTask {
    private volatile boolean cancelled;
    private volatile Future<?> future;

    public abstract void runImpl() throws Throwable;

    /** Stops further runs; may be called from inside runImpl. @return false if it was already cancelled */
    public boolean cancel() {
        boolean was = cancelled;
        cancelled = true;
        Future<?> f = future;
        if( f != null ) {
            f.cancel( false );
        }
        return !was;
    }

    void scheduled( Future<?> future ) {
        this.future = future;
        if( cancelled ) {
            future.cancel( false );
        }
    }

    boolean isCancelled() {
        return cancelled;
    }
}
