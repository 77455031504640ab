package com.inet.shared.diagnostics.widgets.dump;

import com.inet.annotations.InternalApi;

import java.io.IOException;
import java.io.Writer;

import javax.annotation.Nonnull;

/**
 * Used to dump a single session.
 *
 */
@InternalApi
public interface SessionDump
{
    /**
     * Write the dump into the provide writer.
     * 
     * @param out the writer
     * @throws IOException if writing fails.
     */
    void dump( @Nonnull Writer out ) throws IOException;
}
