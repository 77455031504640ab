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
 * Implementation of a line reader that gets the last line of the file first and
 * works towards the beginning.
 */
public class ReverseLineReader implements Closeable
{

    private final FileChannel channel;
    private RandomAccessFile file;

    /**
     * chunkStart is the file offset of buffer[0]. The scan runs backwards from cursor. The first
     * readLine starts with cursor 0 and no buffer: the inner loop decrements cursor to -1 without
     * touching the buffer, which forces the first chunk load.
     */
    private long chunkStart;
    private int cursor;
    private ByteBuffer buffer;

    private ByteArrayOutputStream lineBytes = new ByteArrayOutputStream();
    private final String encoding;


    /**
     * Create a reverse file reader on the given file and start at particular offset
     * @param fileIn file to read
     * @param encodingIn encoding to use to read it
     * @param offsetIn offset to start
     * @throws IOException if the file could not be accessed
     */
    public ReverseLineReader( File fileIn, String encodingIn, long offsetIn ) throws IOException
    {
        file = new RandomAccessFile(fileIn, "r");
        channel = file.getChannel();
        // An offset of zero or below starts at the end of the file. A larger offset is clamped to
        // the file length.
        if ( offsetIn > 0)
        {
            chunkStart = Math.min(file.length(), offsetIn);
        } else
        {
            chunkStart = file.length();
        }
        encoding = encodingIn;
    }

    /**
     * Return the current offset
     * @return position of the reader
     */
    public long getOffset()
    {
        return chunkStart + cursor;
    }

    /**
     * Reads the line before the current offset, moving towards the beginning of the file
     * @return the previous line, null if the beginning of the file has already been reached
     * @throws IOException if file could not be read
     */
    public String readLine() throws IOException {
        // kept across chunk loads, so a line break at the start of a chunk still ends the line
        byte lastChar = 0;
        boolean foundBreak = false;
        while (true) {
            if (cursor < 0) {
                // At the start of the file, the bytes still collected are returned once as the
                // first line. Setting lineBytes to null marks the end, so every later call returns
                // null.
                if (chunkStart == 0) {
                    // Nothing left
                    if( lineBytes == null )
                    {
                        return null;
                    }
                    String result = decodeLine();
                    lineBytes = null;
                    return result;
                }

                // Next chunk
                long newStart = Math.max(chunkStart - 8 * 1024, 0);
                long newLength = chunkStart - newStart;
                buffer = ByteBuffer.allocate((int)newLength);
                channel.position(newStart);
                channel.read(buffer);
                cursor = (int) newLength;
                chunkStart = newStart;
            }
            // Bytes are gathered in reverse. One break followed by a non-break ends the line, and
            // cursor++ leaves that byte for the next call. A differing pair such as "\r\n" is
            // consumed as a single terminator. Two equal breaks such as "\n\n" leave the second
            // for the next call, which then yields an empty line.
            while (cursor-- > 0) {
                byte curr = buffer.get(cursor);
                if (curr == '\n' || curr == '\r') {
                    if( foundBreak )
                    {
                        if( lastChar == curr )
                        {
                            cursor++;
                        }
                        foundBreak = false;
                        return decodeLine();
                    }
                    foundBreak = true;
                    lastChar = curr;
                }
                else if (foundBreak) {
                    // Rollback by one character, we don't want that last one
                    cursor++;
                    foundBreak = false;
                    return decodeLine();
                }
                else {
                    lineBytes.write(curr);
                }
            }
        }
    }

    /**
     * turns the byte array into the correctly encoded string. The bytes were collected backwards and need to be turned around
     * @return the decoded line as string
     * @throws UnsupportedEncodingException if the encoding does not exist
     */
    private String decodeLine() throws UnsupportedEncodingException{
        // A blank line between two breaks returns an empty string.
        if (lineBytes.size() == 0) {
            return "";
        }
        byte[] data = lineBytes.toByteArray();
        // Reverse the bytes to restore the original order
        for(int i = 0; i < data.length / 2; i++) {
            byte temp = data[i];
            data[i] = data[data.length - i - 1];
            data[data.length - i - 1] = temp;
        }
        lineBytes.reset();
        return new String(data, encoding);
    }

    @Override
    public void close() throws IOException
    {
        channel.close();
        file.close();
        buffer = null;
    }

    /**
     * get the size of this file
     * @return size of file in bytes
     * @throws IOException if could not be accessed
     */
    public long getSize() throws IOException
    {
        return file.length();
    }
}
