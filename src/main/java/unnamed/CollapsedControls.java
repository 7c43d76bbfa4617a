package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.LiveAudio;
import org.pritetix.app.PlaybackManager;
import org.pritetix.common.PlayInfo;
import org.pritetix.ui.fragment.AudioPlayerFragment;

/**
 * The collapsed audio player (child 0 of the switcher): play/pause, the title of what plays, and
 * the button that expands the player for items that can be expanded (not live radio or news
 * cast). Also holds the play/pause and title logic both control sets share.
 */
public class CollapsedControls implements View.OnClickListener {

	static final String GLYPH_PLAY = "\uf04b";
	static final String GLYPH_PAUSE = "\uf04c";

	public final ViewSwitcher switcher;
	private final AudioPlayerFragment fragment;
	private final TextView playButton;
	private final TextView title;
	private final View expandButton;

	public CollapsedControls(AudioPlayerFragment fragment, ViewSwitcher switcher) {
		this.fragment = fragment;
		this.switcher = switcher;
		View root = switcher.getChildAt(0);
		playButton = (TextView) root.findViewById(R.id.audioplayer_playbutton_collapsed);
		title = (TextView) root.findViewById(R.id.audioplayer_title_collapsed);
		expandButton = root.findViewById(R.id.audioplayer_expand);
		playButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		expandButton.setVisibility(AudioPlayerFragment.isTypeOverride(fragment) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == playButton) {
			togglePlayback(fragment);
		} else if (v == expandButton) {
			AudioPlayerFragment.setCollapsed(fragment, false);
			if (switcher.getDisplayedChild() == 0) {
				switcher.showNext();
			}
		}
	}

	public void updateStatus(String status) {
		playButton.setText(isRunning(status) ? GLYPH_PAUSE : GLYPH_PLAY);
		updateTitle();
	}

	public void updateTitle() {
		title.setText(titleOf(fragment, fragment.getActivity()));
	}

	static boolean isRunning(String status) {
		return "eventPlayerPlaying".equals(status) || "eventPlayerPreparing".equals(status);
	}

	/**
	 * What the player shows: the item playing now, else the one the fragment was made for.
	 */
	static PlayInfo current(AudioPlayerFragment fragment) {
		PlaybackManager manager = AudioPlayerFragment.getPlaybackManager(fragment);
		PlayInfo playing = manager.getNowPlaying();
		return playing != null ? playing : AudioPlayerFragment.getPlayInfo(fragment);
	}

	static boolean isLiveRadio(PlayInfo info) {
		return info != null && (info.type == PlayInfo.TYPE_LIVE || info.type == PlayInfo.TYPE_LIVE_LAST);
	}

	/**
	 * The title; for live radio the current program's, once its info has been read.
	 */
	static String titleOf(AudioPlayerFragment fragment, Context context) {
		PlayInfo info = current(fragment);
		if (info == null) {
			return "";
		}
		if (isLiveRadio(info)) {
			LiveAudio.Info live = AppUtil.getLiveAudio(context).getInfo();
			if (live != null && live.programTitle != null) {
				return live.programTitle;
			}
		}
		return info.title != null ? info.title : "";
	}

	static String descriptionOf(AudioPlayerFragment fragment, Context context) {
		PlayInfo info = current(fragment);
		if (info == null) {
			return "";
		}
		if (isLiveRadio(info)) {
			LiveAudio.Info live = AppUtil.getLiveAudio(context).getInfo();
			if (live != null && live.programDescription != null) {
				return live.programDescription;
			}
		}
		return info.description != null ? info.description : "";
	}

	/**
	 * Pauses what plays, resumes what is paused, and plays the fragment's item again once playback
	 * has ended.
	 */
	static void togglePlayback(AudioPlayerFragment fragment) {
		PlaybackManager manager = AudioPlayerFragment.getPlaybackManager(fragment);
		if (manager.getNowPlaying() == null) {
			PlayInfo info = AudioPlayerFragment.getPlayInfo(fragment);
			if (info != null) {
				manager.play(info);
			}
		} else if (manager.isPaused()) {
			manager.resume();
		} else {
			manager.pause();
		}
	}
}
