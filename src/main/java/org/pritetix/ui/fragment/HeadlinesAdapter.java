/*
 * Adapts a HeadlinesHolder to a headlines ListView, regrouping its items into single rows, pairs
 * or triplets by device layout and choosing a row layout from each item's type code. Position 0 of
 * the unfiltered list uses one cached first view, and the selected article's row is highlighted as
 * rows are built or recycled. Long clicks start a support action mode or a context dialog, and
 * starring changes update the content provider, both caches and downloads. setCategoryFilter
 * switches to a private HeadlinesCache whose buildComplete callback posts ReloadItemsTask to the
 * UI thread. The static helpers expose private state to the holder and task classes.
 */
package org.pritetix.ui.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.app.HeadlinesCache;
import org.pritetix.app.HeadlinesCache.HeadlinesHolder;
import org.pritetix.app.HeadlinesCache.HeadlinesItem;
import org.pritetix.app.HeadlinesCache.OnBuildCompletionListener;
import org.pritetix.io.ImageLoader;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.ui.ArticleShareProvider;
import org.pritetix.ui.HeadlinesContextMode;
import org.pritetix.ui.OnActionModeFinishedListener;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.activity.article.ArticleListPagerActivity;
import org.pritetix.ui.activity.multimedia.MultimediaTabsActivity;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog;
import org.pritetix.util.DisplayUtils;
import org.pritetix.util.TrackingUtils;

import unnamed.ReloadItemsTask;
import unnamed.RefreshViewsTask;
import unnamed.ArticleViewHolder;
import unnamed.ArticleRowHolder;
import unnamed.HeaderViewHolder;

public class HeadlinesAdapter extends BaseAdapter implements OnBuildCompletionListener, OnActionModeFinishedListener
{
    /**
     * Column counts chosen by regroupItems; getArticleRowView reads columnCount to pick the
     * two-item or three-item row layout.
     */
    private static final int COLUMN_COUNT_NON_TABLET = 1;
    private static final int COLUMN_COUNT_TABLET_2_PANE = 2;
    private static final int COLUMN_COUNT_TABLET_3_PANE = 3;

    /**
     * Records which variant the cached position-0 view was inflated as, so the image and no-image
     * builders know when headerView can be reused.
     */
    private static final int FIRST_VIEW_BIG = 1;
    private static final int FIRST_VIEW_SMALL = 2;

    private LayoutInflater inflater;
    private HeadlinesCache categoryCache;
    private ImageLoader imageLoader;
    private HeadlinesContextMode contextMode;

    private Contract.Article selectedArticle;
    private FragmentActivity activity;
    private HeadlinesFragment fragment;
    private ArticleShareProvider shareProvider;
    private boolean hasTwoPanes = false;
    private boolean isTablet = false;
    private boolean isBigTablet = false;
    private boolean isRtl;
    private boolean isOldAndroid;
    private boolean isPortrait;
    private Cfg cfg;
    private DateFormat dateFormat;
    /**
     * Set only by regroupItems, always together with items, so both describe the same grouping.
     */
    private int columnCount;
    public HeadlinesHolder holder;
    private List<HeadlinesItem> items;
    /**
     * Cached view for position 0 in unfiltered mode; it is kept out of normal recycling and
     * cleared only by resetViews.
     */
    private View headerView;
    private int firstViewType;
    /**
     * Non-null means a selection is active; the article builders then move it to whichever view
     * currently shows selectedArticle.
     */
    private View selectedItemView = null;
    /**
     * -1 means no headline position has been recorded; startActionMode sets it for article items.
     */
    private int selectedPosition = -1;
    private int highlightColor;
    private int itemLayout;
    /**
     * Becomes true only in setCategoryFilter with a non-null id; nothing in this class sets it
     * back.
     */
    private boolean categoryFiltered = false;
    private boolean loadImages;
    private boolean headerImageLarge = false;
    private boolean dialogMode;
    
    /**
     * Static accessors for helper classes; setArticle and setHeaderImageLarge return the value
     * they just stored.
     */
    public static Contract.Article setArticle(HeadlinesAdapter headlinesAdapter,
            Contract.Article article) {
		headlinesAdapter.selectedArticle = article;
		return headlinesAdapter.selectedArticle;
	}

	public static void regroup(HeadlinesAdapter headlinesAdapter) {
		headlinesAdapter.regroupItems();
	}

