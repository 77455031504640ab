// Stand-in for the host server's API: optional roles of a LoginProcessor.
package com.inet.authentication;

import java.util.Collection;

public interface LoginRoles {
    Collection<String> getRoles();
}
