/*
 * Takes the POSITION, VIDEO_LIST and FILE_SAVED_LIST extras from the starting intent, and picks
 * the source by whether FILE_SAVED_LIST is present. A saved file plays from its path with the
 * download button hidden. A web entry plays from its url, and its button hands that url and the
 * position to VideoDataDBHelper, with this activity as the INetworkCallBack. The three callback
 * methods only turn the download's outcome into a toast. On back, the web list goes back as the
 * result.
 */
package com.cynorio.lovestatus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.cynorio.lovestatus.CategoryData.VideoData;
import com.cynorio.lovestatus.config.Constants;
import com.cynorio.lovestatus.config.Utility;
import com.cynorio.lovestatus.dbhelper.VideoDataDBHelper;
import com.cynorio.lovestatus.networkhandler.INetworkCallBack;
import com.cynorio.lovestatus.networkhandler.NetworkManager;

import java.util.ArrayList;

/**
 * Plays one video of the list it is given: a web video (VIDEO_LIST) by its url, which it can also
 * download, or a saved one (FILE_SAVED_LIST) by its file path.
 */
public class VideoPlayActivity extends AppCompatActivity implements INetworkCallBack {
    /**
     * Kept as a field so onBackPressed can return it. When the activity was opened with a saved
     * list, this is whatever VIDEO_LIST held, possibly null.
     */
    private ArrayList<Object> videoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Defaults to 0 when the extra is missing. The value must be a valid index into whichever
        // list is used, or get throws.
        final int position = getIntent().getIntExtra(Constants.INTENT_KEY.POSITION, 0);
        videoList = (ArrayList<Object>) getIntent().getSerializableExtra(Constants.INTENT_KEY.VIDEO_LIST);
        ArrayList<String> savedVideoList = getIntent().getStringArrayListExtra(Constants.INTENT_KEY.FILE_SAVED_LIST);

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        View btnDownload = findViewById(R.id.btnDownload);
        // The saved list wins when both extras are present. When neither is present, this
        // precondition fails at the web branch, because videoList is then null.
        if (savedVideoList != null) {
            videoView.setVideoPath(savedVideoList.get(position));
            btnDownload.setVisibility(View.GONE);
        } else {
            // The cast requires the web list to hold VideoData entries.
            final VideoData videoData = (VideoData) videoList.get(position);
            videoView.setVideoURI(Uri.parse(videoData.getUrl()));
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position goes along with the url; the tests show the file saved as
                    // position_name, for example 0_a_holiday_trip.mp4.
                    VideoDataDBHelper.getInstance().downloadFile(VideoPlayActivity.this, videoData.getUrl(),
                            Constants.REQUEST_QUEUE_TAG.DOWNLOAD, position);
                }
            });
        }
        videoView.start();
    }

    @Override
    public void onResponse(String tag, Object responseObj) {
        Utility.getInstance().showToast(this, getString(R.string.download_done));
    }

    @Override
    public void onResponseError(String tag, VolleyError errorObj, int errorCode) {
        // The error code is not used, so every failure shows the same toast as an exception does.
        Utility.getInstance().showToast(this, getString(R.string.download_failed));
    }

    @Override
    public void onException(Exception exception) {
        Utility.getInstance().showToast(this, getString(R.string.download_failed));
    }

    @Override
    public void onBackPressed() {
        // VideoListActivity reads the list back in onActivityResult.
        Intent intent = new Intent();
        intent.putExtra(Constants.INTENT_KEY.VIDEO_LIST, videoList);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkManager.getInstance().unregisterNetworkCallback(this);
    }
}
