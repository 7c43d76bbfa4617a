/*
 * Static helpers that read and write articles through a ContentResolver, covering the regular
 * article URIs, a per-service favorites copy, and unexecuted operations for batches. Reads turn
 * rows into Contract.Article objects with Contract.ArticleHelper.fromCursor, and every query
 * closes its cursor before returning. Media columns hold MediaList strings, which the file and
 * audio queries parse to collect file names or build PlayInfo items, scanning both the article and
 * the favorites URIs. Favorite insert and delete call notifyChange on the category-article URI, so
 * observers of the regular article learn that its favorite state changed.
 */
package org.pritetix.provider;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pritetix.app.AppUtil;
import org.pritetix.common.PlayInfo;

public class ArticleOperations {

	public static final String FAVORITES_PSEUDO_CATEGORY = "0"; //NON-NLS

	/**
	 * Writes only the starred flag on the favorite copy addressed by service code and article id;
	 * the URI alone picks the row, and unlike insert and delete this method sends no change
	 * notification itself.
	 */
	public static void updateFavoriteArticle( ContentResolver resolver,
			String serviceCode, String categoryId, String articleId, boolean starred ) {
		ContentValues values = new ContentValues();
		values.put("starred", starred );
		resolver.update(Contract.Articles.buildFavoriteArticleUri(serviceCode, articleId) , values, null, null);
	}

	/**
	 * Copies an existing article into the service's favorites. It first looks the article up by
	 * category and id, marks it starred, converts it with toFavoriteContentValues and inserts it.
	 * If the lookup finds no row, or more than one, nothing is inserted and nothing is notified.
	 */
	public static void insertFavoriteArticle( ContentResolver resolver,
	                                          String serviceCode, String categoryId,
	                                          String articleId ) {
		Contract.Article article = queryArticle(resolver, categoryId, articleId);
		if ( article != null ) {
			article.starred = true;
			ContentValues contentValues = Contract.ArticleHelper.toFavoriteContentValues(article);
			resolver.insert(Contract.Articles.buildFavoritesUri(serviceCode), contentValues);
			// The category-article URI is notified rather than the favorites URI, so views showing
			// the article in its category are told of the change.
			resolver.notifyChange(Contract.Articles.buildCategoryArticleUri(categoryId, articleId), null);
		}
	}

	/**
	 * Inserts one article at its own article URI, then notifies the whole articles URI. A null or
	 * empty articleId skips the insert and only logs a warning, so the caller gets no error.
	 */
	public static void insertArticle( ContentResolver resolver, Contract.Article article ) {
		if ( article.articleId != null && !"".equals(article.articleId)) { //NON-NLS
			ContentValues contentValues = Contract.ArticleHelper.toContentValues(article);
			resolver.insert(Contract.Articles.buildArticleUri(article.articleId), contentValues);
			resolver.notifyChange(Contract.Articles.CONTENT_URI, null);
		} else {
			Log.w("ArticleOperations", "Article id is missing for article '"+article.title+"', article: "+article); //NON-NLS
		}
	}

	/**
	 * Returns the row with the lowest _ID in the category, the first row in ascending order, or
	 * null when the category has no rows.
	 */
	public static Contract.Article queryFirstArticle( ContentResolver c, String categoryId ) {
		Contract.Article article = null;
		Cursor cursor = c.query(Contract.Articles.buildCategoryUri(categoryId), null, null, null, BaseColumns._ID + " ASC"); //NON-NLS
		if( cursor.getCount() > 0 ) {
			if (cursor.moveToFirst()) {
				article = Contract.ArticleHelper.fromCursor(cursor);
			}
		}
		cursor.close();
		return article;
	}

