/*
 * Exercises shared screens under Robolectric: the report form, three web-page activities, the tip,
 * logout and progress dialogs, the consent text on the start screen, the multi-state page layout
 * and two loading views. Each test launches its own activity through the base test case and acts
 * on views by id. It then checks toasts, whether the activity is finishing, the intents it started
 * or the calls made to a canvas. Where a screen posts delayed work, the main looper is advanced by
 * a fixed time before the asserts. shownState backs the page-layout checks by failing if more than
 * one state is visible at once.
 */
package com.weltaren.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltaren.AppTestCase;
import com.weltaren.R;
import com.weltaren.StartActivity;
import com.weltaren.ui.dialog.DialogLoginOut;
import com.weltaren.ui.dialog.DialogTips;
import com.weltaren.ui.user.JuBaoActivity;
import com.weltaren.ui.user.UserVipActivity;
import com.weltaren.ui.user.UserXieYiActivity;
import com.weltaren.ui.user.UserYinSiActivity;
import com.weltaren.views.DotsLoadingView;
import com.weltaren.views.FluidLoadingView;
import com.weltaren.views.pagelayout.PageLayout;
import com.xpopup.XPopup;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Report form, web pages, dialogs and the consent popup, page states. */
public class FoundationTest extends AppTestCase {

