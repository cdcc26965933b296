/*
 * Robolectric tests of the screens that use the web, run against a StubWebService bound to the
 * loopback address. Before each test a temporary media folder gets a Sad category of 17 .mp4
 * files, and the service is started on a free port. http.proxyPort is then pointed at that port so
 * the app's requests reach it. After each test the property is restored and the server stopped.
 * Most tests start from firstPage, which opens the web list and waits for the first reply. Some
 * tests call list or download methods directly with hand-made input, to reach cases the folder
 * can't produce.
 */
package com.cynorio.lovestatus;

import static com.cynorio.lovestatus.AppJobsTest.closedPort;
import static com.cynorio.lovestatus.AppJobsTest.item;
import static com.cynorio.lovestatus.AppJobsTest.openList;
import static com.cynorio.lovestatus.AppJobsTest.title;
import static com.cynorio.lovestatus.AppJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.cynorio.lovestatus.CategoryData.VideoData;
import com.cynorio.lovestatus.config.ApplicationClass;
import com.cynorio.lovestatus.config.Constants;
import com.cynorio.lovestatus.config.Utility;
import com.cynorio.lovestatus.dbhelper.VideoDataDBHelper;
import com.cynorio.lovestatus.networkhandler.INetworkCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import webservice.StubWebService;

