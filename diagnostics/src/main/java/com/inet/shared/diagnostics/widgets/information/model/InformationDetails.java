package com.inet.shared.diagnostics.widgets.information.model;

import com.inet.annotations.JsonData;
import com.inet.lib.util.StringFunctions;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Details object for the server information page
 */
@JsonData
public class InformationDetails extends DiagnosticWidgetDetails
{

    /**
     * Every field here is a plain value with no validation; each setter stores whatever it is
     * given.
     */
    private String classPath;

    private String libPath;

    private String tempDir;

    private String user;

    private String timezone;

    private String locale;

    private String homeDir;

    private String workingDir;

    private String time;

    private long vmUptime;

    private long currentmemoryUsage;

    private long maxmemoryUsage;

    private long cachememoryUsage;

    private String encoding;

    private String os;

    private String javaVersion;

    /**
     * Starts as an empty list, so the getter returns null only after setMemoryUsage(null).
     */
    private ArrayList<Entry> memoryUsage = new ArrayList<>();

    private String environment;

    private String persistenceURI;

    private int nodeCount;

    private String ssl;

    /**
     * Starts as an empty list, so the getter returns null only after setVmArguments(null).
     */
    private ArrayList<String> vmArguments = new ArrayList<>();

    /**
     * A single memory usage record.
     */
    @JsonData
    public static class Entry implements Serializable
    {

        private long time;

        private long total;

        private long used;

        private long cache;

        /**
         * Cannot be called outside this class; an Entry built through it keeps 0 in all four
         * fields.
         */
        private Entry()
        {
        }

        /**
         * Values are stored exactly as given, so nothing checks that used or cache stays within
         * total.
         */
        public Entry( long time, long total, long used, long cache )
        {
            super();
            this.time = time;
            this.total = total;
            this.used = used;
            this.cache = cache;
        }

        /**
         * @return the time the value was recorded
         */
        public long getTime()
        {
            return time;
        }

        /**
         * @return the total memory
         */
        public long getTotal()
        {
            return total;
        }

        /**
         * @return the used memory
         */
        public long getUsed()
        {
            return used;
        }
    }

    /**
     * Create a new object with the constant widget id 'information'.
     */
    public InformationDetails()
    {
        // Uses the same widget id as InformationShortDetails, so the full and the short details
        // belong to the same widget.
        super( "information" );
    }

    /**
     * @return the classPath
     */
    public String getClassPath()
    {
        return classPath;
    }

    /**
     * @param classPath the classPath to set
     */
    public void setClassPath( String classPath )
    {
        this.classPath = classPath;
    }

    /**
     * @return the libPath
     */
    public String getLibPath()
    {
        return libPath;
    }

    /**
     * @param libPath the libPath to set
     */
    public void setLibPath( String libPath )
    {
        this.libPath = libPath;
    }

    /**
     * @return the tempDir
     */
    public String getTempDir()
    {
        return tempDir;
    }

    /**
     * @param tempDir the tempDir to set
     */
    public void setTempDir( String tempDir )
    {
        this.tempDir = tempDir;
    }

