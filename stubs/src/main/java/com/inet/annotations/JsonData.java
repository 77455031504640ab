// Stand-in for the host server's API: marks classes that go through JSON.
package com.inet.annotations;

public @interface JsonData {
}
