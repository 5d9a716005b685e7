/*
 * Sends form-encoded POSTs through the application's shared Volley queue. RequestPost first
 * cancels pending requests with the same tag, while AddRequestPost just queues. formParams and
 * decode are shared with MultipartRequestUpload, so every request gets the same parameters, token
 * and reply decoding. Replies are never cached and requests are not retried. Both success and
 * error paths go to the listener's callbacks.
 */
package com.tt.travelandxiongan.Util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.tt.travelandxiongan.application.LocationApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded POST requests to the server. Each request carries the login token (mobileToken)
 * once the user has logged in; the JSON reply goes to the listener.
 */
public class VolleyRequestUtil {

    /**
     * Each request gets 10 seconds before it fails; the retry count is 0.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * POST 请求；同一 tag 尚未完成的请求先被取消
     */
    public static void RequestPost(Context context, String url, String tag, Map<String, String> params,
                                   VolleyListenerInterface listener) {
        if (!TextUtils.isEmpty(tag)) {
            // Pending requests with this tag are cancelled before the new one is queued, so they
            // never reach their listeners.
            LocationApplication.getRequestQueue().cancelAll(tag);
        }
        AddRequestPost(context, url, tag, params, listener);
    }

    /**
     * POST 请求，与已有请求并行
     */
    public static void AddRequestPost(Context context, String url, String tag, Map<String, String> params,
                                      VolleyListenerInterface listener) {
        // Parameters are copied when the request is built, so changing the caller's map afterwards
        // does not change what is sent.
        final Map<String, String> form = formParams(params);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                listener.responseListener(), listener.errorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Replaces StringRequest's default decoding with decode, which falls back to
                // UTF-8.
                return Response.success(decode(response), HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // A null tag is stored as the empty string.
        request.setTag(tag == null ? "" : tag);
        request.setShouldCache(false);
        // Zero retries, so a timed-out POST is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LocationApplication.getRequestQueue().add(request);
    }

    /**
     * 取消该 tag 的所有请求
     */
    public static void cancelRequest(String tag) {
        if (tag != null) {
            LocationApplication.getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * The caller's parameters without null entries, plus the login token.
     */
    static Map<String, String> formParams(Map<String, String> params) {
        Map<String, String> form = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries whose key or value is null are dropped instead of being sent.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.put(entry.getKey(), entry.getValue());
                }
            }
        }
        String token = LocationApplication.getToken();
        if (token != null) {
            // Added after the caller's entries, so it replaces any "mobileToken" the caller
            // passed.
            form.put("mobileToken", token);
        }
        return form;
    }

    /**
     * The reply body as text, UTF-8 unless the server names another charset.
     */
    static String decode(NetworkResponse response) {
        try {
            // A reply with "Content-Type: application/json; charset=GBK" is decoded as GBK;
            // without a charset, UTF-8 is used.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset.
            return new String(response.data);
        }
    }
}
