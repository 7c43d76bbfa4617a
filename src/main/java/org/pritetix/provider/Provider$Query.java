package org.pritetix.provider;

/**
 * Match codes returned by Provider's UriMatcher. They must stay distinct, since duplicate case
 * labels fail to compile, and none may equal UriMatcher.NO_MATCH (-1).
 */
public interface Provider$Query {

	int CATEGORIES = 100;

	int CATEGORIES_ID = 101;

	int ARTICLES = 200;

	int ARTICLES_ID = 201;
	
	int ARTICLES_CATEGORY_ID = 202;
	
	int ARTICLES_CATEGORY_ID_ARTICLE_ID = 203;

	int MULTIMEDIA = 300;

	int MULTIMEDIA_ID = 301;

	int ARTICLE_MULTIMEDIA = 350;

	int PROGRAMS = 400;

	int PROGRAMS_ID = 401;
	
	int PROGRAMS_FOR_DATE = 402;

	int CLIPS = 500;

	int CLIPS_ID = 501;
	
	int ALARMS = 700;

	int ALARMS_ID = 701;

	int AUDIO_RECORDS = 800;

	int AUDIO_RECORDS_ID = 801;
	
	//FAVORITES	
	int FAVORITES_ARTICLES = 910;
	
	/**
	 * Favorite codes follow a pattern: the service list is base + 1 and the single item is base +
	 * 2. For example, 940 gives 941 and 942.
	 */
	int FAVORITES_SERVICE_ARTICLES = FAVORITES_ARTICLES + 1;
	
	int FAVORITES_SERVICE_ARTICLES_ID = FAVORITES_SERVICE_ARTICLES + 1;
	
	int FAVORITES_MULTIMEDIA = 920;
	
	int FAVORITES_SERVICE_MULTIMEDIA = FAVORITES_MULTIMEDIA + 1;
	
	int FAVORITES_SERVICE_MULTIMEDIA_ID = FAVORITES_SERVICE_MULTIMEDIA + 1;
	
	int FAVORITES_ARTICLE_MULTIMEDIA = 930;
	
	int FAVORITES_PROGRAMS = 940;
	
	int FAVORITES_SERVICE_PROGRAMS = FAVORITES_PROGRAMS + 1;
	
	int FAVORITES_SERVICE_PROGRAMS_ID = FAVORITES_SERVICE_PROGRAMS + 1;
	
	int FAVORITES_CLIPS = 950;
	
	int FAVORITES_SERVICE_CLIPS = FAVORITES_CLIPS + 1;
	
	int FAVORITES_SERVICE_CLIPS_ID = FAVORITES_SERVICE_CLIPS + 1;

	int WIDGETS = 1000;
	
	int WIDGETS_ID = 1001;
	
	int WIDGET_CATEGORY = 1002;
	
	int WIDGET_CATEGORY_ID = 1003;

	int RELATED_STORIES = 1004;

	int RELATED_STORIES_ID = 1005;

}
