/*
 * Runs one content sync per start intent on the IntentService worker thread. It downloads the
 * article stylesheet, then a fixed sequence of feeds: categories, live blogs, breaking news, top
 * stories, each changed category, multimedia, today's programs, clips and a promo feed. Each
 * result is written into the content provider as its own batch. A shared Stoppable is checked
 * between and after downloads, so a stop event cuts the sequence short while keeping every batch
 * already applied. Start, progress, completion and errors go out as named broadcasts, user-facing
 * messages go through a handler unless the run is quiet, and PurgerService is started at the end.
 */
package org.pritetix.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import gov.bbg.rfa.R;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.HttpHostConnectException;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.common.PromoFeed;
import org.pritetix.common.Stoppable;
import org.pritetix.io.CSSDownloader;
import org.pritetix.io.CSSDownloader.CSSHandler;
import org.pritetix.io.DownloadHandler.HandlerException;
import org.pritetix.io.feed.ArticleHandler;
import org.pritetix.io.feed.CategoryHandler;
import org.pritetix.io.feed.ClipHandler;
import org.pritetix.io.feed.FeedDownloader;
import org.pritetix.io.feed.FeedHandler;
import org.pritetix.io.feed.MultimediaHandler;
import org.pritetix.io.feed.ProgramHandler;
import org.pritetix.io.feed.PromoFeedHandler;
import org.pritetix.provider.ArticleMultimediaOperations;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.ClipOperations;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.ArticleHelper;
import org.pritetix.provider.Contract.ArticleMultimedia;
import org.pritetix.provider.Contract.Categories;
import org.pritetix.provider.Contract.Category;
import org.pritetix.provider.Contract.CategoryHelper;
import org.pritetix.provider.Contract.Clip;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.Contract.Program;
import org.pritetix.provider.Contract.Story;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.provider.ProgramOperations;
import org.pritetix.provider.RelatedStoriesOperations;
import org.pritetix.util.ConnectivityInfoUtil;
import org.pritetix.util.DateUtil;
import org.pritetix.util.io.HttpUtil;

import unnamed.SyncMessageHandler;
import unnamed.SyncStopReceiver;
import unnamed.SyncStoppable;

/**
 * onStartCommand runs on the main thread and onHandleIntent on the worker thread, so quiet and
 * uiHandler are per-service state that each new start overwrites, not per-intent state.
 */
public class SyncService extends IntentService {
    private static final String LOG_TAG  = "SyncService";
    private static final String EXTRA_IS_QUIET = "is_quiet";

    private Cfg   cfg;
    private App   app;

    /**
     * Both downloaders share the one HttpClient built in onCreate, so the proxy setting passed
     * there applies to every download of this service instance.
     */
    private FeedDownloader<FeedHandler> feedDownloader;
    private CSSDownloader cssDownloader;

    private Handler uiHandler;
    private BroadcastReceiver stopReceiver;
    private Stoppable stoppable;
    /**
     * Set from the start intent in onStartCommand; when true, showMessage drops its message, but
     * broadcasts such as eventSyncError are still sent.
     */
    private boolean quiet;

    /**
     * Rebuilt on every run in onHandleIntent; replaceCategories inserts all six of these ahead of
     * the feed categories, so they must be set before updateProviderContent runs.
     */
    private Category breakingNewsCategory;
    private Category topStoriesCategory;
    private Category pushCategory;
    private Category multimediaCategory;
    private Category liveBlogsCategory;
    private Category innerCategory;

    /**
     * progress is the cumulative value broadcast by updateProgress; progressStep is the share of
     * one step, fixed once the category list is known.
     */
    private float    progressStep;
    private float    progress;

    /**
     * Read from cfg at the start of each run and passed to every handler that takes an input date
     * format.
     */
    DateFormat dateFormat;

