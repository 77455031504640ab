package com.inet.shared.diagnostics.widgets.logging.model;

import java.util.ArrayList;
import java.util.List;

import com.inet.annotations.JsonData;

/**
 * A page of log lines, with the offset up to which the file is not yet read and the file size.
 */
@JsonData
public class LogfileData {

    private List<String> data = new ArrayList<>();

    private long offset;

    private long size;

    public List<String> getData() {
        return data;
    }

    public void setData( List<String> data ) {
        this.data = data;
    }

    public void setOffset( long offset ) {
        this.offset = offset;
    }

    public void setSize( long size ) {
        this.size = size;
    }
}
