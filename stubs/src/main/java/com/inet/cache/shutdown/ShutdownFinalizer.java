// Stand-in for the host server's API: work to run at server shutdown.
package com.inet.cache.shutdown;

@FunctionalInterface
public interface ShutdownFinalizer {
    void shutdown();
}
