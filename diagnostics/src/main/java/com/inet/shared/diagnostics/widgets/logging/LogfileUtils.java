/*
 * Reads log files backwards, newest line first, to build data for the logging widget: archived
 * rotations, error counts with their dates, available filter values, and filtered pages of lines.
 * Every reader goes through readLines, which unpacks a zip's first entry into a temp file and
 * hands each line to a LineVisitor until the visitor returns false, then reports the file size and
 * the offset reached. loadLogfile passes that offset back in on a later call, so paging continues
 * where the last page stopped. LogFilter and the other regexes expect a bracketed prefix of four
 * comma-separated fields, read as source, level, date and thread.
 */
package com.inet.shared.diagnostics.widgets.logging;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helper class for reading of logfiles
 *
 */
public class LogfileUtils
{

    /**
     * Callback for readLines; returning false stops the reading after the current line.
     */
    private static interface LineVisitor
    {
        public boolean accept( String line );
    }

    /**
     * Combines its criteria with AND, while the values inside one group are joined with OR; a
     * group left null or empty gets ".*", which matches any line.
     */
    private static class LogFilter
    {
        private String keyword;

        private Pattern sourcePattern;

        private Pattern levelPattern;

        private Pattern threadPattern;

        public LogFilter( String keyword, String[] filterSources, String[] filterLevels, String[] filterThreads )
        {
            if( keyword != null )
            {
                // Lowercased here and matched against the lowercased line, so the keyword check
                // ignores case; an empty keyword matches every line.
                this.keyword = keyword.toLowerCase();
            }
            if( filterSources != null && filterSources.length > 0 )
            {
                // For sources {"db","web"} this builds
                // ^\[(\s*\Qdb\E\s*|\s*\Qweb\E\s*),[^,\]]+,[^\]]+\]; quoting keeps regex characters
                // in values literal, and \s* allows padding around a field.
                StringBuilder pattern = new StringBuilder( "^\\[(" );
                for( String source : filterSources )
                {
                    pattern.append( "\\s*" ).append( Pattern.quote( source ) ).append( "\\s*" ).append( "|" );
                }
                // Drops the trailing "|" left by the loop.
                pattern.deleteCharAt( pattern.length() - 1 );
                pattern.append( "),[^,\\]]+,[^\\]]+\\]" );
                sourcePattern = Pattern.compile( pattern.toString() );
            }
            else
            {
                sourcePattern = Pattern.compile( ".*" );
            }
            if( filterLevels != null && filterLevels.length > 0 )
            {
                StringBuilder pattern = new StringBuilder( "^\\[[^,\\]]+,(" );
                for( String level : filterLevels )
                {
                    pattern.append( "\\s*" ).append( Pattern.quote( level ) ).append( "\\s*" ).append( "|" );
                }
                pattern.deleteCharAt( pattern.length() - 1 );
                pattern.append( "),[^\\]]+\\]" );
                levelPattern = Pattern.compile( pattern.toString() );
            }
            else
            {
                levelPattern = Pattern.compile( ".*" );
            }
            if( filterThreads != null && filterThreads.length > 0 )
            {
                // This pattern starts without "\[", but the first field class also admits "[", so
                // it still spans the whole prefix up to the fourth field.
                StringBuilder pattern = new StringBuilder( "^[^,\\]]+,[^,\\]]+,[^,\\]]+,(" );
                for( String thread : filterThreads )
                {
                    pattern.append( "\\s*" ).append( Pattern.quote( thread ) ).append( "\\s*" ).append( "|" );
                }
                pattern.deleteCharAt( pattern.length() - 1 );
                pattern.append( ")\\]" );
                threadPattern = Pattern.compile( pattern.toString() );
            }
            else
            {
                threadPattern = Pattern.compile( ".*" );
            }
        }

