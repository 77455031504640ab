// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.result;

/** A text result with its MIME type. */
public class StringTextResult implements Result {
    private final String text;
    private final String mimeType;

    public StringTextResult(String text, String mimeType) {
        this.text = text;
        this.mimeType = mimeType;
    }

    public String getText() {
        return text;
    }

    public String getMimeType() {
        return mimeType;
    }
}
