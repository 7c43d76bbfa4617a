/*
 * Lists multimedia items from the shared multimedia cache through a MultimediaListAdapter, with
 * the ARG_TYPE argument choosing a normal list or a favorite video or photo list. A long press
 * either opens a context menu dialog on platforms below API level 11 or starts an action mode for
 * the pressed item. Both paths feed the share and star actions, which keep the content provider
 * and the multimedia and headlines caches in step. A sync receiver is registered in onResume and
 * removed in onPause; on sync, onSyncCompleted points the adapter at the cache's new holder.
 * Favorite lists also connect an action bar delete button to a confirmation dialog whose onDelete
 * clears every favorite of that kind.
 */
package org.pritetix.ui.fragment.multimedia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.MultimediaCache.MultimediaHolder;
import org.pritetix.app.MultimediaCache.MultimediaItem;
import org.pritetix.io.ImageLoader;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.ui.ContextMenuFragment;
import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.MultimediaContextMode;
import org.pritetix.ui.activity.BaseActivity;
import org.pritetix.ui.activity.favorite.FavoriteListPagerActivity;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog.DeleteListener;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.ui.widget.FontAwesomeTextView;
import org.pritetix.util.MultimediaUtil;
import org.pritetix.util.TrackingUtils;

import unnamed.DeleteButtonClickListener;
import unnamed.MultimediaListAdapter;
import unnamed.SyncCompletedReceiver;

import org.pritetix.app.MultimediaCache;
import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.dialog.OkCancelDialog;
public class MultimediaFragment extends ListFragment implements ContextMenuFragment, ContextMenuDialog.ContextMenuListener, OkCancelDialog.DeleteDialog.DeleteListener {

    /**
     * Action mode callback for the item under a long press; replaced on each long press that
     * starts an action mode.
     */
    private MultimediaContextMode contextMode;
    public static final String ARG_TYPE = "type";
    public static final int FAVORITES_NO = 1;
    public static final int FAVORITES_VIDEO = 2;
    public static final int FAVORITES_PHOTO = 3;
    public static final int PHOTO = 4;
    public static final int VIDEO = 5;
    public static final int ALL_MULTIMEDIA = 6;
    /**
     * Position of the long-pressed item, -1 when none; kept across recreation through
     * onSaveInstanceState and onActivityCreated.
     */
    private int selectedPosition = -1;
    private int lastPosition;
    private int pendingPosition;
    /**
     * Overwritten in onCreate from the arguments; a missing key reads as 0, which matches none of
     * the type constants.
     */
    private int contentType = FAVORITES_NO;
    private int columnWidth;
    private int highlightColor;
    private boolean loadPending = false;
    private boolean legacyMode;
    private boolean serviceRtl;
    private boolean isFavoriteList;
    private boolean isTablet;
    private boolean isPlone;
    private String serviceCode;
    private DateFormat dateFormat;
    private ImageLoader imageLoader;
    private MultimediaListAdapter adapter;
    public ActionMode mActionMode;
    /**
     * True only between starting an action mode and finishActionMode; updateStarredStatus relies
     * on it to skip a finished mode.
     */
    public boolean mIsActionModeActive = false;
    private SharePopupMenu sharePopupMenu;
    private View contentView;
    private View selectedView = null;
    private ProgressBar progressBar;
    private TextView statusText;
    private MultimediaCache.MultimediaHolder multimediaHolder;
    private Contract.Multimedia selectedMultimedia;
    /**
     * Registered in onResume and unregistered in onPause, so sync events reach the fragment only
     * while it is resumed.
     */
    private BroadcastReceiver syncReceiver = new SyncCompletedReceiver(this);

