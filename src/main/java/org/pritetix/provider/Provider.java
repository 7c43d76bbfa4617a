/*
 * Serves an Android ContentProvider over a local SQLite database. A static UriMatcher turns each
 * incoming Uri into an integer code from the nested Query interface, and that code picks a table,
 * view or id filter. Writes go through insert, update and delete, which notify observers of the
 * Uri they were given. applyBatch wraps a list of operations in one transaction that calls back
 * into those same methods. query reads through SelectionBuilder, and for a single article or a
 * day's program schedule it downloads missing data, stores it through insert and reads again.
 * onCreate must run first, since it builds the helper and converter the other methods use.
 */
package org.pritetix.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.common.Stoppable;
import org.pritetix.db.DBOpenHelper;
import org.pritetix.io.feed.ArticleHandler;
import org.pritetix.io.feed.FeedDownloader;
import org.pritetix.io.feed.ProgramHandler;
import org.pritetix.util.FavoriteArticleContentUrlConverter;
import org.pritetix.util.db.SelectionBuilder;
import org.pritetix.util.io.HttpUtil;

import unnamed.WidgetCategoryContract;

/**
 * ContentProvider over the local SQLite cache of categories, articles, multimedia, programs,
 * clips, alarms, audio records, favorites, widgets and related stories. Each Uri pattern maps to a
 * Provider.Query code. Writes notify observers of the affected Uri, and two query paths fill the
 * cache from the network when it has nothing for the request.
 */
public class Provider extends ContentProvider {

    /**
     * Built once in the static block and shared by every instance. It maps a Uri under the
     * provider authority to a Query code, or to UriMatcher.NO_MATCH (-1). Each dispatching switch
     * in this class ends that value in an UnsupportedOperationException.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Assigned in onCreate. Each CRUD method asks it for the database on every call instead of
     * keeping a database reference of its own.
     */
    private SQLiteOpenHelper dbHelper;
    /**
     * Rewrites the content column of a favorite article before it is stored. Only the
     * FAVORITES_SERVICE_ARTICLES insert uses it.
     */
    private FavoriteArticleContentUrlConverter urlConverter;

    static {
        // NO_MATCH is the code returned for the root node and for any path that ends on a node
        // with no registered code.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each star matches exactly one path segment of any text. So categories/5 maps to
        // CATEGORIES_ID, while categories/5/x matches nothing.
        uriMatcher.addURI("gov.bbg.rfa.news", "categories", Provider.Query.CATEGORIES);
        uriMatcher.addURI("gov.bbg.rfa.news", "categories/*", Provider.Query.CATEGORIES_ID);

        uriMatcher.addURI("gov.bbg.rfa.news", "articles/categories/*/*", Provider.Query.ARTICLES_CATEGORY_ID_ARTICLE_ID);
        uriMatcher.addURI("gov.bbg.rfa.news", "articles/categories/*", Provider.Query.ARTICLES_CATEGORY_ID);
        uriMatcher.addURI("gov.bbg.rfa.news", "articles/*", Provider.Query.ARTICLES_ID);
        uriMatcher.addURI("gov.bbg.rfa.news", "articles", Provider.Query.ARTICLES);

        uriMatcher.addURI("gov.bbg.rfa.news", "multimedia", Provider.Query.MULTIMEDIA);
        uriMatcher.addURI("gov.bbg.rfa.news", "multimedia/*", Provider.Query.MULTIMEDIA_ID);

        uriMatcher.addURI("gov.bbg.rfa.news", "articlemultimedia", Provider.Query.ARTICLE_MULTIMEDIA);

        uriMatcher.addURI("gov.bbg.rfa.news", "programs", Provider.Query.PROGRAMS);
        uriMatcher.addURI("gov.bbg.rfa.news", "programs/date/*", Provider.Query.PROGRAMS_FOR_DATE);
        uriMatcher.addURI("gov.bbg.rfa.news", "programs/*", Provider.Query.PROGRAMS_ID);

        uriMatcher.addURI("gov.bbg.rfa.news", "clips", Provider.Query.CLIPS);
        uriMatcher.addURI("gov.bbg.rfa.news", "clips/*", Provider.Query.CLIPS_ID);

        uriMatcher.addURI("gov.bbg.rfa.news", "alarms", Provider.Query.ALARMS);
        uriMatcher.addURI("gov.bbg.rfa.news", "alarms/*", Provider.Query.ALARMS_ID);

        uriMatcher.addURI("gov.bbg.rfa.news", "audiorecords", Provider.Query.AUDIO_RECORDS);
        uriMatcher.addURI("gov.bbg.rfa.news", "audiorecords/*", Provider.Query.AUDIO_RECORDS_ID);

        // The favorite families share one shape. No segment lists everything, one segment is
        // matched against the service column, and two segments add the item id.
        uriMatcher.addURI("gov.bbg.rfa.news", "favarticles", Provider.Query.FAVORITES_ARTICLES);
        uriMatcher.addURI("gov.bbg.rfa.news", "favarticles/*", Provider.Query.FAVORITES_SERVICE_ARTICLES);
        uriMatcher.addURI("gov.bbg.rfa.news", "favarticles/*/*", Provider.Query.FAVORITES_SERVICE_ARTICLES_ID);

        uriMatcher.addURI("gov.bbg.rfa.news", "favmultimedia", Provider.Query.FAVORITES_MULTIMEDIA);
        uriMatcher.addURI("gov.bbg.rfa.news", "favmultimedia/*", Provider.Query.FAVORITES_SERVICE_MULTIMEDIA);
        uriMatcher.addURI("gov.bbg.rfa.news", "favmultimedia/*/*", Provider.Query.FAVORITES_SERVICE_MULTIMEDIA_ID);

        uriMatcher.addURI("gov.bbg.rfa.news", "favarticlemultimedia/", Provider.Query.FAVORITES_ARTICLE_MULTIMEDIA);

        uriMatcher.addURI("gov.bbg.rfa.news", "favprograms", Provider.Query.FAVORITES_PROGRAMS);
        uriMatcher.addURI("gov.bbg.rfa.news", "favprograms/*", Provider.Query.FAVORITES_SERVICE_PROGRAMS);
        uriMatcher.addURI("gov.bbg.rfa.news", "favprograms/*/*", Provider.Query.FAVORITES_SERVICE_PROGRAMS_ID);

        uriMatcher.addURI("gov.bbg.rfa.news", "favclips", Provider.Query.FAVORITES_CLIPS);
        uriMatcher.addURI("gov.bbg.rfa.news", "favclips/*", Provider.Query.FAVORITES_SERVICE_CLIPS);
        uriMatcher.addURI("gov.bbg.rfa.news", "favclips/*/*", Provider.Query.FAVORITES_SERVICE_CLIPS_ID);

        uriMatcher.addURI("gov.bbg.rfa.news", "widgets", Provider.Query.WIDGETS);
        uriMatcher.addURI("gov.bbg.rfa.news", "widgets/*", Provider.Query.WIDGETS_ID);
        uriMatcher.addURI("gov.bbg.rfa.news", "widgetcategory", Provider.Query.WIDGET_CATEGORY);
        uriMatcher.addURI("gov.bbg.rfa.news", "widgetcategory/*", Provider.Query.WIDGET_CATEGORY_ID);

        uriMatcher.addURI("gov.bbg.rfa.news", "relatedstories", Provider.Query.RELATED_STORIES);
        uriMatcher.addURI("gov.bbg.rfa.news", "relatedstories/*", Provider.Query.RELATED_STORIES_ID);
    }

