// Stand-in for the host server's API: the loggers, writing the log file and calling the appenders.
package com.inet.logging;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.logging.LoggingEvent.Level;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogManager {
    private static final Map<String, Logger> LOGGERS = new ConcurrentHashMap<>();
    private static final List<LoggingAppender> APPENDERS = new CopyOnWriteArrayList<>();
    private static final Object FILE_LOCK = new Object();

    public static Logger getLogger( String name ) {
        return LOGGERS.computeIfAbsent( name, ModuleLogger::new );
    }

    public static void addLoggingAppender( LoggingAppender appender ) {
        APPENDERS.add( appender );
    }

    /** Writes one entry "[module,LEVEL,time,logId] text" to the log file (DEBUG only to the console when there is none) and hands it to the appenders. */
    static void log( String module, Level level, String message, Throwable throwable ) {
        String text = message == null ? "" : message;
        if( throwable != null ) {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace( new PrintWriter( trace ) );
            text = message == null ? trace.toString().stripTrailing() : text + System.lineSeparator() + trace.toString().stripTrailing();
        }
        String logId = clean( Thread.currentThread().getName() );
        String dateFormat = ConfigKey.LOG_DATEFORMAT.getCurrent();
        String time;
        try {
            time = new SimpleDateFormat( dateFormat ).format( new Date() );
        } catch( IllegalArgumentException e ) {
            time = new SimpleDateFormat( ConfigKey.LOG_DATEFORMAT.getDefault() ).format( new Date() );
        }
        String entry = "[" + clean( module ) + "," + level + "," + time + "," + logId + "] " + text + System.lineSeparator();
        String path = ConfigKey.LOG_FILE.getCurrent();
        if( path == null || path.isBlank() || level != Level.DEBUG ) {
            System.err.print( entry );
        }
        if( path != null && !path.isBlank() && level != Level.DEBUG ) {
            synchronized( FILE_LOCK ) {
                File file = new File( path ).getAbsoluteFile();
                try {
                    file.getParentFile().mkdirs();
                    byte[] bytes = entry.getBytes( StandardCharsets.UTF_8 );
                    if( file.length() > 0 && file.length() > rollSize( "log.rollsize" ) - bytes.length ) {
                        roll( file, file.getName() );
                    }
                    try( OutputStream out = new FileOutputStream( file, true ) ) {
                        out.write( bytes );
                    }
                } catch( IOException e ) {
                    System.err.println( "Cannot write the log file " + file + ": " + e );
                }
            }
        }
        LoggingEvent event = new LoggingEvent( level, module, text, logId );
        for( LoggingAppender appender : APPENDERS ) {
            try {
                appender.append( event );
            } catch( RuntimeException e ) {
                System.err.println( "Logging appender failed: " + e );
            }
        }
    }

    private static String clean( String s ) {
        return s == null || s.isEmpty() ? "-" : s.replaceAll( "[,\\[\\]\\r\\n]", "_" );
    }

    /** @return the size in bytes set by the settings key, Long.MAX_VALUE when unset */
    static long rollSize( String key ) {
        String value = ConfigurationManager.getInstance().getCurrent().get( key );
        try {
            long size = value == null ? 0 : Long.parseLong( value.trim() );
            return size > 0 ? size : Long.MAX_VALUE;
        } catch( NumberFormatException e ) {
            return Long.MAX_VALUE;
        }
    }

    /** Moves the file into the next archive "<base>.<n>.zip" beside it, holding an entry named as the file. */
    static void roll( File file, String base ) throws IOException {
        Pattern pattern = Pattern.compile( Pattern.quote( base ) + "\\.(\\d+)\\.zip" );
        int next = 1;
        String[] names = file.getParentFile().list();
        for( String name : names == null ? new String[0] : names ) {
            Matcher m = pattern.matcher( name );
            if( m.matches() ) {
                next = Math.max( next, Integer.parseInt( m.group( 1 ) ) + 1 );
            }
        }
        File zip = new File( file.getParentFile(), base + "." + next + ".zip" );
        try( ZipOutputStream out = new ZipOutputStream( new FileOutputStream( zip ) ) ) {
            out.putNextEntry( new ZipEntry( file.getName() ) );
            Files.copy( file.toPath(), out );
            out.closeEntry();
        }
        Files.delete( file.toPath() );
    }

    private static class ModuleLogger implements Logger {
        private final String module;

        ModuleLogger( String module ) {
            this.module = module;
        }

        @Override
        public void error( String message ) {
            log( module, Level.ERROR, message, null );
        }

        @Override
        public void error( Throwable throwable ) {
            log( module, Level.ERROR, null, throwable );
        }

        @Override
        public void error( String message, Throwable throwable ) {
            log( module, Level.ERROR, message, throwable );
        }

        @Override
        public void warn( String message ) {
            log( module, Level.WARN, message, null );
        }

        @Override
        public void warn( Throwable throwable ) {
            log( module, Level.WARN, null, throwable );
        }

        @Override
        public void info( String message ) {
            log( module, Level.INFO, message, null );
        }

        @Override
        public void info( Throwable throwable ) {
            log( module, Level.INFO, null, throwable );
        }

        @Override
        public void debug( String message ) {
            log( module, Level.DEBUG, message, null );
        }

        @Override
        public void debug( Throwable throwable ) {
            log( module, Level.DEBUG, null, throwable );
        }

        @Override
        public void debug( String message, Throwable throwable ) {
            log( module, Level.DEBUG, message, throwable );
        }
    }
}
