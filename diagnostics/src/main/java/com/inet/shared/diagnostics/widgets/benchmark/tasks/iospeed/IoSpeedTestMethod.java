/*
 * Estimates disk IO speed by counting how many regular files can be opened and read from within
 * one second. Directories are walked breadth-first, starting from the temp directory, the file
 * persistence folder if one is used, and the base directory. The unfinished queue is kept in a
 * static field, so the next call continues where the last one stopped. Once that queue is used up,
 * the roots are seeded again. If the walk ends before the second is over, the count is scaled up
 * to a full second.
 */
package com.inet.shared.diagnostics.widgets.benchmark.tasks.iospeed;

import com.inet.classloader.BaseLocator;
import com.inet.persistence.Persistence;
import com.inet.persistence.file.FilePersistence;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.widgets.benchmark.model.SingleMeasurement;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Iterator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Method to measure disk IO speed.
 *
 *
 */
public class IoSpeedTestMethod extends ServiceMethod<Void, SingleMeasurement> {

    /**
     * Null while a call holds the queue; set back to the remaining queue when that call ends.
     */
    private static ArrayDeque<Path> pendingPaths;

    /**
     * Measure IO speed.
     *
     * @param req  request
     * @param resp response
     * @param unused unused
     * @return the measured speed
     * @throws IOException if an I/O error occurs
     */
	public SingleMeasurement measureIoSpeed( HttpServletRequest req, HttpServletResponse resp, @SuppressWarnings( "unused" ) Void unused ) throws IOException
    {
    	int value = 0;
    	
    	long duration = 1000;
    	long endTime = System.currentTimeMillis() + duration;

    	//get folder list to start with
    	ArrayDeque<Path> folderQueue;
    	boolean useBufferedFolders;
    	synchronized( this )
    	{
    		folderQueue = pendingPaths;
    		// Clearing the field hands the queue to this call alone until it is stored again.
    		pendingPaths = null;
    	}
    	if( folderQueue == null || folderQueue.isEmpty() )
    	{
    		useBufferedFolders = false;
    		folderQueue = new ArrayDeque<>();
    		seedPaths( folderQueue );
    	}
    	else
    	{
    		useBufferedFolders = true;
    	}
    	
    	value = scanQueue( folderQueue, endTime ); 
    	// If the resumed queue runs dry early, the roots are added and scanned in the time that is
    	// left, so the whole second is still used.
    	if( useBufferedFolders && System.currentTimeMillis() < endTime )
    	{
    		seedPaths( folderQueue );
    		value += scanQueue( folderQueue, endTime );
    	}
    	
    	//normalize value
    	long time = System.currentTimeMillis();
    	if( time < endTime )
    	{
    		// Example: the walk ends at 400 ms, so actualTime = 1000 - 600 = 400. The factor is
    		// then 2.5, and 80 files become 200.
    		double actualTime = duration - (endTime - time);
    		// Guards against dividing by zero when no measurable time has passed.
    		if( actualTime > 0 )
    		{
    			double factor = duration / actualTime;
    			value = (int)( value * factor );
    		}
    	}

    	// store last position
    	synchronized( this )
    	{
    		// Even an empty queue is stored; the next call sees it is empty and seeds the roots
    		// again.
    		pendingPaths = folderQueue;
    	}

        return new SingleMeasurement( value );
    }
    
    
    @SuppressWarnings( "resource" )
	@SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification="The servers base directory is used for IO speed tests. This is the installation directory of the server." )
    private void seedPaths( ArrayDeque<Path> pathQueue )
    {
        String temp = System.getProperty( "java.io.tmpdir" );
        pathQueue.add( new File( temp ).toPath() );
        Persistence instance = Persistence.getInstance();
        if( instance instanceof FilePersistence )
        {
            pathQueue.add( ((FilePersistence)instance).getPersistenceFolder() );
        }
        pathQueue.add( new File( BaseLocator.getBaseDirectory().getPath() ).toPath() );
    }

    private int scanQueue( ArrayDeque<Path> folderQueue, long endTime )
    {
    	int ioSpeed = 0;
    	
    	// Each folder is popped before it is scanned. If scanning throws, for example on an
    	// unreadable folder, that folder is dropped and the loop goes on.
    	while( !folderQueue.isEmpty() && System.currentTimeMillis() < endTime )
    	{
    		try
    		{
    			Path currentScanFolder = folderQueue.pop();
    			int readFolderFiles = scanDirectory( currentScanFolder, folderQueue, endTime );
    			ioSpeed += readFolderFiles;
    		}
    		catch( Exception e )
    		{
    			//catch permission problems
    		}
    	}
    	return ioSpeed;
    }
    
    private int scanDirectory( Path currentFolder, ArrayDeque<Path> folderQueue, long endTime ) throws IOException {
    	int ioSpeed = 0;
    	
    	// Reads at most 10 KiB per file, in a single read call.
    	byte[] buffer = new byte[1024 * 10];
    	try( DirectoryStream<Path> stream = Files.newDirectoryStream( currentFolder ) )
    	{
    		Iterator<Path> fileIterator = stream.iterator();
    		// The clock is checked before each entry. When time runs out mid-folder, the rest of
    		// that folder is not queued again, because it was already popped.
    		while( System.currentTimeMillis() < endTime && fileIterator.hasNext() )
    		{
				try
				{
    			Path file = fileIterator.next();
    			if( Files.isRegularFile( file ) )
    			{
    				try( InputStream reader = Files.newInputStream( file ) )
    				{
    					reader.read( buffer );
    				}
    				// Counts the file once it is opened and read, whatever number of bytes came
    				// back.
    				ioSpeed++;
    			}
    			else if( Files.isDirectory( file ) )
    			{
    				// Appending to the tail keeps the walk breadth-first.
    				folderQueue.add( file );
    			}
				}
				catch( Exception e )
				{
					//catch permission problems
				}
    		}
    	}
    	return ioSpeed;
    }

    @Override
    public String getMethodName() {
        return "iospeed";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public SingleMeasurement invoke( HttpServletRequest req, HttpServletResponse resp, Void param ) throws IOException {
        return measureIoSpeed( req, resp, param );
    }
}