        /**
         * @param line
         * @return true if filters match
         */
        public boolean matches( String line )
        {
            if( keyword != null && !line.toLowerCase().contains( keyword ) )
            {
                return false;
            }
            // find() is used, but each custom pattern is anchored with "^", so only the line
            // prefix can match.
            if( !sourcePattern.matcher( line ).find() )
            {
                return false;
            }
            if( !levelPattern.matcher( line ).find() )
            {
                return false;
            }
            if( !threadPattern.matcher( line ).find() )
            {
                return false;
            }
            return true;
        }
    }

    /**
     * size is the file length reported by the reader; offset is the position the reading reached,
     * passed back for paging.
     */
    private static class ReadResult
    {
        private long size;

        private long offset;
    }

    /**
     * Pattern used by readLogStatistics to parse the date field of error lines.
     */
    private static final ConfigValue<String> dateFormat = new ConfigValue<>( ConfigKey.LOG_DATEFORMAT );

    private static ReadResult readLines( String currentFile, long offset, LineVisitor visitor ) throws IOException, FileNotFoundException
    {
        ReverseLineReader reader = null;
        ZipFile zipFile = null;
        File temp = null;
        ReadResult result = new ReadResult();
        try
        {
            // The reverse reader works on a File, so the archive's first entry is first copied to
            // a temp file.
            if( currentFile.endsWith( ".zip" ) )
            {
                zipFile = new ZipFile( currentFile );
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                if( !entries.hasMoreElements() )
                {
                    throw new FileNotFoundException( "Zip does not contain a logfile: " + currentFile );
                }
                temp = File.createTempFile( "tempCRLogFromZip", "txt" );
                try( FastBufferedOutputStream fout = new FastBufferedOutputStream( new FileOutputStream( temp ) ) )
                {
                    IOFunctions.copyData( zipFile.getInputStream( entries.nextElement() ), fout );
                }
                // The offset lets a later call skip the part of the file already read.
                reader = new ReverseLineReader( temp, "UTF-8", offset );
            }
            else
            {
                reader = new ReverseLineReader( new File( currentFile ), "UTF-8", offset );
            }
            result.size = reader.getSize();

            String line;
            // Ends at the start of the file or once the visitor returns false; the line that makes
            // it return false has already been handled.
            while( ( line = reader.readLine() ) != null && visitor.accept( line ) )
            {
            }
            result.offset = reader.getOffset();
        }
        finally
        {
            if( zipFile != null )
            {
                zipFile.close();
            }
            if( reader != null )
            {
                reader.close();
            }
            // The temp file is deleted only after the reader on it has been closed.
            if( temp != null )
            {
                temp.delete();
            }
        }
        return result;
    }

    /**
     * @param currentLogFileString
     * @return a list with log file infos
     */
    public static ArrayList<LoggingDetails.LogFileInfo> listLogfiles( String currentLogFileString )
    {
        // Returns an empty list when the current file does not exist or has no parent directory.
        ArrayList<LoggingDetails.LogFileInfo> logfiles = new ArrayList<>();
        File currentFile = new File( currentLogFileString );
        if( !currentFile.exists() )
        {
            return logfiles;
        }
        File dir = currentFile.getAbsoluteFile().getParentFile();
        if( dir == null )
        {
            return logfiles;
        }
        // Only rotations named like "<current name>.<digits>.zip" are listed, e.g.
        // "app.log.3.zip"; the current file itself is not.
        final Pattern archivePattern = Pattern.compile( "^" + Pattern.quote( currentFile.getName() ) + "\\.\\d+\\.zip$" );
        for( String name : dir.list( new FilenameFilter()
        {
            @Override
            public boolean accept( File file, String name )
            {
                return archivePattern.matcher( name ).matches();
            }
        } ) )
        {
            LoggingDetails.LogFileInfo logInfo = new LoggingDetails.LogFileInfo();
            logInfo.setName( name );
            logInfo.setModified( new File( dir, name ).lastModified() );
            logfiles.add( logInfo );
        }

        return logfiles;
    }

    /**
     * Adds the trimmed first group of the first match; the set drops duplicates.
     */
    private static void addGroupMatch( HashSet<String> values, Matcher matcher )
    {
        if( matcher.find() )
        {
            values.add( matcher.group( 1 ).trim() );
        }
    }

