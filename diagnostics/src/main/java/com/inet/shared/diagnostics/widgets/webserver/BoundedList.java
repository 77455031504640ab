package com.inet.shared.diagnostics.widgets.webserver;

import java.util.LinkedList;

/**
 *  Implementation of a bounded list that has a fixed maximum capacity. 
 *  This class provides a fixed-size list that automatically discards the oldest elements 
 *  when the list reaches its maximum capacity.
 *
 *  @param <E> the type of elements in this list
 *  <p>This class uses a LinkedList internally to maintain the elements and provides
 *  methods to add elements while ensuring the list remains within its capacity.
 */
public class BoundedList<E>
{

  private final LinkedList<E> items;

  private final int capacity;

  public BoundedList( int capacity )
  {
    this.capacity = capacity;
    this.items = new LinkedList<>();
  }

  public boolean add( E element )
  {
    boolean result = items.add( element );
    // The oldest entries are trimmed after adding. With capacity 20, the 21st add drops the first
    // element. A capacity of 0 or less leaves the list empty after every add.
    ensureCapacity();
    return result;
  }

  private void ensureCapacity()
  {
    while( items.size() > capacity )
    {
      items.removeFirst();
    }
  }

  public LinkedList<E> getItems()
  {
    // Returns the internal list itself, so changes made by the caller, such as reversing it, apply
    // to this list.
    return items;
  }
}
