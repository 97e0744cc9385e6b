/*
 * Swaps width and height when measuring and sizing, and rotates the canvas so a SeekBar stands
 * upright, then sets progress itself from where a touch falls on its height.
 */
package com.tellatra.mirror.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar laid and dragged bottom (0) to top (max). */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// The shift by the height is made in the rotated frame and puts the bar's start at the
		// bottom edge of the view.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// With max 5 on a bar 100 high, a touch at y 60 gives 5 - (int) 3.0 = 2, and one at y
			// 0 gives 5.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			// the thumb is placed by the swapped size: lay it anew
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		default:
			break;
		}
		return true;
	}
}