    /**
     * @param currentFile current log file
     * @return log statistics on success
     * @throws IOException Is thrown when the archive file cannot be read.
     */
    public static LoggingShortDetails readLogStatistics( String currentFile ) throws IOException
    {
        // A line counts as an error only if it contains "error" in any case and its level field is
        // ERROR or TRACE.
        final LogFilter errorFilter = new LogFilter( "ERROR", null, new String[]{ "ERROR", "TRACE" }, null );
        // Captures the third prefix field, the date.
        final Pattern datePattern = Pattern.compile( "^\\[[^,\\]]+,[^,\\]]+,([^,\\]]+),[^,\\]]+\\]" );
        final SimpleDateFormat format = new SimpleDateFormat( dateFormat.get() );
        final List<Date> errorDates = new ArrayList<>();
        final LoggingShortDetails result = new LoggingShortDetails();
        // Holder object, because the anonymous visitor can only capture effectively final locals.
        final StringHolder lastPrefix = new StringHolder();
        readLines( currentFile, 0, new LineVisitor()
        {
            @Override
            public boolean accept( String line )
            {
                // For a line without "]", indexOf gives -1 and the prefix is the empty string.
                String prefix = line.substring( 0, line.indexOf( ']' ) + 1 );
                // Message are often printed twice: Only Count once
                if( errorFilter.matches( line ) )
                {
                    // lastPrefix is updated for every line below, so a repeat is skipped only when
                    // it is read directly after a line with the same prefix.
                    if( prefix.equals( lastPrefix.value ) )
                    {
                        lastPrefix.value = prefix;
                        return true;
                    }
                    result.setErrorCount( result.getErrorCount() + 1 );
                    // Lines arrive newest first, so the message kept is the most recent error.
                    if( result.getLastErrorMsg() == null )
                    {
                        result.setLastErrorMsg( line );
                    }
                    Matcher m = datePattern.matcher( line );
                    if( m.find() )
                    {
                        String dateString = m.group( 1 ).trim();
                        try
                        {
                            Date parsedDate = format.parse( dateString );
                            errorDates.add( parsedDate );
                        }
                        catch( ParseException ex )
                        {
                            LogManager.getLogger( "Diagnostics" ).info( "Cannot parse date in logfile, will be skipped: " + dateString );
                            LogManager.getLogger( "Diagnostics" ).info( ex );
                        }
                    }
                }
                lastPrefix.value = prefix;
                return true;
            }

        } );
        // errors are detected from newest to oldest. When an older error has a later date
        // than the newer one before it, the year has switched, so decrease the year by one
        Collections.reverse( errorDates );
        // Example: parsed dates Jan 2 (newest) then Dec 30 (older), both in 1970; Jan 2 is before
        // Dec 30, so presumedYear drops by one and Dec 30 lands in the previous year, while Jan 2
        // keeps the current one.
        Calendar calendar = Calendar.getInstance();

        int presumedYear = calendar.get( Calendar.YEAR );

        Date previousErrorDate = null;
        // scan from newest to oldest
        for( int i = errorDates.size() - 1; i >= 0; i-- )
        {
            Date errorDate = errorDates.get( i );
            // Comparison uses the unmodified parsed value of the previous date, kept in the copy
            // below, so the year adjustments do not affect later comparisons.
            if( previousErrorDate != null && previousErrorDate.before( errorDate ) )
            {
                presumedYear--;
            }
            // Date is mutable and changed below, so keep a copy
            previousErrorDate = new Date( errorDate.getTime() );
            calendar.setTime( errorDate );
            // only a date without a year (parsed as 1970) gets the presumed year
            if( calendar.get( Calendar.YEAR ) == 1970 )
            {
                // Setting Year uses the millisecond value in the (timezone)calendar for everything except the year
                calendar.set( Calendar.YEAR, presumedYear );
            }
            // The next line is neccessary to update the date object with the millisecond
            // value from the modified calendar
            errorDate.setTime( calendar.getTimeInMillis() );
        }

        // After the reversal the timestamps run from oldest to newest.
        long[] timestamps = new long[errorDates.size()];
        for( int i = 0; i < errorDates.size(); i++ )
        {
            timestamps[i] = errorDates.get( i ).getTime();
        }
        result.setErrorDates( timestamps );
        return result;
    }

