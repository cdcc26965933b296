/*
 * Process-wide singleton of helpers: screen size, network checks, toasts, one shared progress
 * dialog, Volley timeouts, and files in an app folder on external storage. It also reads and
 * writes small values in SharedPreferences named after the app. init must run first, as
 * ApplicationClass.onCreate does, because the screen size and the file helpers depend on the
 * stored context. Until then they return 0 or fail. Each preference setter writes with apply, and
 * its getter supplies a default when nothing was saved.
 */
package com.cynorio.lovestatus.config;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.cynorio.lovestatus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Utility {
    /**
     * Use for introduce our Utility class (Making singleTone Object for Utility Class)
     */
    private static Utility mSelf;
    private Context context = null;
    private int deviceWidth, deviceHeight;
    private ProgressDialog mProgressDialog;
    private String alternateUrl;


    /**
     * Private so every caller goes through getInstance.
     */
    private Utility() {
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static Utility getInstance() {
        if (mSelf == null) {
            mSelf = new Utility();
        }
        return mSelf;
    }

    /**
     * Initializing variables
     *
     * @param context application context
     */
    void init(Context context) {
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        deviceWidth = displayMetrics.widthPixels;
        deviceHeight = displayMetrics.heightPixels;
    }

    /**
     * Treats the device as online only when an active network exists and reports itself both
     * connected and available. With showMSG set, a toast is shown on failure.
     */
    public boolean isInternetAvailable(Context context, boolean showMSG) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
        if (isConnected) {
            return true;
        } else {
            if (showMSG) showToast(context, context.getString(R.string.internet_error));
            return false;
        }
    }

    public void showToast(Context context, String message) {
        //Context can be an Activity
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    //Setting volley request parameters for a timeout of 100 seconds with one retry
    public final void setVolleyConnectionTimeout(Request mRequest) {
        mRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        100000,
                        1,
                        1.0F));
    }

    //------------------------ HELPERS ------------------------
    public final void progressDialogShow(Context mContext, String message) {
        // Only the latest dialog is tracked, so call progressDialogDismiss before showing another
        // one. The dialog cannot be cancelled by the user.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
    }

    public boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * Clearing the field after dismissing makes isProgressDialogShowing return false and lets
     * repeated calls do nothing.
     */
    public void progressDialogDismiss() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    public void saveVideo(byte[] video, String path, String title) throws IOException {
        // Files land in <external storage>/<R.string.header>/<title>.mp4. An existing file of that
        // name is overwritten, and failures go to logError and on to the caller.
        title = title + ".mp4";
        // Creates the folder if needed before writing.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + File.separator + context.getResources().getString(R.string.header));
        myDir.mkdirs();
        File file = new File(myDir, title);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(video);
            fos.flush();
        } catch (Exception e) {
            logError(e);
            throw e;
        }
    }

    /**
     * Unlike the other overload, this one adds no extension, so the title must be the full file
     * name.
     */
    public void saveVideo(byte[] video, String title) throws IOException {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + File.separator + context.getResources().getString(R.string.header));
        myDir.mkdirs();
        File file = new File(myDir, title);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(video);
            fos.flush();
        } catch (Exception e) {
            logError(e);
            throw e;
        }
    }

    /**
     * Creating the folder here means that a later save into this folder has its parent directory
     * ready.
     */
    public boolean isFileExists(String fname) {
        if (!isExternalStorageAvailable() && isExternalStorageReadOnly()) {
            return false;
        }
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + File.separator + context.getResources().getString(R.string.header));
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File file = new File(myDir, fname);
        return file.exists();
    }

    /**
     * Returns the path in the app folder whether or not the file exists; only the folder is
     * created.
     */
    public File getFileDir(String fname) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + File.separator + context.getResources().getString(R.string.header));
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        return new File(myDir, fname);
    }

    public File getAppDir() {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + File.separator + context.getResources().getString(R.string.header));
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        return myDir;
    }

    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    /**
     * This flag, the API version and the ad counter share one private preferences file named after
     * the app.
     */
    public void setToken(Context context, boolean isTokenReplace) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean("tokenReplace", isTokenReplace);
        sharedPrefEditor.apply();
    }

    public void setApiVersion(Context context, int apiVersion) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putInt("apiVersion", apiVersion);
        sharedPrefEditor.apply();
    }

    /**
     * Returns 2 when no version has been saved yet.
     */
    public int getApiVersion(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPref.getInt("apiVersion", 2);
    }

    public boolean isTokenReplace(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPref.getBoolean("tokenReplace", false);
    }

    /**
     * Builds a new map on each call, so callers may add to it. The category always comes from
     * Constants.TYPE.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("tag", "videos");
        params.put("swag", "CategoryAdapter");
        params.put("category", Constants.TYPE);
        return params;
    }

    public String getAlternateUrl() {
        return alternateUrl;
    }

    public void setAlternateUrl(String url) {
        alternateUrl = url;
    }

    public void logError(Exception e){
    }

    public void logI(String tag, String message){
    }

    /**
     * Overwrites the stored count; getAdCounter returns 0 until a value has been saved.
     */
    public void setAdLoadCounter(Context mContext, int count) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putInt("counter", count);
        sharedPrefEditor.apply();
    }

    public int getAdCounter(Context mContext) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPref.getInt("counter", 0);
    }

}