    /**
     * @return the user
     */
    public String getUser()
    {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser( String user )
    {
        this.user = user;
    }

    /**
     * @return the timezone
     */
    public String getTimezone()
    {
        return timezone;
    }

    /**
     * @param timezone the timezone to set
     */
    public void setTimezone( String timezone )
    {
        this.timezone = timezone;
    }

    /**
     * @return the locale
     */
    public String getLocale()
    {
        return locale;
    }

    /**
     * @param locale the locale to set
     */
    public void setLocale( String locale )
    {
        this.locale = locale;
    }

    /**
     * @return the homeDir
     */
    public String getHomeDir()
    {
        return homeDir;
    }

    /**
     * @param homeDir the homeDir to set
     */
    public void setHomeDir( String homeDir )
    {
        this.homeDir = homeDir;
    }

    /**
     * @return the workingDir
     */
    public String getWorkingDir()
    {
        return workingDir;
    }

    /**
     * @param workingDir the workingDir to set
     */
    public void setWorkingDir( String workingDir )
    {
        this.workingDir = workingDir;
    }

    /**
     * @return the time
     */
    public String getTime()
    {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime( String time )
    {
        this.time = time;
    }

    /**
     * @return the vmUptime
     */
    public long getVmUptime()
    {
        return vmUptime;
    }

    /**
     * @param vmUptime the vmUptime to set
     */
    public void setVmUptime( long vmUptime )
    {
        this.vmUptime = vmUptime;
    }

    /**
     * @return the currentmemoryUsage
     */
    public long getCurrentmemoryUsage()
    {
        return currentmemoryUsage;
    }

    /**
     * @param currentmemoryUsage the currentmemoryUsage to set
     */
    public void setCurrentmemoryUsage( long currentmemoryUsage )
    {
        this.currentmemoryUsage = currentmemoryUsage;
    }

    /**
     * @return the maxmemoryUsage
     */
    public long getMaxmemoryUsage()
    {
        return maxmemoryUsage;
    }

    /**
     * @param maxmemoryUsage the maxmemoryUsage to set
     */
    public void setMaxmemoryUsage( long maxmemoryUsage )
    {
        this.maxmemoryUsage = maxmemoryUsage;
    }

    /**
     * @return the cachememoryUsage
     */
    public long getCachememoryUsage()
    {
        return cachememoryUsage;
    }

    /**
     * @param cachememoryUsage the cachememoryUsage to set
     */
    public void setCachememoryUsage( long cachememoryUsage )
    {
        this.cachememoryUsage = cachememoryUsage;
    }

    /**
     * @return the encoding
     */
    public String getEncoding()
    {
        return encoding;
    }

    /**
     * @param encoding the encoding to set
     */
    public void setEncoding( String encoding )
    {
        this.encoding = encoding;
    }

    /**
     * @return the os
     */
    public String getOs()
    {
        return os;
    }

    /**
     * @param os the os to set
     */
    public void setOs( String os )
    {
        this.os = os;
    }

    /**
     * @return the javaVersion
     */
    public String getJavaVersion()
    {
        return javaVersion;
    }

    /**
     * Return a list with all arguments that started the JVM.
     *
     * @return the vmArguments
     */
    public ArrayList<String> getVmArguments()
    {
        // Returns the list held by this object, so a caller's changes to it change this object.
        return vmArguments;
    }

    /**
     * Set a list with all arguments that started the JVM.
     *
     * @param vmArguments the vmArguments to set
     */
    public void setVmArguments( ArrayList<String> vmArguments )
    {
        // Keeps the caller's list reference, which may be null.
        this.vmArguments = vmArguments;
    }

    /**
     * @param javaVersion the javaVersion to set
     */
    public void setJavaVersion( String javaVersion )
    {
        this.javaVersion = javaVersion;
    }

    /**
     * Get the recorded memory informations.
     *
     * @return the memoryUsage
     */
    public ArrayList<Entry> getMemoryUsage()
    {
        // Returns the list held by this object, so a caller's changes to it change this object.
        return memoryUsage;
    }

    /**
     * Set the recorded memory informations.
     *
     * @param memoryUsage the memoryUsage to set
     */
    public void setMemoryUsage( ArrayList<Entry> memoryUsage )
    {
        // Keeps the caller's list reference, which may be null.
        this.memoryUsage = memoryUsage;
    }

    /**
     * Get the environment variables as comma separated name=value pairs.
     *
     * @return the environment
     */
    public String getEnvironment()
    {
        return environment;
    }

    /**
     * Set the environment as comma separated name=value pairs.
     *
     * @param environment the environment variables
     */
    public void setEnvironment( Map<String, String> environment )
    {
        // Example: a map {PATH=/bin, LANG=C} gives "PATH=/bin,LANG=C", in the map's iteration
        // order. An empty map gives an empty string, not null, and a null map throws
        // NullPointerException. Commas or '=' inside names or values are not escaped, so the
        // result cannot always be split back into pairs. A null value appears as the text "null".
        StringBuilder buff = new StringBuilder();
        for( Map.Entry<String, String> entry : environment.entrySet() )
        {
            // Inserts a comma only between pairs, never before the first or after the last.
            if( buff.length() > 0 )
            {
                buff.append( ',' );
            }
            buff.append( entry.getKey() ).append( '=' ).append( entry.getValue() );
        }
        this.environment = buff.toString();
    }

    /**
     * Set the persistence URI
     *
     * @param persistenceURI the persistenceURI
     */
    public void setPersistenceURI( String persistenceURI )
    {
        this.persistenceURI = persistenceURI;
    }

    /**
     * Set node count information
     *
     * @param nodeCount the count
     */
    public void setNodeCount( int nodeCount )
    {
        this.nodeCount = nodeCount;
    }

    /**
     * Set the SSL information, HTML encoded.
     *
     * @param sslSettings the SSL settings
     */
    public void setSslSettings( String sslSettings )
    {
        // The field holds the HTML-encoded form, so callers pass the raw settings text and must
        // not encode it themselves.
        this.ssl = StringFunctions.encodeHTML( sslSettings );
    }

}
