/*
 * Holds one coupon as plain Serializable fields. couponType selects how discount applies, and
 * quota only matters for the threshold type. The status sent by the server and the computed
 * available flag are kept apart, so a coupon can be usable in general yet unavailable for a given
 * price.
 */
package com.jd.plug.movie.models;

import java.io.Serializable;

/**
 * 优惠券
 *
 */
public class Coupon implements Serializable {
    private static final long serialVersionUID = 1L;

    private String couponId = "";
    /**
     * Only 0 and 1 are named; other values get no meaning in this class.
     */
    private int couponType;// 0 直减券, 1 满减券
    private double discount;// 优惠金额
    private double quota;// 满减券的使用门槛
    /**
     * Stored as plain text; nothing here parses the times or checks them against the current time.
     */
    private String beginTime = "";
    private String endTime = "";
    private String couponLimitType = "";
    private String couponLimitInfo = "";// 使用范围
    /**
     * Only 1 is named as usable; the other values are left unnamed here.
     */
    private int status;// 1 可用
    /**
     * Set by OrderService.checkCoupon from status and the price to pay.
     */
    private boolean available;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getQuota() {
        return quota;
    }

    public void setQuota(double quota) {
        this.quota = quota;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCouponLimitType() {
        return couponLimitType;
    }

    public void setCouponLimitType(String couponLimitType) {
        this.couponLimitType = couponLimitType;
    }

    public String getCouponLimitInfo() {
        return couponLimitInfo;
    }

    public void setCouponLimitInfo(String couponLimitInfo) {
        this.couponLimitInfo = couponLimitInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
