package com.inet.shared.diagnostics.widgets.logging;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.config.RecoveryConfigValue;
import com.inet.lib.io.FastBufferedOutputStream;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.shared.diagnostics.shared.model.IntegerWrapped;
import com.inet.shared.diagnostics.widgets.logging.model.FilterOptions;
import com.inet.shared.diagnostics.widgets.logging.model.LogfileData;
import com.inet.shared.diagnostics.widgets.logging.model.LoggingDetails;
import com.inet.shared.diagnostics.widgets.logging.model.LoggingShortDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nullable;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Methods to read and filter a logfile
 */
public class LogFileUtil {

    private static final ConfigValue<String> dateFormatConfig = new RecoveryConfigValue<>(ConfigKey.LOG_DATEFORMAT);

    private static final ConfigValue<String> logFileConfig = new RecoveryConfigValue<>(ConfigKey.LOG_FILE);

    /**
     * Captures the third of the four comma-separated fields in a line's leading bracket. For
     * "[a,b,c,d] text" the group is "c". Lines without such a header never match.
     */
    private static final Pattern datePattern = Pattern.compile("^\\[[^,\\]]+,[^,\\]]+,([^,\\]]+),[^,\\]]+\\]");

    /**
     * Reads the lines of a file or a zip that contains a file, starting with the last line. The reading is aborted,
     * when the acceptor returns false.
     * 
     * @param logfile the logfile to read from. Can be a zip that contains a log or a log itself.
     * @param size the number of bytes from the start of the file to use, or all when <=0
     * @param acceptor called for each line.
     * @return the size that the logfile had when reading the file and the offset where the reading stopped
     * @throws IOException
     * @throws FileNotFoundException
     */
    private static ReadResult readHead( File logfile,
                                        long size,
                                        LineAcceptor acceptor ) throws IOException,
                                                                FileNotFoundException
    {
        LogLineReader reader = null;
        ZipFile zip = null;
        File tempFile = null;

        ReadResult result = new ReadResult();

        try {
            // A null file yields size 0 and offset 0 without reading.
            if( logfile == null ) {
                return result;
            }

            // Only the first zip entry is read. It is copied to a temp file because LogLineReader
            // needs random access to read from the end.
            if( logfile.getName().endsWith( ".zip" ) ) {
                @SuppressWarnings("resource") // Closed in finally
                ZipFile zipFile = new ZipFile( logfile );
                zip = zipFile;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                if( !entries.hasMoreElements() ) {
                    throw new FileNotFoundException( "Zip does not contain a logfile: " + logfile );
                }

                tempFile = File.createTempFile( "tempCRLogFromZip", "txt" );

                try( FastBufferedOutputStream write = new FastBufferedOutputStream( new FileOutputStream( tempFile ) ) ) {
                    IOFunctions.copyData( zip.getInputStream( entries.nextElement() ), write );
                }
                reader = new LogLineReader( tempFile, "UTF-8", size );
            } else {
                reader = new LogLineReader( logfile, "UTF-8", size );
            }
            // This is the full file length, even when size limits how much is read.
            result.size = reader.getSize();

            String line = null;
            while( (line = reader.readLine()) != null ) {
                if( !acceptor.accept( line ) ) {
                    break;
                }
            }
            // Bytes before this offset were not read. Passing it as size to a later call continues
            // with the earlier lines.
            result.offset = reader.getOffset();
        } finally {
            if( zip != null ) {
                zip.close();
            }
            if( reader != null ) {
                reader.close();
            }
            if( tempFile != null ) {
                tempFile.delete();
            }
        }
        return result;

    }

    /**
     * Callback for each line, called from the last line of the file to the first.
     */
    private interface LineAcceptor {
        /**
         * Accepts or rejects the given line.
         * 
         * @param line the line to accept
         * @return true, when the line is accepted, else false to stop reading.
         */
        boolean accept( String line );
    }

    /**
     * The result of readHead. size is the file length at read time; offset is the length of the
     * part not yet read.
     */
    private static class ReadResult {
        private long size;

