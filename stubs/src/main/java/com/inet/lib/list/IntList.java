// Stand-in for the host server's API: a growable list of ints.
package com.inet.lib.list;

import java.util.Arrays;

public class IntList {
    private int[] data = new int[16];
    private int size;

    public void addElement( int value ) {
        if( size == data.length ) {
            data = Arrays.copyOf( data, size * 2 );
        }
        data[size++] = value;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int[] toArray() {
        return Arrays.copyOf( data, size );
    }
}
