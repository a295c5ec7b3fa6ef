package com.zalvino.nobelapp.volley;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.net.SocketTimeoutException;

/**
 * A Volley error that remembers the request it belongs to and the exception behind it,
 * for {@link ApiErrorHandler.ApiError}. The network response (status, err_code headers) is kept.
 */
public class DetailedVolleyError extends VolleyError {

    private final Request<?> request;
    private final Throwable exception;

    public DetailedVolleyError(VolleyError error, Request<?> request) {
        // The network response is kept, so status and err_code headers stay readable through the
        // wrapper.
        super(error.networkResponse);
        this.request = request;
        if (error instanceof TimeoutError) {
            // Volley drops the SocketTimeoutException it saw
            this.exception = new SocketTimeoutException();
        } else {
            // Falls back to the error itself, so getException() and getMessage() never see null.
            this.exception = error.getCause() != null ? error.getCause() : error;
        }
        initCause(error);
    }

    public Request<?> getRequest() {
        return request;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String getMessage() {
        // The message names the exception class, e.g. java.net.SocketTimeoutException for a
        // timeout.
        return exception.toString();
    }
}
