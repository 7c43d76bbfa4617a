/*
 * Holds the headline rows and multimedia lists built from stored categories and articles, and
 * queues their rebuilding on a dedicated background thread. build posts one shared BuildRunnable,
 * built with this instance, to a Handler bound to its own HandlerThread. The static accessors and
 * query helpers expose fields, settings and provider cursors to code outside the instance. The
 * current HeadlinesHolder is read and replaced only under the object's monitor, so getHolder
 * returns one complete snapshot; at first that snapshot is all empty lists. HeadlinesItem
 * describes one row, and the holder updates the favourite flags of its rows in place.
 */
package org.pritetix.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pritetix.provider.Contract;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.Articles;
import org.pritetix.provider.Contract.Categories;
import org.pritetix.provider.Contract.Category;
import org.pritetix.provider.Contract.Multimedia;

import unnamed.BuildRunnable;

/**
 * Builds the headline lists from the stored categories and articles on a
 * background thread.
 */
public class HeadlinesCache {

    /**
     * Source of resources, configuration and the localized titles of the synthetic categories.
     */
    private Context context;
    private OnBuildCompletionListener onBuildCompletionListener;
    /**
     * Bound to the looper of the thread started in the constructor; whatever is posted through it
     * runs on that thread, one message at a time.
     */
    private Handler handler;
    /**
     * Starts as six empty lists so getHolder has a holder before the first build; replaced only
     * through setHolder.
     */
    private HeadlinesHolder holder = new HeadlinesHolder(
            Collections.<HeadlinesCache.HeadlinesItem> emptyList(),
            Collections.<HeadlinesCache.HeadlinesItem> emptyList(),
            Collections.<HeadlinesCache.HeadlinesItem> emptyList(),
            Collections.<Contract.Multimedia> emptyList(),
            Collections.<Contract.Multimedia> emptyList(),
            Collections.<Contract.Multimedia> emptyList());
    /**
     * A single instance, so build can remove a pending post of this same runnable before queuing
     * it again.
     */
    private Runnable buildRunnable = new BuildRunnable(this);
    private String categoryId;
    private boolean isTablet = false;
    private boolean rtlEnabled;
    private boolean topStoriesMediumItemEnabled;

    /**
     * Projection used by queryArticlesByCategory; columns outside this list are not available from
     * its cursor.
     */
    private static final String[] articleColumns = {
        "article_id",
        "category_id",
        "title",
        "introduction",
        "thumbnail_url",
        "thumbnail_file",
        "image_file",
        "image_url",
        "image_original_url",
        "image_original_file",
        "publication_date",
        "audios",
        "videos",
        "photogalleries_count",
        "starred",
        "short_url"
    };

    /**
     * One row of a headline list. The type constant says which fields are set: headers and
     * multimedia rows carry only a category, article rows a category, position and article, and
     * groups only a nested items list. categoryPosition is -1 on every row made without an
     * article.
     */
    public static class HeadlinesItem {
        public static final int HEADER = 0;
        public static final int HEADER_MULTIMEDIA = 1;
        public static final int ARTICLE = 2;
        public static final int ARTICLE_NO_IMAGE = 3;
        public static final int MULTIMEDIA = 4;
        public static final int GROUP = 5;
        public static final int ARTICLE_LEADING = 6;
        public static final int ARTICLE_LEADING_NO_IMAGE = 7;

        public int type;
        public Category category;
        public Article article;
        public int categoryPosition;
        public List<HeadlinesItem> items;
        public boolean itemsReversed;

        /**
         * Private, so rows are made only through the factories below, which fix each type's
         * combination of fields.
         */
        private HeadlinesItem(
                int type, int categoryPosition, Category category, Article article, List items) {
            this.type = type;
            this.categoryPosition = categoryPosition;
            this.category = category;
            this.article = article;
            this.items = items;
        }

        public static HeadlinesItem newHeader(Category category) {
            return new HeadlinesItem(HEADER, -1, category, null, null);
        }

        public static HeadlinesItem newHeaderMultimedia(Category category) {
            return new HeadlinesItem(HEADER_MULTIMEDIA, -1, category, null, null);
        }

        /**
         * Chooses ARTICLE_NO_IMAGE only when thumbnailUrl is null; an empty but non-null URL still
         * yields ARTICLE.
         */
        public static HeadlinesItem newArticle(Category category, int categoryPosition, Article article) {
            if (article.thumbnailUrl == null) {
                return new HeadlinesItem(ARTICLE_NO_IMAGE, categoryPosition, category, article, null);
            } else {
                return new HeadlinesItem(ARTICLE, categoryPosition, category, article, null);
            }
        }

        /**
         * Same thumbnail rule as newArticle, producing the two leading row types instead.
         */
        public static HeadlinesItem newLeadingArticle(Category category, int categoryPosition, Article article) {
            if (article.thumbnailUrl == null) {
                return new HeadlinesItem(ARTICLE_LEADING_NO_IMAGE, categoryPosition, category, article, null);
            } else {
                return new HeadlinesItem(ARTICLE_LEADING, categoryPosition, category, article, null);
            }
        }