    /**
     * Builds the helper and converter the other methods depend on. Returning true tells the
     * platform the provider started.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DBOpenHelper(getContext());
        urlConverter = new FavoriteArticleContentUrlConverter(getContext());
        return true;
    }

    /**
     * Returns a dir MIME type for codes that can yield many rows and an item type for codes naming
     * one row. Favorite codes reuse the type of the plain entity, so FAVORITES_SERVICE_ARTICLES_ID
     * reports the same item type as ARTICLES_ID.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case Provider.Query.CATEGORIES:
                return "vnd.android.cursor.dir/vnd.pritetix.category";
            case Provider.Query.CATEGORIES_ID:
                return "vnd.android.cursor.item/vnd.pritetix.category";
            case Provider.Query.ARTICLES:
                return "vnd.android.cursor.dir/vnd.pritetix.article";
            case Provider.Query.ARTICLES_ID:
                return "vnd.android.cursor.item/vnd.pritetix.article";
            case Provider.Query.ARTICLES_CATEGORY_ID:
                return "vnd.android.cursor.dir/vnd.pritetix.article";
            case Provider.Query.ARTICLES_CATEGORY_ID_ARTICLE_ID:
                return "vnd.android.cursor.item/vnd.pritetix.article";
            case Provider.Query.MULTIMEDIA:
                return "vnd.android.cursor.dir/vnd.pritetix.multimedia";
            case Provider.Query.MULTIMEDIA_ID:
                return "vnd.android.cursor.item/vnd.pritetix.multimedia";
            case Provider.Query.ARTICLE_MULTIMEDIA:
                return "vnd.android.cursor.dir/vnd.pritetix.articlemultimedia";
            case Provider.Query.PROGRAMS:
                return "vnd.android.cursor.dir/vnd.pritetix.program";
            case Provider.Query.PROGRAMS_ID:
                return "vnd.android.cursor.item/vnd.pritetix.program";
            case Provider.Query.PROGRAMS_FOR_DATE:
                return "vnd.android.cursor.dir/vnd.pritetix.program";
            case Provider.Query.CLIPS:
                return "vnd.android.cursor.dir/vnd.pritetix.clip";
            case Provider.Query.CLIPS_ID:
                return "vnd.android.cursor.item/vnd.pritetix.clip";
            case Provider.Query.ALARMS:
                return "vnd.android.cursor.dir/vnd.pritetix.alarm";
            case Provider.Query.ALARMS_ID:
                return "vnd.android.cursor.item/vnd.pritetix.alarm";
            case Provider.Query.AUDIO_RECORDS:
                return "vnd.android.cursor.dir/vnd.pritetix.audiorecord";
            case Provider.Query.AUDIO_RECORDS_ID:
                return "vnd.android.cursor.item/vnd.pritetix.audiorecord";
            case Provider.Query.FAVORITES_ARTICLES:
                return "vnd.android.cursor.dir/vnd.pritetix.article";
            case Provider.Query.FAVORITES_SERVICE_ARTICLES:
                return "vnd.android.cursor.dir/vnd.pritetix.article";
            case Provider.Query.FAVORITES_SERVICE_ARTICLES_ID:
                return "vnd.android.cursor.item/vnd.pritetix.article";
            case Provider.Query.FAVORITES_MULTIMEDIA:
                return "vnd.android.cursor.dir/vnd.pritetix.multimedia";
            case Provider.Query.FAVORITES_SERVICE_MULTIMEDIA:
                return "vnd.android.cursor.dir/vnd.pritetix.multimedia";
            case Provider.Query.FAVORITES_SERVICE_MULTIMEDIA_ID:
                return "vnd.android.cursor.item/vnd.pritetix.multimedia";
            case Provider.Query.FAVORITES_ARTICLE_MULTIMEDIA:
                return "vnd.android.cursor.dir/vnd.pritetix.articlemultimedia";
            case Provider.Query.FAVORITES_PROGRAMS:
                return "vnd.android.cursor.dir/vnd.pritetix.program";
            case Provider.Query.FAVORITES_SERVICE_PROGRAMS:
                return "vnd.android.cursor.dir/vnd.pritetix.program";
            case Provider.Query.FAVORITES_SERVICE_PROGRAMS_ID:
                return "vnd.android.cursor.item/vnd.pritetix.program";
            case Provider.Query.FAVORITES_CLIPS:
                return "vnd.android.cursor.dir/vnd.pritetix.clip";
            case Provider.Query.FAVORITES_SERVICE_CLIPS:
                return "vnd.android.cursor.dir/vnd.pritetix.clip";
            case Provider.Query.FAVORITES_SERVICE_CLIPS_ID:
                return "vnd.android.cursor.item/vnd.pritetix.clip";
            case Provider.Query.WIDGETS:
                return "vnd.android.cursor.dir/vnd.pritetix.widget";
            case Provider.Query.WIDGETS_ID:
                return "vnd.android.cursor.item/vnd.pritetix.widget";
            case Provider.Query.WIDGET_CATEGORY:
                return "vnd.android.cursor.dir/vnd.pritetix.widgetcategory";
            case Provider.Query.WIDGET_CATEGORY_ID:
                return "vnd.android.cursor.item/vnd.pritetix.widgetcategory";
            case Provider.Query.RELATED_STORIES:
                return "vnd.android.cursor.dir/vnd.pritetix.relatedstories";
            case Provider.Query.RELATED_STORIES_ID:
                return "vnd.android.cursor.item/vnd.pritetix.relatedstories";
            // Any unregistered Uri, including NO_MATCH, is rejected here instead of getting a null
            // type.
            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }
    }

    /**
     * Chooses the table from the Uri code, writes the row, notifies observers and returns a Uri
     * for the new row. That Uri is built from keys in values, or from the SQLite row id for alarms
     * and audio records. insertOrThrow cases raise SQLException on a constraint failure.
     * insertWithOnConflict with CONFLICT_REPLACE deletes a clashing row and inserts the new one.
     * Codes not listed, such as CATEGORIES_ID, are rejected.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        // The helper keeps the opened database between calls, so asking for it on each insert does
        // not reopen the file.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case Provider.Query.CATEGORIES:
                db.insertOrThrow("category", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The row's own category_id key, not the SQLite row id, identifies the new
                // category in the returned Uri.
                result = Contract.Categories.buildCategoryUri(values.getAsString("category_id"));
                break;
            case Provider.Query.ARTICLES_ID:
                db.insertOrThrow("article", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Contract.Articles.createArticleUri(values.getAsString("article_id"));
                break;
            // loadArticle stores fetched articles through this case. Besides the request Uri it
            // notifies the category's own Uri, so observers registered on that category learn its
            // articles changed.
            case Provider.Query.ARTICLES_CATEGORY_ID:
                db.insertOrThrow("article", null, values);
                String categoryId = values.getAsString("category_id");
                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(Contract.Categories.buildCategoryUri(categoryId), null);
                result = Contract.Articles.buildCategoryUri(categoryId);
                break;
            case Provider.Query.MULTIMEDIA:
                // Replacing on conflict lets the same multimedia item be stored again with fresh
                // values without a duplicate-key error.
                db.insertWithOnConflict("multimedia", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Contract.Multimedias.getMultimediaUri(values.getAsString("multimedia_id"));
                break;
            case Provider.Query.ARTICLE_MULTIMEDIA:
                db.insertWithOnConflict("article_multimedia", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Contract.ArticleMultimedias.createArticleUri(values.getAsString("article_id"), values.getAsString("multimedia_id"));
                break;
            // Each row of a downloaded schedule arrives here through insertPrograms and
            // applyBatch. The Uri is returned unchanged because no per-program Uri is built. A
            // constraint failure throws, which rolls back the whole batch.
            case Provider.Query.PROGRAMS_FOR_DATE:
                db.insertOrThrow("program", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = uri;
                break;
            case Provider.Query.CLIPS:
                db.insertOrThrow("clip", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Contract.Clips.getClipUri(values.getAsString("clip_id"));
                break;
            case Provider.Query.ALARMS:
                // insertOrThrow returns the new SQLite row id, which becomes the last segment of
                // the returned Uri. For example, row id 12 yields the alarm Uri for 12, and
                // ALARMS_ID reads, updates and deletes later filter on that _id.
                long id = db.insertOrThrow("alarm", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Contract.Alarms.buildAlarmUri(id);
                break;
            case Provider.Query.AUDIO_RECORDS:
                // Same pattern as alarms: the returned Uri carries the records row id that
                // AUDIO_RECORDS_ID filters on _id.
                long audioRecordId = db.insertOrThrow("records", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Contract.AudioRecords.buildAudioRecordUri(audioRecordId);
                break;
            case Provider.Query.FAVORITES_SERVICE_ARTICLES:
                // The stored content is the converter's output, not the caller's text. The
                // caller's ContentValues object is changed in place, so it also holds the
                // converted content after the call.
                String articleContent = values.getAsString("content");
                articleContent = urlConverter.convert(articleContent);
                values.put("content", articleContent);

                // CONFLICT_REPLACE lets a favorite be saved again, overwriting the earlier stored
                // copy instead of failing.
                db.insertWithOnConflict("favorite_article", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                String articleId = values.getAsString("article_id");
                String service = values.getAsString("service");
                result = Contract.Articles.getFavoriteArticleUri(service, articleId);
                break;
            case Provider.Query.FAVORITES_SERVICE_MULTIMEDIA:
                // Replaces on conflict like the favorite article case, but stores the content
                // column as given, with no conversion.
                db.insertWithOnConflict("favorite_multimedia", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                String multimediaId = values.getAsString("multimedia_id");
                String multimediaService = values.getAsString("service");

                result = Contract.Multimedias.getFavoriteMultimediaItemUri(multimediaService, multimediaId);
                break;
            case Provider.Query.FAVORITES_ARTICLE_MULTIMEDIA:
                // This link table, and the favorite program and clip tables below, use
                // insertOrThrow. Saving the same favorite twice therefore raises SQLException
                // whenever the schema declares a unique key.
                db.insertOrThrow("favorite_article_multimedia", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                String id1 = values.getAsString("article_id");
                String id2 = values.getAsString("multimedia_id");
                result = Contract.ArticleMultimedias.createFavoriteArticleUri(id1, id2);
                break;
            case Provider.Query.FAVORITES_SERVICE_PROGRAMS:
                db.insertOrThrow("favorite_program", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                String serviceCode = values.getAsString("service");
                String programId = values.getAsString("program_id");
                result = Contract.Programs.getProgramUri(serviceCode, programId);
                break;
            case Provider.Query.FAVORITES_SERVICE_CLIPS:
                db.insertOrThrow("favorite_clip", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                String service_clip = values.getAsString("service");
                String clip_id = values.getAsString("clip_id");
                result = Contract.Clips.getFavoriteClipUri(service_clip, clip_id);
                break;
            case Provider.Query.WIDGET_CATEGORY:
                // The widget id is read before the insert. Besides the widget-category Uri, the
                // widget's own Uri is notified so observers of that widget row see that its
                // categories changed.
                String widget_id = values.getAsString("widget_id");
                db.insertWithOnConflict("widget_category", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(Contract.Widgets.buildWidgetUri(widget_id), null);
                result = WidgetCategoryContract.buildWidgetCategoryUri(values.getAsString("widget_id"),
                        values.getAsString("category_id"));
                break;
            // The collection and single-widget codes insert the same way. The widget_id in values,
            // not the Uri segment, decides which row is written or replaced.
            case Provider.Query.WIDGETS:
            case Provider.Query.WIDGETS_ID:
                db.insertWithOnConflict("widget", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Contract.Widgets.buildWidgetUri(values.getAsString("widget_id"));
                break;
            case Provider.Query.RELATED_STORIES:
            // As with widgets, any Uri segment is ignored, and story_id from values names the
            // returned Uri.
            case Provider.Query.RELATED_STORIES_ID:
                db.insertWithOnConflict("related_stories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Contract.RelatedStories.buildRelatedStoriesUri(values.getAsString("story_id"));
                break;
            // Unknown codes throw before any write or notification, though the writable database
            // has already been obtained.
            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }
        return result;
    }

    /**
     * Removes rows and returns how many went. CATEGORIES is handled as a transactional purge of
     * two tables. Every other supported code builds a SelectionBuilder whose Uri filters are
     * joined with the caller's selection s and selectionArgs. Codes with no mapping, such as
     * CATEGORIES_ID or ARTICLES_ID, throw UnsupportedOperationException before anything is
     * deleted.
     */
    @Override
    public int delete(Uri uri, String s, String[] selectionArgs) {
        int numRowsDeleted;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case Provider.Query.CATEGORIES:
                // Both deletes run in one transaction: if either throws, endTransaction without
                // success rolls both back. The caller's selection and arguments are ignored here.
                // Every category row goes, along with every article whose category_id is not -70.
                db.beginTransaction();
                try {
                    String deleteExpression = "category_id!=?";
                    // Articles with a NULL category_id also survive, since NULL != ? is not true
                    // in SQL. Example: 30 articles with 5 in category -70, plus 8 categories,
                    // returns 25 + 8 = 33.
                    numRowsDeleted = db.delete("article", deleteExpression, new String[]{"-70"});
                    numRowsDeleted += db.delete("category", null, null);
                    db.setTransactionSuccessful();

                    // Observers of the whole article and category collections are notified, not
                    // just the request Uri.
                    getContext().getContentResolver().notifyChange(Contract.Articles.CONTENT_URI, null);
                    getContext().getContentResolver().notifyChange(Contract.Categories.CONTENT_URI, null);
                } finally {
                    db.endTransaction();
                }
                break;
            default:
                // Re-matches the Uri to choose a table and Uri-derived filters. The inner default
                // rejects every code that has no delete mapping.
                SelectionBuilder builder = new SelectionBuilder();
                switch (uriMatcher.match(uri)) {
                    case Provider.Query.ARTICLES_CATEGORY_ID:
                        builder = builder.table("article")
                                .whereEquals("category_id", Contract.Articles.getCategoryId(uri));
                        break;
                    case Provider.Query.MULTIMEDIA:
                        // No filter comes from the Uri here, so only the caller's selection
                        // narrows which multimedia rows are deleted. The same holds for the other
                        // table-only cases below.
                        builder = builder.table("multimedia");
                        break;
                    case Provider.Query.ARTICLE_MULTIMEDIA:
                        builder = builder.table("article_multimedia");
                        break;
                    case Provider.Query.AUDIO_RECORDS:
                        builder = builder.table("records");
                        break;
                    case Provider.Query.AUDIO_RECORDS_ID:
                        // Matched on the SQLite _id, the same id insert put into the returned
                        // audio record Uri.
                        builder = builder.table("records")
                                .whereEquals("_id", Contract.AudioRecords.getAudioRecordId(uri));
                        break;
                    case Provider.Query.PROGRAMS:
                        builder = builder.table("program");
                        break;
                    case Provider.Query.ALARMS:
                        builder = builder.table("alarm");
                        break;
                    case Provider.Query.ALARMS_ID:
                        // Alarms are likewise deleted by the row id that insert returned in the
                        // alarm Uri.
                        builder = builder.table("alarm")
                                .whereEquals("_id", Contract.Alarms.getAlarmId(uri));
                        break;
                    case Provider.Query.CLIPS:
                        builder = builder.table("clip");
                        break;
                    case Provider.Query.FAVORITES_SERVICE_ARTICLES:
                        // The first Uri segment is compared with the service column. So
                        // favarticles/S removes all favorite articles of service S, while the
                        // two-segment form below removes a single one.
                        builder = builder.table("favorite_article")
                                .whereEquals("service",
                                        Contract.Articles.getService(uri));
                        break;
                    case Provider.Query.FAVORITES_SERVICE_ARTICLES_ID:
                        builder = builder.table("favorite_article")
                                .whereEquals("service", Contract.Articles.getService(uri))
                                .whereEquals("article_id", Contract.Articles.getArticleId(uri));
                        break;
                    case Provider.Query.FAVORITES_SERVICE_MULTIMEDIA:
                        // The segment returned by getMultimediaId is compared with the service
                        // column, just as in the query and update cases for this code.
                        builder = builder.table("favorite_multimedia")
                                .whereEquals("service",
                                        Contract.Multimedias.getMultimediaId(uri));
                        break;
                    case Provider.Query.FAVORITES_SERVICE_MULTIMEDIA_ID:
                        builder = builder.table("favorite_multimedia")
                                .whereEquals("service",
                                        Contract.Multimedias.getMultimediaId(uri))
                                .whereEquals("multimedia_id",
                                        Contract.Multimedias.getFavoriteMultimediaId(uri));
                        break;
                    case Provider.Query.FAVORITES_ARTICLE_MULTIMEDIA:
                        builder = builder.table("favorite_article_multimedia");
                        break;
                    case Provider.Query.WIDGET_CATEGORY_ID:
                        // Deletes all category links of one widget, selected by the widget id in
                        // the Uri.
                        builder = builder.table("widget_category")
                                .whereEquals("widget_id", Contract.Widgets.getWidgetId(uri));
                        break;
                    case Provider.Query.WIDGET_CATEGORY:
                        builder = builder.table("widget_category");
                        break;
                    case Provider.Query.FAVORITES_SERVICE_PROGRAMS:
                        builder = builder.table("favorite_program")
                                .whereEquals("service",
                                        Contract.Programs.getService(uri));
                        break;
                    case Provider.Query.FAVORITES_SERVICE_PROGRAMS_ID:
                        builder = builder.table("favorite_program")
                                .whereEquals("service",
                                        Contract.Programs.getService(uri))
                                .whereEquals("program_id",
                                        Contract.Programs.getProgramId(uri));
                        break;
                    case Provider.Query.FAVORITES_SERVICE_CLIPS:
                        builder = builder.table("favorite_clip")
                                .whereEquals("service",
                                        Contract.Clips.getFavoriteClipId(uri));
                        break;
                    case Provider.Query.FAVORITES_SERVICE_CLIPS_ID:
                        builder = builder.table("favorite_clip")
                                .whereEquals("service",
                                        Contract.Clips.getFavoriteClipId(uri))
                                .whereEquals("clip_id",
                                        Contract.Clips.getClipId(uri));
                        break;
                    case Provider.Query.WIDGETS_ID:
                        builder = builder.table("widget")
                                .whereEquals("widget_id", Contract.Widgets.getWidgetId(uri));
                        break;
                    case Provider.Query.RELATED_STORIES_ID:
                        // story_id from the Uri picks the row, matching the key insert used for
                        // its returned Uri.
                        builder = builder.table("related_stories")
                                .whereEquals("story_id", Contract.RelatedStories.getRelatedStoriesId(uri));
                        break;
                    default:
                        throw new UnsupportedOperationException("Unknown Uri: " + uri);
                }
                // The caller's selection joins whatever Uri filters were set above. Observers of
                // the Uri are notified even when the count is zero.
                numRowsDeleted = builder.where(s, selectionArgs).delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
        }
        return numRowsDeleted;
    }

    /**
     * Updates rows of one table, filtered by ids from the Uri and by the caller's selection, then
     * notifies observers and returns the SQLite row count. Only the codes below can be updated.
     * Any other code, including collections such as ARTICLES, throws before any row changes and
     * sends no notification.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SelectionBuilder builder = new SelectionBuilder();
        int numRowsUpdated;
        switch (uriMatcher.match(uri)) {
            case Provider.Query.MULTIMEDIA_ID:
                numRowsUpdated = builder
                        .table("multimedia")
                        .whereEquals("multimedia_id",
                                Contract.Multimedias.getFavoriteMultimediaId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            // Categories can be updated only one at a time by category_id; the CATEGORIES
            // collection code is not handled here.
            case Provider.Query.CATEGORIES_ID:
                numRowsUpdated = builder
                        .table("category")
                        .whereEquals("category_id",
                                Contract.Categories.getCategoryId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            case Provider.Query.AUDIO_RECORDS_ID:
                numRowsUpdated = builder
                        .table("records")
                        .whereEquals("_id",
                                Contract.AudioRecords.getAudioRecordId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            case Provider.Query.PROGRAMS_ID:
                // Programs are matched by their program_id key, not by the SQLite _id that alarms
                // and audio records use.
                numRowsUpdated = builder
                        .table("program")
                        .whereEquals("program_id",
                                Contract.Programs.getProgramId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            case Provider.Query.CLIPS_ID:
                numRowsUpdated = builder
                        .table("clip")
                        .whereEquals("clip_id",
                                Contract.Clips.getClipId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            case Provider.Query.ALARMS_ID:
                numRowsUpdated = builder
                        .table("alarm")
                        .whereEquals("_id",
                                Contract.Alarms.getAlarmId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            case Provider.Query.FAVORITES_SERVICE_ARTICLES_ID:
                // Both service and article_id must match, so updating a favorite article needs the
                // two-segment Uri.
                numRowsUpdated = builder
                        .table("favorite_article")
                        .whereEquals("service",
                                Contract.Articles.getService(uri))
                        .whereEquals("article_id",
                                Contract.Articles.getArticleId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            case Provider.Query.FAVORITES_SERVICE_MULTIMEDIA:
                numRowsUpdated = builder
                        .table("favorite_multimedia")
                        .whereEquals("service",
                                Contract.Multimedias.getMultimediaId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            case Provider.Query.FAVORITES_SERVICE_MULTIMEDIA_ID:
                numRowsUpdated = builder
                        .table("favorite_multimedia")
                        .whereEquals("service",
                                Contract.Multimedias.getMultimediaId(uri))
                        .whereEquals("multimedia_id",
                                Contract.Multimedias.getFavoriteMultimediaId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            case Provider.Query.FAVORITES_SERVICE_PROGRAMS_ID:
                numRowsUpdated = builder
                        .table("favorite_program")
                        .whereEquals("service",
                                Contract.Programs.getService(uri))
                        .whereEquals("program_id",
                                Contract.Programs.getProgramId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            case Provider.Query.FAVORITES_SERVICE_CLIPS_ID:
                numRowsUpdated = builder
                        .table("favorite_clip")
                        .whereEquals("service",
                                Contract.Clips.getFavoriteClipId(uri))
                        .whereEquals("clip_id",
                                Contract.Clips.getClipId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            case Provider.Query.FAVORITES_SERVICE_CLIPS:
                numRowsUpdated = builder
                        .table("favorite_clip")
                        .whereEquals("service",
                                Contract.Programs.getService(uri))
                        .whereEquals("service",
                                Contract.Clips.getFavoriteClipId(uri))
                        .where(s, selectionArgs)
                        .update(db, contentValues);
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }
        // Runs for every handled code, even when numRowsUpdated is zero, so observers may re-query
        // with nothing changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return numRowsUpdated;
    }

    /**
     * Returns a cursor for the matched Uri. A caller that passes no projection gets a cloned
     * default column list for the article, multimedia, program and clip families; other codes keep
     * projection null. ARTICLES_ID and PROGRAMS_FOR_DATE have their own fallback logic. Every
     * other code goes through one SelectionBuilder joined with the caller's where and whereArgs,
     * and gets a notification Uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int match = uriMatcher.match(uri);

        if (projection == null) {
            switch (match) {
                case Provider.Query.ARTICLES:
                case Provider.Query.ARTICLES_CATEGORY_ID:
                case Provider.Query.ARTICLES_CATEGORY_ID_ARTICLE_ID:
                case Provider.Query.FAVORITES_SERVICE_ARTICLES:
                case Provider.Query.FAVORITES_SERVICE_ARTICLES_ID:
                    // Each default is a clone, so nothing done to the array during the query can
                    // alter the shared PROJECTION constant.
                    projection = Contract.Articles.PROJECTION.clone();
                    break;
                case Provider.Query.MULTIMEDIA:
                case Provider.Query.MULTIMEDIA_ID:
                case Provider.Query.FAVORITES_SERVICE_MULTIMEDIA:
                case Provider.Query.FAVORITES_SERVICE_MULTIMEDIA_ID:
                    projection = Contract.Multimedias.PROJECTION.clone();
                    break;
                case Provider.Query.PROGRAMS_ID:
                case Provider.Query.PROGRAMS:
                case Provider.Query.PROGRAMS_FOR_DATE:
                case Provider.Query.FAVORITES_SERVICE_PROGRAMS:
                case Provider.Query.FAVORITES_SERVICE_PROGRAMS_ID:
                    projection = Contract.Programs.PROJECTION.clone();
                    break;
                case Provider.Query.CLIPS:
                case Provider.Query.CLIPS_ID:
                case Provider.Query.FAVORITES_SERVICE_CLIPS:
                case Provider.Query.FAVORITES_SERVICE_CLIPS_ID:
                    projection = Contract.Clips.PROJECTION.clone();
                    break;
            }
        }

        Cursor result;
        switch (match) {
            // ARTICLES_ID is not among the projection defaults above, so with no caller projection
            // the ternary supplies Articles.PROJECTION. starred counts favorite_article rows with
            // the same article id, giving 0 when it is not a favorite. This path ignores the
            // caller's where and whereArgs, and its cursor gets no notification Uri.
            case Provider.Query.ARTICLES_ID:
                result = new SelectionBuilder().table("article")
                        .map("starred", "(SELECT COUNT(favorite_article.article_id) FROM favorite_article WHERE favorite_article.article_id=article.article_id)")
                        .map("photogalleries_count", "(SELECT COUNT(1) FROM article_multimedia WHERE article_multimedia.article_id=article.article_id)")
                        .whereEquals("article_id", Contract.Articles.getArticleId(uri))
                        .querySingleRow(db, projection == null ? Contract.Articles.PROJECTION.clone() : projection, sortOrder);

                // Anything other than exactly one row counts as a miss. The lookup order is the cached article, then the stored
                // favorite copy, then a network fetch followed by a fresh read of the article
                // table.
                if (result.getCount() != 1) {
                    result.close();
                    // The favorite copy counts its galleries in favorite_article_multimedia, where
                    // favorite links are stored, not in article_multimedia.
                    result = new SelectionBuilder().table("favorite_article")
                            .map("photogalleries_count", "(SELECT COUNT(1) FROM favorite_article_multimedia WHERE favorite_article_multimedia.article_id=favorite_article.article_id)")
                            .whereEquals("article_id", Contract.Articles.getArticleId(uri))
                            .querySingleRow(db, projection == null ? Contract.Articles.PROJECTION.clone() : projection, sortOrder);
                    if (result.getCount() != 1) {
                        result.close();
                        try {
                            // Network and insert failures are logged and swallowed, so the read
                            // below still runs. If loadArticle stored nothing, the caller gets an
                            // empty cursor instead of an exception.
                            loadArticle(Contract.Articles.getArticleId(uri));
                        } catch (Exception e) {
                            Log.e(Provider.class.getSimpleName(), e.getMessage(), e);
                        }

                        // The fresh read looks only in the article table, where loadArticle's
                        // inserts land. It uses the same starred and gallery-count mappings as the
                        // first lookup.
                        result = new SelectionBuilder().table("article")
                                .whereEquals("article_id", Contract.Articles.getArticleId(uri))
                                .map("starred", "(SELECT COUNT(favorite_article.article_id) FROM favorite_article WHERE favorite_article.article_id=article.article_id)")
                                .map("photogalleries_count", "(SELECT COUNT(1) FROM article_multimedia WHERE article_multimedia.article_id=article.article_id)")
                                .querySingleRow(db, projection == null ? Contract.Articles.PROJECTION.clone() : projection, sortOrder);
                    }
                }
                break;
            case Provider.Query.PROGRAMS_FOR_DATE:

                // The date segment is used as given: as the feed_date filter value, appended to
                // the download URL, and as the date for the inserted rows' Uri.
                String date = Contract.Programs.getDate(uri);

                // Kept final and reused for the second read after the download, so both reads
                // carry the same feed_date filter and mapped columns. The caller's where and
                // whereArgs are never applied on this path.
                final SelectionBuilder builder = new SelectionBuilder();
                builder.table("program")
                        .where("feed_date=?", new String[]{date})
                        .map("starred", "(SELECT COUNT(*) FROM favorite_program WHERE favorite_program.program_id=program.program_id)")
                        .map("notification", "(SELECT COUNT(*) FROM alarm WHERE alarm.program_id=program.program_id)");

                result = builder.query(db, projection, sortOrder);
                // Only an empty result triggers the download, so a date with a cached schedule
                // never reaches the network here.
                if (result.getCount() == 0) {
                    result.close();

                    // Nothing cached for this date: download the schedule and query again
                    try {
                        HttpClient httpClient = HttpUtil.newHttpClient(getContext(), AppUtil.getCfg(getContext()).userProxyEnabled());

                        FeedDownloader<ProgramHandler> feedDownloader = new FeedDownloader<>(httpClient);
                        Cfg cfg = AppUtil.getCfg(getContext());
                        // The date text is appended directly to the configured base URL, with no
                        // separator added.
                        String url = cfg.urlPrograms() + date;
                        String serviceCode = cfg.serviceCode();
                        boolean serviceRtl = cfg.serviceRtl();
                        DateFormat dateFormat = cfg.dateFormatInput();

                        ProgramHandler handler = new ProgramHandler(getContext(), Stoppable.DUMMY, serviceCode, serviceRtl, dateFormat, date);
                        // executeGetGzip fetches the feed and hands it to the handler, whose
                        // getPrograms then supplies the parsed list.
                        feedDownloader.executeGetGzip(url, handler);

                        List<Contract.Program> objects = handler.getPrograms();
                        // An empty parse inserts nothing, so the re-query returns an empty cursor
                        // again and the next query for this date will download again.
                        if (!objects.isEmpty()) {
                            // All programs are written in one transaction through applyBatch. If
                            // any insert throws, none are kept and the exception is logged below.
                            insertPrograms(objects, date);
                        }
                    } catch (Exception e) {
                        Log.e(Provider.class.getSimpleName(), e.getMessage(), e);
                    }

                    // Reads again with the same builder, whether or not the download succeeded.
                    result = builder.query(db, projection, sortOrder);
                }
                // Set on whichever cursor is returned, so a notifyChange on this Uri makes its
                // observers reload.
                result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            default:
                // Re-matches the Uri, and every code reaching this switch reads through
                // queryBuilder. A new code needs a case here and, if it should have a default
                // projection, one in the projection switch above.
                final SelectionBuilder queryBuilder = new SelectionBuilder();
                switch (uriMatcher.match(uri)) {
                    case Provider.Query.CATEGORIES:
                        // article_count is a correlated subquery per category: one with 12 cached
                        // articles reports 12, and one with none reports 0.
                        queryBuilder.table("category")
                                .map("article_count", "(SELECT COUNT(article.article_id) FROM article WHERE article.category_id=category.category_id)");
                        break;
                    case Provider.Query.CATEGORIES_ID:
                        queryBuilder.table("category")
                                .whereEquals("category_id", Contract.Categories.getCategoryId(uri));
                        break;
                    case Provider.Query.ARTICLES:
                        // starred counts favorite_article rows sharing the article_id, so it is 0
                        // for a non-favorite. photogalleries_count counts the article's rows in
                        // article_multimedia.
                        queryBuilder.table("article")
                                .map("starred", "(SELECT COUNT(favorite_article.article_id) FROM favorite_article WHERE favorite_article.article_id=article.article_id)")
                                .map("photogalleries_count", "(SELECT COUNT(1) FROM article_multimedia WHERE article_multimedia.article_id=article.article_id)");
                        break;
                    case Provider.Query.ARTICLES_CATEGORY_ID:
                        queryBuilder.table("article")
                                .map("starred", "(SELECT COUNT(favorite_article.article_id) FROM favorite_article WHERE favorite_article.article_id=article.article_id)")
                                .map("photogalleries_count", "(SELECT COUNT(1) FROM article_multimedia WHERE article_multimedia.article_id=article.article_id)")
                                .whereEquals("category_id", Contract.Articles.getCategoryId(uri));
                        break;
                    case Provider.Query.ARTICLES_CATEGORY_ID_ARTICLE_ID:
                        queryBuilder.table("article")
                                .map("starred", "(SELECT COUNT(favorite_article.article_id) FROM favorite_article WHERE favorite_article.article_id=article.article_id)")
                                .map("photogalleries_count", "(SELECT COUNT(1) FROM article_multimedia WHERE article_multimedia.article_id=article.article_id)")
                                .whereEquals("category_id", Contract.Articles.getCategoryId(uri))
                                .whereEquals("article_id", Contract.Articles.getArticleId(uri));
                        break;
                    case Provider.Query.MULTIMEDIA:
                        queryBuilder.table("multimedia")
                                .map("starred", "(SELECT COUNT(*) FROM favorite_multimedia WHERE favorite_multimedia.multimedia_id=multimedia.multimedia_id)");
                        break;
                    case Provider.Query.MULTIMEDIA_ID:
                        queryBuilder.table("multimedia")
                                .whereEquals("multimedia_id", Contract.Multimedias.getFavoriteMultimediaId(uri))
                                .map("starred", "(SELECT COUNT(*) FROM favorite_multimedia WHERE favorite_multimedia.multimedia_id=multimedia.multimedia_id)");
                        break;
                    case Provider.Query.ARTICLE_MULTIMEDIA:
                        // Reads the v_article_multimedia view, not the article_multimedia table
                        // that insert and delete write.
                        queryBuilder.table("v_article_multimedia");
                        break;
                    case Provider.Query.PROGRAMS:
                        // notification counts alarm rows for the program, so a program with one
                        // alarm set reports 1 and starred counts its favorite_program rows.
                        queryBuilder.table("program")
                                .map("starred", "(SELECT COUNT(*) FROM favorite_program WHERE favorite_program.program_id=program.program_id)")
                                .map("notification", "(SELECT COUNT(*) FROM alarm WHERE alarm.program_id=program.program_id)");
                        break;
                    case Provider.Query.PROGRAMS_ID:
                        queryBuilder.table("program")
                                .whereEquals("program_id", Contract.Programs.getProgramId(uri))
                                .map("starred", "(SELECT COUNT(*) FROM favorite_program WHERE favorite_program.program_id=program.program_id)")
                                .map("notification", "(SELECT COUNT(*) FROM alarm WHERE alarm.program_id=program.program_id)");
                        break;
                    case Provider.Query.CLIPS:
                        queryBuilder.table("clip")
                                .map("starred", "(SELECT COUNT(favorite_clip.clip_id) FROM favorite_clip WHERE favorite_clip.clip_id=clip.clip_id)");
                        break;
                    case Provider.Query.CLIPS_ID:
                        queryBuilder.table("clip")
                                .whereEquals("clip_id", Contract.Clips.getClipId(uri))
                                .map("starred", "(SELECT COUNT(favorite_clip.clip_id) FROM favorite_clip WHERE favorite_clip.clip_id=clip.clip_id)");
                        break;
                    case Provider.Query.ALARMS:
                        queryBuilder.table("alarm");
                        break;
                    case Provider.Query.ALARMS_ID:
                        queryBuilder.table("alarm")
                                .whereEquals("_id", Contract.Alarms.getAlarmId(uri));
                        break;
                    case Provider.Query.AUDIO_RECORDS:
                        queryBuilder.table("records");
                        break;
                    case Provider.Query.AUDIO_RECORDS_ID:
                        queryBuilder.table("records")
                                .whereEquals("_id", Contract.AudioRecords.getAudioRecordId(uri));
                        break;
                    case Provider.Query.FAVORITES_ARTICLES:
                        // The full favorites list maps no counts, unlike the per-service favorite
                        // article queries below.
                        queryBuilder.table("favorite_article");
                        break;
                    case Provider.Query.FAVORITES_SERVICE_ARTICLES:
                        queryBuilder.table("favorite_article")
                                .map("photogalleries_count", "(SELECT COUNT(1) FROM favorite_article_multimedia WHERE favorite_article_multimedia.article_id=favorite_article.article_id)")
                                .whereEquals("service", Contract.Articles.getService(uri));
                        break;
                    case Provider.Query.FAVORITES_SERVICE_ARTICLES_ID:
                        queryBuilder.table("favorite_article")
                                .map("photogalleries_count", "(SELECT COUNT(1) FROM favorite_article_multimedia WHERE favorite_article_multimedia.article_id=favorite_article.article_id)")
                                .whereEquals("service",
                                        Contract.Articles.getService(uri))
                                .whereEquals("article_id",
                                        Contract.Articles.getArticleId(uri));
                        break;
                    case Provider.Query.FAVORITES_MULTIMEDIA:
                        queryBuilder.table("favorite_multimedia");
                        break;
                    case Provider.Query.FAVORITES_SERVICE_MULTIMEDIA:
                        queryBuilder.table("favorite_multimedia")
                                .whereEquals("service",
                                        Contract.Multimedias.getMultimediaId(uri));
                        break;
                    case Provider.Query.FAVORITES_SERVICE_MULTIMEDIA_ID:
                        queryBuilder.table("favorite_multimedia")
                                .whereEquals("service",
                                        Contract.Multimedias.getMultimediaId(uri))
                                .whereEquals("multimedia_id",
                                        Contract.Multimedias.getFavoriteMultimediaId(uri));
                        break;
                    case Provider.Query.FAVORITES_ARTICLE_MULTIMEDIA:
                        // Like the non-favorite link query, this reads a view,
                        // v_favorite_article_multimedia, instead of the table insert writes.
                        queryBuilder.table("v_favorite_article_multimedia");
                        break;
                    case Provider.Query.FAVORITES_PROGRAMS:
                        // For favorite programs only the alarm count is mapped, as notification.
                        queryBuilder.table("favorite_program")
                                .map("notification", "(SELECT COUNT(alarm.program_id) FROM alarm WHERE alarm.program_id=favorite_program.program_id)");
                        break;
                    case Provider.Query.FAVORITES_SERVICE_PROGRAMS:
                        queryBuilder.table("favorite_program")
                                .map("notification", "(SELECT COUNT(alarm.program_id) FROM alarm WHERE alarm.program_id=favorite_program.program_id)")
                                .whereEquals(
                                        "service",
                                        Contract.Programs.getService(uri));
                        break;
                    case Provider.Query.FAVORITES_SERVICE_PROGRAMS_ID:
                        queryBuilder.table("favorite_program")
                                .map("notification", "(SELECT COUNT(alarm.program_id) FROM alarm WHERE alarm.program_id=favorite_program.program_id)")
                                .whereEquals("service",
                                        Contract.Programs.getService(uri))
                                .whereEquals("program_id",
                                        Contract.Programs.getProgramId(uri));
                        break;
                    case Provider.Query.FAVORITES_CLIPS:
                        queryBuilder.table("favorite_clip");
                        break;
                    case Provider.Query.FAVORITES_SERVICE_CLIPS:
                        queryBuilder.table("favorite_clip")
                                .whereEquals("service",
                                        Contract.Clips.getFavoriteClipId(uri));
                        break;
                    case Provider.Query.FAVORITES_SERVICE_CLIPS_ID:
                        queryBuilder.table("favorite_clip")
                                .whereEquals("service",
                                        Contract.Clips.getFavoriteClipId(uri))
                                .whereEquals("clip_id",
                                        Contract.Clips.getClipId(uri));
                        break;
                    case Provider.Query.WIDGETS:
                        queryBuilder.table("widget");
                        break;
                    case Provider.Query.WIDGETS_ID:
                        queryBuilder.table("widget")
                                .whereEquals("widget_id", Contract.Widgets.getWidgetId(uri));
                        break;
                    case Provider.Query.WIDGET_CATEGORY_ID:
                        queryBuilder.table("widget_category")
                                .whereEquals("widget_id", WidgetCategoryContract.getWidgetId(uri));
                        break;
                    case Provider.Query.WIDGET_CATEGORY:
                        queryBuilder.table("widget_category");
                        break;
                    case Provider.Query.RELATED_STORIES:
                        queryBuilder.table("related_stories");
                        break;
                    case Provider.Query.RELATED_STORIES_ID:
                        queryBuilder.table("related_stories")
                                .whereEquals("story_id", Contract.RelatedStories.getRelatedStoriesId(uri));
                        break;
                    default:
                        throw new UnsupportedOperationException("Unknown Uri: " + uri);
                }

                // The caller's where and whereArgs are joined with any Uri filter set above before
                // the query runs.
                result = queryBuilder.where(where, whereArgs)
                        .query(db, projection, sortOrder);
                // Ties the cursor to the request Uri, so notifyChange calls like those in insert,
                // update and delete make observers reload.
                result.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return result;
    }

    /**
     * Runs every operation inside one transaction on the writable database. Each
     * ContentProviderOperation calls back into insert, update or delete here; those calls get the
     * same database from the helper, so their writes join this transaction. Each operation also
     * receives the results gathered so far for back references. If any operation throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back the whole batch, and the
     * exception reaches the caller.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentProviderResult[] results;
        db.beginTransaction();
        try {
            final int size = operations.size();
            results = new ContentProviderResult[size];
            // results fills in order, so operation i can only refer back to entries below index i.
            for (int i = 0; i < size; i++) {
                ContentProviderOperation operation = operations.get(i);
                results[i] = operation.apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    /**
     * Turns each parsed program into an insert aimed at that day's date Uri, so every row goes
     * through the PROGRAMS_FOR_DATE case of insert. The inserts then run as one batch: three
     * programs mean three inserts in one transaction that commit together or not at all. Its only
     * caller skips empty lists.
     */
    private void insertPrograms(List<Contract.Program> objects, String date) throws OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Iterator<Contract.Program> iterator = objects.iterator();
        while (iterator.hasNext()) {
            Contract.Program object = iterator.next();
            ContentValues contentValues = Contract.ProgramHelper.toContentValues(object);
            operations.add(ContentProviderOperation.newInsert(Contract.Programs.buildDateUri(date))
                    .withValues(contentValues)
                    .build());
        }

        applyBatch(operations);
    }

    /**
     * Fetches one article from the network and stores it. A new Cfg builds the URL from the
     * article id, and an ArticleHandler given category id -60 parses the feed. Each parsed article
     * is inserted through the ARTICLES_CATEGORY_ID case under category -60, which uses
     * insertOrThrow and notifies both the category's article Uri and the category Uri. Exceptions
     * propagate to query, and articles inserted before a failure stay stored.
     */
    private void loadArticle(String articleId) {
        HttpClient httpClient = HttpUtil.newHttpClient(getContext(), AppUtil.getCfg(getContext()).userProxyEnabled());

        FeedDownloader<ArticleHandler> feedDownloader = new FeedDownloader<>(httpClient);
        Cfg cfg = new Cfg((App) getContext().getApplicationContext(), 0);
        String url = cfg.urlArticle(articleId);
        String serviceCode = cfg.serviceCode();
        boolean serviceRtl = cfg.serviceRtl();
        DateFormat dateFormat = cfg.dateFormatInput();

        ArticleHandler handler = new ArticleHandler(getContext(), Stoppable.DUMMY,
                serviceCode, serviceRtl, "-60", dateFormat);
        // A plain GET, whereas the program schedule download uses executeGetGzip.
        feedDownloader.executeGet(url, handler);
        List<Contract.Article> articles = handler.getArticles();
        // An empty list leaves the database unchanged, and the query's final read then finds no
        // row.
        for (Contract.Article a : articles) {
            Uri uri = Contract.Articles.buildCategoryUri("-60");
            ContentValues contentValues = Contract.ArticleHelper.toContentValues(a);
            insert(uri, contentValues);
        }
    }


