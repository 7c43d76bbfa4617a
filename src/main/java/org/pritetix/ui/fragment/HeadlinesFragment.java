/*
 * Shows the cached headlines in a pull-to-refresh list, filtered to one category when one is
 * passed in the arguments. The adapter is built once in onCreate over the headlines cache holder.
 * reloadHeadlines swaps in the current holder and records its timestamp, so that onResume reloads
 * only when the cache is newer than what is shown. Context menus and the context dialog first
 * store a selection: the selected article lives in the adapter and the multimedia item in
 * mSelectedMultimedia. The share, star and play handlers then act on that selection. Broadcast
 * receivers are live only between onResume and onPause.
 */
package org.pritetix.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import gov.bbg.rfa.R;

import java.lang.ref.WeakReference;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.app.HeadlinesCache;
import org.pritetix.app.HeadlinesCache.HeadlinesHolder;
import org.pritetix.app.HeadlinesCache.HeadlinesItem;
import org.pritetix.provider.Contract;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.ui.ArticleShareProvider;
import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.IntentUtil.ShareIntentCallback;
import org.pritetix.ui.MultimediaViewCreator;
import org.pritetix.ui.OnActionModeFinishedListener;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.ui.fragment.dialog.OkDialog.OkDialogHolder;
import org.pritetix.ui.fragment.dialog.OkDialog.OnOkDialogListener;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.util.ConnectivityInfoUtil;
import org.pritetix.util.MultimediaUtil;
import org.pritetix.util.PermissionHelper;
import org.pritetix.util.TrackingUtils;

import unnamed.HeadlinesChangedReceiver;
import unnamed.ConnectivityChangeReceiver;
import unnamed.SyncEventReceiver;
import unnamed.ListScrollListener;
import unnamed.RefreshThread;
import unnamed.HeadlinesListAdapter;

public class HeadlinesFragment extends ListFragment implements OnRefreshListener, OnItemLongClickListener, ArticleShareProvider, ShareIntentCallback, OnActionModeFinishedListener, ContextMenuListener, OkDialogHolder {
    /**
     * Used both as the fragment argument key and as the saved-state key for the category, so one
     * constant covers creation and recreation.
     */
    protected static final String ARG_CATEGORY_ID = "CategoryId";
    private HeadlinesAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String serviceCode;
    private boolean preHoneycomb;
    private boolean rtl;
    /**
     * True when the last context menu was built for an article row, false when it was built for a
     * multimedia view; onContextItemSelected uses it to choose the branch, and it is saved across
     * recreation.
     */
    private boolean articleContextMenu;
	private ConnectivityInfoUtil connectivityInfo;
	/**
	 * Seeded in onActivityCreated from the current connection and afterwards changed only through
	 * setOffline.
	 */
	private boolean offline;
	/**
	 * Holds at most the latest refresh thread; onRefresh interrupts the previous one before
	 * replacing it.
	 */
	private Thread refreshThread;
	private WeakReference<View> viewRef;
	private MultimediaViewCreator multimediaViewCreator;
	private Cfg cfg;
	/**
	 * Timestamp of the holder last swapped into the adapter. It starts at zero, so the first
	 * onResume reloads whenever the holder timestamp is positive: with a holder stamped 1000, 1000
	 * > 0 reloads and stores 1000, and a later resume with the same stamp does nothing.
	 */
	private long lastUpdateTime;
	private ListView listView;
	/**
	 * The three receivers are built once with this fragment and re-registered on every resume, so
	 * events arriving while paused are not received.
	 */
	private BroadcastReceiver headlinesChangedReceiver = new HeadlinesChangedReceiver(this);
	private BroadcastReceiver connectivityReceiver = new ConnectivityChangeReceiver(this);
	private BroadcastReceiver syncReceiver = new SyncEventReceiver(this);

    /**
     * Set from the long-pressed view's tag when a multimedia context menu is built, then read by
     * the share and star handlers; cleared after a dialog item and in the default branch of
     * onContextItemSelected.
     */
    public Contract.Multimedia mSelectedMultimedia;
    public ActionMode mActionMode;
    public boolean mIsActionModeActive = false;
    protected boolean isTablet = false;
    

