/*
 * Shows one news article in a WebView, with a header image, title, authors line, media and share
 * buttons, and a grid of related stories, on both phones and tablets. newInstance packs the
 * article and its related stories into the arguments; onCreate reads them back, onCreateView
 * builds and wires the views, and onActivityCreated renders the HTML and scales the text. Touch,
 * scroll and pinch listeners share the fields touchDownX, touchDownY, lastDistance and the zoom
 * handler. Starring writes to the database and caches and starts downloads; a failed page load
 * sets pendingReload, so onStart renders the page again. The embedded page starts YouTube playback
 * through the YoutubeJSInterface bridge.
 */
package org.pritetix.ui.fragment.article;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.psiphon3.psiphonlibrary.PsiphonConstants;
import com.psiphon3.psiphonlibrary.Utils.MyLog;
import com.psiphon3.psiphonlibrary.WebViewProxySettings;

import gov.bbg.rfa.R;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.io.ImageLoader;
import org.pritetix.io.ImageLoader.ImageLoaderHolder;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.Contract.Story;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.ui.ArticleTextZoomHandler;
import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.IntentUtil.ShareIntentCallback;
import org.pritetix.ui.activity.BaseActivity;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.ui.widget.FontAwesomeTextView;
import org.pritetix.ui.widget.FontableTextView;
import org.pritetix.ui.widget.PagerWebView;
import org.pritetix.ui.widget.RelatedStoriesView;
import org.pritetix.util.DisplayUtils;
import org.pritetix.util.HtmlUtil;
import org.pritetix.util.MultimediaUtil;
import org.pritetix.util.TrackingUtils;
import android.webkit.JavascriptInterface;

import com.psiphon3.psiphonlibrary.Utils;
import org.pritetix.provider.Contract;
/**
 * Fragment for one article page; it is also its own click listener for every toolbar button and
 * the share callback that receives the finished share intent.
 */
@SuppressWarnings("deprecation")
public class ArticleFragment extends Fragment implements View.OnClickListener, IntentUtil.ShareIntentCallback {

	private static final String TAG = ArticleFragment.class.getSimpleName();
	/**
	 * 1000 * 60 * 60 * 4 = 14,400,000 ms; it sets how long after its last update an article in
	 * category "-50" still shows the live updates banner.
	 */
	public static final int FOUR_HOURS_IN_MS = 1000 * 60 * 60 * 4;
	private Cfg cfg;
	private ArticleTextZoomHandler textZoomHandler;
	private int defaultFontSize;
	private DisplayMetrics displayMetrics;
	private int screenWidth;
	/**
	 * Buttons of the inline toolbar; the popup versions are looked up only on tablets and stay
	 * null on phones, so each use of them is guarded by isTablet.
	 */
	private FontAwesomeTextView videoButton,
								audioButton,
								photogalleryButton,
								starButton,
								browserButton,
								shareButton,
								popupVideoButton,
								popupAudioButton,
								popupPhotogalleryButton,
								popupStarButton,
								popupShareButton,
								popupBrowserButton;
	private View photogalleryDivider,
				 videoDivider, 
				 audioDivider,
				 popupPhotogalleryDivider,
				 popupVideoDivider,
				 popupAudioDivider;
	private String serviceCode;
	
	private Contract.Article article;
	private List<Contract.Story> relatedStories;
	private Map<String, String> relatedStoryCategories;
	
	private WebView webView;
	private DateFormat dateFormat;
	private ImageView imageView;
	public FontableTextView titleView;
	private FontableTextView imageDescription, authorsView;
	private View authorsWrapper;
	private RelatedStoriesView relatedStoriesView;
	public View popupWrapper, popupParent; 
	public View actionPanel;
	private View buttonsWrapper, liveUpdatesView, contentWrapper;
	private boolean favorite, isTablet, isLandscape,isBigTablet, isRtl;
	private SharePopupMenu sharePopupMenu;
	public ScrollView mScrollView;
	private FontableTextView popupTitle; 
	
	private boolean isPlone;
	/**
	 * lastDistance holds the latest two-finger distance in dp and is reset to 0 when a gesture
	 * ends; touchDownX and touchDownY hold the first touch point, used to tell a horizontal swipe
	 * from vertical scrolling.
	 */
	private float lastDistance = 0, touchDownX, touchDownY;
	/**
	 * Kept in fields so textSizeChanged can attach the same listeners to a replacement WebView.
	 */
	private View.OnTouchListener webViewTouchListener;
	private View.OnLongClickListener webViewLongClickListener;
	/**
	 *  Set when the content has to be loaded again on the next start
	 *  of the fragment.
	 */
	private boolean pendingReload = false;

	public ArticleFragment() {}
	