/**
 * Integer codes that uriMatcher returns and every switch in Provider dispatches on. Each entity
 * takes its own block of hundreds: the collection sits at the round number and the single item one
 * above, e.g. CLIPS = 500 and CLIPS_ID = 501. All values must stay distinct, since two equal
 * constants in one switch would not compile.
 */
public static interface Query {

	int CATEGORIES = 100;

	int CATEGORIES_ID = 101;

	int ARTICLES = 200;

	int ARTICLES_ID = 201;
	
	/**
	 * Articles of one category, and one article within a category, continue the 200 block after
	 * the single-article code.
	 */
	int ARTICLES_CATEGORY_ID = 202;
	
	int ARTICLES_CATEGORY_ID_ARTICLE_ID = 203;

	int MULTIMEDIA = 300;

	int MULTIMEDIA_ID = 301;

	int ARTICLE_MULTIMEDIA = 350;

	int PROGRAMS = 400;

	int PROGRAMS_ID = 401;
	
	/**
	 * 402 follows PROGRAMS_ID, so the date listing stays inside the program block.
	 */
	int PROGRAMS_FOR_DATE = 402;

	int CLIPS = 500;

	int CLIPS_ID = 501;
	
	/**
	 * Nothing uses the 600s; values need only be distinct, not consecutive.
	 */
	int ALARMS = 700;

