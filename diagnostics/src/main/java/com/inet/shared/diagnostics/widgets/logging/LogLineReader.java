package com.inet.shared.diagnostics.widgets.logging;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads a logfile starting with the last line. Lines can have different line ending.
 */
public class LogLineReader implements Closeable
{

    private final FileChannel channel;

    private final String charsetName;

    /**
     * Bytes before the loaded buffer that are not read yet. This shrinks to 0 as chunks are loaded
     * from the end.
     */
    private long bytesRemaining;

    private ByteBuffer buffer;

    /**
     * Current buffer position. Starts at the last index of the buffer and goes up to 0.
     */
    private int bufferIndex;

    private ByteArrayOutputStream lineBytes;

    private RandomAccessFile file;

    /**
     * 
     * @param file the file to read
     * @param charsetName Charset name
     * @param size number of usable bytes in the logfile, 0 or less to use all
     * @throws IOException
     */
    public LogLineReader( File file, String charsetName, long size ) throws IOException
    {
        lineBytes = new ByteArrayOutputStream();
        this.file = new RandomAccessFile( file, "r" );
        this.channel = this.file.getChannel();
        // Only the first size bytes are used. With a length of 10000 and size 4000, reading starts
        // backwards at byte 3999.
        if( size > 0 )
        {
            bytesRemaining = Math.min( this.file.length(), size );
        }
        else
        {
            bytesRemaining = this.file.length();
        }
        this.charsetName = charsetName;
    }

    /**
     * The current read offset.
     * 
     * @return the position in the file up to which the lines are not read yet
     */
    public long getOffset()
    {
        // The unloaded bytes plus the bytes of the buffer not consumed yet.
        return bytesRemaining + bufferIndex;
    }

    public String readLine() throws IOException
    {
        // kept across chunk loads, so a line break at the start of a chunk still ends the line
        byte lastEnding = 0;
        boolean ending = false; // true = we hit the last ending of the next line
        while( true )
        {
            // bufferIndex starts at 0. The first inner loop decrements it to -1, which loads the
            // first chunk.
            if( bufferIndex < 0 )
            {
                // read new chunk from the file or use the end of the file
                if( bytesRemaining == 0 )
                {
                    // nothing more to read
                    if( lineBytes == null )
                    {
                        return null;
                    }

                    // buffer again content
                    String line = decodeLine();
                    lineBytes = null; // release memory for stream
                    return line;
                }

                // Loads up to 8192 bytes ending at bytesRemaining. With 20000 remaining, bytes
                // 11808 to 19999 are loaded; the last chunk is shorter.
                long pos = Math.max( bytesRemaining - 8192, 0 );
                long rem = bytesRemaining - pos;
                buffer = ByteBuffer.allocate( (int)rem );
                channel.position( pos );
                channel.read( buffer );
                bufferIndex = (int)rem;
                bytesRemaining = pos;
            }

            // read last lines until; lines can have follwong endings [CR | undefined/LF | CRLF]
            while( bufferIndex-- > 0 )
            {
                byte b = buffer.get( bufferIndex );
                if( b == '\r' || b == '\n' )
                {
                    if( ending )
                    {
                        // Two identical terminators mean an empty line between them, so the second
                        // one is put back. "\r\n", read as '\n' then '\r', counts as one
                        // terminator.
                        if( b == lastEnding )
                        {
                            // end line detection was two times the same ending = two lines 
                            // on second detection set bufferIndex back to have the next line
                            bufferIndex++;
                        }
                        return decodeLine();
                    }
                    ending = true;
                    lastEnding = b;
                }
                else
                {
                    if( ending )
                    {
                        // last line ends now at this index
                        bufferIndex++;
                        // A terminator at the very end of the file therefore yields an empty line
                        // first.
                        return decodeLine();
                    }
                    lineBytes.write( b );
                }
            }
        }
    }

    /**
     * Bytes were collected backwards. Reversing them before decoding keeps multi-byte characters
     * intact.
     */
    private String decodeLine() throws UnsupportedEncodingException
    {
        if( lineBytes.size() == 0 )
        {
            return "";
        }

        byte[] array = lineBytes.toByteArray();
        for( int i = 0; i < array.length / 2; i++ )
        {
            // reverse byte array, because we read from the back
            byte temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
        lineBytes.reset();
        return new String( array, charsetName );
    }

    @Override
    public void close() throws IOException
    {
        this.channel.close();
        this.file.close();
        buffer = null;
    }

    public long getSize() throws IOException
    {
        // The full file length, ignoring size.
        return this.file.length();
    }

}
