// Stand-in for the host server's API: the job manager, a queue run by two worker threads.
package com.inet.thread.job.manager;

import com.inet.http.servlet.SessionStore;
import com.inet.id.GUID;
import com.inet.logging.EventLog;
import com.inet.logging.LogManager;
import com.inet.thread.job.JobDoneListener;
import com.inet.thread.job.JobInfo;
import com.inet.thread.job.ManageableJobState;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class JobManager {
    private static final JobManager INSTANCE = new JobManager();
    private static final int FINISHED_KEPT = 50;

    private final AtomicInteger threadCount = new AtomicInteger();
    private final ExecutorService workers = Executors.newFixedThreadPool( 2, r -> {
        Thread t = new Thread( r, "JobManager-" + threadCount.incrementAndGet() );
        t.setDaemon( true );
        return t;
    } );
    private final Map<String, Job<?>> active = new LinkedHashMap<>();
    private final Deque<JobInfo> finished = new ArrayDeque<>();
    private final List<JobDoneListener> listeners = new CopyOnWriteArrayList<>();

    public static JobManager instance() {
        return INSTANCE;
    }

    /** Stand-in hook: queues the work as a job of the given user. */
    public <T> Future<T> submit( String name, GUID userId, String userName, Callable<T> work ) {
        Job<T> job = new Job<>( name, userId, userName, SessionStore.getRemoteAddr(), work );
        synchronized( this ) {
            active.put( job.id, job );
        }
        workers.execute( job );
        return job;
    }

    /** @return the running and waiting jobs, then the last finished ones, newest first */
    public synchronized List<JobInfo> informationAboutJobs() {
        List<JobInfo> list = new ArrayList<>();
        active.values().forEach( job -> list.add( job.info() ) );
        list.addAll( finished );
        return list;
    }

    /** Cancels a waiting job or interrupts a running one; an unknown id does nothing. */
    public void terminateJob( String jobId ) {
        Job<?> job;
        synchronized( this ) {
            job = active.get( jobId );
        }
        if( job != null ) {
            job.terminating = true;
            job.cancel( true );
        }
    }

    public void addJobDoneListener( JobDoneListener listener ) {
        listeners.add( listener );
    }

    private void finish( Job<?> job ) {
        JobInfo info = job.info();
        synchronized( this ) {
            active.remove( job.id );
            finished.addFirst( info );
            while( finished.size() > FINISHED_KEPT ) {
                finished.removeLast();
            }
        }
        for( JobDoneListener listener : listeners ) {
            try {
                listener.jobDone( info );
            } catch( RuntimeException e ) {
                LogManager.getLogger( "JobManager" ).error( e );
            }
        }
        String result = job.isCancelled() ? "terminated" : info.getFailureTrace() != null ? "failed" : "finished";
        if( info.getFailureTrace() != null ) {
            LogManager.getLogger( "JobManager" ).error( "Job \"" + job.name + "\" failed: " + info.getFailureTrace() );
        }
        try {
            EventLog.write( "jobmanager", job.userId, job.userName, "JobFinished", "Job \"" + job.name + "\" " + result, null, job.id, job.name );
        } catch( RuntimeException e ) {
            LogManager.getLogger( "JobManager" ).error( e );
        }
    }

    private static long allocatedBytes( Thread thread ) {
        if( thread != null && ManagementFactory.getThreadMXBean() instanceof com.sun.management.ThreadMXBean bean ) {
            return Math.max( 0, bean.getThreadAllocatedBytes( thread.threadId() ) );
        }
        return 0;
    }

    private class Job<T> extends FutureTask<T> {
        final String id = UUID.randomUUID().toString();
        final String name;
        final GUID userId;
        final String userName;
        final String clientAddress;
        final long submitDate = System.currentTimeMillis();
        volatile long startTime, endTime, startBytes, bytes;
        volatile Thread thread;
        volatile boolean terminating;

        Job( String name, GUID userId, String userName, String clientAddress, Callable<T> work ) {
            super( work );
            this.name = name;
            this.userId = userId;
            this.userName = userName;
            this.clientAddress = clientAddress;
        }

        @Override
        public void run() {
            thread = Thread.currentThread();
            startBytes = allocatedBytes( thread );
            startTime = System.currentTimeMillis();
            try {
                super.run();
            } finally {
                bytes = allocatedBytes( thread ) - startBytes;
                thread = null;
            }
        }

        @Override
        protected void done() {
            endTime = System.currentTimeMillis();
            Thread t = thread;
            if( t != null ) {
                bytes = allocatedBytes( t ) - startBytes;
            }
            finish( this );
        }

        JobInfo info() {
            long end = endTime;
            boolean started = startTime > 0;
            ManageableJobState state = end > 0 || isDone() ? ManageableJobState.FINISHED : terminating ? ManageableJobState.TERMINATING : started ? ManageableJobState.STARTED : ManageableJobState.READY;
            long elapsed = !started ? 0 : (end > 0 ? end : System.currentTimeMillis()) - startTime;
            String trace = null;
            if( isDone() && !isCancelled() ) {
                try {
                    get();
                } catch( ExecutionException e ) {
                    StringWriter text = new StringWriter();
                    e.getCause().printStackTrace( new PrintWriter( text ) );
                    trace = text.toString();
                } catch( InterruptedException | CancellationException e ) {
                    trace = e.toString();
                }
            }
            Thread t = thread;
            long memory = t != null ? allocatedBytes( t ) - startBytes : bytes;
            return new JobInfo( id, name, state, end > 0 ? 100 : 0, submitDate, elapsed, userId, userName, memory, clientAddress, trace );
        }
    }
}
