/*
 * Robolectric tests that drive the membership purchase screen from end to end. Each test signs in
 * with a numbered phone and reaches the screen through openVip, then checks the plan and pay-mode
 * lists, the price label and the selection backgrounds. Payment is tried three ways: with no
 * client package installed, with the PayTask stub (unpaid) or the PaidPayTask shadow answering for
 * Alipay, and with WeChat results fed to WXPayEntryActivity through handWeChatResult. A paid
 * result must finish the screen within 500 ms of looper time and put a new user object into
 * AppHolder. openVip stores the user it saw in fetched so that this replacement can be detected.
 */
package com.weltaren.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.weltaren.AppHolder;
import com.weltaren.AppTestCase;
import com.weltaren.R;
import com.weltaren.bean.user.UserInfo;
import com.weltaren.ui.home.HomeActivity;
import com.weltaren.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a membership (plans, pay modes, Alipay and WeChat pay). */
@Config(instrumentedPackages = "com.alipay.sdk.app")
public class OpenVipTest extends AppTestCase {

    /** Test-only billing: Alipay answers paid and keeps the order string it was handed. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Set by payV2 so that the paid test can read the order string after the call; it is
         * static because Robolectric, not the test, creates the shadow instance.
         */
        static String orderInfo;

        /**
         * Robolectric runs this in place of PayTask.payV2 only in tests that list this class in
         * their shadows config, and only because the Alipay package is instrumented by the
         * class-level Config.
         */
        @Implementation
        public Map<String, String> payV2(String orderInfo, boolean showLoading) {
            PaidPayTask.orderInfo = orderInfo;
            Map<String, String> result = new HashMap<>();
            // 9000 is the Alipay SDK's status for a completed payment; the plain PayTask stub
            // answers 6001, the user-cancel status.
            result.put("resultStatus", "9000");
            return result;
        }
    }

    /**
     * The user that AppHolder held once the home screen had settled; the paid-flow tests wait for
     * a different object, which shows that the user was fetched a second time.
     */
    private UserInfo fetched;

    /** Signs in, opens the user tab of home and taps the membership entry; waits for both lists. */
    private Activity openVip(String phone) {
        UserInfo signedIn = signIn(phone);
        HomeActivity home = launch(HomeActivity.class);
        // A reference comparison: it holds once AppHolder contains any UserInfo object other than
        // the one signIn returned, even one with equal contents.
        waitUntil(() -> AppHolder.getInstance().getUserInfo() != signedIn);
        fetched = AppHolder.getInstance().getUserInfo();
        click(home, R.id.ll_bottom_bar_user);
        click(home, R.id.tv_vip);
        Activity vip = next(home);
        // Both lists must have bound their two rows before row(...) is used, because
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        waitUntil(() -> rows(vip, R.id.recyclerView_money).getAdapter().getItemCount() == 2
                && rows(vip, R.id.recyclerView_pay).getAdapter().getItemCount() == 2);
        return vip;
    }

    private static RecyclerView rows(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static View row(Activity activity, int list, int position, int id) {
        // Throws NullPointerException when the position has no bound view holder, for example
        // before layout or after the row is scrolled away.
        return rows(activity, list).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int background(View view) {
        // Selection state is read as the id of the drawable resource that built the background,
        // for example shape_vip_bg_press for the chosen plan, not from pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        // Registering the package is what the app's install check sees, so the same tap that gave
        // the install toast now goes on to a payment attempt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void plansAndPayModesLoadAndAPlanTapChangesThePrice() {
        Activity vip = openVip("13800000001");
        assertEquals("高级会员", text(vip, R.id.tv_role_desc));
        assertEquals("138****0001", text(vip, R.id.tv_role_id));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.linear_time_desc).getVisibility());
        assertEquals("2027-12-31", text(vip, R.id.tv_time_desc));

        // Plan 0 is chosen when the screen opens, so the label shows its price, 298.0; tapping
        // plan 1 below moves both the price (168.0) and the pressed background.
        assertEquals("¥298.0/年", text(vip, R.id.tv_pay_money));
        assertEquals(R.drawable.shape_vip_bg_press, background(row(vip, R.id.recyclerView_money, 0, R.id.linear_type)));
        assertEquals("支付宝", ((TextView) row(vip, R.id.recyclerView_pay, 0, R.id.tv_pay_method)).getText().toString());
        assertEquals(R.drawable.select_press2, background(row(vip, R.id.recyclerView_pay, 0, R.id.iv_pay_state)));
        assertEquals(R.drawable.select_normal2, background(row(vip, R.id.recyclerView_pay, 1, R.id.iv_pay_state)));

        row(vip, R.id.recyclerView_money, 1, R.id.linear_type).performClick();
        idle();
        assertEquals("¥168.0/年", text(vip, R.id.tv_pay_money));
        assertEquals(R.drawable.shape_vip_bg, background(row(vip, R.id.recyclerView_money, 0, R.id.linear_type)));
        assertEquals(R.drawable.shape_vip_bg_press, background(row(vip, R.id.recyclerView_money, 1, R.id.linear_type)));
    }

    @Test
    public void freeUserSeesPlainRoleWithoutEndDate() {
        Activity vip = openVip("13800000003");
        assertEquals("普通用户", text(vip, R.id.tv_role_desc));
        assertEquals("138****0003", text(vip, R.id.tv_role_id));
        assertEquals(View.GONE, vip.findViewById(R.id.linear_time_desc).getVisibility());
    }

    @Test
    public void alipayNeedsTheAppAndItsStandInAnswersUnpaid() {
        Activity vip = openVip("13800000003");
        // With no Alipay package registered, the only result expected is the install toast.
        click(vip, R.id.linear_pay_money);
        waitUntil(() -> "请安装支付宝客户端".equals(toast()));

        install("com.eg.android.AlipayGphone");
        click(vip, R.id.linear_pay_money);
        // The unpaid PayTask stub answers 6001, which the screen shows as a cancelled payment.
        waitUntil(() -> "支付已取消".equals(toast()));
        // 600 ms is past the 500 ms after which the paid tests expect the screen to be finishing,
        // so staying open here shows that a cancel does not close it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(vip.isFinishing());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidAlipayClosesTheScreenAndFetchesTheUserAgain() {
        Activity vip = openVip("13800000003");
        install("com.eg.android.AlipayGphone");
        row(vip, R.id.recyclerView_money, 1, R.id.linear_type).performClick();
        click(vip, R.id.linear_pay_money);
        waitUntil(() -> "支付成功".equals(toast()));
        // The order must carry plan 1's price with two decimals, 168.00, and plan 1's name, which
        // proves the tapped plan was billed and not the preselected one.
        assertTrue(PaidPayTask.orderInfo, PaidPayTask.orderInfo.contains("total_amount=168.00&subject=中级会员"));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(vip.isFinishing());
        waitUntil(() -> AppHolder.getInstance().getUserInfo() != fetched);
    }

    @Test
    public void wechatPayGoesToTheSdkAndOnlyAPaidResultClosesTheScreen() {
        Activity vip = openVip("13800000002");
        // Selects WeChat, the second pay mode; the pressed check mark must move to row 1.
        row(vip, R.id.recyclerView_pay, 1, R.id.linear_pay).performClick();
        idle();
        assertEquals(R.drawable.select_press2, background(row(vip, R.id.recyclerView_pay, 1, R.id.iv_pay_state)));
        click(vip, R.id.linear_pay_money);
        waitUntil(() -> "请安装微信客户端".equals(toast()));

        // a WeChat here is not signed by its maker, so the served SDK sends nothing on
        install("com.tencent.mm");
        click(vip, R.id.linear_pay_money);
        waitUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.contains("sendReq failed")));
        // No activity was started, so nothing reached WeChat; the results below are therefore
        // delivered by hand.
        assertNull(shadowOf(vip).getNextStartedActivity());

        // -2 is the WeChat SDK's user-cancel code and 0 is its success code.
        handWeChatResult(-2);
        assertEquals("支付已取消", toast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(vip.isFinishing());

        handWeChatResult(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(vip.isFinishing());
        waitUntil(() -> AppHolder.getInstance().getUserInfo() != fetched);
    }

    /** Hands WXPayEntryActivity a pay result as WeChat would: sent through the SDK's own channel. */
    private static void handWeChatResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The response is serialised into a Bundle as the SDK serialises it, so the entry activity
        // parses it with the SDK's own reader.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // Robolectric records the activity start that send makes instead of running it; the
        // recorded intent is taken back and launched by hand.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The SDK's handleIntent checks this token before it reads a response from the intent.
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        launch(WXPayEntryActivity.class, intent);
        idle();
    }

    @Test
    public void introRowOpensMembershipIntro() {
        Activity vip = openVip("13800000002");
        click(vip, R.id.linear_intro);
        assertTrue(next(vip) instanceof UserVipActivity);
    }
}
