/*
 * Draws a miniature of the seat grid from the same conditions list that SSView uses, with one
 * filled rectangle per seat coloured by its condition. setSeats stores the grid and requests
 * measure and draw. onMeasure asks for cellWidth per column plus padding, and onDraw scales the
 * cells down when the view ends up narrower than that.
 */
package com.jd.plug.movie.widget.seats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jd.plug.movie.R;

import java.util.ArrayList;

/**
 * The whole seat map small: one coloured square per seat, shrunk to fit the view's width if
 * needed. SSView hands it the seats and redraws it on changes.
 */
public class SSThumView extends View {

	private static final int COLOR_FREE = 0xFFBBBBBB;
	private static final int COLOR_SOLD = 0xFFE53935;
	private static final int COLOR_CHOSEN = 0xFF43A047;
	private static final int COLOR_COUPLE = 0xFFF48FB1;

	private int columns;
	private int rows;
	private ArrayList<ArrayList<Integer>> conditions;
	private int cellWidth;
	private int cellHeight;
	private Paint paint = new Paint();

	public SSThumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cellWidth = getResources().getDimensionPixelSize(R.dimen.ss_seat_thum_size_w);
		cellHeight = getResources().getDimensionPixelSize(R.dimen.ss_seat_thum_size_h);
	}

	/**
	 * Only a reference to conditions is kept, so later changes to the list appear at the next
	 * invalidate without another setSeats call.
	 */
	void setSeats(int columns, int rows, ArrayList<ArrayList<Integer>> conditions) {
		this.columns = columns;
		this.rows = rows;
		this.conditions = conditions;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getPaddingLeft() + columns * cellWidth + getPaddingRight();
		int h = getPaddingTop() + rows * cellHeight + getPaddingBottom();
		// resolveSize keeps the wanted size unless the parent's spec limits it; e.g. 20 columns of
		// 6 px cells with no padding ask for 120 px of width.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (conditions == null || columns == 0) {
			return;
		}
		// Min with 1 means cells only shrink and never grow; e.g. 100 px of content width for 20
		// columns of 6 px gives 100 / 120 ≈ 0.83, so cells of about 5 px.
		float scale = Math.min(1f, (getWidth() - getPaddingLeft() - getPaddingRight())
				/ (float) (columns * cellWidth));
		float w = cellWidth * scale;
		// Height takes the same factor as width, so cells keep their shape.
		float h = cellHeight * scale;
		for (int row = 0; row < rows; row++) {
			// conditions needs at least rows lists, each with at least columns entries.
			ArrayList<Integer> line = conditions.get(row);
			for (int col = 0; col < columns; col++) {
				int color = seatColor(line.get(col));
				// A condition of 0, or any code seatColor does not know, leaves the cell blank.
				if (color == 0) {
					continue;
				}
				paint.setColor(color);
				float left = getPaddingLeft() + col * w;
				float top = getPaddingTop() + row * h;
				// One pixel less than the cell leaves a line between seats.
				canvas.drawRect(left, top, left + w - 1, top + h - 1, paint);
			}
		}
	}

	/**
	 * Uses the same condition codes as SSView.seatImage, so the two switches must change together.
	 */
	private int seatColor(int condition) {
		switch (condition) {
		case 1:
			return COLOR_FREE;
		case 2:
			return COLOR_SOLD;
		case 3:
			return COLOR_CHOSEN;
		case 4:
			return COLOR_COUPLE;
		default:
			return 0;
		}
	}
}
