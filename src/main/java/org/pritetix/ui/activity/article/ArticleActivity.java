/*
 * Shows articles one per page in a ViewPager, loading them through a loader that the launch intent
 * selects: a single article, the favorites, or a category's list. onCreate reads two indexes from
 * the intent or from saved state. They are position, the logical order, and mirroredPosition, the
 * pager index used when the inherited rtl flag is set; each is usually derived from the other as
 * getCount() - 1 - index. onLoadFinished fills the adapter, settles both indexes and selects the
 * page, and onPageSelected keeps them in step as the user swipes. With rtl set, the article list
 * is built in reverse cursor order, so pager index 0 holds the cursor's last row.
 */
package org.pritetix.ui.activity.article;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.psiphon3.psiphonlibrary.WebViewProxySettings;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.pritetix.app.AppUtil;
import org.pritetix.io.ImageLoader;
import org.pritetix.io.ImageLoader.ImageLoaderHolder;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.ArticleHelper;
import org.pritetix.provider.Contract.Story;
import org.pritetix.provider.RelatedStoriesOperations;
import org.pritetix.ui.IntentUtil.ShareIntentCallback;
import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.fragment.AdvancedPageTitleFragment;
import org.pritetix.ui.fragment.article.ArticleFragment;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.util.TrackingUtils;

import unnamed.ArticlePagerAdapter;
import unnamed.ArticleTouchListener;
import unnamed.SimpleArticlePagerAdapter;

