/*
 * Robolectric tests that drive the start screen, the home bottom tabs, the home type tabs and the
 * programa grid through real views: each test launches an activity, runs the main looper, taps
 * views or sends synthetic touches, then checks views, toasts and started intents. home() goes
 * from the start screen to the home activity by agreeing to the consent dialog. page() and grid()
 * go down through the nested pagers to the ColumnFragment on screen, and find() searches the view
 * tree depth first. One test rewrites the static Constants.selectProgramaList, and restoreListUrl
 * sets it back after every test so later tests use the real list address.
 */
package com.weltaren.ui.home;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tencent.mmkv.MMKV;
import com.weltaren.AppHolder;
import com.weltaren.AppTestCase;
import com.weltaren.R;
import com.weltaren.StartActivity;
import com.weltaren.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, bottom tabs, home type tabs and the programa grid. */
public class HomeTabsTest extends AppTestCase {

    /**
     * Holds the real list URL only after a test has replaced it; it stays null in tests that never
     * touch Constants.
     */
    private String listUrl;

    @After
    public void restoreListUrl() {
        // The null check makes the restore a no-op for tests that kept the default URL.
        if (listUrl != null) {
            Constants.selectProgramaList = listUrl;
        }
    }

    @Test
    public void startAsksConsentOnceThenGoesHomeWithCachedUser() {
        // First run: the consent dialog is not up at 1100 ms but is at 1200 ms. Tapping disagree
        // finishes the start screen without starting anything.
        StartActivity start = launch(StartActivity.class);
        pass(1100);
        assertNull(start.findViewById(R.id.tv_two));
        pass(100);
        click(start, R.id.tv_one);                     // disagree
        assertTrue(start.isFinishing());
        assertNull(started(start));

        String userId = signIn("13800000002").getUserId();
        AppHolder.getInstance().setUserInfo(null);
        start = launch(StartActivity.class);
        pass(1200);
        click(start, R.id.tv_two);                     // agree
        assertTrue(start.isFinishing());
        assertEquals(HomeActivity.class.getName(), started(start).getComponent().getClassName());

        AppHolder.getInstance().setUserInfo(null);
        start = launch(StartActivity.class);
        pass(1200);
        assertNull(start.findViewById(R.id.tv_two));
        assertEquals(HomeActivity.class.getName(), started(start).getComponent().getClassName());
        assertEquals(userId, AppHolder.getInstance().getUserInfo().getUserId());

        // A back press before the splash delay ends stops home from opening even after the full
        // 1200 ms pass.
        start = launch(StartActivity.class);
        back(start);                                   // back during the splash: home does not open
        pass(1200);
        assertNull(started(start));
    }

    @Test
    public void bottomTabsGateDigitalAndChatAndMarkTheSelectedTab() {
        // While signed out, the digital and chat tabs show the sign-in toast and never create
        // their fragments, and the home tab stays marked.
        HomeActivity home = home();
        click(home, R.id.ll_bottom_bar_digital);
        assertEquals("请先登录", toast());
        assertNull(home.digitalFragment);
        click(home, R.id.ll_bottom_bar_chat);
        assertNull(home.chatFragment);
        // Two toasts, one for each gated tap, so neither tab shows it twice or skips it.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTab(home, "home", R.drawable.home_press, true);

        click(home, R.id.ll_bottom_bar_user);
        assertTrue(home.userFragment.isVisible() && home.homeFragment.isHidden());
        assertTab(home, "user", R.drawable.user_press, true);
        assertTab(home, "home", R.drawable.home_normal, false);
        click(home, R.id.ll_bottom_bar_home);
        assertTrue(home.homeFragment.isVisible() && home.userFragment.isHidden());
        assertTab(home, "user", R.drawable.user_normal, false);

        // Signing in while home is open is enough; the gate is checked on each tap, not only at
        // launch.
        signIn("13800000001");
        click(home, R.id.ll_bottom_bar_chat);
        assertTrue(home.chatFragment.isVisible());
        assertTab(home, "chat", R.drawable.tab_icon_dialogue_selected, true);
        click(home, R.id.ll_bottom_bar_digital);
        assertTrue(home.digitalFragment.isVisible());
        // Opening the digital tab hides linear_lay.
        assertEquals(View.GONE, home.findViewById(R.id.linear_lay).getVisibility());
        assertTab(home, "chat", R.drawable.tab_icon_dialogue, false);
    }

