// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.result;

/** One result of a job run. */
public interface Result {
}
