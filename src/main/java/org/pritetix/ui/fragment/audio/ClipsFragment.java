/*
 * Lists audio clips, either every clip or only the service's favorites, in a GridView whose column
 * count depends on device size and orientation. Each clip can be played, shared, starred or
 * unstarred, or opened in a zoomed detail pop-up. onCreate reads configuration and the favorites
 * flag; onCreateView then picks the column count before building ClipsAdapter, which loads its
 * list from the content resolver at construction and, for right-to-left services, reorders it so
 * each row reads right to left. The grid, detail and shade views live in static fields, so the
 * static helpers act on whichever instance inflated its view most recently. Deleting all favorites
 * goes through a confirmation dialog whose listener is the fragment itself.
 */
package org.pritetix.ui.fragment.audio;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.ClipOperations;
import org.pritetix.provider.Contract.Clip;
import org.pritetix.ui.ContextMenuFragment;
import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.activity.BaseActivity;
import org.pritetix.ui.activity.favorite.FavoriteListPagerActivity;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog.DeleteListener;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.ui.widget.FontAwesomeTextView;
import org.pritetix.ui.widget.FontableTextView;
import org.pritetix.util.DisplayUtils;
import org.pritetix.util.MultimediaUtil;
import org.pritetix.util.TrackingUtils;

import unnamed.DeleteButtonListener;
import unnamed.DetailAnimatorListener;
import unnamed.DetailCloseListener;
import unnamed.DetailDoneListener;
import android.widget.BaseAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import unnamed.ClipItemClickListener;
import unnamed.PlayClickListener;
import unnamed.ShareClickListener;
import unnamed.StarClickListener;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog;
import org.pritetix.ui.fragment.dialog.OkCancelDialog;
public class ClipsFragment extends Fragment implements AdapterView.OnItemLongClickListener, ContextMenuFragment,
        ContextMenuDialog.ContextMenuListener, OkCancelDialog.DeleteDialog.DeleteListener {

	/**
	 * Static, so it is shared by every instance of this class; each onCreateView overwrites it,
	 * and the static helpers below read it.
	 */
	private static GridView gridView;
	private static View detailView;
	private static View shadeView;
	private FontableTextView emptyView;
	/**
	 * Animator of the running detail zoom; showDetail cancels it before starting another, so two
	 * zooms never drive the same view at once.
	 */
	private Animator animator;

    /**
     * Service whose favorites are queried, inserted and deleted; read once in onCreate.
     */
    String serviceCode;
    private boolean favorites;
    private Contract.Clip clip;
    private int animationDuration;
    private int animationDelay;
    /**
     * Saved in onSaveInstanceState and restored in onActivityCreated; -1 means nothing is
     * selected.
     */
    private int selectedPosition = -1;
    private boolean tablet = false;
    private boolean bigTablet = false;
    private boolean portrait = false;
    private boolean rtl;
    private SharePopupMenu sharePopupMenu;
    /**
     * Raw offset of the default time zone in milliseconds, without daylight saving; it is added to
     * each clip's start time before formatting.
     */
    int timeZoneOffset;
    DateFormat dateFormat;
    /**
     * Column count chosen in onCreateView. reorderForGrid reads it, so it must be set before the
     * adapter is built.
     */
    int columns = 2;


    /**
     * The favorites flag travels in the arguments, so it survives recreation; newFavoriteInstance
     * differs only in setting it true.
     */
    public static ClipsFragment newInstance() {
        ClipsFragment clipsFragment = new ClipsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("favorites", false);
        clipsFragment.setArguments(arguments);
        return clipsFragment;
    }

    public static ClipsFragment newFavoriteInstance() {
        ClipsFragment clipsFragment = new ClipsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("favorites", true);
        clipsFragment.setArguments(arguments);
        return clipsFragment;
    }

    /**
     * Hides the detail pop-up and its shade and re-enables the grid. It returns true only if the
     * pop-up was showing, so a caller can tell whether anything was closed.
     */
    public static boolean closePopUpDetail() {
        if (detailView != null && detailView.isShown()) {
            detailView.setVisibility(View.GONE);
            shadeView.setVisibility(View.GONE);
            gridView.setClickable(true);
            gridView.setFocusable(true);
            return true;
        }
        return false;
    }

	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);

        serviceCode = AppUtil.getCfg(getActivity()).serviceCode();
        rtl = AppUtil.getCfg(getActivity()).serviceRtl();

        tablet = getResources().getBoolean(R.bool.is_tablet);
		bigTablet = getResources().getBoolean(R.bool.is_big_tablet);
        portrait = DisplayUtils.isDisplayModePortrait(getActivity());

        dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

        // The system short animation time drives the detail zoom; the fixed delay of 100 is only
        // exposed through getAnimationDelay.
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        animationDelay = 100;


        favorites = getArguments().getBoolean("favorites");
        timeZoneOffset = new GregorianCalendar().getTimeZone().getRawOffset();
    }

    /**
     * Show a pop-up detail of the clip.
     */
    public static void showDetail(final ClipsFragment fragment, final View currentView, final Contract.Clip clip
		) {

        // if another animator is still running, cancel it
        if (fragment.animator != null) {
            // Cancelling first stops an earlier zoom from fighting this one over the detail view's
            // position and scale.
            fragment.animator.cancel();
        }

        // These views are looked up in the given fragment's own view, unlike the static fields.
        // The detail shown therefore belongs to this fragment, while the grid disabled and the
        // shade shown below are the static ones.
        final LinearLayout detailView = (LinearLayout) fragment.getView().findViewById(R.id.detail);
        final FontableTextView doneButton = (FontableTextView) fragment.getView().findViewById(R.id.done_button);
        final FontableTextView title = (FontableTextView) fragment.getView().findViewById(R.id.title);
        final FontableTextView description = (FontableTextView) fragment.getView().findViewById(R.id.description);

        // load data
        title.setText(clip.title);
        description.setText(clip.description);

        // Both branches set gravity because the same title and description views are reused on
        // every call.
        if (fragment.rtl) {
            title.setGravity(Gravity.RIGHT);
            description.setGravity(Gravity.RIGHT);
        } else {
            title.setGravity(Gravity.LEFT);
            description.setGravity(Gravity.LEFT);
        }

        // adjust text size for non-tablet
        if (!fragment.tablet) {
            // On tablets the text sizes are left as they are.
            title.setTextSize(22.0f);
            description.setTextSize(16.0f);
        }

      /*
       * Calculate points to animate detail view.
       */
        Rect startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();

        // the starting detail bounds are the originally clicked view...
        currentView.getGlobalVisibleRect(startBounds);
        // Both rectangles are shifted by the container's global offset, which puts them in the
        // container's coordinates that the X and Y animations use.
        fragment.getView().findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        // Compares aspect ratios and widens the start rectangle along one axis to match the final
        // rectangle, so scaling stays uniform. For example, with a 50 by 100 item and a 400 by 400
        // container, ratio 1 beats 0.5, so startScale is 100/400 = 0.25, startWidth is 100 and
        // deltaWidth is 25, which grows the start rectangle to 100 by 100 around its centre.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {

            // extend start bounds horizontally

            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;

        } else {

            // extend start bounds vertically

            startScale = (float) startBounds.width() / finalBounds.width();
            // Example for this branch: a 100 by 50 item and the same container give startScale
            // 100/400 = 0.25, startHeight 100 and deltaHeight 25, so the start rectangle grows 25
            // up and 25 down. The float deltas are truncated when applied to the int edges.
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;

        }

      /*
       * Animate the four property values of the view (x, y, scale-x and scale-y) from the
       * starting bounds and scale to the final bounds and a scale of 1. Animating scale-x
       * and scale-y with the same values keeps the view from distorting during the animation.
       */

        // disable background
        gridView.setClickable(false);
        // Disabling the grid stops taps from reaching items under the shade; closePopUpDetail
        // turns it back on.
        gridView.setFocusable(false);

        // show detail and shade
        detailView.setVisibility(View.VISIBLE);
        shadeView.setVisibility(View.VISIBLE);

        // set pivot points for performing scale from top-left corner of detailView
        detailView.setPivotX(0f);
        // A top-left pivot keeps the scaled view's top-left corner at X and Y, matching the left
        // and top edges that are animated.
        detailView.setPivotY(0f);

        // animate to full size
        AnimatorSet set = new AnimatorSet();
        // All four animators run together, from the widened start rectangle at startScale to the
        // container's bounds at scale 1.
        set.play(ObjectAnimator.ofFloat(detailView, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(detailView, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(detailView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(detailView, View.SCALE_Y, startScale, 1f));
        set.setDuration(fragment.animationDuration);
        set.setInterpolator(new DecelerateInterpolator());

        // listen for the end of the animation
        set.addListener(new DetailAnimatorListener(fragment));
        set.start();
        // Stored so the next showDetail call can cancel it.
        fragment.animator = set;

      /*
       * Handle clicks on the detail view itself.
       */
        detailView.setOnClickListener(new DetailCloseListener(fragment));

      /*
       * Upon clicking the done button, reduce detailView back to the original bounds from the
       * expanded bounds.
       */
        doneButton.setOnClickListener(new DetailDoneListener(fragment, detailView, startBounds, startScale));

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {

		// load layout
        View view;
        if (tablet) {
            view = inflater.inflate(R.layout.f_audio_clips_tablet, null);
        } else {
            view = inflater.inflate(R.layout.f_audio_clips, null);
        }

        // obtain references to views
        gridView = (GridView) view.findViewById(R.id.grid_view);
        // This overwrites the static view fields, so the static helpers now act on this instance's
        // views. emptyView must be found before the adapter is built, because the adapter's
        // constructor may make it visible.
        detailView = view.findViewById(R.id.detail);
        shadeView = view.findViewById(R.id.shade);
        emptyView = (FontableTextView) view.findViewById(R.id.empty);


        // condition for grid columns:
        int mColumns;
        // Columns by device and orientation: big tablets get 3 in portrait and 4 in landscape,
        // other tablets 2 and 3, phones 1 and 2. The value must reach the columns field before the
        // adapter exists, because the adapter constructor reorders right-to-left lists using it.
        if (tablet && bigTablet) {
            if (portrait) {
                mColumns = 3;

            } else {
                mColumns = 4;

            }
        }
        else if (tablet && !bigTablet) {
            if (portrait) {
                mColumns = 2;

            } else {
                mColumns = 3;
            }
        }
        else {
            if (portrait) {
                mColumns = 1;
            } else {
                mColumns = 2;
            }
        }

        columns = mColumns;

        gridView.setNumColumns(mColumns);
        // Constructing the adapter queries the content resolver synchronously and may reorder the
        // clips.
        adapter = new ClipsFragment.ClipsAdapter(this);
        gridView.setAdapter(adapter);

        if (tablet && !portrait) {
            // Insets the detail pop-up horizontally on landscape tablets only.
            detailView.setPadding(200, 10, 200, 10);
        }

        // Favorite lists require the host to be FavoriteListPagerActivity, with an action bar
        // custom view that holds delete_button; any other host fails at this cast.
        if (favorites) {
            FontAwesomeTextView deleteButton = (FontAwesomeTextView) ((FavoriteListPagerActivity)
                    getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.delete_button);

            deleteButton.setOnClickListener(new DeleteButtonListener(this));
        }

		return view;
	}


	@Override
	public void onActivityCreated(Bundle inState) {
		super.onActivityCreated(inState);

		// fire tracking event
		TrackingUtils.favoriteClips(getActivity());

		// Without saved state, the field keeps its initial -1.
		if (inState != null)
			selectedPosition = inState.getInt("selectedPosition");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedPosition", selectedPosition);
	}

	@Override
	public void onPause() {
		super.onPause();
        // Dismisses an open share popup so it does not stay on screen while the fragment is
        // paused.
        if (sharePopupMenu != null && sharePopupMenu.getPopupMenu() != null && sharePopupMenu.getPopupMenu().isShowing()) {
            sharePopupMenu.getPopupMenu().dismiss();
        }
	}

    private ClipsFragment.ClipsAdapter adapter;

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Delete-all only opens a confirmation dialog; the actual deletion happens in onDelete.
        if (item.getItemId() == R.id.menu_deleteAll) {

            showDeleteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelete() {
        // DeleteListener callback. It clears the database first, then empties the adapter and
        // refreshes the grid.
        deleteAllContent();

        // delete all data in adapter
        adapter.deleteAllItems();
        adapter.notifyDataSetChanged();
    }

    public void showDeleteDialog() {
        // Passes this fragment as the listener, so a confirmation reaches onDelete.
        OkCancelDialog.DeleteDialog.show(getFragmentManager(),
                getString(R.string.applicationTitle), getString(R.string.lbl_delete_all), getString(
                R.string.lbl_ok), getString(R.string.lbl_cancel), this);
    }

    protected void deleteAllContent() {

        // delete all favorites from database
        ClipOperations.deleteFavorites(this.getActivity().getContentResolver(), serviceCode);

        // remove padding from grid view
        getGridView().setPadding(0,0,0,0);

    }

    @Override
    public void onContextItemClicked(String s, int i, int i1) {

    }

    @Override
    public void finishActionMode() {

    }

    @Override
    public void clearContextMenuCreated() {

    }

    /**
     * The static accessors below take the fragment explicitly to read or write its private fields;
     * setAnimator and setClip return the value they stored.
     */
    public static Animator setAnimator(ClipsFragment fragment, Animator animator) {

        fragment.animator = animator;
        return animator;
    }

    public static GridView getGridView() {
        return gridView;
    }

    public static ClipsFragment.ClipsAdapter getAdapter(ClipsFragment fragment) {
        return fragment.adapter;
    }

    public static int getAnimationDelay(ClipsFragment fragment) {
        return fragment.animationDelay;
    }

    public static int getAnimationDuration(ClipsFragment fragment) {
        return fragment.animationDuration;
    }

    public static Contract.Clip setClip(ClipsFragment fragment, Contract.Clip clip) {
        fragment.clip = clip;

        return clip;
    }

    public static Animator getAnimator(ClipsFragment fragment) {
        return fragment.animator;
    }

    public static boolean isTablet(ClipsFragment fragment) {
        return fragment.tablet;
    }

    public static boolean isRtl(ClipsFragment fragment) {
        return fragment.rtl;
    }

    public static void playClip(ClipsFragment fragment, Contract.Clip clip) {
        MultimediaUtil.playAudio(fragment.getActivity(), fragment.getActivity().getSupportFragmentManager(), clip, fragment.favorites);
    }

    public static void shareClip(ClipsFragment fragment, Contract.Clip clip) {
        // fire tracking event
        TrackingUtils.clipShared(fragment.getActivity(), clip.clipId, clip.title);

        // show popup
        fragment.sharePopupMenu = new SharePopupMenu(fragment.getActivity(), true, IntentUtil.SHARE_CLIP(clip));

        // Tracking has already fired at this point, so it is recorded even when no anchor is
        // found. If the share anchor is missing, the whole custom action bar view is used; if that
        // is also null, the popup is dismissed instead of shown.
        View anchorView = ((BaseActivity) fragment.getActivity()).getSupportActionBar().getCustomView()
                .findViewById(R.id.actionbar_share_anchor);

        if (anchorView == null) {
            anchorView = ((BaseActivity) fragment.getActivity()).getSupportActionBar().getCustomView();
        }

        if (anchorView != null) {
            fragment.sharePopupMenu.getPopupMenu().setAnchorView(anchorView);
            fragment.sharePopupMenu.getPopupMenu().show();

        } else {
            fragment.sharePopupMenu.getPopupMenu().dismiss();
        }
    }

    public static void starClip(ClipsFragment fragment, Contract.Clip clip) {
        // Sets the in-memory flag, inserts the favorite row, fires tracking and starts downloading
        // the clip's files. No view is touched, so the caller has to refresh the row to show the
        // new icon.
        clip.starred = true;
        ClipOperations.insertFavoriteClip(fragment.getActivity().getContentResolver(),
                fragment.serviceCode, clip.clipId);

        TrackingUtils.clipStarred(fragment.getActivity(), clip.clipId, clip.title);

        // download the clip's files
        AppUtil.getDownloadManager(fragment.getActivity()).downloadFiles(clip, fragment.getActivity(), true);
    }

    public static void unstarClip(ClipsFragment fragment, Contract.Clip clip) {
        // Unlike starClip, this fires no tracking event and does not touch downloaded files.
        clip.starred = false;
        ClipOperations
                .deleteFavoriteClip(fragment.getActivity().getContentResolver(),
                        fragment.serviceCode, clip.clipId);
    }

    public static boolean isFavorites(ClipsFragment fragment) {
        return fragment.favorites;
    }

    public static FontableTextView getEmptyView(ClipsFragment fragment) {
        return fragment.emptyView;
    }

    public static View getShadeView() {
        return shadeView;
    }

    public static View getDetailView() {
        return detailView;
    }

/**
 * Caches one grid item's child views, so recycled rows skip repeated findViewById lookups. Share,
 * star and play may be null when a layout lacks them, which getView checks.
 */
public static class ClipHolder {

    FontableTextView titleView;
    FontableTextView descriptionView;
    FontableTextView dateView;
    FontAwesomeTextView shareView;
    FontAwesomeTextView starView;
    FontAwesomeTextView playView;
    public final ClipsFragment fragment;


    public ClipHolder(ClipsFragment fragment, View convertView) {
        this.fragment = fragment;

        titleView = (FontableTextView) convertView.findViewById(R.id.li_clip_title);
        descriptionView = (FontableTextView) convertView.findViewById(R.id.li_clip_description);
        dateView = (FontableTextView) convertView.findViewById(R.id.li_clip_date);
        shareView = (FontAwesomeTextView) convertView.findViewById(R.id.li_clip_share);
        starView = (FontAwesomeTextView) convertView.findViewById(R.id.li_clip_star);
        playView = (FontAwesomeTextView) convertView.findViewById(R.id.li_clip_play);
    }

    public static FontAwesomeTextView getStarView(ClipsFragment.ClipHolder holder) {
        return holder.starView;
    }
}

public static class ClipsAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and replaced wholesale by the constructor and by deleteAllItems;
     * getClips exposes this same list, not a copy.
     */
    private List<Contract.Clip> clips = new ArrayList<Contract.Clip>();
    public final ClipsFragment fragment;


    public ClipsAdapter(ClipsFragment fragment) {
        super();
        this.fragment = fragment;

        // prefetch data
        if (ClipsFragment.isFavorites(fragment)) {
            // Favorites are filtered by service code, while the full list is queried without it.
            clips = ClipOperations.queryClipsFavorites(fragment.getActivity().getContentResolver(), fragment.serviceCode);

        } else {
            clips = ClipOperations.queryClipsAll(fragment.getActivity().getContentResolver());
        }

        // The empty view is made visible here and in deleteAllItems; nothing in this class hides
        // it again.
        if (clips.size() == 0) {
            ClipsFragment.getEmptyView(fragment).setVisibility(View.VISIBLE);

        }

        // A single clip needs no mirroring, so reordering runs only for right-to-left services
        // with two or more clips.
        if (ClipsFragment.isRtl(fragment) && clips.size() > 1) {
            reorderForGrid();
        }

    }

    public int getCount() {
        return clips.size();
    }

    public Object getItem(int position) {
        return clips.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public void deleteAllItems() {
        // Replaces the list rather than clearing it; the caller still has to call
        // notifyDataSetChanged, as onDelete does.
        clips = new ArrayList<Contract.Clip>();
        ClipsFragment.getEmptyView(fragment).setVisibility(View.VISIBLE);
        ClipsFragment.getGridView().setPadding(0,0,0,0);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ClipsFragment.ClipHolder holder;
        // Recycled rows carry their ClipHolder in the tag, so inflation and lookups happen only
        // for new rows.
        if (convertView == null) {
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            convertView = inflater.inflate(ClipsFragment.isRtl(fragment) ? R.layout.li_audio_clip_rtl : R.layout.li_audio_clip, null);
            holder = new ClipsFragment.ClipHolder(fragment, convertView);

            convertView.setTag(holder);
        } else {
            holder = (ClipsFragment.ClipHolder) convertView.getTag();
        }

        final Contract.Clip clip = clips.get(position);

        holder.titleView.setText(clip.title);

        // only show description if not empty
        if (clip.description.length() > 0) {
            holder.descriptionView.setText(clip.description);
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the description's space, so rows keep the same
            // height. A null description would already have thrown at the length check.
            holder.descriptionView.setVisibility(View.INVISIBLE);
        }

        // Shifts the start time by the raw zone offset before formatting; for example, an offset
        // of 3,600,000 ms moves the shown time one hour later.
        holder.dateView.setText(holder.fragment.dateFormat.format(new Date(clip.timeFrom.longValue()
                + holder.fragment.timeZoneOffset)));

        // Listeners are rebuilt on every call because a recycled row may now show a different clip
        // and position.
        if (holder.starView != null) {
            // wire star pressed event

            holder.starView.setOnClickListener(new StarClickListener(holder, clip, position));

        }

        if (holder.shareView != null) {
            // wire share pressed event
            holder.shareView.setOnClickListener(new ShareClickListener(holder, clip));

        }

        if (holder.playView != null) {
            // wire play pressed event
            holder.playView.setOnClickListener(new PlayClickListener(holder, clip));

        }


        // update star icon
        if (holder.starView != null) {
            // Starred clips get one glyph in the primary colour and others a different glyph in
            // grey, with the colour read from the activity's resources on every bind.
            if (clip.starred) {
                holder.starView.setText("\uf005");
                holder.starView.setTextColor(holder.fragment.getActivity().getResources().getColor(R.color.primary));
            } else {
                holder.starView.setText("\uf006");
                holder.starView.setTextColor(holder.fragment.getActivity().getResources().getColor(R.color.grey));
            }
        }

        // The whole item becomes a click target; its listener holds this adapter, the position and
        // the item view.
        convertView.setClickable(true);
        convertView.setFocusable(true);
        final View finalConvertView = convertView;

        // handle item clicks
        convertView.setOnClickListener(new ClipItemClickListener(this, position, finalConvertView));

        return convertView;
    }

    /**
     * Mirrors each full row in place, so a GridView that fills left to right shows clips in
     * right-to-left order. Swaps on subList views write through to clips, and with one column
     * nothing changes.
     */
    private void reorderForGrid() {

        if (fragment.columns == 2) {
            // With 2 columns, each full pair is swapped and a leftover single stays put: A B C D E
            // becomes B A D C E.
            int rows = clips.size()/fragment.columns;

            int fromIndex = 0;
            for (int i = 0; i < rows; ++i) {
                List<Contract.Clip> subList = clips.subList(fromIndex, fromIndex + fragment.columns);
                Collections.swap(subList, 0, 1);
                fromIndex += fragment.columns;
            }

        } else if (fragment.columns == 3) {

            // With 3 columns, the outer items of each full row swap and a remainder of 2 swaps
            // too, so A B C D E becomes C B A E D. A remainder of 1 is untouched, and with fewer
            // than 3 clips only a list of exactly 2 is swapped.
            if (clips.size() >= fragment.columns) {

                int rows = clips.size()/fragment.columns;
                int fromIndex = 0;

                for (int i = 0; i < rows; ++i) {
                    List<Contract.Clip> subList = clips.subList(fromIndex, fromIndex + fragment.columns);
                    Collections.swap(subList, 0, 2);
                    fromIndex += fragment.columns;
                }

                if (clips.size() - (fragment.columns * rows) == 2) {
                    Collections.swap(clips.subList(clips.size()-2, clips.size()), 0, 1);
                }

            } else if (clips.size() == 2){
                Collections.swap(clips.subList(clips.size()-2, clips.size()), 0, 1);
            }

        } else if (fragment.columns == 4) {

            // With 4 columns, each full row is reversed by swapping positions 0 and 3, then 1 and
            // 2 through a sublist of the middle two. A remainder of 2 or 3 is reversed as well, so
            // A B C D E F becomes D C B A F E.
            if (clips.size() >= fragment.columns) {
                int rows = clips.size()/fragment.columns;
                int fromIndex = 0;
                for (int i = 0; i < rows; ++i) {
                    List<Contract.Clip> subList = clips.subList(fromIndex, fromIndex + fragment.columns);
                    Collections.swap(subList, 0, 3);
                    List<Contract.Clip> subList2 = clips.subList(fromIndex + 1, fromIndex + fragment.columns - 1);
                    Collections.swap(subList2, 0, 1);
                    fromIndex += fragment.columns;
                }

                if (clips.size() - (fragment.columns * rows) == 2) {
                    Collections.swap(clips.subList(clips.size()-2, clips.size()), 0, 1);
                } else if (clips.size() - (fragment.columns * rows) == 3) {
                    Collections.swap(clips.subList(clips.size()-3, clips.size()), 0, 2);
                }

            } else if (clips.size() == 2){
                Collections.swap(clips.subList(clips.size()-2, clips.size()), 0, 1);
            } else if (clips.size() == 3) {
                Collections.swap(clips.subList(clips.size()-3, clips.size()), 0, 2);
            }
        }
    }

    /**
     * Returns the adapter's own list as a raw List, so changes made through it alter what the grid
     * shows.
     */
    public static List getClips(ClipsFragment.ClipsAdapter adapter) {
        return adapter.clips;
    }

    /**
     * Removes the clip without notifying; the caller must call notifyDataSetChanged for the grid
     * to update.
     */
    public static void removeClip(ClipsFragment.ClipsAdapter adapter, int index) {
        adapter.clips.remove(index);
    }
}
}
