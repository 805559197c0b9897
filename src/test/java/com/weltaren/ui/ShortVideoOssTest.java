/*
 * Covers two features end to end: the vertical short-video list, and the object-storage helper
 * that uploads, checks and deletes files. The video test registers three numbered clips under the
 * test server's files path and opens the list from the main screen. It swipes up once, checks that
 * playback moves to the next clip and that the screen releases its players on destroy. The storage
 * test points the helper at a temporary directory through a system property and turns each
 * listener callback into a string. That string carries the file's 1-based index and the total
 * count, so both order and numbering can be compared. Results are polled with waitFor, and
 * callbacks are collected in a thread-safe list.
 */
package com.weltaren.ui;

import android.os.SystemClock;
import android.view.MotionEvent;

import cn.jzvd.Jzvd;
import com.weltaren.*;
import com.weltaren.alibabaoss.*;
import com.weltaren.ui.home.ShortVideoActivity;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The short-video list, and uploads and deletes in object storage. */
public class ShortVideoOssTest extends AppTestCase {

    @Test
    public void shortVideosPlayOneAfterAnotherAndLeavingReleases() {
        // The clip base comes from the configured API URL: its api/ part is replaced, so a base
        // ending in api/ becomes one ending in files/short_video_, followed by 1.mp4 to 3.mp4.
        String files = System.getProperty("weltaren.baseUrl").replace("api/", "files/short_video_");
        for (int i = 1; i <= 3; i++) {
            // Each clip is registered as 15000 ms long with no preparation delay, so the shadow
            // player can play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + i + ".mp4"), new ShadowMediaPlayer.MediaInfo(15000, 0));
        }
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tvOne);
        // The short-video screen is built from the intent that the main screen started, so it gets
        // the same extras.
        var screen = Robolectric.buildActivity(ShortVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        android.view.View list = screen.get().findViewById(R.id.videoPlayRecyclerView);
        waitFor(() -> playing(files + "1.mp4"));
        // The first player is kept so the test can later check that it was reset.
        Jzvd first = Jzvd.CURRENT_JZVD;

        long t = SystemClock.uptimeMillis();
        // The swipe is given in fractions of the list's height, running from 80% down to 20%, so
        // it does not depend on the screen size.
        int x = list.getWidth() / 2, h = list.getHeight();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.8f, 0)); // a swipe up
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, h * 0.5f, 0)); // here the list takes the swipe from the player
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 45, MotionEvent.ACTION_MOVE, x, h * 0.35f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, h * 0.2f, 0));
        waitFor(() -> playing(files + "2.mp4"));
        // Moving to the next clip must return the first player to its normal, unplayed state.
        assertEquals(Jzvd.STATE_NORMAL, first.state);

        Jzvd second = Jzvd.CURRENT_JZVD;
        // Taking the screen through pause, stop and destroy must clear the global current player
        // and reset the second one.
        screen.pause().stop().destroy();
        assertNull(Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_NORMAL, second.state);
    }

    @Test
    public void ossUploadsReportsAndDeletes() throws Exception {
        File root = Files.createTempDirectory("oss").toFile();
        System.setProperty("weltaren.ossRoot", root.getPath());
        File a = file(root, "a.txt", "aaaa"), b = file(root, "b.txt", "bb"), missing = new File(root, "none.txt");
        OssTask oss = new OssTask(RuntimeEnvironment.getApplication(), "dir/");
        List<String> events = new CopyOnWriteArrayList<>();
        OssTask.OnUploadListener listener = new OssTask.OnUploadListener() {
            public void onSuccess(int i, int n, String local, String net) { events.add(i + "/" + n + " ok " + net); }
            // Only the last progress call, where cur equals total, is recorded, which gives one
            // line per file with its size: 4 bytes for a.txt.
            public void onProgress(int i, int n, long cur, long total) { if (cur == total) events.add(i + "/" + n + " " + total); }
            public void onFailure(int i, int n) { events.add(i + "/" + n + " failed"); }
        };
        oss.uploadFile(a, "bucket", "https://cdn/", listener);
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("1/1 4", "1/1 ok https://cdn/dir/a.txt"), events);
        events.clear();
        // none.txt does not exist and sits second of three. It must report 2/3 failed and still
        // let the third file upload.
        oss.uploadFiles(List.of(b, missing, a), "bucket", "p/", listener);
        waitFor(() -> events.size() == 5);
        // Indexes are 1-based, the count of 3 includes the failed file, and each file's final
        // progress comes before its success.
        assertEquals(List.of("1/3 2", "1/3 ok p/dir/b.txt", "2/3 failed", "3/3 4", "3/3 ok p/dir/a.txt"), events);
        // Uploads are stored under root/bucket/folder/name, so the stored bytes can be read back
        // straight from disk.
        assertEquals("bb", Files.readString(new File(root, "bucket/dir/b.txt").toPath()));

        // existFile takes the bucket and the object key, without any URL prefix.
        assertTrue(oss.existFile("bucket", "dir/a.txt"));
        events.clear();
        OssTask.OnDeleteListener deleted = new OssTask.OnDeleteListener() {
            public void onSuccess() { events.add("deleted"); }
            public void onFailure() { events.add("failed"); }
        };
        oss.deleteFile("bucket", "dir/a.txt", deleted);
        waitFor(() -> events.size() == 1);
        oss.deleteFiles("bucket", List.of("dir/b.txt"), deleted);
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("deleted", "deleted"), events);
        assertFalse(oss.existFile("bucket", "dir/a.txt") || oss.existFile("bucket", "dir/b.txt"));
        oss.cancelTask(); // uploads still run after a cancel
        events.clear();
        oss.uploadFiles(List.of(b), "bucket", "p/", listener);
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("1/1 2", "1/1 ok p/dir/b.txt"), events);

        // The batch task is run synchronously through doInBackground. It returns prefix plus name
        // for each file, with no folder between them, and stores each file directly under the
        // bucket.
        assertEquals(List.of("p/a.txt", "p/b.txt"), new OssUploadFilesTask(1, RuntimeEnvironment.getApplication(), List.of(a, b), "store", "p/").doInBackground());
        assertTrue(new File(root, "store/b.txt").isFile());
        assertNull("a failed file fails the task", new OssUploadFilesTask(2, RuntimeEnvironment.getApplication(), List.of(a, missing, b), "store", "q/").doInBackground());
    }

    /** The video of this address plays. */
    private static boolean playing(String url) {
        Jzvd player = Jzvd.CURRENT_JZVD;
        // This is true only while a current player exists, is in the playing state and has exactly
        // this URL as its current source.
        return player != null && player.state == Jzvd.STATE_PLAYING && url.equals(player.jzDataSource.getCurrentUrl());
    }

    private static File file(File dir, String name, String text) throws Exception {
        // Files.writeString returns the written path, which is turned back into a File.
        return Files.writeString(new File(dir, name).toPath(), text).toFile();
    }
}
