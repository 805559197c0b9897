/*
 * Tests the programa detail screen: its membership badge, its video, text and voice tabs, and the
 * rules for who may play or copy content. The class runs on a screen 1000dp tall, and before each
 * test the lesson video and three short clips are registered with the shadow player as 3000 ms
 * long. open launches the detail for a programa id and waits until the server's detail has filled
 * the badge. rows waits until the visible tab's list has children. Sign-in state, collection
 * status and membership come from the test server, which the tests also query directly with post
 * to check what it holds.
 */
package com.weltaren.ui.home;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;
import com.weltaren.AppTestCase;
import com.weltaren.R;
import com.weltaren.ui.user.OPenVipActivity;
import com.weltaren.ui.user.UserCollectActivity;
import com.weltaren.views.CustomJzvd.MyJzvdStd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The programa detail with its video, text and voice tabs. */
@Config(qualifiers = "h1000dp")
public class ColumnDetailsTest extends AppTestCase {

    private String files;

    @Before
    public void registerVideos() {
        // Clip URLs share the server's files path, which is the API base with api/ replaced by
        // files/.
        files = System.getProperty("weltaren.baseUrl").replace("api/", "files/");
        for (String name : new String[]{"class.mp4", "short_video_1.mp4", "short_video_2.mp4", "short_video_3.mp4"}) {
            // Each clip is 3000 ms long with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + name), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    @Test
    public void detailShowsCoverAndBadgeAndClosedProgramaOffersVip() {
        ColumnDetailsActivity a = open(2);   // intermediate programa, signed out
        TextView vip = a.findViewById(R.id.tv_vip);
        assertEquals("中级会员", vip.getText().toString());
        assertEquals(Color.parseColor("#3A7BD5"), ((ColorDrawable) vip.getBackground()).getColor());
        ImageView poster = player(a).posterImageView;
        // The poster starts as the placeholder shape. Waiting until it comes from another resource
        // shows that the cover image has loaded.
        waitUntil(() -> shadowOf(poster.getDrawable()).getCreatedFromResId() != R.drawable.shape_video_one);

        rows(a);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));   // the first class is chosen
        assertEquals("请先登录并成为中级会员", toast());
        // A refusal leaves the player without a source and shows the pay bar, whose button opens
        // the VIP purchase screen.
        assertNull(player(a).jzDataSource);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_vip_pay).getVisibility());
        click(a, R.id.tv_vip_pay);
        assertEquals(OPenVipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoTabPagesPlaysCollectsAndReportsOnBack() {
        String[][] sizes = {{"class.mp4", "720", "1280"}, {"short_video_1.mp4", "1280", "720"}};   // portrait, landscape
        for (String[] s : sizes) {
            // The width and height metadata let the screen choose a full-screen orientation: 720
            // by 1280 means portrait, 1280 by 720 means landscape.
            ShadowMediaMetadataRetriever.addMetadata(files + s[0], MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, s[1]);
            ShadowMediaMetadataRetriever.addMetadata(files + s[0], MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, s[2]);
        }
        signIn("13800000003");
        // Collecting programa 1 on the server first makes it show up in the collections list, and
        // the detail is opened from there.
        post("updateUserProgramaCollectStatus", "userId=10003&programaId=1&approveStatus=1");
        UserCollectActivity collect = launch(UserCollectActivity.class);
        RecyclerView collected = collect.findViewById(R.id.recyclerView);
        waitUntil(() -> collected.getAdapter().getItemCount() == 1);
        View row = collected.findViewHolderForAdapterPosition(0).itemView;
        ImageView rowIcon = row.findViewById(R.id.iv_collect);
        // The pressed icon marks a collected programa.
        assertEquals(R.drawable.tik_three_press, resId(rowIcon.getBackground()));
        row.findViewById(R.id.linear_details).performClick();
        ColumnDetailsActivity a = (ColumnDetailsActivity) next(collect);
        RecyclerView list = rows(a);
        // The first page holds 10 classes, and the first one starts selected.
        assertEquals(10, list.getAdapter().getItemCount());
        assertSelected(list, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> player(a).state == Jzvd.STATE_PLAYING);
        assertEquals(files + "class.mp4", player(a).jzDataSource.getCurrentUrl());
        waitUntil(() -> Jzvd.FULLSCREEN_ORIENTATION == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        list.scrollToPosition(9);   // the end of page 1 loads page 2
        // 14 rows means 10 from page 1 plus 4 from page 2.
        waitUntil(() -> list.getAdapter().getItemCount() == 14);

        JZMediaInterface first = player(a).mediaInterface;
        list.scrollToPosition(0);
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertSelected(list, 1);
        // A new media interface instance shows that a new playback started for the second class,
        // rather than the first one resuming.
        waitUntil(() -> player(a).mediaInterface != first && player(a).state == Jzvd.STATE_PLAYING);

        // The programa header plays the intro clip and clears every class selection, and -1
        // matches no row.
        click(a, R.id.linear_lay_programa);
        assertSelected(list, -1);
        waitUntil(() -> (files + "short_video_1.mp4").equals(player(a).jzDataSource.getCurrentUrl())
                && player(a).state == Jzvd.STATE_PLAYING);
        // The intro clip is landscape, so the full-screen orientation follows it.
        waitUntil(() -> Jzvd.FULLSCREEN_ORIENTATION == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        ImageView icon = a.findViewById(R.id.iv_collect);
        assertEquals(R.drawable.tik_three_press, resId(icon.getBackground()));
        click(a, R.id.linear_collect);
        // Uncollecting switches the icon, and the server's collection list for this user becomes
        // empty.
        waitUntil(() -> resId(icon.getBackground()) == R.drawable.tik_three);
        assertTrue(post("selectMyProgramaCollectList", "userId=10003&page=1&pageSize=10").contains("\"data\":[]"));

        click(a, R.id.fullscreen);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // leaves fullscreen only
        assertEquals(Jzvd.SCREEN_NORMAL, player(a).screen);
        assertFalse(a.isFinishing());
        // The second back, now in normal mode, finishes the screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(a.isFinishing());
        // After the detail closes, the collections row's icon shows the uncollected state.
        assertEquals(R.drawable.tik_three, resId(rowIcon.getBackground()));
    }

    @Test
    public void textTabCopiesContentOnlyWhenAllowed() {
        ColumnDetailsActivity open = open(1);   // free programa
        click(open, R.id.linear2);
        TextView content = open.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().startsWith("认识相机的光圈"));
        click(open, R.id.linear_copy);
        assertEquals("已复制", toast());
        assertEquals(content.getText().toString(), clip());

        ColumnDetailsActivity closed = open(3);
        click(closed, R.id.linear2);
        click(closed, R.id.linear_copy);
        assertEquals("请先登录并成为高级会员", toast());
        // The refused copy leaves the clipboard as it was, still holding the free programa's text.
        assertEquals(content.getText().toString(), clip());
    }

    @Test
    public void voiceTabListsTitlesAndCopiesOnlyWhenAllowed() {
        signIn("13800000002");
        ColumnDetailsActivity open = open(15);   // senior programa with three voices
        click(open, R.id.linear3);
        RecyclerView list = rows(open);
        assertEquals(3, list.getAdapter().getItemCount());
        View third = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("名师谈阅读 · 课后音频练习", ((TextView) third.findViewById(R.id.tv_title)).getText().toString());
        third.findViewById(R.id.linear_copy).performClick();
        assertEquals("请升级为高级会员", toast());

        // The same copy succeeds once a user who may play senior programas signs in.
        signIn("13800000001");
        ColumnDetailsActivity allowed = open(15);
        click(allowed, R.id.linear3);
        rows(allowed).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.linear_copy).performClick();
        assertEquals("已复制", toast());
        assertEquals("名师谈阅读 · 课后音频练习", clip());
    }

    @Test
    public void playingFollowsMembershipRule() {
        // phone (null: signed out), programaId (1 free, 2 intermediate, 3 senior), toast or null when it plays
        Object[][] cases = {
                {null, 1, null},
                {null, 3, "请先登录并成为高级会员"},
                {"13800000003", 2, "请升级为中级会员"},
                {"13800000003", 3, "请升级为高级会员"},
                {"13800000002", 2, null},
                {"13800000002", 3, "请升级为高级会员"},
                {"13800000001", 3, null}};
        for (Object[] c : cases) {
            // A null phone keeps the current sign-in state, and no sign-out happens between cases.
            // The signed-out cases therefore have to come before any case that signs in.
            if (c[0] != null) {
                signIn((String) c[0]);
            }
            ColumnDetailsActivity a = open((int) c[1]);
            rows(a);
            click(a, R.id.linear_lay_programa);
            String what = c[0] + " / " + c[1];
            if (c[2] == null) {
                waitUntil(() -> player(a).jzDataSource != null);
                // String.valueOf turns a null URL into text, so the assertion fails with the case
                // label instead of throwing.
                assertTrue(what, String.valueOf(player(a).jzDataSource.getCurrentUrl()).endsWith(".mp4"));
                assertEquals(what, View.GONE, a.findViewById(R.id.linear_vip_pay).getVisibility());
            } else {
                assertEquals(what, c[2], toast());
                assertNull(what, player(a).jzDataSource);
                assertEquals(what, View.VISIBLE, a.findViewById(R.id.linear_vip_pay).getVisibility());
            }
            close(a);
        }
    }

    @Test
    public void tabsWaitForTheDetail() {
        ColumnDetailsActivity a = launchDetail(999);   // the server knows no such programa: the detail never comes
        click(a, R.id.linear2);
        click(a, R.id.linear3);
        click(a, R.id.linear1);
        // The indicators follow the last click, tab 1, but no tab fragment is added while the
        // detail is missing.
        assertEquals(View.VISIBLE, a.findViewById(R.id.view1).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.view3).getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.content_container)).getChildCount());
    }

    private static ColumnDetailsActivity launchDetail(int programaId) {
        // collectStatus 0 opens the detail as not collected.
        return launch(ColumnDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ColumnDetailsActivity.class)
                .putExtra("programaId", programaId).putExtra("collectStatus", 0));
    }

    /** The detail as the collections list opens it, once the server's detail is shown. */
    private static ColumnDetailsActivity open(int programaId) {
        ColumnDetailsActivity a = launchDetail(programaId);
        // The badge gets text only once the server's detail has been shown.
        waitUntil(() -> ((TextView) a.findViewById(R.id.tv_vip)).length() > 0);
        return a;
    }

    /** The list of the tab shown, once it has rows. */
    private static RecyclerView rows(ColumnDetailsActivity a) {
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // Of the fragments that are not hidden and have a view, the last one found sets
                // the list.
                if (!f.isHidden() && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.recyclerView);
                }
            }
            // The wait also needs laid-out rows, not just a list.
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    private static void assertSelected(RecyclerView list, int position) {
        // Pending work is run first, and then every laid-out row must show its select mark exactly
        // when its adapter position equals position.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int at = list.getChildAdapterPosition(row);
            assertEquals("row " + at, at == position, row.findViewById(R.id.iv_select).getVisibility() == View.VISIBLE);
        }
    }

    private static MyJzvdStd player(Activity a) {
        return a.findViewById(R.id.jz_video);
    }

    private static int resId(Drawable d) {
        // Identifies a drawable by the resource it was created from, as recorded by its shadow.
        return shadowOf(d).getCreatedFromResId();
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the current clip.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
