/*
 * Holds one home-page banner as plain fields with getters and setters. The string fields start as
 * "" rather than null, so a banner read before any data is set still yields empty text.
 */
package com.jd.plug.movie.models;

/**
 * 首页广告
 *
 */
public class Banner {

    private int id;
    /**
     * What url holds depends on type: "1" a web address, "2" a movie id, "3" nothing.
     */
    private String url = "";
    private String type = "";
    private String imgurl = "";// 图片地址
    /**
     * Nothing in this class gives meaning to status values.
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
