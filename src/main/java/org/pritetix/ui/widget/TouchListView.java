package org.pritetix.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import gov.bbg.rfa.R;

/**
 * A ListView whose rows are dragged by their handle (list_category_edit_dragger) to a new place.
 * The dragged row follows the finger as a floating image; releasing it reports the move to the
 * DropListener, and sliding it sideways over half the list's width reports a removal to the
 * RemoveListener.
 */
public class TouchListView extends ListView {

	private DropListener dropListener;
	private RemoveListener removeListener;
	private Bitmap dragBitmap;
	private final Paint dragPaint = new Paint();
	private int srcPos = INVALID_POSITION;
	private int dragPos = INVALID_POSITION;
	private int touchOffset;
	private int downX;
	private int dragX;
	private int dragY;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(180);
	}

	public void setDropListener(DropListener listener) {
		this.dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		this.removeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && (dropListener != null || removeListener != null)) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View item = getChildAt(position - getFirstVisiblePosition());
				View dragger = item.findViewById(R.id.list_category_edit_dragger);
				if (dragger != null && dragger.getVisibility() == View.VISIBLE && hit(item, dragger, x, y)) {
					startDrag(item, position, x, y);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Whether the point, in this list's coordinates, falls on the handle inside the row.
	 */
	private boolean hit(View item, View dragger, int x, int y) {
		Rect r = new Rect();
		dragger.getDrawingRect(r);
		View v = dragger;
		while (v != item) {
			r.offset(v.getLeft(), v.getTop());
			v = (View) v.getParent();
		}
		r.offset(item.getLeft(), item.getTop());
		return r.contains(x, y);
	}

	private void startDrag(View item, int position, int x, int y) {
		dragBitmap = Bitmap.createBitmap(Math.max(1, item.getWidth()), Math.max(1, item.getHeight()), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(dragBitmap));
		srcPos = position;
		dragPos = position;
		touchOffset = y - item.getTop();
		downX = x;
		dragX = 0;
		dragY = y;
		updateChildVisibility();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragX = x - downX;
			dragY = y;
			int position = pointToPosition(getWidth() / 2, y);
			if (position != INVALID_POSITION) {
				dragPos = position;
			} else if (y < 0) {
				dragPos = getFirstVisiblePosition();
			} else if (y >= getHeight()) {
				dragPos = getLastVisiblePosition();
			}
			// near an edge the list scrolls on towards it
			int edge = getHeight() / 6;
			if (y < edge) {
				smoothScrollBy(-(edge - y), 0);
			} else if (y > getHeight() - edge) {
				smoothScrollBy(y - (getHeight() - edge), 0);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean removed = Math.abs(x - downX) > getWidth() / 2;
			int from = srcPos;
			int to = dragPos;
			stopDrag();
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (removed && removeListener != null) {
					removeListener.remove(from);
				} else if (dropListener != null && to != INVALID_POSITION && to < getCount()) {
					dropListener.drop(from, to);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void stopDrag() {
		dragBitmap = null;
		srcPos = INVALID_POSITION;
		dragPos = INVALID_POSITION;
		updateChildVisibility();
		invalidate();
	}

	/**
	 * Hides the row being dragged, wherever scrolling has put it, and shows the others again.
	 */
	private void updateChildVisibility() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (srcPos != INVALID_POSITION && getFirstVisiblePosition() + i == srcPos) {
				child.setVisibility(View.INVISIBLE);
			} else if (child.getVisibility() == View.INVISIBLE) {
				child.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		updateChildVisibility();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, dragX, dragY - touchOffset, dragPaint);
		}
	}

	/**
	 * Told where a dragged row was released: from and to are adapter positions.
	 */
	public static interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * Told that the row at the given adapter position was slid out of the list.
	 */
	public static interface RemoveListener {
		void remove(int which);
	}
}