	/**
	 * Only refreshes the context menu's star options when a context mode exists, the fragment
	 * reports an active action mode and that mode belongs to the given article id.
	 */
	public static void refreshStarredOptions(
			HeadlinesAdapter headlinesAdapter, String articleId) {
		if(headlinesAdapter.contextMode != null){
			if(headlinesAdapter.fragment.mIsActionModeActive && headlinesAdapter.contextMode.getArticleId().equals(articleId)){
				headlinesAdapter.contextMode.setStarredOptionsStatus();
			}
		}
		
	}

	public static boolean setHeaderImageLarge(HeadlinesAdapter headlinesAdapter,
			boolean b) {
		headlinesAdapter.headerImageLarge = b;
		return headlinesAdapter.headerImageLarge;
	}

	public static FragmentActivity getActivity(HeadlinesAdapter headlinesAdapter) {
		return headlinesAdapter.activity;
	}

	public static String getServiceCode(HeadlinesAdapter headlinesAdapter) {
		return headlinesAdapter.serviceCode;
	}

	public static boolean isRtl(HeadlinesAdapter headlinesAdapter) {
		return headlinesAdapter.isRtl;
	}

	public static boolean isTablet(HeadlinesAdapter headlinesAdapter) {
		return headlinesAdapter.isTablet;
	}

	public static ImageLoader getImageLoader(HeadlinesAdapter headlinesAdapter) {
		return headlinesAdapter.imageLoader;
	}

	public static DateFormat getDateFormat(HeadlinesAdapter headlinesAdapter) {
		return headlinesAdapter.dateFormat;
	}

	public static Contract.Article getArticle(HeadlinesAdapter headlinesAdapter) {
		return headlinesAdapter.selectedArticle;
	}

	public static boolean isCategoryFiltered(HeadlinesAdapter headlinesAdapter) {
		return headlinesAdapter.categoryFiltered;
	}

	public static boolean isLoadImages(HeadlinesAdapter headlinesAdapter) {
		return headlinesAdapter.loadImages;
	}

	/**
	 * Service code from Cfg, passed as the key for every favourite insert and delete below.
	 */
	private String serviceCode;

	
	/**
	 * Reads device flags from boolean resources and user settings from Cfg once; a later change of
	 * the load-images setting is picked up only by swapItems.
	 */
	public HeadlinesAdapter(FragmentActivity context, HeadlinesHolder holder, OnActionModeFinishedListener onActionModeFinishedListener, boolean dialogMode, HeadlinesFragment fragment) {

        this.holder = holder;
        this.isPortrait = DisplayUtils.isDisplayModePortrait(context);
        this.activity = context;
        this.fragment = fragment;
        this.imageLoader = new ImageLoader(AppUtil.getApp(activity));
        this.cfg = AppUtil.getCfg(activity);
        this.isRtl = cfg.serviceRtl();
        this.inflater = context.getLayoutInflater();
        this.hasTwoPanes = context.getResources().getBoolean(R.bool.has_two_panes);
        this.isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        this.isBigTablet = context.getResources().getBoolean(R.bool.is_big_tablet);
        // Row layout for ordinary articles, chosen on two flags: for example, a tablet with an RTL
        // service gets li_article_tablet_rtl and a phone with an LTR service gets li_article.
        this.itemLayout = (isTablet ? (isRtl ? R.layout.li_article_tablet_rtl : R.layout.li_article_tablet) : (isRtl ? R.layout.li_article_rtl : R.layout.li_article));
        this.highlightColor = context.getResources().getColor(R.color.highlighting);
        this.dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        this.serviceCode = cfg.serviceCode();
        this.loadImages = cfg.userLoadImages();
        this.dialogMode = dialogMode;
        this.isOldAndroid = Build.VERSION.SDK_INT <= 10; // API level 10 (Gingerbread) or older

        // Must run last, because it reads holder, isTablet, hasTwoPanes and isBigTablet, all set
        // above.
        regroupItems();
    }