    @Test
    public void reportFormNeedsTextThenSubmits() {
        JuBaoActivity activity = launch(JuBaoActivity.class);
        // With the content field still empty, submit must only show the prompt toast and leave the
        // form open.
        click(activity, R.id.btn_submit);
        assertEquals("请输入举报内容", toast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_content)).setText("内容有误");
        // The second submit now has text to send.
        click(activity, R.id.btn_submit);
        // The success toast and the finish are expected only after the main looper has been
        // advanced 700 ms, so they come from delayed work rather than from the click itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("提交成功", toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPagesLoadTheirUrlAndBackCloses() {
        // Each row pairs an activity class name with the exact URL its web view must load, so one
        // loop can launch all three screens.
        String[][] pages = {
                {UserYinSiActivity.class.getName(), "https://www.webhost.example/ymsyszc.html"},
                {UserXieYiActivity.class.getName(), "https://www.webhost.example/yhxy.html"},
                {UserVipActivity.class.getName(), "https://www.webhost.example/vip.html"}};
        for (String[] page : pages) {
            Activity activity;
            try {
                // asSubclass turns the looked-up class into an Activity subclass that launch
                // accepts. An unknown name fails the test as an AssertionError instead of a
                // checked exception.
                activity = launch(Class.forName(page[0]).asSubclass(Activity.class));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            WebView webView = activity.findViewById(R.id.webView);
            // The web view shadow records the last URL passed to it, so this checks what the
            // screen loaded without any network.
            assertEquals(page[1], shadowOf(webView).getLastLoadedUrl());
            click(activity, R.id.linear_back);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void dialogsShowTheirTextAndReportTheTappedButton() {
        JuBaoActivity activity = launch(JuBaoActivity.class);
        // Ids from every child click any dialog reports, in order. The final check expects exactly
        // the cancel tap from the tips dialog followed by the ok tap from the logout dialog.
        List<Integer> tapped = new ArrayList<>();

        DialogTips tips = new DialogTips(activity);
        tips.setTips("确定退出当前账号吗?");
        tips.setOnPopupViewChildClickListener(v -> tapped.add(v.getId()));
        // The popup's views are looked up only after idle() has run the main looper.
        new XPopup.Builder(activity).asCustom(tips).show();
        idle();
        assertEquals("确定退出当前账号吗?", ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
        click(activity, R.id.linear_cancel);
        // Once cancel is tapped the dialog's views are gone from the activity, so tv_message is no
        // longer found.
        assertNull(activity.findViewById(R.id.tv_message));

        // Both dialogs use the same tv_message id. This lookup is unambiguous only because the
        // tips dialog was removed just above.
        DialogLoginOut loginOut = new DialogLoginOut(activity);
        loginOut.setTips("登录已失效");
        loginOut.setOnPopupViewChildClickListener(v -> tapped.add(v.getId()));
        new XPopup.Builder(activity).asCustom(loginOut).show();
        idle();
        assertEquals("登录已失效", ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
        click(activity, R.id.linear_ok);
        assertEquals(List.of(R.id.linear_cancel, R.id.linear_ok), tapped);

        // The progress dialog shows its text in a view with the same tv_message id, and hiding it
        // must remove that view again.
        activity.showProgress("正在注销...");
        idle();
        assertEquals("正在注销...", ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
        activity.hideProgress();
        idle();
        assertNull(activity.findViewById(R.id.tv_message));
    }

    @Test
    public void consentTextLinksOpenPrivacyAndAgreement() {
        StartActivity start = launch(StartActivity.class);
        // The consent text is read only after the start screen's first 1300 ms have run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        TextView agreement = start.findViewById(R.id.tv_agreement);
        Spanned text = (Spanned) agreement.getText();
        // Exactly two clickable spans are expected. In the order getSpans returns them, the first
        // must open the privacy page and the second the user agreement.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(agreement);
        // getNextStartedActivity consumes the intent it returns, so the next check sees only the
        // intent started by the second link.
        assertEquals(UserYinSiActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(agreement);
        assertEquals(UserXieYiActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageLayoutShowsEachStateAndRetries() {
        JuBaoActivity activity = launch(JuBaoActivity.class);
        // Content is given a parent that is attached to the activity before initPage, and the page
        // later holds content as one of its own children.
        FrameLayout parent = new FrameLayout(activity);
        View content = new View(activity);
        parent.addView(content);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(parent);
        // A one-element array gives both retry lambdas one counter they can change, since a lambda
        // captures only effectively final locals.
        int[] retries = {0};
        PageLayout page = new PageLayout.Builder(activity).initPage(content)
                .setLoading(R.layout.layout_loading, R.id.tv_loading)
                .setNoNet(R.layout.layout_no_network, R.id.tv_no_net_retry, () -> retries[0]++)
                .setError(R.layout.layout_error, R.id.tv_retry, () -> retries[0]++)
                .setEmpty(R.layout.layout_empty)
                .create();

        // After each show call shownState must find exactly one visible child.
        page.showLoading();
        assertNotNull(shownState(page).findViewById(R.id.tv_loading));
        page.showEmpty();
        assertNotNull(shownState(page).findViewById(R.id.tv_empty));
        page.showNoNet();
        // Each retry view runs its callback once, one for the no-network state and one for the
        // error state, which gives the count of 2.
        shownState(page).findViewById(R.id.tv_no_net_retry).performClick();
        page.showError();
        shownState(page).findViewById(R.id.tv_retry).performClick();
        assertEquals(2, retries[0]);
        page.showContent();
        assertSame(content, shownState(page));

        View other = new View(activity);
        parent.addView(other);
        // Here setLoading comes before initPage, the reverse of the order used above.
        PageLayout early = new PageLayout.Builder(activity).setLoading(R.layout.layout_loading, R.id.tv_loading)
                .initPage(other).create();
        early.showLoading(); // a state view set before initPage stays in the page
        assertNotNull(shownState(early).findViewById(R.id.tv_loading));
    }

    @Test
    public void loadingViewsDrawInPlaceAndInTheirColour() {
        JuBaoActivity activity = launch(JuBaoActivity.class);
        List<Float> xs = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        // Records the x centre and paint colour of every drawCircle call, in call order, and draws
        // nothing.
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                xs.add(cx);
                colours.add(paint.getColor());
            }
        };
        View dots = new DotsLoadingView(activity);
        // The views are never attached, so they get their size from this manual layout before
        // draw.
        dots.layout(0, 0, 100, 20);
        dots.draw(canvas);
        // Two frames are drawn. With three circles per frame, entries 0–2 and 3–5 hold the same
        // three dots, one frame apart.
        dots.draw(canvas);
        assertEquals(xs.subList(0, 3), xs.subList(3, 6)); // no drift from one frame to the next
        View fluid = new FluidLoadingView(activity);
        fluid.layout(0, 0, 100, 100);
        // The six circles before this draw came from the dots view, so index 6 is the first circle
        // the fluid view draws.
        fluid.draw(canvas);
        assertEquals(Color.argb(255, 30, 30, 30), (int) colours.get(6)); // a fresh particle: opaque dark grey
    }

    /** The one child of the page layout that is visible. */
    private static View shownState(PageLayout page) {
        // Every child is scanned rather than stopping at the first visible one, so a second
        // visible state trips the assertion.
        View shown = null;
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertNull("two states shown", shown);
                shown = page.getChildAt(i);
            }
        }
        // This is null when no child is visible, and callers then throw when they use it.
        return shown;
    }
}
