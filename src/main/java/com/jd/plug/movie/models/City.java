/*
 * Serializable value holding a city's numeric id, its pinyin key and its display name; both
 * strings start empty, so getters return non-null unless a setter stores null.
 */
package com.jd.plug.movie.models;

import java.io.Serializable;

/**
 * 城市
 *
 */
public class City implements Serializable {
    private static final long serialVersionUID = 1L;

    private int cityId;
    /**
     * DataService stores this key upper-cased when parsing and groups the city list by it.
     */
    private String cityPy = "";
    private String cityName = "";

    public City() {
    }

    public City(int cityId, String cityPy, String cityName) {
        this.cityId = cityId;
        this.cityPy = cityPy;
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityPy() {
        return cityPy;
    }

    public void setCityPy(String cityPy) {
        this.cityPy = cityPy;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

}
