/*
 * Gives the launcher two buttons, and each one starts VideoListActivity with a different extra.
 * The web button passes an empty VIDEO_LIST. The saved button passes FILE_SAVED_LIST, which holds
 * the absolute paths of the regular files in Utility's app folder.
 */
package com.cynorio.lovestatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cynorio.lovestatus.config.Constants;
import com.cynorio.lovestatus.config.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * Launcher: opens the web video list, or the list of videos saved in the app's folder.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnVideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list makes VideoListActivity fetch the videos.
                Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                intent.putExtra(Constants.INTENT_KEY.VIDEO_LIST, new ArrayList<Object>());
                startActivity(intent);
            }
        });
        findViewById(R.id.btnSavedVideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> savedVideoList = new ArrayList<>();
                // listFiles returns null when the folder is missing or unreadable. The null check
                // then leaves the list empty, and the list screen still opens.
                File[] files = Utility.getInstance().getAppDir().listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Subfolders are skipped. The order is whatever listFiles returns, which
                        // Java does not specify.
                        if (file.isFile())
                            savedVideoList.add(file.getAbsolutePath());
                    }
                }
                Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                intent.putExtra(Constants.INTENT_KEY.FILE_SAVED_LIST, savedVideoList);
                startActivity(intent);
            }
        });
    }
}