    /**
     * The quiet flag travels as an intent extra and is read in onStartCommand; an intent without
     * it runs non-quiet.
     */
    public static Intent INTENT_ALL(Context context, boolean quiet) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(EXTRA_IS_QUIET, quiet);
        return intent;
    }

    /**
     * The receiver and stoppable are created once per service instance with a reference to it, and
     * every feed handler of every run shares the same stoppable.
     */
    public SyncService() {
        super("SyncService");
        stopReceiver = new SyncStopReceiver(this);
        stoppable = new SyncStoppable(this);
    }

    /**
     * Static accessors exposing the private stoppable and quiet fields to code that holds the
     * service instance.
     */
    public static Stoppable getStoppable(SyncService service) {
        return service.stoppable;
    }

    public static boolean isQuiet(SyncService service) {
        return service.quiet;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Listens for "eventSyncStop" for the whole service lifetime; the matching unregister is
        // in onDestroy.
        AppUtil.getBroadcaster(this).register(stopReceiver, "eventSyncStop");
        app = AppUtil.getApp(this);
        cfg = AppUtil.getCfg(this);
        System.gc();

        // userProxyEnabled is read only here, so a proxy change takes effect only for a newly
        // created service instance.
        HttpClient httpClient = HttpUtil.newHttpClient(this, cfg.userProxyEnabled());
        feedDownloader = new FeedDownloader<FeedHandler>(httpClient);
        cssDownloader = new CSSDownloader(httpClient);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtil.getBroadcaster(this).unregister(stopReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j) {
        // The handler is created here on the main thread before the intent is queued, so
        // showMessage can rely on it in onHandleIntent.
        uiHandler = new SyncMessageHandler(this);
        quiet = intent.getBooleanExtra(EXTRA_IS_QUIET, false);
        return super.onStartCommand(intent, i, j);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Dynamic configuration is downloaded before any feed URL is read from cfg in this run.
        AppUtil.getBroadcaster(this).send("eventSyncStarted");

        AppUtil.getApp(this);
        AppUtil.getCfg(this).downloadDynamicConfiguration();

        breakingNewsCategory = CategoryHelper.newBreakingNewsCategory(getString(R.string.lbl_breaking_news));
        topStoriesCategory   = CategoryHelper.newTopStoriesCategory(getString(R.string.lbl_top_stories));
        multimediaCategory   = CategoryHelper.newMultimediaCategory(getString(R.string.lbl_multimedia));
        pushCategory   = CategoryHelper.newPushCategory(getString(R.string.lbl_push_notifications));
        liveBlogsCategory    = CategoryHelper.newLiveBlogsCategory(getString(R.string.lbl_live_blogs));

        innerCategory = CategoryHelper.newInnerCategory();

        dateFormat = cfg.dateFormatInput();

        // The stylesheet step catches every Exception, so a CSS failure never prevents the content
        // update.
        updateCss();
        updateProviderContent();

        ((App)getApplication()).setSyncFinished();

        // Reached whether the run finished, was stopped or failed, because updateCss and
        // updateProviderContent catch every Exception; the sync-finished flag above and this
        // broadcast therefore mark the end of the attempt, not its success.
        AppUtil.getBroadcaster(this).send("eventSyncCompleted");

        // The purger is started after every run, including stopped or failed ones.
        Intent intentPurger = PurgerService.INTENT(getApplication());
        startService(intentPurger);
    }

    protected void updateCss() {
        // Downloads the stylesheet into a CSSHandler and stores the handler's CSS in cfg; on any
        // failure the stored CSS is left unchanged.
        String urlCss = AppUtil.getCfg(this).urlCss();
        CSSHandler cssHandler = new CSSHandler(stoppable);
        try {
            cssDownloader.executeGetGzip(urlCss, cssHandler);
            String css;
            css = cssHandler.getCss();
            AppUtil.getCfg(this).userArticleCss(css);
        } catch (HttpHostConnectException e) {
            // HttpHostConnectException must be caught before IOException because it is one of its
            // subclasses. The message is shown only when proxying is on and the exception text
            // contains the configured port number, so other connection failures stay silent here.
            if (e.getMessage() != null && e.getMessage().contains(String.valueOf(AppUtil.getCfg(this).userHttpPort())) && AppUtil.getCfg(this).userProxyEnabled()) {
                showMessage(R.string.msg_http_host_error);
            }
        } catch (HandlerException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Exceptions thrown inside updateArticles, updateMultimedia, updatePrograms and updateClips
     * are caught there, so most failures reaching these catches come from the category download,
     * the first delete or the cache builds. A failure in updateAndFilterCategories happens before
     * any progress event, and each update method's own stop check can end a step early while this
     * method still counts it with updateProgress.
     */
    protected void updateProviderContent() {
        try {
            List<Category> categories = updateAndFilterCategories();
            // one progress step per category plus the eight fixed steps
            progressStep = 1.0f / (categories.size() + 8.0f);
            // Progress restarts at zero on each run. With 4 categories, each updateProgress call
            // adds 1 / (4 + 8).
            progress = 0.0f;

            if (!isStopped()) {
                // Runs only if category handling did not report a stop, and counts as the first of
                // the eight fixed progress steps.
                ArticleOperations.deleteCategory(getContentResolver(), "-60");
                updateProgress();

                // Not guarded by a separate stop check; because updateArticles swallows its
                // errors, the live-blog flag and "liveBlogLoaded" broadcast are sent even when the
                // download failed.
                updateArticles(cfg.urlLiveBlogs(), liveBlogsCategory, dateFormat);
                app.setLiveBlogLoaded();
                AppUtil.getBroadcaster(this).send("liveBlogLoaded");
                updateProgress();

                if (!isStopped()) {
                    updateArticles(cfg.urlBreakingNews(), breakingNewsCategory, dateFormat);
                    updateProgress();

                    if (!isStopped()) {
                        updateArticles(cfg.urlTopStories(), topStoriesCategory, dateFormat);
                        updateProgress();

                        if (!isStopped()) {
                            // With an unchanged category set this list holds only stored
                            // categories whose update code changed, so unchanged zones are not
                            // downloaded again.
                            for (Category c : categories) {
                                updateArticles(cfg.urlArticles(c.categoryId), c, dateFormat);
                                updateProgress();
                                if (isStopped()) break;
                            }
                        }

                        if (!isStopped()) {
                            updateMultimedia(cfg.urlMultimedia(), dateFormat);
                            // Both caches are rebuilt after multimedia is replaced, in addition to
                            // the rebuild after each article batch.
                            AppUtil.getHeadlinesCache(this).build();
                            AppUtil.getMultimediaCache(this).build();
                            updateProgress();

                            if (!isStopped()) {
                                long currentTime = System.currentTimeMillis();
                                // The same millisecond value yields the date appended to the
                                // programs URL and the date passed as atDate, so the request and
                                // stored rows refer to one day.
                                String today = DateUtil.toYMDString(currentTime);
                                updatePrograms(cfg.urlPrograms() + today, currentTime, dateFormat, true, today);
                                updateProgress();

                                if (!isStopped()) {
                                    updateClips(cfg.urlClips(), dateFormat);
                                    updateProgress();

                                    if (!isStopped()) {
                                        updatePromoFeed(cfg.urlPromoFeed());
                                        updateProgress();
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (HandlerException e) {
            // Every failure here except HttpHostConnectException goes through
            // reportConnectivityError; that one only shows the proxy-port message under the same
            // condition as in updateCss.
            Log.e(LOG_TAG, e.getMessage(), e);
            reportConnectivityError();
        } catch (HttpHostConnectException e) {
            if (e.getMessage() != null && e.getMessage().contains(String.valueOf(AppUtil.getCfg(this).userHttpPort())) && AppUtil.getCfg(this).userProxyEnabled()) {
                showMessage(R.string.msg_http_host_error);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            reportConnectivityError();
        } catch (OperationApplicationException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            reportConnectivityError();
        } catch (RemoteException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            reportConnectivityError();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
            reportConnectivityError();
        }
    }

    /**
     * With neither mobile nor Wi-Fi on, it asks the user to turn one on. With a connection and
     * global network access, it broadcasts eventSyncError, carrying the text under "errorMessage"
     * when the resource is non-empty. With no connection, or a connection without global access,
     * it shows the generic failure message.
     */
    private void reportConnectivityError() {
        //No error message is published if the proxy is enabled but the app is not connected

        if (!(!AppUtil.getCfg(this).userProxyEnabled() || (AppUtil.getCfg(this).userProxyEnabled() && AppUtil.getApp(this).isConnected()))) {
            return;
        }

        //check Wi-Fi or mobile connectivity
        ConnectivityInfoUtil connectivityInfo = AppUtil.getConnectivityInfo(this);

        if (!connectivityInfo.isMobileOn() && !connectivityInfo.isWifiOn()) {
            showMessage(R.string.msg_turn_on_wifi_mobile_internet);
        } else {
            if (connectivityInfo.hasConnection()) {
                if (connectivityInfo.checkGlobalNetworkAccessibility()) {
                    String errorMsg =  getString(R.string.msg_can_not_access_service);
                    // The eventSyncError broadcast ignores the quiet flag, unlike the showMessage
                    // branches.
                    if (errorMsg != null && !"".equals(errorMsg)) {
                        Bundle param = new Bundle();
                        param.putString("errorMessage", errorMsg);
                        AppUtil.getBroadcaster(this).send("eventSyncError", param);
                    } else {
                        AppUtil.getBroadcaster(this).send("eventSyncError");
                    }
                } else {
                    showMessage(R.string.msg_synchronization_failed);
                }
            } else {
                showMessage(R.string.msg_synchronization_failed);
            }
        }
    }

    /**
     * Downloads the category feed and decides which categories need article downloads. It returns
     * an empty list when stopped, or after replacing the stored categories it returns the feed's
     * full list, or else the changed stored categories.
     */
    protected List<Category> updateAndFilterCategories() throws OperationApplicationException, RemoteException, IOException {
        CategoryHandler categoryHandler = new CategoryHandler(stoppable, cfg.serviceCode(), cfg.serviceRtl());
        feedDownloader.executeGetGzip(cfg.urlCategories(), categoryHandler);
        List<Category> categoryList = categoryHandler.getCategories();
        Map<String, String> categoryChanges = categoryHandler.getCategoryChanges();

        // Stopping during the category download skips the database read and comparison entirely.
        if (isStopped()) {
            categoryList = Collections.emptyList();
        } else {

            /*
             * Get older category version from database.
             */
            List<Category> categoryListFromDb = new ArrayList<Category>();
            // Only editable rows are compared; the built-in categories are excluded from both the
            // comparison and the filter.
            String selection = "editable= ?";
            String[] selectionArgs = new String[] { "1" };
            Cursor cursor = getContentResolver().query(Categories.CONTENT_URI, null, selection, selectionArgs, null);
            while (cursor.moveToNext()) {
                categoryListFromDb.add(CategoryHelper.fromCursor(cursor));
            }
            cursor.close();

            /*
             * Check whether the set of categories has changed.
             */
            boolean categoriesChanged = categoriesChanged(categoryList, categoryListFromDb);

            // A stop here happens before any write, so stored categories stay as they were.
            if (stoppable.isStopped()) return Collections.emptyList();

            /*
             * If the set changed, all stored categories are replaced. Otherwise only the stored
             * categories whose update code changed are kept for downloading.
             */
            if (categoriesChanged) {
                // The feed's full list is returned, so every category's articles are downloaded on
                // this run.
                replaceCategories(categoryList);
            } else {
                // The stored rows are not rewritten in this branch; their update codes reach the
                // database later, through updateArticles.
                categoryList = filterChangedCategories(categoryChanges, categoryListFromDb);
            }
        }
        return categoryList;
    }

    /**
     * The first argument is the feed list and the second the stored list. Different sizes mean
     * changed; otherwise both ID lists are sorted and compared position by position. Example: feed
     * [b, a] and stored [a, b] sort to the same list, so nothing changed; feed [a, c] and stored
     * [a, b] differ at index 1, so the set changed.
     */
    private static boolean categoriesChanged(List<Category> oldCategories, List<Category> newCategories) {
        boolean categoriesChanged = false;
        if (oldCategories.size() == newCategories.size()) {
            List<String> oldCategoryIds = sortedCategoryIds(oldCategories);
            List<String> newCategoryIds = sortedCategoryIds(newCategories);
            for (int i = 0; i < oldCategoryIds.size(); i++) {
                if (oldCategoryIds.get(i).compareTo(newCategoryIds.get(i)) != 0) {
                    categoriesChanged = true;
                    break;
                }
            }
        } else {
            categoriesChanged = true;
        }

        return categoriesChanged;
    }

    /**
     * Sorting makes the comparison independent of feed and cursor order; duplicate IDs are kept
     * and counted.
     */
    private static List<String> sortedCategoryIds(List<Category> categories) {
        List<String> ids = new ArrayList<String>();
        for (Category c : categories) {
            ids.add(c.categoryId);
        }
        Collections.sort(ids);

        return ids;
    }

    /**
     * All operations go in one batch in this order. The delete clears every stored category first
     * so none of the following inserts are removed by it, then the six built-in categories and
     * then the feed categories are inserted.
     */
    private void replaceCategories(List<Category> categoryList) throws OperationApplicationException,
            RemoteException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ops.add(ContentProviderOperation.newDelete(Categories.CONTENT_URI).build());

        ContentValues contentValues = CategoryHelper.toContentValues(breakingNewsCategory);
        ops.add(ContentProviderOperation.newInsert(Categories.CONTENT_URI).withValues(contentValues).build());

        contentValues = CategoryHelper.toContentValues(topStoriesCategory);
        ops.add(ContentProviderOperation.newInsert(Categories.CONTENT_URI).withValues(contentValues).build());

        contentValues = CategoryHelper.toContentValues(liveBlogsCategory);
        ops.add(ContentProviderOperation.newInsert(Categories.CONTENT_URI).withValues(contentValues).build());

        contentValues = CategoryHelper.toContentValues(multimediaCategory);
        ops.add(ContentProviderOperation.newInsert(Categories.CONTENT_URI).withValues(contentValues).build());

        contentValues = CategoryHelper.toContentValues(pushCategory);
        ops.add(ContentProviderOperation.newInsert(Categories.CONTENT_URI).withValues(contentValues).build());

        contentValues = CategoryHelper.toContentValues(innerCategory);
        ops.add(ContentProviderOperation.newInsert(Categories.CONTENT_URI).withValues(contentValues).build());

        for (Category category : categoryList) {
            contentValues = CategoryHelper.toContentValues(category);
            // A zone holds no code until updateArticles stores its articles. The feed skips zones
            // whose hash starts with "-", so no feed code equals this one.
            contentValues.put("update_code", "-");
            ops.add(ContentProviderOperation.newInsert(Categories.CONTENT_URI).withValues(contentValues).build());
        }
        getContentResolver().applyBatch("gov.bbg.rfa.news", ops);
    }

    /**
     * Mutates and returns the given stored list. A category is dropped when its stored code equals
     * the feed's change code, or when it is editable but hidden. Otherwise it is kept, and takes
     * the feed's code when one exists. Example: stored "x1", feed "x2" keeps the category with
     * updateCode "x2"; stored "x1", feed "x1" drops it; no feed entry keeps it with "x1".
     */
    private static List<Category> filterChangedCategories(Map<String, String> categoryChanges, List<Category> list) {
        Iterator<Category> iter = list.iterator();
        while (iter.hasNext()) {
            Category category = iter.next();
            String changes = categoryChanges.get(category.categoryId);
            if (category.updateCode.equals(changes)) {
                iter.remove();
            } else if (category.editable && !category.categoryVisible) {
                iter.remove();
            } else {
                if (changes != null) {
                    category.updateCode = changes;
                }
            }
        }

        return list;
    }

    /**
     * Replaces one category's articles, galleries, links and related stories in a single batch,
     * then rebuilds the headline and multimedia caches. All checked exceptions are logged and
     * swallowed, so the caller moves on to the next category.
     */
    protected void updateArticles(String url, Category category, DateFormat inputDateFormat) {
        try {
            ArticleHandler articleHandler = new ArticleHandler(this, stoppable, cfg.serviceCode(), cfg.serviceRtl(), category.categoryId, inputDateFormat);
            feedDownloader.executeGetGzip(url, articleHandler);
            // Returning after the download but before any write leaves the category's old articles
            // and update code in place.
            if (stoppable.isStopped()) return;

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // The delete targets the category passed in, while each insert uses the article's own
            // categoryId.
            ops.add(ArticleOperations.operationDeleteCategoryArticles(category.categoryId));
            for (Article article : articleHandler.getArticles()) {
                ContentValues contentValues = ArticleHelper.toContentValues(article);
                ops.add(ArticleOperations.operationInsert(article.categoryId, contentValues));
            }
            for (Multimedia multimedia : articleHandler.getPhotogalleries()) {
                ops.add(MultimediaOperations.operationInsert(multimedia));
            }
            for (ArticleMultimedia articleMultimedia : articleHandler.getArticlePhotogalleris()) {
                ops.add(ArticleMultimediaOperations.operationInsert(articleMultimedia));
            }
            for (Story story : articleHandler.getRelatedStories()) {
                ops.add(RelatedStoriesOperations.operationInsert(story));
            }
            // The update code is the last operation of the batch. Android's default applyBatch
            // throws at the first failing operation, so after a failed insert the old code stays
            // stored and the category counts as changed on the next run.
            ops.add(ContentProviderOperation.newUpdate(Categories.buildCategoryUri(category.categoryId))
                    .withValue("update_code", category.updateCode)
                    .build());
            getContentResolver().applyBatch("gov.bbg.rfa.news", ops);

            AppUtil.getHeadlinesCache(this).build();
            AppUtil.getMultimediaCache(this).build();

        } catch(HandlerException e) {
            Log.e(LOG_TAG, "Error updating articles for category: " + category.categoryId, e);
        } catch(IOException e) {
            Log.e(LOG_TAG, "Error updating articles for category: " + category.categoryId, e);
        } catch(RemoteException e) {
            Log.e(LOG_TAG, "Error updating articles for category: " + category.categoryId, e);
        } catch(OperationApplicationException e) {
            Log.e(LOG_TAG, "Error updating articles for category: " + category.categoryId, e);
        }
    }

    /**
     * Replaces the whole multimedia table with the feed's entries; a successfully parsed empty
     * feed leaves the table empty.
     */
    protected void updateMultimedia(String url, DateFormat inputDateFormat) {
        try {
            MultimediaHandler multimediaHandler = new MultimediaHandler(this, stoppable, cfg.serviceCode(), cfg.serviceRtl(), inputDateFormat);
            feedDownloader.executeGetGzip(url, multimediaHandler);
            List<Multimedia> multimediaList = multimediaHandler.getMultimedias();
            if (stoppable.isStopped()) return;

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(MultimediaOperations.operationDeleteAllMultimedias());
            for (Multimedia multimedia : multimediaList) {
                ops.add(MultimediaOperations.operationInsert(multimedia));
            }
            getContentResolver().applyBatch("gov.bbg.rfa.news", ops);
        } catch (HandlerException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        } catch (OperationApplicationException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        }
    }

    protected void updatePrograms(String url, Long responseDate, DateFormat inputDateFormat, boolean deleteOld, String atDate) {
        try {
            ProgramHandler programHandler = new ProgramHandler(app, stoppable, cfg.serviceCode(), cfg.serviceRtl(), inputDateFormat, atDate);
            feedDownloader.executeGetGzip(url, programHandler);
            List<Program> programList = programHandler.getPrograms();
            if (stoppable.isStopped()) return;

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // The only caller passes true, so today's programs replace all stored programs.
            if (deleteOld) {
                ops.add(ProgramOperations.operationDeleteAll());
            }
            for (Program program : programList) {
                ops.add(ProgramOperations.operationInsert(program, atDate));
            }
            getContentResolver().applyBatch("gov.bbg.rfa.news", ops);

        } catch (HandlerException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        } catch (OperationApplicationException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        }
    }

    /**
     * Replaces all stored clips with the feed's clips in one batch, after the same stop check as
     * the other feeds.
     */
    protected void updateClips(String url, DateFormat inputDateFormat) {
        try {
            ClipHandler clipHandler = new ClipHandler(stoppable, cfg.serviceCode(), cfg.serviceRtl(), inputDateFormat);
            feedDownloader.executeGetGzip(url, clipHandler);
            List<Clip> clips = clipHandler.getClips();
            if (stoppable.isStopped()) return;

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ClipOperations.operationDeleteAll());
            for (Clip clip : clips) {
                ops.add(ClipOperations.operationInsert(clip));
            }
            getContentResolver().applyBatch("gov.bbg.rfa.news", ops);
        } catch (HandlerException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        } catch (OperationApplicationException e) {
            Log.e(LOG_TAG, "Error updating multimedia", e);
        }
    }

    /**
     * Only HandlerException and IOException are caught here; any other exception propagates to
     * updateProviderContent and triggers reportConnectivityError.
     */
    protected void updatePromoFeed(String url) {
        try {
            PromoFeedHandler promoHandler = new PromoFeedHandler(stoppable, cfg.serviceCode(), cfg.serviceRtl());
            feedDownloader.executeGetGzip(url, promoHandler);
            PromoFeed promoFeed = promoHandler.getPromoFeed();

            if (stoppable.isStopped()) return;

            // Hash and content are stored in cfg rather than the content provider, and the update
            // is announced with an empty bundle.
            cfg.setPromoFeedHash(promoFeed.getHash());
            cfg.setPromoFeedContent(promoFeed.getContent());
            Log.d(LOG_TAG, "Updated promo feed. Hash: " + promoFeed.getHash() + ", Content: " + promoFeed.getContent());

            Bundle param = new Bundle();
            AppUtil.getBroadcaster(this).send("eventPromoFeedUpdated", param);

        } catch (HandlerException e) {
            Log.e(LOG_TAG, "Error updating promo", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error updating promo", e);
        }
    }

    /**
     * Broadcasts the running total, not the step. After all N + 8 steps it is about 1.0, subject
     * to float rounding, while a stopped run ends lower.
     */
    private void updateProgress() {
        progress += progressStep;
        Bundle param = new Bundle();
        param.putFloat("paramProgress", progress);
        AppUtil.getBroadcaster(this).send("eventSyncProgressUpdated", param);
    }

    /**
     * The string is resolved even when quiet, then discarded.
     */
    private void showMessage(int resourceId){
        String message = getString(resourceId);

        if(!quiet){
            Message uiMessage = uiHandler.obtainMessage();
            Bundle data = new Bundle();
            // The message text is stored under the key "SyncService", the value of LOG_TAG, so the
            // receiving handler must read that key.
            data.putString(LOG_TAG, message);
            uiMessage.setData(data);
            uiHandler.sendMessage(uiMessage);
        }
    }

    /**
     * Shorthand for the shared stoppable, used for the nested step guards in updateProviderContent
     * and the check after the category download.
     */
    private boolean isStopped() {
        return stoppable.isStopped();
    }
}
