// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.error;

import java.util.List;

/** Invalid task settings; the messages are shown to the user, one per line. */
public class ValidationException extends Exception {
    private final List<String> messages;

    public ValidationException(List<String> messages) {
        super(String.join("\n", messages));
        this.messages = List.copyOf(messages);
    }

    public ValidationException(String[] messages) {
        this(List.of(messages));
    }

    public List<String> getMessages() {
        return messages;
    }
}
