/*
 * Tests the digital-human tab, a web view on the home screen, by calling its chrome, web and
 * download callbacks directly. Before each test the picker library's static double-tap time is
 * pushed into the past and a user signs in. The chat tab and then the digital tab are opened, and
 * the test waits until the page URL is loaded. choose plays the page's file input, and every
 * answer it gets is appended to answers, so each test checks how a chooser closed by the order and
 * content of that list. answerPermissions completes the last runtime permission request as the
 * system would. picker returns the album picker's result listener after checking that the picker
 * screen was started.
 */
package com.weltaren.ui.digital;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.*;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DoubleUtils;
import com.weltaren.*;
import com.weltaren.ui.home.HomeActivity;

import org.junit.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The digital-human tab's page, file inputs, microphone and downloads. */
public class DigitalTest extends AppTestCase {
    /**
     * Prefix of the per-type media read permissions; tests add IMAGES, VIDEO or AUDIO.
     */
    private static final String MEDIA = "android.permission.READ_MEDIA_";
    private HomeActivity home;
    private WebView web;
    /**
     * Every value the page's file callback received, null included, in the order received.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    @Before
    public void openTab() throws Exception {
        var guard = DoubleUtils.class.getDeclaredField("lastClickTime"); // the picker's static double-tap guard
        guard.setAccessible(true);
        // A negative time makes the guard treat the first picker launch of each test as a fresh
        // tap, even though the field is static and carries over between tests.
        guard.setLong(null, -10_000);
        signIn("13800000002");
        home = launch(HomeActivity.class);
        click(home, R.id.ll_bottom_bar_chat);
        click(home, R.id.ll_bottom_bar_digital);
        web = home.findViewById(R.id.webView);
        // The page URL is set only some time after the tab opens, so the test polls for it.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
    }

    @Test
    public void tabShowsTheUsersPageAndBackReturns() {
        String user = AppHolder.getInstance().getUserInfo().getUserId();
        // The page URL carries the signed-in user's id as its file name, followed by a query
        // string.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/digital/" + user + ".html?"));
        // The chat input row is hidden while the page shows, and back brings it and the send
        // button back.
        assertFalse(home.findViewById(R.id.linear_lay).isShown());
        click(home, R.id.tv_back);
        assertFalse(web.isShown());
        assertTrue(home.findViewById(R.id.tv_send).isShown() && home.findViewById(R.id.linear_lay).isShown());
    }

    @Test
    public void fileInputAsksForMediaThenPickedFileGoesToPage() throws Exception {
        // The first image input has no media permission yet, so a permission dialog is shown
        // before any picker.
        choose("image/*");
        click(home, R.id.linear_ok); // on the permission dialog
        answerPermissions(true, MEDIA + "IMAGES");
        File file = File.createTempFile("pick", ".jpg");
        Files.writeString(file.toPath(), "jpg");
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        // The picker returns the temporary file by its real path.
        picker().onResult(new ArrayList<>(List.of(media)));
        choose("video/mp4"); // granted now: straight to the picker
        picker().onCancel();
        // The first answer is the picked file's URI. The cancelled second picker answers with
        // null, not an empty array.
        assertEquals(Arrays.asList(Uri.fromFile(file), null), Arrays.asList(answers.get(0)[0], answers.get(1)));
    }

    @Test
    public void everyChooserWayAnswersThePage() {
        // Eight chooser rounds follow, and each must add exactly one entry to answers. Seven of
        // them are null: cancel, back, a denial, a cancelled list, two cancelled pickers and
        // another cancelled list. The eighth is the document URI.
        choose("");
        click(home, R.id.linear_cancel);
        choose("");
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // back closes it
        choose("");
        click(home, R.id.linear_ok);
        answerPermissions(false, MEDIA + "VIDEO");
        // Granting video and audio here means the next choose skips the permission step and shows
        // the type list straight away.
        shadowOf(home.getApplication()).grantPermissions(MEDIA + "VIDEO", MEDIA + "AUDIO");
        choose("");
        // An input with no type offers four choices. The last one, item 3, opens the system
        // document chooser.
        assertEquals(4, shadowOf(dialog()).getItems().length);
        dialog().cancel();
        choose("audio/*"); // no picker for this type: the list
        assertTrue(dialog().isShowing());
        shadowOf(dialog()).clickOnItem(0);
        picker().onCancel();
        choose("image/*,video/*"); // two kinds: the list too, then one picker
        assertTrue(dialog().isShowing());
        shadowOf(dialog()).clickOnItem(1);
        picker().onCancel();
        choose(""); // cancelled after an earlier choice
        dialog().cancel();
        choose("");
        shadowOf(dialog()).clickOnItem(3);
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        // The chooser wraps a GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
        Uri doc = Uri.parse("content://docs/1");
        // -1 is RESULT_OK, and the returned data URI becomes the page's answer.
        shadowOf(home).receiveResult(chooser, -1, new Intent().setData(doc));
        assertEquals(Collections.nCopies(7, null), answers.subList(0, 7));
        assertEquals(doc, answers.get(7)[0]);
        assertEquals(8, answers.size());
    }

    @Test
    public void microphoneIsAskedForThenGranted() {
        List<String> answered = new ArrayList<>();
        // A stub web request for audio capture only, which records whether it was granted or
        // denied.
        PermissionRequest mic = new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { answered.add(resources[0]); }
            public void deny() { answered.add("denied"); }
        };
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        client.onPermissionRequest(mic);
        answerPermissions(false, "android.permission.RECORD_AUDIO");
        // The first request was denied along with the runtime permission. This second one asks the
        // system again and stays pending until the grant below.
        client.onPermissionRequest(mic);
        assertEquals(List.of("denied"), answered);
        // Granting here answers the pending request, which adds the first audio entry.
        answerPermissions(true, "android.permission.RECORD_AUDIO");
        client.onPermissionRequest(mic); // held now: granted at once
        String audio = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
        assertEquals(List.of("denied", audio, audio), answered);
    }

    @Test
    public void downloadOpensInTheViewingApp() {
        String page = shadowOf(web).getLastLoadedUrl();
        // The file URL is the page URL up to digital/, followed by files/class.mp4.
        String file = page.substring(0, page.indexOf("digital/")) + "files/class.mp4";
        shadowOf(web).getWebViewClient().onPageFinished(web, page); // the page names its file in fileUrl
        // A direct URL opens unchanged, query included. A blob: URL is replaced by the file URL
        // the page reported.
        for (String url : new String[]{file + "?x=1", "blob:" + page}) {
            // The arguments are the URL, user agent, content disposition, MIME type and content
            // length.
            shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "video/mp4", 3);
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url.startsWith("blob") ? file : url, view.getDataString());
        }
        shadowOf(home.getApplication()).checkActivities(true); // now no app views them: a toast, no crash
        for (String url : new String[]{file, "blob:" + page}) {
            shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "video/mp4", 3);
        }
        // Only the last toast is checked, after both attempts.
        assertEquals("没有可以打开该文件的应用", toast());
    }

    /** The page's file input, accepting the given types. */
    private void choose(String accept) {
        // Each chooser starts after the main looper has been advanced one second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // answers::add serves as the page's file callback, so whatever the chooser answers ends up
        // in the list.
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

    /** The system's answer to the last permission request: all granted or all denied. */
    private void answerPermissions(boolean grant, String expected) {
        idle();
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // The request must include the permission the caller names.
        assertTrue(Arrays.asList(asked).contains(expected));
        if (grant) {
            // Granting in the application too makes later permission checks agree with the result
            // that is reported.
            shadowOf(home.getApplication()).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        // 0 stands for granted and -1 for denied, one entry per asked permission.
        Arrays.fill(results, grant ? 0 : -1);
        // The result is sent as an activity result under the permission-request key, which is the
        // path that reaches the activity's permission callback.
        shadowOf(home).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The album picker opened last. */
    private OnResultCallbackListener<LocalMedia> picker() {
        // This consumes the started intent. The listener is read from the picker library's shared
        // config, so it belongs to the picker opened last.
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("PictureSelectorSupporterActivity"));
        return SelectorProviders.getInstance().getSelectorConfig().onResultCallListener;
    }
}
