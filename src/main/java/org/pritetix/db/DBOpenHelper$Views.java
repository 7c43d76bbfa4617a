package org.pritetix.db;

/**
 * Names of the views created by the 2.05.00 upgrade over the article multimedia tables.
 */
public  interface DBOpenHelper$Views {
	String V_ARTICLE_MULTIMEDIA = "v_article_multimedia";
    String V_FAVORITE_ARTICLE_MULTIMEDIA = "v_favorite_article_multimedia";
}
