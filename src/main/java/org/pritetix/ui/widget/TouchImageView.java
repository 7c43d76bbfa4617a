/*
 * Keeps one Matrix that both the pinch listener and the one-finger pan edit, with scale holding
 * the zoom built up so far. The first touch down copies the image's current matrix and switches to
 * MATRIX scale type, so later changes start from the picture as laid out; resetZoom goes back to
 * FIT_CENTER, and the next touch down copies again.
 */
package org.pritetix.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import org.pritetix.ui.activity.multimedia.PhotogalleryActivity;

/**
 * An ImageView that zooms with two fingers (1x to 4x) and pans the zoomed image with one. A tap
 * shows or hides the photo gallery's bars.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector tapDetector;
	private float scale = 1f;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so the running zoom stays between 1 and MAX_SCALE: at scale 3 a
				// factor of 1.5 is cut to 4/3, giving 4; at scale 2 a factor of 0.3 is raised to
				// 0.5, giving 1.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (getContext() instanceof PhotogalleryActivity) {
					PhotogalleryActivity activity = (PhotogalleryActivity) getContext();
					PhotogalleryActivity.setViewsVisible(activity, !PhotogalleryActivity.isViewsVisible(activity));
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event before the pan logic, and returning true keeps the whole
		// gesture with this view.
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			last.set(event.getX(), event.getY());
			if (getScaleType() != ScaleType.MATRIX) {
				matrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Pans only when zoomed in and not mid-pinch; last is updated either way, so the next
			// move is measured from here.
			if (scale > 1f && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
		} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			// The anchor moves to a finger that stays down, index 1 if pointer 0 lifted and
			// otherwise index 0, so the image doesn't jump.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(index), event.getY(index));
		}
		return true;
	}

	public void resetZoom() {
		scale = 1f;
		matrix.reset();
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * ImageLoader names the shown image's url; the view needs none of it.
	 */
	public void setUrl(String url) {
	}


	/**
	 * Drops the image's zoom when the page is destroyed.
	 */
	public void clearContext() {
		resetZoom();
	}
}
