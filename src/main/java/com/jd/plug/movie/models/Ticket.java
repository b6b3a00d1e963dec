/*
 * Serializable coupon template record tied to a cinema and a supplier, with three prices and an
 * expiry given both as a day count and as a date. It holds data only: getters and setters copy
 * values in and out without checks, text fields start empty and numbers start at zero.
 */
package com.jd.plug.movie.models;

import java.io.Serializable;

/**
 * 优惠券
 *
 */
public class Ticket implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tempId = "";// 编号
    private String cinemaId = "";// 对应影院编号
    private String tmpType = "";// 优惠券类型
    /**
     * agentId and agentName are set independently, so they can disagree if only one is updated.
     */
    private String agentId = "";// 影票对应供应编号
    private String tempName = "";// 模板名称
    /**
     * Three separate prices are kept; nothing here checks that minPrice, jdPrice and marketPrice
     * fall in any order.
     */
    private double marketPrice;// 市场价格
    private double minPrice;// 最小价格
    private double jdPrice;// 结算价
    /**
     * Validity is stored twice, as a day count and as an expiry-date string, and the two are not
     * reconciled here.
     */
    private int enableDay;// 有效期天数
    private String invalidateDate = "";// 失效日期
    /**
     * Flag kept as raw text; no allowed values are defined or checked in this class.
     */
    private String yn = "";
    private String agentName = "";// 供货商

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public String getCinemaId() {
        return cinemaId;
    }

    public void setCinemaId(String cinemaId) {
        this.cinemaId = cinemaId;
    }

    public String getTmpType() {
        return tmpType;
    }

    public void setTmpType(String tmpType) {
        this.tmpType = tmpType;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public double getJdPrice() {
        return jdPrice;
    }

    public void setJdPrice(double jdPrice) {
        this.jdPrice = jdPrice;
    }

    public int getEnableDay() {
        return enableDay;
    }

    public void setEnableDay(int enableDay) {
        this.enableDay = enableDay;
    }

    public String getInvalidateDate() {
        return invalidateDate;
    }

    public void setInvalidateDate(String invalidateDate) {
        this.invalidateDate = invalidateDate;
    }

    public String getYn() {
        return yn;
    }

    public void setYn(String yn) {
        this.yn = yn;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }
}
