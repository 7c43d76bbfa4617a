/*
 * Hosts the audio player as a ViewSwitcher holding collapsed and expanded controls, built from a
 * PlayInfo and an initial collapsed flag passed in the arguments bundle. onCreate reads the
 * arguments and applies the type rules, and onCreateView inflates the LTR or RTL layout.
 * onActivityCreated then builds both control sets and shows the activity's shadow view. onResume
 * registers the three broadcast receivers, refreshes both control sets from the PlaybackManager
 * status and moves the switcher to match the collapsed flag. onPause unregisters the receivers,
 * and the control and receiver classes reach this fragment's private state through the static
 * accessors at the end.
 */
package org.pritetix.ui.fragment;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Broadcaster;
import org.pritetix.app.PlaybackManager;
import org.pritetix.common.PlayInfo;

import unnamed.PlayerEventReceiver;
import unnamed.LiveRadioReceiver;
import unnamed.PositionReceiver;
import unnamed.CollapsedControls;
import unnamed.ExpandedControls;

/**
 * Fragment showing the audio player.
 * <p/>
 * The player has two sets of controls, collapsed and expanded, held in one {@link ViewSwitcher}.
 *
 * @see CollapsedControls
 * @see ExpandedControls
 */
public class AudioPlayerFragment extends Fragment {
	/**
	 * Whether the player is shown collapsed.
	 */
	private boolean collapsed;
	/**
	 * Controls of the collapsed player.
	 */
	private CollapsedControls collapsedControls;
	/**
	 * Controls of the expanded player.
	 */
	private ExpandedControls expandedControls;
	/**
	 * Assigned in onActivityCreated, so it is null before that callback.
	 */
	private PlaybackManager playbackManager;
	/**
	 * Receives the player state events (preparing, playing, paused, completed, settings updated).
	 *
	 * @see PlayerEventReceiver
	 */
	private BroadcastReceiver playerEventReceiver = new PlayerEventReceiver(AudioPlayerFragment.this);
	/**
	 * These receivers are created with the fragment but are registered only between onResume and
	 * onPause.
	 */
	private BroadcastReceiver liveRadioReceiver = new LiveRadioReceiver(AudioPlayerFragment.this);
	private BroadcastReceiver positionReceiver = new PositionReceiver(AudioPlayerFragment.this);
	private PlayInfo playInfo;
	/**
	 * True only when playInfo is non-null and its type is outside 0, 1 and 2.
	 */
	private boolean isTypeOverride;

	public AudioPlayerFragment() {
		// The fragment is not kept across configuration changes; a new instance rebuilds its state
		// from the arguments bundle.
		setRetainInstance(false);
	}

	/**
	 * collapsed is only a request: updateState forces it to true for a null playInfo or for types
	 * 0, 1 and 2.
	 */
	public static AudioPlayerFragment newInstance(final PlayInfo playInfo, boolean collapsed) {
		final AudioPlayerFragment fragment = new AudioPlayerFragment();
		final Bundle args = new Bundle();
		args.putParcelable("playInfo", playInfo);
		args.putBoolean("collapsed", collapsed);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		collapsed = getArguments().getBoolean("collapsed");
		playInfo = getArguments().getParcelable("playInfo");
		updateState();
	}

	/**
	 * A null playInfo is handled like types 0 to 2 (collapsed, no override). For any other type,
	 * collapsed keeps the value read from the arguments.
	 */
	private void updateState() {
		if (playInfo == null) {
			collapsed = true;
			isTypeOverride = false;
		} else {
			// types 0, 1 and 2 always start collapsed
			switch (playInfo.type) {
			case 0:
			case 1:
			case 2:
				collapsed = true;
				isTypeOverride = false;
				break;
			default:
				isTypeOverride = true;
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int res = AppUtil.getCfg(getActivity()).serviceRtl() ? R.layout.f_audio_player_rtl : R.layout.f_audio_player;
		final ViewSwitcher mSwitcher = (ViewSwitcher) inflater.inflate(res, container, false);
		return mSwitcher;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the activity-level shadow that onActivityCreated showed, so it does not outlive
		// the player view.
		setShadow(false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		playbackManager = AppUtil.getPlaybackManager(getActivity());
		ViewSwitcher switcher = (ViewSwitcher) getView().findViewById(R.id.f_audio_player_switcher);
		expandedControls = new ExpandedControls(this, switcher);
		collapsedControls = new CollapsedControls(this, switcher);

		// The switch is not always present in the inflated layout, so it is checked before being
		// set from the auto-playback setting.
		if (expandedControls.autoPlaySwitch != null) {
			expandedControls.autoPlaySwitch.setChecked(AppUtil.getCfg(getActivity()).isAutoPlaybackEnabled(), false);
		}

		setShadow(true);
	}

	/**
	 * Does nothing when the fragment has no activity or the activity has no shadow view.
	 */
	protected void setShadow(boolean visible) {
		if (getActivity() != null) {
			final View shadow = getActivity().findViewById(R.id.audio_player_shadow);
			if (shadow != null) {
				shadow.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		final Broadcaster localBroadcaster = AppUtil.getBroadcaster(getActivity());
		localBroadcaster.register(positionReceiver, "eventPlayerCurrentPosition");
		localBroadcaster.register(playerEventReceiver,
				"eventPlayerPreparing",
				"eventPlayerPlaying",
				"eventPlayerPaused",
				"eventPlayerCompleted",
				"eventPlayerSettingsUpdated");
		localBroadcaster.register(liveRadioReceiver, "eventLiveRadioDowloaded");

		// Both control sets take the current status here because events sent while paused had no
		// registered receiver.
		expandedControls.updateStatus(AppUtil.getPlaybackManager(getActivity()).getStatus());
		collapsedControls.updateStatus(AppUtil.getPlaybackManager(getActivity()).getStatus());

		// Here child 0 stands for collapsed and child 1 for expanded. showNext flips a two-child
		// switcher, so it is called only when the displayed child disagrees with collapsed.
		ViewSwitcher switcher = collapsedControls.switcher;
		if (collapsed) {
			if (switcher.getDisplayedChild() == 1) {
				switcher.showNext();
			}
		} else {
			if (switcher.getDisplayedChild() == 0) {
				switcher.showNext();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		AppUtil.getBroadcaster(getActivity()).unregister(positionReceiver);
		AppUtil.getBroadcaster(getActivity()).unregister(playerEventReceiver);
		AppUtil.getBroadcaster(getActivity()).unregister(liveRadioReceiver);
	}

	/**
	 * Static accessors for the controls and receivers that act on this fragment.
	 */
	public static PlaybackManager getPlaybackManager(AudioPlayerFragment fragment) {
		return fragment.playbackManager;
	}

	public static PlayInfo getPlayInfo(AudioPlayerFragment fragment) {
		return fragment.playInfo;
	}

	public static boolean isTypeOverride(AudioPlayerFragment fragment) {
		return fragment.isTypeOverride;
	}

	/**
	 * Only stores the flag; the switcher follows it on the next onResume.
	 */
	public static void setCollapsed(AudioPlayerFragment fragment, boolean collapsed) {
		fragment.collapsed = collapsed;
	}

	public static CollapsedControls getCollapsedControls(AudioPlayerFragment fragment) {
		return fragment.collapsedControls;
	}

	public static ExpandedControls getExpandedControls(AudioPlayerFragment fragment) {
		return fragment.expandedControls;
	}
}
