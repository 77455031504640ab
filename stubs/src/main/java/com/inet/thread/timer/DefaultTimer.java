// Stand-in for the host server's API: the shared timer, two daemon threads.
package com.inet.thread.timer;

import com.inet.logging.LogManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultTimer {
    private static final DefaultTimer INSTANCE = new DefaultTimer();

    private final AtomicInteger count = new AtomicInteger();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool( 2, r -> {
        Thread t = new Thread( r, "DefaultTimer-" + count.incrementAndGet() );
        t.setDaemon( true );
        return t;
    } );

    public static DefaultTimer getInstance() {
        return INSTANCE;
    }

    /** Runs the task after delayMillis, then every periodMillis (once when periodMillis <= 0) until it is cancelled. */
    public void schedule( DefaultTimerTask task, long delayMillis, long periodMillis ) {
        Runnable run = () -> {
            if( task.isCancelled() ) {
                task.cancel();
                return;
            }
            try {
                task.runImpl();
            } catch( Throwable e ) {
                LogManager.getLogger( "Timer" ).error( e );
            }
        };
        long delay = Math.max( 0, delayMillis );
        task.scheduled( periodMillis > 0 ? executor.scheduleWithFixedDelay( run, delay, periodMillis, TimeUnit.MILLISECONDS ) : executor.schedule( run, delay, TimeUnit.MILLISECONDS ) );
    }
}
