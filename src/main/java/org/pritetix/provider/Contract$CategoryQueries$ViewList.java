package org.pritetix.provider;

/**
 * Query pieces for the category list, sorted by categoryOrder.
 */
public class Contract$CategoryQueries$ViewList
{
  public static final String[] PROJECTION = { "_id", "category_id", "title", "article_count", "category_visible" };

  /**
   * The CAST gives article_count integer affinity, so the bound "0" compares as a number. Only
   * visible categories with at least one article pass.
   */
  public static final String SELECTION = "(category_visible=? AND CAST(article_count AS INTEGER)> ?)";
  public static final String[] SELECTION_ARGS = { "1", "0" };

  /**
   * Same article filter with no visibility check.
   */
  public static final String SELECTION_ALL = "(CAST(article_count AS INTEGER)> ?)";
  public static final String[] SELECTION_ALL_ARGS = { "0" };

  public static final String ORDER_BY = "categoryOrder";
}
