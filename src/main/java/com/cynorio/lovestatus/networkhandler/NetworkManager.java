/*
 * Sends Volley requests and routes each outcome to a listener chosen by an integer id. Callers
 * first register an INetworkCallBack through setNetworkCallback, which stores it in a map keyed by
 * the object's hashCode, and then start a request with that same id. The listeners Volley runs
 * later look the id up only when the reply arrives, so a callback unregistered in between receives
 * nothing. callJSONObjectRequest posts form fields and hands back the response text. The
 * downloadVideo methods fetch bytes, save them through Utility, then report the byte array. All
 * requests go onto the application's shared queue.
 */
package com.cynorio.lovestatus.networkhandler;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cynorio.lovestatus.config.ApplicationClass;
import com.cynorio.lovestatus.config.Utility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class NetworkManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static NetworkManager mSelf;
    private static Gson gson;
    private static final String TAG = "NetworkManager";
    /**
     * Context from the most recent registration; each registration overwrites it, and unregister
     * clears it only when the same object is passed.
     */
    private Context context = null;
    private Utility utility = null;

    /**
     * Callbacks keyed by registration hashCode and shared by all pending requests. The map is
     * created on the first registration, so it is null before any.
     */
    private Map<Integer, INetworkCallBack> iNetworkCallBackMap = null;
    private int count = -1;

    private NetworkManager() {
        utility = Utility.getInstance();
    }

    public static NetworkManager getInstance() {
        if (mSelf == null)
            mSelf = new NetworkManager();
        return mSelf;
    }

    /**
     * Register {@link INetworkCallBack} Interface to setup callback feature
     *
     * @param callback a Context that also implements {@link INetworkCallBack}
     */
    public void setNetworkCallback(final Object callback)
            throws ClassCastException {
        // Both casts throw ClassCastException unless callback is a Context that also implements
        // INetworkCallBack. Registering the same object again overwrites its entry.
        this.context = (Context) callback;
        addNetworkCallBack(callback.hashCode(), (INetworkCallBack) callback);
    }

    public void setNetworkCallback(final Object callback,
                                   final Context context) throws ClassCastException {
        // Lets a callback that is not itself a Context register, with the Context supplied
        // separately; the key is still the callback's hashCode.
        this.context = context;
        addNetworkCallBack(callback.hashCode(), (INetworkCallBack) callback);
    }

    private void addNetworkCallBack(final int callBackId,
                                    final INetworkCallBack iNetworkCallBack) {
        if (iNetworkCallBackMap == null) {
            iNetworkCallBackMap = new HashMap<Integer, INetworkCallBack>();
        }
        iNetworkCallBackMap.put(callBackId, iNetworkCallBack);
    }

    /**
     * Sends a POST StringRequest with the given params and reports the result to the registered callback
     */
    public void callJSONObjectRequest(final int callBackId,
                                      final String url,
                                      final Map<String, String> params,
                                      final String tag,
                                      final Request.Priority priority) {

        // The tag is both the queue tag and the value passed back to the callback, so one listener
        // can tell several request kinds apart.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    logi("Request Tag_0 : " + tag + ", responseObj: "
                            + response);

                    // The callback is fetched when the response arrives, not when the request was
                    // made; if it was unregistered by then, the response is dropped.
                    if (null != iNetworkCallBackMap.get(callBackId))
                        iNetworkCallBackMap.get(callBackId).onResponse(tag,
                                response);


                } catch (Exception e) {
                    // An exception thrown by the callback's own onResponse is caught here and
                    // reported to the same callback as onException.
                    logi("Request Tag_0 : " + tag + ", Exception: "
                            + e.toString());
                    Utility.getInstance().logError(e);
                    if (null != iNetworkCallBackMap.get(callBackId))
                        iNetworkCallBackMap.get(callBackId).onException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logi("Request Tag_0 : " + tag + ", Volley Error: "
                        + error.toString());
                if (null != iNetworkCallBackMap.get(callBackId))
                    iNetworkCallBackMap.get(callBackId).onResponseError(tag, error, error.networkResponse != null ? error.networkResponse.statusCode : 0);
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Volley encodes these as the POST form body. A null map, as the plain list calls
                // pass, leaves the body empty.
                return params;
            }
        };
        utility.setVolleyConnectionTimeout(stringRequest);
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, tag);
    }

    public void downloadVideo(final int callBackId,
                              final String url,
                              final String tag,
                              final int position,
                              final String title) {

        // Works like the four-argument overload, but the saved file also gets a label built from
        // position and title.
        InputStreamVolleyRequest downloadVideoRequest = new InputStreamVolleyRequest(Request.Method.GET,
                url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (response != null) {
                    try {
                        // The file name is the text after the last slash, so a url ending in
                        // /clip.mp4 gives clip.mp4. A url with no slash yields the whole url,
                        // since lastIndexOf returns -1.
                        String name = url.substring(url.lastIndexOf('/') + 1);
                        // With position 3 and title Love, the extra argument is 3_Love.
                        Utility.getInstance().saveVideo(response, name, position + "_" + title);
                    } catch (Exception e) {
                        // A failed save reaches the callback as onException, not onResponse.
                        Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                        Utility.getInstance().logError(e);
                        if (null != iNetworkCallBackMap.get(callBackId))
                            iNetworkCallBackMap.get(callBackId).onException(e);
                        return;
                    }
                }

                try {
                    logi("Request Tag_0 : " + tag + ", responseObj: "
                            + response.toString());

                    // After the save, the same byte array, not a file path, is passed to the
                    // callback as the response object.
                    if (null != iNetworkCallBackMap.get(callBackId))
                        iNetworkCallBackMap.get(callBackId).onResponse(tag,
                                response);


                } catch (Exception e) {
                    logi("Request Tag_0 : " + tag + ", Exception: "
                            + e.toString());
                    Utility.getInstance().logError(e);
                    if (null != iNetworkCallBackMap.get(callBackId))
                        iNetworkCallBackMap.get(callBackId).onException(e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (null != iNetworkCallBackMap.get(callBackId))
                        iNetworkCallBackMap.get(callBackId).onResponseError(tag, error, error.networkResponse != null ? error.networkResponse.statusCode : 0);
                } catch (Exception e) {
                    // If the first report throws, onResponseError is called once more, this time
                    // with code 0.
                    iNetworkCallBackMap.get(callBackId).onResponseError(tag, error, 0);
                }
            }
        }, null);

        // Downloads share the fixed queue tag DOWNLOAD whatever tag the caller passed; the
        // caller's tag only comes back in the callbacks.
        ApplicationClass.getInstance().addToRequestQueue(downloadVideoRequest, "DOWNLOAD");
    }

    public void downloadVideo(final int callBackId,
                              final String url,
                              final String tag,
                              final int position) {

        // Same flow as the title overload, except that the file name itself gets the position as a
        // prefix and no separate label is passed.
        InputStreamVolleyRequest downloadVideoRequest = new InputStreamVolleyRequest(Request.Method.GET,
                url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (response != null) {
                    try {
                        String name = url.substring(url.lastIndexOf('/') + 1);
                        // With position 3 and a url ending in /clip.mp4, the saved name is
                        // 3_clip.mp4.
                        Utility.getInstance().saveVideo(response, position + "_" + name);
                    } catch (Exception e) {
                        Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                        Utility.getInstance().logError(e);
                        if (null != iNetworkCallBackMap.get(callBackId))
                            iNetworkCallBackMap.get(callBackId).onException(e);
                        return;
                    }
                }

                try {
                    logi("Request Tag_0 : " + tag + ", responseObj: "
                            + response.toString());

                    if (null != iNetworkCallBackMap.get(callBackId))
                        iNetworkCallBackMap.get(callBackId).onResponse(tag,
                                response);


                } catch (Exception e) {
                    logi("Request Tag_0 : " + tag + ", Exception: "
                            + e.toString());
                    Utility.getInstance().logError(e);
                    if (null != iNetworkCallBackMap.get(callBackId))
                        iNetworkCallBackMap.get(callBackId).onException(e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (null != iNetworkCallBackMap.get(callBackId))
                        iNetworkCallBackMap.get(callBackId).onResponseError(tag, error, error.networkResponse != null ? error.networkResponse.statusCode : 0);
                } catch (Exception e) {
                    iNetworkCallBackMap.get(callBackId).onResponseError(tag, error, 0);
                }
            }
        }, null);

        ApplicationClass.getInstance().addToRequestQueue(downloadVideoRequest, "DOWNLOAD");
    }

    /**
     * Removes the entry keyed by callback's hashCode, so pass the object that was registered.
     * Requests still in flight for it then finish without any callback.
     */
    public void unregisterNetworkCallback(final Object callback) {
        final int key = callback.hashCode();
        if (iNetworkCallBackMap.containsKey(key)) {
            iNetworkCallBackMap.remove(key);
        }
        // Clears the stored Context only when it is this very object, leaving another registrant's
        // Context in place.
        if (context == callback)
            context = null;
    }


    private void logi(String msg) {
        utility.logI(TAG, msg);
    }

}
