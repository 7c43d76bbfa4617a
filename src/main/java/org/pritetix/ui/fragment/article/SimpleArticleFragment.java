/*
 * Shows one news article in a fragment, with a tappable header image, media and action buttons,
 * related stories and a title popup that appears while the title is scrolled away. newInstance
 * packs the article, related stories and their category map into the arguments bundle. onCreate
 * unpacks them together with the service configuration and device flags, and onCreateView uses all
 * of these to pick a layout and fill the views. The star button keeps the favorite state in step
 * across the headline and multimedia caches, the content provider and the download manager.
 * Sharing first builds an intent and then shows a popup menu from the shareIntentCreated callback.
 */
package org.pritetix.ui.fragment.article;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.pritetix.app.AppUtil;
import org.pritetix.io.ImageLoader.ImageLoaderHolder;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.Contract.Story;
import org.pritetix.provider.Media;
import org.pritetix.provider.MediaList;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.ui.ArticleTextZoomHandler;
import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.IntentUtil.ShareIntentCallback;
import org.pritetix.ui.activity.BaseActivity;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.activity.multimedia.PhotogalleryActivity;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.ui.widget.FontAwesomeTextView;
import org.pritetix.ui.widget.FontableTextView;
import org.pritetix.ui.widget.RelatedStoriesView;
import org.pritetix.util.DisplayUtils;
import org.pritetix.util.MultimediaUtil;
import org.pritetix.util.TrackingUtils;

/**
 * The hosting activity must implement ImageLoaderHolder and, for sharing, extend BaseActivity,
 * because both are cast from getActivity() without further checks.
 */
public class SimpleArticleFragment extends Fragment implements View.OnClickListener, ShareIntentCallback {

    private Article article;
    /**
     * Public so the host can reach the scroll view; onCreateView assigns it and textSizeChanged
     * redraws it.
     */
    public ScrollView mScrollView;
    private TextView titleView;
    private ImageView imageView;
    private TextView authorsView;
    /**
     * True when the fragment is shown from the favorites list; the star handler then updates the
     * existing favorite row instead of inserting or deleting one.
     */
    private boolean favorite;
    private FontableTextView imageDescription;
    private TextView contentView;

    /**
     * These device and service flags are filled in onCreate and are read by onCreateView to choose
     * the layout, padding and text sizes.
     */
    private boolean rtl;
    private boolean landscape;
    private boolean tablet;
    private boolean bigTablet;
    private boolean plone;
    private FontAwesomeTextView videoButton;
    private FontAwesomeTextView audioButton;
    private FontAwesomeTextView photogalleryButton;
    private FontAwesomeTextView starButton;
    private FontAwesomeTextView browserButton;
    private FontAwesomeTextView shareButton;
    private View photogalleryDivider;
    private View browserDivider;
    private View videoDivider;
    private View audioDivider;
    private DateFormat dateFormat;
    private View liveUpdatesView;

    private DisplayMetrics displayMetrics;

    private SharePopupMenu sharePopupMenu;
    /**
     * Maps a related story id to its category id; openArticle reads it and falls back when an id
     * is missing.
     */
    private Map<String, String> relatedStoryCategories;

    /**
     * The popup parent and wrapper hold a copy of the title; the scroll listener shows or hides
     * both together.
     */
    private View popupParent;
    private View popupWrapper;

    private RelatedStoriesView relatedStoriesView;
    private List<Story> relatedStoryList;
    /**
     * Built in onActivityCreated, which runs after onCreateView; it is only used inside the touch
     * listener, so it exists before any touch arrives.
     */
    private ArticleTextZoomHandler textZoomHandler;
    private String serviceCode;

    private View actionPanel;
    private View buttonsWrapper;
    private View authorsWrapper;
    private FontableTextView popupTitle;

