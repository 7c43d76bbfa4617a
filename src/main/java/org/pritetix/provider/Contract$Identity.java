package org.pritetix.provider;

/**
 * Android's CursorAdapter requires a column named "_id".
 */
public abstract interface Contract$Identity
{
  public static final String ID = "_id";
}
