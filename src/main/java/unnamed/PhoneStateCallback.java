package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.pritetix.app.AppUtil;
import org.pritetix.service.PlaybackService;

/**
 * Pauses the playback when a call rings or is taken, and resumes it when the call is over, but
 * only a playback that this callback paused.
 */
public class PhoneStateCallback extends PhoneStateListener {

	private final PlaybackService service;
	private boolean pausedByCall;

	public PhoneStateCallback(PlaybackService service) {
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			if (pausedByCall) {
				pausedByCall = false;
				AppUtil.getPlaybackManager(service.getApplicationContext()).resume();
			}
		} else {
			PlayerController controller = PlaybackService.getPlayerController(service);
			if (controller != null && ((MediaPlayerController) controller).getState() == PlayerState.PLAYING) {
				pausedByCall = true;
				PlaybackService.markSelfPaused(service);
				service.pauseIfPlaying();
			}
		}
	}
}
