package com.jd.plug.movie.models;

/**
 * A plain id / value pair for lists of choices (regions, sort types), with one more text.
 */
public class Model {

    private String id = "";
    private String value = "";
    private String otherParam = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOtherParam() {
        return otherParam;
    }

    public void setOtherParam(String otherParam) {
        this.otherParam = otherParam;
    }
}
