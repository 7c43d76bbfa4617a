package org.pritetix.provider;

/**
 * Column shared by tables whose rows can be starred as favourites.
 */
public abstract interface Contract$Favorite
{
  public static final String STARRED = "starred";
}
