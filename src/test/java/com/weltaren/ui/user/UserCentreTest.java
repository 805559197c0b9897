/*
 * Robolectric tests of the home screen's user tab and the screens it opens: profile, sign-in, the
 * collected and studied programa lists, log-out and account cancellation. startApp enters the app
 * through StartActivity with the first-open flag already false in MMKV, then switches to the user
 * tab. Server state is prepared and checked with post calls, where mark creates entries and holds
 * looks one up. App state is pushed through send as EventBus MsgBean flags. The sign-in test also
 * clears memory and reinitialises MMKV to check that a stored user survives a restart.
 */
package com.weltaren.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.weltaren.AppHolder;
import com.weltaren.AppTestCase;
import com.weltaren.R;
import com.weltaren.StartActivity;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.bean.user.UserInfo;
import com.weltaren.ui.chat.ChatFragment;
import com.weltaren.ui.home.ColumnDetailsActivity;
import com.weltaren.ui.home.HomeActivity;
import com.weltaren.utils.GsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre, reached from the home screen's bottom tab "我的". */
public class UserCentreTest extends AppTestCase {

    /**
     * MMKV key under which the signed-in user is cached; after log-out or cancellation the tests
     * expect an empty string under it, not a missing key.
     */
    private static final String USER_KEY = "com.weltaren_sp_cache_user_info";

