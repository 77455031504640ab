// Stand-in for the host server's API: the start of the server.
package com.inet.plugin;

public class CoreServerPlugin {
    public static class Start {
        private static volatile String[] args = new String[0];

        /** @return the command-line arguments given to the start class, never null */
        public static String[] getArgs() {
            return args.clone();
        }

        public static void setArgs( String... startArgs ) {
            args = startArgs == null ? new String[0] : startArgs.clone();
        }
    }
}
