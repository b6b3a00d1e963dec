/*
 * Holds one seat's row and column indexes, seat number, state string and several string flags as a
 * mutable bean whose fields are set one by one. Only isLoved computes anything: it turns the love
 * indicator into a boolean.
 */
package com.jd.plug.movie.widget.seats.model;

public class Seat {

	public Seat() {
	}

	/**
	 * 该座所在排的index
	 */
	private int row;

	/**
	 * 该座所在列的index
	 */
	private int column;
	/**
	 * 座位号
	 */
	private String seatNumber;

	/**
	 * 座位状态
	 */
	private String seatState;

	/**
	 * Stays null, like damagedFlg and loveInd, until its setter is called.
	 */
	private String n = null;

	private String damagedFlg = null;
	// 爱心座位标志
	private String loveInd = null;

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public String getSeatNumber() {
		return seatNumber;
	}

	public void setSeatNumber(String seatNumber) {
		this.seatNumber = seatNumber;
	}

	public String getSeatState() {
		return seatState;
	}

	public void setSeatState(String seatState) {
		this.seatState = seatState;
	}

	public void setN(String n) {
		this.n = n;
	}

	// loveInd 为 "1" 或 "2" 时视为爱心座位
	public boolean isLoved() {
		// Calling equals on the literals makes a null loveInd yield false instead of failing. Any
		// other value, for example "0", also counts as not loved.
		return "1".equals(loveInd) || "2".equals(loveInd);
	}

	public String getN() {
		return this.n;
	}

	public void setDamagedFlg(String damagedFlg) {
		this.damagedFlg = damagedFlg;
	}

	public String getDamagedFlg() {
		return this.damagedFlg;
	}

	public void setLoveInd(String loveInd) {
		this.loveInd = loveInd;
	}

	public String getLoveInd() {
		return this.loveInd;
	}
}
