package org.pritetix.provider;

import android.content.ContentValues;
import android.database.Cursor;

import org.pritetix.util.db.Mapper;

/**
 * Builds the fixed built-in categories and maps categories to and from database rows.
 */
public class Contract$CategoryHelper
  implements Contract$CategoryColumns
{
  /**
   * Always sorts at order 100000, after every built-in category below zero.
   */
  public static Contract$Category newPushCategory(String title)
  {
    Contract$Category category = new Contract$Category();
    // Same value as CATEGORY_PUSH. The two must stay equal or lookups by constant miss this row.
    category.categoryId = "-70";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(true);
    category.headlinesVisible = Boolean.valueOf(false);
    category.editable = Boolean.valueOf(false);
    // Update code "0" is shared by every built-in category made here.
    category.updateCode = "0";
    category.order = Integer.valueOf(100000);
    return category;
  }

  /**
   * Order -4 puts it first, and its category and headline flags are both off.
   */
  public static Contract$Category newBreakingNewsCategory(String title)
  {
    Contract$Category category = new Contract$Category();
    category.categoryId = "-100";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(false);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-4);
    return category;
  }

  /**
   * Order -3, with headlines shown but no category entry.
   */
  public static Contract$Category newTopStoriesCategory(String title)
  {
    Contract$Category category = new Contract$Category();
    category.categoryId = "-90";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-3);
    return category;
  }

  /**
   * Order -4 is the same as breaking news, so the order between those two rows is not fixed by
   * this column.
   */
  public static Contract$Category newLiveBlogsCategory(String title)
  {
    Contract$Category category = new Contract$Category();

    category.categoryId = "-50";

    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";

    category.order = Integer.valueOf(-4);
    return category;
  }

  /**
   * Order -2, after top stories and before the inner category.
   */
  public static Contract$Category newMultimediaCategory(String title)
  {
    Contract$Category category = new Contract$Category();
    category.categoryId = "-80";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-2);
    return category;
  }

  /**
   * Order -1 puts it last among the negative orders. Its title is always the fixed text "inner",
   * not a caller value.
   */
  public static Contract$Category newInnerCategory()
  {
    Contract$Category category = new Contract$Category();
    category.categoryId = "-60";
    category.title = "inner";
    category.categoryVisible = Boolean.valueOf(true);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-1);
    return category;
  }
  /**
   * Reads only the columns the cursor actually has; any other field stays null. Example: a cursor
   * built from ViewList.PROJECTION has no "headlines_visible", so headlinesVisible is null.
   */
  public static Contract$Category fromCursor(Cursor cursor)
  {
    int idIndex = cursor.getColumnIndex("_id");
    int categoryIdIndex = cursor.getColumnIndex("category_id");
    int titleIndex = cursor.getColumnIndex("title");
    int headlinesVisibleIndex = cursor.getColumnIndex("headlines_visible");
    int categoryVisibleIndex = cursor.getColumnIndex("category_visible");
    int editableIndex = cursor.getColumnIndex("editable");
    int updateCodeIndex = cursor.getColumnIndex("update_code");
    int orderIndex = cursor.getColumnIndex("categoryOrder");

    Contract$Category category = new Contract$Category();
    if (idIndex >= 0)
      category.id = cursor.getLong(idIndex);
    if (categoryIdIndex >= 0)
      category.categoryId = cursor.getString(categoryIdIndex);
    if (titleIndex >= 0)
      category.title = cursor.getString(titleIndex);
    if (headlinesVisibleIndex >= 0)
      category.headlinesVisible = Mapper.booleanFromInt(cursor.getInt(headlinesVisibleIndex));
    if (categoryVisibleIndex >= 0)
      category.categoryVisible = Mapper.booleanFromInt(cursor.getInt(categoryVisibleIndex));
    if (editableIndex >= 0)
      category.editable = Mapper.booleanFromInt(cursor.getInt(editableIndex));
    if (updateCodeIndex >= 0)
      category.updateCode = cursor.getString(updateCodeIndex);
    if (orderIndex >= 0)
      category.order = Integer.valueOf(cursor.getInt(orderIndex));
    return category;
  }

  /**
   * "_id" is not written, so the row id is left to the database. A null order is stored as SQL
   * NULL.
   */
  public static ContentValues toContentValues(Contract$Category category)
  {
    ContentValues values = new ContentValues();
    values.put("category_id", category.categoryId);
    values.put("title", category.title);
    values.put("headlines_visible", Integer.valueOf(Mapper.booleanToInt(category.headlinesVisible)));
    values.put("category_visible", Integer.valueOf(Mapper.booleanToInt(category.categoryVisible)));
    values.put("editable", Integer.valueOf(Mapper.booleanToInt(category.editable)));
    values.put("update_code", category.updateCode);
    values.put("categoryOrder", category.order);
    return values;
  }
}
