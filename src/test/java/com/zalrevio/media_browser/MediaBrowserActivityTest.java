/*
 * Robolectric tests that start MediaBrowserActivity through its static start method and check the
 * page counter, bars, video player and saving. A loopback HTTP server answers every request with
 * the same bytes, so image saves download real data. A subscriber on the default EventBus collects
 * each MediaEvent, and last reads them back by code. setUp registers both and tearDown undoes
 * them, and every test calls open before it reads any view.
 */
package com.zalrevio.media_browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpServer;
import com.zalrevio.media_browser.bean.BottomBarConfig;
import com.zalrevio.media_browser.bean.MediaBrowserConfig;
import com.zalrevio.media_browser.bean.MediaBrowserSource;
import com.zalrevio.media_browser.event.MediaEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserActivityTest {
    /**
     * The body of every response; a saved image must hold exactly these ten bytes.
     */
    private static final byte[] JPEG = "jpeg bytes".getBytes();
    /**
     * Copy-on-write, so onMediaEvent can add while last iterates without a
     * ConcurrentModificationException.
     */
    private final List<MediaEvent> events = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ActivityController<MediaBrowserActivity> controller;
    private MediaBrowserActivity activity;

    /**
     * With EventBus's default thread mode this runs on whichever thread posted the event.
     */
    @Subscribe
    public void onMediaEvent(MediaEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws IOException {
        EventBus.getDefault().register(this);
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so any name under /m/ gets status 200, the exact
        // length and the same bytes.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, JPEG.length);
            exchange.getResponseBody().write(JPEG);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/m/" + name;
    }

    private static MediaBrowserSource source(String image, String video, String desc) {
        MediaBrowserSource source = new MediaBrowserSource();
        source.setImageSource(image);
        source.setVideoSource(video);
        source.setImageDesc(desc);
        return source;
    }

    /**
     * Builds a config with long-press saving on and the bottom bar flag given, then starts the
     * browser from a plain Activity the way a caller would. It runs the recorded intent through
     * setup. Calling it again replaces controller and activity.
     */
    private void open(int index, boolean showBottomBar, MediaBrowserSource... sources) {
        MediaBrowserConfig config = new MediaBrowserConfig();
        config.setCanLongPressWithSave(true);
        BottomBarConfig bottomBar = new BottomBarConfig();
        bottomBar.setShow(showBottomBar);
        config.setBottomBar(bottomBar);
        Activity caller = Robolectric.setupActivity(Activity.class);
        MediaBrowserActivity.start(caller, new ArrayList<>(Arrays.asList(sources)), index, config);
        // getNextStartedActivity hands over the intent that start recorded, so the browser gets
        // the same extras a real launch would.
        controller = Robolectric.buildActivity(MediaBrowserActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads the counter, for example "1/2" for the first of two pages.
     */
    private String pageNumber() {
        return ((TextView) view(R.id.page_number)).getText().toString();
    }

    /**
     * Clicks save and polls up to 500 times at 10 ms, about five seconds, until the progress view
     * hides. Each round lets the main looper run what background work posted to it.
     */
    private void saveAndWait() throws InterruptedException {
        view(R.id.save_btn).performClick();
        // Progress shows as soon as the click lands, before the save has finished.
        assertEquals(View.VISIBLE, view(R.id.save_progress).getVisibility());
        for (int i = 0; i < 500 && view(R.id.save_progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            // Without idling the main looper, UI updates posted by the save would never run and
            // the loop would time out.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, view(R.id.save_progress).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.save_btn).getVisibility());
    }

    /**
     * Returns the obj of the latest event with this code. "none" marks "no such event", so
     * assertNull proves that an event with a null obj was posted.
     */
    private Object last(int code) {
        Object obj = "none";
        for (MediaEvent event : events) {
            if (event.code == code) {
                obj = event.obj;
            }
        }
        return obj;
    }

    @Test
    public void pagesAndImageSave() throws Exception {
        // A served image with a description, then a local video path with none.
        open(0, true, source(url("a.jpg"), null, "第一张"), source(null, "/sdcard/b.mp4", null));
        // Opening posts code 1 with a null obj.
        assertNull(last(1));
        assertEquals("1/2", pageNumber());
        assertEquals(View.VISIBLE, view(R.id.bottom_bar).getVisibility());
        assertEquals("第一张", ((TextView) view(R.id.image_description)).getText().toString());

        saveAndWait();
        File saved = new File(Environment.getExternalStorageDirectory(), "mysoft/a.jpg");
        // Code 5 carries the absolute path of the saved file.
        assertEquals(saved.getAbsolutePath(), last(5));
        assertArrayEquals(JPEG, Files.readAllBytes(saved.toPath()));
        // A fresh download is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        ((ViewPager) view(R.id.view_pager)).setCurrentItem(1);
        assertEquals("2/2", pageNumber());
        assertEquals(View.GONE, view(R.id.bottom_bar).getVisibility());
        activity.onBackPressed();
        // Back posts code 4 with a null obj.
        assertNull(last(4));
    }

    @Test
    public void videoPageCreatesPlayerWhenVisibleAndSavesLocalVideo() throws Exception {
        // A real temp file, so saving a local video has an existing file to report.
        File video = File.createTempFile("clip", ".mp4");
        open(0, true, source(url("a.jpg"), null, null), source(null, video.getAbsolutePath(), null));
        PlayerView playerView = (PlayerView) view(R.id.player_view);
        // No player exists until the video page is shown.
        assertNull(playerView.getPlayer());

        ViewPager pager = (ViewPager) view(R.id.view_pager);
        pager.setCurrentItem(1);
        assertNotNull(playerView.getPlayer());
        view(R.id.play_btn).performClick();
        // The play button starts playback, and leaving the page pauses it.
        assertTrue(playerView.getPlayer().getPlayWhenReady());
        pager.setCurrentItem(0);
        assertFalse(playerView.getPlayer().getPlayWhenReady());

        pager.setCurrentItem(1);
        saveAndWait();
        // A local video is reported at its own path rather than copied under mysoft.
        assertEquals(video.getAbsolutePath(), last(5));
    }

    @Test
    public void saveAfterRecreationSavesTheShownPage() throws Exception {
        open(0, true, source(url("a.jpg"), null, null));
        // recreate rebuilds the activity; reassigning activity makes view() read the new instance.
        activity = controller.recreate().get();
        saveAndWait();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "mysoft/a.jpg").getAbsolutePath(), last(5));
    }

    @Test
    public void indexIsClamped() {
        MediaBrowserSource a = source("/a.jpg", null, null);
        // Index 5 with three pages shows the last page, and -1 shows the first.
        open(5, false, a, a, a);
        assertEquals("3/3", pageNumber());
        open(-1, false, a, a, a);
        assertEquals("1/3", pageNumber());
    }

    @Test
    public void tapTogglesBarsAndVideoControllerDrivesTopBar() {
        open(0, false, source("/a.jpg", null, null), source(null, "/b.mp4", null));
        // The first fragment's root view is the image page that takes taps.
        View image = activity.getSupportFragmentManager().getFragments().get(0).getView();
        image.performClick();
        assertEquals(View.GONE, view(R.id.top_bar).getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, view(R.id.top_bar).getVisibility());
        // The bottom bar stays hidden on this page because open passed false.
        assertEquals(View.GONE, view(R.id.bottom_bar).getVisibility());

        ((ViewPager) view(R.id.view_pager)).setCurrentItem(1);
        ((PlayerView) view(R.id.player_view)).hideController();
        // Hiding the video controller also hides the top bar.
        assertEquals(View.GONE, view(R.id.top_bar).getVisibility());
    }

    @Test
    public void unreachableUrlEndsInError999() throws Exception {
        // With the server stopped the download fails, and code 2 carries 999.
        server.stop(0);
        open(0, true, source(url("gone.jpg"), null, null));
        saveAndWait();
        assertEquals(999, last(2));
    }

    @Test
    public void completeFileIsNotDownloadedAgain() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "mysoft/a.jpg");
        saved.getParentFile().mkdirs();
        // Ten bytes, the same length as JPEG but different content, so unchanged bytes afterwards
        // show that no download overwrote the file.
        byte[] old = "old  bytes".getBytes();
        Files.write(saved.toPath(), old);
        open(0, true, source(url("a.jpg"), null, null));
        saveAndWait();
        assertEquals(saved.getAbsolutePath(), last(5));
        assertArrayEquals(old, Files.readAllBytes(saved.toPath()));
        // A file that is already in place is not passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }
}
