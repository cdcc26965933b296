/*
 * Application subclass that runs once per process before any activity. It publishes itself as a
 * static instance, sets up the Utility singleton with screen metrics and the app context, and
 * initializes the Audience Network ads SDK. It also owns one Volley request queue for the whole
 * app, with helpers to tag, enqueue and cancel requests, and it stores a reference to an activity
 * handed in by callers.
 */
package com.cynorio.lovestatus.config;

import android.app.Activity;
import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.cynorio.lovestatus.R;
import com.facebook.ads.AudienceNetworkAds;

public class ApplicationClass extends Application {

    private static final String TAG = "ApplicationClass";
    private static ApplicationClass sInstance;
    /**
     * Static and created on first use by getRequestQueue, so every caller shares one queue built
     * on the application context.
     */
    private static RequestQueue mRequestQueue;
    private Activity currentClass = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Utility.getInstance().init(this);
        AudienceNetworkAds.initialize(this);
    }

    public static synchronized ApplicationClass getInstance() {
        return sInstance;
    }

    public void setCurrentActivity(Activity mCurrentClass) {
        currentClass = mCurrentClass;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * The tag lets cancelPendingRequests drop this request later as part of a group.
     */
    public <T> void addToRequestQueue(Request<T> req, Object tag) {
        req.setTag(tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    /**
     * Requests queued without a tag all share the app name as their tag, so cancelling by that
     * string cancels every one of them.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(getResources().getString(R.string.app_name));
        getRequestQueue().add(req);
    }

    /**
     * If no request was ever queued, the queue does not exist yet and there is nothing to cancel.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void setCurrentClass(Activity currentClass) {
        this.currentClass = currentClass;
    }

    public Activity getCurrentClass() {
        return currentClass;
    }

}
