/*
 * Response type the requests deliver, optionally wrapping one data payload.
 */
package com.zalvino.nobelapp.volley.request;

public class ApiResponse extends BaseResponse {
    public ApiResponse(Object data) {
        super(data);
    }

    public ApiResponse() {
    }
}
