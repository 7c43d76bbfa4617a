/*
 * Shows a live radio panel whose views are toggled by startLiveRadio, and starts the configured
 * audio live stream through the playback manager. A request that arrives before onActivityCreated
 * is held in pendingPlay and replayed once the application context is known. The loading flag
 * blocks repeat requests while it is set. The static accessors let the separate receiver classes
 * reach private views and state, and those receivers are registered with the broadcaster only
 * between onResume and onPause.
 */
package org.pritetix.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Broadcaster;
import org.pritetix.app.PlaybackManager;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.widget.FontAwesomeTextView;

import unnamed.PlayerEventReceiver;
import unnamed.LiveRadioDownloadReceiver;
import unnamed.PlayLiveAudioReceiver;

public class LiveRadioFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = LiveRadioFragment.class.getSimpleName();

	private View rootView;
	private FontAwesomeTextView playButton;
	private ProgressBar loadingIndicator;
	private TextView statusView;
	private TextView titleView;
	private int state = 0;
	private int itemWidth;
	/**
	 * Each receiver is built with this fragment, so it can call back through the static accessors
	 * below.
	 */
	private BroadcastReceiver playerEventReceiver = new PlayerEventReceiver(this), downloadReceiver = new LiveRadioDownloadReceiver(this),
			playLiveReceiver = new PlayLiveAudioReceiver(this);
	private boolean loading, rtl, pendingPlay;
	private Context appContext;

	// Accessors used by the broadcast receivers
	public static ProgressBar getLoadingIndicator(LiveRadioFragment fragment) {
		return fragment.loadingIndicator;
	}

	public static void noop() {
	}

	/**
	 * This is the only place in this class that resets loading; it always returns false.
	 */
	public static boolean clearLoading(LiveRadioFragment fragment) {
		fragment.loading = false;
		return false;
	}

	public static View getRootView(LiveRadioFragment fragment) {
		return fragment.rootView;
	}

	public static void requestLiveRadio(LiveRadioFragment fragment) {
		fragment.startLiveRadio(false);
	}

	public LiveRadioFragment() {
		loading = false;
		pendingPlay = false;
		// Retaining the instance keeps loading and pendingPlay across activity recreation.
		setRetainInstance(true);
	}

	public static LiveRadioFragment newInstance() {
		return new LiveRadioFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rtl = org.pritetix.app.AppUtil.getCfg(getActivity()).serviceRtl();
		
		rootView = inflater.inflate(rtl ? R.layout.f_live_radio_rtl : R.layout.f_live_radio, container, false);
		boolean hasLive = org.pritetix.app.AppUtil.getCfg(getActivity()).serviceHasLiveRadio();
		itemWidth = getActivity().getResources().getDisplayMetrics().widthPixels / 3;
		playButton = (FontAwesomeTextView) rootView.findViewById(R.id.f_live_radio_playBtn);
		playButton.setOnClickListener(this);
		playButton.setVisibility(View.GONE);

		loadingIndicator = (ProgressBar) rootView.findViewById(R.id.f_live_radio_loadingIndicator);
		statusView = (TextView) rootView.findViewById(R.id.f_live_radio_status);
		titleView = (TextView) rootView.findViewById(R.id.f_live_radio_title);
		titleView.setText("");

		boolean playing = org.pritetix.app.AppUtil.getPlaybackManager(getActivity()).isPlayingLiveRadio();

		if (!hasLive) {
			this.playButton.setVisibility(View.GONE);
		}
		if (!playing) {
			this.rootView.setVisibility(View.GONE);
		}
		this.rootView.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here because no activity exists earlier; a null appContext is how playLiveRadio and
		// startLiveRadio tell that the fragment is not ready yet.
		appContext = getActivity().getApplicationContext();

		// Replays a request deferred by playLiveRadio, unless live radio is already playing.
		if (!org.pritetix.app.AppUtil.getPlaybackManager(getActivity()).isPlayingLiveRadio() && pendingPlay) {
			startLiveRadio(true);
			pendingPlay = false;
		}
	}

	/**
	 * Before onActivityCreated the request is only recorded; after it, the request is ignored
	 * while loading is set.
	 */
	public void playLiveRadio() {
		if (appContext == null) {
			pendingPlay = true;
		} else if (!loading) {
			startLiveRadio(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Broadcaster b = org.pritetix.app.AppUtil.getBroadcaster(getActivity());
		// Registered here and removed in onPause, so the receivers get events only while the
		// fragment is resumed.
		b.register(playerEventReceiver, "eventPlayerPlaying", "eventPlayerCompleted", "eventPlayerDestroyed");
		b.register(downloadReceiver, "eventLiveRadioDowloaded");
		b.register(playLiveReceiver, "eventPlayLiveAudio");
	}

	@Override
	public void onPause() {
		super.onPause();
		Broadcaster b = org.pritetix.app.AppUtil.getBroadcaster(getActivity());
		b.unregister(playerEventReceiver);
		b.unregister(downloadReceiver);
		b.unregister(playLiveReceiver);
	}

	@Override
	public void onClick(View v) {
		if (v == playButton && !loading) {
			startLiveRadio(false);
		}
	}

	/**
	 * preventVisibility is true for playLiveRadio and the deferred replay, and false for the
	 * button and requestLiveRadio. With false, the panel is first hidden when anything is playing,
	 * and the loop below runs over an empty list, so only the loading flag and the views change.
	 */
	private void startLiveRadio(boolean preventVisibility) {
		if (appContext != null) {
			PlaybackManager pManager = AppUtil.getPlaybackManager(appContext);
			if ((pManager.isPlayingLiveRadio() || pManager.getNowPlaying() != null) && !preventVisibility) {
				this.rootView.setVisibility(View.GONE);
				this.playButton.setVisibility(View.GONE);
			}

			if (AppUtil.getConnectivityInfo(appContext).hasConnection()) {
				loading = true;
				this.rootView.setVisibility(View.VISIBLE);
				this.loadingIndicator.setVisibility(View.VISIBLE);
				// playLiveRadio's request (preventVisibility) plays the configured live audio stream
				for (org.pritetix.app.Cfg.LiveStream stream : preventVisibility ? AppUtil.getCfg(appContext).getAllLiveStreams()
						: java.util.Collections.<org.pritetix.app.Cfg.LiveStream>emptyList()) {
					// Only the first stream of type "a" is played and downloaded; if there is no
					// such stream, nothing plays but loading stays set.
					if ("a".equals(stream.type)) {
						pManager.play(org.pritetix.common.PlayInfo.newLiveRadioStream(stream.title, stream.description, stream.url, stream.tubeId));
						AppUtil.getLiveAudio(appContext).download(stream.tubeId);
						break;
					}
				}
			} else {
				// Without a connection, loading and the view visibility are left as they were.
				Toaster.showText(appContext, R.string.msg_connection_error);
			}
		}
	}

}
