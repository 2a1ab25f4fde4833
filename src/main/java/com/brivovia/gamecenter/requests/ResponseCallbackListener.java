/*
 * Receives a request's parsed result, with its sequence tag and cache flag, or its failure.
 */
package com.brivovia.gamecenter.requests;

import com.android.volley.VolleyError;

public interface ResponseCallbackListener<T> {
    public void onResponseSuccess(T response, Object seqNo, boolean fromCache);

    public void onResponseFailure(VolleyError error, Object seqNo);
}
