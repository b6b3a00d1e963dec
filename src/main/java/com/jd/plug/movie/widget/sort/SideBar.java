/*
 * Lists # and A to Z in equal slices of the view's height and maps a touch's y to a slice. choose
 * holds the highlighted index, or -1 for none. It changes only when the finger enters a different
 * slice, so the TextView and the listener are updated once per letter rather than on every move.
 * Release or cancel clears the highlight and hides the TextView.
 */
package com.jd.plug.movie.widget.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letters # and A to Z down the view's height. Touching or sliding over a letter shows it in
 * the given TextView and reports it; letting go hides the TextView.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView textView;
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 sp is converted to pixels, so the letters follow the user's font scale.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// e.g. a 540 px tall view gives 540 / 27 = 20 px per letter.
		float singleHeight = getHeight() / (float) LETTERS.length;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			// Subtracting the mean of ascent and descent centres each letter in its slice.
			float y = singleHeight * i + singleHeight / 2 - (fm.ascent + fm.descent) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// e.g. y 45 on a 540 px view gives 45 / 540 * 27 = 2.25, cast to 2, "B". The cast
		// truncates toward zero, so a point just above the top still gives 0; points further out
		// fail the range check below.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		// Covers down, move and any other action, so a first touch selects a letter as well as a
		// slide does.
		default:
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (textView != null) {
					textView.setText(LETTERS[c]);
					textView.setVisibility(View.VISIBLE);
				}
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				invalidate();
			}
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
