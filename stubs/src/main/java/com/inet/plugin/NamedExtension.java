// Stand-in for the host server's API: an extension with a unique name.
package com.inet.plugin;

public interface NamedExtension {
    String getExtensionName();
}
