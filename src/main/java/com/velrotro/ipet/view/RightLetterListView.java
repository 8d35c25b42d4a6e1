/*
 * Letters come from setB and each takes an equal slice of the view's height. A touch maps its y to
 * a slice and highlights that letter. The listener is told when the finger reaches a new letter.
 * Lifting or cancelling clears the highlight.
 */
package com.velrotro.ipet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index beside the song list: draws the group letters top to bottom and reports the
 * letter under the finger.
 */
public class RightLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * The list passed to setB itself, not a copy.
	 */
	private List<String> b = new ArrayList<String>();
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter, or -1 for none.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RightLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setB(List<String> b) {
		this.b = b;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (b.isEmpty()) {
			return;
		}
		// Example: 540 pixels high with 27 letters gives 20 per letter, a text size of 16 when the
		// view is at least 20 wide, and a first baseline at 15, a quarter of a cell above the
		// cell's bottom.
		float singleHeight = (float) getHeight() / b.size();
		paint.setTextSize(Math.min(singleHeight, getWidth()) * 0.8f);
		for (int i = 0; i < b.size(); i++) {
			paint.setColor(i == choose ? Color.YELLOW : Color.WHITE);
			float x = (getWidth() - paint.measureText(b.get(i))) / 2;
			canvas.drawText(b.get(i), x, singleHeight * (i + 1) - singleHeight / 4, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (b.isEmpty()) {
			return false;
		}
		// The same slicing as onDraw: y 270 in a 540-high view with 27 letters gives index 13.
		int index = (int) (event.getY() / getHeight() * b.size());
		// Clamped so a finger dragged above or below the view still picks the first or last
		// letter.
		index = Math.max(0, Math.min(b.size() - 1, index));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (index != choose) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(b.get(index));
			}
		}
		invalidate();
		// Returning true claims the whole gesture, so the moves and the lift keep arriving here.
		return true;
	}
}