        private long offset;
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN",
        justification = "A previously checked file reference is used only for getting the last modification timestamp.")
    public static ArrayList<LoggingDetails.LogFileInfo> listArchivedFiles( File logfile ) {
        ArrayList<LoggingDetails.LogFileInfo> list = new ArrayList<>();
        // A log file that does not exist yields an empty list.
        if( logfile.exists() ) {
            File parentFile = logfile.getAbsoluteFile().getParentFile();
            if( parentFile != null ) {
                // Matches archive names of the form "<log name>.<digits>.zip". For "server.log",
                // "server.log.3.zip" matches and "server.log.zip" does not.
                final Pattern archivePattern = Pattern.compile( "^" + Pattern.quote( logfile.getName() ) + "\\.\\d+\\.zip$" );
                String[] zipFiles = parentFile.list( new FilenameFilter() {
                    @Override
                    public boolean accept( File dir, String name ) {
                        return archivePattern.matcher( name ).matches();
                    }
                } );
                for( String s : zipFiles ) {
                    LoggingDetails.LogFileInfo logFileInfo = new LoggingDetails.LogFileInfo();
                    logFileInfo.setName( s );
                    logFileInfo.setModified( new File( parentFile, s ).lastModified() );
                    list.add( logFileInfo );
                }
            }
        }
        return list;
    }

    /**
     * Only the first match in a line is taken, and it is trimmed. The set drops duplicates.
     */
    private static void addFirstGroup( Set<String> values, Matcher matcher ) {
        if( matcher.find() ) {
            String group = matcher.group( 1 );
            values.add( group.trim() );
        }
    }

    public static LoggingShortDetails readShortDetails( File logfile ) throws IOException {

        // Matches lines that contain "ERROR" anywhere, ignoring case, and whose second header
        // field is ERROR or TRACE.
        final LogLineMatcher errorFilter = new LogLineMatcher( "ERROR", null, new String[]{"ERROR", "TRACE"}, null );

        // A new SimpleDateFormat is created per call, because the class is not thread-safe.
        final SimpleDateFormat dateFormat = new SimpleDateFormat( dateFormatConfig.get() );

        final List<Date> errorDates = new ArrayList<>();

        final LoggingShortDetails details = new LoggingShortDetails();
        final ValueHolder lastPrefix = new ValueHolder();
        readHead( logfile, 0, new LineAcceptor() {
            @Override
            public boolean accept( String line ) {
                // The header runs up to and including the first ']'. A line without ']' gives an
                // empty prefix.
                String prefix = line.substring( 0, line.indexOf( ']' ) + 1 );
                if( errorFilter.matches( line ) ) {
                    // Consecutive matching lines with the same header count as a single error. An
                    // example is a multi-line error whose lines share one header.
                    if( prefix.equals( lastPrefix.value ) ) {
                        lastPrefix.value = prefix;
                        return true;
                    }

                    details.setErrorCount( details.getErrorCount() + 1 );

                    // Reading starts at the end, so the first match is the most recent error.
                    if( details.getLastErrorMsg() == null ) {
                        details.setLastErrorMsg( line );
                    }

                    Matcher m = datePattern.matcher( line );
                    if( m.find() ) {
                        String group = m.group( 1 );
                        group = group.trim();
                        try {
                            Date date = dateFormat.parse( group );
                            errorDates.add( date );
                        } catch( ParseException pe ) {
                            LogManager.getLogger( "Diagnostics" ).info( "Cannot parse date in logfile, will be skipped: " + group );
                            LogManager.getLogger( "Diagnostics" ).info( pe );
                        }
                    }
                }

                lastPrefix.value = prefix;
                return true;
            }
        } );
        // errorDates was filled newest first because the file is read backwards. After reversing,
        // index 0 is the oldest, and the loop below walks from newest to oldest. A parsed year of
        // 1970 (a format without a year) is replaced. It starts at the current year and drops by
        // one whenever an older entry falls later in the year than the entry after it. For
        // example, newest "Jan 3" followed by "Dec 30" puts Dec 30 in the previous year.
        Collections.reverse( errorDates );
        Calendar cal = Calendar.getInstance();
        int year = cal.get( Calendar.YEAR );

        Date lastDate = null;
        for( int i = errorDates.size() - 1; i >= 0; i-- ) {
            Date current = errorDates.get( i );
            if( lastDate != null && lastDate.before( current ) ) {
                year--;
            }
            // The copy is taken before current is changed below, so the next comparison uses the
            // parsed value, not the adjusted one.
            lastDate = new Date( current.getTime() );
            cal.setTime( current );
            if( cal.get( Calendar.YEAR ) == 1970 ) {
                cal.set( Calendar.YEAR, year );
            }
            current.setTime( cal.getTimeInMillis() );
        }

        long[] errorDatesArr = new long[errorDates.size()];
        for( int i = 0; i < errorDates.size(); i++ ) {
            errorDatesArr[i] = errorDates.get( i ).getTime();
        }

        details.setErrorDates( errorDatesArr );
        return details;
    }