    /**
     * Mutable holder so the anonymous visitor in readLogStatistics can change the last seen
     * prefix.
     */
    private static class StringHolder
    {
        private String value;
    }

    /**
     * Retrieve the options that could be used to filter the given logfile.
     *
     * @param currentFile file that contains the logs
     * @return the filter options
     * @throws IOException Is thrown when the archive file cannot be read.
     */
    public static FilterOptions loadFilterOptions( String currentFile ) throws IOException
    {
        // Each pattern captures one prefix field: thread is the fourth, source the first, level
        // the second; sourcelevel captures "source,level" together.
        final Pattern thread = Pattern.compile( "^[^,\\]]+,[^,\\]]+,[^,\\]]+,([^,\\]]+)\\]" );
        final Pattern source = Pattern.compile( "^\\[([^,\\]]+),[^,\\]]+,[^\\]]+\\]" );
        final Pattern level = Pattern.compile( "^\\[[^,\\]]+,([^,\\]]+),[^\\]]+\\]" );
        final Pattern sourcelevel = Pattern.compile( "^\\[([^,\\]]+,[^,\\]]+),[^\\]]+\\]" );

        final HashSet<String> threads = new HashSet<>();
        final HashSet<String> sources = new HashSet<>();
        final HashSet<String> levels = new HashSet<>();
        final HashSet<String> sourcelevelCombis = new HashSet<>();

        readLines( currentFile, 0, new LineVisitor()
        {
            @Override
            public boolean accept( String line )
            {
                addGroupMatch( threads, thread.matcher( line ) );
                addGroupMatch( sources, source.matcher( line ) );
                addGroupMatch( levels, level.matcher( line ) );
                addGroupMatch( sourcelevelCombis, sourcelevel.matcher( line ) );
                return true;
            }
        } );
        FilterOptions filterOptions = new FilterOptions();
        for( String combi : sourcelevelCombis )
        {
            // The captured "source,level" text is split at the comma; split[1] (level) and
            // split[0] (source) are passed in that order.
            String[] split = combi.split( "," );
            filterOptions.getFilterSourceLevelCombis().add( new FilterOptions.SourceLevelCombi( split[1], split[0] ) );
        }
        filterOptions.getFilterSources().addAll( sources );
        filterOptions.getFilterLevels().addAll( levels );
        filterOptions.getFilterThreads().addAll( threads );

        Collections.sort( filterOptions.getFilterLevels() );
        Collections.sort( filterOptions.getFilterSources() );
        Collections.sort( filterOptions.getFilterThreads() );
        Collections.sort( filterOptions.getFilterSourceLevelCombis() );
        // The cap is applied after sorting, so the first 100 thread names in sorted order remain.
        if( filterOptions.getFilterThreads().size() > 100 )
        {
            // reduce threads to 100
            filterOptions.setFilterThreads( new ArrayList<>( filterOptions.getFilterThreads().subList( 0, 100 ) ) );
        }
        return filterOptions;
    }

    /**
     * List that keeps only the most recently added elements up to its capacity.
     */
    private static class BoundedList<T> extends ArrayList<T>
    {

        private int capacity;

