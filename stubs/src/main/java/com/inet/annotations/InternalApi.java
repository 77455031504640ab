// Stand-in for the host server's API: documentation marker.
package com.inet.annotations;

public @interface InternalApi {
}
