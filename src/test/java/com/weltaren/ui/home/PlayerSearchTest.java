/*
 * Robolectric tests for the swipe player, TikTalkActivity, opened from a grid card, from a search
 * card or straight from a seeded cache, and for the programa search screen. registerVideos gives
 * ShadowMediaPlayer three files so videos can reach the playing state. Each check reads the single
 * page on screen: its title, its video URL, and whether it plays or shows the membership lock for
 * the signed-in user. swipeUp sends a synthetic finger drag and, in the player, waits until the
 * new page has either started its own video or shown its lock, so later checks do not see a page
 * that is still changing.
 */
package com.weltaren.ui.home;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import cn.jzvd.Jzvd;
import com.tencent.mmkv.MMKV;
import com.weltaren.AppHolder;
import com.weltaren.AppTestCase;
import com.weltaren.R;
import com.weltaren.ui.user.OPenVipActivity;
import com.weltaren.views.CustomJzvd.JzvdStdTikTok;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The swipe player (from the grid and from search) and the programa search. */
public class PlayerSearchTest extends AppTestCase {
    /**
     * Base address of the test videos, made from the weltaren.baseUrl property by replacing api/
     * with files/.
     */
    private String files;

    @Before
    public void registerVideos() {
        files = System.getProperty("weltaren.baseUrl").replace("api/", "files/");
        for (int i = 1; i <= 3; i++) {
            // Robolectric's media player shadow needs media info for each source it is asked to
            // play. Each file is given a 60000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "short_video_" + i + ".mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @Test
    public void gridCardOpensPlayerThatPlaysSwipesLoadsMoreAndBackScrollsGrid() {
        signIn("13800000002"); // intermediate member: types 3 and 2 play
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView grid = firstGrid(home);
        // The tap opens the player at card 3, Excel 表格速成, a type 3 video that this member can
        // play.
        TikTalkActivity player = tapCard(home, grid, 3);
        assertPlays(player, "Excel 表格速成", "short_video_1.mp4"); // type 3
        swipeUp(player);
        assertPlays(player, "英语口语三十天", "short_video_2.mp4"); // type 2
        swipeUp(player);
        assertLocked(player, "素描基础", "高级会员 点击开通会员"); // type 1
        // The first two swipes went from card 3 to card 5; these four reach card 9, the last card
        // of the 10-card page.
        for (int i = 0; i < 4; i++) {
            swipeUp(player);
        }
        assertPlays(player, "时间管理方法", "short_video_1.mp4");
        swipeUp(player); // pulled up on the last page: the player and the grid load their next pages
        // One swipe past the last card loads the next page in both the player and the grid behind
        // it; the grid goes from 10 to 11 cards.
        waitUntil(() -> pages(player).getAdapter().getItemCount() == 14 && grid.getAdapter().getItemCount() == 11);
        swipeUp(player);
        assertPlays(player, "PPT 设计入门", "short_video_2.mp4");
        assertNull(grid.findViewHolderForAdapterPosition(10));

        JzvdStdTikTok video = pageInView(player, "PPT 设计入门").findViewById(R.id.jzvdStdTikTok);
        video.gotoScreenFullscreen();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // leaves fullscreen only
        assertEquals(Jzvd.SCREEN_NORMAL, video.screen);
        assertFalse(player.isFinishing());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(player.isFinishing());
        assertTrue(grid.findViewHolderForAdapterPosition(10).itemView.isShown());
    }

    @Test
    public void membershipDecidesWhatPlaysAndLockedPagesOfferMembership() {
        signIn("13800000003"); // free: type 3 plays
        // openPlayer's position also picks the identity type, so position 0 is a type 3 video and
        // position 2 a type 1 video.
        assertPlays(openPlayer(0), "零基础学摄影", "short_video_1.mp4");
        signIn("13800000001"); // senior: type 1 plays
        assertPlays(openPlayer(2), "Python 编程第一课", "short_video_3.mp4");

        // Clearing the in-memory user signs out for the player without a server call.
        AppHolder.getInstance().setUserInfo(null);
        TikTalkActivity player = openPlayer(1);
        assertLocked(player, "手机剪辑入门", "中级会员 点击开通会员");
        // While signed out, each of the five controls answers with the same sign-in toast and no
        // other action.
        for (int id : new int[]{R.id.rl_start_video_flag, R.id.tv_open_vip, R.id.linear_one, R.id.linear_two, R.id.linear_three}) {
            click(player, id);
            assertEquals("请先登录", toast());
        }

        signIn("13800000003");
        player = openPlayer(1);
        assertLocked(player, "手机剪辑入门", "中级会员 点击开通会员");
        click(player, R.id.rl_start_video_flag);
        assertEquals("中级会员专享 请先开通会员", toast());
        click(player, R.id.tv_open_vip);
        // For a free member, opening membership starts OPenVipActivity and closes the player.
        assertEquals(OPenVipActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void signedInActionsCollectMarkStudiedCopyAndOpenDetails() {
        String userId = signIn("13800000001").getUserId();
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView grid = firstGrid(home);
        TikTalkActivity player = tapCard(home, grid, 0);

        click(player, R.id.tv_programaNo);
        assertEquals("已复制", toast());
        assertEquals("WL0001", player.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        toggle(player, R.id.linear_two, R.id.tv_collect, "已收藏", R.id.iv_two, R.drawable.tik_three_press);
        // The collection is checked on the server itself, not only on the label.
        assertTrue(post("selectMyProgramaCollectList", "userId=" + userId).contains("WL0001"));
        toggle(player, R.id.linear_two, R.id.tv_collect, "收藏", R.id.iv_two, R.drawable.tik_three);
        assertFalse(post("selectMyProgramaCollectList", "userId=" + userId).contains("WL0001"));
        // After marking the video studied, the label offers 取消已学 and the icon becomes tik_two.
        toggle(player, R.id.linear_three, R.id.tv_study, "取消已学", R.id.iv_three, R.drawable.tik_two);
        assertTrue(post("selectUserProgramaList", "userId=" + userId).contains("WL0001"));
        // The grid behind the player updates its finished mark for card 0 without a refresh.
        assertEquals(View.VISIBLE, finishedMark(grid));
        toggle(player, R.id.linear_three, R.id.tv_study, "已学", R.id.iv_three, R.drawable.tik_one);
        assertFalse(post("selectUserProgramaList", "userId=" + userId).contains("WL0001"));
        assertEquals(View.INVISIBLE, finishedMark(grid));

        click(player, R.id.linear_one);
        Intent details = shadowOf(player).getNextStartedActivity();
        assertEquals(ColumnDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the programa id 1 of card 0, and the player closes.
        assertEquals(1, details.getIntExtra("programaId", 0));
        assertTrue(player.isFinishing());
    }

    @Test
    public void searchNeedsKeywordShowsMatchesInPagesAndCardOpensPlayer() {
        HomeActivity home = launch(HomeActivity.class);
        firstGrid(home);
        click(home, R.id.linear_search);
        SearchResourceActivity search = (SearchResourceActivity) next(home);
        click(search, R.id.tv_search);
        // An empty keyword stops the search with a toast before any request is made.
        assertEquals("请输入搜索内容", toast());

        ((EditText) search.findViewById(R.id.et_content)).setText("与");
        click(search, R.id.tv_search);
        RecyclerView cards = search.findViewById(R.id.recyclerView);
        waitUntil(() -> cards.getAdapter().getItemCount() == 10);
        swipeUp(search);
        swipeUp(search);
        // Pages of ten: 10 cards from the first page plus 9 from the second give 19. The short
        // second page marks the end of the results.
        waitUntil(() -> cards.getAdapter().getItemCount() == 19);
        swipeUp(search); // the last page was short: no more requests
        pause();
        assertEquals(19, cards.getAdapter().getItemCount());

        TikTalkActivity player = tapCard(search, cards, 18);
        // A player opened from search carries flag 2; one opened from the grid carries 1.
        assertEquals(2, player.getIntent().getIntExtra("flag", 0));
        assertPlays(player, "急救常识", "short_video_2.mp4");
        // Card 18 is the last result, and the swipe asks for no further page, so the list stays at
        // 19.
        swipeUp(player); // a player opened from search does not page on
        pause();
        assertEquals(19, pages(player).getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.et_content)).setText("摄影"); // another keyword while results show
        click(search, R.id.tv_search);
        // A new keyword replaces the earlier results instead of adding to them, leaving 2 cards.
        waitUntil(() -> cards.getAdapter().getItemCount() == 2);
    }

    private static TikTalkActivity tapCard(Activity screen, RecyclerView cards, int position) {
        // The card must already have a view holder; findViewHolderForAdapterPosition returns null
        // for a position that is not laid out.
        cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linear_details).performClick();
        return (TikTalkActivity) next(screen);
    }

    /** Opens the player as the grid does, on the first page of the first column's programas. */
    private static TikTalkActivity openPlayer(int position) {
        String json = post("selectProgramaList", "programaType=1&programaTwoType=11&page=1&pageSize=10");
        // Stores the reply's data under the same MMKV key the grid writes, which the player reads
        // its list from.
        MMKV.defaultMMKV().encode("com.weltaren_sp_cache_video_info", JsonParser.parseString(json).getAsJsonObject().get("data").toString());
        // page 2 is the next page to fetch. identityType comes from {3, 2, 1} by position, so
        // position 1 gets type 2.
        Intent intent = new Intent().putExtra("position", position).putExtra("programType", "1").putExtra("page", 2)
                .putExtra("index", 0).putExtra("flag", 1).putExtra("identityType", new int[]{3, 2, 1}[position]);
        return launch(TikTalkActivity.class, intent);
    }

    private void assertPlays(TikTalkActivity player, String title, String file) {
        View page = pageInView(player, title);
        JzvdStdTikTok video = page.findViewById(R.id.jzvdStdTikTok);
        // Waits both for the playing state and for this page's video to be Jzvd.CURRENT_JZVD.
        waitUntil(() -> video.state == Jzvd.STATE_PLAYING && Jzvd.CURRENT_JZVD == video);
        assertEquals(files + file, video.jzDataSource.getCurrentUrl());
        assertEquals(View.GONE, page.findViewById(R.id.rl_start_video_flag).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_open_vip).getVisibility());
        // The seek bar is checked only after the looper has run for another 500 ms.
        settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.seekBar).getVisibility());
    }

    private static void assertLocked(TikTalkActivity player, String title, String banner) {
        View page = pageInView(player, title);
        // Lets time pass first, so a video that was going to start would have started before the
        // state is checked.
        pause();
        assertNotEquals(Jzvd.STATE_PLAYING, ((JzvdStdTikTok) page.findViewById(R.id.jzvdStdTikTok)).state);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_start_video_flag).getVisibility());
        TextView openVip = page.findViewById(R.id.tv_open_vip);
        assertEquals(View.VISIBLE, openVip.getVisibility());
        assertEquals(banner, openVip.getText().toString());
    }

    private static View pageInView(TikTalkActivity player, String title) {
        // Exactly one child means the pager has come to rest on a single page, so child 0 is that
        // page.
        assertEquals(1, pages(player).getChildCount());
        View page = pages(player).getChildAt(0);
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        return page;
    }

    /** Taps an action and waits for its label; its icon follows. */
    private static void toggle(Activity player, int button, int labelId, String label, int iconId, int icon) {
        click(player, button);
        // The label changes only after the server replies, so the test waits for it and then
        // checks the icon.
        waitUntil(() -> ((TextView) player.findViewById(labelId)).getText().toString().equals(label));
        assertEquals(icon, shadowOf(player.findViewById(iconId).getBackground()).getCreatedFromResId());
        settle();
    }

    /** The finished mark on the grid's first card. */
    private static int finishedMark(RecyclerView grid) {
        return grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_finish).getVisibility();
    }

    private static RecyclerView pages(TikTalkActivity player) {
        return player.findViewById(R.id.recyclerView);
    }

    /** The loaded grid of the first column of the first home tab. */
    private static RecyclerView firstGrid(HomeActivity home) {
        Fragment homeTab = home.getSupportFragmentManager().getFragments().get(0);
        // The home fragment adds its type-tab fragments only after the server's tab list arrives.
        waitUntil(() -> !homeTab.getChildFragmentManager().getFragments().isEmpty());
        Fragment firstTab = homeTab.getChildFragmentManager().getFragments().get(0);
        settle();
        // Takes the first child of the first type tab, the first column's grid, and reads its
        // RecyclerView.
        RecyclerView grid = firstTab.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        waitUntil(() -> grid.getAdapter().getItemCount() == 10);
        settle();
        return grid;
    }

    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void pause() {
        // Adds a 300 ms SystemClock.sleep before the usual 500 ms looper run.
        SystemClock.sleep(300);
        settle();
    }

    /** A finger drawn up the screen. */
    private static void swipeUp(Activity activity) {
        View view = activity.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // The drag runs from 80% to 20% of the view's height. For a 1000 px view that is 800 to
        // 200 in ten moves of 60 px, 10 ms apart, with UP at 110 ms.
        float x = view.getWidth() / 2f, from = view.getHeight() * 0.8f, to = view.getHeight() * 0.2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
        settle();
        if (activity instanceof TikTalkActivity) {
            // wait for the page's own video (or its lock): a late reply would start it on the next page
            View page = pages((TikTalkActivity) activity).getChildAt(0);
            // The wait ends when either the lock overlay shows or this page's video has become the
            // current one.
            waitUntil(() -> page.findViewById(R.id.rl_start_video_flag).getVisibility() == View.VISIBLE
                    || Jzvd.CURRENT_JZVD == page.findViewById(R.id.jzvdStdTikTok));
        }
    }
}