        /**
         * @param capacity the maximum number of kept elements
         */
        public BoundedList( int capacity )
        {
            super( capacity );
            this.capacity = capacity;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void add( int index, T element )
        {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean add( T e )
        {
            if( size() == capacity )
            {
                remove( 0 );
            }
            return super.add( e );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean addAll( int index, Collection<? extends T> c )
        {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean addAll( Collection<? extends T> c )
        {
            // Trims the oldest elements after adding: size 4, capacity 5, adding 3 gives 7, then 2
            // are removed from the front.
            boolean result = super.addAll( c );
            if( size() > capacity )
            {
                for( int i = size() - capacity; i > 0; i-- )
                {
                    remove( 0 );
                }
            }
            return result;
        }
    }

    /**
     * Load the lines of the specific logfile according to the given filter. The filter conditions are concatenated via
     * a logical AND, except for the filter options for a group like 'threads', here the conditions are concatenated via
     * a logical OR.
     * <p>
     * The lines for only the needed parts of the logfile are loaded. The offset value specifies the area of the file
     * which is already read.
     * </p>
     *
     * @param currentFile the current file which contains the logs
     * @param maxLinesToLoad the max number of lines to load
     * @param keyword the keyword to filter for
     * @param filterSources the sources to filter for
     * @param filterLevels the levels to filter for
     * @param filterThreads the threads to filter for
     * @param offset the offset up to which the file was already read
     * @return the @link {@link LogfileData} object with the filtered lines and updated offset and size values
     * @throws IOException Is thrown when the logfile cannot be read.
     */
    public static LogfileData loadLogfile( String currentFile, final int maxLinesToLoad, final String keyword, final String[] filterSources,
                                           final String[] filterLevels, final String[] filterThreads, final long offset )
                    throws IOException
    {
        // Lines are collected newest first and reversed at the end; lineCount counts non-matching
        // context lines since the last match, and previousLines keeps the five context lines read
        // most recently.
        final ArrayList<String> lines = new ArrayList<>();
        final BoundedList<String> previousLines = new BoundedList<>( 5 );
        final IntegerWrapped lineCount = new IntegerWrapped();
        final LogFilter filter = new LogFilter( keyword, filterSources, filterLevels, filterThreads );
        // An empty keyword matches every line, so this filter keeps only the source, level and
        // thread restrictions for choosing context lines.
        final LogFilter contextFilter = new LogFilter( "", filterSources, filterLevels, filterThreads );
        // Starting at 5 means context lines read before the first match go to previousLines
        // instead of being shown directly.
        lineCount.setValue( 5 );
        ReadResult readResult = readLines( currentFile, offset, new LineVisitor()
        {
            @Override
            public boolean accept( String line )
            {
                // Without a keyword the lines matching the filter are returned plainly, with no
                // context or markers.
                if( keyword.isEmpty() )
                {
                    if( filter.matches( line ) )
                    {
                        lines.add( line );
                    }
                }
                else
                {
                    if( filter.matches( line ) )
                    {
                        if( lineCount.getValue() > 10 )
                        {
                            lines.add( "" );
                            lines.add( "..." );
                            lines.add( "" );
                        }
                        for( String previousLine : previousLines )
                        {
                            lines.add( "log_shadegray" + previousLine );
                        }
                        previousLines.clear();

                        lines.add( "log_highlight" + line );
                        // Resetting to 0 lets the next five context lines be shown directly after
                        // this match.
                        lineCount.setValue( 0 );
                    }
                    else if( contextFilter.matches( line ) )
                    {
                        lineCount.setValue( lineCount.getValue() + 1 );
                        if( lineCount.getValue() <= 5 )
                        {
                            lines.add( "log_shadegray" + line );
                        }
                        else
                        {
                            previousLines.add( line );
                        }
                    }
                }
                // Checked after each line, so one match that adds separators, buffered context and
                // itself can push the list past maxLinesToLoad.
                return lines.size() < maxLinesToLoad;
            }

        } );
        // More than five context lines after the last match means lines were left out, so a
        // separator is added, which ends up at the top after the reversal.
        if( !lines.isEmpty() && lineCount.getValue() > 5 )
        {
            lines.add( "" );
            lines.add( "..." );
            lines.add( "" );
        }
        // Reversal gives the lines from oldest to newest.
        Collections.reverse( lines );
        LogfileData result = new LogfileData();
        result.setData( lines );
        // The offset reached is returned so the next call can continue reading from there.
        result.setOffset( readResult.offset );
        result.setSize( readResult.size );
        return result;
    }
}
