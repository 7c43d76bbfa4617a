package org.pritetix.provider;

/**
 * Column names for the category table. Rows also carry "_id" from the identity interface.
 */
public abstract interface Contract$CategoryColumns extends Contract$Identity
{
  public static final String CATEGORY_ID = "category_id";
  public static final String TITLE = "title";
  public static final String ARTICLE_COUNT = "article_count";
  public static final String HEADLINES_VISIBLE = "headlines_visible";
  public static final String CATEGORY_VISIBLE = "category_visible";
  public static final String EDITABLE = "editable";
  public static final String UPDATE_CODE = "update_code";
  /**
   * This column is named "categoryOrder" because a bare "order" would collide with the SQL keyword
   * ORDER.
   */
  public static final String ORDER = "categoryOrder";
}
