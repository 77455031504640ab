// Stand-in for the host server's API: code to run when a plug-in is loaded.
package com.inet.plugin;

public interface Executable {
    void execute();
}
