// Stand-in for the host server's API.
package com.inet.config.structure.model;

/** A stored key with its display text. */
public class LocalizedKey {
    private final String key;
    private final String displayName;

    public LocalizedKey(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }
}
