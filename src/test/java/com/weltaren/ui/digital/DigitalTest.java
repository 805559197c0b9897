package com.weltaren.ui.digital;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.weltaren.AppHolder;
import com.weltaren.AppTestCase;
import com.weltaren.R;
import com.weltaren.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the digital-human tab, its page, file inputs, microphone and downloads. */
public class DigitalTest extends AppTestCase {
    private HomeActivity home;
    private WebView web;
    private final List<Uri[]> answers = new ArrayList<>();

    @Before
    public void openTab() throws Exception {
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime"); // the picker's double-tap guard is static
        last.setAccessible(true);
        last.setLong(null, -10_000);
        signIn("13800000002");
        home = launch(HomeActivity.class);
        click(home, R.id.ll_bottom_bar_chat);
        click(home, R.id.ll_bottom_bar_digital);
        web = home.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
    }

    @Test
    public void tabShowsTheUsersPageAndBackReturns() {
        String base = System.getProperty("weltaren.baseUrl").replace("api/", "");
        String user = AppHolder.getInstance().getUserInfo().getUserId();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(base + "digital/" + user + ".html?"));
        assertFalse(home.findViewById(R.id.linear_lay).isShown());
        click(home, R.id.tv_back);
        assertFalse(web.isShown());
        assertTrue(home.findViewById(R.id.tv_send).isShown());
        assertTrue(home.findViewById(R.id.linear_lay).isShown());
    }

    @Test
    public void fileInputAsksForMediaThenPickedFileGoesToPage() throws Exception {
        choose("image/*");
        assertEquals("制作视频需要获取您手机文件储存权限", ((TextView) home.findViewById(R.id.tv_message)).getText().toString());
        click(home, R.id.linear_ok);
        answerPermissions(true, "android.permission.READ_MEDIA_IMAGES");
        SelectorConfig picker = picker();
        File file = File.createTempFile("pick", ".jpg");
        Files.writeString(file.toPath(), "jpg");
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        picker.onResultCallListener.onResult(new ArrayList<>(List.of(media)));
        assertEquals(Uri.fromFile(file), answers.get(0)[0]);

        choose("video/mp4");
        picker().onResultCallListener.onCancel();
        assertEquals(Arrays.asList(answers.get(0), null), answers);
    }

    @Test
    public void everyChooserWayAnswersThePage() {
        choose("");
        click(home, R.id.linear_cancel);
        choose("");
        click(home, R.id.linear_ok);
        answerPermissions(false, "android.permission.READ_MEDIA_VIDEO");
        assertEquals(Arrays.asList(null, null), answers);

        shadowOf(home.getApplication()).grantPermissions("android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        choose("");
        assertEquals(4, shadowOf(list()).getItems().length);
        list().cancel();
        choose("audio/*"); // no picker for this type: the list
        assertTrue(list().isShowing());
        shadowOf(list()).clickOnItem(0);
        picker().onResultCallListener.onCancel();
        choose("");
        list().cancel();
        idle();
        assertEquals(Arrays.asList(null, null, null, null, null), answers);

        choose("");
        shadowOf(list()).clickOnItem(3);
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
        Uri doc = Uri.parse("content://docs/1");
        shadowOf(home).receiveResult(chooser, -1, new Intent().setData(doc));
        assertEquals(doc, answers.get(5)[0]);
    }

    @Test
    public void microphoneIsGrantedWhenHeldAndAskedForWhenNot() {
        List<String[]> grants = new ArrayList<>();
        PermissionRequest mic = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(shadowOf(web).getLastLoadedUrl()); }
            public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { grants.add(resources); }
            public void deny() { }
        };
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        client.onPermissionRequest(mic);
        answerPermissions(false, "android.permission.RECORD_AUDIO");
        assertTrue(toast().contains("录音权限"));
        client.onPermissionRequest(mic);
        answerPermissions(true, "android.permission.RECORD_AUDIO");
        ShadowActivity.PermissionsRequest asked = last();
        client.onPermissionRequest(mic);
        assertSame(asked, last());
        assertEquals(2, grants.size());
        assertEquals(PermissionRequest.RESOURCE_AUDIO_CAPTURE, grants.get(1)[0]);
    }

    @Test
    public void downloadOpensInTheViewingApp() {
        String page = shadowOf(web).getLastLoadedUrl();
        String file = page.substring(0, page.indexOf("digital/")) + "files/class.mp4";
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        for (String url : new String[]{file + "?x=1", "blob:" + page}) {
            shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "video/mp4", 3);
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url.startsWith("blob") ? file : url, view.getDataString());
        }
    }

    /** The page's file input, accepting the given types. */
    private void choose(String accept) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        idle();
    }

    /** The user answers the system's permission request: all granted or all denied. */
    private void answerPermissions(boolean grant, String expected) {
        idle();
        ShadowActivity.PermissionsRequest request = last();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(expected));
        if (grant) {
            shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? 0 : -1);
        shadowOf(home).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    private ShadowActivity.PermissionsRequest last() {
        return shadowOf(home).getLastRequestedPermission();
    }

    /** The album picker that was opened last. */
    private SelectorConfig picker() {
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        return SelectorProviders.getInstance().getSelectorConfig();
    }

    private static AlertDialog list() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
