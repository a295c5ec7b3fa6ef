/*
 * Holds one untyped data payload that callers read back and cast; it stays null unless one is
 * given.
 */
package com.zalvino.nobelapp.volley.request;

public class BaseResponse {
    private Object data;

    public BaseResponse(Object data) {
        this.data = data;
    }

    public BaseResponse() {
        this.data = null;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

}
