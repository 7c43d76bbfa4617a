package org.pritetix.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the space it gets only as far as the video's aspect ratio allows, so the
 * picture is never stretched. The video size comes from the prepared player or from
 * {@link #setVideoSize(int, int)} when the stream reports a new one.
 */
public class KeepAspectRatioVideoView extends VideoView {

	private int videoWidth;
	private int videoHeight;

	public KeepAspectRatioVideoView(Context context) {
		super(context);
	}

	public KeepAspectRatioVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeepAspectRatioVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVideoSize(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		requestLayout();
	}

	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
				if (listener != null) {
					listener.onPrepared(mp);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			// The side that would overflow the ratio is cut down to it.
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}
}
