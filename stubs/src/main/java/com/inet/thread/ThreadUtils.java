// Stand-in for the host server's API: thread helpers.
package com.inet.thread;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.nio.charset.StandardCharsets;

public class ThreadUtils {
    /** Writes the threads of the JVM with their stacks and locks as text; out is flushed, not closed. */
    public static void threadDump( OutputStream out ) throws IOException {
        Writer w = new OutputStreamWriter( out, StandardCharsets.UTF_8 );
        for( ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads( true, true ) ) {
            w.write( "\"" + info.getThreadName() + "\" #" + info.getThreadId() + (info.isDaemon() ? " daemon" : "") + " prio=" + info.getPriority() + " " + info.getThreadState() );
            if( info.getLockName() != null ) {
                w.write( " on " + info.getLockName() + (info.getLockOwnerName() != null ? " owned by \"" + info.getLockOwnerName() + "\"" : "") );
            }
            w.write( "\n" );
            StackTraceElement[] stack = info.getStackTrace();
            for( int i = 0; i < stack.length; i++ ) {
                w.write( "\tat " + stack[i] + "\n" );
                for( MonitorInfo monitor : info.getLockedMonitors() ) {
                    if( monitor.getLockedStackDepth() == i ) {
                        w.write( "\t- locked " + monitor + "\n" );
                    }
                }
            }
            LockInfo[] synchronizers = info.getLockedSynchronizers();
            if( synchronizers.length > 0 ) {
                w.write( "\tLocked synchronizers:\n" );
                for( LockInfo lock : synchronizers ) {
                    w.write( "\t- " + lock + "\n" );
                }
            }
            w.write( "\n" );
        }
        w.flush();
    }
}
