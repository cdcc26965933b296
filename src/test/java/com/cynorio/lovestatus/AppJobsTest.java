/*
 * Robolectric tests that drive the real activities without a reachable web service. Most tests
 * build MainActivity, click a button, and build VideoListActivity from the intent it started. The
 * static helpers here are also imported by WebJobsTest. waitFor lets Volley replies from
 * background threads reach the main looper. item makes a row exist before it is read. closedPort
 * gives a port that makes requests fail once http.proxyPort points at it. http.proxyPort is a
 * JVM-wide property, so a test that changes it restores it in finally.
 */
package com.cynorio.lovestatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.lovestatus.config.ApplicationClass;
import com.cynorio.lovestatus.config.Utility;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Jobs that need no web service: start, saved videos, back, ads, and the fallback when the web fails. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /** Idles the main looper until the condition holds, while Volley works in the background. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The ten-second limit turns a condition that never holds into a failed assertion instead
        // of a hung test.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper, which is where replies get delivered. The
            // sleep gives the network threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The launcher's button clicked, and the list it starts opened. */
    static VideoListActivity openList(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup runs create, start and resume, so the list's own onCreate work, including any
        // request, begins here.
        return Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
    }

    /** The row at position, scrolled into view. */
    static View item(Activity list, int position) {
        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        // An off-screen row has no view holder, and findViewHolderForAdapterPosition would return
        // null. Scrolling and then idling lays the row out first.
        recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A port where nothing listens, for the JVM's proxy when a request is to fail. */
    static String closedPort() throws IOException {
        // Port 0 asks the system for any free port. The socket is closed on return, so nothing
        // listens on the port that is handed back.
        try (ServerSocket closed = new ServerSocket(0)) {
            return String.valueOf(closed.getLocalPort());
        }
    }

    static String title(Activity list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.txtVideoName)).getText().toString();
    }

    @Test
    public void startOpensLauncherThatReachesBothLists() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationClass);
        // Checks that the manifest's ApplicationClass is the running application and that Utility
        // already reports a positive screen width.
        assertTrue(Utility.getInstance().getDeviceWidth() > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnVideos).performClick();
        Intent videos = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), videos.getComponent().getClassName());
        assertTrue(((ArrayList<?>) videos.getSerializableExtra("VIDEO_LIST")).isEmpty());
        main.findViewById(R.id.btnSavedVideos).performClick();
        Intent saved = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), saved.getComponent().getClassName());
        assertTrue(saved.hasExtra("FILE_SAVED_LIST"));
    }

    @Test
    public void savedVideoIsListedAndPlaysWithoutAd() throws Exception {
        // With this file in the app folder, the saved list has at least one entry to show and
        // play.
        File video = new File(Utility.getInstance().getAppDir(), "0_clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        VideoListActivity list = openList(R.id.btnSavedVideos);
        // A saved row is titled by its number, not by its file name: entry 0 shows "Saved Video
        // 1".
        assertEquals("Saved Video 1", title(list, 0));

        item(list, 0).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // A saved-video tap leaves the ad counter at 0, while the first web tap in WebJobsTest
        // raises it to 1.
        assertEquals(0, Utility.getInstance().getAdCounter(list));
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        VideoView videoView = player.findViewById(R.id.videoView);
        // The player plays a saved entry by path, not by URI, and hides the download button.
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        assertEquals(View.GONE, player.findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void upFromListReturnsOkWithSlide() {
        VideoListActivity list = openList(R.id.btnSavedVideos);
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Up on the list finishes it with RESULT_OK and requests the slid_in_left enter animation.
        assertEquals(R.anim.slid_in_left, shadowOf(list).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void listShowsBannerAd() {
        VideoListActivity list = openList(R.id.btnSavedVideos);
        LinearLayout banner = list.findViewById(R.id.banner_container);
        // The list adds the Facebook AdView as the banner container's first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void failedRequestShowsBundledVideos() throws Exception {
        // The JVM's proxy points at a port where nothing listens, so the request fails.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", closedPort());
        try {
            VideoListActivity list = openList(R.id.btnVideos);
            RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
            // The adapter is only set once the failed request has been handled, so its presence
            // marks the end of the wait.
            waitFor(() -> recyclerView.getAdapter() != null);
            // After the failure the list shows three bundled entries, the first titled first_rain.
            assertEquals(3, recyclerView.getAdapter().getItemCount());
            assertEquals("first_rain", title(list, 0));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }
}
