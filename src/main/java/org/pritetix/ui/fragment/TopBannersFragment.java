/*
 * Builds a vertical list of banners for live blogs and for live audio or video streams, and lets
 * the user close them. populateBanners clears the container and rebuilds it from the config, the
 * live blog articles and the live audio state. It skips any item whose key is in the static
 * dismissedKeys set. A key is the item id plus a type suffix, so clearDismissedBannersState can
 * restore one banner type when its preference changes. The receiver is registered in
 * onActivityCreated and removed in onDestroy, and refreshBanners lets it trigger a rebuild.
 */
package org.pritetix.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.pritetix.app.App;
import org.pritetix.app.Broadcaster;
import org.pritetix.app.Cfg;
import org.pritetix.app.LiveAudio;
import org.pritetix.common.Identifiable;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;
import org.pritetix.ui.activity.BaseActivity;
import org.pritetix.ui.widget.OnLiveClickListener;

import unnamed.BannerBroadcastReceiver;
import unnamed.BannerCloseListener;
import unnamed.LiveBlogsEntry;

/**
 * Shows dismissible live blog and live stream banners at the top of the home screen.
 */
public class TopBannersFragment extends Fragment {
	private static final String TAG = TopBannersFragment.class.getSimpleName();

	/**
	 * Keys of the dismissed banners sustained while the application stays in memory.
	 */
	private static HashSet<String> dismissedKeys;

	private BroadcastReceiver receiver = new BannerBroadcastReceiver(this);

	private App app;
	private Cfg cfg;
	private LiveAudio liveAudio;
	private LinearLayout container;
	private boolean rtl;

	public TopBannersFragment() {
		// The set is static and created only once, so dismissals made in one instance hold for
		// every later instance.
		if (dismissedKeys == null) {
			dismissedKeys = new HashSet<String>();
		}
		setRetainInstance(false);
	}

	public static final TopBannersFragment newInstance() {
		return new TopBannersFragment();
	}