        public static HeadlinesItem newMultimedia(Category category) {
            return new HeadlinesItem(MULTIMEDIA, -1, category, null, null);
        }

        /**
         * Wraps several rows into one GROUP row; applyFavoriteFlag descends into these nested
         * items.
         */
        public static HeadlinesItem newGroup(List<HeadlinesItem> items) {
            return new HeadlinesItem(GROUP, -1, null, null, items);
        }
    }

    /**
     * One built snapshot: rows in three layouts plus video, photo and combined multimedia lists.
     * timestamp is set at construction and set again whenever a favourite flag changes, so two
     * readings differ if flags were changed in between.
     */
    public static class HeadlinesHolder {
        private List<HeadlinesItem> items;
        private List<HeadlinesItem> itemsGrouppedInPairs;
        private List<HeadlinesItem> itemsGrouppedInTriplets;
        private List<Multimedia> videos;
        private List<Multimedia> photos;
        private List<Multimedia> allMultimedia;
        private long timestamp;

        public HeadlinesHolder(List<HeadlinesItem> itemsGrouppedInPairs, List<HeadlinesItem> itemsGrouppedInTriplets,
                List<HeadlinesItem> items,
                List<Multimedia> videos, List<Multimedia> photos, List<Multimedia> allMultimedia) {
            // The fresh ArrayLists are overwritten right away by the arguments, so the holder
            // keeps the caller's lists themselves. Note the argument order: pairs, triplets and
            // items come first, then videos, photos and all multimedia.
            super();
            this.items = new ArrayList<HeadlinesCache.HeadlinesItem>();
            this.itemsGrouppedInPairs = new ArrayList<HeadlinesCache.HeadlinesItem>();
            this.itemsGrouppedInTriplets = new ArrayList<HeadlinesCache.HeadlinesItem>();
            this.allMultimedia = new ArrayList<Contract.Multimedia>();
            this.videos = new ArrayList<Contract.Multimedia>();
            this.photos = new ArrayList<Contract.Multimedia>();
            this.itemsGrouppedInPairs = itemsGrouppedInPairs;
            this.itemsGrouppedInTriplets = itemsGrouppedInTriplets;
            this.items = items;
            this.videos = videos;
            this.photos = photos;
            this.allMultimedia = allMultimedia;
            this.timestamp = System.currentTimeMillis();
        }

        public List<HeadlinesItem> getItems() {
            return items;
        }

        public List<HeadlinesItem> getItemsGrouppedInPairs() {
            return itemsGrouppedInPairs;
        }

        public List<HeadlinesItem> getItemsGrouppedInTriplets() {
            return itemsGrouppedInTriplets;
        }

        public List<Multimedia> getPhotos() {
            return photos;
        }

        public List<Multimedia> getVideos() {
            return videos;
        }

        public List<Multimedia> getAllMultimedia() {
            return allMultimedia;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Walks only the items list, recursing into GROUP rows, and marks every matching article,
         * not just the first.
         */
        public void setFavoriteArticle(String articleId) {
            applyFavoriteFlag(items, articleId, true);
        }

        /**
         * Every match is flagged and refreshes the timestamp; each article in the list must have a
         * non-null articleId, or equals throws.
         */
        private void applyFavoriteFlag(List<HeadlinesItem> list, String articleId, boolean value) {
            for (HeadlinesItem item : list) {
                if (item.article != null && item.article.articleId.equals(articleId)) {
                    item.article.starred = value;
                    timestamp = System.currentTimeMillis();
                }
                if (item.items != null) {
                    applyFavoriteFlag(item.items, articleId, value);
                }
            }
        }

        public void unsetFavoriteArticle(String articleId) {
            applyFavoriteFlag(items, articleId, false);
        }

        /**
         * Stops at the first video with this id, so a later duplicate keeps its flag; the
         * timestamp changes only when a match is found.
         */
        public void setFavoriteMultimediaVideo(String multimediaId) {
            for (Multimedia multimedia : videos) {
                if (multimedia.multimediaId.equals(multimediaId)) {
                    multimedia.starred = true;
                    timestamp = System.currentTimeMillis();
                    break;
                }
            }
        }

        public void unsetFavoriteMultimediaVideo(String multimediaId) {
            for (Multimedia multimedia : videos) {
                if (multimedia.multimediaId.equals(multimediaId)) {
                    multimedia.starred = false;
                    timestamp = System.currentTimeMillis();
                    break;
                }
            }
        }

        /**
         * Same first-match rule as the video methods, applied to the photo list.
         */
        public void setFavoriteMultimediaPhoto(String multimediaId) {
            for (Multimedia multimedia : photos) {
                if (multimedia.multimediaId.equals(multimediaId)) {
                    multimedia.starred = true;
                    timestamp = System.currentTimeMillis();
                    break;
                }
            }
        }

        public void unsetFavoriteMultimediaPhoto(String multimediaId) {
            for (Multimedia multimedia : photos) {
                if (multimedia.multimediaId.equals(multimediaId)) {
                    multimedia.starred = false;
                    timestamp = System.currentTimeMillis();
                    break;
                }
            }
        }

        /**
         * Clears every photo's flag; the timestamp is refreshed inside the loop, so it stays
         * unchanged for an empty list.
         */
        public void unsetAllFavoriteMultimediaPhotos() {
            for (Multimedia multimedia : photos) {
                multimedia.starred = false;
                timestamp = System.currentTimeMillis();
            }
        }

        public void unsetAllFavoriteMultimediaVideos() {
            for (Multimedia multimedia : videos) {
                multimedia.starred = false;
                timestamp = System.currentTimeMillis();
            }
        }
    }