    /**
     * The holder is fetched only while the fragment is attached to an activity, and the adapter is
     * updated only when both adapter and holder exist; contentView is cleared in every case.
     */
    public static void onSyncCompleted(MultimediaFragment fragment) {
        MultimediaCache.MultimediaHolder holder = null;
        fragment.contentView = null;
        if (fragment.getActivity() != null) {
            holder = AppUtil.getMultimediaCache(fragment.getActivity()).getHolder();
        }
        if (fragment.adapter != null && holder != null) {
            MultimediaListAdapter listAdapter = fragment.adapter;
            listAdapter.holder = holder;
            listAdapter.updateItems();
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the star options only if an action mode is running for this same multimedia id;
     * other ids and finished modes are ignored.
     */
    public static void updateStarredStatus(MultimediaFragment fragment, Long multimediaId) {
        if (fragment.contextMode != null && fragment.mIsActionModeActive
                && fragment.contextMode.getMultimediaId().equals(multimediaId)) {
            fragment.contextMode.setStarredOptionsStatus();
        }
    }

    /**
     * Type 2 is tracked as a gallery share and type 1 as a video share; other types are shared
     * without tracking.
     */
    public static void shareMultimedia(MultimediaFragment fragment, Contract.Multimedia multimedia, View view) {
        if (multimedia.type.intValue() == 2) {
            TrackingUtils.galleryShared(fragment.getActivity(), multimedia.multimediaId, multimedia.title);
        } else if (multimedia.type.intValue() == 1) {
            TrackingUtils.videoShared(fragment.getActivity(), multimedia.multimediaId, multimedia.title);
        }
        fragment.sharePopupMenu = new SharePopupMenu(fragment.getActivity(), true, IntentUtil.SHARE_MULTIMEDIA(multimedia));
        // prefer the action bar anchor over the passed view
        View anchor = ((BaseActivity) fragment.getActivity()).getSupportActionBar().getCustomView()
                .findViewById(R.id.actionbar_share_anchor);
        // The passed view is used only when the action bar has no share anchor; if both are null
        // the popup is built but not shown.
        if (anchor != null) {
            view = anchor;
        }
        if (view != null) {
            fragment.sharePopupMenu.getPopupMenu().setAnchorView(view);
            fragment.sharePopupMenu.getPopupMenu().show();
        }
    }

    public static boolean onMultimediaLongClick(MultimediaFragment fragment, View view, int position,
            MultimediaCache.MultimediaItem item) {
        // A null multimedia keeps the earlier selection, so later checks may act on a previous
        // item.
        if (item.multimedia != null) {
            fragment.selectedMultimedia = item.multimedia;
        }
        if (fragment.legacyMode) {
            if (fragment.selectedMultimedia != null) {
                ContextMenuDialog.show(fragment.getActivity(), fragment.getFragmentManager(), fragment.selectedMultimedia);
            }
        } else {
            // Any running action mode is ended first, so at most one is open at a time.
            fragment.finishActionMode();
            // Only items of item type PHOTO get the highlight and an action mode; other items
            // change nothing on this path.
            if (item.type == PHOTO) {
                fragment.selectedPosition = position;
                view.setBackgroundColor(fragment.highlightColor);
                fragment.setSelectedMultimediaView(view);
                if (fragment.selectedMultimedia != null) {
                    fragment.contextMode = new MultimediaContextMode(view, fragment.selectedMultimedia,
                            fragment.getActivity(), fragment);
                    fragment.mActionMode = ((SlidingFragmentActivity) fragment.getActivity())
                            .startSupportActionMode(fragment.contextMode);
                    fragment.mIsActionModeActive = true;
                }
            }
        }
        // Always reports the long press as handled.
        return true;
    }
    
    public static MultimediaFragment newInstanceNormal(){
        return createWithType(MultimediaFragment.FAVORITES_NO);
    }
    
    public static MultimediaFragment newInstanceFavoriteVideo(){
        return createWithType(MultimediaFragment.FAVORITES_VIDEO);
    }
    
    public static MultimediaFragment newInstanceFavoritePhoto(){
        return createWithType(MultimediaFragment.FAVORITES_PHOTO);
    }

    /**
     * Shared by the three factories; fragments built another way have no arguments, and onCreate
     * calls getInt on the arguments.
     */
    private static MultimediaFragment createWithType(int contentType) {
        MultimediaFragment frag = new MultimediaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, contentType);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Read once here and used as the background of the long-pressed row.
        highlightColor = getResources().getColor(R.color.highlighting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        contentType = getArguments().getInt(ARG_TYPE);
        serviceCode = AppUtil.getCfg(getActivity()).serviceCode();
        serviceRtl = AppUtil.getCfg(getActivity()).serviceRtl();
        isTablet = getActivity().getResources().getBoolean(R.bool.is_tablet);
        // Only the two favorite types count as favorite lists; they get tracking and the delete
        // button in onActivityCreated.
        isFavoriteList = (contentType == MultimediaFragment.FAVORITES_PHOTO || contentType == MultimediaFragment.FAVORITES_VIDEO)	;
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Display width less 10 pixels, for example 1080 gives 1070.
        columnWidth = display.getWidth() - 10;
        isPlone = AppUtil.getCfg(getActivity()).isPlone();
        dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
    }


    /**
     * Passes this fragment as the DeleteListener, whose onDelete runs deleteAllContent.
     */
    public void showDeleteDialog() {
        OkCancelDialog.DeleteDialog.show(getFragmentManager(), getString(R.string.applicationTitle), getString(R.string.lbl_delete_all),
                getString(R.string.lbl_ok), getString(R.string.lbl_cancel), MultimediaFragment.this);
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);

        if (bundle != null) {
            selectedPosition = bundle.getInt("selectedPosition");
        }

        if (contentType == MultimediaFragment.FAVORITES_PHOTO) {
            TrackingUtils.favoritePhotogalleries(getActivity());
        }
        else if (contentType == MultimediaFragment.FAVORITES_VIDEO) {
            TrackingUtils.favoriteVideo(getActivity());
        }
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        imageLoader = new ImageLoader((App) getActivity().getApplication());

        // Chooses the dialog path in onMultimediaLongClick instead of an action mode.
        legacyMode = Build.VERSION.SDK_INT < 11;
        if(isFavoriteList ){				
            // Favorite lists must be hosted by FavoriteListPagerActivity; another host makes this
            // cast throw ClassCastException.
            FavoriteListPagerActivity act = (FavoriteListPagerActivity)getActivity();
            FontAwesomeTextView deleteButton = (FontAwesomeTextView) act.getSupportActionBar().getCustomView().findViewById(R.id.delete_button);
            deleteButton.setOnClickListener(new DeleteButtonClickListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, null);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        statusText = (TextView) view.findViewById(R.id.statusText);
        // Hidden at first and shown by the delete paths once the list is empty.
        statusText.setText(R.string.msg_content_not_found);
        statusText.setVisibility(View.GONE);

        // The adapter starts on the cache's current holder; onSyncCompleted replaces it after each
        // sync.
        multimediaHolder = AppUtil.getMultimediaCache(getActivity()).getHolder();
        adapter = new MultimediaListAdapter(this, multimediaHolder);

        setListAdapter(adapter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers it again
        AppUtil.getBroadcaster(getActivity()).unregister(syncReceiver);

        // Closes a share popup that is still open so it does not stay on screen after the fragment
        // is paused.
        if (sharePopupMenu != null && 
                sharePopupMenu.getPopupMenu() != null &&
                sharePopupMenu.getPopupMenu().isShowing()) {
            sharePopupMenu.getPopupMenu().dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtil.getBroadcaster(getActivity()).register(syncReceiver, "eventSyncCompleted");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selectedPosition", selectedPosition);
    }

    @Override
    public void finishActionMode(){
        // The null check makes extra calls harmless; clearing the fields keeps updateStarredStatus
        // from acting on a finished mode.
        if(mActionMode != null){
            mActionMode.finish();
            mActionMode = null;
            mIsActionModeActive = false;
        }
    }

    @Override
    public void clearContextMenuCreated() {
    }

    @Override
    public void onDelete() {
        deleteAllContent();
    }


    /**
     * Only the two favorite types delete provider rows for this service and clear the flags in
     * both caches; for any other type only the list on screen is emptied.
     */
    protected void deleteAllContent() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        if(contentType == FAVORITES_VIDEO){
            MultimediaOperations.deleteAllFavoriteVideos(contentResolver, serviceCode);
            AppUtil.getMultimediaCache(getActivity()).getHolder().unsetAllFavoriteMultimediaVideos();
            AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetAllFavoriteMultimediaVideos();
        } else if(contentType == FAVORITES_PHOTO){
            MultimediaOperations.deleteAllFavoritePhotos(contentResolver, serviceCode);
            AppUtil.getMultimediaCache(getActivity()).getHolder().unsetAllFavoriteMultimediaPhotos();
            AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetAllFavoriteMultimediaPhotos();
        }
        MultimediaListAdapter listAdapter = adapter;
        // Replaces the adapter's items with an empty list, shows the status text and removes the
        // list padding before the adapter is told to redraw.
        listAdapter.items = new ArrayList<>();
        listAdapter.fragment.statusText.setVisibility(View.VISIBLE);
        listAdapter.fragment.getListView().setPadding(0, 0, 0, 0);
        getListView().invalidate();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onContextItemClicked(String title, int type, int id) {
        // Ids other than the three menu items are ignored.
        switch (id) {
        case R.id.menu_share:
            onClickMultimediaShare();
            break;
        case R.id.menu_favorite_starred:
            onClickMultimediaStarred();
            break;
        case R.id.menu_favorite_unstarred:
            onClickMultimediaUnstarred();
            break;
        }

        // Cleared after each action, so the next action needs a new selection; the handlers above
        // read selectedMultimedia without a null check.
        selectedMultimedia = null;
    }

    /**
     * Shows the popup only when the activity has a share anchor view; without one the popup is
     * built but not shown.
     */
    public void onClickMultimediaShare() {
        if (selectedMultimedia.type == 2) {
            TrackingUtils.galleryShared(getActivity(), selectedMultimedia.multimediaId, selectedMultimedia.title);            
        } else if (selectedMultimedia.type == 1) {
            TrackingUtils.videoShared(getActivity(), selectedMultimedia.multimediaId, selectedMultimedia.title);
        }


        sharePopupMenu = new SharePopupMenu(getActivity(), true, IntentUtil.SHARE_MULTIMEDIA(selectedMultimedia));
        View anchor = getActivity().findViewById(R.id.actionbar_share_anchor);
        if (anchor != null) {
            sharePopupMenu.getPopupMenu().setAnchorView(anchor);
            sharePopupMenu.getPopupMenu().show();
        }
    }

    /**
     * Clears the item's star: sets the flag to false and deletes the favorite row before a
     * favorite list rebuilds its items, so the rebuilt list can leave the item out.
     */
    public void onClickMultimediaStarred() {
        selectedMultimedia.starred = false;

        MultimediaOperations.deleteFavoriteMultimedia(getActivity()
                .getContentResolver(), serviceCode, selectedMultimedia.multimediaId);
        if(contentType == FAVORITES_VIDEO){
            MultimediaListAdapter.setItems(adapter, MultimediaListAdapter.getFavoriteVideoItems(adapter));
        }else if (contentType == FAVORITES_PHOTO){
            MultimediaListAdapter.setItems(adapter, MultimediaListAdapter.getFavoritePhotoItems(adapter));
        }
        // When the last favorite goes, the status text replaces the empty list.
        if(MultimediaListAdapter.getItems(adapter).size() == 0){
            statusText.setVisibility(View.VISIBLE);
            getListView().setPadding(0, 0, 0, 0);
        }

        // Type 1 updates the video favorites and type 2 the photo favorites in both the multimedia
        // and headlines caches; other types skip the cache update.
        if (selectedMultimedia.type == 1) {
            AppUtil.getMultimediaCache(getActivity()).getHolder().unsetFavoriteMultimediaVideo(
                    selectedMultimedia.multimediaId);
            AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteMultimediaVideo(
                    selectedMultimedia.multimediaId);
        } else if (selectedMultimedia.type == 2){
            AppUtil.getMultimediaCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(
                    selectedMultimedia.multimediaId);
            AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(
                    selectedMultimedia.multimediaId);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Stars the item: sets the flag, inserts the favorite row, updates both caches and tracking by
     * type, then asks the download manager for the item's files.
     */
    public void onClickMultimediaUnstarred() {
        selectedMultimedia.starred = true;

        MultimediaOperations.insertFavoriteMultimedia(getActivity().getContentResolver(), serviceCode,
                selectedMultimedia.multimediaId);

        if (selectedMultimedia.type == 1) {
            AppUtil.getMultimediaCache(getActivity()).getHolder().setFavoriteMultimediaVideo(
                    selectedMultimedia.multimediaId);
            AppUtil.getHeadlinesCache(getActivity()).getHolder().setFavoriteMultimediaVideo(
                    selectedMultimedia.multimediaId);
            TrackingUtils.videoStarred(getActivity(), selectedMultimedia.multimediaId, selectedMultimedia.title);
        } else if (selectedMultimedia.type == 2){
            AppUtil.getMultimediaCache(getActivity()).getHolder().setFavoriteMultimediaPhoto(
                    selectedMultimedia.multimediaId);
            AppUtil.getHeadlinesCache(getActivity()).getHolder().setFavoriteMultimediaPhoto(
                    selectedMultimedia.multimediaId);
            TrackingUtils.galleryStarred(getActivity(), selectedMultimedia.multimediaId, selectedMultimedia.title);
        }

        AppUtil.getDownloadManager(getActivity()).downloadFiles(selectedMultimedia, getActivity(), true);
        adapter.notifyDataSetChanged();
    }

    public static TextView getStatusText(MultimediaFragment fragment) {
        return fragment.statusText;
    }

    /**
     * Returns the selection it replaces, so a caller can put it back.
     */
    public static Contract.Multimedia setSelectedMultimedia(MultimediaFragment fragment, Contract.Multimedia multimedia) {
        Contract.Multimedia previous = fragment.selectedMultimedia;
        fragment.selectedMultimedia = multimedia;
        return previous;
    }

    public void setSelectedMultimediaView(View view){
        this.selectedView = view;
    }
    public View getSelectedMultimediaView(){
        return selectedView;
    }

    /**
     * Does nothing for items whose item type is not PHOTO; within those, multimedia type 1 plays a
     * video with its star flag, and every other type opens the photo gallery.
     */
    public static void openMultimedia(MultimediaFragment frg, MultimediaCache.MultimediaItem item) {
        if (item.type == PHOTO) {
            if (item.multimedia.type == 1) {
                MultimediaUtil.playVideo(frg.getActivity(), frg.getActivity().getSupportFragmentManager(),
                        item.multimedia, item.multimedia.starred);
            } else {
                MultimediaUtil.startPhotogallery(frg.getActivity(), item.multimedia);
            }
        }
    }

}
