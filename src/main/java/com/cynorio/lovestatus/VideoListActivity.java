/*
 * Shows a two-column grid of videos and opens the player for the tapped one. The videos are either
 * a saved list of file paths or video entries, which come from the launching intent, a network
 * fetch, or a bundled asset. onCreate runs init (views and ads), then setListener (network
 * callback, interstitial listener and first ad request), then process, which picks the data source
 * and may start a fetch whose reply arrives in onResponse. For API versions other than 1, paging
 * appends a null placeholder to videoList, requests the URL stored through
 * utility.setAlternateUrl, and removes the placeholder when the reply or an error comes back.
 * isLoadMore stops paging once a page comes back short or empty.
 */
package com.cynorio.lovestatus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cynorio.lovestatus.CategoryData.VideoData;
import com.cynorio.lovestatus.adapter.VideoListAdapter;
import com.cynorio.lovestatus.config.Constants;
import com.cynorio.lovestatus.config.Utility;
import com.cynorio.lovestatus.dbhelper.VideoDataDBHelper;
import com.cynorio.lovestatus.listener.OnLoadMoreListener;
import com.cynorio.lovestatus.listener.VideoItemClickListener;
import com.cynorio.lovestatus.networkhandler.INetworkCallBack;
import com.cynorio.lovestatus.networkhandler.NetworkManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListActivity extends AppCompatActivity implements INetworkCallBack, VideoItemClickListener {
    private Utility utility;
    private NetworkManager networkManager = null;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * Holds VideoData entries and, while a page request is pending, a single null placeholder at
     * the tail. The adapter is built on this list, so changes here are followed by a notify call
     * or setAdapter.
     */
    private ArrayList<Object> videoList = new ArrayList<>();
    /**
     * When non-empty, this switches process and videoItemClick into saved-file mode, which skips
     * ads and paging.
     */
    private ArrayList<String> savedVideoList = new ArrayList<>();
    private InterstitialAd mInterstitialAd;
    private AdView adView;
    /**
     * Read by the load-more listener and cleared after a VIDEO_LIST2 reply with fewer than 15
     * items or none.
     */
    private boolean isLoadMore=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        utility = Utility.getInstance();
        networkManager = NetworkManager.getInstance();
        // Order matters: init creates mInterstitialAd and recyclerView, which setListener and
        // process then use.
        init();
        setListener();
        process();
    }

    public void init()
    {
        overridePendingTransition(R.anim.slid_in_right, R.anim.slid_out_left);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.app_name));
        recyclerView = findViewById(R.id.recyclerView);
        // Two items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        //facebook ads
        adView = new AdView(this, getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        // Instantiate the interstitial ad
        mInterstitialAd = new InterstitialAd(this, getString(R.string.fb_interestial_id));

    }

    public void setListener() {
        networkManager.setNetworkCallback(this, this);

        // Set the ad listener
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                //Interstitial ad displayed callback
                utility.logI("Test", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                utility.logI("Test", "Interstitial ad dismissed.");
                // The tap that showed the ad skipped openPlayer, so the player is opened here after
                // dismissal. The next interstitial is also requested so a later tap can show one.
                mInterstitialAd.loadAd();
                if(videoList.size()>0)
                openPlayer();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                utility.logI("Test", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                utility.logI("Test", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                utility.logI("Test", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                utility.logI("Test", "Interstitial ad impression logged!");
            }
        });

        mInterstitialAd.loadAd();

    }

    public void process() {

        if (getIntent().hasExtra("FILE_SAVED_LIST")) {
            savedVideoList = getIntent().getStringArrayListExtra("FILE_SAVED_LIST");
        } else {
            // If neither extra is present, videoList can become null here, which the check below
            // guards against.
            videoList = (ArrayList<Object>) getIntent().getSerializableExtra("VIDEO_LIST");
        }

        if (videoList != null && videoList.size() > 0) {
            setAdapter();
        } else {
            if (savedVideoList.size() > 0) {
                // Saved mode uses a separate adapter with no load-more listener, so no paging
                // happens for saved files.
                VideoListAdapter adapter = new VideoListAdapter(VideoListActivity.this, savedVideoList, "Saved Video");
                adapter.setVideoItemClickListener(this);
                recyclerView.setAdapter(adapter);
            }

        }

        // A fetch starts only when a VIDEO_LIST extra was given but is empty. API version 1 uses
        // the video URL, other versions use base URL 2 with the shared params, and the reply comes
        // back through onResponse.
        if (getIntent().hasExtra("VIDEO_LIST")) {
            if(videoList.size()==0) {
                if(utility.getApiVersion(this)==1)
                    VideoDataDBHelper.getInstance().getVideoList(this, Constants.URL.getVideoUrl());
                else
                    VideoDataDBHelper.getInstance().getApi2VideoList(this, Constants.URL.getBaseUrl2(), utility.getParams());
            }
        }


    }

    @Override
    public void onResponse(String requestType, Object response) {
        utility.progressDialogDismiss();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<VideoData>() {
            }.getType();
            // The response must be a JSON array string; a parse failure lands in the outer catch
            // and is only logged.
            JSONArray jsonArray = new JSONArray((String) response);
            if (requestType.equals("VIDEO_LIST")) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // Each entry is parsed in its own try, so a malformed entry is skipped and
                        // the rest are still added.
                        VideoData videoData = gson.fromJson(String.valueOf((JSONObject) jsonArray.get(i)), type);
                        if (videoData != null)
                            videoList.add(videoData);
                    } catch (Exception ex) {
                        utility.logError(ex);
                    }
                }

                if (videoList != null && videoList.size() > 0) {
                    setAdapter();

                }
            }
            else if(requestType.equals("VIDEO_LIST2"))
            {
                //check last item is null then remove it and load all data and set up for next pagination
                if(videoList.size()>0&&videoList.get(videoList.size()-1)==null)
                {
                    videoList.remove(videoList.size()-1);
                    // After the removal, size() equals the placeholder's old index; for 20 entries
                    // plus the null, index 20 is removed and position 20 is notified.
                    adapter.notifyItemRemoved(videoList.size());
                }

                //parse data and set
                for (int i = 0; i < jsonArray.length(); i++) {
                    VideoData videoData = gson.fromJson(String.valueOf((JSONObject) jsonArray.get(i)), type);
                    // An entry flagged as an error clears the next-page URL, so no further page is
                    // requested.
                    if(videoData!=null&&videoData.isError())
                    {
                        utility.setAlternateUrl(null);
                    }

                    else {
                        // Entries carrying a next link are not shown; only the last entry's link
                        // becomes the next-page URL. For 16 entries whose last one has a link, 15
                        // are added and that link is stored.
                        if (videoData != null && videoData.getNext() == null)
                            videoList.add(videoData);

                        if (jsonArray.length() - 1 == i) {
                            if (videoData != null && videoData.getNext() != null && videoData.getNext().length() > 0) {
                                utility.setAlternateUrl(videoData.getNext());

                            } else {
                                utility.setAlternateUrl(null);
                            }
                        }
                    }
                }

                if(jsonArray.length()>0) {

                    setAdapter();
                    // Fewer than 15 entries is treated as the final page. In the 16-entry example
                    // above, paging stays enabled.
                    isLoadMore = jsonArray.length() >= 15;
                    // Frees the adapter to fire onLoadMore again for the next scroll.
                    adapter.setLoaded();
                }
                else {
                    utility.setAlternateUrl(null);
                    isLoadMore = false;
                }



            }
        } catch (Exception ex) {
            utility.logError(ex);
        }

    }

    @Override
    public void onResponseError(String requestType, VolleyError error, int errorCode) {
        utility.progressDialogDismiss();
        // A failed next page drops its loading placeholder and frees paging once the list has
        // been laid out without it, so the next scroll asks again and that layout does not.
        if (videoList.size() > 0 && videoList.get(videoList.size() - 1) == null) {
            videoList.remove(videoList.size() - 1);
            adapter.notifyItemRemoved(videoList.size());
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setLoaded();
                }
            });
        }
        // Also covers a failed first fetch: with no adapter and an empty list, setAdapter falls
        // back to the bundled asset data.
        setAdapter();

    }

    @Override
    public void onException(Exception e) {
        utility.progressDialogDismiss();
        // As with a response error, this still builds the grid, falling back to asset data if
        // nothing was loaded.
        setAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK, whether leaving by the back key or the toolbar
        // home button.
        setResult(RESULT_OK);
        super.onBackPressed();
        overridePendingTransition(R.anim.slid_in_left, R.anim.slid_out_right);
    }

    @Override
    public void videoItemClick(Object object, int position) {
        // The tapped position goes to shared preferences and is read back by getPrefData for the
        // player intent.
        setPrefData(position);
        if (savedVideoList.size() > 0) {
            Intent intent = new Intent(this, VideoPlayActivity.class);
            intent.putExtra("FILE_SAVED_LIST", savedVideoList);
            intent.putExtra("position", getPrefData());
            startActivity(intent);
        } else {


            // When getAdCounter returns 0, 1 is stored through setAdLoadCounter and the
            // interstitial is shown if it is loaded and still valid; the player then opens from
            // onInterstitialDismissed. Any other counter value stores 0 and opens the player
            // directly.
            if(utility.getAdCounter(this)==0)
            {
                utility.setAdLoadCounter(this,1);
                // Check if interstitial ad is initialized and loaded
                if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()&&!mInterstitialAd.isAdInvalidated()) {
                    mInterstitialAd.show();
                }
                else {
                    openPlayer();
                }
            }
            else
            {
                utility.setAdLoadCounter(this,0);
                openPlayer();
            }



        }
    }

    public void setAdapter() {
        // The adapter is created only once; later calls just refresh it. The asset data is
        // appended when the API version is 1 or nothing has been loaded yet.
        if (adapter == null) {
            if(utility.getApiVersion(this)==1||videoList.size()==0)
            {
                try{
                    JSONArray jsonArray = new JSONArray(loadJSONFromAsset());
                    Gson gson = new Gson();
                    Type type = new TypeToken<VideoData>() {
                    }.getType();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        VideoData videoData = gson.fromJson(String.valueOf((JSONObject) jsonArray.get(i)), type);
                        if (videoData != null)
                            videoList.add(videoData);
                    }
                }catch (Exception ex)
                {
                    utility.logError(ex);
                }
            }

            adapter = new VideoListAdapter(this, videoList, recyclerView);
            adapter.setVideoItemClickListener(this);
            recyclerView.setAdapter(adapter);
            // For API versions other than 1, a trailing entry with a next link is treated as the
            // paging marker: its link is stored and the entry is dropped from the list.
            if(utility.getApiVersion(this)!=1) {
                if (videoList.size() > 0) {
                    VideoData videoData = (VideoData) videoList.get(videoList.size() - 1);
                    if (videoData.getNext() != null) {
                        utility.setAlternateUrl(videoData.getNext());
                        videoList.remove(videoList.size() - 1);
                    }
                }
                adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Adds a null placeholder that the adapter shows while loading. onResponse
                        // or onResponseError removes it before new data is added.
                        if (isLoadMore&&utility.getAlternateUrl() != null) {
                            videoList.add(null);
                            adapter.notifyItemInserted(videoList.size() - 1);
                            VideoDataDBHelper.getInstance().getApi2VideoList(VideoListActivity.this, utility.getAlternateUrl(), utility.getParams());
                        }
                    }
                });
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setPrefData(int position) {
        // Preferences are keyed by the app name string, and the position is stored under
        // "position".
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit();
        editor.putInt("position", position);
        editor.apply();
    }

    public int getPrefData() {
        SharedPreferences prefs = getSharedPreferences(
                getString(R.string.app_name), MODE_PRIVATE);
        return prefs.getInt("position", 0); //0 is the default value
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getAssets().open("data");

            // The whole asset is read in one call, sized by available(). On IOException, null is
            // returned, and the JSON parse in setAdapter then fails inside its own try and is
            // logged.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            utility.logError(ex);
            return null;
        }
        return json;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used by openPlayer. The list is replaced only when the returned
        // one is non-empty and longer; for example, 30 entries here and 45 returned means all 45
        // are shown.
        if (requestCode == 1001&&resultCode==RESULT_OK) {
            ArrayList<Object> objectArrayList=(ArrayList<Object>)data.getSerializableExtra("VIDEO_LIST");
            if(objectArrayList!=null&&objectArrayList.size()>0&&objectArrayList.size()>videoList.size()) {
                videoList.clear();
                videoList.addAll(objectArrayList);
                setAdapter();
            }

        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    public void openPlayer()
    {
        Intent intent = new Intent(VideoListActivity.this, VideoPlayActivity.class);
        // In saved-file mode videoList is empty, so only the position extra is sent.
        if(videoList!=null&&videoList.size()>0) {
            intent.putExtra("VIDEO_LIST", videoList);
        }
        intent.putExtra("position", getPrefData());
        startActivityForResult(intent, 1001);
    }
    @Override
    protected void onDestroy() {
        // Ad views are destroyed before the activity is torn down; the network callback is
        // unregistered last.
        if (adView != null) {
            adView.destroy();
        }
        if(mInterstitialAd!=null)
        mInterstitialAd.destroy();
        super.onDestroy();
        networkManager.unregisterNetworkCallback(this);
    }
}
