/*
 * Holds one cinema as plain fields with getters and setters. It is Serializable with a fixed
 * serialVersionUID, so an instance can travel in an Intent or Bundle or be written out and read
 * back. String fields default to "" so unset values read as empty text, while the numeric fields
 * start at 0 and freqCinema at false.
 */
package com.jd.plug.movie.models;

import java.io.Serializable;

/**
 * 影院
 *
 */
public class Cinema implements Serializable {
    /**
     * Changing this value makes copies serialized with the old one fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as text, unlike Banner's int id, so ids must be compared with equals rather than ==.
     */
    private String cinemaId = "";
    private String cinemaName = "";// 影院名称
    private String regionId = "";// 区域编号
    private String regionName = "";// 区域名称
    private String address = "";// 地址
    private double temPrice;// 电子券最低价
    private double planPrice;// 选座最低价
    /**
     * A double, so it can hold fractions of a kilometre; it stays 0 until set.
     */
    private double cinemaDistance;// 距离(km)
    private boolean freqCinema;// 常去影院
    private String showTime = "";// 场次时间

    public String getCinemaId() {
        return cinemaId;
    }

    public void setCinemaId(String cinemaId) {
        this.cinemaId = cinemaId;
    }

    public String getCinemaName() {
        return cinemaName;
    }

    public void setCinemaName(String cinemaName) {
        this.cinemaName = cinemaName;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getTemPrice() {
        return temPrice;
    }

    public void setTemPrice(double temPrice) {
        this.temPrice = temPrice;
    }

    public double getPlanPrice() {
        return planPrice;
    }

    public void setPlanPrice(double planPrice) {
        this.planPrice = planPrice;
    }

    public double getCinemaDistance() {
        return cinemaDistance;
    }

    public void setCinemaDistance(double cinemaDistance) {
        this.cinemaDistance = cinemaDistance;
    }

    public boolean isFreqCinema() {
        return freqCinema;
    }

    public void setFreqCinema(boolean freqCinema) {
        this.freqCinema = freqCinema;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }
}
