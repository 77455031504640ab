/*
 * Writes a heap dump to a temporary file through the JVM's diagnostic management bean. HotSpot's
 * bean is used when it exists; otherwise OpenJ9's bean is reached through reflection. The beans
 * are looked up on the first dumpHeap call and cached in static fields for later calls. The caller
 * receives the file and is responsible for deleting it.
 */
package com.inet.shared.diagnostics.widgets.dump;

import com.inet.classloader.LoaderUtils;
import com.inet.error.ErrorCode;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.PlatformManagedObject;
import java.lang.reflect.Method;

import javax.management.MBeanServer;

/**
 * This class can trigger a heapdump for HotSpot and OpenJ9.
 * 
 */
public class HeapDumper
{

    /**
     * Set once the HotSpot proxy is created; stays null on JVMs without that bean.
     */
    private static volatile HotSpotDiagnosticMXBean hotSpotBean;

    private static PlatformManagedObject openJ9Bean;

    /**
     * OpenJ9's triggerDumpToFile(String, String), found by reflection so that no OpenJ9 classes
     * are needed at compile time.
     */
    private static Method dumpMethod;
    
    /**
     * Starts the dump of heap space and return the dump file.
     *
     * @return the dump file.
     * @throws IOException io exception.
     */
    @SuppressWarnings("resource")
    static File dumpHeap() throws IOException
    {
        initDumpBeans();
        File dumpFile;
        if( hotSpotBean != null )
        {
            // Only the unique name is kept. HotSpot's dumpHeap fails if the target file already
            // exists, so the file is deleted first. The true argument dumps only live objects.
            dumpFile = File.createTempFile( "inetHeapDump", ".hprof" );
            dumpFile.delete();
            hotSpotBean.dumpHeap( dumpFile.getAbsolutePath(), true );
        }
        else
        {
            //openJ9
            dumpFile = File.createTempFile( "inetHeapDump", ".phd" );
            dumpFile.delete();
            try
            {
                // Asks OpenJ9 for a dump of type "heap", written to the given path.
                dumpMethod.invoke( openJ9Bean, "heap", dumpFile.getAbsolutePath() );
            }
            catch( Exception e )
            {
                ErrorCode.throwAny( e );
            }
        }

        return dumpFile;
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private static void initDumpBeans() throws IOException
    {
        // Lookup runs only while neither the HotSpot bean nor the OpenJ9 method is set.
        if( hotSpotBean == null && dumpMethod == null )
        {
            if( hotSpotBean == null )
            {

                // lazy init of the mx beans
                MBeanServer server = ManagementFactory.getPlatformMBeanServer();
                try
                {
                    // newPlatformMXBeanProxy throws IllegalArgumentException when no bean is
                    // registered under that name, which leads to the OpenJ9 attempt.
                    hotSpotBean = ManagementFactory.newPlatformMXBeanProxy( server, "com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class );
                }
                catch( IllegalArgumentException e1 )
                {
                    try
                    {
                        //no HotSpot MXBean, try OpenJ9
                        Class j9DiagnosticMXBean = LoaderUtils.classForName( "openj9.lang.management.OpenJ9DiagnosticsMXBean", null );
                        openJ9Bean = (PlatformManagedObject) ManagementFactory.newPlatformMXBeanProxy( server, "openj9.lang.management:type=OpenJ9Diagnostics", j9DiagnosticMXBean );
                        dumpMethod = j9DiagnosticMXBean.getMethod( "triggerDumpToFile", String.class, String.class );
                    }
                    catch( Throwable e2 )
                    {
                        // The OpenJ9 failure is attached to the HotSpot failure, so both causes
                        // appear in the error that is thrown.
                        e1.addSuppressed( e2 );
                        ErrorCode.throwAny( e1 );
                    }
                }
            }
        }
    }
}
