// Stand-in for the host server's API: strategy of a store map.
package com.inet.cache;

public enum CacheStrategy {
    Normal
}