	/**
	 * Returns every article of the category in ascending _ID order; an empty category gives an
	 * empty list, never null.
	 */
	public static ArrayList<Contract.Article> queryArticles( ContentResolver c, String categoryId ) {
		ArrayList<Contract.Article> articleList = new ArrayList<Contract.Article>();
		Cursor cursor = c.query(Contract.Articles.buildCategoryUri(categoryId), null, null, null, BaseColumns._ID + " ASC"); //NON-NLS
		if( cursor.getCount() > 0 ) {
			if (cursor.moveToFirst()) {
				do {
					articleList.add(Contract.ArticleHelper.fromCursor(cursor));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return articleList;
	}

	/**
	 * Exactly one row must match: zero rows and several rows both give null, which
	 * insertFavoriteArticle relies on to skip its insert.
	 */
	public static Contract.Article queryArticle( ContentResolver resolver,
			String categoryId, String articleId ) {
		Contract.Article foundArticle = null;

		Cursor cursor = resolver.query(Contract.Articles.buildCategoryArticleUri(categoryId, articleId), null, null, null, null);
		if (cursor.getCount() == 1 && cursor.moveToFirst()) {
			Contract.Article article = Contract.ArticleHelper.fromCursor(cursor);
			foundArticle = article; 
		}
		cursor.close();
		return foundArticle;
	}

	/**
	 * Gathers image file names from both the articles and the favorites URI into one set, so a
	 * file used by several articles or by both tables appears once.
	 */
	public static Set<String> queryImageFiles(ContentResolver c) {
		Set<String> files = new HashSet<String>();
		// Column order matters: indexes 0 to 2 are read as plain file names, indexes 3 and 4 as
		// MediaList strings.
		String[] projectionArticle = { "thumbnail_file",
			"image_file",
			"image_original_file", 
			"articleImages",
			"fullImages" };
		Cursor articleCursor = c.query(Contract.Articles.CONTENT_URI, projectionArticle, null, null, null );
		while (articleCursor.moveToNext()) {
			// A null column value is added as a null entry, since HashSet accepts null.
			files.add(articleCursor.getString( 0 )); 
			files.add(articleCursor.getString( 1 )); 
			files.add(articleCursor.getString( 2 )); 
			// The column holds newline-separated media entries; fromString gives null for a null
			// column, and the size check skips lists whose entries all failed to parse.
			MediaList ml = MediaList.fromString( articleCursor.getString( 3 ));
			if ( ml != null && ml.size() > 0 ) {
				for ( Media m : ml.getMedias() ) {
					files.add( m.file );
				}
			}
			ml = MediaList.fromString( articleCursor.getString( 4 ));
			if ( ml != null && ml.size() > 0 ) {
				for ( Media m : ml.getMedias() ) {
					files.add( m.file );
				}
			}
		}
		articleCursor.close();

		// The favorites URI is scanned the same way with the same five columns, so files kept only
		// by favorites are collected too.
		String[] projectionFavoriteArticle = {
			"thumbnail_file", 
			"image_file",
			"image_original_file",
			"articleImages",
			"fullImages" };
		Cursor favoriteArticleCursor = c.query(Contract.Articles.CONTENT_URI_FAVORITES, projectionFavoriteArticle, null, null, null );
		while (favoriteArticleCursor.moveToNext()) {
			files.add(favoriteArticleCursor.getString( 0 )); 
			files.add(favoriteArticleCursor.getString( 1 )); 
			files.add(favoriteArticleCursor.getString( 2 )); 
			MediaList ml = MediaList.fromString( favoriteArticleCursor.getString( 3 ));
			if ( ml != null && ml.size() > 0 ) {
				for ( Media m : ml.getMedias() ) {
					files.add( m.file );
				}
			}
			ml = MediaList.fromString( favoriteArticleCursor.getString( 4 ));
			if ( ml != null && ml.size() > 0 ) {
				for ( Media m : ml.getMedias() ) {
					files.add( m.file );
				}
			}
		}
		favoriteArticleCursor.close();
		return files;
	}

	/**
	 * Same two-table scan as queryImageFiles, but over the videos MediaList column only, adding
	 * each entry's file name.
	 */
	public static Set<String> queryVideoFiles(ContentResolver c) {
		Set<String> files = new HashSet<String>();
		String[] projectionArticle = { "videos" };
		Cursor articleCursor = c.query(Contract.Articles.CONTENT_URI, projectionArticle, null, null, null );
		while (articleCursor.moveToNext()) {
			MediaList ml = MediaList.fromString( articleCursor.getString( 0 ));
			if ( ml != null && ml.size() > 0 ) {
				for ( Media m : ml.getMedias() ) {
					files.add( m.file );
				}
			}
		}
		articleCursor.close();

		String[] projectionFavoriteArticle = { "videos" };
		Cursor favoriteArticleCursor = c.query(Contract.Articles.CONTENT_URI_FAVORITES,
		                projectionFavoriteArticle, null, null, null );
		while (favoriteArticleCursor.moveToNext()) {
			MediaList ml = MediaList.fromString( favoriteArticleCursor.getString( 0 ));
			if ( ml != null && ml.size() > 0 ) {
				for ( Media m : ml.getMedias() ) {
					files.add( m.file );
				}
			}
		}
		favoriteArticleCursor.close();
		return files;
	}

	/**
	 * Builds one PlayInfo for each article in the category that has at least one parsable audio
	 * entry, ordered by descending _ID. The favorites flag picks both the URI and its matching
	 * projection, and it is passed on to each PlayInfo.
	 */
	public static List<PlayInfo> queryAudioForCategory(ContentResolver c, String categoryId, boolean favorites) {
		List<PlayInfo> piList = new ArrayList<PlayInfo>();
		Cursor cursor;
		if ( ! favorites ) {
			// The shared projection constants are cloned, so the query receives a fresh array
			// rather than the static one.
			cursor = c.query(Contract.Articles.CONTENT_URI,
					Contract.Articles.SB_PROJ.clone(), "category_id= ?", 
					new String[] { categoryId }, BaseColumns._ID + " DESC"); 
		}
		else {
			cursor = c.query(Contract.Articles.CONTENT_URI_FAVORITES,
					Contract.Articles.SB_PROJ_FAVORITES.clone(), "category_id= ?", 
					new String[] { categoryId }, BaseColumns._ID + " DESC"); 
		}
		// The audios index is looked up once before the loop and reused for every row.
		int cursorAudiosIdx = cursor.getColumnIndex("audios");
		Contract.Article article;
		Media audio;
		PlayInfo pi;
		String audiosStr;
		while (cursor.moveToNext()) {
			audiosStr = cursor.getString( cursorAudiosIdx );
			MediaList ml = MediaList.fromString( audiosStr );
			if ( ml != null && ml.size() > 0 ) {
				article = Contract.ArticleHelper.fromCursor(cursor);
				// Only the first audio entry of each article is used: an article with three audio
				// entries yields one PlayInfo, for the first.
				audio = ml.getMedias().get( 0 );
				pi = PlayInfo.newArticleAudio(article, audio, favorites);
				piList.add(pi);
			}
		}
		cursor.close();
		return piList; 
	}

	/**
	 * Unlike the category and service variants, this yields one PlayInfo per audio entry of the
	 * matching article, so an article with three audio entries gives three items in stored order.
	 */
	public static List<PlayInfo> queryAudioForArticle(ContentResolver c, String articleId, boolean favorites) {
		List<PlayInfo> piList = new ArrayList<PlayInfo>();
		Cursor cursor;
		if ( ! favorites ) {
			cursor = c.query(Contract.Articles.CONTENT_URI, Contract.Articles.SB_PROJ.clone(),
			                "article_id= ?", new String[] { articleId }, BaseColumns._ID + " DESC"); //NON-NLS
		}
		else {
			cursor = c.query(Contract.Articles.CONTENT_URI_FAVORITES, Contract.Articles.SB_PROJ_FAVORITES.clone(),
			                "article_id= ?", new String[] { articleId }, BaseColumns._ID + " DESC"); //NON-NLS
		}
		int cursorAudiosIdx = cursor.getColumnIndex("audios");
		Contract.Article article;
		PlayInfo pi;
		String audiosStr;
		// only the first matching row is used
		if (cursor.moveToNext()) {
			audiosStr = cursor.getString( cursorAudiosIdx );
			MediaList ml = MediaList.fromString( audiosStr );
			if ( ml != null && ml.size() > 0 ) {
				for ( Media m : ml.getMedias() ) {
					// Each PlayInfo gets the result of its own fromCursor call on the same cursor
					// row.
					article = Contract.ArticleHelper.fromCursor(cursor);
					pi = PlayInfo.newArticleAudio(article, m, favorites);
					piList.add(pi);
				}
			}
		}
		cursor.close();
		return piList; 
	}

	/**
	 * Same as queryAudioForCategory but filtered on the service column, so it spans all categories
	 * of one service; each article again contributes at most its first audio entry.
	 */
	public static List<PlayInfo> queryAudio(ContentResolver c, String service, boolean favorites) {
		List<PlayInfo> piList = new ArrayList<PlayInfo>();
		Cursor cursor;
		if ( ! favorites ) {
			cursor = c.query(Contract.Articles.CONTENT_URI,
					Contract.Articles.SB_PROJ.clone(), "service= ?", 
					new String[] { service }, BaseColumns._ID + " DESC"); 
		}
		else {
			cursor = c.query(Contract.Articles.CONTENT_URI_FAVORITES,
					Contract.Articles.SB_PROJ_FAVORITES.clone(), "service= ?", 
					new String[] { service }, BaseColumns._ID + " DESC"); 
		}
		int cursorAudiosIdx = cursor.getColumnIndex("audios");
		Contract.Article article;
		Media audio;
		PlayInfo pi;
		String audiosStr;
		while (cursor.moveToNext()) {
			audiosStr = cursor.getString( cursorAudiosIdx );
			MediaList ml = MediaList.fromString( audiosStr );
			if ( ml != null && ml.size() > 0 ) {
				article = Contract.ArticleHelper.fromCursor(cursor);
				audio = ml.getMedias().get( 0 );
				pi = PlayInfo.newArticleAudio(article, audio, favorites);
				piList.add(pi);
			}
		}
		cursor.close();
		return piList; 
	}

	/**
	 * Collects audio file names from the audios column of both articles and favorites; a name
	 * found in both tables is stored once.
	 */
	public static Set<String> queryAudioFiles(ContentResolver c) {
		Set<String> files = new HashSet<String>();
		String[] articleProjection = { "audios" };
		Cursor articleCursor = c.query(Contract.Articles.CONTENT_URI, 
				articleProjection, null, null, null );
		while ( articleCursor.moveToNext() ) {
			MediaList ml = MediaList.fromString( articleCursor.getString( 0 ) );
			if ( ml != null && ml.size() > 0 ) {
				for ( Media m : ml.getMedias() ) {
					files.add( m.file );
				}
			}
		}
		articleCursor.close();

		String[] favoritesProjection = { "audios" };
		Cursor favoritesCursor = c.query(Contract.Articles.CONTENT_URI_FAVORITES, 
				favoritesProjection, null, null, null );
		while ( favoritesCursor.moveToNext() ) {
			MediaList ml = MediaList.fromString( favoritesCursor.getString( 0 ) );
			if ( ml != null && ml.size() > 0 ) {
				for ( Media m : ml.getMedias() ) {
					files.add( m.file );
				}
			}
		}
		favoritesCursor.close();

		return files;
	}

	/**
	 * Loader over the favorites of the service named by the app configuration for this activity,
	 * ordered by descending _ID; the caller chooses the projection.
	 */
	public static CursorLoader loaderFavoriteArticles(Activity activity, String[] projection) {
		Uri uri = Contract.Articles.buildFavoritesUri(AppUtil.getCfg(activity)
				.serviceCode());
		CursorLoader cursorLoader = new CursorLoader( activity, uri, projection,
				null, null, BaseColumns._ID + " DESC"); //NON-NLS
		return cursorLoader;
	}

	/**
	 * Fetches every column of the configured service's favorites only to test whether the row
	 * count is above zero.
	 */
	public static boolean hasFavoriteArticles( Context context ) {
		Uri uri = Contract.Articles.buildFavoritesUri(AppUtil.getCfg(context).serviceCode());
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		boolean hasFavorites = c.getCount() > 0;
		c.close();
		return hasFavorites;
	}

	/**
	 * Rows are ordered by _ID, ascending unless the category is the one handled below.
	 */
	public static CursorLoader loaderCategoryArticles(Activity activity, String[] projection, String categoryId) {
		String sortOrder = BaseColumns._ID;
		// this category is listed newest first
		if (categoryId.equals("-70")) {
			sortOrder = sortOrder + " DESC";
		}
		CursorLoader cursorLoader = new CursorLoader(activity, 
				Contract.Articles.buildCategoryUri(categoryId),
				null, // leaving "columns" null just returns all the columns
				null, null, sortOrder);
		return cursorLoader;
	}

	public static CursorLoader loaderArticle(Activity activity, String articleId) {
		CursorLoader cursorLoader = new CursorLoader(
				activity,
				Contract.Articles.buildArticleUri(articleId), 
				null, // leaving "columns" null just returns all the columns.
				"distinct "+"article_id"+", *",
				null,
				null
		);
		return cursorLoader;
	}

	/**
	 * Removes the favorite copy by service and article id, then notifies the category-article URI,
	 * mirroring insertFavoriteArticle.
	 */
	public static void deleteFavoriteArticle(ContentResolver cr,
	                                         String serviceCode, String categoryId,
	                                         String articleId) {
		cr.delete(Contract.Articles.buildFavoriteArticleUri(serviceCode, articleId), null, null);
		cr.notifyChange(Contract.Articles.buildCategoryArticleUri(categoryId, articleId), null);
	}

	/**
	 * Deletes all articles under the category URI; unlike the favorite helpers, no change is
	 * notified here.
	 */
	public static void deleteCategory(ContentResolver cr, String categoryId) {
		cr.delete(Contract.Articles.buildCategoryUri(categoryId), null, null);
	}

	public static void deleteFavoriteArticles(ContentResolver cr, String serviceCode) {
		cr.delete(Contract.Articles.buildFavoritesUri(serviceCode), null, null);
	}
	/**
	 * Keeps only favorites whose starred value equals 1 and deletes the rest, then has
	 * MultimediaOperations remove unstarred favorite photogalleries for the same service.
	 */
	public static void deleteUnstarredFavoriteArticles(ContentResolver cr, String serviceCode) {
		String[] articleSelectionArgs = { "1" }; //NON-NLS
		cr.delete(Contract.Articles.buildFavoritesUri(serviceCode), "starred" + "!= ?", articleSelectionArgs); //NON-NLS
		MultimediaOperations.deleteUnstarredFavoritePhotogalleries(cr, serviceCode);
	}

	/**
	 * Builds, without running, an insert of prepared values into the category URI for use in a
	 * batch.
	 */
	public static ContentProviderOperation operationInsert( String categoryId, ContentValues cv ) {
		return ContentProviderOperation.newInsert( Contract.Articles.buildCategoryUri(categoryId)).
			withValues(cv).
			build();
	}

	/**
	 * Batch form of deleteCategory; because a batch applies its operations in list order, placing
	 * this before inserts for the same category clears the old rows first.
	 */
	public static ContentProviderOperation operationDeleteCategoryArticles( String categoryId ) {
		return ContentProviderOperation.newDelete(Contract.Articles.buildCategoryUri(categoryId)).build();
	}
}
