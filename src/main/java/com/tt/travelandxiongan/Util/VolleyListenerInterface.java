package com.tt.travelandxiongan.Util;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback of a server request: the reply is parsed to a JSONObject and handed to onMySuccess;
 * network failures and replies that are not a JSON object go to onMyError.
 */
public abstract class VolleyListenerInterface {

    public Context mContext;

    public VolleyListenerInterface(Context context) {
        this.mContext = context;
    }

    /**
     * 请求成功，result 为服务器返回的 JSON 对象
     */
    public abstract void onMySuccess(JSONObject result);

    /**
     * 请求失败
     */
    public abstract void onMyError(VolleyError error);

    /**
     * Volley 的成功回调：解析为 JSONObject 后交给 onMySuccess
     */
    public Response.Listener<String> responseListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject result;
                try {
                    result = new JSONObject(response);
                } catch (JSONException e) {
                    onMyError(new ParseError(e));
                    return;
                }
                onMySuccess(result);
            }
        };
    }

    /**
     * Volley 的失败回调：交给 onMyError
     */
    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
    }
}
