/*
 * Reads and writes related-story rows keyed by article ID and looks up the category of each
 * related story's article. queryRelatedStories drops duplicate story IDs while reading, and
 * queryRelatedStoriesCategory runs one article query per story.
 */
package org.pritetix.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.ArticleHelper;
import org.pritetix.provider.Contract.Articles;
import org.pritetix.provider.Contract.RelatedStories;
import org.pritetix.provider.Contract.Story;
import org.pritetix.provider.Contract.StoryHelper;

public class RelatedStoriesOperations {

	public static void deleteStory(ContentResolver resolver, int articleId) {
		// The same article URI is notified after the delete.
		resolver.delete(RelatedStories.buildRelatedStoriesUri(String.valueOf(articleId)), null, null);
		resolver.notifyChange(RelatedStories.buildRelatedStoriesUri(String.valueOf(articleId)), null);
	}

	public static void insertStory(ContentResolver resolver, Story story) {
		ContentValues values = StoryHelper.toContentValues(story);
		resolver.insert(RelatedStories.CONTENT_URI, values);
		resolver.notifyChange(RelatedStories.CONTENT_URI, null);
	}

	public static Map<String, String> queryRelatedStoriesCategory(ContentResolver resolver, List<Story> stroies) {
		Map<String, String> relatedStoriesCategory = new HashMap<String, String>();
		Article article;
		Cursor cursor;
		// One query per story. When several article rows match, each put overwrites the last, so
		// the highest _id's category wins; stories with no article row get no entry.
		for (Story story : stroies) {
			cursor = resolver.query(Articles.CONTENT_URI, null, "article_id=?", new String[] {story.storyId}, "_id ASC");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					article = ArticleHelper.fromCursor(cursor);
					relatedStoriesCategory.put(story.storyId, article.categoryId);
				}
			}
			cursor.close();
		}

		return relatedStoriesCategory;
	}

	public static List<Story> queryRelatedStories(ContentResolver resolver, String storyId, int limit) {
		List<Story> stories = new ArrayList<Story>();
		Cursor cursor = resolver.query(RelatedStories.CONTENT_URI, null, "article_id=?", new String[] {storyId}, "_id ASC");
		if (cursor.getCount() > 0) {
			// The limit counts rows read, including skipped duplicates, so the result can be
			// shorter: with limit 3 and rows A, A, B, it returns A and B.
			for (int i = 0; cursor.moveToNext() && i < limit; ++i) {
				Story story = StoryHelper.fromCursor(cursor);
				if (notContainsStory(stories, story.storyId))
					stories.add(story);
			}
		}
		cursor.close();

		return stories;
	}

	/**
	 * Returns true when no story in the list has storyId, by a linear scan that stops at the first
	 * match.
	 */
	private static boolean notContainsStory(List<Story> stories, String storyId) {
		boolean contains = true;

		for (int i = 0; i < stories.size(); ++i) {
			if (stories.get(i).storyId.equals(storyId)) {
				contains = false;
				break;
			}
		}

		return contains;
	}

	public static ContentProviderOperation operationInsert(Story story) {
		ContentValues values = StoryHelper.toContentValues(story);
		return ContentProviderOperation.newInsert(RelatedStories.CONTENT_URI).withValues(values).build();
	}

}