	/**
	 * description must be non-null because it is lowercased. If detail contains description
	 * (ignoring case), or description is empty, the title is hidden and detail is shown; for
	 * example, "Live radio" with "Evening live radio" shows only the detail. Otherwise, a null or
	 * empty detail hides the title and puts description in the detail slot.
	 */
	public View createCommonView(Context context, Identifiable object, int iconLeftResId, int iconRightResId, String description, String detail) {

		// Setup common attributes
		LayoutInflater inflater = LayoutInflater.from(context);
		View bannerContainer = inflater.inflate(rtl ? R.layout.li_homescreen_banner_rtl : R.layout.li_homescreen_banner, null);
		final ImageView iconLeft = (ImageView) bannerContainer.findViewById(R.id.top_bar_icon);
		iconLeft.setImageDrawable(context.getResources().getDrawable(iconLeftResId));
		final ImageView iconRight = (ImageView) bannerContainer.findViewById(R.id.top_bar_navigate);
		iconRight.setImageDrawable(context.getResources().getDrawable(iconRightResId));
		final TextView tv = (TextView) bannerContainer.findViewById(R.id.top_bar_title);
		tv.setText(description);
		final TextView stv = (TextView) bannerContainer.findViewById(R.id.top_bar_description);
		stv.setText(detail);

		if ((detail != null && detail.toLowerCase().contains(description.toLowerCase())) || description.isEmpty()) {
			tv.setVisibility(View.GONE);
			stv.setText(detail);
		} else if (detail == null || detail != null && detail.isEmpty()) {
			tv.setVisibility(View.GONE);
			stv.setText(description);
		}
		final View itemArea = bannerContainer.findViewById(R.id.top_bar_item);
		// One listener handles taps on both the item area and the right icon; the host must be a
		// BaseActivity.
		OnLiveClickListener listener = new OnLiveClickListener((BaseActivity) getActivity());
		itemArea.setOnClickListener(listener);
		iconRight.setOnClickListener(listener);

		// The close listener is given this banner's view as well as the fragment.
		bannerContainer.findViewById(R.id.top_bar_close_button).setOnClickListener(new BannerCloseListener(this, bannerContainer));

		// Tag the banner with the item it shows
		if (object != null) {
			iconRight.setTag(object);
			bannerContainer.setTag(object);
		}
		return bannerContainer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Broadcaster b = org.pritetix.app.AppUtil.getBroadcaster(getActivity());
		b.unregister(receiver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Broadcaster b = org.pritetix.app.AppUtil.getBroadcaster(getActivity());
		// Registered here and paired with onDestroy rather than onPause, so broadcasts can trigger
		// rebuilds for as long as the fragment exists.
		b.register(receiver, "remoteConfigLoaded", "configchanged", "eventSyncCompleted", "eventSyncStarted", "liveBlogLoaded");

		cfg = org.pritetix.app.AppUtil.getCfg(getActivity());
		rtl = cfg.serviceRtl();
		app = org.pritetix.app.AppUtil.getApp(this.getActivity());
		liveAudio = org.pritetix.app.AppUtil.getLiveAudio(app);

		// If the remote config is not loaded yet, the banners wait for a broadcast that calls
		// refreshBanners.
		if (app.isRemoteConfigurationLoaded()) {
			populateBanners();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = new LinearLayout(inflater.getContext());
		this.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.container.setOrientation(LinearLayout.VERTICAL);
		this.container.setVisibility(View.GONE);
		return this.container;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void populateBanners() {
		if (this.app != null) {
			this.container.setVisibility(View.VISIBLE);
			// Views are removed first so that repeated calls do not duplicate banners.
			this.container.removeAllViews();

			// LIVE BLOG
			if (this.cfg.userHomescreenLiveBlog() && this.app.liveBlogLoaded() && this.getActivity() != null) {
				ArrayList<Contract.Article> results = ArticleOperations.queryArticles(this.getActivity().getContentResolver(),
						"-50");
				if (results != null && results.size() > 0) {
					// A single article gives a banner titled with that article. Two or more give
					// one group banner, whose empty detail makes createCommonView show the live
					// blogs label in the detail slot.
					if (results.size() == 1) {// one article in live blog
						if (!dismissedKeys.contains(computeBannerKey(results.get(0)))) {
							this.container.addView(createCommonView(this.getActivity(), results.get(0), R.drawable.ic_banner_live_blog,
									this.rtl ? R.drawable.ic_banner_arrow_rtl : R.drawable.ic_banner_arrow, this.getString(R.string.lbl_live_blog),
									results.get(0).title));
						}
					} else {// group
						LiveBlogsEntry lbBanner = new LiveBlogsEntry(this);
						if (!dismissedKeys.contains(computeBannerKey(lbBanner))) {
							this.container.addView(createCommonView(this.getActivity(), lbBanner, R.drawable.ic_banner_live_blog,
									this.rtl ? R.drawable.ic_banner_arrow_rtl : R.drawable.ic_banner_arrow, this.getString(R.string.lbl_live_blogs), ""));
						}
					}
				}
			}

			// LIVE VIDEO, AUDIO

			if (this.app.isRemoteConfigurationLoaded() && this.getActivity() != null) {
				ArrayList<Cfg.LiveStream> liveStreams = this.cfg.getAllLiveStreams();
				boolean videoStream = this.cfg.userHomescreenLiveVideo();
				boolean audioStream = this.cfg.userHomescreenLiveAudio();
				if (liveStreams != null) {
					for (Cfg.LiveStream ls : liveStreams) {
						// LiveStream is active only for type audio live streams
						if (!dismissedKeys.contains(computeBannerKey(ls))) {

							// A stream is shown only if its type is enabled in the user's home
							// screen settings.
							if ((videoStream && ls.type.equals("v") || audioStream && ls.type.equals("a"))) {
								// This parses as (liveAudio != null && type "a") ? isActive :
								// true. So video streams always pass, audio streams pass only
								// while active, and with no liveAudio every enabled stream passes.
								if (this.liveAudio != null && ls.type.equals("a") ? this.liveAudio.isActive(ls.tubeId) : true) {
									int iconRes = ls.type.equals("v") ? R.drawable.ic_live_video : R.drawable.ic_live_audio;
									String title = ls.type.equals("a") ? this.getString(R.string.lbl_live_radio) : this.getString(R.string.lbl_live_video);

									this.container.addView(createCommonView(this.getActivity(), ls, iconRes, R.drawable.selector_banner_play, title, ls.title));
								}
							}

						}
					}
				}
			}
		}

	}

	/**
	 * Method to clear dismissed banners.
	 * 
	 * A null preference key resets all dismissed banners; otherwise only the keys of the banner type
	 * matching the preference are removed.
	 * 
	 * @param context
	 *            context used to resolve the preference keys
	 * @param newPref
	 *            key of the changed preference, or null
	 */
	public static void clearDismissedBannersState(Context context, String newPref) {
		if (newPref == null) {// reset all dismissed banners

			dismissedKeys = new HashSet<String>();
		} else {
			boolean isAudio = newPref.equals(context.getString(R.string.user_homescreen_banners_live_audio));
			boolean isVideo = newPref.equals(context.getString(R.string.user_homescreen_banners_live_video));
			// Any preference other than the audio and video ones maps to the live blog suffix "b".
			String level = isAudio ? "a" : isVideo ? "v" : "b";

			Iterator<String> i = dismissedKeys.iterator();
			// Matches are collected first and removed afterwards, because removing from the set
			// while iterating it would throw ConcurrentModificationException.
			LinkedList<String> keysToRemove = new LinkedList<String>();

			while (i.hasNext()) {
				String trailing = i.next();
				// Keys with the same suffix belong to the same banner type
				if (trailing.endsWith(level)) {
					keysToRemove.add(trailing);
				}
			}

			// Delete the keys of the same type as the toggled option from the dismissed keys
			for (String key : keysToRemove) {
				dismissedKeys.remove(key);
			}

		}
	}

	public static void refreshBanners(TopBannersFragment fragment) {
		fragment.populateBanners();
	}

	/**
	 * For example, an audio stream with id "42" gives "42a", and a non-stream item with id "7"
	 * gives "7b".
	 */
	private static String computeBannerKey(Identifiable object) {

		String key = object.getId();
		if (object instanceof Cfg.LiveStream) {
			if (((Cfg.LiveStream) object).type.equals("a")) {
				key = key + "a"; // audio type live stream
			} else {
				key = key + "v"; // video type live stream
			}

		} else {
			key = key + "b"; // live blog banner
		}

		return key;
	}

	public static String bannerKey(Identifiable object) {
		return computeBannerKey(object);
	}

	/**
	 * Returns the shared set itself, so changes made through it affect every instance.
	 */
	public static HashSet getDismissedKeys() {
		return dismissedKeys;
	}
}
