// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.result;

/** Kinds of job results. */
public enum ResultFlavor {
    NONE,
    TEXT,
    FILE
}
