package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import org.pritetix.ui.fragment.AudioRecordFragment;
import org.pritetix.util.DateUtil;

/**
 * Plays the record's file for the record screen. While it plays, the progress updater moves the
 * seek bar with the playback; at the end the play button shows play again.
 */
public class AudioRecordPlayer implements MediaPlayer.OnCompletionListener {

	public final AudioRecordFragment fragment;
	public MediaPlayer mediaPlayer;
	public final Handler handler = new Handler();
	public final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				AudioRecordFragment.getRecordViews(fragment).seekBar.setProgress(mediaPlayer.getCurrentPosition());
				handler.postDelayed(this, 250);
			}
		}
	};

	public AudioRecordPlayer(AudioRecordFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Loads the record's file from its start and shows its length.
	 */
	public void preparePlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
		} else {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(AudioRecordFragment.getAudioUri(fragment).getPath());
			mediaPlayer.prepare();
		} catch (IOException e) {
			Log.e("AudioRecordPlayer", "Cannot play " + AudioRecordFragment.getAudioUri(fragment), e);
			return;
		}
		AudioRecordViews views = AudioRecordFragment.getRecordViews(fragment);
		views.durationView.setText(DateUtil.formatAudioTime(mediaPlayer.getDuration()));
		views.seekBar.setMax(mediaPlayer.getDuration());
		views.seekBar.setProgress(0);
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		fragment.getActivity().getIntent().putExtra("isplaying", false);
		AudioRecordViews views = AudioRecordFragment.getRecordViews(fragment);
		views.playButton.setText("\uf04b");
		views.seekBar.setProgress(0);
	}
}
