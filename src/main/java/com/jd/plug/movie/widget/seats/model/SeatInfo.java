/*
 * Groups the seats of one row with a row label and a description. The seat list must first be
 * supplied through setSeatList.
 */
package com.jd.plug.movie.widget.seats.model;

import java.util.ArrayList;

public class SeatInfo {

	public SeatInfo() {
	}

	/**
	 * 该座位信息对应第几行
	 */
	private String row = null;
	/**
	 * 行描述
	 */
	private String desc = null;

	/**
	 * 座位列表
	 */
	private ArrayList<Seat> mSeatList = null;

	private String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 下标越界时返回一个空座位
	 */
	public Seat getSeat(int index) {
		// Needs setSeatList to have run, since mSeatList starts null. With three seats, index 3 or
		// -1 falls to the else branch.
		if (index < mSeatList.size() && index >= 0) {
			return mSeatList.get(index);
		} else {
			// The fresh Seat has row and column 0 and null strings, and is not added to the list.
			return new Seat();
		}
	}

	public String getDesc() {
		return nullToEmpty(desc);
	}

	public void addSeat(Seat seat) {
		mSeatList.add(seat);
	}

	public void setRow(String row) {
		this.row = row;
	}

	public ArrayList<Seat> getSeatList() {
		// Returns the stored list itself, so edits to it change this row.
		return mSeatList;
	}

	public void setSeatList(ArrayList<Seat> seat_list) {
		this.mSeatList = seat_list;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