    /**
     * Creates an instance of this fragment with the given arguments.
     */
    public static SimpleArticleFragment newInstance(final String categoryTitle, final Article article,
                                                    final boolean favorite, final List<Story> relatedStories,
                                                    final Map<String, String> relatedStoryCategories) {
        // relatedStories must be an ArrayList or null, and relatedStoryCategories must be
        // Serializable or null; any other type throws ClassCastException at the casts below.
        SimpleArticleFragment f = new SimpleArticleFragment();
        Bundle args = new Bundle();
        args.putString("categoryTitle", categoryTitle);
        args.putParcelable("article", article);
        args.putParcelableArrayList("relatedStories", (ArrayList<? extends Parcelable>) relatedStories);
        args.putSerializable("relatedStoryCategories", (Serializable) relatedStoryCategories);
        args.putBoolean("favorite", favorite);
        f.setArguments(args);
        // With instance retention off, a configuration change creates a new fragment, and onCreate
        // reads everything back from this bundle.
        f.setRetainInstance(false);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checking here makes a wrong host fail at attach time rather than later at the
        // ImageLoaderHolder cast in onCreateView.
        if (!(activity instanceof ImageLoaderHolder)) {
            throw new RuntimeException(activity + " should implements " + ImageLoaderHolder.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rtl = AppUtil.getCfg(getActivity()).serviceRtl();
        serviceCode = AppUtil.getCfg(getActivity()).serviceCode();
        plone = AppUtil.getCfg(getActivity()).isPlone();
        // onCreateView dereferences article with no null check, so the arguments must always carry
        // one.
        article = getArguments().getParcelable("article");
        relatedStoryList = getArguments().getParcelableArrayList("relatedStories");
        favorite = getArguments().getBoolean("favorite", false);
        relatedStoryCategories = (Map<String, String>) getArguments().getSerializable("relatedStoryCategories");
        // A short date and time in the default locale; onCreateView uses it for the byline.
        dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayMetrics = metrics;
        tablet = getActivity().getResources().getBoolean(R.bool.is_tablet);
        // Orientation comes from the app configuration, while the tablet flags come from resource
        // booleans that can differ per device qualifier.
        landscape = AppUtil.getCfg(getActivity()).deviceLandscape();
        bigTablet = getActivity().getResources().getBoolean(R.bool.is_big_tablet);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        textZoomHandler = new ArticleTextZoomHandler(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v;
        // There are four layout variants: tablet or phone, each in a left-to-right or
        // right-to-left version. Every view looked up below must exist in all four.
        if (tablet) {
            v = inflater.inflate(rtl ? R.layout.f_simple_article_tablet_rtl : R.layout.f_simple_article_tablet, container, false);
        } else {
            v = inflater.inflate(rtl ? R.layout.f_simple_article_rtl : R.layout.f_simple_article, container, false);
        }

        titleView = (TextView) v.findViewById(R.id.f_simple_article_title);
        imageDescription = (FontableTextView) v.findViewById(R.id.simple_article_image_description);
        authorsView = (TextView) v.findViewById(R.id.f_simple_article_authors);
        authorsWrapper = v.findViewById(R.id.article_authors_wrapper);
        mScrollView = (ScrollView) v.findViewById(R.id.simple_article_scrollview);
        contentView = (TextView) v.findViewById(R.id.f_simple_article_content);
        popupWrapper = v.findViewById(R.id.article_popup_wrapper);
        popupParent = v.findViewById(R.id.article_popup_parent);
        actionPanel = v.findViewById(R.id.f_simple_article_actionPanel);
        buttonsWrapper = v.findViewById(R.id.simple_article_buttons_wrapper);
        popupTitle = (FontableTextView) v.findViewById(R.id.article_popup_title);
        imageView = (ImageView) v.findViewById(R.id.simple_article_image);
        videoButton = (FontAwesomeTextView) v.findViewById(R.id.f_simple_article_video);
        audioButton = (FontAwesomeTextView) v.findViewById(R.id.f_simple_article_audio);
        photogalleryButton = (FontAwesomeTextView) v.findViewById(R.id.f_simple_article_photogallery);
        starButton = (FontAwesomeTextView) v.findViewById(R.id.f_simple_article_star);
        browserButton = (FontAwesomeTextView) v.findViewById(R.id.f_simple_article_browser);
        shareButton = (FontAwesomeTextView) v.findViewById(R.id.f_simple_article_share);
        photogalleryDivider = v.findViewById(R.id.f_simple_article_photogallery_divider);
        browserDivider = v.findViewById(R.id.f_simple_article_browser_divider);
        videoDivider = v.findViewById(R.id.f_simple_article_video_divider);
        audioDivider = v.findViewById(R.id.f_simple_article_audio_divider);
        liveUpdatesView = v.findViewById(R.id.article_live_updates);

        // The title popup starts hidden; only the scroll listener further down makes it visible.
        popupWrapper.setVisibility(View.GONE);
        popupParent.setVisibility(View.GONE);

        View contentWrapper = v.findViewById(R.id.simple_article_content_wrapper);

        // Padding values are raw pixels. For example, a big tablet in landscape gets content
        // padding 120 and popup padding 180 and keeps the title size from its layout. A phone in
        // portrait matches no branch, so the layout defaults stay.
        if (tablet && landscape) {
            contentWrapper.setPadding(120, 0, 120, 0);
            if (bigTablet) {
                popupWrapper.setPadding(180, 0, 180, 0);
            } else {
                popupWrapper.setPadding(160, 0, 160, 0);
            }
            if (!bigTablet) {
                titleView.setTextSize(30);
                popupTitle.setTextSize(30);
            }
        } else if (tablet && !landscape && bigTablet) {
            contentWrapper.setPadding(0, 0, 0, 0);
            popupWrapper.setPadding(60, 0, 60, 0);
        } else if (tablet && !landscape && !bigTablet) {
            contentWrapper.setPadding(0, 0, 0, 0);
            popupWrapper.setPadding(40, 0, 40, 0);
            titleView.setTextSize(28);
            popupTitle.setTextSize(28);
        } else if (!tablet && landscape) {
            contentWrapper.setPadding(0, 0, 0, 0);
            popupWrapper.setPadding(5, 0, 5, 0);
            titleView.setTextSize(22);
            popupTitle.setTextSize(22);
        }
        // A media button is wired only when the article has that media; otherwise the button and
        // its divider are both hidden, so no divider is left dangling.
        if (article.videos != null) {
            videoButton.setOnClickListener(this);
        } else {
            videoButton.setVisibility(View.GONE);
            videoDivider.setVisibility(View.GONE);
        }
        if (article.audios != null) {
            audioButton.setOnClickListener(this);
        } else {
            audioButton.setVisibility(View.GONE);
            audioDivider.setVisibility(View.GONE);
        }
        if (article.photogalleriesCount > 0) {
            photogalleryButton.setOnClickListener(this);
        } else {
            photogalleryButton.setVisibility(View.GONE);
            photogalleryDivider.setVisibility(View.GONE);
        }
        starButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        updateStarIcon(article.starred);
        browserButton.setOnClickListener(this);
        titleView.setText(article.title);
        // With no authors, the byline is just the date. Otherwise authors and date are joined by
        // the final_dot string, with the date first in RTL. Spaces in the date become no-break
        // spaces, so a date such as "1/2/15 3:04 PM" never wraps across lines.
        if (article.authors == null || article.authors.length() == 0) {
            authorsView.setText(dateFormat.format(article.publicationDate).replace(" ", "\u00A0"));
        } else {
            if (!rtl) {
                authorsView.setText(article.authors + " " + getResources().getString(R.string.final_dot) + " " + dateFormat.format(article.publicationDate).replace(" ", "\u00A0"));
            } else {
                authorsView.setText(dateFormat.format(article.publicationDate).replace(" ", "\u00A0") + " " + getResources().getString(R.string.final_dot) + " " + article.authors);
            }
        }
        if (tablet) {
            // On tablets the authors wrapper width is set to the measured byline width. The
            // listener is never removed, so this runs on every layout pass.
            authorsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    authorsWrapper.getLayoutParams().width = authorsView.getWidth();
                    authorsWrapper.requestLayout();
                }
            });
        }
        popupTitle.setText(article.title);

        // With no image URL, the image and its caption are both hidden and no image load is
        // started.
        if (article.imageUrl == null) {
            imageView.setVisibility(View.GONE);
            imageDescription.setVisibility(View.GONE);
        } else {
            // Tapping the image opens the gallery with a one-item media list and a matching
            // one-item thumbnail list, both built from the same article image.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MediaList mediaList = new MediaList();
                    Media media = Media.newInstance(article.imageFile, article.imageUrl, article.imageTitle);
                    mediaList.getMedias().add(media);
                    MediaList thumbList = new MediaList();
                    Media thumbMedia = Media.newInstance(article.imageFile, article.imageUrl, article.imageTitle);
                    thumbList.getMedias().add(thumbMedia);
                    startActivity(
                            PhotogalleryActivity.INTENT_NEW(
                                    getActivity(),
                                    mediaList.toString(),
                                    thumbList.toString(),
                                    rtl,
                                    serviceCode)
                    );
                }
            });
            // Makes the image visible as soon as a drawable has been set. Returning true lets the
            // current draw go ahead.
            final ViewTreeObserver.OnPreDrawListener imageLoadListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (imageView.getDrawable() != null && imageView.getVisibility() != View.VISIBLE) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            };
            imageView.getViewTreeObserver().addOnPreDrawListener(imageLoadListener);
            // Show the image after a delay if it has not been shown yet
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // By 2000 ms the image is made visible even without a drawable. The pre-draw
                    // listener is then removed, but only while the observer is still alive,
                    // because a dead observer would throw.
                    if (imageView.getVisibility() != View.VISIBLE) {
                        imageView.setVisibility(View.VISIBLE);
                        if (imageView.getViewTreeObserver().isAlive()) {
                            imageView.getViewTreeObserver().removeOnPreDrawListener(imageLoadListener);
                        }
                    }
                }
            }, 2000);

            boolean loaded;

            // With a connection the image is loaded from the network; without one it is loaded
            // from the stored file. Either way the boolean result decides whether the caption
            // stays visible.
            if (AppUtil.getConnectivityInfo(getActivity()).hasConnection()) {
                loaded = (((ImageLoaderHolder) getActivity()).getImageLoader())
                        .loadImage(imageView, article.imageOriginalUrl, article.imageOriginalFile);
            } else {
                loaded = (((ImageLoaderHolder) getActivity()).getImageLoader())
                        .loadImageOffline(imageView, article.imageOriginalUrl, article.imageOriginalFile);
            }

            if (article.imageTitle == null) {
                imageDescription.setVisibility(View.GONE);
            } else {
                imageDescription.setText(article.imageTitle);
            }
            // A failed load hides the caption even when a title was set just above.
            if (!loaded) {
                imageDescription.setVisibility(View.GONE);
            }
        }

        // Article content is HTML. The link movement method makes the links in it respond to taps.
        contentView.setText(Html.fromHtml(article.content));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        relatedStoriesView = (RelatedStoriesView) v.findViewById(R.id.f_simple_article_related_stories);
        relatedStoriesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each related-story item carries its index in the list as the view tag.
                openArticle(SimpleArticleFragment.this, relatedStoryList.get((Integer) view.getTag()).storyId);
            }

        });

        // Items are added even when the list is null or empty; the view is then hidden below.
        relatedStoriesView.addItems(relatedStoryList);
        relatedStoriesView.addArticleViews(getActivity());

        if (relatedStoryList != null && relatedStoryList.size() > 0) {
            relatedStoriesView.setVisibility(View.VISIBLE);
        } else {
            relatedStoriesView.setVisibility(View.GONE);
        }
        // Every event goes to the scale detector first, so pinch zoom works. Multi-touch events
        // return at once. Because the listener always returns false, the ScrollView still scrolls
        // normally.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            int currentX;
            int currentY;
            ViewGroup mainView = (ViewGroup) v;
            View hybridMainView = v.findViewById(R.id.f_article_multiple_hybrid_main_layout);
            boolean touched;

            public boolean onTouch(View view, MotionEvent motionEvent) {
                textZoomHandler.getScaleDetector().onTouchEvent(motionEvent);
                if (motionEvent.getPointerCount() != 1) {
                    return false;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        currentX = (int) motionEvent.getX();
                        currentY = (int) motionEvent.getY();
                        touched = true;
                        break;
                    // A drag counts as horizontal when it passes the touch slop and moves more
                    // sideways than vertically. For example, a down at x=100 and a move to x=140
                    // with a 5 px vertical change gives distanceX 40 against distanceY 5.
                    case MotionEvent.ACTION_MOVE:
                        int distanceX = (int) Math.abs(motionEvent.getX() - currentX);
                        int distanceY = (int) Math.abs(motionEvent.getY() - currentY);

                        if (distanceX > ViewConfiguration.getTouchSlop() && distanceX > distanceY) {
                            // While the hybrid main view is offset (non-zero x in LTR, zero x in
                            // RTL), the gesture is left to the parent.
                            if ((!rtl && hybridMainView.getX() != 0) ||
                                    (rtl && hybridMainView.getX() == 0)) {
                                return false;
                            }
                            // A drag toward the reading start (rightward in LTR, leftward in RTL)
                            // stops the parent from intercepting, so the parent does not take that
                            // swipe from the scroll view.
                            if (rtl && (motionEvent.getX() < currentX)) {
                                mainView.requestDisallowInterceptTouchEvent(true);
                            } else if (!rtl && (motionEvent.getX() > currentX)) {
                                mainView.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touched = false;
                        // Lifting the finger ends any zoom gesture in progress.
                        textZoomHandler.zoomingEnded();
                        break;
                }

                return false;
            }
        });
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Show the title popup once the title has scrolled out of view
                int visibility = mScrollView.getScrollY() > titleView.getBottom() ? View.VISIBLE : View.GONE;
                popupWrapper.setVisibility(visibility);
                popupParent.setVisibility(visibility);
            }
        });
        // Only articles in category "-50" can show the live-updates marker and lose the star
        // button and share divider. categoryId must be non-null here or equals throws.
        if (article.categoryId.equals("-50")) {
            // Four hours is 14,400,000 ms. An article last updated three hours ago (10,800,000 ms)
            // shows the marker; one updated five hours ago does not.
            if (((new Date().getTime() - article.lastUpdatedDate) < (1000 * 60 * 60 * 4))) {
                liveUpdatesView.setVisibility(View.VISIBLE);
            } else {
                liveUpdatesView.setVisibility(View.GONE);
            }
            starButton.setVisibility(View.GONE);
            v.findViewById(R.id.f_simple_article_share_divider).setVisibility(View.GONE);
        } else {
            liveUpdatesView.setVisibility(View.GONE);
        }

        // Runs last, after all text views are filled, so every view is scaled from its final
        // layout size.
        applyFontSize();

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses an open share menu so it does not stay attached while the fragment is paused.
        if (sharePopupMenu != null && sharePopupMenu.getPopupMenu() != null && sharePopupMenu.getPopupMenu().isShowing()) {
            sharePopupMenu.getPopupMenu().dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f_simple_article_video:
                MultimediaUtil.playVideo(getActivity(), getActivity().getSupportFragmentManager(), article, favorite);
                break;

            case R.id.f_simple_article_audio:
                MultimediaUtil.playAudio(getActivity(), getActivity().getSupportFragmentManager(), article, favorite);
                break;

            case R.id.f_simple_article_photogallery:
                MultimediaUtil.startPhotogallery(getActivity(), getActivity().getSupportFragmentManager(), article, favorite);
                break;

            case R.id.f_simple_article_star:
                final ContentResolver resolver = getActivity().getContentResolver();
                // The flag is flipped first, so every step below sees the new state, and the
                // headline cache mark follows it right away.
                article.starred = !article.starred;

                if (article.starred) {
                    AppUtil.getHeadlinesCache(getActivity()).getHolder().setFavoriteArticle(article.articleId);
                } else {
                    AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteArticle(article.articleId);
                }

                if (favorite) {
                    // We are in Favorites section
                    ArticleOperations.updateFavoriteArticle(
                            resolver,
                            serviceCode,
                            article.categoryId,
                            article.articleId,
                            article.starred
                    );
                } else {
                    // Starring outside the favorites list inserts a favorite row, records the
                    // event and starts downloads. The boolean passed to downloadFiles is true only
                    // when the article has video or audio.
                    if (article.starred) {
                        ArticleOperations.insertFavoriteArticle(
                                resolver,
                                serviceCode,
                                article.categoryId,
                                article.articleId
                        );

                        TrackingUtils.articleStarred(getActivity(), article.articleId, article.title);

                        // Download article's media files
                        if ((article.videos != null) || (article.audios != null)) {
                            AppUtil.getDownloadManager(getActivity()).downloadFiles(article, getActivity(), true);
                        } else {
                            AppUtil.getDownloadManager(getActivity()).downloadFiles(article, getActivity(), false);
                        }

                        // Each gallery linked to the article is downloaded and marked favorite in
                        // both the multimedia and headline caches, so both caches stay in step.
                        if (article.photogalleriesCount > 0) {
                            List<Multimedia> multimedia = MultimediaOperations.queryArticlePhotogalleries(
                                    resolver, article.articleId);

                            for (Multimedia photogallery : multimedia) {
                                // Download multimedia file
                                AppUtil.getDownloadManager(getActivity()).downloadFiles(photogallery, getActivity(), true);
                                AppUtil.getMultimediaCache(getActivity()).getHolder()
                                        .setFavoriteMultimediaPhoto(photogallery.multimediaId);
                                AppUtil.getHeadlinesCache(getActivity()).getHolder()
                                        .setFavoriteMultimediaPhoto(photogallery.multimediaId);
                            }
                        }
                    } else {
                        // Unstarring deletes the favorite article row, and then each linked
                        // gallery's favorite row and its marks in both caches, in the reverse of
                        // the starring path.
                        ArticleOperations.deleteFavoriteArticle(
                                resolver,
                                serviceCode,
                                article.categoryId,
                                article.articleId
                        );

                        if (article.photogalleriesCount > 0) {
                            List<Multimedia> multimedia = MultimediaOperations.queryArticlePhotogalleries(
                                    resolver, article.articleId);

                            for (Multimedia photogallery : multimedia) {

                                MultimediaOperations.deleteFavoriteMultimedia(
                                        resolver,
                                        serviceCode,
                                        photogallery.multimediaId
                                );
                                AppUtil.getMultimediaCache(getActivity()).getHolder()
                                        .unsetFavoriteMultimediaPhoto(photogallery.multimediaId);
                                AppUtil.getHeadlinesCache(getActivity()).getHolder()
                                        .unsetFavoriteMultimediaPhoto(photogallery.multimediaId);
                            }
                        }
                    }
                }

                // The icon is refreshed from article.starred after all storage updates, so it
                // matches the saved state.
                updateStarIcon(article.starred);

                break;

            case R.id.f_simple_article_share:

                onShareClick();

                break;

            case R.id.f_simple_article_browser:
                // Hands the article URL to a browse intent built by IntentUtil.
                startActivity(IntentUtil.BROWSE(Uri.parse(article.url)));

                break;
            // Builds the same one-image gallery intent as the image's own click listener.
            case R.id.simple_article_image:
                Media media = Media.newInstance(article.imageFile, article.imageUrl, article.imageTitle);
                MediaList mediaList = new MediaList();
                mediaList.getMedias().add(media);
                Media thumbMedia = Media.newInstance(article.imageFile, article.imageUrl, article.imageTitle);
                MediaList thumbList = new MediaList();
                thumbList.getMedias().add(thumbMedia);
                startActivity(
                        PhotogalleryActivity.INTENT_NEW(
                                getActivity(),
                                mediaList.toString(),
                                thumbList.toString(),
                                rtl,
                                serviceCode)
                );
                break;
            default:
                break;
        }
    }

    public static void openArticle(SimpleArticleFragment fragment, String articleId) {
        // Falls back to category "-60" when the story's category is not in the map.
        // showincategories is sent only when the category is known; with no position the
        // activity finds the article in the category by its id.
        String categoryId = fragment.relatedStoryCategories.get(articleId);

        Intent in = new Intent(fragment.getActivity(), ArticleActivity.class);
        in.putExtra("articleId", articleId);
        if (categoryId != null) {
            in.putExtra("categoryId", categoryId);
        } else {
            in.putExtra("categoryId", "-60");
        }

        // The category title comes from this fragment's own arguments, so the new screen keeps the
        // current heading.
        in.putExtra("categoryTitle", fragment.getArguments().getString("categoryTitle"));

        if (categoryId != null) {
            in.putExtra("showincategories", true);
        }

        // The activity is started with the new-task flag set.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(in);
    }

    public void onShareClick() {
        // Records the share first, then asks IntentUtil for the share intent, passing this
        // fragment as the ShareIntentCallback.
        TrackingUtils.articleShared(getActivity(), article.articleId, article.title);
        IntentUtil.SHARE_ARTICLE(getActivity(), article, this);
    }

    private void updateStarIcon(boolean starred) {
        // The starred and unstarred states differ in icon-font glyph and color: primary when
        // starred, grey when not.
        if (starred) {
            starButton.setText("\uf005");
            starButton.setTextColor(getActivity().getResources().getColor(R.color.primary));
        } else {
            starButton.setText("\uf006");
            starButton.setTextColor(getActivity().getResources().getColor(R.color.grey));
        }
    }

    public void applyFontSize() {
        // All four views are scaled by one ratio taken from the content view. For example, a
        // configured size of 20 with content at 40 gives 0.5, so content becomes 20 and a title of
        // 60 becomes 30.
        float ratio = (float) DisplayUtils.getFontSize(getActivity()) / (float) contentView.getTextSize();
        contentView.setTextSize(contentView.getTextSize() * ratio);
        titleView.setTextSize(titleView.getTextSize() * ratio);
        imageDescription.setTextSize(imageDescription.getTextSize() * ratio);
        authorsView.setTextSize(authorsView.getTextSize() * ratio);
    }

    public void textSizeChanged() {
        applyFontSize();
        // Invalidates the scroll view so the resized text is redrawn right away.
        mScrollView.invalidate();
    }

    @Override
    public void shareIntentCreated(Intent shareIntent) {
        // The menu is kept in a field so onPause can dismiss it.
        sharePopupMenu = new SharePopupMenu(getActivity(), true, shareIntent);
        // The action bar's share anchor is preferred; when the custom view lacks one, the in-page
        // share button anchors the menu.
        View anchorView = ((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.actionbar_share_anchor);

        if (anchorView == null) {
            anchorView = shareButton;
        }

        if (anchorView != null) {
            sharePopupMenu.getPopupMenu().setAnchorView(anchorView);
            sharePopupMenu.getPopupMenu().show();
        }
    }
}