    /**
     * Creates the category entry for the multimedia section.
     */
    public static Category createMultimediaCategory(HeadlinesCache headlinesCache) {
        // Builds a category in memory rather than reading one from the provider, giving it a fixed
        // id and the localized multimedia title.
        Category category = new Category();
        category.categoryId = "-80";
        category.title = headlinesCache.context.getString(R.string.lbl_multimedia);
        return category;
    }

    /**
     * Same as createMultimediaCategory, with its own fixed id and the top stories title.
     */
    public static Category createTopStoriesCategory(HeadlinesCache headlinesCache) {
        Category category = new Category();
        category.categoryId = "-90";
        category.title = headlinesCache.context.getString(R.string.lbl_top_stories);
        return category;
    }

    public static OnBuildCompletionListener getOnBuildCompletionListener(HeadlinesCache headlinesCache) {
        return headlinesCache.onBuildCompletionListener;
    }

    /**
     * Starts the builder thread immediately and reads the tablet flag and two service settings
     * once; this instance keeps those values for its lifetime.
     */
    public HeadlinesCache(Context context) {
        this.context = context;

        HandlerThread handlerThread =
                new HandlerThread(HeadlinesCache.class.getSimpleName() + "Builder");
        handlerThread.start();
        handlerThread.getLooper();

        handler = new Handler(handlerThread.getLooper());
        
        isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        rtlEnabled = AppUtil.getCfg(context).serviceRtl();
        topStoriesMediumItemEnabled = AppUtil.getCfg(context).serviceEnableTopStoriesMediumItem();
        
    }

    /**
     * Removes any post of the runnable that has not started yet, then queues it, so a burst of
     * calls leaves one build waiting. A build already running is not interrupted, and a call made
     * during it queues another.
     */
    public void build() {
        handler.removeCallbacks(buildRunnable);
        handler.post(buildRunnable);
    }

    /**
     * Synchronized with setHolder, so a holder installed from the builder thread is visible to
     * callers on other threads.
     */
    public synchronized HeadlinesHolder getHolder() {
        return holder;
    }

    private synchronized void setHolder(HeadlinesHolder holder) {
        this.holder = holder;
    }

    /**
     * Stored without locking; code outside the instance reads it through
     * getOnBuildCompletionListener.
     */
    public void setOnBuildCompletionListener(OnBuildCompletionListener listener) {
        this.onBuildCompletionListener = listener;
    }

    public static interface OnBuildCompletionListener {
        public void buildComplete();
    }

    public static Context getContext(HeadlinesCache headlinesCache) {
        return headlinesCache.context;
    }

    /**
     * Plain field write with no locking, read back through getCategoryId.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public static String getCategoryId(HeadlinesCache headlinesCache) {
        return headlinesCache.categoryId;
    }

    /**
     * Rows for the one category with this id, ordered by categoryOrder, with every column.
     */
    public static Cursor queryCategory(ContentResolver cr, String categoryId) {
        return cr.query(Categories.CONTENT_URI, null,
                "category_id= ?", new String[] {
                        categoryId
                }, "categoryOrder");
    }

    /**
     * Every category row in categoryOrder.
     */
    public static Cursor queryCategories(ContentResolver contentResolver) {
        return contentResolver.query(Categories.CONTENT_URI, null, (String)null, null,
                "categoryOrder");
    }

    /**
     * Restricts to the category twice, through the category URI and through the selection; rows
     * come back in _id order with only articleColumns.
     */
    public static Cursor queryArticlesByCategory(ContentResolver contentResolver, String categoryId) {
        return contentResolver.query(Articles.buildCategoryUri(categoryId),
                articleColumns,
                "category_id= ?", new String[] {
                    categoryId
        }, "_id");
    }

    /**
     * Goes through the synchronized setter so the swap is visible to getHolder callers.
     */
    public static void replaceHolder(HeadlinesCache headlinesCache, HeadlinesHolder headlinesHolder) {
        headlinesCache.setHolder(headlinesHolder);
    }

    /**
     * These three flags are the values read once in the constructor.
     */
    public static boolean isTablet(HeadlinesCache headlinesCache) {
        return headlinesCache.isTablet;
    }

    public static boolean isTopStoriesMediumItemEnabled(HeadlinesCache headlinesCache) {
        return headlinesCache.topStoriesMediumItemEnabled;
    }

    public static boolean isRtlEnabled(HeadlinesCache headlinesCache) {
        return headlinesCache.rtlEnabled;
    }

}
