package com.jd.plug.movie.models;

/**
 * One server reply: success is true only when errCode is "0"; errorCode and errorMsg hold errCode
 * and memo as sent, data the parsed content.
 */
public class SerResult<T> {

    private boolean success;
    private String errorCode = "";
    private String errorMsg = "";
    private T data;
    /**
     * Any extra value a service hands back beside the data, e.g. the coupon counts.
     */
    private Object otherValue;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Object getOtherValue() {
        return otherValue;
    }

    public void setOtherValue(Object otherValue) {
        this.otherValue = otherValue;
    }
}