    /**
     * Tablet without two panes gives pairs; tablet with two panes gives triplets on a big tablet
     * and pairs otherwise; a phone gets the flat list with one column.
     */
    private void regroupItems() {
        if (isTablet) {
            if (!hasTwoPanes) {
                items = holder.getItemsGrouppedInPairs();
                columnCount = COLUMN_COUNT_TABLET_2_PANE;
            }
            else if (isBigTablet) {
                items = holder.getItemsGrouppedInTriplets();
                columnCount = COLUMN_COUNT_TABLET_3_PANE;
            }
            else {
                items = holder.getItemsGrouppedInPairs();
                columnCount = COLUMN_COUNT_TABLET_2_PANE;
            }
        }
        else {
            columnCount = COLUMN_COUNT_NON_TABLET;
            items = holder.getItems();
        }
    }

    /**
     * The holder argument is used only in unfiltered mode; in filtered mode the category cache is
     * rebuilt and its buildComplete callback supplies the new holder.
     */
    public void swapItems(HeadlinesHolder holder) {

        // Re-read on every swap so toggling the image setting takes effect on the next reload.
        loadImages = cfg.userLoadImages();
        if (!categoryFiltered) {
            reloadOnUiThread(holder);
        } else {
            categoryCache.build();
        }
    }

    public void setShareProvider(ArticleShareProvider shareProvider) {
        this.shareProvider = shareProvider;
    }

    /**
     * Posts ReloadItemsTask so the item change reaches the list on the UI thread whatever thread
     * calls this, including the cache's completion callback.
     */
    private void reloadOnUiThread(final HeadlinesHolder holder) {

        activity.runOnUiThread(new ReloadItemsTask(this,holder));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HeadlinesItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are regrouped or reloaded.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type code is used directly as the view type, so every code must stay between
        // 0 and 7 to fit getViewTypeCount.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HeadlinesItem item = getItem(position);
        View result = null;
        // Filtered mode handles only article and row types: header types 0, 1 and 4 fall to the
        // default and get an empty View instead of the exception getRowView throws.
        if (!categoryFiltered) {
            result = getRowView(item, position, convertView);
        } else {
            switch (item.type) {
                case 2:
                    result = loadImages ? getArticleWithImageView(item, position, convertView) : getArticleNoImageView(item, position, convertView);
                    break;
                case 3:
                    result = getArticleNoImageView(item, position, convertView);
                    break;
                case 5:
                    result = getArticleRowView(position, convertView);
                    break;
                case 6:
                    result = loadImages ? getSecondArticleView(item, position, convertView) : getSecondArticleNoImageView(item, position, convertView);
                    break;
                case 7:
                    // Unlike getRowView, type 7 uses the ordinary no-image builder here, so in
                    // filtered mode it can also take the position-0 path.
                    result = getArticleNoImageView(item, position, convertView);
                    break;

                default:
                    result = new View(activity);
            }
        }

        return result;
    }

    public final View getRowView(HeadlinesItem item, int position, View convertView) {
        int type = item.type;
        View result = null;
        switch (type) {
            // category header
            case 0:
                result = getHeaderView(item, convertView);
                break;

            // multimedia header, shown only on single-pane layouts of newer devices
            case 1:
                result = !hasTwoPanes && !isOldAndroid ? getHeaderView(item, convertView) : new View(this.activity);
                break;

            // getMultimediaView itself returns an empty View, so this case yields an empty view in
            // every configuration.
            case 4:
                result = hasTwoPanes || isOldAndroid ? new View(activity) : getMultimediaView();
                break;

            // Types 2 and 6 fall back to their no-image builders when the user has turned image
            // loading off.
            case 2:
                result = loadImages ? getArticleWithImageView(item, position, convertView) : getArticleNoImageView(item, position, convertView);
                break;
            case 3:
                result = getArticleNoImageView(item, position, convertView);
                break;

            // row of several articles on tablets
            case 5:
                result = getArticleRowView(position, convertView);
                break;

            case 6:
                result = loadImages ? getSecondArticleView(item, position, convertView) : getSecondArticleNoImageView(item, position, convertView);
                break;
            case 7:
                result = getSecondArticleNoImageView(item, position, convertView);
                break;

            default:
                throw new IllegalArgumentException("Illegal item type: " + type);
        }

        return result;
    }