    /**
     * Raised from outside through setNeedsReload and cleared only by a reload that actually
     * swapped items.
     */
    private boolean needsReload = false;
	private SharePopupMenu sharePopupMenu;
    private String categoryId;
    
    PermissionHelper permissionHelper;
	public HeadlinesFragment() {
        // Not retained across configuration changes
        setRetainInstance(false);
        // The same helper is handed back by getOKDialogListener for every request code.
        permissionHelper = new PermissionHelper(this, 4);
    }
    
    public static HeadlinesFragment newInstance() {
        return new HeadlinesFragment();
    }
    
    /**
     * The category travels in the arguments Bundle, so it is still there when the fragment is
     * recreated; onCreate reads it and applies it as the adapter filter.
     */
    public static HeadlinesFragment newCategoryInstance(String categoryId) {
        HeadlinesFragment headlinesFragment = new HeadlinesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        headlinesFragment.setArguments(args);
        return headlinesFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // With no arguments, categoryId stays null: the list is unfiltered and reloadHeadlines
        // never disables swipe refresh.
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_CATEGORY_ID);
        }
        
    	// Config values are read once; rtl is needed later in onCreateView to move the scrollbar.
    	this.cfg = AppUtil.getCfg(this.getActivity());
    	this.rtl = this.cfg.serviceRtl();
        this.serviceCode = this.cfg.serviceCode();
        this.preHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
        // The adapter starts with the holder's current contents, but lastUpdateTime is still zero,
        // so onResume will normally swap them in again and record the timestamp.
        HeadlinesHolder headlinesHolder = AppUtil.getHeadlinesCache(this.getActivity()).getHolder();
        this.adapter = new HeadlinesListAdapter(this, this.getActivity(), headlinesHolder, this, this.preHoneycomb);
        if (categoryId != null) {
            adapter.setCategoryFilter(categoryId);
        }
        this.adapter.setShareProvider(this);
        
    }
    
    public String getCategoryId() {
        return categoryId;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	final View view = inflater.inflate(R.layout.pulltorefresh_list_view, container, false);
        this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
	 	this.swipeRefreshLayout.setOnRefreshListener(this);
	 	// Four colour slots, alternating primary and secondary.
	 	this.swipeRefreshLayout.setColorScheme(R.color.primary, R.color.secondary, 
	 		R.color.primary, R.color.secondary);
	 	
    	// The adapter made in onCreate is reused for each new view, so a recreated view keeps the
    	// items already loaded.
    	this.setListAdapter(this.adapter);
	 	
        this.listView = (ListView) view.findViewById(android.R.id.list);
        this.listView.setOnScrollListener(new ListScrollListener(this));
        
        // setVerticalScrollbarPosition exists only from Honeycomb on, hence the runtime check; for
        // right-to-left services the scrollbar moves to the left edge.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	if(this.rtl) {
            	this.listView.setVerticalScrollbarPosition(ListView.SCROLLBAR_POSITION_LEFT);
        	}
        }
    	
    	return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null on first creation; otherwise the keys written by onSaveInstanceState are read back,
        // and the category filter is taken from the saved state.
        if (savedInstanceState != null) {
            adapter.setSelectedArticle((Article)savedInstanceState.getParcelable("selectedArticle"));
            adapter.setCategoryFilter(savedInstanceState.getString(ARG_CATEGORY_ID));
            mSelectedMultimedia = savedInstanceState.getParcelable("selectedMultimedia");
            this.articleContextMenu = savedInstanceState.getBoolean("contextMenu");
            
            // A multimedia view is rebuilt only if one was saved, and it gets the multimedia
            // selection restored just above.
            if(savedInstanceState.getBundle("multimediaView") != null) {
            	this.multimediaViewCreator = MultimediaViewCreator.restoreFromBundle(this.getActivity(), 
            			this.adapter, savedInstanceState.getBundle("multimediaView"), this.mSelectedMultimedia,
            			this, this.preHoneycomb);
            }
        }
        // Long presses go to onItemLongClick, and at most one row can be checked at a time.
        getListView().setOnItemLongClickListener(this);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        this.connectivityInfo = AppUtil.getConnectivityInfo(this.getActivity());
        // Offline is the opposite of hasConnection at this moment.
        this.offline = ! this.connectivityInfo.hasConnection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sync receiver listens for three events and the headlines receiver for one; both are
        // removed in onPause.
        AppUtil.getBroadcaster(this.getActivity()).
        	register(this.syncReceiver, "eventSyncCompleted", "eventConnError", "eventSyncError");
        
        AppUtil.getBroadcaster(this.getActivity()).
        	register(this.headlinesChangedReceiver, "eventHeadlinesChanged");
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The system connectivity and Wi-Fi broadcasts are registered on the activity, and onPause
        // unregisters them in the same way, so each resume pairs with one pause.
        this.getActivity().registerReceiver(this.connectivityReceiver, intentFilter);
        
        // Catches cache updates made while paused, when the headlines receiver was not registered.
        long timestamp = AppUtil.getHeadlinesCache(this.getActivity()).getHolder().getTimestamp();
		if(timestamp > this.lastUpdateTime) {
        	this.reloadHeadlines();
		}
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The share popup exists only after a share intent was created, hence the null checks
        // before dismissing it.
        if(this.sharePopupMenu != null && this.sharePopupMenu.getPopupMenu() != null
        		&& this.sharePopupMenu.getPopupMenu().isShowing()){
        	this.sharePopupMenu.getPopupMenu().dismiss();
        }
        
        AppUtil.getBroadcaster(this.getActivity()).unregister(this.headlinesChangedReceiver);
        AppUtil.getBroadcaster(this.getActivity()).unregister(this.syncReceiver);
        this.getActivity().unregisterReceiver(this.connectivityReceiver);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Any open action mode ends when the fragment stops.
        this.finishActionMode();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Keys must match the ones read in onActivityCreated.
        outState.putParcelable("selectedArticle", adapter.getSelectedArticle());
        outState.putParcelable("selectedMultimedia", mSelectedMultimedia);
        outState.putBoolean("contextMenu", this.articleContextMenu);
        outState.putString(ARG_CATEGORY_ID, categoryId);
        if(this.multimediaViewCreator != null) {
        	outState.putBundle("multimediaView", this.multimediaViewCreator.saveInstanceState());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	// A plain click ends any action mode before the item opens.
    	this.finishActionMode();
    	
        HeadlinesCache.HeadlinesItem headlinesItem = adapter.getItem(position);
        adapter.openItem(headlinesItem);
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        HeadlinesCache.HeadlinesItem item = adapter.getItem(position);
        // Only item types 2, 3, 6 and 7 start an action mode. The method returns true for every
        // row, which consumes the long click, so other types get no response.
        if (item.type == 2 || item.type == 3
        		|| item.type == 6 || item.type == 7) {
        	this.adapter.startActionMode(view, item, position);
        }
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, v, info);
		// List rows supply AdapterContextMenuInfo; any other source is treated as a multimedia
		// view whose tag holds the Multimedia.
		if(info instanceof AdapterView.AdapterContextMenuInfo) {
			int pos =  ((AdapterView.AdapterContextMenuInfo)info).position;
        	HeadlinesItem item = this.adapter.getItem(pos);
        	
        	// Rows without an article get no menu items.
        	if(item.article != null) {
        		this.articleContextMenu = true;
	        	adapter.setSelectedArticle((Article) item.article);
	        	this.getActivity().getMenuInflater().inflate(R.menu.context_articles, menu);
	        	// Exactly one of the two favourite items is visible: the starred item shows for an
	        	// article that is already starred, and choosing it removes the star.
	        	menu.findItem(R.id.menu_favorite_starred).setVisible(((Article)item.article).starred);
	            menu.findItem(R.id.menu_favorite_unstarred).setVisible(!((Article)item.article).starred);
	            menu.findItem(R.id.menu_play_audio).setVisible(item.article.audios != null);
	            menu.findItem(R.id.menu_play_video).setVisible(item.article.videos != null);
	            menu.findItem(R.id.menu_display_photogallery).setVisible(item.article.photogalleriesCount > 0);
        	}
		} else {
			this.articleContextMenu = false;
			mSelectedMultimedia = (Multimedia) v.getTag();
			this.getActivity().getMenuInflater().inflate(R.menu.context_multimedia, menu);
            menu.findItem(R.id.menu_favorite_starred).setVisible(mSelectedMultimedia.starred);
            menu.findItem(R.id.menu_favorite_unstarred).setVisible(!mSelectedMultimedia.starred);
		}
	}
	
	@Override
	public void onContextItemClicked(String name, int which, int id) {
		// The dialog path picks its target by whether an article is selected, checking the article
		// before the multimedia, rather than by articleContextMenu.
		switch (id) {
		case R.id.menu_share:
			if (adapter.getSelectedArticle() != null) {
                shareSelectedArticle();
			} else if (mSelectedMultimedia != null) {
				this.onClickMultimediaShare();
			}
			break;
		case R.id.menu_favorite_starred:
			if (adapter.getSelectedArticle() != null) {
				adapter.onClickArticleStarred();
			} else if (mSelectedMultimedia != null) {
				this.onClickMultimediaStarred();
			}
			break;
		case R.id.menu_favorite_unstarred:
			if(adapter.getSelectedArticle() != null) {
				adapter.onClickArticleUnstarred();
			} else if (mSelectedMultimedia != null) {
				this.onClickMultimediaUnstarred();
			}
			break;
		case R.id.menu_play_audio:
            this.playSelectedAudio();
			break;
		case R.id.menu_play_video:
			this.playSelectedVideo();
			break;
		case R.id.menu_display_photogallery:
			MultimediaUtil.startPhotogallery(this.getActivity(), this.getActivity().getSupportFragmentManager(), 
					adapter.getSelectedArticle(), adapter.getSelectedArticle().starred);
			break;
		}
		
		// The selection is cleared after every id, including ones no case handles, so the next
		// dialog starts empty.
		adapter.setSelectedArticle(null);
        mSelectedMultimedia = null;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Known items report handled without clearing the selection; only the default branch
		// clears it and defers to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
    	case R.id.menu_share:
			if(this.articleContextMenu) {
                shareSelectedArticle();
			} else {
				this.onClickMultimediaShare();
			}
			break;
        case R.id.menu_favorite_starred:
        	if(this.articleContextMenu) {
        		adapter.onClickArticleStarred();
			} else {
				this.onClickMultimediaStarred();
			}
            break;
        case R.id.menu_favorite_unstarred:
        	if(this.articleContextMenu) {
        		adapter.onClickArticleUnstarred();
			} else {
				this.onClickMultimediaUnstarred();
			}
            break;
        case R.id.menu_play_audio:
            this.playSelectedAudio();
            break;
        case R.id.menu_play_video:
        	this.playSelectedVideo();
        	break;
        default:
            adapter.setSelectedArticle(null);
            mSelectedMultimedia = null;
            handled = super.onContextItemSelected(item);
        }
		return handled;
	}

	public HeadlinesAdapter getHeadlinesAdapter() {
		return this.adapter;
	}

	private void shareSelectedArticle() {
		this.shareArticle(adapter.getSelectedArticle());
	}

	public void onClickMultimediaShare() {
		// Type 2 is tracked as a gallery share and type 1 as a video share; other types are shared
		// without tracking. The popup is shown only if the anchor view exists in the activity.
		if (mSelectedMultimedia.type == 2) {
			TrackingUtils.galleryShared(getActivity(), mSelectedMultimedia.multimediaId, mSelectedMultimedia.title);
		} else if (mSelectedMultimedia.type == 1) {
			TrackingUtils.videoShared(getActivity(), mSelectedMultimedia.multimediaId, mSelectedMultimedia.title);
		}
		SharePopupMenu shareMenu = new SharePopupMenu(getActivity(), true, IntentUtil.SHARE_MULTIMEDIA(mSelectedMultimedia));
		View anchor = this.getActivity().findViewById(R.id.actionbar_share_anchor);
		if(anchor != null) {
			shareMenu.getPopupMenu().setAnchorView(anchor);
			shareMenu.getPopupMenu().show();
		}
	}
	
	private void playSelectedVideo() {
		MultimediaUtil.playVideo(this.getActivity(), this.getActivity().getSupportFragmentManager(), 
				adapter.getSelectedArticle(), adapter.getSelectedArticle().starred);
	}

	private void playSelectedAudio() {
		MultimediaUtil.playAudio(this.getActivity(), this.getActivity().getSupportFragmentManager(), 
				adapter.getSelectedArticle(), adapter.getSelectedArticle().starred);
	}

	public void onClickMultimediaStarred() {
		// Runs for the starred menu item, shown when the item is already a favourite: it clears
		// the flag and deletes the favourite row. The fragment's own view creator is updated
		// first, else the one held by the host, cast to HomeActivity.
		mSelectedMultimedia.starred = false;
        MultimediaOperations.deleteFavoriteMultimedia(this.getActivity().getContentResolver(), this.serviceCode, mSelectedMultimedia.multimediaId);
		if(this.multimediaViewCreator != null) {
			this.multimediaViewCreator.multimediaStarred(mSelectedMultimedia);
		} else if(((HomeActivity)this.getActivity()).getMultimediaViewCreator() != null) {
			((HomeActivity)this.getActivity()).getMultimediaViewCreator().multimediaStarred(mSelectedMultimedia);
		}
        
        // Both the multimedia cache and the headlines cache are updated so both lists show the
        // same state; type 1 is handled as a video and type 2 as a photo gallery.
        if(mSelectedMultimedia.type == 1) {
        	AppUtil.getMultimediaCache(getActivity()).getHolder().unsetFavoriteMultimediaVideo(mSelectedMultimedia.multimediaId);
        	AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteMultimediaVideo(mSelectedMultimedia.multimediaId);
        } else if (mSelectedMultimedia.type == 2) {
        	AppUtil.getMultimediaCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(mSelectedMultimedia.multimediaId);
        	AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(mSelectedMultimedia.multimediaId);
        }
	}

	public void onClickMultimediaUnstarred() {
		// Mirror of onClickMultimediaStarred: it sets the flag, inserts the favourite row and
		// updates both caches, then the view creator.
		mSelectedMultimedia.starred = true;
        MultimediaOperations.insertFavoriteMultimedia(this.getActivity().getContentResolver(), this.serviceCode, mSelectedMultimedia.multimediaId);

        if(mSelectedMultimedia.type == 1) {
        	AppUtil.getMultimediaCache(getActivity()).getHolder().setFavoriteMultimediaVideo(mSelectedMultimedia.multimediaId);
        	AppUtil.getHeadlinesCache(getActivity()).getHolder().setFavoriteMultimediaVideo(mSelectedMultimedia.multimediaId);
        	TrackingUtils.videoStarred(this.getActivity(), mSelectedMultimedia.multimediaId, mSelectedMultimedia.title);
        } else if (mSelectedMultimedia.type == 2) {
        	AppUtil.getMultimediaCache(getActivity()).getHolder().setFavoriteMultimediaPhoto(mSelectedMultimedia.multimediaId);
        	AppUtil.getHeadlinesCache(getActivity()).getHolder().setFavoriteMultimediaPhoto(mSelectedMultimedia.multimediaId);
        	TrackingUtils.galleryStarred(this.getActivity(), mSelectedMultimedia.multimediaId, mSelectedMultimedia.title);
        }
        
        if(this.multimediaViewCreator != null) {
			this.multimediaViewCreator.multimediaUnstarred(mSelectedMultimedia);
		} else if (((HomeActivity)this.getActivity()).getMultimediaViewCreator() != null) {
			((HomeActivity)this.getActivity()).getMultimediaViewCreator().multimediaUnstarred(mSelectedMultimedia);
		}

        // After starring, the item's files are passed to the download manager.
        AppUtil.getDownloadManager(this.getActivity()).downloadFiles(mSelectedMultimedia, this.getActivity(), true);
	}
	
	public boolean isListAtTop() {
		// An empty adapter counts as at the top. With child views present, the list is at the top
		// only if position 0 is first and its top edge is at 0: first position 0 with top at -12
		// gives false.
		boolean result = this.adapter.getCount() == 0;
		if(this.listView != null && this.listView.getChildCount() > 0) {
			boolean firstItemVisible = this.listView.getFirstVisiblePosition() == 0;
			boolean topOfFirstItemVisible = this.listView.getChildAt(0).getTop() == 0;
			result = firstItemVisible && topOfFirstItemVisible;
		}
		return result;
	}
	
	public void reloadHeadlines() {
        if (categoryId != null) {
            // Category lists disable swipe refresh on every reload call, even when no activity is
            // attached.
            swipeRefreshLayout.setEnabled(false);
        }
		// When detached, nothing is swapped, and needsReload and lastUpdateTime keep their old
		// values.
		if(this.getActivity() != null) {
			HeadlinesHolder headlinesHolder = AppUtil.getHeadlinesCache(this.getActivity()).getHolder(); 
			this.adapter.swapItems(headlinesHolder);
			this.needsReload = false;
			this.lastUpdateTime = headlinesHolder.getTimestamp();
		}
	}
	
	public void finishActionMode() {
		// The null check makes repeated calls harmless; the method runs from onStop, list clicks
		// and the action-mode callback.
		if(this.mActionMode != null) {
			this.mActionMode.finish();
	        this.mActionMode = null;
	        this.mIsActionModeActive = false;
		}
	}
	
	@Override
	public void onRefresh() {
		// The sync starts first; then any earlier refresh thread is interrupted so only the newest
		// keeps the reference, and stored multimedia scroll positions are reset.
		AppUtil.getSyncManager(this.getActivity()).start(false);
	    if(this.refreshThread != null) {
	    	this.refreshThread.interrupt();
	    }

	    this.refreshThread = new RefreshThread(this);
	    this.refreshThread.start();
	    if(this.multimediaViewCreator != null) {
	    	this.multimediaViewCreator.resetStoredScrollPositions();
	    }
	}

	public Thread getRefreshThread() {
		return this.refreshThread;
	}
	
	@Override
	public void actionModeFinished() {
		this.finishActionMode();
	}

	@Override
	public void shareArticle(Article article) {
		TrackingUtils.articleShared(this.getActivity(), article.articleId, article.title);
		// IntentUtil receives this fragment as the callback, so the share popup is raised from
		// shareIntentCreated.
		IntentUtil.SHARE_ARTICLE(this.getActivity(), article, this);
	}
	
    public Object getPermissionHelper() {
        return permissionHelper;
    }

    @Override
    public OnOkDialogListener getOKDialogListener(int requestCode) {
        return this.permissionHelper;
    }
    
    @Override
    public void shareIntentCreated(Intent intent) {
    	this.sharePopupMenu = new SharePopupMenu(this.getActivity(), true, intent);
    	// The popup anchors to the share menu item, falling back to the action-bar share anchor;
    	// with neither found, it is dismissed instead of shown.
    	View view = this.getActivity().findViewById(R.id.menu_share);
    	if(view == null) view = this.getActivity().findViewById(R.id.actionbar_share_anchor);
    	if(view != null) {
    		this.sharePopupMenu.getPopupMenu().setAnchorView(view);
    		this.sharePopupMenu.getPopupMenu().show();
    	} else {
    		this.sharePopupMenu.getPopupMenu().dismiss();
    	}
    }
    
    public void slideToTop() {
    	// Jumps straight to the first row.
    	this.listView.setSelection(0);
    }
    
    public void setNeedsReload() {
    	this.needsReload = true;
    }
    
    public boolean isNeedsReload() {
    	return this.needsReload;
    }

	public void setOffline(boolean offline) {
		this.offline = offline;
	}
	
	public boolean isOffline() {
		return this.offline;
	}
	
	public ConnectivityInfoUtil getConnectivityInfo() {
		return this.connectivityInfo;
	}
	
	public ListView getHeadlinesListView() {
		return this.listView;
	}
	
	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return this.swipeRefreshLayout;
	}
	
	public WeakReference<View> getViewRef() {
		return this.viewRef;
	}

	public void setViewRef(WeakReference<View> ref) {
		this.viewRef = ref;
	}
	
	public boolean isPreHoneycomb() {
		return this.preHoneycomb;
	}

	public MultimediaViewCreator getMultimediaViewCreator() {
		return this.multimediaViewCreator;
	}
	
	public void setMultimediaViewCreator(MultimediaViewCreator viewCreator) {
		this.multimediaViewCreator = viewCreator;
	}
	
}