	/**
	 * The related stories must be passed as an ArrayList and the category map must be
	 * Serializable, because both are cast before they go into the Bundle; any other List or Map
	 * type throws ClassCastException here.
	 */
	public static ArticleFragment newInstance(String categoryId,
			String categoryTitle, Contract.Article article, boolean favorite,
			List<Contract.Story> relatedStories, Map<String, String> relatedStoryCategories) {
		ArticleFragment fragment = new ArticleFragment();
		Bundle args = new Bundle();
		args.putString("categoryId", categoryId);
		args.putString("categoryTitle", categoryTitle);
		args.putBoolean("favorite", favorite);
		args.putParcelable("article", article);
		args.putParcelableArrayList("relatedStories",
				(ArrayList<Contract.Story>) relatedStories);
		args.putSerializable("relatedStoryCategories",
				(Serializable) relatedStoryCategories);
		fragment.setArguments(args);
		// The fragment is not retained, so after a configuration change onCreate reads everything
		// back from the arguments.
		fragment.setRetainInstance(false);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This local cfg shadows the field, which stays unset until onActivityCreated assigns it.
		Cfg cfg = AppUtil.getCfg(getActivity());
		serviceCode = cfg.serviceCode();
		displayMetrics = getResources().getDisplayMetrics();
		article = getArguments().getParcelable("article");
		relatedStories = getArguments().getParcelableArrayList("relatedStories");
		favorite = getArguments().getBoolean("favorite");
		relatedStoryCategories = (Map<String, String>) getArguments().getSerializable("relatedStoryCategories");
		isRtl = cfg.serviceRtl();
		// Short date and time in the device locale; the authors line and the generated HTML share
		// this format.
		dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
		isTablet = getActivity().getResources().getBoolean(R.bool.is_tablet);
		isPlone = cfg.isPlone();
		isLandscape = cfg.deviceLandscape();
		if (getActivity().getResources().getBoolean(R.bool.is_big_tablet)) {
			isBigTablet = true;
		} else {
			isBigTablet = false;
		}
		
		// Sets a process-wide static flag, so debug output of the proxy library is off for the
		// whole app once any article is opened.
		PsiphonConstants.DEBUG = false;
		Utils.MyLog.restoreLogHistory();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout
		View v;
		// There are four layouts, for tablet or phone and for right-to-left or left-to-right; all
		// of them must define every id looked up below, and the popup ids must exist in the tablet
		// layouts.
		if (isTablet) {
			v = inflater.inflate(isRtl ? R.layout.f_article_tablet_rtl
					: R.layout.f_article_tablet, container, false);
		} else {
			v = inflater.inflate(isRtl ? R.layout.f_article_phone_rtl
					:R.layout.f_article_phone, container, false);
		}
		
		webView = (WebView) v.findViewById(R.id.f_article_webView);
		// The page calls window.YTIntent.startYouTube(url); it must be registered before
		// loadContent loads the HTML, or the bridge is absent from the page.
		webView.addJavascriptInterface(new ArticleFragment.YoutubeJSInterface(youtubeCallback), "YTIntent");
		imageView = (ImageView) v.findViewById(R.id.article_image);
		titleView = (FontableTextView) v.findViewById(R.id.article_title);
		imageDescription = (FontableTextView) v.findViewById(R.id.article_image_description);
		authorsView = (FontableTextView) v.findViewById(R.id.f_article_authors);
		authorsWrapper = v.findViewById(R.id.article_authors_wrapper);
		mScrollView = (ScrollView) v.findViewById(R.id.article_scrollview);
		popupWrapper = v.findViewById(R.id.article_popup_wrapper);
		popupParent = v.findViewById(R.id.article_popup_parent);
		popupTitle = (FontableTextView) v.findViewById(R.id.article_popup_title);
		actionPanel = v.findViewById(R.id.f_article_actionPanel);
		buttonsWrapper = v.findViewById(R.id.article_buttons_wrapper);
		liveUpdatesView = v.findViewById(R.id.article_live_updates);
		contentWrapper = v.findViewById(R.id.aricle_content_wrapper);
		videoButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_video);
		audioButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_audio);
		photogalleryButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_photogallery);
		starButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_star);
		browserButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_browser);
		shareButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_share);
		photogalleryDivider = v.findViewById(R.id.f_article_photogallery_divider);
		videoDivider = v.findViewById(R.id.f_article_video_divider);
		audioDivider = v.findViewById(R.id.f_article_audio_divider);

		if (isTablet) {
			popupVideoButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_popup_video);
			popupAudioButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_popup_audio);
			popupPhotogalleryButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_popup_photogallery);
			popupStarButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_popup_star);
			popupBrowserButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_popup_browser);
			popupShareButton = (FontAwesomeTextView) v.findViewById(R.id.f_article_popup_share);
			popupPhotogalleryDivider = v.findViewById(R.id.f_article_popup_photogallery_divider);
			popupVideoDivider = v.findViewById(R.id.f_article_popup_video_divider);
			popupAudioDivider = v.findViewById(R.id.f_article_popup_audio_divider);
		}
		
		//Hide popup wrapper
		popupWrapper.setVisibility(View.GONE);
		popupParent.setVisibility(View.GONE);
		
		// Paddings are raw pixels and the text sizes are in sp. Phones in portrait keep the layout
		// values; onActivityCreated then scales whatever size these branches leave.
		if(isTablet && isLandscape) {
			contentWrapper.setPadding(120, 0, 120, 0);
			if (isBigTablet) {
				popupWrapper.setPadding(180, 0, 180, 0);
			} else {
				popupWrapper.setPadding(160, 0, 160, 0);
			}
			if ( !isBigTablet ) {
				titleView.setTextSize(30);
				popupTitle.setTextSize(30);
			}
			
		} else if ( isTablet && !isLandscape && isBigTablet) {
			contentWrapper.setPadding(0, 0, 0, 0);
			popupWrapper.setPadding(60, 0, 60, 0);
		} else if ( isTablet && !isLandscape && !isBigTablet) {
			contentWrapper.setPadding(0, 0, 0, 0);
			popupWrapper.setPadding(40, 0, 40, 0);
			titleView.setTextSize(28);
			popupTitle.setTextSize(28);
		} else if ( !isTablet && isLandscape) {
			contentWrapper.setPadding(0, 0, 0, 0);
			popupWrapper.setPadding(5, 0, 5, 0);
			titleView.setTextSize(22);
			popupTitle.setTextSize(22);
		}
		
		titleView.setText(article.title);
		popupTitle.setText(article.title);
		// With no authors only the date is shown. Spaces in the date become non-breaking spaces,
		// so the date wraps as one unit. Example: authors "Ann Lee" gives "Ann Lee · 1/2/24 3:05
		// PM" (the dot comes from final_dot), and right-to-left services put the date first.
		if (article.authors == null || article.authors.length() == 0) {
			authorsView.setText(dateFormat.format(article.publicationDate).replace(" ", "\u00a0"));
		} else {
			if ( !isRtl ) {
				authorsView.setText( article.authors + " " + getResources().getString(R.string.final_dot) + " " + dateFormat.format(article.publicationDate).replace(" ", "\u00a0"));
			} else {
				authorsView.setText(dateFormat.format(article.publicationDate).replace(" ", "\u00a0") + " " + getResources().getString(R.string.final_dot) + " " + article.authors);
			}
			
		}
		// keep the authors line as wide as its wrapper
		if (isTablet) {
			// This listener is never removed, so it runs on every layout pass and copies the
			// wrapper width whenever the wrapper has a width above zero.
			ViewTreeObserver vto3 = authorsWrapper.getViewTreeObserver(); 
			vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	 
			    @Override 
			    public void onGlobalLayout() {
					ViewGroup.LayoutParams ll = authorsView.getLayoutParams();
					if (authorsWrapper.getWidth() > 0) {
						ll.width = authorsWrapper.getWidth();
						authorsView.setLayoutParams(ll);
					}
			    } 
	 
			});
		}
		
		// media buttons are hidden when the article has no such media
		if (article.videos != null) {
			// A null videos or audios field means no media, and a gallery count of zero means no
			// gallery; in those cases the button and its divider are removed from the layout
			// instead of only being disabled.
			videoButton.setOnClickListener(this);
			if (isTablet) {
				popupVideoButton.setOnClickListener(this);
			}
		} else {
			videoButton.setVisibility(View.GONE);
			videoDivider.setVisibility(View.GONE);
			if (isTablet) {
				popupVideoButton.setVisibility(View.GONE);
				popupVideoDivider.setVisibility(View.GONE);
			}
		}
		if (article.audios != null) {
			audioButton.setOnClickListener(this);
			if (isTablet) {
				popupAudioButton.setOnClickListener(this);
			}
		} else {
			audioButton.setVisibility(View.GONE);
			audioDivider.setVisibility(View.GONE);
			if (isTablet) {
				popupAudioButton.setVisibility(View.GONE);
				popupAudioDivider.setVisibility(View.GONE);
			}
		}
		if (article.photogalleriesCount.intValue() > 0) {
			photogalleryButton.setOnClickListener(this);
			if (isTablet) {
				popupPhotogalleryButton.setOnClickListener(this);
			}
		} else {
			photogalleryButton.setVisibility(View.GONE);
			photogalleryDivider.setVisibility(View.GONE);
			if (isTablet) {
				popupPhotogalleryButton.setVisibility(View.GONE);
				popupPhotogalleryDivider.setVisibility(View.GONE);
			}
		}
		starButton.setOnClickListener(this);
		starButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		// starred is unboxed here and in onClick, so the article must carry a non-null value.
		updateStarIcons(article.starred.booleanValue());
		browserButton.setOnClickListener(this);
		if (isTablet) {
			popupStarButton.setOnClickListener(this);
			popupShareButton.setOnClickListener(this);
			popupBrowserButton.setOnClickListener(this);
		}
		
		updateStarIcons(article.starred.booleanValue());
		
		// The popup bar copies the visibility of the inline buttons, so both bars always offer the
		// same media actions.
		if (isTablet) {
			popupVideoButton.setOnClickListener(this);
			popupVideoButton.setVisibility(videoButton.getVisibility());
			popupVideoDivider.setVisibility(videoDivider.getVisibility());
			popupAudioButton.setOnClickListener(this);
			popupAudioButton.setVisibility(audioButton.getVisibility());
			popupAudioDivider.setVisibility(audioDivider.getVisibility());
			popupPhotogalleryButton.setOnClickListener(this);
			popupPhotogalleryButton.setVisibility(photogalleryButton.getVisibility());
			popupPhotogalleryDivider.setVisibility(View.GONE);
			popupStarButton.setOnClickListener(this);
			popupShareButton.setOnClickListener(this);
			updateStarIcons(article.starred.booleanValue());
			popupBrowserButton.setOnClickListener(this);
		}
		
		// Width in raw pixels; the related stories view uses it to decide how many stories fit in
		// one row.
		screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		relatedStoriesView = (RelatedStoriesView) v
				.findViewById(R.id.f_article_related_stories);
		
		relatedStoriesView.calculateStoryViewWidth(screenWidth);
		
		// reverse the order of the stories in each row for right-to-left layouts
		if ( isRtl ) {
			// Must run before addItems and before any click, because the click handler looks
			// stories up by position in this reordered list.
			arrangeStoriesByRows(relatedStoriesView.getMaxCountOfItemsInOneRow(), relatedStories);
		}
		
		// Each story view is tagged with its Integer index into relatedStories.
		relatedStoriesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				openRelatedStory(relatedStories.get((Integer) v.getTag()).storyId);
			}

		});
		
		
		relatedStoriesView.addItems(relatedStories);
		relatedStoriesView.addArticleViews(getActivity());
		mScrollView.invalidate();
		
		// Without an image URL both the image and its caption are removed. When the image is
		// present, tapping it opens the popup bar.
		if (article.imageUrl == null) {
			imageView.setVisibility(View.GONE);
			imageDescription.setVisibility(View.GONE);
		} else {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup();
				}
			});
			
			// keeps the page at its top until the header image has been laid out
			final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Once the image has a height it is laid out; the listener removes itself and
					// the page scrolls back to the top, so the loaded image doesn't leave the page
					// scrolled down. Returning true lets each frame draw.
					if (imageView.getHeight() > 0) {
						imageView.getViewTreeObserver().removeOnPreDrawListener(this);
						mScrollView.scrollTo(0, 0);
					}
					return true;
				}
			};
			
			imageView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			
			// stop waiting for the image after two seconds
			Handler fireHandler = new Handler();
			// After 2000 ms the scroll-to-top listener is removed even if the image never got a
			// height; isAlive is checked because a dead observer throws on removal.
			fireHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewTreeObserver observer = imageView.getViewTreeObserver();
					if (observer.isAlive()) {
						observer.removeOnPreDrawListener(preDrawListener);
					}
				}
			}, 2000);
			ImageLoader imageLoader;
			String imageUrl, imageName;
			// Tablets load the original-size image and phones the smaller one. The file name lets
			// the loader find a stored copy, which is the only source without a connection.
			if ( isTablet) {
					imageUrl = article.imageOriginalUrl;
					imageName = article.imageOriginalFile;
			} else {
				imageUrl = article.imageUrl;
				imageName = article.imageFile;
			}
			
			boolean imageFetched;
			if (AppUtil.getConnectivityInfo(getActivity()).hasConnection()) {
				imageLoader = ((ImageLoader.ImageLoaderHolder)getActivity()).getImageLoader();
				imageFetched = imageLoader.loadImage(imageView, imageUrl, imageName);
			} else {
				imageLoader = ((ImageLoader.ImageLoaderHolder)getActivity()).getImageLoader();
				imageFetched = imageLoader.loadImageOffline(imageView, imageUrl, imageName);
			}

			if (article.imageTitle == null) {
				imageDescription.setVisibility(View.GONE);
			} else {
				imageDescription.setText(article.imageTitle);
			}
			// If the loader reports it could not get the image, the caption is hidden so it
			// doesn't stand under an empty space.
			if (!imageFetched) {
				imageDescription.setVisibility(View.GONE);
			}
		}
		
		// lets the parent pager receive the swipes
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow ScrollView to intercept touch events.
				v.getParent().requestDisallowInterceptTouchEvent(false);
				
				return false;
			}
		});
		// tells horizontal swipes apart from vertical scrolling of the page
		webView.setOnTouchListener(webViewTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean horizontalScroll = false;
				// Every event goes to the pinch detector first, so text zoom works whatever the
				// switch below does. The zoom handler is created in onActivityCreated, after this
				// listener is attached but before any touch can arrive.
				textZoomHandler.getScaleDetector().onTouchEvent(event);
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The start point is recorded only for right-to-left tablets above API 13, the
					// case that also runs the position fixes below.
					if (isTablet && isRtl && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
						touchDownX = event.getX();
						touchDownY = event.getY();
					}
					
					mScrollView.requestDisallowInterceptTouchEvent(false);
					break;
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL:
		            lastDistance = 0;
		            textZoomHandler.zoomingEnded();
					break;
		        case MotionEvent.ACTION_POINTER_UP:
		        	break;
		        case MotionEvent.ACTION_MOVE:
		        	// On tablets, when two fingers move, this tracks their distance in dp;
		        	// lastDistance goes back to 0 on UP and CANCEL so the next pinch starts fresh.
		        	if ( isTablet && event.getPointerCount() > 1 ) {
		        		if (lastDistance == 0) {
							lastDistance = computeDistanceInDp(event.getX(0), event.getY(0),
									event.getX(1), event.getY(1));
		        		}
						float distanceDp = computeDistanceInDp(event.getX(0), event.getY(0),
								event.getX(1), event.getY(1));
						lastDistance = distanceDp;
		        	}
		        	break;
				}
				
				if (event.getPointerCount() == 1) {
	        		// A swipe counts as horizontal when the finger moved more than 10 px to the
	        		// right and the sideways move, shifted by 10, is larger than the vertical one.
	        		// Example: down at (100,200), now at (150,220): 100-150 = -50 < -10, and
	        		// |-50-10| = 60 > 20, so it is horizontal.
	        		if ((Math.abs(touchDownX - event.getX() - 10) > (Math
	        				.abs(touchDownY - event.getY())))
	        				&& (touchDownX - event.getX()) < -10) {
	        			horizontalScroll = true;
	        		}
				}
				
				if (horizontalScroll) {
					// swipes out of the web view go to the pager
					mScrollView.requestDisallowInterceptTouchEvent(true);
					
					// On right-to-left tablets from API 14 to 17 the header views are moved by
					// hand: during a horizontal swipe they go back to x = 0.
					if (isTablet && isRtl && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2
							&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
						imageView.setX(0);
						imageDescription.setX(0);
						actionPanel.setX(0);
						titleView.setX(0);
						authorsWrapper.setX(0);
					}
				} else {
					mScrollView.requestDisallowInterceptTouchEvent(false);
		        	
					if (isTablet && isRtl && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2
							&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					  // Otherwise, outside ACTION_DOWN, each view is aligned to the right edge of
					  // its wrapper. Example: a wrapper 800 px wide and an image 600 px wide put
					  // the image at x = 200.
					  if (event.getAction() != MotionEvent.ACTION_DOWN ) {
						imageDescription.setX(authorsWrapper.getWidth() - imageDescription.getWidth());
						actionPanel.setX(buttonsWrapper.getWidth()
								- actionPanel.getWidth());
						titleView.setX(authorsWrapper.getWidth() - authorsView.getWidth());
						authorsWrapper.setX(authorsWrapper.getWidth()
								- authorsWrapper.getWidth());
						imageView.setX(authorsWrapper.getWidth() - imageView.getWidth());
					  }
					}
				}
				// Returning false leaves the event to the WebView as well, so links and scrolling
				// inside the page still work.
				return false;
			}
		});
		
		webView.setHapticFeedbackEnabled(false);
		
		
		//disable webview long press default function
		webView.setOnLongClickListener(webViewLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {		
				// Returning true consumes the long press, so the WebView's text selection and
				// context menu don't appear.
				return true;
			}
		});
		
		// on tablets the title and the buttons are shown in the popup once they are scrolled away
		mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
			@Override
		    public void onScrollChanged(){
		        int scrollY = mScrollView.getScrollY();
		        if (isTablet) {
		        	// On tablets, once the page is scrolled past the bottom of the inline toolbar,
		        	// the popup bar takes over. Example: toolbar bottom at 400 px; scrollY 401
		        	// shows the popup and scrollY 400 brings back the inline title and toolbar.
		        	if (scrollY > actionPanel.getBottom()) {
		        		showPopup();
		        	} else {
		        		popupWrapper.setVisibility(View.GONE);
		        		popupParent.setVisibility(View.GONE);
		        		titleView.setVisibility(View.VISIBLE);
		        		actionPanel.setVisibility(View.VISIBLE);
		        	}
		        }
		    }
		});
		
		// Category "-50" articles show the banner only if they were updated within the last four
		// hours, lose the star button and its divider, and on phones get a 25 sp title.
		if (article.categoryId.equals("-50")) {
			Date today = new Date();
			if (today.getTime() - article.lastUpdatedDate < FOUR_HOURS_IN_MS) {
				liveUpdatesView.setVisibility(View.VISIBLE);
			} else {
				liveUpdatesView.setVisibility(View.GONE);
			}
			if (!isTablet) {
				titleView.setTextSize(25);
			}
			starButton.setVisibility(View.GONE);
			v.findViewById(R.id.f_article_share_divider).setVisibility(View.GONE);
		} else {
			liveUpdatesView.setVisibility(View.GONE);
		}
		
		// Related stories stay hidden until the page has finished loading; onPageFinished then
		// shows them if there are any.
		relatedStoriesView.setVisibility(View.GONE);

		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		textZoomHandler = new ArticleTextZoomHandler(this);
		cfg = AppUtil.getCfg(getActivity());
		
		// getTextSize returns pixels, so the size is set back in pixels to avoid scaling it twice.
		// Example: multiplier 20 gives a factor of (20 + 100) / 100 = 1.2, so a 50 px title
		// becomes 60 px.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize()  * (cfg.serviceFontSizeMultiplier() + 100) / 100);
		imageDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, imageDescription.getTextSize()  * (cfg.serviceFontSizeMultiplier() + 100) / 100);
		authorsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorsView.getTextSize()  * (cfg.serviceFontSizeMultiplier() + 100) / 100);
		
		// loadContent must run first, because it sets defaultFontSize, which applyFontSize divides
		// by.
		loadContent();
		applyFontSize();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Set by onReceivedError; the flag is cleared before loading, so another failure during
		// this load can set it again.
		if (pendingReload) {
			pendingReload = false;
			loadContent();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// An open share popup is closed so it doesn't outlive the visible fragment.
		if (sharePopupMenu != null && 
				sharePopupMenu.getPopupMenu() != null &&
				sharePopupMenu.getPopupMenu().isShowing()) {
			
			sharePopupMenu.getPopupMenu().dismiss();
		}
		
		// WebView.onPause and onResume exist only from API 11 on; they pause and resume the page,
		// including media playing in it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}
	}

	@TargetApi(11)
	@Override
	public void onResume() {
		super.onResume();
		
		if ( webView != null &&
			 Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// stop the media embedded in the page
		if (webView != null && (html.contains("<audio") || html.contains("<youtube"))) {
			webView.stopLoading();
			webView.loadUrl("");
			webView.reload();
			webView = null;
		}
		
		// Called on every destroy, so the zoom handler must exist; onActivityCreated creates it.
		textZoomHandler.unregisterReceiver();
	}
	
	/**
	 * Reverses each full row in place for right-to-left layouts, through subList views that write
	 * through to the list, which must therefore be modifiable. Rows of 2 swap their two items,
	 * rows of 3 swap their ends, and rows of 4 swap the ends and the middle pair; a last partial
	 * row of 2 or 3 is reversed too. Example with 3 per row: A B C D E becomes C B A E D.
	 */
	private static void arrangeStoriesByRows(int maaxItemsInOneRow, List<Contract.Story> stories) {
		// With 2 per row a single leftover item stays in place. Example: A B C D E becomes B A D C
		// E.
		if (maaxItemsInOneRow == 2) {
			int rowsCount = stories.size() / maaxItemsInOneRow;
			
			int offset = 0;
			for (int i = 0 ; i < rowsCount; i++) {
				List<Contract.Story> rowList = stories.subList(offset, offset + maaxItemsInOneRow);
				Collections.swap(rowList, 0 , 1);
				offset += maaxItemsInOneRow;
			}
		}
		else if (maaxItemsInOneRow == 3) {
			if (stories.size() >= maaxItemsInOneRow) {
				int rowsCount = stories.size() / maaxItemsInOneRow;
				
				int offset = 0;
				for (int i = 0 ; i < rowsCount; i++) {
					List<Contract.Story> rowList = stories.subList(offset, offset + maaxItemsInOneRow);
					Collections.swap(rowList, 0 , 2);
					offset += maaxItemsInOneRow;
				}
				
				int mod = stories.size() - (rowsCount * maaxItemsInOneRow);
				if (mod == 2) {
					List<Contract.Story> rowList = stories.subList(stories.size() - 2, stories.size());
					Collections.swap(rowList, 0 , 1);
				}
				
			} else if (stories.size() == 2) {
				List<Contract.Story> rowList = stories.subList(stories.size() - 2, stories.size());
				Collections.swap(rowList, 0 , 1);
			}
		}
		else if (maaxItemsInOneRow == 4) {
			// Example with 4 per row and six stories: the first row A B C D becomes D C B A and
			// the leftover pair E F becomes F E.
			if (stories.size() >= maaxItemsInOneRow) {
				int rowsCount = stories.size() / maaxItemsInOneRow;
				
				int offset = 0;
				for (int i = 0 ; i < rowsCount; i++) {
					List<Contract.Story> rowList = stories.subList(offset, offset + maaxItemsInOneRow);
					Collections.swap(rowList, 0 , 3);
					List<Contract.Story> rowList2 = stories.subList(offset + 1, offset + (maaxItemsInOneRow - 1));
					Collections.swap(rowList2, 0 , 1);
					offset += maaxItemsInOneRow;
				}
				
				int mod = stories.size() - (rowsCount * maaxItemsInOneRow);
				if (mod == 2) {
					List<Contract.Story> rowList3 = stories.subList(stories.size() - 2, stories.size());
					Collections.swap(rowList3, 0 , 1);
				} else if (mod == 3) {
					List<Contract.Story> rowList3 = stories.subList(stories.size() - 3, stories.size());
					Collections.swap(rowList3, 0 , 2);
				}
				
			} else if (stories.size() == 2) {
				List<Contract.Story> rowList = stories.subList(stories.size() - 2, stories.size());
				Collections.swap(rowList, 0 , 1);
			} else if (stories.size() == 3) {
				List<Contract.Story> rowList = stories.subList(stories.size() - 3, stories.size());
				Collections.swap(rowList, 0 , 2);
			}
		}
	}
	
	
	/**
	 * Called through the JavaScript bridge, which the WebView invokes on its own thread, not on
	 * the UI thread. For services other than Plone it opens the URL in an external viewer: from
	 * API 14 with a "force_fullscreen" extra, on API 9 to 13 without it, and not at all on older
	 * versions.
	 */
	private ArticleFragment.YoutubeJSInterface.YoutubeCallback youtubeCallback = new ArticleFragment.YoutubeJSInterface.YoutubeCallback() {
		@Override
		public void onStart(String videoUrl) {
			if (!isPlone) {
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
					intent.putExtra("force_fullscreen", true);
					startActivity(intent);
					return;
				} else if( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
					startActivity(i);
					return;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.f_article_star:
		case R.id.f_article_popup_star:
			// Before the star changes, a right-to-left ArticleActivity is told to adjust its
			// current position.
			if (isRtl && getActivity() instanceof ArticleActivity) {
				((ArticleActivity)getActivity()).changeCurrentPositonForRTLPurposes(false);
			}
			ContentResolver cr = getActivity().getContentResolver();
			// The flag is flipped first, and the cache holder is updated from its new value.
			article.starred = !article.starred;
			if (article.starred) {
				AppUtil.getHeadlinesCache(getActivity()).getHolder()
					.setFavoriteArticle(article.articleId);
			} else {
				AppUtil.getHeadlinesCache(getActivity()).getHolder()
					.unsetFavoriteArticle(article.articleId);
			}
			// There are three cases. An article opened from favorites already has a row, so the
			// row is updated. A newly starred article is inserted, tracked and its files
			// downloaded, with true as the last argument when it has video or audio. An unstarred
			// one loses its row and its galleries lose their favorite state.
			if (favorite) { //article is already favorite and was previously stored into db
				ArticleOperations.updateFavoriteArticle(cr, serviceCode, article.categoryId, article.articleId, article.starred);
			} else if (article.starred) { //article is not yet stored in db
				ArticleOperations.insertFavoriteArticle(cr, serviceCode, article.categoryId, article.articleId);
				TrackingUtils.articleStarred(getActivity(), article.articleId, article.title);
				if ((article.videos == null &&
						article.audios == null)) {
					AppUtil.getDownloadManager(getActivity()).downloadFiles(article, getActivity(), false);
				} else {
					AppUtil.getDownloadManager(getActivity()).downloadFiles(article, getActivity(), true);
				}
				if (article.photogalleriesCount.intValue() > 0) {
					List<Contract.Multimedia> photogalleries = MultimediaOperations.queryArticlePhotogalleries(cr,  article.articleId);
					// Each photo gallery of the article is downloaded and marked as a favorite in
					// both the multimedia cache and the headlines cache, so the two caches agree.
					for (Contract.Multimedia mm : photogalleries) {
						AppUtil.getDownloadManager(getActivity()).downloadFiles(mm, getActivity(), true);
						AppUtil.getMultimediaCache(getActivity()).getHolder().setFavoriteMultimediaPhoto(mm.multimediaId);
						AppUtil.getHeadlinesCache(getActivity()).getHolder().setFavoriteMultimediaPhoto(mm.multimediaId);
					}
				}
			} else { //article was starred before and is removed from the db
				ArticleOperations.deleteFavoriteArticle(cr, serviceCode, article.categoryId, article.articleId);
				if (article.photogalleriesCount.intValue() > 0) {
					List<Contract.Multimedia> photogalleries = MultimediaOperations.queryArticlePhotogalleries(cr,  article.articleId);
					for (Contract.Multimedia mm : photogalleries) {
						MultimediaOperations.deleteFavoriteMultimedia(cr, serviceCode, mm.multimediaId);
						AppUtil.getMultimediaCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(mm.multimediaId);
						AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(mm.multimediaId);
					}
				}
			}
			
			updateStarIcons(article.starred.booleanValue());
			// An article opened from favorites closes its ArticleActivity after any star toggle.
			if (favorite) { //article opened from the favorites screen is closed
				if(getActivity() instanceof ArticleActivity) 
					getActivity().finish();
			}
			
			break;
		case R.id.f_article_share:
		case R.id.f_article_popup_share:
			onShareClick();
			
			break;
		case R.id.f_article_browser:
		case R.id.f_article_popup_browser:
			//the url of some articles is null
			String url = article.url;
			// Articles without a URL are ignored. Otherwise the tracking parameters are joined
			// with "&" when the URL already has a query and with "?" when it doesn't. Example:
			// ".../a?id=1" becomes ".../a?id=1&trk1&utm_medium=app...".
			if (url != null) {
				if (url.contains("?")) {
					url = url + "&trk1&utm_medium=app&utm_campaign=15applink1&utm_source=umbrella-app";
				} else {
					url = url + "?trk1&utm_medium=app&utm_campaign=15applink1&utm_source=umbrella-app";
				}
				Intent intent = IntentUtil.BROWSE(Uri.parse(url));
				startActivity(intent);
			}
			
			break;
		case R.id.f_article_video:
		case R.id.f_article_popup_video:
			MultimediaUtil.playVideo(getActivity(), getActivity()
					.getSupportFragmentManager(), article, favorite);
			
			break;
		case R.id.f_article_audio:
		case R.id.f_article_popup_audio:
			MultimediaUtil.playAudio(getActivity(), getActivity()
					.getSupportFragmentManager(), article, favorite);
			
			break;
		case R.id.f_article_photogallery:
		case R.id.f_article_popup_photogallery:
			MultimediaUtil.startPhotogallery(getActivity(), getActivity()
					.getSupportFragmentManager(), article, favorite);

			break;
		}
	}
	
	
	/**
	 * The star glyph and colour show the state: one glyph in the primary colour for starred,
	 * another in grey for unstarred, kept the same on the popup button on tablets.
	 */
	private void updateStarIcons(boolean isStarred) {
		if (isStarred) {
			starButton.setText("\uf005");
			starButton.setTextColor(getActivity().getResources().getColor(R.color.primary));
			if (isTablet) {
				popupStarButton.setText("\uf005");
				popupStarButton.setTextColor(getActivity().getResources().getColor(R.color.primary));
			}
		} else {
			starButton.setText("\uf006");
			starButton.setTextColor(getActivity().getResources().getColor(R.color.grey));
			if (isTablet) {
				popupStarButton.setText("\uf006");
				popupStarButton.setTextColor(getActivity().getResources().getColor(R.color.grey));
			}
		}
	}

	@Override
	public void shareIntentCreated(Intent shareIntent) {
		sharePopupMenu = new SharePopupMenu(getActivity(), true, shareIntent);
		
		View anchor = ((BaseActivity) getActivity()).getSupportActionBar()
				.getCustomView().findViewById(R.id.actionbar_share_anchor);
		
		if (anchor == null) {
			anchor = shareButton;
		}
		
		if (anchor != null) {
			sharePopupMenu.getPopupMenu().setAnchorView(anchor);
			sharePopupMenu.getPopupMenu().show();
		}
	}
	
	public void onShareClick() {
		TrackingUtils.articleShared(getActivity(), article.articleId, article.title);
		IntentUtil.SHARE_ARTICLE(getActivity(), article, this);
	}
	
	private void updateRelatedStoriesVisibility() {
		// A null or empty list hides the grid.
		if (relatedStories == null || relatedStories.size() <= 0) {
			relatedStoriesView.setVisibility(View.GONE);
		} else {
			relatedStoriesView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies the user's font size to the web view and scales the title,
	 * the image description and the authors line by the same factor.
	 */
	public void applyFontSize() {
		// The factor compares the new WebView size with the previous one, and defaultFontSize then
		// becomes the new size. Example: a default of 16 and a user setting of 18 scale the title
		// by 18 / 16 = 1.125; a later call with no change uses 18 / 18 = 1.
		int fontSize = DisplayUtils.getFontSize(getActivity());
		webView.getSettings().setDefaultFontSize(fontSize);
		int actualDefaultFontSize = webView.getSettings().getDefaultFontSize();
		float text_size_factor = (float) actualDefaultFontSize / defaultFontSize;
		defaultFontSize = actualDefaultFontSize;
		
		//enlarge or diminish the size of the page title and image description
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * text_size_factor);
		imageDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, imageDescription.getTextSize() * text_size_factor);
		authorsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorsView.getTextSize() * text_size_factor);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(11)
	private void loadContent() {
		// Pages may read files and content URIs, but file URLs may not reach other files or other
		// origins; those two setters exist only from API 16.
		WebSettings webSettings = webView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setAllowFileAccess(true);
			webSettings.setAllowContentAccess(true);
		}
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setDomStorageEnabled(true);
		
		// If the user proxy is on, the WebView is routed through the local proxy port. If it is
		// off but was on earlier in this run, the proxy is set again with port 0.
		if (AppUtil.getCfg(getActivity()).userProxyEnabled()) {
            WebViewProxySettings.setLocalProxy(getActivity(), AppUtil.getCfg(getActivity()).getHttpProxyPort());
        }
        else if (AppUtil.getCfg(getActivity()).wasProxyEnabledInCurrentRun()) {
            WebViewProxySettings.setLocalProxy(getActivity(), 0);
        }

		
		webView.setVerticalScrollBarEnabled(false);
		mScrollView.setVerticalScrollBarEnabled(false);
		
		if ( !isTablet ) {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) webView
						.getLayoutParams();
			// Phone margins are 30 divided by the density, in pixels. Example: density 2.0 gives
			// 15 px on each side.
			marginParams.leftMargin = (int) (30 / getActivity().getResources().getDisplayMetrics().density);
			marginParams.rightMargin = (int) (30 / getActivity().getResources().getDisplayMetrics().density);
			webView.setLayoutParams(marginParams);
		} 
			
		webSettings.setDefaultFontSize(DisplayUtils.getFontSize(getActivity()));
		// Resets the reference size to the default, so the first applyFontSize after this scales
		// from the default to the user setting.
		defaultFontSize = DisplayUtils.getDefaultFontSize(getActivity());
		webSettings.setJavaScriptEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// JavaScript alerts are logged and then passed to the default handling.
				Log.d(TAG, message);
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A failed load asks for a full reload on the next onStart.
				super.onReceivedError(view, errorCode, description, failingUrl);
				// the content is loaded again on the next start
				pendingReload = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link leaves the app: mailto links go to an email app, other URLs to
				// IntentUtil.BROWSE, and null or about:blank is swallowed. Returning true keeps
				// the WebView itself from loading the link.
				if (url == null || url.equals("about:blank")) {
					return true;
				}
				if (url.startsWith("mailto:")) {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse(url));
					startActivity(emailIntent);
				} else {
					startActivity(IntentUtil.BROWSE(Uri.parse(url)));
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				updateRelatedStoriesVisibility();
			}
		});
		Contract.Article article = this.article;
		Cfg cfg = AppUtil.getCfg(getActivity());
		String css = AppUtil.getCfg(getActivity()).userArticleCss();
		// Appended after the user's CSS, it removes the tap highlight shown on links in the page.
		css += "body{-webkit-tap-highlight-color: rgba(0, 0, 0, 0)}\n"; // disables
																		// html
																		// link
																		// highlighting

		if (favorite) {
			String typefaceName = cfg
					.serviceCustomTypefaceName(article.service);

			if (typefaceName != null) {
				typefaceName = Cfg.typefacePathFromName(typefaceName);
			}

			// The result is kept in the html field, which onDestroy checks for media tags.
			html = HtmlUtil.toFavoriteHtml(getActivity(), article,
					relatedStories, css, dateFormat, displayMetrics.density,
					displayMetrics.heightPixels, displayMetrics.widthPixels,
					typefaceName, DisplayUtils
							.isDisplayModePortrait(getActivity()), isTablet,
					isBigTablet, isRtl);
		} else {
			String typefaceName = cfg.serviceCustomTypefaceName();
			if (typefaceName != null) {
				typefaceName = Cfg.typefacePathFromName(typefaceName);
			}

			html = HtmlUtil.toHtml(getActivity(), article, relatedStories, css,
					dateFormat, displayMetrics.density,
					displayMetrics.heightPixels, displayMetrics.widthPixels,
					typefaceName, DisplayUtils
							.isDisplayModePortrait(getActivity()), isTablet,
					isBigTablet, isRtl);
		}

		// a favorite article is read from the stored files
		String baseUrl = "";
		// Favorites resolve relative URLs against the local images folder, where starring
		// downloaded their files; other articles resolve them against the service's site.
		if (favorite) {
			baseUrl = "file://"
					+ AppUtil.getFileManager(getActivity()).getImagesDir()
					+ File.separator;
		} else {
			baseUrl = AppUtil.getCfg(getActivity()).serviceUrl();
		}

		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);


	}
	
	/**
	 * The HTML from the last loadContent; it starts empty so onDestroy can inspect it even if
	 * nothing was loaded.
	 */
	private String html = "";
	
	/**
	 * Called when the user changes the text size: first the header text is rescaled, then the page
	 * is refreshed.
	 */
	public void textSizeChanged() {
		applyFontSize();

		// on these versions the web view is replaced and its content loaded again
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			// From API 14 to 16 the WebView is replaced by a new PagerWebView at the same index
			// and the page is rendered again; contentWrapper must be a LinearLayout that holds the
			// WebView directly. The bridge and both saved listeners are attached again, because a
			// new view has none of them.
			int webViewIndex = ((LinearLayout) contentWrapper).indexOfChild(webView);
			((LinearLayout) contentWrapper).removeView(webView);
			webView = new PagerWebView(getActivity());
			webView.addJavascriptInterface(new ArticleFragment.YoutubeJSInterface(youtubeCallback), "YTIntent");
			webView.setOnTouchListener(webViewTouchListener);
			webView.setHapticFeedbackEnabled(false);
			webView.setOnLongClickListener(webViewLongClickListener);
			((LinearLayout) contentWrapper).addView(webView, webViewIndex);

			// loadContent resets defaultFontSize to the default, so the value is saved and
			// restored; without that the next applyFontSize would scale from the default instead
			// of from the current size.
			int fontSize = defaultFontSize;
			loadContent();
			defaultFontSize = fontSize;
		}

		mScrollView.invalidate();
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the inline title and toolbar in the layout, so the page
	 * doesn't jump and the toolbar bottom the scroll listener compares against stays where it was.
	 */
	public void showPopup() {
		popupWrapper.setVisibility(View.VISIBLE);
		popupParent.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.INVISIBLE);
		actionPanel.setVisibility(View.INVISIBLE);
	}
	
	/**
     * Compute the dp distance between two points using the device's pixel density.
     */
    private float computeDistanceInDp(float x1, float y1, float x2, float y2) {
		// Example: points 30 px and 40 px apart on the two axes are 50 px apart, which at density
		// 2.0 is 25 dp.
		float x = x1 - x2;
    	float y = y1 - y2;
		float dp = (float) Math.sqrt(x * x + y * y) / getActivity().getResources().getDisplayMetrics().density;		
    	return dp;
    }
    
    private void openRelatedStory(String articleId) {
		// If the story has no known category, "-60" is sent and the "showincategories" extra is
		// left out. FLAG_ACTIVITY_NEW_TASK is set on every related story launch.
		String categoryId = relatedStoryCategories.get(articleId);

		Intent i = new Intent(getActivity(), ArticleActivity.class);				
		i.putExtra("articleId", articleId);
		i.putExtra("relatedStory", true);
		i.putExtra("categoryId", categoryId != null ? categoryId : "-60");
		i.putExtra("categoryTitle", getArguments().getString("categoryTitle"));
		
		if (categoryId != null) {
			i.putExtra("showincategories", true);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
    }

	// Youtube js callback
	public static class YoutubeJSInterface {
		
		private ArticleFragment.YoutubeJSInterface.YoutubeCallback youtubeCallback;
		
		public YoutubeJSInterface(ArticleFragment.YoutubeJSInterface.YoutubeCallback callback) {
			this.youtubeCallback = callback;
		}
		
		@JavascriptInterface
		public void startYouTube(String videoUrl) {
			youtubeCallback.onStart(videoUrl);
		}

/**
 * Receives the video URL the page passes to startYouTube.
 */
public static interface YoutubeCallback {
		
	public void onStart(String videoUrl);
			
}
	}
}