    /**
     * Recycles convertView through its HeaderViewHolder tag, inflating the RTL or LTR header
     * layout only when no view is supplied.
     */
    private View getHeaderView(HeadlinesItem item, View convertView) {

        View view = convertView;
        HeaderViewHolder holder;
        String headerText;
        String categoryId;

        if (view == null) {

            view = inflater.inflate(isRtl ? R.layout.li_header_rtl : R.layout.li_header, null);
            holder = new HeaderViewHolder(this,view);
            view.setTag(holder);

        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        headerText = item.category.title;
        categoryId = item.category.categoryId;

        holder.text.setText(headerText);

        // The category with id -90 hides the arrow and, in openItem, does not open a list; other
        // categories also colour the multimedia area and show the arrow.
        if (categoryId.equals("-90")) {
        	holder.headerLayout.setBackgroundResource(R.color.primary);
        	holder.text.setTextColor(holder.adapter.activity.getResources().getColor(
        			R.color.white));
        	holder.mmArrow.setVisibility(View.INVISIBLE);
        } else {
            holder.headerLayout.setBackgroundResource(R.color.primary);
        	holder.mmLayout.setBackgroundColor(holder.adapter.activity.getResources()
    			.getColor(R.color.background_sec_category));
			holder.text.setTextColor(holder.adapter.activity.getResources().getColor(
					R.color.white));
			holder.mmArrow.setVisibility(View.VISIBLE);
		}
        return view;
    }

    /**
     * Inflates a row layout matching columnCount and puts an empty placeholder child in each slot
     * before ArticleRowHolder is created; recycled rows are simply rebound to the grouped item at
     * this position.
     */
    private View getArticleRowView(int position, View convertView) {

        View view = convertView;
        ArticleRowHolder holder;

        if (view == null) {
            if (columnCount == COLUMN_COUNT_TABLET_2_PANE) {
                view = (RelativeLayout) inflater.inflate(R.layout.li_article_row_of_two_items, null);

                FrameLayout first = (FrameLayout) view.findViewById(R.id.li_article_group_first);
                first.addView(new View(activity));
                FrameLayout second = (FrameLayout) view.findViewById(R.id.li_article_group_second);
                second.addView(new View(activity));

                holder = new ArticleRowHolder(this,view, columnCount, this);
                view.setTag(holder);
            } else {
                view = (RelativeLayout) inflater.inflate(R.layout.li_article_row_of_three_items, null);
                FrameLayout first = (FrameLayout) view.findViewById(R.id.li_article_group_first);
                first.addView(new View(activity));
                FrameLayout second = (FrameLayout) view.findViewById(R.id.li_article_group_second);
                second.addView(new View(activity));
                FrameLayout third = (FrameLayout) view.findViewById(R.id.li_article_group_third);
                third.addView(new View(activity));

                holder = new ArticleRowHolder(this,view, columnCount, this);
                view.setTag(holder);
            }
        } else {
            holder = (ArticleRowHolder) view.getTag();
        }

        // Calls getItem(position) directly, so the item argument passed to the other builders is
        // not needed here.
        holder.bind(getItem(position));

        return view;
    }

    private View getArticleWithImageView(HeadlinesItem item, int position, View convertView) {

        View view;
        ArticleViewHolder holder;

        // Position 0 ignores convertView and uses headerView, inflating a new one only when none
        // exists or the cached one was built as the no-image variant.
        if (position == 0 && !categoryFiltered) {
            if (headerView == null || firstViewType != FIRST_VIEW_BIG) {
                int layoutId;
                if (isTablet) {
                	layoutId = (isRtl ? R.layout.li_article_first_tablet_rtl : R.layout.li_article_first_tablet);
                } else {
                    layoutId = (isRtl ? R.layout.li_article_first_rtl : R.layout.li_article_first);
                }

                view = inflater.inflate(layoutId, null);

                // On landscape tablets the thumbnail gets equal negative top and bottom margins:
                // 125 dp when headerImageLarge is set, otherwise 50 dp, converted to pixels by
                // DisplayUtils.
                if (!isPortrait && isTablet) {
                    ImageView thumbnail = (ImageView) view.findViewById(R.id.li_article_thumbnail);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) thumbnail.getLayoutParams();

                    int margin;
                    if (headerImageLarge) {
                        margin = DisplayUtils.convertDpToPixels(this.activity,125);
                    } else {
                        margin = DisplayUtils.convertDpToPixels(this.activity,50);
                    }

                    lp.topMargin = -margin;
                    lp.bottomMargin = -margin;
                    thumbnail.setLayoutParams(lp);
                }

                holder = new ArticleViewHolder(this,view, true, position, 2);
                view.setTag(holder);

                firstViewType = FIRST_VIEW_BIG;
                headerView = view;
            } else {
                view = headerView;
                holder = (ArticleViewHolder) view.getTag();
            }
        } else if (convertView == null || convertView == headerView || ((ArticleViewHolder) convertView.getTag()).viewType != 2) {
            view = inflater.inflate(itemLayout, null);
            holder = new ArticleViewHolder(this, view, true, position, 2);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ArticleViewHolder) view.getTag();
        }

