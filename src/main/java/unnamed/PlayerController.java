package unnamed;

import org.pritetix.common.PlayInfo;

/**
 * The player that PlaybackService drives: start once after creation, destroy once at the end.
 */
public abstract class PlayerController {

	public abstract void start();

	public abstract void destroy();

	/**
	 * addToPlaylist: an audio item (article, program, clip) goes into the play history.
	 */
	public abstract void play(PlayInfo info, boolean addToPlaylist);

	public abstract void pause();

	public abstract void resume();

	public abstract void seekTo(int position);

	public abstract void stop();

	public abstract PlayInfo currentInfo();
}