    /**
     * Reads the whole logfile and collects all available filter options
     */
    public static FilterOptions readFilterOptions( File logfile ) throws IOException {
        // Captures the fourth header field. The first field here includes the '['.
        final Pattern thread = Pattern.compile( "^[^,\\]]+,[^,\\]]+,[^,\\]]+,([^,\\]]+)\\]" );
        final Pattern source = Pattern.compile( "^\\[([^,\\]]+),[^,\\]]+,[^\\]]+\\]" );
        final Pattern level = Pattern.compile( "^\\[[^,\\]]+,([^,\\]]+),[^\\]]+\\]" );
        // Captures the first two header fields together, so the split below gives [first, second].
        final Pattern sourceLevel = Pattern.compile( "^\\[([^,\\]]+,[^,\\]]+),[^\\]]+\\]" );

        final HashSet<String> threads = new HashSet<>();
        final HashSet<String> sources = new HashSet<>();
        final HashSet<String> levels = new HashSet<>();
        final Set<String> sourceLevelCombis = new HashSet<>();

        readHead( logfile, 0, new LineAcceptor() {
            @Override
            public boolean accept( String line ) {
                // Once 100 distinct threads are collected, no more are added.
                if( threads.size() < 100 ) {
                    addFirstGroup( threads, thread.matcher( line ) );
                }

                addFirstGroup( sources, source.matcher( line ) );
                addFirstGroup( levels, level.matcher( line ) );
                addFirstGroup( sourceLevelCombis, sourceLevel.matcher( line ) );
                return true;
            }
        } );

        FilterOptions filterOptions = new FilterOptions();
        for( String combi : sourceLevelCombis ) {
            String[] split = combi.split( "," );
            filterOptions.getFilterSourceLevelCombis().add( new FilterOptions.SourceLevelCombi( split[1], split[0] ) );
        }
        filterOptions.getFilterSources().addAll( sources );
        filterOptions.getFilterLevels().addAll( levels );
        filterOptions.getFilterThreads().addAll( threads );

        Collections.sort( filterOptions.getFilterLevels() );
        Collections.sort( filterOptions.getFilterSources() );
        // Threads are sorted descending; all other options are sorted ascending.
        Collections.sort( filterOptions.getFilterThreads(), Collections.reverseOrder() );
        Collections.sort( filterOptions.getFilterSourceLevelCombis() );
        return filterOptions;
    }

