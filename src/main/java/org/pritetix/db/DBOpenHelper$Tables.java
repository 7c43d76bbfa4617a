package org.pritetix.db;

/**
 * SQLite table names. Upgrades, views and triggers build their SQL from these strings, so renaming
 * one changes the stored schema.
 */
public  interface DBOpenHelper$Tables {
	String CATEGORY = "category";
	String ARTICLE = "article";
	String FAVORITE_ARTICLE = "favorite_article";
	String PROGRAM = "program";
	String FAVORITE_PROGRAM = "favorite_program";
	String CLIP = "clip";
	String FAVORITE_CLIP = "favorite_clip";
	String MULTIMEDIA = "multimedia";
	String FAVORITE_MULTIMEDIA = "favorite_multimedia";
	String ARTICLE_MULTIMEDIA = "article_multimedia";
	String FAVORITE_ARTICLE_MULTIMEDIA = "favorite_article_multimedia";
	String HEADLINE = "headline";
	String RELATED_STORIES = "related_stories";
	String AUDIO_RECORDS = "records";
	String ALARM = "alarm";
	String WIDGET = "widget";
	String WIDGET_CATEGORY = "widget_category";
}
