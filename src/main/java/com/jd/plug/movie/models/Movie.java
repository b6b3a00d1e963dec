/*
 * Holds one movie, filled field by field by MovieService.packMovie from a reply's movie element.
 * It is Serializable with a fixed serialVersionUID. The counts like and movieLength arrive as text
 * and are converted with Utils.parseInt, while grade is kept as text, and likeFlag turns into a
 * boolean.
 */
package com.jd.plug.movie.models;

import java.io.Serializable;

/**
 * 影片
 *
 */
public class Movie implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Sent back to the server as the movieId argument by getMovieInfo and likeMovie.
     */
    private String movieId = "";
    private String movieName = "";// 影片名称
    private String grade = "";// 评分, as sent (e.g. "8.5")
    private String tmplateType = "";// 影片模板类型
    private String jdPicAddr = "";// 海报路径
    private String movieType = "";// 影片类型
    private String director = "";// 导演
    private String actors = "";// 主演
    /**
     * Converted from the reply text by Utils.parseInt in packMovie, e.g. "25" becomes 25.
     */
    private int like;// 点赞数
    /**
     * True only when the reply's likeFlag text is exactly "1"; any other text, including "true",
     * gives false.
     */
    private boolean likeFlag;// 本机是否已点赞
    private String releaseDate = "";// 上映日期
    /**
     * Also parsed with Utils.parseInt, e.g. a movieLength of "120" becomes 120.
     */
    private int movieLength;// 片长(分钟)
    /**
     * Left at "" when the reply has no movieInfo tag, since packMovie only sets the tags it finds.
     */
    private String movieInfo = "";// 影片简介

    public String getMovieId() {
        return movieId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public String getMovieName() {
        return movieName;
    }

    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTmplateType() {
        return tmplateType;
    }

    public void setTmplateType(String tmplateType) {
        this.tmplateType = tmplateType;
    }

    public String getJdPicAddr() {
        return jdPicAddr;
    }

    public void setJdPicAddr(String jdPicAddr) {
        this.jdPicAddr = jdPicAddr;
    }

    public String getMovieType() {
        return movieType;
    }

    public void setMovieType(String movieType) {
        this.movieType = movieType;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public int getMovieLength() {
        return movieLength;
    }

    public void setMovieLength(int movieLength) {
        this.movieLength = movieLength;
    }

    public String getMovieInfo() {
        return movieInfo;
    }

    public void setMovieInfo(String movieInfo) {
        this.movieInfo = movieInfo;
    }
}