        holder.bind(item.article, position, false);
        
        // Highlight needs an active selection and the very same article object (reference
        // equality); otherwise the background is reset because a recycled view may still carry the
        // highlight colour.
        if (selectedItemView != null && item.article == selectedArticle) {
            selectedItemView = view;
            view.setBackgroundColor(highlightColor);
        } else {
            view.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.list_selector));
        }
        return view;
    }

    private View getArticleNoImageView(HeadlinesItem item, int position, View convertView) {

        View view;
        ArticleViewHolder holder;

        // Same position-0 caching as the image variant, but the cached view is rebuilt when it was
        // last built as the big image variant.
        if (position == 0 && !categoryFiltered) {
            if (headerView == null || firstViewType != FIRST_VIEW_SMALL) {
                int layoutId;
                if (isTablet) {
                    layoutId = (isRtl ? R.layout.li_article_first_noimage_tablet_rtl : R.layout.li_article_first_noimage_tablet);
                } else {
                    layoutId = (isRtl ? R.layout.li_article_first_noimage_rtl : R.layout.li_article_first_noimage);
                }

                view = inflater.inflate(layoutId, null);

                holder = new ArticleViewHolder(this,view, false, position, 3);
                view.setTag(holder);
                headerView = view;

                firstViewType = FIRST_VIEW_SMALL;
            } else {
                view = headerView;
                holder = (ArticleViewHolder) view.getTag();
            }
        } else if (convertView == null || convertView == headerView || ((ArticleViewHolder) convertView.getTag()).viewType < 3) {
            view = inflater.inflate(itemLayout, null);
            holder = new ArticleViewHolder(this,view, false, position, 3);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ArticleViewHolder) view.getTag();
        }

        holder.bind(item.article, position, false);

        if (selectedItemView != null && item.article == selectedArticle) {
            selectedItemView = view;
            view.setBackgroundColor(highlightColor);
        } else {
            view.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
        }
        return view;

    }

    private View getSecondArticleView(HeadlinesItem item, int position, View convertView) {

        View view;
        ArticleViewHolder holder;

        // Any convertView is reused without checking its holder, relying on the list passing back
        // only views of the same view type.
        if (convertView == null) {

            view = inflater.inflate(isRtl ? R.layout.li_article_second_rtl : R.layout.li_article_second, null);
            holder = new ArticleViewHolder(this,view, true, position, 2);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ArticleViewHolder) view.getTag();
        }

        // The third bind argument is true only in the two second-article builders; the first-row
        // and ordinary builders pass false.
        holder.bind(item.article, position, true);
        
        if (selectedItemView != null && item.article == selectedArticle) {
            selectedItemView = view;
            view.setBackgroundColor(highlightColor);
        } else {
            view.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
        }

        return view;
    }

    private View getSecondArticleNoImageView(HeadlinesItem item, int position, View convertView) {

        View view;
        ArticleViewHolder holder;

        if (convertView == null) {
            view = inflater.inflate(isRtl ? R.layout.li_article_second_noimage_rtl : R.layout.li_article_second_noimage, null);
            holder = new ArticleViewHolder(this, view, false, position, 3);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ArticleViewHolder) view.getTag();
        }

        holder.bind(item.article, position, true);
        if (selectedItemView != null && item.article == selectedArticle) {
            selectedItemView = view;
            view.setBackgroundColor(highlightColor);
        } else {
            view.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
        }

        return view;
    }

    public View getMultimediaView() {
        return new View(activity);
    }

    // resets the header thumbnail's negative margins to the default size
    public void updateHeaderImage() {
        headerImageLarge = false;
        // headerImageLarge is cleared even without a header, so a header inflated later also uses
        // the 50 dp margin; the live thumbnail is adjusted only if it exists, is an ImageView and
        // is currently shown.
        if (headerView != null) {
            View image = headerView.findViewById(R.id.li_article_thumbnail);
            if (image != null && image instanceof ImageView && image.isShown()) {
                ImageView thumbnail = (ImageView) image;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) thumbnail.getLayoutParams();

                int margin;

                margin = DisplayUtils.convertDpToPixels(activity,50);

                lp.topMargin = -margin;
                lp.bottomMargin = -margin;
                thumbnail.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void actionModeFinished() {
        finishActionMode();
    }

    /**
     * Handles a tap on the star of an already starred article, so it unstars it; selectedArticle
     * must have been set first, or the first line throws.
     */
    public void onClickArticleStarred() {

        selectedArticle.starred = false;
        ContentResolver cr = activity.getContentResolver();
        ArticleOperations.deleteFavoriteArticle(cr, serviceCode, selectedArticle.categoryId, selectedArticle.articleId);
        AppUtil.getHeadlinesCache(activity).getHolder().unsetFavoriteArticle(selectedArticle.articleId);

        // delete photos for this article
        if (selectedArticle.photogalleriesCount > 0) {
        	for (Contract.Multimedia multimedia : MultimediaOperations.queryArticlePhotogalleries(cr,selectedArticle.articleId)) {
                MultimediaOperations.deleteFavoriteMultimedia(cr, serviceCode, multimedia.multimediaId);
                AppUtil.getMultimediaCache(activity).getHolder().unsetFavoriteMultimediaPhoto(multimedia.multimediaId);
                AppUtil.getHeadlinesCache(activity).getHolder().unsetFavoriteMultimediaPhoto(multimedia.multimediaId);
            }
        }

        // Redraws rows so the cleared star state is shown.
        notifyDataSetChanged();
    }

    /**
     * Mirror of onClickArticleStarred: marks the article favourite in the provider, records a
     * tracking event and starts downloading its files before updating the caches.
     */
    public void onClickArticleUnstarred() {

        selectedArticle.starred = true;
        ContentResolver cr = activity.getContentResolver();
        ArticleOperations.insertFavoriteArticle(cr, serviceCode, selectedArticle.categoryId, selectedArticle.articleId);
        TrackingUtils.articleStarred(activity, selectedArticle.articleId, selectedArticle.title);

        // download article images
        AppUtil.getDownloadManager(activity).downloadFiles(selectedArticle, activity, true);

        // download photogallery images for this article
        if (selectedArticle.photogalleriesCount > 0) {
        	for (Contract.Multimedia multimedia : MultimediaOperations.queryArticlePhotogalleries(cr,selectedArticle.articleId)) {
                // Gallery files are downloaded with false as the last argument, where the
                // article's own download above passed true.
                AppUtil.getDownloadManager(activity).downloadFiles(multimedia, activity, false);
                AppUtil.getMultimediaCache(activity).getHolder().setFavoriteMultimediaPhoto(multimedia.multimediaId);
                AppUtil.getHeadlinesCache(activity).getHolder().setFavoriteMultimediaPhoto(multimedia.multimediaId);
            }
        	
        }

        AppUtil.getHeadlinesCache(activity).getHolder().setFavoriteArticle(selectedArticle.articleId);

        notifyDataSetChanged();
    }

    public void setSelectedArticle(Contract.Article article) {
        selectedArticle = article;
    }

    public Contract.Article getSelectedArticle() {
        return selectedArticle;
    }

    public void setSelectedHeadlinePosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedHeadlinePosition() {
        return selectedPosition;
    }

    public void setSelectedHeadlineItem(View item) {
        selectedItemView = item;
    }

    public View getSelectedHeadlineItem() {
        return selectedItemView;

    }

    /**
     * Article types 2, 3, 6 and 7 open the article screen at the item's position inside its
     * category; types 4 and 5 do nothing.
     */
    public void openItem(HeadlinesItem item) {

        String categoryId;
        Intent intent;

        if (item.type == 2 || item.type == 3 || item.type == 6 || item.type == 7) {

            categoryId = item.category.categoryId;
            int pos = item.categoryPosition;

            intent = ArticleActivity.INTENT_CATEGORY(activity, categoryId,item.category.title, pos);
            activity.startActivity(intent);

        } else if (item.type == 0) {
            categoryId = item.category.categoryId;
            if (categoryId.equals("-90")) return;
            intent = ArticleListPagerActivity.INTENT_CATEGORY(activity, categoryId);
            activity.startActivity(intent);
        } else if (item.type == 1) {
        	// opens the multimedia screen with tabs
        	intent = new Intent(this.activity, MultimediaTabsActivity.class);
            // The multimedia screen reads which media kind to show from the static field on
            // HomeActivity at the moment of the click.
            intent.putExtra("photoorvideo", HomeActivity.mMultimediaTypeToDisplay);
        	this.activity.startActivity(intent);
        }
    }

    /**
     * A null id leaves the adapter unchanged; each non-null call builds a new cache with this
     * adapter as its completion listener.
     */
    public void setCategoryFilter(String categoryId) {
        if (categoryId != null) {
            categoryFiltered = true;
            categoryCache = new HeadlinesCache(activity);
            categoryCache.setCategoryId(categoryId);
            categoryCache.setOnBuildCompletionListener(this);
            categoryCache.build();

            // holder stays null until buildComplete supplies the category holder; getCount reads
            // items, not holder.
            holder = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void buildComplete() {
        holder = categoryCache.getHolder();
        reloadOnUiThread(holder);
    }

    /**
     * Returns true in every case, whether or not a menu or mode was started.
     */
    public boolean startActionMode(View v, HeadlinesItem hi, int pos) {
        // In dialog mode no action mode is used: an item with an article gets the context menu
        // dialog for that article instead.
        if (dialogMode) {

        	if (hi.article != null) {
                this.setSelectedArticle(hi.article);
                if (getSelectedArticle() != null) {
                    ContextMenuDialog.show(activity, activity.getSupportFragmentManager(), getSelectedArticle());
                }
            }

        } else {
            // Any running mode is ended first, so at most one context mode exists and its
            // highlighted view is replaced.
            finishActionMode();
            if (hi.type == 2 ||
                hi.type == 3 ||
                hi.type == 6 ||
                hi.type == 7) {

                setSelectedHeadlinePosition(pos);
                setSelectedHeadlineItem(v);
                v.setBackgroundColor(highlightColor);

                // The mode is stored on the fragment's fields, which finishActionMode and
                // refreshStarredOptions later read.
                contextMode = new HeadlinesContextMode(v,activity, fragment, hi);
                fragment.mActionMode = ((SlidingFragmentActivity) activity)
                        .startSupportActionMode(contextMode);
                fragment.mIsActionModeActive = true;
            }
        }

        return true;
    }

    /**
     * Does nothing when no mode is running; selectedItemView and selectedPosition are left as they
     * are.
     */
    public void finishActionMode() {

        if (fragment.mActionMode != null) {
            fragment.mActionMode.finish();
            fragment.mActionMode = null;
            fragment.mIsActionModeActive = false;
        }
    }

    /**
     * Forces the next position-0 request to inflate a fresh first view instead of reusing the
     * cached one.
     */
    public void resetViews() {
        headerView = null;
    }

    public void refreshViews() {

        // Builds the visible rows again; for example, with rows 3 to 9 of 20 visible the loop
        // covers 3 to 10, and with no ListView it covers every position.
        if (getCount() > 0) {

            int lastVisible;
            int firstVisibleIndex = 0;

        	ListView listView = fragment.getListView();
            
            if (listView != null) {
                // One row past the last visible one is included, then clamped to the last index:
                // with the list showing through position 9 of 10 items, 10 becomes 9.
                lastVisible = listView.getLastVisiblePosition() + 1;
                if (listView.getFirstVisiblePosition() - 1 >= 0) {
                    firstVisibleIndex = listView.getFirstVisiblePosition();
                }
            } else {
                lastVisible = getCount() - 1;
            }

            if (lastVisible > getCount() - 1) {
                lastVisible = getCount() - 1;
            }

            for (int i = firstVisibleIndex; i <= lastVisible; i++) {
                // A null convertView makes each builder inflate or bind afresh, except position 0,
                // which still returns the cached headerView.
                getView(i, null, null);
                if (i == lastVisible) {
                    // force a redraw once the last visible row has been built
                    notifyDataSetChanged();
                    // new Handler() binds to the calling thread's Looper, so this must run on a
                    // thread that has one; RefreshViewsTask runs after 5000 ms.
                    new Handler().postDelayed(new RefreshViewsTask(this), 5000);
                }
            }

        }

    }


}
