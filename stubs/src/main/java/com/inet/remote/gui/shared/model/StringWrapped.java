// Stand-in for the host server's API: a string parameter of a service method.
package com.inet.remote.gui.shared.model;

public class StringWrapped {
    private String data;

    public StringWrapped() {
    }

    public StringWrapped( String data ) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