/** Jobs that call the web, against the stub web service started over a media folder made here. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so every test starts
     * from the same 17 files.
     */
    @Rule
    public TemporaryFolder media = new TemporaryFolder();
    private StubWebService stub;
    private String proxyPort;

    @Before
    public void startStub() throws Exception {
        // 17 videos in Sad: a first page of 15 with a next marker, then a last page of 2.
        File sad = media.newFolder("Sad");
        // This name sorts before every clipNN name, so it is entry 0 of the first page. Its
        // 14-character stem leads to the cut title a_holiday_, and its bytes 7, 7, 7 are what the
        // download test reads back.
        Files.write(new File(sad, "a_holiday_trip.mp4").toPath(), new byte[]{7, 7, 7});
        for (int i = 1; i <= 16; i++) {
            // Each clip holds one byte equal to its number. Index 3 of the sorted list is clip03,
            // so a download of entry 3 must read back {3}.
            Files.write(new File(sad, String.format("clip%02d.mp4", i)).toPath(), new byte[]{(byte) i});
        }
        // Port 0 lets the server take any free port, which getPort reports.
        stub = new StubWebService(0, media.getRoot());
        // Saved so that stopStub can put the property back for later tests.
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
    }

    @After
    public void stopStub() {
        System.setProperty("http.proxyPort", proxyPort);
        stub.stop();
    }

    private static RecyclerView.Adapter<?> adapterOf(Activity list) {
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static VideoListActivity firstPage() throws InterruptedException {
        VideoListActivity list = openList(R.id.btnVideos);
        waitFor(() -> adapterOf(list) != null);
        return list;
    }

    @Test
    public void listShowsFirstPageInTwoColumnGrid() throws Exception {
        VideoListActivity list = firstPage();
        // 15 is one full page. The page's next marker adds no row.
        assertEquals(15, adapterOf(list).getItemCount());
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) list.findViewById(R.id.recyclerView)).getLayoutManager()).getSpanCount());
        // Title rule: an .mp4 title over 10 characters is cut to 10, a shorter one is numbered.
        assertEquals("a_holiday_", title(list, 0));
        // clip01.mp4 is exactly 10 characters long, so it is not cut but numbered by position plus
        // one: position 1 gives Mix Videos2.
        assertEquals("Mix Videos2", title(list, 1));
    }

    @Test
    public void noNetworkShowsErrorAndSendsNoRequest() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline before it sends
        // anything.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VideoListActivity list = openList(R.id.btnVideos);
        assertEquals(list.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        long end = System.currentTimeMillis() + 500;
        // Idling for half a second gives any request that was sent time to come back. An adapter
        // that is still null shows none was answered.
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(adapterOf(list));
    }

    @Test
    public void apiVersionOneListsWebAndBundledVideos() throws Exception {
        // With version 1 the list gets one array of all 17 Sad videos, followed by the 3 bundled
        // ones. That makes 20 rows, with first_rain at index 17.
        Utility.getInstance().setApiVersion(RuntimeEnvironment.getApplication(), 1);
        VideoListActivity list = firstPage();
        // The please-wait dialog was shown for the request and is gone with the reply.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(17 + 3, adapterOf(list).getItemCount());
        assertEquals("first_rain", title(list, 17));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scrollingNearTheEndAppendsTheNextPage() throws Exception {
        VideoListActivity list = firstPage();
        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        // Lays the grid out first, so that scrollBy has rows to move.
        item(list, 0);
        recyclerView.scrollBy(0, 10_000);
        // The loading row stands at the end while the next page is fetched.
        assertEquals(16, adapterOf(list).getItemCount());
        assertEquals(0, adapterOf(list).getItemViewType(15));
        // The tests use view type 0 for the loading row and type 1 for a video. Page 2 holds
        // entries 15 and 16, so replacing the loading row with them gives 15 + 2 = 17 rows.
        waitFor(() -> adapterOf(list).getItemCount() == 17 && adapterOf(list).getItemViewType(16) == 1);
        // Position 16 is clip16.mp4, 10 characters long, so it is numbered 16 + 1.
        assertEquals("Mix Videos17", title(list, 16));
        // That page had fewer than 15 entries: no more loading.
        recyclerView.scrollBy(0, 10_000);
        // The second page held 2 entries, fewer than 15, so another scroll to the end adds no
        // loading row.
        assertEquals(17, adapterOf(list).getItemCount());
    }

    @Test
    public void failedNextPageDropsTheLoadingRowAndAsksAgainOnScroll() throws Exception {
        VideoListActivity list = firstPage();
        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        item(list, 0);
        AtomicInteger sent = new AtomicInteger();
        // Counts every request queued on the app's queue, to prove that the failed page was asked
        // for only once.
        RequestQueue.RequestEventListener counter = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.incrementAndGet();
        };
        RequestQueue queue = ApplicationClass.getInstance().getRequestQueue();
        queue.addRequestEventListener(counter);
        // The next page request now goes to a closed port and fails.
        System.setProperty("http.proxyPort", closedPort());
        recyclerView.scrollBy(0, 10_000);
        assertEquals(16, adapterOf(list).getItemCount());
        // The failure removes the loading row, leaving the 15 first-page rows.
        waitFor(() -> adapterOf(list).getItemCount() == 15);
        // The layout that drops the row asks nothing: only the next scroll does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        queue.removeRequestEventListener(counter);
        assertEquals(1, sent.get());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        // Scrolling up first gives the downward scroll room to move, so it acts as a fresh scroll
        // to the end and asks for page 2 again, now through the working port.
        recyclerView.scrollBy(0, -100);
        recyclerView.scrollBy(0, 10_000);
        waitFor(() -> adapterOf(list).getItemCount() == 17 && adapterOf(list).getItemViewType(16) == 1);
    }

    @Test
    public void pagingEndsOnShortEmptyOrErrorPage() throws Exception {
        VideoListActivity list = firstPage();
        String next = Utility.getInstance().getAlternateUrl();
        // The first page's next marker is kept as Utility's alternate URL, and it points at page
        // 2.
        assertTrue(next.endsWith("?page=2"));
        // Calls the list's callback directly with the next-page tag. An entry with error set
        // clears the alternate URL.
        list.onResponse("VIDEO_LIST2", "[{\"error\":true}]");
        assertNull(Utility.getInstance().getAlternateUrl());

        Utility.getInstance().setAlternateUrl(next);
        // An empty page also clears it.
        list.onResponse("VIDEO_LIST2", "[]");
        assertNull(Utility.getInstance().getAlternateUrl());

        // A short page that still carries next stops paging too.
        list.onResponse("VIDEO_LIST2", "[{\"title\":\"x.mp4\",\"url\":\"u\"},{\"next\":\"" + next + "\"}]");
        assertEquals(next, Utility.getInstance().getAlternateUrl());
        // The one video is appended to the 15, and no loading row stays behind: 16 rows.
        assertEquals(16, adapterOf(list).getItemCount());
        item(list, 0);
        ((RecyclerView) list.findViewById(R.id.recyclerView)).scrollBy(0, 10_000);
        // The page had fewer than 15 entries, so scrolling to the end adds no loading row.
        assertEquals(16, adapterOf(list).getItemCount());
    }

    @Test
    public void tapOpensPlayerAndBackReturnsTheList() throws Exception {
        VideoListActivity list = firstPage();
        item(list, 1).performClick();
        shadowOf(list).getNextStartedActivityForResult();
        // The first web tap sets the ad counter to 1, and the second brings it back to 0.
        assertEquals(1, Utility.getInstance().getAdCounter(list));
        item(list, 2).performClick();
        assertEquals(0, Utility.getInstance().getAdCounter(list));
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(VideoPlayActivity.class.getName(), started.intent.getComponent().getClassName());
        // The position extra carries the tapped index, 2.
        assertEquals(2, started.intent.getIntExtra("position", -1));

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started.intent).setup().get();
        VideoData tapped = (VideoData) ((ArrayList<?>) started.intent.getSerializableExtra("VIDEO_LIST")).get(2);
        // For a web entry, the player's URI is the entry's url, which for index 2 is clip02.mp4.
        assertEquals(tapped.getUrl(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        assertTrue(tapped.getUrl().endsWith("/clip02.mp4"));

        player.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        Intent result = shadowOf(player).getResultIntent();
        // Back returns the same 15-entry list. Receiving it leaves the adapter at 15 rows, with
        // nothing appended twice.
        assertEquals(15, ((ArrayList<?>) result.getSerializableExtra("VIDEO_LIST")).size());
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(15, adapterOf(list).getItemCount());
    }

    @Test
    public void downloadSavesTheVideoAndTellsTheUser() throws Exception {
        VideoListActivity list = firstPage();
        item(list, 0).performClick();
        Intent play = shadowOf(list).getNextStartedActivityForResult().intent;
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        player.findViewById(R.id.btnDownload).performClick();
        // Downloads land in a folder named by R.string.header under external storage. Each file is
        // named by its position, an underscore and the video's file name.
        File folder = new File(Environment.getExternalStorageDirectory(), list.getString(R.string.header));
        File saved = new File(folder, "0_a_holiday_trip.mp4");
        // The download runs in the background. The test waits first for the file, then for the
        // toast that follows it.
        waitFor(() -> saved.exists());
        assertArrayEquals(new byte[]{7, 7, 7}, Files.readAllBytes(saved.toPath()));
        waitFor(() -> player.getString(R.string.download_done).equals(ShadowToast.getTextOfLatestToast()));

        // The titled overload saves under position_title.mp4.
        VideoData video = (VideoData) ((ArrayList<?>) play.getSerializableExtra("VIDEO_LIST")).get(3);
        // Index 3 is clip03.mp4, so the titled file must hold the single byte 3.
        VideoDataDBHelper.getInstance().downloadFile(player, video.getUrl(), Constants.REQUEST_QUEUE_TAG.DOWNLOAD, 3, "Rain");
        File titled = new File(folder, "3_Rain.mp4");
        waitFor(() -> titled.exists());
        assertArrayEquals(new byte[]{3}, Files.readAllBytes(titled.toPath()));

        // A file that can't be written is reported as a failed download.
        assertTrue(new File(folder, "0_a_holiday_trip.mp4").delete() && new File(folder, "0_a_holiday_trip.mp4").mkdir());
        // A directory now holds the target name, so this second download of entry 0 can't write
        // its file.
        player.findViewById(R.id.btnDownload).performClick();
        waitFor(() -> player.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A caller of downloadFile that records what reaches it. */
    static class RecordingCaller extends ContextWrapper implements INetworkCallBack {
        /**
         * -1 means no error has arrived yet. waitFor polls it until the callback sets the status.
         */
        int errorCode = -1;

        RecordingCaller() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onResponse(String tag, Object responseObj) {
        }

        @Override
        public void onResponseError(String tag, VolleyError errorObj, int code) {
            errorCode = code;
        }

        @Override
        public void onException(Exception exception) {
        }
    }

    @Test
    public void downloadOfMissingVideoReportsItsStatus() throws Exception {
        RecordingCaller caller = new RecordingCaller();
        // The media path has no such file, so the service answers 404 for it.
        VideoDataDBHelper.getInstance().downloadFile(caller, "http://apps.statusvideos.example/media/Sad/none.mp4", "DOWNLOAD", 0);
        waitFor(() -> caller.errorCode != -1);
        // The HTTP status reaches the caller unchanged as errorCode.
        assertEquals(404, caller.errorCode);
    }
}
