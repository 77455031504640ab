/*
 * Tests how StackFilter parses prefixes, and the call tree StackSampler builds for a thread kept
 * busy in a known method. A worker named "worker-17" spins in spin until the static stop flag is
 * set. Meanwhile the sampler, filtered to this test class, takes 20 samples 25 ms apart. The test
 * then checks the hottest method, the first branches of the pruned tree and the reported thread
 * names.
 */
package com.inet.shared.diagnostics.widgets.sampler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The stack filter and the call tree the sampler builds from a known busy thread.
 */
public class StackSamplerTest {

    private static final String TEST = StackSamplerTest.class.getName();

    /**
     * Volatile, so that the worker sees the flag the test thread sets and leaves its loop.
     */
    private static volatile boolean stop;

    /**
     * The loop result is stored here on exit, so the computed value is used.
     */
    private static volatile long sink;

    @Test
    public void filterParsing() {
        // Entries are split on ";" and ",", trimmed, and a trailing "*" is removed.
        StackFilter filter = StackFilter.parse( " com.a.;org.b* ,  net.c " );
        assertEquals( List.of( "com.a.", "org.b", "net.c" ), filter.prefixes() );
        assertTrue( filter.matchesClass( "org.bx.Y" ) );
        // "com.a." keeps its dot, so "com.ab.Y" does not match. "org.b" is a plain prefix, so
        // "org.bx.Y" does.
        assertFalse( filter.matchesClass( "com.ab.Y" ) );
        // A filter of only separators and "*" matches any class.
        assertTrue( StackFilter.parse( " ; * " ).matchesClass( "any.Class" ) );
    }

    @Test
    public void callTreeOfBusyThread() throws Exception {
        Thread worker = new Thread( new Busy(), "worker-17" );
        worker.start();
        // The second prefix matches nothing in this test. It only checks that an extra prefix
        // leaves the result unchanged.
        StackSampler sampler = new StackSampler( StackFilter.parse( TEST + ";org.none." ) );
        try {
            for( int i = 0; i < 20; i++ ) {
                sampler.sampleThreads();
                Thread.sleep( 25 );
            }
        } finally {
            // The flag and join are in finally, so the worker ends even if sampling throws.
            stop = true;
            worker.join();
        }
        // the hot spot is the busy method, and the tree skips the JDK frames between the filtered ones
        assertEquals( TEST + ".spin", sampler.topMethods( 1 ).methods().get( 0 ).methodName() );
        StackSampler.CallNode outer = sampler.pruneTree( 1 ).sortedChildren().get( 0 );
        assertEquals( TEST + "$Busy.run", outer.method );
        StackSampler.CallNode spin = outer.sortedChildren().get( 0 );
        assertEquals( TEST + ".spin", spin.method );
        // Every tick under run lands in spin itself, so spin's self ticks equal run's total ticks.
        assertTrue( spin.selfTicks > 0 && spin.selfTicks == outer.totalTicks, outer.totalTicks + " " + spin.selfTicks );
        // Digits in thread names are reported as "#", so "worker-17" appears as "worker-#".
        assertEquals( "worker-#", sampler.threadTimes().stream().filter( t -> t.threadName().startsWith( "worker" ) ).findFirst().orElseThrow().threadName() );
    }

    private static class Busy implements Runnable {
        @Override
        public void run() {
            spin();
        }
    }

    private static void spin() {
        long x = 0;
        while( !stop ) {
            x = x * 31 + 7;
        }
        sink = x;
    }
}
