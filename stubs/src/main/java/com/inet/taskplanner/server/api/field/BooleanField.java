// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.field;

/** Check box, stored as "true"/"false". */
public class BooleanField extends Field {
    public BooleanField(String key, String label) {
        super(key, label);
    }
}
