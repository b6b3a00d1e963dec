package com.jd.plug.movie.widget.seats;

/**
 * Taps on the seat map. The select and deselect calls return true when the listener changed the
 * seat conditions, so the map redraws.
 */
public interface OnSeatClickListener {

	boolean onSeatSelect(int column, int row, boolean checked);

	boolean onSeatDeselect(int column, int row, boolean checked);

	void onEmptyClick();
}
