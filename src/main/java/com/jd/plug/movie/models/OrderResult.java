/*
 * Serializable outcome of settling an order, held as plain getter and setter pairs; text fields
 * default to empty strings and numbers to zero.
 */
package com.jd.plug.movie.models;

import java.io.Serializable;

/**
 * 结算结果
 *
 */
public class OrderResult implements Serializable {
    /**
     * Fixed serial version id, so Java serialization does not derive one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String jdErpId = "";
    private String movieOrderId = "";
    private double totalAmount;// 订单金额
    private int payType;// 支付方式
    /**
     * Amount due online is stored apart from totalAmount; no relation between them is enforced
     * here.
     */
    private double onlineAmount;// 应付款
    /**
     * Order type is free text, while payType beside it is a numeric code.
     */
    private String orderType = "";// 订单类型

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

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public double getOnlineAmount() {
        return onlineAmount;
    }

    public void setOnlineAmount(double onlineAmount) {
        this.onlineAmount = onlineAmount;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

}
