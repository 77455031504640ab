// Stand-in for the host server's API: a value with a display text.
package com.inet.lib.i18n;

public interface DisplayableKey<T> {
    T getKey();

    String getDisplayName();
}
