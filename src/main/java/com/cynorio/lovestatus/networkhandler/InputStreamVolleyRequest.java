/*
 * Makes Volley keep a response body as bytes, so downloads such as .mp4 files are not decoded as
 * text. parseNetworkResponse wraps response.data with cache headers from HttpHeaderParser. Volley
 * then hands that array to deliverResponse, which passes it to the listener. getParams gives
 * Volley the form fields for a POST or PUT body.
 */
package com.cynorio.lovestatus.networkhandler;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Volley request that delivers the response body as raw bytes, for file downloads.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;
    private final Map<String, String> mParams;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Passes the bytes through with no charset decoding, so binary content arrives unchanged.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
