package org.pritetix.provider;

/**
 * A category row; fields are boxed so a value not present in the cursor stays null. The negative
 * ids are reserved for built-in categories, and search sits at -200.
 */
public class Contract$Category {
    public static final String CATEGORY_BREAKING_NEWS = "-100";

    public static final String CATEGORY_TOP_STORIES = "-90";

    public static final String CATEGORY_MULTIMEDIA = "-80";

    public static final String CATEGORY_PUSH = "-70";

    public static final String CATEGORY_INNER = "-60";

    public static final String CATEGORY_LIVE_BLOGS = "-50";

    public static final String CATEGORY_SEARCH = "-200";

    public Long id;

    public String categoryId;

    public String title;

    public Boolean categoryVisible;

    public Boolean headlinesVisible;

    public Boolean editable;

    public String updateCode;

    public Integer order;

    @Override
    public String toString() {
        return this.id + ": " + this.title + " [" + this.updateCode + "]";
    }
}
