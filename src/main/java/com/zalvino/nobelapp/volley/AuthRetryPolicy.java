package com.zalvino.nobelapp.volley;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.concurrent.Semaphore;

/**
 * Retry policy that logs in again with the saved credentials when the current token
 * has expired, and retries the request if that login succeeds.
 * <p>
 * Only one login runs at a time. If the login fails with an auth error, all other
 * requests in the queue are cancelled.
 */
public class AuthRetryPolicy implements com.android.volley.RetryPolicy {

    /**
     * A single fair permit shared by all instances, so only one re-login runs at a time across
     * every request.
     */
    private static final Semaphore retryLock = new Semaphore(1, true);
    private final int maxRetries;
    private final float backoffMultiplier;
    //indicates if the request is being retried because it the auth was refreshed
    private boolean authRefreshed;
    private int attemptCount;
    private int currentTimeout;
    private com.android.volley.Request request;
    private Object tag;
    private VolleyError lastError;

    public AuthRetryPolicy(Object tag, com.android.volley.Request request, int initialTimeout, int maxRetries, float backoffMultiplier) {
        this.currentTimeout = initialTimeout;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
        this.tag = tag;
        this.request = request;
        request.getClass().getSimpleName();
    }

    /**
     * A re-login is only possible with a saved username and PIN.
     */
    private boolean hasSessionToken() {
        CredentialStore credentials = CredentialStore.getInstance();
        return !TextUtils.isEmpty(credentials.getUsername()) && !credentials.isPinMissing();
    }

    /**
     * Counts the attempt and increases the timeout for the next one.
     *
     * @throws VolleyError The passed in error when no attempts are left, or the error
     *                     of a failed login.
     */
    private void retryOrThrow(VolleyError error) throws VolleyError {
        attemptCount++;
        // Compound assignment truncates the float result. Initial timeout 2500 ms with multiplier
        // 1.0 gives 5000 ms for the next attempt.
        currentTimeout += (currentTimeout * backoffMultiplier);

        // attemptCount is incremented first, so maxRetries 1 allows one retry and throws on the
        // second failure.
        if (!hasRetriesLeft()) {
            if (error != null) {
                error.printStackTrace();
            }

            if (error != null) {
                throw error;
            }
        }

        // A failed login recorded by onRefreshFailed fails the retry even when attempts remain.
        if (lastError != null) {
            throw lastError;
        }
    }

    private boolean isOtherRequest(com.android.volley.Request request) {
        return !request.equals(this.request);
    }

    /**
     * Runs on the login callback thread and wakes the waiting retry. After an auth failure, every
     * other queued request is cancelled. The callback releases the permit, not the thread that
     * acquired it.
     */
    private void onRefreshFailed(final VolleyError originalError, VolleyError error) {
        synchronized (originalError) {
            lastError = error;
            originalError.notify();
            if (new ApiErrorHandler.ApiError(error).isAuthError()) {
                RequestQueueProvider.getRequestQueue().cancelAll(queuedRequest -> isOtherRequest(queuedRequest));
            }
            retryLock.release();
        }
    }

    private void onRefreshSucceeded(final VolleyError originalError, ApiResponse apiResponse) {
        synchronized (originalError) {
            authRefreshed = true;
            originalError.notify();
            retryLock.release();
        }
    }

    @Override
    public void retry(final VolleyError originalError) throws VolleyError {
        // Only 401.4 and 400.5 trigger a re-login; other codes follow the normal backoff.
        String fullCode = new ApiErrorHandler.ApiError(originalError).getFullCode();
        if (!"401.4".equalsIgnoreCase(fullCode) && !"400.5".equalsIgnoreCase(fullCode)) {
            retryOrThrow(originalError);
            return;
        }

        if (!hasSessionToken()) {
            retryOrThrow(originalError);
            return;
        }

        CredentialStore.getInstance().clearToken();
        // the login's errors go straight to onRefreshFailed, without the handler's dialogs
        final ApiErrorHandler errorHandler = new ApiErrorHandler() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRefreshFailed(originalError, error);
            }

            @Override
            public void onErrorHandled(ApiError apiError, boolean hasBeenHandled) {
            }
        };

        final long threadId = Thread.currentThread().getId();
        try {
            retryLock.acquire();
        } catch (InterruptedException ie) {
            retryLock.release();
            retryOrThrow(originalError);
            return;
        }

        // A request cancelled while waiting for the permit, for example after another thread's
        // login failed, does not start a login.
        if (request != null && request.isCanceled()) {
            retryLock.release();
            retryOrThrow(originalError);
            return;
        }

        // A login by another thread may have renewed the token during the wait, so the request
        // retries without logging in again.
        if (SessionManager.getInstance().isTokenAlive()) {
            authRefreshed = true;
            retryLock.release();
            retryOrThrow(originalError);
            return;
        }

        // Blocks until the login callbacks notify on the original error.
        synchronized (originalError) {
            SessionManager.getInstance().loginWithSavedCredentials(tag, new com.android.volley.Response.Listener<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse apiResponse) {
                    onRefreshSucceeded(originalError, apiResponse);
                }
            }, errorHandler);

            try {
                originalError.wait();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                retryLock.release();
            }
        }
        retryOrThrow(originalError);
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeout;
    }

    @Override
    public int getCurrentRetryCount() {
        return attemptCount;
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasRetriesLeft() {
        return (attemptCount <= maxRetries);
    }

    boolean isAuthRefreshed() {
        return authRefreshed;
    }

    /**
     * Clears the flag and the attempt count but keeps the grown timeout.
     */
    void reset() {
        authRefreshed = false;
        attemptCount = 0;
    }
}
