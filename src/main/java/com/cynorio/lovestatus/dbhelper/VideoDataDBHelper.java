/*
 * Starts the app's video list and video download requests. Each method goes ahead only when
 * Utility reports a connection. It then registers the given Context with the shared NetworkManager
 * as its callback and passes context.hashCode() as the request id, so the reply comes back to that
 * same Context. The Context must therefore also implement INetworkCallBack, or registration fails
 * with a ClassCastException.
 */
package com.cynorio.lovestatus.dbhelper;

import android.content.Context;

import com.android.volley.Request;
import com.cynorio.lovestatus.R;
import com.cynorio.lovestatus.config.Utility;
import com.cynorio.lovestatus.networkhandler.NetworkManager;

import java.util.Map;

/**
 * it is the communication medium between app and server
 * 
 */

public class VideoDataDBHelper {

    private Utility utility = Utility.getInstance();
    private static VideoDataDBHelper mSelf;

    /**
     * Creates the single shared instance on the first call; the private constructor stops other
     * code from making more.
     */
    public static VideoDataDBHelper getInstance() {
        if (mSelf == null) {
            mSelf = new VideoDataDBHelper();
        }

        return mSelf;
    }

    private VideoDataDBHelper() {

    }

    public void getVideoList(Context context, String url) {
        if (utility.isInternetAvailable(context, true)) {
            // Only this overload shows a progress dialog; the paged, params and download calls run
            // without one, and nothing here dismisses it.
            utility.progressDialogShow(context, context.getResources().getString(R.string.please_wait));
            NetworkManager networkManager = NetworkManager.getInstance();
            networkManager.setNetworkCallback(context);
            networkManager.callJSONObjectRequest(context.hashCode(), url, null, "VIDEO_LIST", Request.Priority.HIGH);
        }
    }

    public void getVideoList(Context context, String url, int page) {
        if (utility.isInternetAvailable(context, true)) {
            NetworkManager networkManager = NetworkManager.getInstance();
            networkManager.setNetworkCallback(context);
            // The page is added as one more query parameter, so url is expected to carry a query
            // string already: a url ending in ?cat=1 with page 2 becomes ?cat=1&page=2.
            networkManager.callJSONObjectRequest(context.hashCode(), url + "&page=" + page, null, "VIDEO_LIST", Request.Priority.HIGH);
        }
    }

    public void getApi2VideoList(Context context, String url, Map<String, String> params) {
        if (utility.isInternetAvailable(context, true)) {
            NetworkManager networkManager = NetworkManager.getInstance();
            networkManager.setNetworkCallback(context);
            // The tag VIDEO_LIST2 lets the callback tell these replies from the VIDEO_LIST ones,
            // and params are sent as the POST form fields.
            networkManager.callJSONObjectRequest(context.hashCode(), url, params, "VIDEO_LIST2", Request.Priority.HIGH);
        }
    }

    public void downloadFile(Context context, String url, String tag, int pos) {
        if (utility.isInternetAvailable(context, true)) {
            NetworkManager networkManager = NetworkManager.getInstance();
            networkManager.setNetworkCallback(context);
            networkManager.downloadVideo(context.hashCode(), url, tag, pos);
        }
    }

    public void downloadFile(Context context, String url, String tag, int pos, String name) {
        if (utility.isInternetAvailable(context, true)) {
            NetworkManager networkManager = NetworkManager.getInstance();
            networkManager.setNetworkCallback(context);
            networkManager.downloadVideo(context.hashCode(), url, tag, pos, name);
        }
    }
}