    public static LogfileData readLogfile( File logfile,
                                           final int size,
                                           final String searchvalue,
                                           final String[] sources,
                                           final String[] levels,
                                           final String[] threads,
                                           final FilterOptions.TimeRange timerange,
                                           long maxSpace ) throws IOException {

        final ArrayList<String> data = new ArrayList<>();
        // Holds only the 5 most recently read context lines; older ones are dropped.
        final BoundedList<String> previousLines = new BoundedList<>( 5 );
        final IntegerWrapped skippedLines = new IntegerWrapped();
        final LogLineMatcher searchMatcher = new LogLineMatcher( searchvalue, sources, levels, threads );
        final LogLineMatcher filterMatcher = new LogLineMatcher( "", sources, levels, threads );

        // Starting at 5 means that filtered lines read before the first search hit go into
        // previousLines, not straight into data.
        skippedLines.setValue( 5 );

        ReadResult result = readHead( logfile, maxSpace, new LineAcceptor() {
            private final SimpleDateFormat dateFormat = new SimpleDateFormat( dateFormatConfig.get() );

            private boolean isInTimeRange( String line ) {
                // Lines without a parsable header date, such as continuation lines, are kept.
                if( timerange != null ) {
                    // extract date
                    Matcher matcher = datePattern.matcher( line );
                    if( matcher.find() ) {
                        String group = matcher.group( 1 );
                        group = group.trim();
                        try {
                            Date date = dateFormat.parse( group );

                            // If year=1970 then the data is without a year. So set year to current.
                            SimpleDateFormat yearFormat = new SimpleDateFormat( "yyyy" );
                            if( yearFormat.format( date ).equals( "1970" ) ) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime( date );
                                cal.set( Calendar.YEAR, Calendar.getInstance().get( Calendar.YEAR ) );
                                date = cal.getTime();
                            }

                            if( timerange.isAfterCutoff( date ) ) {
                                return true;
                            }
                            return false;
                        } catch( Exception ex ) {
                            // ignore parse error, probably cannot parse of file, so keep this line
                            return true;
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean accept( String line ) {
                // The first line outside the time range ends the whole read, not only that line.
                if( !isInTimeRange( line ) ) {
                    return false;
                }

                // without search, filter only
                if( searchvalue.isEmpty() ) {
                    if( filterMatcher.matches( line ) ) {
                        data.add( line );
                    }
                    // else filtered out
                } else {
                    // if line match search, 5 lines before and after will be used
                    if( searchMatcher.matches( line ) ) {
                        // More than 10 skipped lines means 5 went to data as context, up to 5 sit
                        // in previousLines, and the rest were dropped. With 11 skipped, one line
                        // is left out, so the gap is marked. A gap of 10 or fewer leaves nothing
                        // out.
                        if( skippedLines.getValue() > 10 ) {
                            // only if more than 10 lines had been skipped.
                            // else they were already added, so directly after or we have not enough lines yet until 10
                            data.add( "" );
                            data.add( "..." );
                            data.add( "" );
                        }
                        for( String preLine : previousLines ) {
                            data.add( "log_shadegray" + preLine );
                        }
                        previousLines.clear();
                        data.add( "log_highlight" + line );
                        skippedLines.setValue( 0 );
                    } else if( filterMatcher.matches( line ) ) {
                        // The file is read backwards, so lines read after a hit come before it in
                        // the file. previousLines holds up to 5 lines that follow the next hit in
                        // the file.
                        skippedLines.setValue( skippedLines.getValue() + 1 );
                        if( skippedLines.getValue() <= 5 ) {
                            // first 5 lines after highlight will be kept
                            data.add( "log_shadegray" + line );
                        } else {
                            // last 5 lines will be kept
                            previousLines.add( line );
                        }
                    }
                }
                // This is checked after the line's additions, so a hit with separator and context
                // can push data past size by several lines.
                return data.size() < size;
            }
        } );
        if( !data.isEmpty() ) {
            // After the last hit, more than 5 skipped lines means older lines were dropped. This
            // marker ends up at the top after reversing. In filter-only mode the counter stays 5,
            // so no marker is added.
            if( skippedLines.getValue() > 5 ) {
                data.add( "" );
                data.add( "..." );
                data.add( "" );
            }
        }

        // We read from the bottom to the top to get the last line first. For
        // data representation put it back to normal
        Collections.reverse( data );

        LogfileData logfileData = new LogfileData();
        logfileData.setData( data );
        logfileData.setOffset( result.offset );
        logfileData.setSize( result.size );
        return logfileData;
    }

    private static class LogLineMatcher {

        private Pattern textPattern;

        private Pattern sourcePattern;

        private Pattern levelPattern;

        private Pattern threadPattern;

        /**
         * Null text disables the text check. A null or empty array makes that header check accept
         * every line.
         */
        public LogLineMatcher( String text, String[] sources, String[] levels, String[] threads ) {

            if( text != null ) {
                // one lookahead per word, so all words must occur in any order
                StringBuilder pattern = new StringBuilder();
                String[] split = text.trim().split( "\\s+" );
                for( String s : split ) {
                    String norm = Pattern.quote( s );
                    pattern.append( "(?=.*" ).append( norm ).append( ")" );
                }
                pattern.append( ".*" );
                // matches() is used below, so the trailing ".*" lets the pattern cover the whole
                // line.
                textPattern = Pattern.compile( pattern.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
            }

            // Each source must equal the first header field, with surrounding spaces allowed.
            // Quoting keeps regex characters literal.
            if( sources != null && sources.length > 0 ) {
                StringBuilder data = new StringBuilder( "^\\[(" );
                for( String source : sources ) {
                    data.append( "\\s*" ).append( Pattern.quote( source ) ).append( "\\s*" ).append( "|" );
                }
                data.deleteCharAt( data.length() - 1 );
                data.append( ")" ).append( ",[^,\\]]+," ).append( "[^\\]]+\\]" );
                sourcePattern = Pattern.compile( data.toString() );
            } else {
                sourcePattern = Pattern.compile( ".*" );
            }
            // Levels are compared with the second header field.
            if( levels != null && levels.length > 0 ) {
                StringBuilder data = new StringBuilder( "^\\[[^,\\]]+,(" );
                for( String level : levels ) {
                    data.append( "\\s*" ).append( Pattern.quote( level ) ).append( "\\s*" ).append( "|" );
                }
                data.deleteCharAt( data.length() - 1 );
                data.append( ")" ).append( "," ).append( "[^\\]]+\\]" );
                levelPattern = Pattern.compile( data.toString() );
            } else {
                levelPattern = Pattern.compile( ".*" );
            }
            // Threads are compared with the fourth field, which must be directly followed by ']'.
            if( threads != null && threads.length > 0 ) {
                StringBuilder data = new StringBuilder( "^[^,\\]]+,[^,\\]]+,[^,\\]]+,(" );
                for( String thread : threads ) {
                    data.append( "\\s*" ).append( Pattern.quote( thread ) ).append( "\\s*" ).append( "|" );
                }
                data.deleteCharAt( data.length() - 1 );
                data.append( ")\\]" );
                threadPattern = Pattern.compile( data.toString() );
            } else {
                threadPattern = Pattern.compile( ".*" );
            }
        }

        /**
         * A line matches only when every configured pattern does. The header patterns are anchored
         * with "^", so find() checks only the start of the line.
         */
        public boolean matches( String line ) {
            if( textPattern != null ) {
                if( !textPattern.matcher( line ).matches() ) {
                    return false;
                }
            }

            if( !sourcePattern.matcher( line ).find() ) {
                return false;
            }

            if( !levelPattern.matcher( line ).find() ) {
                return false;
            }

            if( !threadPattern.matcher( line ).find() ) {
                return false;
            }
            return true;
        }
    }

    /**
     * A list that keeps at most capacity elements and drops the oldest on overflow. Insertion at
     * an index is refused, so elements are only appended.
     */
    private static class BoundedList<T> extends ArrayList<T> {

        private int capacity;

        public BoundedList( int capacity ) {
            super( capacity );
            this.capacity = capacity;
        }

        @Override
        public void add( int index, T element ) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean add( T e ) {
            if( size() == capacity ) {
                remove( 0 );
            }
            return super.add( e );
        }

        @Override
        public boolean addAll( int index, Collection<? extends T> c ) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll( Collection<? extends T> c ) {
            // For example, with capacity 5, 3 stored and 4 added, the first 2 are removed.
            boolean result = super.addAll( c );
            if( size() > capacity ) {
                int count = size() - capacity;
                while( count-- > 0 ) {
                    remove( 0 );
                }
            }
            return result;
        }

    }

    private static class ValueHolder {
        private String value;
    }

    /**
     * Returns the logfile with the name of the provided file, but in the current directory of the default logfile.
     *
     * @param logfile the name of the logfile
     *
     * @return the File in the directory of the logfile, null when no logfile is configured
     */
    public static File resolveLogFile( String logfile ) {
        // Only the file name is kept, so "logs/x/app.log" becomes "app.log" next to the configured
        // logfile.
        Path filename = Path.of( logfile ).getFileName();
        File defaultLogFile = getLogFile();
        if( defaultLogFile == null ) {
            return null;
        }
        return checkSameDirectory( defaultLogFile.toPath().resolveSibling( filename ).toFile(), defaultLogFile );

    }

    /**
     * Return the current logfile defined in the server config.
     *
     * @return the configured logfile, null when no logfile is configured
     */
    public static @Nullable File getLogFile() {
        String location = logFileConfig.get();
        if( location == null || location.isEmpty() ) {
            return null;
        }

        // A relative location is resolved against the working directory.
        return Path.of( location ).toFile().getAbsoluteFile();
    }

    /**
     * Checks that given file resides in the same directory as the default log file. If not, we throw an
     * IllegalArgumentException.
     *
     * @param file the file to check
     * @param defaultLogFile the default log file
     * @return the given file
     * @throws IllegalArgumentException when the given file is not part of the logging directory
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN",
        justification = "Check, that the given location, which may be user provided, resides inside the log file directory.")
    private static File checkSameDirectory( File file, File defaultLogFile ) {
        // The parents are compared as plain strings.
        String parent1 = file.getParent();
        String parent2 = defaultLogFile.getParent();
        if( !parent1.equals( parent2 ) ) {
            throw new IllegalArgumentException( "The given file location is not part of the logging directory." );
        }
        return file;
    }
}
