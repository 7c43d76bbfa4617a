/*
 * Builds the expanded player's controls from the switcher's second child and wires each one to
 * this object. Play/pause, title and description reuse CollapsedControls' static helpers, so both
 * control sets show the same state. The owner feeds in player statuses through updateStatus and
 * positions through updatePosition. The tracking flag, set while the user drags, stops those
 * positions from moving the thumb until the finger lifts; the chosen progress is then sent to the
 * playback manager as a seek.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.common.PlayInfo;
import org.pritetix.ui.fragment.AudioPlayerFragment;
import org.pritetix.util.DateUtil;

/**
 * The expanded audio player (child 1 of the switcher): title and status line, play/pause, a seek
 * bar with the elapsed and total time, the collapse button and, for services with audio lists,
 * the switch that plays the next item automatically.
 */
public class ExpandedControls implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public final ViewSwitcher switcher;
	/**
	 * Null unless the service has audio programs or clips, so callers must check it before use.
	 */
	public AutoPlaySwitch autoPlaySwitch;
	private final AudioPlayerFragment fragment;
	private final TextView title;
	private final TextView status;
	private final TextView playButton;
	private final View collapseButton;
	private final SeekBar seekBar;
	private final TextView position;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch.
	 */
	private boolean tracking;

	public ExpandedControls(AudioPlayerFragment fragment, ViewSwitcher switcher) {
		this.fragment = fragment;
		this.switcher = switcher;
		View root = switcher.getChildAt(1);
		title = (TextView) root.findViewById(R.id.audioplayer_title);
		status = (TextView) root.findViewById(R.id.audioplayer_subscribe);
		playButton = (TextView) root.findViewById(R.id.audioplayer_playbutton);
		collapseButton = root.findViewById(R.id.audioplayer_collapse);
		seekBar = (SeekBar) root.findViewById(R.id.audioplayer_seekbar);
		position = (TextView) root.findViewById(R.id.audioplayer_position);
		playButton.setOnClickListener(this);
		collapseButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);

		Cfg cfg = AppUtil.getCfg(fragment.getActivity());
		if (cfg.serviceHasAudioPrograms() || cfg.serviceHasAudioClips()) {
			CheckBox box = new CheckBox(fragment.getActivity());
			box.setText(R.string.lbl_autoplay);
			box.setTextColor(title.getCurrentTextColor());
			((ViewGroup) root).addView(box);
			autoPlaySwitch = new AutoPlaySwitch(box);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == playButton) {
			CollapsedControls.togglePlayback(fragment);
		} else if (v == collapseButton) {
			AudioPlayerFragment.setCollapsed(fragment, true);
			// Steps back only while the expanded child is shown, so a second tap cannot wrap the
			// switcher round.
			if (switcher.getDisplayedChild() == 1) {
				switcher.showPrevious();
			}
		}
	}

	public void updateStatus(String playerStatus) {
		playButton.setText(CollapsedControls.isRunning(playerStatus) ? CollapsedControls.GLYPH_PAUSE : CollapsedControls.GLYPH_PLAY);
		updateTitle();
		String line;
		if ("eventPlayerPreparing".equals(playerStatus)) {
			line = fragment.getString(R.string.msg_content_loading);
		} else if ("eventPlayerCompleted".equals(playerStatus)) {
			line = fragment.getString(R.string.msg_audio_finished);
		} else {
			// Any other status shows the item's description, which may be empty; an empty line
			// hides the row.
			line = CollapsedControls.descriptionOf(fragment, fragment.getActivity());
		}
		status.setText(line);
		status.setVisibility(line.length() > 0 ? View.VISIBLE : View.GONE);
		PlayInfo info = CollapsedControls.current(fragment);
		// The bar is enabled only for a known item that is not a stream.
		seekBar.setEnabled(info != null && !info.isStream);
		if ("eventPlayerCompleted".equals(playerStatus)) {
			// On completion the bar resets to 0 of the last known max; e.g. with max 180000 it
			// shows 0 of 180000 ms.
			updatePosition(0, seekBar.getMax());
		}
	}

	public void updateTitle() {
		title.setText(CollapsedControls.titleOf(fragment, fragment.getActivity()));
	}

	/**
	 * Position and duration in ms, as eventPlayerCurrentPosition carries them. Ignored while the
	 * user drags the seek bar.
	 */
	public void updatePosition(int positionMs, int durationMs) {
		if (tracking) {
			return;
		}
		// Without a positive duration, the max and progress stay unchanged and only the position
		// is written.
		if (durationMs > 0) {
			seekBar.setMax(durationMs);
			seekBar.setProgress(positionMs);
			position.setText(DateUtil.formatAudioTime(positionMs) + " / " + DateUtil.formatAudioTime(durationMs));
		} else {
			position.setText(DateUtil.formatAudioTime(positionMs));
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only the label follows a drag, because updatePosition already wrote it for progress it
		// set itself.
		if (fromUser) {
			position.setText(DateUtil.formatAudioTime(progress) + " / " + DateUtil.formatAudioTime(bar.getMax()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		tracking = false;
		// The progress is in ms, because updatePosition set the max to the duration in ms.
		AudioPlayerFragment.getPlaybackManager(fragment).seekTo(bar.getProgress());
	}

	/**
	 * The auto-play switch. A change by the user is stored as the auto play setting and announced
	 * as eventPlayerSettingsUpdated; setChecked with notify false only shows the setting.
	 */
	public static class AutoPlaySwitch implements CompoundButton.OnCheckedChangeListener {

		private final CompoundButton button;
		private boolean notify = true;

		public AutoPlaySwitch(CompoundButton button) {
			this.button = button;
			button.setOnCheckedChangeListener(this);
		}

		public void setChecked(boolean checked, boolean notify) {
			// notify holds the caller's choice only during setChecked, which calls the listener
			// synchronously. Resetting it to true afterwards means later taps by the user are
			// stored.
			this.notify = notify;
			button.setChecked(checked);
			this.notify = true;
		}

		@Override
		public void onCheckedChanged(CompoundButton view, boolean checked) {
			if (notify) {
				Context context = view.getContext();
				// The key comes from a string resource, and apply writes the value asynchronously.
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putBoolean(context.getString(R.string.user_autoplay), checked).apply();
				AppUtil.getBroadcaster(context).send("eventPlayerSettingsUpdated");
			}
		}
	}
}
