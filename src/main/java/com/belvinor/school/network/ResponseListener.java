/*
 * Receives either a typed result or a VolleyError, each tagged with the int key that identifies
 * the request.
 */
package com.belvinor.school.network;

import com.android.volley.VolleyError;

public interface ResponseListener<T> {
    void onReqSuccess(int key, T response);

    void onReqError(int key, VolleyError error);

}