public class ArticleActivity extends CustomActionbarActivity implements LoaderCallbacks<Cursor>,
        android.support.v4.view.ViewPager.OnPageChangeListener, ImageLoaderHolder, ShareIntentCallback {

    public static final String ARTICLE_TEXT_SIZE_CHANGED = "articleTextSizeChanged";

    public static final String EXTRA_CATEGORY_ID = "categoryId";
    public static final String EXTRA_CATEGORY_TITLE = "categoryTitle";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_RELATED_STORY = "relatedStory";
    public static final String EXTRA_OPENED_FROM_WIDGET = "openedFromWidget";
    public static final String EXTRA_ARTICLE_ID = "articleId";
    public static final String EXTRA_IS_POSITION_RTL = "isPositionRtl";
    public static final String EXTRA_SHOW_WITHIN_CATEGORIES = "showincategories";
    /**
     * Static, so one flag is shared by every ArticleActivity instance and by every caller of
     * setHandleTouch, and it outlives any single activity instance.
     */
    private static boolean handleTouch = true;
    /**
     * Set only when the category id is "0". It selects the favorites loader and is passed to each
     * ArticleFragment.
     */
    private boolean favorites = false;
    /**
     * When true, a given article id no longer forces a single-article load; the category or
     * favorites list is loaded instead, and onLoadFinished searches that list for the article to
     * find its position.
     */
    private boolean showInCategories;
    String categoryId;
    private String categoryTitle;
    private String articleId;
    //logical position of the article, also the one saved in onSaveInstanceState
    private int position;
    //pager index used when the layout is right to left
    private int mirroredPosition;
    /**
     * Read from the intent on first start and from saved state afterwards. Either this flag or
     * openedFromWidget turns off the RTL handling of the start position in onCreate and the index
     * recalculation in onLoadFinished.
     */
    private boolean relatedStory;
    private boolean openedFromWidget;
    private ImageLoader imageLoader;
    private Article currentArticle;
    /**
     * False makes the next onLoadFinished keep mirroredPosition and derive position from it, after
     * which onLoadFinished sets it back to true.
     */
    private boolean rtlPositionEnabled = true;
    /**
     * True once onCreate has run with saved state; onLoadFinished then keeps the restored mirrored
     * index instead of recomputing it from position.
     */
    private boolean restored;

    public ArticlePagerAdapter mAdapter;
    public ViewPager mPager;
    private AdvancedPageTitleFragment pageTitleFragment;
    private ProgressBar progressBar;
    private TextView statusView;

    public static AdvancedPageTitleFragment getPageTitleFragment(ArticleActivity top) {
        return top.pageTitleFragment;
    }

    public static boolean isRtl(ArticleActivity activity) {
        return activity.rtl;
    }

    public static boolean isFavorites(ArticleActivity activity) {
        return activity.favorites;
    }

    /**
     * Returns the value just assigned, like the other static setters here.
     */
    public static boolean setHandleTouch(boolean handle) {
        return ArticleActivity.handleTouch = handle;
    }

    public static boolean isHandleTouch() {
        return handleTouch;
    }

    /**
     * Changes only the pager index; onPageSelected later derives position from the difference to
     * this value, so the two must be kept consistent by the caller.
     */
    public static int setMirroredPosition(ArticleActivity activity, int position) {
        return activity.mirroredPosition = position;
    }

    public static int getMirroredPosition(ArticleActivity activity) {
        return activity.mirroredPosition;
    }

    public static int setPosition(ArticleActivity activity, int position) {
        return activity.position = position;
    }

    public static int getPosition(ArticleActivity articleActivity) {
        return articleActivity.position;
    }

    public static void trackArticle(ArticleActivity top, Article article) {
        top.trackArticleDetail(article);
    }

    public static Article setCurrentArticle(ArticleActivity activity, Article article) {
        return activity.currentArticle = article;
    }

    public static Article getCurrentArticle(ArticleActivity activity) {
        return activity.currentArticle;
    }

    public static String getCategoryTitle(ArticleActivity activity) {
        return activity.categoryTitle;
    }

    /**
     * The position extra is read as a logical index unless EXTRA_IS_POSITION_RTL is also set, in
     * which case onCreate treats it as a pager index.
     */
    public static Intent INTENT_CATEGORY(Context caller, String categoryId, String categoryTitle, int position) {
        Intent i = new Intent(caller, ArticleActivity.class);
        i.putExtra(EXTRA_CATEGORY_ID, categoryId);
        i.putExtra(EXTRA_CATEGORY_TITLE, categoryTitle);
        i.putExtra(EXTRA_POSITION, position);
        return i;
    }

    public static Intent INTENT_PUSH(Context launcherActivity, int position) {
        // Category id "-70" is the one onCreate passes to setLaunchedExternally.
        // FLAG_ACTIVITY_NEW_TASK is required when the given Context is not an activity.
        Intent intent = INTENT_CATEGORY(launcherActivity, "-70", launcherActivity.getString(R.string.lbl_push_notifications), position);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent INTENT_FAVORITES(Context caller, String categoryTitle, int position) {
        // Category id "0" is what sets favorites in onCreate, and so selects the favorites loader.
        return INTENT_CATEGORY(caller, "0", categoryTitle, position);
    }

    /**
     * No position extra is put, so position starts at -1; with showInCategories false, the loader
     * fetches only this article.
     */
    public static Intent INTENT_ARTICLE(Context caller, String categoryTitle, String articleId) {
        Intent i = new Intent(caller, ArticleActivity.class);
        i.putExtra(EXTRA_CATEGORY_ID, "-60");
        i.putExtra(EXTRA_CATEGORY_TITLE, categoryTitle);
        i.putExtra(EXTRA_ARTICLE_ID, articleId);
        return i;
    }

    @Override
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    protected void onUpAction() {
        finish();
    }

    /**
     * Passes the logical position, not mirroredPosition, and gives no smooth-scroll flag.
     */
    public void setCurrentItem() {
        mPager.setCurrentItem(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        // A link whose scheme matches R.string.entity_bitly_scheme carries the article id as its
        // last path segment, and always opens that single article rather than a list.
        if(uri!= null && uri.getScheme().equals(getString(R.string.entity_bitly_scheme))) {
            String bitLyId = uri.getLastPathSegment();
            articleId = bitLyId;
            TrackingUtils.articleDetailBitLy(bitLyId);
            showInCategories = false;
            setLaunchedExternally();
        } else {
            articleId = getIntent().getStringExtra(EXTRA_ARTICLE_ID);
            showInCategories = getIntent().getBooleanExtra(EXTRA_SHOW_WITHIN_CATEGORIES,
                    false);
        }

        categoryTitle = getIntent().getStringExtra(EXTRA_CATEGORY_TITLE);
        categoryId = getIntent().getStringExtra(EXTRA_CATEGORY_ID);
        // Without a category id, neither favorites nor the category loader can be chosen in
        // onCreateLoader.
        if (categoryId != null) {
            if (categoryId.equals("0")) {
                favorites = true;
            }

            if (categoryId.equals("-70")) {
                setLaunchedExternally();
            }
        }

        imageLoader = new ImageLoader(AppUtil.getApp(this));
        setContentView(R.layout.pager_web_title);
        mPager = (ViewPager) findViewById(R.id.viewPager);
        statusView = (TextView) findViewById(R.id.statusText);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // A config flag picks the adapter: SimpleArticlePagerAdapter when the HTML article service
        // is disabled, HtmlArticleAdapter otherwise.
        mAdapter = AppUtil.getCfg(this).isServiceHtmlArticleDisabled() ? new SimpleArticlePagerAdapter(this, getSupportFragmentManager()) : new HtmlArticleAdapter(this, getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        // This activity receives the page events so it can keep position and mirroredPosition in
        // step; it forwards each event to the adapter.
        mPager.setOnPageChangeListener(this);
        mPager.setOnTouchListener(new ArticleTouchListener(this));
        // Assigned before the first selectPage call below, which updates this fragment.
        pageTitleFragment = (AdvancedPageTitleFragment) getSupportFragmentManager().findFragmentById(R.id.pageTitle);
        pageTitleFragment.setPageInfoProvider(mAdapter);

        if (savedInstanceState == null) {
            // When this extra is set, the position extra is already a pager index.
            boolean isPositionRtl = getIntent().getBooleanExtra(EXTRA_IS_POSITION_RTL, false);
            relatedStory = getIntent().getBooleanExtra(EXTRA_RELATED_STORY, false);
            openedFromWidget = getIntent().getBooleanExtra(EXTRA_OPENED_FROM_WIDGET, false);

            if (isPositionRtl && !relatedStory && !openedFromWidget) {
                //for RTL purposes, adjust the position according to right to left
                mirroredPosition = getIntent().getIntExtra(EXTRA_POSITION, -1);
                // Example: if getCount() returned 10 and the extra were 3, position becomes 6. A
                // missing extra gives -1 here, so position becomes getCount().
                position = mAdapter.getCount() - 1 - mirroredPosition;
                // Keeps the first onLoadFinished from replacing the pager index that came with the
                // intent.
                rtlPositionEnabled = false;
            } else {
                position = getIntent().getIntExtra(EXTRA_POSITION, -1);
                // Example: position 2 with getCount() 10 gives mirroredPosition 7.
                mirroredPosition = mAdapter.getCount() - 1 - position;
            }

            // Loader id 1 is served by onCreateLoader and onLoadFinished below.
            getSupportLoaderManager().initLoader(1, null, this);
        } else {
            // The intent's position extra is not read again; only the saved values are used.
            restored = true;
            boolean isPositionRtl = savedInstanceState.getBoolean(EXTRA_IS_POSITION_RTL);
            relatedStory = savedInstanceState.getBoolean(EXTRA_RELATED_STORY);
            openedFromWidget = savedInstanceState.getBoolean(EXTRA_OPENED_FROM_WIDGET);

            if (isPositionRtl && !relatedStory && !openedFromWidget) {
                //for RTL purposes, adjust the position according to right to left
                mirroredPosition = savedInstanceState.getInt(EXTRA_POSITION);
                // Clamping here is what lets onLoadFinished tell a restored activity from a launch
                // without EXTRA_POSITION.
                if (mirroredPosition < 0) mirroredPosition = 0;
                position = mAdapter.getCount() - 1 - mirroredPosition;
                if (position < 0) position = 0;
            } else {
                position = savedInstanceState.getInt(EXTRA_POSITION);
                if (position < 0) position = 0;
            }

            // restartLoader starts a fresh load for id 1 instead of reusing results from an
            // existing loader.
            getSupportLoaderManager().restartLoader(1, null, this);
        }


        // Selects a page before the data arrives. If the adapter has no such index yet, selectPage
        // changes nothing, and onLoadFinished selects again.
        if (rtl) {
            selectPage(mirroredPosition);
        } else {
            selectPage(position);
        }
        // With the adapter still empty, this shows the progress bar and the loading text.
        setLoadingState(true);

        getSlidingMenu().setTouchModeAbove(0);

        setActionBarCustomView(rtl ? R.layout.actionbar_back_button_rtl : R.layout.actionbar_back_button);
        initActionBarButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With the user proxy on, WebViews are pointed at the local proxy on the configured HTTP
        // port. Otherwise, if a proxy was used earlier in this run, port 0 is passed instead.
        if (cfg.userProxyEnabled()) {
            WebViewProxySettings.setLocalProxy(getApplicationContext(),
                    AppUtil.getCfg(this).getHttpProxyPort());
        } else if (cfg.wasProxyEnabledInCurrentRun()) {
            WebViewProxySettings.setLocalProxy(AppUtil.getApp(this), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each pause passes port 0 whenever a proxy was used in this run, and onResume sets the
        // port again.
        if (cfg.wasProxyEnabledInCurrentRun()) {
            WebViewProxySettings.setLocalProxy(AppUtil.getApp(this), 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // With rtl set, the pager index is saved with the flag on, so onCreate reads it back as
        // mirroredPosition and recomputes position from it.
        if (rtl) {
            outState.putInt(EXTRA_POSITION, mirroredPosition);
            outState.putBoolean(EXTRA_IS_POSITION_RTL, true);
        } else {
            outState.putInt(EXTRA_POSITION, position);
            outState.putBoolean(EXTRA_IS_POSITION_RTL, false);
        }
        outState.putBoolean(EXTRA_RELATED_STORY, relatedStory);
        outState.putBoolean(EXTRA_OPENED_FROM_WIDGET, openedFromWidget);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Shows the loading state each time a loader is created, restarts included.
        setLoadingState(true);
        // Choices in order: a single article when an id is given and not shown within categories;
        // otherwise the favorites; otherwise the category's list; otherwise a single-article load
        // with articleId, which may be null.
        return (articleId != null && !showInCategories ? ArticleOperations.loaderArticle(this, articleId) :
                (favorites ? ArticleOperations.loaderFavoriteArticles(this, null) : (categoryId != null ?
                        ArticleOperations.loaderCategoryArticles(this, null, categoryId) :
                        ArticleOperations.loaderArticle(this, articleId))));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The three lists run in parallel, so index i of each belongs to the same article.
        // HtmlArticleAdapter.getItem relies on this when it reads related stories by page index.
        List<List<Story>> relatedStories = new ArrayList<List<Story>>();
        List<Article> articles = new ArrayList<Article>();
        List<Map<String, String>> relatedStoriesCategories = new ArrayList<Map<String, String>>();

        //this is the normal case
        if (!rtl) {
            // Cursor rows become articles in query order, and each article also gets its related
            // stories and the categories of those stories.
            while (cursor.moveToNext()) {
                Article article = ArticleHelper.fromCursor(cursor);
                articles.add(article);

                List<Story> stories = RelatedStoriesOperations.queryRelatedStories(getContentResolver(), article.articleId, 20);
                relatedStories.add(stories);

                Map<String, String> categories = RelatedStoriesOperations.queryRelatedStoriesCategory(
                                getContentResolver(), stories);
                relatedStoriesCategories.add(categories);
            }
        } else {
            // An empty cursor leaves all three lists empty, so the adapter is cleared and the
            // not-found text shows.
            if (cursor.getCount() > 0) {
                //for rtl languages, walk the cursor backwards so the articles and related stories
                // are stored in mirrored order
                cursor.moveToLast();

                Article article = ArticleHelper.fromCursor(cursor);
                articles.add(article);

                List<Story> stories = RelatedStoriesOperations.queryRelatedStories(getContentResolver(), article.articleId, 20);
                relatedStories.add(stories);

                Map<String, String> categories = RelatedStoriesOperations.queryRelatedStoriesCategory(
                        getContentResolver(), stories);
                relatedStoriesCategories.add(categories);

                // moveToPrevious returns false after the first row, which ends the walk. With rows
                // A, B, C the list becomes C, B, A.
                while (cursor.moveToPrevious()) {
                    Article article2 = ArticleHelper.fromCursor(cursor);
                    articles.add(article2);

                    List<Story> stories2 = RelatedStoriesOperations.queryRelatedStories(getContentResolver(), article2.articleId, 20);
                    relatedStories.add(stories2);

                    Map<String, String> categories2 = RelatedStoriesOperations.queryRelatedStoriesCategory(
                            getContentResolver(), stories2);
                    relatedStoriesCategories.add(categories2);
                }
            }
        }

        // With rtl set, this first entry is the cursor's last row.
        if (articles.size() > 0)
            currentArticle = articles.get(0);

        mAdapter.changeArticles(articles, relatedStories, relatedStoriesCategories);

        // The adapter is filled first, so this shows the pager, or the not-found text when there
        // were no rows.
        setLoadingState(false);

        // position is -1 only when the intent carried no EXTRA_POSITION, because restored values
        // are clamped to 0. The article is then found by id; in RTL its list index is the pager
        // index. If the id is not found, position stays -1.
        if (showInCategories && position == -1) {
            //position of article within category (as it is not saved)
            for (int i = 0; i < articles.size(); i++) {
                if (articles.get(i).articleId.equals(articleId)) {
                    // Example with rtl and 10 articles: a match at list index 3 gives position 6
                    // and mirroredPosition 3.
                    position = rtl ? mAdapter.getCount() - 1 - i : i;
                    mirroredPosition = mAdapter.getCount() - 1 - position;
                    break;
                }
            }
        }

        // Related-story and widget launches skip the RTL recalculation and select the page
        // directly.
        if (!relatedStory && !openedFromWidget) {
            if (rtl) {
                // After a restore, a launch with a pager index, or
                // changeCurrentPositonForRTLPurposes(false), the existing mirrored index is kept and
                // position is derived from it. The flag is set back to true, so a false value
                // skips only this one load.
                if (!restored && rtlPositionEnabled) {
                    // Clamping makes a missing or unmatched position open the first article.
                    if (position < 0)
                        position = 0;
                    // Example: position 0 with 10 articles gives pager index 9, the last page,
                    // which holds the cursor's first row.
                    mirroredPosition = mAdapter.getCount() - 1 - position;
                } else
                    position = mAdapter.getCount() - 1 - mirroredPosition;
                rtlPositionEnabled = true;

                // When the pager index does not exist, both indexes are reset to 0 and no page is
                // selected again.
                if (!selectPage(mirroredPosition)) {
                    position = 0;
                    mirroredPosition = 0;
                }
            } else {
                if (!selectPage(position)) {
                    position = 0;
                    mirroredPosition = 0;
                }
            }
        } else if (rtl && position >= 0) {
            mirroredPosition = mAdapter.getCount() - 1 - position;
            selectPage(mirroredPosition);
        } else
            selectPage(position);

        // Tracks only an article opened at logical position 0. With rtl set, that article is the
        // list's last entry, the cursor's first row, rather than currentArticle.
        if (currentArticle != null && position == 0) {
            trackArticleDetail(rtl ? articles.get(articles.size() - 1) : currentArticle);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Empty lists keep the three parallel lists the same length, and the not-found text then
        // shows.
        mAdapter.changeArticles(Collections.<Article>emptyList(), Collections.<List<Story>>emptyList(), Collections.<Map<String, String>>emptyList());
        setLoadingState(false);
    }

    /**
     * Negative indexes are clamped to 0. Returns false and changes nothing when the adapter has no
     * page at that index; otherwise the pager jumps without smooth scrolling and the title
     * fragment gets the same index.
     */
    private boolean selectPage(int position) {
        if (position < 0)
            position = 0;
        if (mAdapter.positionExists(position)) {
            mPager.setCurrentItem(position, false);
            pageTitleFragment.setCurrentPosition(position);
            return true;
        }
        return false;
    }

    /**
     * Does nothing while the activity is finishing. Any content shows the pager and hides the
     * status views. With no content, a load in progress shows the progress bar and loading text;
     * otherwise the not-found text shows.
     */
    private void setLoadingState(boolean loading) {
        if (!isFinishing())
            if (mAdapter.getCount() > 0) {
                mPager.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
            } else {
                mPager.setVisibility(View.GONE);
                if (loading) {
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(R.string.msg_content_loading);
                } else {
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(R.string.msg_content_not_found);
                }
            }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mAdapter.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (rtl) {
            // The indices move in opposite directions, so their sum stays fixed. For example,
            // position 7, mirrored 2 and new page 3 give position 6.
            this.position = this.position - (position - this.mirroredPosition);
            this.mirroredPosition = position;

        } else {
            this.position = position;
        }
        // The adapter receives the pager index, not the logical position.
        mAdapter.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mAdapter.onPageScrollStateChanged(state);
    }

    @Override
    public void shareIntentCreated(Intent shareIntent) {
        // Expects currentArticle to be non-null when a share intent arrives.
        TrackingUtils.articleShared(this, currentArticle.articleId, currentArticle.title);

        SharePopupMenu popupMenu = new SharePopupMenu(this, true, shareIntent);

        View v = findViewById(R.id.menu_share);

        // Without the share menu view on screen there is nothing to anchor the popup to, so it is
        // dismissed instead of shown.
        if (v != null) {
            popupMenu.getPopupMenu().setAnchorView(v);
            popupMenu.getPopupMenu().show();
        } else
            popupMenu.getPopupMenu().dismiss();
    }

    private void trackArticleDetail(Article article) {
        // Reads the widget flag from the intent, not from the openedFromWidget field.
        if (getIntent().getBooleanExtra(EXTRA_OPENED_FROM_WIDGET, false))
            TrackingUtils.articleDetailFromWidget(this, article.articleId, article.title);
        else
            TrackingUtils.articleDetail(this, article.categoryId, article.articleId, article.title);
    }

    /**
     * Passing false affects only the next onLoadFinished, which sets the flag back to true.
     */
    public void changeCurrentPositonForRTLPurposes(boolean doSoChange) {
        this.rtlPositionEnabled = doSoChange;
    }


    /**
     * Creates one ArticleFragment per page from the adapter's article, related-story and category
     * lists. It also remembers which fragments are live, so that font size changes can reach them.
     */
    public static class HtmlArticleAdapter extends ArticlePagerAdapter {

        final ArticleActivity activity;

        public HtmlArticleAdapter(ArticleActivity activity, FragmentManager fm) {
            super(activity, fm);
            this.activity = activity;
        }

        /**
         * Live fragments keyed by page index; only pages that were instantiated and not yet
         * destroyed are present.
         */
        private SparseArray<ArticleFragment> fragments = new SparseArray<ArticleFragment>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Only ArticleFragment results are recorded, keyed by the page index.
            Object object = super.instantiateItem(container, position);
            if (object instanceof ArticleFragment) {
                fragments.append(position, (ArticleFragment) object);
            }
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is dropped before super destroys the page, so applyFontSize cannot reach a
            // destroyed fragment.
            fragments.delete(position);
            notifyDataSetChanged();
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when there is no article at this index. Otherwise the related lists are
            // read at the same index, so they must be at least as long as the article list.
            Article article = getArticle(position);
            return article != null ? ArticleFragment.newInstance(
                    activity.categoryId,
                    getCategoryTitle(activity), article, ArticleActivity.isFavorites(activity),
                    mRelatedStories.get(position),
                    mRelatedStoryCategories.get(position)
            )
                    : null;
        }

        @Override
        protected final void applyFontSize(int position) {
            // Pages that are not live have no entry and are skipped.
            ArticleFragment articleFragment = fragments.get(position);
            if (articleFragment != null)
                articleFragment.applyFontSize();
        }
    }
}
