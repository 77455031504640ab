// Stand-in for the host server's API: one log event handed to the LoggingAppenders.
package com.inet.logging;

public class LoggingEvent {
    private final Level level;
    private final String module;
    private final String message;
    private final String logId;

    LoggingEvent( Level level, String module, String message, String logId ) {
        this.level = level;
        this.module = module;
        this.message = message;
        this.logId = logId;
    }

    public Level getLevel() {
        return level;
    }

    public String getModule() {
        return module;
    }

    public String getPrefix() {
        return "";
    }

    public String getMessage() {
        return message;
    }

    public String getLogID() {
        return logId;
    }

    /** Level of an event: 1 ERROR, 2 WARN, 3 INFO, 4 DEBUG. */
    public static class Level {
        static final Level ERROR = new Level( 1, "ERROR" ), WARN = new Level( 2, "WARN" ), INFO = new Level( 3, "INFO" ), DEBUG = new Level( 4, "DEBUG" );

        private final int value;
        private final String name;

        private Level( int value, String name ) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
