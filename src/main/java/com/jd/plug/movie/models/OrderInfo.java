/*
 * Mutable bean for one ticket order's details, filled one field at a time through setters with no
 * validation. Text fields start as empty strings and numeric ones as zero, so a getter returns
 * null only if null was set explicitly.
 */
package com.jd.plug.movie.models;

/**
 * 详细订单
 *
 */
public class OrderInfo {
    /**
     * Two order ids are kept side by side as text, each settable on its own with nothing tying one
     * to the other.
     */
    private String jdErpId = "";
    private String movieOrderId = "";
    /**
     * Numeric status code; myOrderStatusValue holds a separate text form, and nothing here keeps
     * the two in step, so set both together.
     */
    private int myOrderStatus;// 影票订单状态
    private String myOrderStatusValue = "";
    /**
     * Purchase time, like watchTime, is an unparsed string, so any date comparison needs parsing
     * first.
     */
    private String buyTime = "";// 购票时间
    private String orderShowName = "";// 订单显示标题
    /**
     * Order total and the online amount due are independent doubles; neither is derived from the
     * other or from totalNum here.
     */
    private double totalAmount;// 订单金额
    private String detailId = "";// 影片唯一编号
    /**
     * Kept as text, so leading zeros or a plus sign survive unchanged.
     */
    private String mobile = "";// 手机号
    private String cinemaName = "";// 影院名称
    private String movieName = "";// 影片名称
    private String templateName = "";// 影片模板名称
    private int totalNum;// 电影票数量
    /**
     * Pay method code; payTypeValue carries its text form and, like the status pair, must be set
     * separately.
     */
    private int payType;
    private String payTypeValue = "";
    private String watchTime = "";
    private double onlineMoney;// 应付款
    /**
     * Seat details are one string rather than a structured list; any per-seat splitting is left to
     * whoever reads this value.
     */
    private String seatInfo = "";// 座位信息

    public String getSeatInfo() {
        return seatInfo;
    }

    public void setSeatInfo(String seatInfo) {
        this.seatInfo = seatInfo;
    }

    public String getJdErpId() {
        return jdErpId;
    }

    public void setJdErpId(String jdErpId) {
        this.jdErpId = jdErpId;
    }

    public String getMovieOrderId() {
        return movieOrderId;
    }

    public void setMovieOrderId(String movieOrderId) {
        this.movieOrderId = movieOrderId;
    }

    public int getMyOrderStatus() {
        return myOrderStatus;
    }

    public void setMyOrderStatus(int myOrderStatus) {
        this.myOrderStatus = myOrderStatus;
    }

    public String getMyOrderStatusValue() {
        return myOrderStatusValue;
    }

    public void setMyOrderStatusValue(String myOrderStatusValue) {
        this.myOrderStatusValue = myOrderStatusValue;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public String getOrderShowName() {
        return orderShowName;
    }

    public void setOrderShowName(String orderShowName) {
        this.orderShowName = orderShowName;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCinemaName() {
        return cinemaName;
    }

    public void setCinemaName(String cinemaName) {
        this.cinemaName = cinemaName;
    }

    public String getMovieName() {
        return movieName;
    }

    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayTypeValue() {
        return payTypeValue;
    }

    public void setPayTypeValue(String payTypeValue) {
        this.payTypeValue = payTypeValue;
    }

    public String getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(String watchTime) {
        this.watchTime = watchTime;
    }

    public double getOnlineMoney() {
        return onlineMoney;
    }

    public void setOnlineMoney(double onlineMoney) {
        this.onlineMoney = onlineMoney;
    }

}
