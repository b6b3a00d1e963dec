/*
 * Serializable record of one screening with getters and setters only; text fields start as empty
 * strings and both prices at 0.0, so an unfilled plan reads as blank rather than null.
 */
package com.jd.plug.movie.models;

import java.io.Serializable;

/**
 * 影片排期
 *
 */
public class MoviePlan implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pid = "";// 影片排期唯一编号
    /**
     * Start and end times are raw strings, with no parsing and no check that one comes before the
     * other.
     */
    private String ptime = "";// 影片排期开始时间
    private String pendtime = "";// 影片排期结束时间
    private String ptype = "";// 影片类型
    private String hallName = "";// 影厅名称
    /**
     * The remaining-ticket count is kept as text, so callers must parse it before doing
     * arithmetic.
     */
    private String pnum = "";// 剩余售票数
    /**
     * A price that was never set reads as 0.0, which cannot be told apart from a real zero price.
     */
    private double pmarket;// 市场价
    private double pprice;// 售价
    private String pagent = "";// 售卖代理

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    public String getPendtime() {
        return pendtime;
    }

    public void setPendtime(String pendtime) {
        this.pendtime = pendtime;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String getHallName() {
        return hallName;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    public String getPnum() {
        return pnum;
    }

    public void setPnum(String pnum) {
        this.pnum = pnum;
    }

    public double getPmarket() {
        return pmarket;
    }

    public void setPmarket(double pmarket) {
        this.pmarket = pmarket;
    }

    public double getPprice() {
        return pprice;
    }

    public void setPprice(double pprice) {
        this.pprice = pprice;
    }

    public String getPagent() {
        return pagent;
    }

    public void setPagent(String pagent) {
        this.pagent = pagent;
    }

}