    /** The app from its start (consent already given) to the user tab. */
    private static HomeActivity startApp() {
        // Marking the app as opened before skips the consent step, so StartActivity leads straight
        // to HomeActivity.
        MMKV.defaultMMKV().encode("com.weltaren_sp_cache_first_open_app", false);
        StartActivity start = launch(StartActivity.class);
        // 1300 ms of main-looper time is what the tests allow for StartActivity to hand over to
        // the home screen before next() reads the started activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        HomeActivity home = (HomeActivity) next(start);
        click(home, R.id.ll_bottom_bar_user);
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawn(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int avatar(Activity home) {
        // touxiang is the avatar shown with nobody signed in; the log-out test waits for another
        // id before logging out and expects touxiang afterwards.
        return shadowOf(((ImageView) home.findViewById(R.id.iv_head_image)).getDrawable()).getCreatedFromResId();
    }

    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void send(int flag) {
        MsgBean bean = new MsgBean();
        bean.setFlag(flag);
        // Posted on the default bus; the flags used are R.id values such as pay_success and
        // user_change_detail_success.
        EventBus.getDefault().post(bean);
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Programas 1..n collected or studied on the server. */
    private static void mark(String name, String userId, int n) {
        // Ids run upward from 1, and the list tests expect the last one marked at row 0: with
        // n=12, row 0 is programa 12 and row 1 is programa 11.
        for (int id = 1; id <= n; id++) {
            post(name, "userId=" + userId + "&approveStatus=1&programaId=" + id);
        }
    }

    /** Whether the server lists the programa as the user's. */
    private static boolean holds(String list, String userId, int id) {
        // The trailing comma keeps id 1 from matching 10, 11 or 12; only a first page of up to 20
        // entries is searched.
        return post(list, "userId=" + userId + "&pageSize=20").contains("\"programaId\":" + id + ",");
    }

    @Test
    public void headerShowsTheMemberFollowsARefreshAfterPaymentAndOpensTheProfile() {
        UserInfo user = signIn("13800000001");
        HomeActivity home = startApp();
        assertEquals("高级会员小王", text(home, R.id.tv_nike_name));
        assertEquals("138****0001", text(home, R.id.tv_phone));
        assertEquals("高级会员", text(home, R.id.tv_role));
        assertEquals("2027-12-31到期", text(home, R.id.tv_vip_date));

        // an older copy without nickname is shown; a payment refreshes the user from the server
        String json = GsonUtils.getInstance().toJson(user).replace("高级会员小王", "");
        AppHolder.getInstance().setUserInfo(GsonUtils.getInstance().jsonToClass(json, UserInfo.class));
        // user_change_detail_success redraws the header from AppHolder's copy without a nickname,
        // which shows the placeholder; pay_success makes the tab fetch the user again, which
        // brings the name back.
        send(R.id.user_change_detail_success);
        assertEquals("请设置昵称", text(home, R.id.tv_nike_name));
        send(R.id.pay_success);
        waitUntil(() -> text(home, R.id.tv_nike_name).equals("高级会员小王"));

        // signed in, the header opens the profile
        click(home, R.id.linear_login);
        Activity details = next(home);
        assertTrue(details instanceof UserDetailsActivity);
        assertEquals("13800000001", text(details, R.id.tv_phone));
        assertEquals("2027-12-31到期", text(details, R.id.tv_vip_date));
        click(details, R.id.linear_back);
        assertTrue(details.isFinishing());
    }

    @Test
    public void signInFromTheUserTabAndStaySignedInAfterARestart() {
        HomeActivity home = startApp();
        for (int id : new int[]{R.id.tv_vip, R.id.linear_collect, R.id.linear_finish_study}) {
            click(home, id);
            // Signed out, each entry starts the login screen instead of its own page;
            // getNextStartedActivity also removes the intent, so each pass checks only its own
            // tap.
            assertEquals(UserLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        click(home, R.id.linear_login);
        UserLoginActivity login = (UserLoginActivity) next(home);
        // The phone is validated before the password: with both empty only the phone toast shows,
        // and the password toast appears only once a phone is set.
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", toast());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000002");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals("中级会员小李", text(home, R.id.tv_nike_name));
        click(home, R.id.ll_bottom_bar_chat);
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ChatFragment));

        // a new process: nothing in memory, the user comes back from MMKV
        AppHolder.getInstance().setUserInfo(null);
        // Reinitialising drops MMKV's cached default store, so the user can only come back from
        // what was saved to the file.
        MMKV.initialize(AppHolder.getInstance());
        HomeActivity again = startApp();
        assertEquals("中级会员小李", text(again, R.id.tv_nike_name));
    }

    @Test
    public void collectionsPageRefreshToggleAndOpenTheDetailScreen() {
        signIn("13800000001");
        mark("updateUserProgramaCollectStatus", "10001", 12);
        HomeActivity home = startApp();
        click(home, R.id.linear_collect);
        UserCollectActivity collect = (UserCollectActivity) next(home);
        RecyclerView list = collect.findViewById(R.id.recyclerView);
        // The first page holds 10 of the 12 entries; scrolling to the last row loads the remaining
        // 2.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(0);
        idle();

        // the star un-collects the newest (programa 12)
        tap(row(list, 0, R.id.linear_collect));
        // tik_three is the star for an un-collected entry and tik_three_press the star for a
        // collected one.
        waitUntil(() -> drawn(row(list, 0, R.id.iv_collect)) == R.drawable.tik_three);
        assertFalse(holds("selectMyProgramaCollectList", "10001", 12));

        // un-collected in the detail screen, the star collects it again
        tap(row(list, 1, R.id.linear_details));
        // peek leaves the intent in place for next() below; collectStatus 1 comes with a programa
        // that is collected.
        Intent intent = shadowOf(collect).peekNextStartedActivity();
        assertEquals(11, intent.getIntExtra("programaId", 0));
        assertEquals(1, intent.getIntExtra("collectStatus", 0));
        ColumnDetailsActivity details = (ColumnDetailsActivity) next(collect);
        waitUntil(() -> details.findViewById(R.id.linear_collect) != null);
        tap(details.findViewById(R.id.linear_collect));
        waitUntil(() -> drawn(details.findViewById(R.id.iv_collect)) == R.drawable.tik_three);
        // After back, the list row must show un-collected at once, with no reload of the list.
        details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(R.drawable.tik_three, drawn(row(list, 1, R.id.iv_collect)));
        tap(row(list, 1, R.id.linear_collect));
        waitUntil(() -> drawn(row(list, 1, R.id.iv_collect)) == R.drawable.tik_three_press);
        assertTrue(holds("selectMyProgramaCollectList", "10001", 11));

        // a pull down reloads the first page: one un-collected elsewhere is gone
        post("updateUserProgramaCollectStatus", "userId=10001&approveStatus=0&programaId=10");
        pull(collect.findViewById(R.id.refreshLayout), 600);
        // 12 collected, minus 12, with 11 re-collected and then 10 removed, leaves 10 entries,
        // which is one full first page.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    private static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        // A drag: down at y=100, moves to 100+dy/2 and 100+dy, up at 100+dy, 20 ms apart; with
        // dy=600 the y values are 100, 400, 700 and 700.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, 100 + dy * Math.min(i, 2) / 2, 0));
        }
        idle();
    }

    @Test
    public void collectionsShowTheEmptyPageWhenThereAreNone() {
        signIn("13800000003");
        HomeActivity home = startApp();
        click(home, R.id.linear_collect);
        Activity collect = next(home);
        ArrayList<View> found = new ArrayList<>();
        waitUntil(() -> {
            // Each poll appends to found again, so it may hold repeats; only whether any match is
            // shown matters.
            collect.getWindow().getDecorView().findViewsWithText(found, "暂无数据", View.FIND_VIEWS_WITH_TEXT);
            return found.stream().anyMatch(View::isShown);
        });
    }

    @Test
    public void studiedListPagesTogglesAndOpensTheDetailScreen() {
        signIn("13800000002");
        // 11 entries make a first page of 10 plus one that loads on scrolling.
        mark("updateUserProgramaPlayStatus", "10002", 11);
        HomeActivity home = startApp();
        click(home, R.id.linear_finish_study);
        UserFinishStudyActivity studied = (UserFinishStudyActivity) next(home);
        RecyclerView list = studied.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(0);
        idle();

        TextView label = (TextView) row(list, 0, R.id.tv_study);
        // Row 0 is programa 11, the last one marked; each tap flips the label, and holds confirms
        // that the server followed each flip.
        assertEquals("取消已学", label.getText().toString());
        tap(row(list, 0, R.id.linear_three));
        waitUntil(() -> label.getText().toString().equals("已学"));
        assertFalse(holds("selectUserProgramaList", "10002", 11));
        tap(row(list, 0, R.id.linear_three));
        waitUntil(() -> label.getText().toString().equals("取消已学"));
        assertTrue(holds("selectUserProgramaList", "10002", 11));

        tap(row(list, 1, R.id.linear_details));
        Intent intent = shadowOf(studied).getNextStartedActivity();
        assertEquals(ColumnDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 is programa 10, the entry one below the newest.
        assertEquals(10, intent.getIntExtra("programaId", 0));
    }

    @Test
    public void logOutAsksThenClearsTheUser() {
        signIn("13800000001");
        HomeActivity home = startApp();
        waitUntil(() -> avatar(home) != R.drawable.touxiang);
        click(home, R.id.linear_out);
        assertEquals("确定退出当前账号吗?", text(home, R.id.tv_message));
        click(home, R.id.linear_ok);
        // The key holds an empty string, not nothing; otherwise decodeString would give its null
        // default.
        assertEquals("", MMKV.defaultMMKV().decodeString(USER_KEY, null));
        assertEquals("立即登录", text(home, R.id.tv_nike_name));
        assertEquals(View.GONE, home.findViewById(R.id.tv_phone).getVisibility());
        // Both labels must be empty; joining them checks both in one assertion.
        assertEquals("", text(home, R.id.tv_role) + text(home, R.id.tv_vip_date));
        assertEquals(R.drawable.touxiang, avatar(home));
        click(home, R.id.ll_bottom_bar_chat);
        assertEquals("请先登录", toast());
        click(home, R.id.linear_out);
        assertEquals("您还未登录", toast());
    }

    @Test
    public void cancelAccountRemovesItOnTheServerOrShowsTheRefusal() {
        signIn("13800000003");
        HomeActivity home = startApp();
        click(home, R.id.linear_out_user);
        assertEquals("确定注销当前账号吗?", text(home, R.id.tv_message));
        // performClick with no looper idling after it lets the in-progress message be read before
        // the server's answer is handled.
        home.findViewById(R.id.linear_ok).performClick();
        assertEquals("正在注销...", text(home, R.id.tv_message));
        waitUntil(() -> AppHolder.getInstance().getUserInfo() == null);
        assertEquals("立即登录", text(home, R.id.tv_nike_name));
        assertEquals("", MMKV.defaultMMKV().decodeString(USER_KEY, null));
        // The server itself no longer knows user 10003.
        assertTrue(post("selectUserInfoDetail", "userId=10003").contains("用户不存在"));

        // the account was already removed elsewhere: the server refuses and the user stays
        signIn("13800000004");
        post("logout", "userId=10004");
        click(home, R.id.linear_out_user);
        click(home, R.id.linear_ok);
        waitUntil(() -> "用户不存在".equals(toast()));
        // After the refusal the dialog is gone and the user is still signed in.
        assertNull(home.findViewById(R.id.tv_message));
        assertNotNull(AppHolder.getInstance().getUserInfo());
    }
}