    @Test
    public void twoBackPressesWithinTwoSecondsLeave() throws InterruptedException {
        HomeActivity home = home();
        back(home);
        assertEquals("再按一次退出程序", toast());
        Thread.sleep(2100);                            // the app times the presses by the wall clock
        // This press comes 2100 ms after the first, so it falls outside the two-second window and
        // only starts a new one; the next press, 1000 ms later, falls inside it and finishes the
        // activity.
        back(home);
        assertFalse(home.isFinishing());
        Thread.sleep(1000);
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeTabsComeFromTheServerWithSubTabs() {
        HomeActivity home = home();
        View top = home.homeFragment.magicIndicator;
        // Tab titles arrive from the server, so the test waits for them before reading the
        // indicator.
        waitUntil(() -> text(top, "生活技能") != null);
        assertNotNull(text(top, "行业资讯"));
        SecondHomeFragment first = page(home, 0);
        assertEquals(View.VISIBLE, first.linearIndicator.getVisibility());
        waitUntil(() -> cards(grid(first)) == 10);
        assertNotNull(text(grid(first).recyclerView.getChildAt(0), "零基础学摄影"));

        click(text(first.magicIndicator, "进阶"));
        assertEquals(1, first.viewPager.getCurrentItem());
        // grid() reads the pager's current item each time, so after the sub-tab switch the same
        // call returns the grid of 进阶, which has 3 cards.
        waitUntil(() -> cards(grid(first)) == 3);

        click(text(top, "名师讲堂"));
        assertEquals(1, home.homeFragment.viewPager.getCurrentItem());
        // Only the selected type tab takes the tab_select colour; the others keep tab_no_select.
        assertEquals(ContextCompat.getColor(home, R.color.tab_select), text(top, "名师讲堂").getCurrentTextColor());
        assertEquals(ContextCompat.getColor(home, R.color.tab_no_select), text(top, "精品课程").getCurrentTextColor());
        SecondHomeFragment second = page(home, 1);
        assertEquals(View.GONE, second.linearIndicator.getVisibility());
        waitUntil(() -> cards(grid(second)) == 10);
    }

    @Test
    public void gridRefreshesAndLoadsPagesUntilNoneLeft() throws InterruptedException {
        String userId = signIn("13800000001").getUserId();
        HomeActivity home = home();
        ColumnFragment grid = grid(page(home, 0));
        waitUntil(() -> cards(grid) == 10);
        // Before the play status is set, the finished mark is INVISIBLE, which keeps its space in
        // the layout, rather than GONE.
        assertEquals(View.INVISIBLE, grid.recyclerView.getChildAt(0).findViewById(R.id.iv_finish).getVisibility());

        // Marks programa 1 as finished on the server directly; the grid shows the change only
        // after the pull-to-refresh that follows.
        post("updateUserProgramaPlayStatus", "userId=" + userId + "&programaId=1&approveStatus=1");
        pull(grid.refreshLayout, 300);
        waitUntil(() -> grid.recyclerView.getChildAt(0).findViewById(R.id.iv_finish).getVisibility() == View.VISIBLE);

        // A 3000 px upward drag loads the next page: 10 cards from page 1 plus 1 from page 2 give
        // 11.
        pull(grid.refreshLayout, -3000);
        waitUntil(() -> grid.columnAdapter.getItemCount() == 11);
        pull(grid.refreshLayout, -3000);                // no page 3 is asked for: the player is told page 3
        // Real time passes and then the looper is idled, so any request started by the last pull
        // can finish before the tap.
        Thread.sleep(300);
        idle();
        click(grid.recyclerView.getChildAt(0).findViewById(R.id.linear_details));
        assertEquals(3, started(home).getIntExtra("page", 0));
    }

    @Test
    public void gridShowsNoNetworkErrorAndEmptyPagesWithRetry() {
        listUrl = Constants.selectProgramaList;     // Constants is read only after the server has started
        // Port 1 on the loopback address refuses connections, so the grid shows its no-network
        // page with tv_no_net_retry.
        Constants.selectProgramaList = "http://127.0.0.1:1/api/selectProgramaList";
        HomeActivity home = home();
        ColumnFragment grid = grid(page(home, 0));
        waitUntil(() -> visible(home, R.id.tv_no_net_retry) != null);
        // A path the server does not know makes the retry fail differently, so the error page with
        // tv_retry appears instead.
        Constants.selectProgramaList = listUrl.replace("selectProgramaList", "noSuchList");
        click(visible(home, R.id.tv_no_net_retry));
        waitUntil(() -> visible(home, R.id.tv_retry) != null);
        Constants.selectProgramaList = listUrl;
        click(visible(home, R.id.tv_retry));
        // Restoring the real URL before this retry loads the 10 cards and shows the list again.
        waitUntil(() -> cards(grid) == 10 && visible(home, R.id.recyclerView) != null);

        // A keyword that matches nothing gives an empty page, and the refresh shows tv_empty.
        Constants.selectProgramaList = listUrl + "?keywords=无此课程";
        pull(grid.refreshLayout, 300);
        waitUntil(() -> visible(home, R.id.tv_empty) != null);
    }

    @Test
    public void gridCopiesTheNumberAndOpensThePlayerAtTheCard() {
        HomeActivity home = home();
        ColumnFragment grid = grid(page(home, 0));
        waitUntil(() -> cards(grid) == 10);
        // Card 2, the third card, carries the number WL0003, which the tap copies to the
        // clipboard.
        click(grid.recyclerView.getChildAt(2).findViewById(R.id.tv_id));
        assertEquals("已复制", toast());
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WL0003", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(grid.recyclerView.getChildAt(1).findViewById(R.id.linear_details));
        Intent intent = started(home);
        assertEquals(TikTalkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals("1", intent.getStringExtra("programType"));
        // The intent passes page 2, the next page to fetch after the one shown. In the paging
        // test, where page 2 is already loaded, the player gets page 3 instead.
        assertEquals(2, intent.getIntExtra("page", -1));
        assertEquals(0, intent.getIntExtra("index", -1));
        assertEquals(1, intent.getIntExtra("flag", -1));
        assertEquals(2, intent.getIntExtra("identityType", -1));
        // The card list reaches the player through MMKV rather than the intent; the cached text
        // holds the grid's items, WL0010 among them.
        assertTrue(MMKV.defaultMMKV().decodeString("com.weltaren_sp_cache_video_info", "").contains("WL0010"));
    }

    /** Opens home as a user would: start, agree. */
    private static HomeActivity home() {
        StartActivity start = launch(StartActivity.class);
        // 1200 ms is long enough for the consent dialog to appear, as shown in the start test.
        pass(1200);
        click(start, R.id.tv_two);
        return (HomeActivity) next(start);
    }

    private static void pass(int ms) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due,
        // so splash delays pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent started(Activity activity) {
        // Robolectric removes the intent it returns, so each call yields the next start, or null
        // once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(View view) {
        view.performClick();
        // performClick runs the listener at once; idling then runs whatever the listener posted.
        idle();
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly, so the activity's own back handling runs without going through
        // key dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The bottom tab's icon and label colour. */
    private static void assertTab(Activity home, String tab, int icon, boolean selected) {
        View image = find(home, "bottom_bar_image_" + tab);
        // getCreatedFromResId gives the drawable resource the background came from, so icons are
        // compared by resource id rather than by pixels.
        assertEquals(icon, shadowOf(image.getBackground()).getCreatedFromResId());
        int color = ContextCompat.getColor(home, selected ? R.color.red : R.color.white_two);
        assertEquals(color, ((TextView) find(home, "bottom_bar_text_" + tab)).getCurrentTextColor());
    }

    private static View find(Activity activity, String id) {
        // The bottom-bar views are looked up by name, built as bottom_bar_image_ or
        // bottom_bar_text_ plus the tab word.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static SecondHomeFragment page(HomeActivity home, int i) {
        // The home pager gets its adapter only once the server's type tabs have arrived, so
        // reading it any earlier would fail.
        waitUntil(() -> home.homeFragment.viewPager.getAdapter() != null);
        return (SecondHomeFragment) ((FragmentStatePagerAdapter) home.homeFragment.viewPager.getAdapter()).getItem(i);
    }

    /** The grid that the page shows. */
    private static ColumnFragment grid(SecondHomeFragment page) {
        return (ColumnFragment) ((FragmentStatePagerAdapter) page.viewPager.getAdapter()).getItem(page.viewPager.getCurrentItem());
    }

    private static int cards(ColumnFragment grid) {
        // Gives -1 before the adapter exists, so waitUntil keeps waiting instead of throwing on
        // null.
        return grid.columnAdapter == null ? -1 : grid.columnAdapter.getItemCount();
    }

    private static TextView text(View root, String s) {
        // contentEquals compares the text as a CharSequence, so styled text still matches. The
        // first match in depth-first order wins.
        return (TextView) find(root, v -> v instanceof TextView && s.contentEquals(((TextView) v).getText()));
    }

    /** The view with this id that is on screen (the state pages of the other grids are not). */
    private static View visible(Activity activity, int id) {
        // isShown checks that the view and all its ancestors are visible, and getGlobalVisibleRect
        // is false for a view lying fully off screen, such as one on a pager page that is not
        // current.
        return find(activity.getWindow().getDecorView(), v -> v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect()));
    }

    private static View find(View root, Predicate<View> test) {
        // A pre-order search: the root is tested first, the loop stops at the first hit, and null
        // comes back when nothing matches.
        View found = test.test(root) ? root : null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), test);
        }
        return found;
    }

    /** A finger drag by dy pixels (> 0 down). */
    private static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // A downward pull starts 50 px from the top and an upward one 50 px from the bottom. With
        // dy 300 the finger ends at y 350; with dy -3000 it ends far above the view.
        float x = view.getWidth() / 2f, y = dy > 0 ? 50 : view.getHeight() - 50;
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // 22 events, 10 ms apart: DOWN at step 0, 20 MOVEs, and UP at step 21. The UP is at
            // the same point as step 20 because min(i, 20) caps the distance.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y + dy * Math.min(i, 20) / 20f, 0));
        }
        idle();
    }
}
