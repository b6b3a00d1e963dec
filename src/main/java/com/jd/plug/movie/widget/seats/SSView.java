/*
 * Draws a seat grid with a label column on the left, pans it when dragged and turns taps into
 * calls on the OnSeatClickListener. setPlugRes supplies the seat images, and init supplies the
 * grid, the row labels, the thumbnail and the gap. onDraw reads the shared conditions list on each
 * draw. clickAt reverses the layout formula to find the tapped cell, and when the listener reports
 * a change, refresh redraws both this view and the thumbnail.
 */
package com.jd.plug.movie.widget.seats;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jd.plug.movie.R;
import com.jd.plug.movie.widget.seats.model.SeatInfo;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

import java.util.ArrayList;

/**
 * The seat map: rows x columns cells of a fixed size, row labels on the left. A cell's condition
 * picks its image: 0 no seat, 1 free, 2 sold, 3 chosen, 4 couple seat. The seat at (row, col) has
 * its top-left corner at x = paddingLeft + labelWidth + col * (seatWidth + seatGap),
 * y = paddingTop + row * (seatHeight + seatGap), minus the scroll when the map is dragged.
 */
public class SSView extends View {

	/** The number of chosen seats, kept by the fragment. */
	public int checkseats;

	private OnSeatClickListener onSeatClickListener;
	private int columns;
	private int rows;
	/**
	 * One entry per row, whose getDesc text is that row's label, so it must hold at least rows
	 * entries.
	 */
	private ArrayList<SeatInfo> seatInfos;
	private ArrayList<ArrayList<Integer>> conditions;
	private SSThumView thumView;
	private int seatGap;
	private int seatWidth;
	private int seatHeight;
	/**
	 * Width of the left column kept for row labels; every seat's x is offset by it.
	 */
	private int labelWidth;
	private Drawable seatFree;
	private Drawable seatChosen;
	private Drawable seatSold;
	private Drawable seatCouple;
	private Paint labelPaint;
	private int touchSlop;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public SSView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		seatWidth = res.getDimensionPixelSize(R.dimen.seat_init_width);
		seatHeight = res.getDimensionPixelSize(R.dimen.seat_init_height);
		labelWidth = res.getDimensionPixelSize(R.dimen.ss_between_offset);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.GRAY);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		// Label text is half a seat high, so it fits within its row.
		labelPaint.setTextSize(seatHeight / 2f);
	}

	/**
	 * Until this is called the drawables are null, so seatImage returns null and onDraw draws only
	 * the labels.
	 */
	public void setPlugRes(IPlugResources plugRes) {
		seatFree = plugRes.getDrawable(R.drawable.icon_seat_normal);
		seatChosen = plugRes.getDrawable(R.drawable.icon_seat_checked);
		seatSold = plugRes.getDrawable(R.drawable.icon_seat_lock);
		seatCouple = plugRes.getDrawable(R.drawable.icon_seat_love);
	}

	public void setOnSeatClickListener(OnSeatClickListener onSeatClickListener) {
		this.onSeatClickListener = onSeatClickListener;
	}

	/**
	 * Shows the grid. conditions[row][col] is shared with the caller, who changes it on taps;
	 * seatGap is the space in px between neighbouring seats.
	 */
	public void init(int columns, int rows, ArrayList<SeatInfo> seatInfos,
			ArrayList<ArrayList<Integer>> conditions, SSThumView thumView, int seatGap) {
		this.columns = columns;
		this.rows = rows;
		this.seatInfos = seatInfos;
		this.conditions = conditions;
		this.thumView = thumView;
		this.seatGap = seatGap;
		thumView.setSeats(columns, rows, conditions);
		// Resets any pan left from an earlier grid, which could lie outside the new grid's bounds.
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	private int gridWidth() {
		return getPaddingLeft() + labelWidth + columns * (seatWidth + seatGap) + getPaddingRight();
	}

	private int gridHeight() {
		return getPaddingTop() + rows * (seatHeight + seatGap) + getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// e.g. labelWidth 40, 10 columns, seatWidth 30, gap 4 and no padding give a wanted width
		// of 40 + 10 * 34 = 380 px.
		setMeasuredDimension(resolveSize(gridWidth(), widthMeasureSpec),
				resolveSize(gridHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (conditions == null) {
			return;
		}
		Paint.FontMetrics fm = labelPaint.getFontMetrics();
		for (int row = 0; row < rows; row++) {
			// Positions are in unscrolled grid coordinates; View.draw shifts the canvas by the
			// scroll, so panning needs no change here.
			int top = getPaddingTop() + row * (seatHeight + seatGap);
			String label = seatInfos.get(row).getDesc();
			canvas.drawText(label, getPaddingLeft() + labelWidth / 2f,
					top + seatHeight / 2f - (fm.ascent + fm.descent) / 2, labelPaint);
			ArrayList<Integer> line = conditions.get(row);
			for (int col = 0; col < columns; col++) {
				Drawable seat = seatImage(line.get(col));
				if (seat == null) {
					continue;
				}
				int left = getPaddingLeft() + labelWidth + col * (seatWidth + seatGap);
				seat.setBounds(left, top, left + seatWidth, top + seatHeight);
				seat.draw(canvas);
			}
		}
	}

	private Drawable seatImage(int condition) {
		switch (condition) {
		case 1:
			return seatFree;
		case 2:
			return seatSold;
		case 3:
			return seatChosen;
		case 4:
			return seatCouple;
		default:
			return null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Past touchSlop on either axis the gesture counts as a drag, and the parent is told
			// not to intercept so an enclosing scroll container cannot take it over.
			if (!dragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// A drag pans a map that is larger than the view.
				int maxX = Math.max(0, gridWidth() - getWidth());
				int maxY = Math.max(0, gridHeight() - getHeight());
				// Subtracting the finger's movement moves content with the finger, clamped to 0 to
				// max; e.g. scrollX 50 and a 20 px move to the right give 30.
				int sx = (int) Math.min(maxX, Math.max(0, getScrollX() - (x - lastX)));
				int sy = (int) Math.min(maxY, Math.max(0, getScrollY() - (y - lastY)));
				scrollTo(sx, sy);
				lastX = x;
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// Adding the scroll turns a view point into a grid point for clickAt.
				clickAt(x + getScrollX(), y + getScrollY());
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	// x and y are in grid coordinates; gaps, labels and empty cells count as empty.
	private void clickAt(float x, float y) {
		float gx = x - getPaddingLeft() - labelWidth;
		float gy = y - getPaddingTop();
		// Floor rather than a cast keeps taps in the label column negative, so they do not land on
		// column 0. E.g. seatWidth 30 and gap 4: gx 70 gives col 2 at offset 2, inside the seat;
		// gx 66 gives col 1 at offset 32, in the gap, so the tap counts as empty.
		int col = (int) Math.floor(gx / (seatWidth + seatGap));
		int row = (int) Math.floor(gy / (seatHeight + seatGap));
		if (conditions != null && col >= 0 && col < columns && row >= 0 && row < rows
				&& gx - col * (seatWidth + seatGap) < seatWidth
				&& gy - row * (seatHeight + seatGap) < seatHeight) {
			int condition = conditions.get(row).get(col);
			// Free and couple seats go to onSeatSelect, chosen seats to onSeatDeselect, and sold
			// seats fall through to onEmptyClick.
			if (condition == 1 || condition == 4) {
				if (onSeatClickListener.onSeatSelect(col, row, false)) {
					refresh();
				}
				return;
			}
			if (condition == 3) {
				if (onSeatClickListener.onSeatDeselect(col, row, true)) {
					refresh();
				}
				return;
			}
		}
		onSeatClickListener.onEmptyClick();
	}

	/**
	 * The thumbnail reads the same conditions list, so it is redrawn too.
	 */
	private void refresh() {
		invalidate();
		thumView.invalidate();
	}
}