	int ALARMS_ID = 701;

	int AUDIO_RECORDS = 800;

	int AUDIO_RECORDS_ID = 801;
	
	//FAVORITES	
	int FAVORITES_ARTICLES = 910;
	
	/**
	 * Derived from the base: 910 + 1 = 911, and the ID code below is 912. Moving
	 * FAVORITES_ARTICLES moves all three together.
	 */
	int FAVORITES_SERVICE_ARTICLES = FAVORITES_ARTICLES + 1;
	
	int FAVORITES_SERVICE_ARTICLES_ID = FAVORITES_SERVICE_ARTICLES + 1;
	
	int FAVORITES_MULTIMEDIA = 920;
	
	/**
	 * 920 + 1 = 921, then 922 for the item code.
	 */
	int FAVORITES_SERVICE_MULTIMEDIA = FAVORITES_MULTIMEDIA + 1;
	
	int FAVORITES_SERVICE_MULTIMEDIA_ID = FAVORITES_SERVICE_MULTIMEDIA + 1;
	
	/**
	 * Stands alone at 930, with no service or id variants.
	 */
	int FAVORITES_ARTICLE_MULTIMEDIA = 930;
	
	int FAVORITES_PROGRAMS = 940;
	
	/**
	 * 940 + 1 = 941, then 942 for the item code.
	 */
	int FAVORITES_SERVICE_PROGRAMS = FAVORITES_PROGRAMS + 1;
	
	int FAVORITES_SERVICE_PROGRAMS_ID = FAVORITES_SERVICE_PROGRAMS + 1;
	
	int FAVORITES_CLIPS = 950;
	
	/**
	 * 950 + 1 = 951, then 952, leaving room below the next base of 1000.
	 */
	int FAVORITES_SERVICE_CLIPS = FAVORITES_CLIPS + 1;
	
	int FAVORITES_SERVICE_CLIPS_ID = FAVORITES_SERVICE_CLIPS + 1;

	/**
	 * Widget, widget-category and related-story codes run consecutively from 1000 to 1005 instead
	 * of each taking its own block.
	 */
	int WIDGETS = 1000;
	
	int WIDGETS_ID = 1001;
	
	int WIDGET_CATEGORY = 1002;
	
	int WIDGET_CATEGORY_ID = 1003;

	int RELATED_STORIES = 1004;

	int RELATED_STORIES_ID = 1005;

}
}
