package com.brivovia.gamecenter.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brivovia.gamecenter.BrivoViaApplication;

/**
 * Base of every Volley request of the app: queues itself on the application's RequestQueue and
 * hands the result to a ResponseCallbackListener with getRequestTag() as the tag. The listener
 * may be null.
 */
public abstract class BaseHttpRequest<T> extends Request<T> {

    private static final int TIMEOUT_MS = 20 * 1000;

    private final ResponseCallbackListener<T> mListener;
    /**
     * Business result code set by the parsers; 0 means success.
     */
    private int mResponseCode = 0;
    private boolean mFromCache;

    public BaseHttpRequest(int method, String url, ResponseCallbackListener<T> listener) {
        super(method, url, null);
        mListener = listener;
        // No retries: a repeated POST could claim a gift or register twice.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
    }

    public abstract Object getRequestTag();

    public void sendRequest() {
        BrivoViaApplication.getInstance().getRequestQueue().add(this);
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int code) {
        mResponseCode = code;
    }

    @Override
    public void addMarker(String tag) {
        // Volley marks answers served from its disk cache this way.
        if ("cache-hit".equals(tag)) {
            mFromCache = true;
        }
        super.addMarker(tag);
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponseSuccess(response, getRequestTag(), mFromCache);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mListener != null) {
            mListener.onResponseFailure(error, getRequestTag());
        }
    }
}
