/*
 * Holds one showing's seat map: the hall and time, the two prices and the seats in seatList. row
 * and column give the map's size as the highest numbers in that list. Nothing in this class
 * computes them, so whoever fills seatList must set them too. Unlike Movie and Cinema, this class
 * is not Serializable.
 */
package com.jd.plug.movie.models;

import java.util.List;

/**
 * 场次座位图
 *
 */
public class SeatsData {

    private String movieId = "";
    private String planId = "";// 场次编号
    private String hallId = "";
    private String hallName = "";// 影厅名称
    /**
     * A SimpleDateFormat for this value needs the same pattern, with no space between day and
     * hour.
     */
    private String showTime = "";// 放映时间, yyyy-MM-ddHH:mm
    private String saleEndTime = "";
    /**
     * The lowercase t after the field's first letter makes the accessors gettMarketPrice and
     * settMarketPrice.
     */
    private double tMarketPrice;// 市场价
    private double jdPrice;// 售价
    /**
     * Stored on its own; nothing here keeps it equal to seatList's size.
     */
    private int seatCount;
    /**
     * Seats as sent, each "row:col;seatNumber;state".
     */
    private List<String> seatList;
    /**
     * The highest row and column numbers found in seatList, i.e. the size of the map.
     */
    private int row;
    /**
     * Set together with row, e.g. if the largest entries are "12:5;..." and "3:18;..." the map is
     * 12 rows by 18 columns.
     */
    private int column;

    public String getMovieId() {
        return movieId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getHallId() {
        return hallId;
    }

    public void setHallId(String hallId) {
        this.hallId = hallId;
    }

    public String getHallName() {
        return hallName;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getSaleEndTime() {
        return saleEndTime;
    }

    public void setSaleEndTime(String saleEndTime) {
        this.saleEndTime = saleEndTime;
    }

    public double gettMarketPrice() {
        return tMarketPrice;
    }

    public void settMarketPrice(double tMarketPrice) {
        this.tMarketPrice = tMarketPrice;
    }

    public double getJdPrice() {
        return jdPrice;
    }

    public void setJdPrice(double jdPrice) {
        this.jdPrice = jdPrice;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    /**
     * Null until set, unlike the string fields, which default to "".
     */
    public List<String> getSeatList() {
        return seatList;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
    public void setSeatList(List<String> seatList) {
        this.seatList = seatList;
    }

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
}
