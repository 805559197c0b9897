/*
 * Shows a web page whose address comes from the server inside a WebView, and connects that page to
 * Android for picking files, granting permissions and opening downloads. init sizes the status-bar
 * spacer, builds the shared picker style and the permission dialogs, and then configures the
 * WebView; loadData requests the page address and onHttpSuccess loads it. When the page opens a
 * file input, the chrome client stores the page's ValueCallback and the accept types, then goes to
 * either the permission dialog or showChooseDialog. Each picker, dialog and activity-result path
 * hands that stored callback either the picked Uris or null. Blob downloads are opened through the
 * fileUrl query parameter that onPageFinished saves in filePath.
 */
package com.weltaren.ui.digital;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.permission.OnPermissionCallback;
import com.permission.XXPermissions;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.asynctask.AsyncTask;
import com.weltaren.base.fragment.BaseFragment;
import com.weltaren.bean.ShuZiRenBean;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.http.request.OkEntityRequest;
import com.weltaren.ui.dialog.DialogTips;
import com.weltaren.utils.Constants;
import com.weltaren.utils.GlideEngine;
import com.xpopup.XPopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数字人
 */
public class DigitalFragment extends BaseFragment {

    /**
     * Hosts the server page; every JavaScript call into the "Android" interface and every
     * file-input request comes through this view.
     */
    WebView webView;
    /**
     * Top spacer whose height init sets to the status bar height, so the page starts below the
     * system bar.
     */
    View view;
    TextView tvBack;
    String blobUrlPath;

    /**
     * Request code for the image path; onActivityResult and the first branch of chooseAbove both
     * match it against incoming results.
     */
    static final int REQUEST_CODE = 10;
    /**
     * Callback from the page's latest file input, replaced on each onShowFileChooser call; the
     * picker, dialog and result paths below finish by passing it the chosen Uris or null.
     */
    ValueCallback<Uri[]> valueCallback;
    /**
     * Joined accept-type string from the latest file input; permission() passes it back to
     * showChooseDialog once access is granted, because the original request has returned by then.
     */
    String tempType = "";
    /**
     * dialogPermissions asks for media access before choosing and answers the page when it closes;
     * dialogPermissionsFile only requests permissions and shows toasts.
     */
    DialogTips dialogPermissions, dialogPermissionsFile;
    /**
     * True once an item in the choose dialog has been tapped, so that dialog's cancel listener
     * does not send a second answer to the page.
     */
    boolean isClickDialog = false;
    /**
     * Set by any button press in dialogPermissions; the posted check in its onDismiss reads it to
     * tell a button close apart from a back-key or outside-touch close.
     */
    boolean isClickDialogPermissions = false;

    /**
     * Still URL-encoded value of the fileUrl parameter from the last finished page; it keeps its
     * old value when a later page has no such parameter.
     */
    String filePath = "";

    /**
     * Built once in initPictureSelector and passed to all three gallery pickers through
     * setSelectorUIStyle.
     */
    PictureSelectorStyle selectorStyle;
    TitleBarStyle titleBarStyle;
    /**
     * Real path of the media picked last in any of the three gallery pickers.
     */
    String imagePath;

    /**
     * One item per pick, which is why each picker result only reads result.get(0).
     */
    int maxSelectNum = 1;
    boolean isOpenClickSound = true;
    /**
     * originalImage, enabledMask and show_time_axis reach the pickers through isOriginalControl,
     * isMaxSelectEnabledMask and isDisplayTimeAxis.
     */
    boolean originalImage = false;
    boolean enabledMask = true;
    boolean show_time_axis = true;
    boolean displayCamera = false;

    /**
     * Reports false for the base fragment's immersion-bar switch; this screen instead pads its top
     * with the spacer view that init sizes.
     */
    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_digital;
    }

    /**
     * Looks up the WebView, the spacer and the back text from the inflated layout; init,
     * setWebView and the click handler use these fields.
     */
    @Override
    public void initView(View view) {
        webView = view.findViewById(R.id.webView);
        this.view = view.findViewById(R.id.view);
        tvBack = view.findViewById(R.id.tv_back);
    }

    @Override
    public void initListener() {
        tvBack.setOnClickListener(this);
    }

    /**
     * Runs the setup in a fixed order: the picker style and the dialogs exist before setWebView
     * installs the chrome client that opens them.
     */
    @Override
    public void init() {
        int statusBarHeight = getStatusBarHeight();
        // A height of 0 means the framework dimension was not found, so the spacer keeps its
        // layout height. The cast requires the spacer's parent to be a LinearLayout.
        if (statusBarHeight > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = statusBarHeight;
            view.setLayoutParams(layoutParams);
        }
        initPictureSelector();
        initDialog();
        setWebView();
    }


    /**
     * Only starts the request; the page itself is loaded later in onHttpSuccess when the response
     * arrives.
     */
    @Override
    public void loadData() {
        selectShuZiRenUrl();
    }

    /**
     * The back text does not pop this fragment; it posts a MsgBean flagged back_home on the event
     * bus, and the receiver decides what happens.
     */
    @Override
    public void onViewClick(View view) {
        if (view.getId() == R.id.tv_back) {
            MsgBean msg = new MsgBean();
            msg.setFlag(R.id.back_home);
            getEventBus().post(msg);
        }
    }


    /**
     * Only request code 10 with RESULT_OK and a Uri gives the page a file. Every other code, a
     * cancel, or missing data answers null. The generic chooser uses code 40 and is started on the
     * Activity, so chooseAbove is the method that handles it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Uri[] uris = new Uri[]{uri};
                    valueCallback.onReceiveValue(uris);
                } else {
                    valueCallback.onReceiveValue(null);
                }
            } else {
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(null);
                }
            }
        } else {
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
            }
        }
    }

    /**
     * Casts the entity to ShuZiRenBean and loads its URL; the page then runs with the settings and
     * clients that setWebView installed.
     */
    @Override
    protected void onHttpSuccess(int requestCode, InfoResult result) {
        if (requestCode == R.id.selectShuZiRenUrl) {
            ShuZiRenBean shuZiRenBean = (ShuZiRenBean) result.getEntity();
            webView.loadUrl(shuZiRenBean.getUrl());
        }
    }

    /**
     * A failed request changes nothing, so the WebView keeps whatever it was already showing.
     */
    @Override
    protected void onHttpFail(int requestCode, InfoResult result) {

    }

    /**
     * Reads the framework "status_bar_height" dimension. getIdentifier returns 0 when the resource
     * is missing, and then the method returns 0.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }
        return statusBarHeight;
    }

    /**
     * Turns on JavaScript, DOM storage and the database for the page, while keeping file URLs from
     * reading other files or other origins. Installs the chrome client (file inputs, microphone
     * requests, console), the "Android" bridge, the URL-parameter reader and the download handler.
     */
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        // Needed for the page itself and for the blob-to-base64 scripts, which call back through
        // window.Android.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小


        //缩放操作
        webSettings.setTextSize(WebSettings.TextSize.NORMAL); //支持内容重新布局
//        设置是否支持缩放
        webSettings.setSupportZoom(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true);
        // 隐藏原生的缩放控件（true 显示原生的缩放控件;  false 隐藏原生的缩放控件）
        webSettings.setDisplayZoomControls(true);


        //其他细节操作
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
//        缓存模式如下：
//        LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
//        LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
//        LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
//        LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。


        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //获取焦点
        webView.requestFocus();
        // Answers the page's file-input and microphone requests; both answers come back later
        // through stored callbacks rather than at once.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallbacks, FileChooserParams fileChooserParams) {
                valueCallback = valueCallbacks;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                StringBuilder acceptType = new StringBuilder();
                if (acceptTypes.length > 0) {
                    for (String type : acceptTypes) {
                        acceptType.append(type).append(';');
                    }
                }
                String acceptTypeStr;
                // Drops the trailing separator that the loop leaves after the last type.
                if (acceptType.length() > 0) {
                    String length = acceptType.toString();
                    acceptTypeStr = length.substring(0, length.length() - 1);
                } else {
                    acceptTypeStr = "*/*";
                }
                tempType = acceptTypeStr;
                // Checks only video and audio media access; without both, the explanation dialog
                // appears first, and its OK button requests image access as well.
                if (XXPermissions.isGranted(getActivity(), "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO")) {
                    showChooseDialog(tempType);
                } else {
                    showDialogPermissions();
                }
                // Returning true keeps the callback pending until one of the picker, dialog or
                // result paths answers it.
                return true;
            }

            /**
             * 解决请求录音权限问题
             * @param request
             */
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Acts only when the page asks for audio capture; in that case request.grant
                // passes back the whole resource list the page asked for.
                if (request != null) {
                    if (isStringInArray(request.getResources(), PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        // If recording and both media permissions are already held, the page gets
                        // its grant at once without a system prompt.
                        if (XXPermissions.isGranted(getActivity(), "android.permission.RECORD_AUDIO",
                                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO")) {
                            request.grant(request.getResources());
                        } else {
                            XXPermissions.with(getActivity())
                                    .permission("android.permission.RECORD_AUDIO")
                                    .permission("android.permission.READ_MEDIA_VIDEO")
                                    .permission("android.permission.READ_MEDIA_AUDIO")
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean allGranted) {
                                            // A partial grant still counts as a refusal here: the
                                            // page's request is denied and the settings page
                                            // opens.
                                            if (allGranted) {
                                                request.grant(request.getResources());
                                            } else {
                                                showToast("请打开文件存储与录音权限");
                                                XXPermissions.startPermissionActivity(getActivity());
                                                // 页面的录音请求也要得到回答
                                                request.deny();
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                            // Either way the page request is denied. For a
                                            // permanent refusal, the settings page opens with the
                                            // refused permissions.
                                            if (doNotAskAgain) {
                                                showToast("被永久拒绝授权，请手动授予文件存储与录音权限");
                                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                                XXPermissions.startPermissionActivity(getActivity(), permissions);
                                            } else {
                                                showToast("获取文件存储与录音权限失败,无法继续");
                                            }
                                            request.deny();
                                        }
                                    });
                        }
                    }
                }
            }

            // Copies the page's console output into Logcat and keeps the default handling.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("daxing", "consoleMessage:" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

        });
        // Makes getBase64FromBlobData callable from page scripts as Android.getBase64FromBlobData.
        webView.addJavascriptInterface(new DownloadBlobFileJSInterface(getActivity()), "Android");
        // Only onPageFinished is overridden, to capture the fileUrl parameter used later by blob
        // downloads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!isEmpty(url)) {
                    if (url.contains("?")) {
                        if (url.contains("&")) {
                            // The '?' is escaped because split takes a regular expression. parm[1]
                            // is the text between the first and second '?'.
                            String[] parm = url.split("\\?");
                            if (parm != null && parm.length > 1) {
                                String[] parms = parm[1].split("&");
                                if (parms != null && parms.length > 0) {
                                    for (int i = 0; i < parms.length; i++) {
                                        // Takes the first parameter that contains "fileUrl="
                                        // anywhere and deletes that text from it.
                                        if (parms[i].contains("fileUrl=")) {
                                            filePath = parms[i].replace("fileUrl=", "");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // Hands downloads to other apps: blob URLs cannot be opened outside the page, so they use
        // filePath instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
               Log.d("daxing", "userAgent:" + userAgent);
                Log.d("daxing", "contentDisposition:" + contentDisposition);
                Log.d("daxing", "mimetype:" + mimetype);
                if (isEmpty(url)) {
                    return;
                }
                if (url.startsWith("blob")) {
                    // blob地址无法直接打开，改用页面参数中的fileUrl
                    if (!isEmpty(filePath)) {
                        Log.d("daxing", "filePathfilePath:" + filePath);
                        try {
                            // UTF-8 is a charset every Java runtime must support, so the
                            // UnsupportedEncodingException branch is not expected to run.
                            String decodedUrl = URLDecoder.decode(filePath, "UTF-8");
                            Log.d("daxing", "decodedUrl:" + decodedUrl);
                            if (!isEmpty(decodedUrl)) {
                                Uri uri = Uri.parse(decodedUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        } catch (ActivityNotFoundException e) {
                            // Thrown by startActivity when no installed app handles the decoded
                            // URL.
                            showToast("没有可以打开该文件的应用");
                        }
                    }

                } else {
                    // Ordinary download URLs are handed to whatever app handles ACTION_VIEW for
                    // them; with no such app a toast says so.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showToast("没有可以打开该文件的应用");
                    }
                }

            }
        });
    }

    //根据url的后缀获取MIME类型
    private String getMIMEType(String cachedPath) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(cachedPath);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    //下载文件到指定路径
    private class DownloadTask extends AsyncTask<String, Void, Void> {
        /**
         * Copied from the params so that onPostExecute, which gets no arguments of its own, can
         * still see them.
         */
        private String url, destPath;

        @Override
        protected void onPreExecute() {
           Log.d("daxing", "开始下载");
        }

        @Override
        protected Void doInBackground(String... params) {
            url = params[0];
            destPath = params[1];
            HttpURLConnection connection = null;
            OutputStream out = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // 15 seconds for connecting and for each read.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream in = connection.getInputStream();
                out = new FileOutputStream(params[1]);
                int len;
                // Copies in 10 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[10240];
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
            } catch (IOException e) {
                // 下载失败时忽略
            } finally {
                // The finally block releases the connection and the output file on both success
                // and failure.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getMIMEType(url);
            Uri uri = Uri.fromFile(new File(destPath));
            Log.d("daxing", "uri:" + uri);
        }

    }


    /**
     * 解决请求录音权限问题
     *
     * @param strings
     * @param value
     * @return
     */
    public boolean isStringInArray(String[] strings, String value) {
        return Arrays.asList(strings).contains(value);
    }


    // 调用js代码将url转换成base64字符串
    private void downBlobUrl(String url) {
        if (url.startsWith("blob")) {
            // The URL is placed inside single quotes in the script, and the request header names
            // the spreadsheet type.
            String js = "javascript: var xhr=new XMLHttpRequest();" +
                    "xhr.open('GET', '" + url + "', true);" +
                    "xhr.setRequestHeader('Content-type','application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;charset=UTF-8');xhr.responseType = 'blob';xhr.onload = function(e) {    if (this.status == 200) {        var blobPdf = this.response;        var reader = new FileReader();        reader.readAsDataURL(blobPdf);        reader.onloadend = function() {            base64data = reader.result;            Android.getBase64FromBlobData(base64data);        }    }};xhr.send();";

            webView.loadUrl(js);
        }
    }


    /**
     * Streams a java.sql.Blob into a file in 1 KB chunks, replacing any existing file. The loop
     * stops on a read of 0 or -1. Errors are printed, and the finally block closes both streams.
     */
    public static void blob2File(Blob blob, String writeFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = blob.getBinaryStream();
            outputStream = new FileOutputStream(new File(writeFile));
            byte[] buffer = new byte[1024];
            int ch;
            while ((ch = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, ch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reads the whole stream into memory and returns its bytes. It closes the caller's stream
     * before returning.
     */
    public byte[] inputStreamToBlob(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, length);
        }
        byteArrayOutputStream.close();
        inputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    //下載文檔的監聽
    private class FileDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast("没有可以打开该文件的应用");
            }

        }
    }

    /**
     * Object exposed to page scripts as "Android". Its static mimeType and fileName are shared by
     * every instance; getBase64StringFromBlobUrl sets them and saveGifToPath reads mimeType.
     */
    public static class DownloadBlobFileJSInterface {
        private Context mContext;

        /**
         * Set only through setDownloadGifSuccessListener.
         */
        private DownloadGifSuccessListener mDownloadGifSuccessListener;

        public void setDownloadGifSuccessListener(DownloadGifSuccessListener downloadGifSuccessListener) {
            mDownloadGifSuccessListener = downloadGifSuccessListener;
        }

        /**
         * Set on each blob script build, so the latest call wins for every instance.
         */
        private static String mimeType = "";

        private static String fileName = "";

        public DownloadBlobFileJSInterface(Context context) {
            mContext = context;
        }

        /**
         * The annotation is what lets page scripts call this method. WebView invokes it on its own
         * background thread, not the UI thread. The method receives the full data URL and writes
         * it to the log.
         */
        @JavascriptInterface
        public void getBase64FromBlobData(String base64Data) {
            Log.d("daxing", "base64Data:");
            Log.d("daxing", "base64Data:" + base64Data);
        }

        /**
         * For a blob URL, stores mimeType and fileName in the statics and returns a javascript:
         * script like the one in downBlobUrl, using the given MIME type in the header. Any other
         * URL gets a script that only logs to the page console.
         */
        public static String getBase64StringFromBlobUrl(String blobUrl, String mimeType, String fileName) {
            if (blobUrl.startsWith("blob")) {
                DownloadBlobFileJSInterface.mimeType = mimeType;
                DownloadBlobFileJSInterface.fileName = fileName;
                return "javascript: var xhr = new XMLHttpRequest();" +
                        "xhr.open('GET', '" + blobUrl + "', true);" +
                        "xhr.setRequestHeader('Content-type','" + mimeType + ";charset=UTF-8');" +
                        "xhr.responseType = 'blob';" +
                        "xhr.onload = function(e) {" +
                        "    if (this.status == 200) {" +
                        "        var blobFile = this.response;" +
                        "        var reader = new FileReader();" +
                        "        reader.readAsDataURL(blobFile);" +
                        "        reader.onloadend = function() {" +
                        "            base64data = reader.result;" +
                        "            Android.getBase64FromBlobData(base64data);" +
                        "        }" +
                        "    }" +
                        "};" +
                        "xhr.send();";
            }
            return "javascript: console.log('It is not a Blob URL');";
        }

        private void convertToGifAndProcess(String base64Data) {
        }

        /**
         * Removes the "data:<mimeType>;base64," prefix using the stored mimeType, decodes the rest
         * and overwrites the file. If the stored type differs from the one in the data URL, the
         * prefix stays, decoding fails, and the exception is printed.
         */
        private void saveGifToPath(String base64Data, File filename) {
            try {
                // replaceFirst treats the prefix as a regular expression and removes only its
                // first match.
                byte[] gifBytes = Base64.decode(base64Data.replaceFirst("data:" + mimeType + ";base64,", ""), Base64.DEFAULT);
                FileOutputStream fileOutputStream = new FileOutputStream(filename, false);
                // 写入字节数据
                fileOutputStream.write(gifBytes);
                //关闭流
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Callback that receives the path of a saved file.
         */
        public interface DownloadGifSuccessListener {
            // 定义下载成功的回调方法
            void downloadGifSuccess(String successPath);
        }
    }

    /**
     * Same shape as DownloadGifSuccessListener, declared at fragment level.
     */
    public interface DownloadFileSuccessListener {
        // 定义下载成功的回调方法
        void downloadFileSuccess(String successPath);
    }


    //打开弹窗样式
    private void showChooseDialog(String acceptType) {
       Log.d("daxing", "acceptType:" + acceptType);
        // 没有对应选择器(如audio/*、application/pdf)或不止一个(如image/*;video/*)时弹出选择方式，
        // 只打开一个选择器，页面只得到一次回答
        int pickers = 0;
        // Each entry is a regex alternation inside ".*( ).*", so a match means the string contains
        // any one of its words.
        for (String kind : new String[]{"image", "video|mp4", "mp3|m4a|wav", "file"}) {
            if (acceptType.matches(".*(" + kind + ").*")) {
                pickers++;
            }
        }
        // A count other than one sends the choice to the user, so only one picker opens and the
        // page gets one answer.
        if (TextUtils.isEmpty(acceptType) || ("*/*".equals(acceptType)) || pickers != 1) {
            // 每次弹出重新计数，选过一项后下次取消仍要回答页面
            isClickDialog = false;
            final String[] items = {"选择图片", "选择视频", "选择音频", "选择文件"};
            android.app.AlertDialog.Builder listDialog = new android.app.AlertDialog.Builder(getActivity());
            listDialog.setTitle("选择方式")
                    .setIcon(R.mipmap.ic_launcher)
                    .setItems(items, (dialog, which) -> {
                        isClickDialog = true;
                        chooseFileFromWay(which);
                    });
            android.app.AlertDialog dialog = listDialog.create();
            // Tapping an item dismisses the dialog rather than cancelling it; the cancel listener
            // runs on back or outside touch and answers null when nothing was picked.
            dialog.setOnCancelListener(dialog1 -> {
                if (!isClickDialog) {
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(null);
                    }
                } else {
                    isClickDialog = false;
                }
            });
            dialog.show();
            return;
        }
        // The count was exactly one, and these checks use the same words as the regex groups, so
        // exactly one of these four branches runs.
        if (acceptType.contains("image")) {
            openAlbum();
        }
        if (acceptType.contains("video") || acceptType.contains("mp4")) {
            openAlbumMp4();
        }
        if (acceptType.contains("mp3") || acceptType.contains("m4a") || acceptType.contains("wav")) {
            openAlbumMp3();
        }
        if (acceptType.contains("file")) {
            chooseFileFromWay(3);
        }
    }

    /**
     * Values 0, 1 and 2 open the image, video and audio gallery pickers. Any other value opens the
     * system chooser for any openable file, started on the host Activity with code 40. The cast
     * requires the WebView's context to be an Activity.
     */
    private void chooseFileFromWay(int which) {
        if (which == 0) {
            openAlbum();
        } else if (which == 1) {
            openAlbumMp4();
        } else if (which == 2) {
            openAlbumMp3();
        } else {
            Intent intent = new Intent(Intent.ACTION_CHOOSER);
            intent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE));
            ((Activity) webView.getContext()).startActivityForResult(intent, 40);
        }
    }


    //展示权限弹窗样式
    private void showDialogPermissions() {
        // Closing by back key or outside touch is allowed; either one reaches the onDismiss in
        // initDialog, which answers the page with null because no button was pressed.
        new XPopup.Builder(getActivity())
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .isLightNavigationBar(true)
                .isLightStatusBar(true)
                .shadowBgColor(ContextCompat.getColor(getActivity(), R.color.black20))
                .asCustom(dialogPermissions)
                .show();
    }

    //展示权限弹窗样式
    private void showDialogPermissionsFiles() {
        // Shows the same dialogPermissions instance, without the explicit back-key and
        // outside-touch settings.
        new XPopup.Builder(getActivity())
                .isLightNavigationBar(true)
                .isLightStatusBar(true)
                .shadowBgColor(ContextCompat.getColor(getActivity(), R.color.black20))
                .asCustom(dialogPermissions)
                .show();
    }


    /**
     * Builds both explanation dialogs. Only dialogPermissions is linked to the page callback,
     * through its onDismiss and its buttons.
     */
    protected void initDialog() {
        dialogPermissions = new DialogTips(getActivity()) {
            @Override
            protected void onDismiss() {
                // 按钮先关闭弹窗再回调，所以回调之后再看：返回键或点外面关闭(没按按钮)也要回答页面
                webView.post(() -> {
                    // For example, pressing OK sets the flag before this posted check runs, so the
                    // callback is left to permission(). Pressing back leaves the flag false, so
                    // the page gets null.
                    if (!isClickDialogPermissions && valueCallback != null) {
                        valueCallback.onReceiveValue(null);
                    }
                    // Cleared so the next showing starts from "no button pressed".
                    isClickDialogPermissions = false;
                });
            }
        };
        dialogPermissions.setTips("制作视频需要获取您手机文件储存权限");
        dialogPermissions.setOnPopupViewChildClickListener(new DialogTips.OnPopupViewChildClickListener() {
            @Override
            public void onPopupViewChildClick(View view) {
                // Set before the branch, so OK and cancel both count as button presses for the
                // dismiss check.
                isClickDialogPermissions = true;
                if (view.getId() == R.id.linear_ok) {
                    // permission() answers the callback itself: through the chooser on a full
                    // grant, or with null otherwise.
                    permission();
                } else if (view.getId() == R.id.linear_cancel) {
                    // 取消也要回答页面，否则页面无法再次选择文件
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(null);
                    }
                }
            }
        });
        // Requests video and audio media access with toasts and a settings link; none of its
        // branches touch valueCallback.
        dialogPermissionsFile = new DialogTips(getActivity());
        dialogPermissionsFile.setTips("读书需要获取您手机文件储存权限，点击确认同意或者取消返回。");
        dialogPermissionsFile.setOnPopupViewChildClickListener(new DialogTips.OnPopupViewChildClickListener() {
            @Override
            public void onPopupViewChildClick(View view) {
                if (view.getId() == R.id.linear_ok) {
                    XXPermissions.with(getActivity())
                            .permission("android.permission.READ_MEDIA_VIDEO")
                            .permission("android.permission.READ_MEDIA_AUDIO")
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // With every permission granted, this handler does nothing
                                    // more.
                                    if (!all) {
                                        showToast("请打开文件存储权限");
                                        XXPermissions.startPermissionActivity(getActivity());
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    if (never) {
                                        showToast("被永久拒绝授权，请手动授予文件储存权限");
                                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                        XXPermissions.startPermissionActivity(getActivity(), permissions);
                                    } else {
                                        showToast("获取文件存储权限失败,无法继续");
                                    }
                                }
                            });
                } else if (view.getId() == R.id.linear_cancel) {
                    showToast("获取文件存储权限失败,无法继续");
                }
            }
        });
    }

    //申请权限
    private void permission() {
        // Asks for video, audio and image media access. A full grant reopens the chooser with the
        // stored tempType. A partial grant opens settings and answers null, and a denial shows a
        // toast, opens settings if the denial is permanent, and answers null.
        XXPermissions.with(getActivity())
                .permission("android.permission.READ_MEDIA_VIDEO")
                .permission("android.permission.READ_MEDIA_AUDIO")
                .permission("android.permission.READ_MEDIA_IMAGES")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            showChooseDialog(tempType);
                        } else {
                            showToast("请打开文件存储权限");
                            XXPermissions.startPermissionActivity(getActivity());
                            if (valueCallback != null) {
                                valueCallback.onReceiveValue(null);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            showToast("您已拒绝授权，请手动授予存储权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(getActivity(), permissions);
                        } else {
                            showToast("获取存储权限失败,无法选择");
                        }
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(null);
                        }
                    }
                });
    }


    /**
     * Request code 40 is the generic file chooser; its picked Uri goes to the page as it is.
     * Request codes 10, 20 and 30 are the image, video and audio paths. Each accepts a file only
     * when the extension of its MediaStore DATA path is on that list. For example,
     * "/sdcard/a/b.JPG" gives "JPG", which matches ignoring case. A path with no dot yields the
     * whole path, which matches nothing.
     */
    public void chooseAbove(int requestCode, int resultCode, Intent data) {
        // Branches by request code. Codes 10, 20 and 30 read the MediaStore DATA column for the
        // picked Uri and test its extension. Any unmatched code or non-OK result falls to the last
        // branch.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                if (uri != null) {
                    // Reads the file path for the content Uri through the content resolver; a null
                    // cursor skips the extension test for this code.
                    Cursor actualImageCursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                    if (null != actualImageCursor) {
                        actualImageCursor.moveToFirst();
                        //获取图片地址
                        String imgPath = actualImageCursor.getString(actualImageCursor.getColumnIndex(proj[0]));
                        actualImageCursor.close();
                        String substring = imgPath.substring(imgPath.lastIndexOf(".") + 1);
                        if ("jpg".equalsIgnoreCase(substring) || "jpeg".equalsIgnoreCase(substring) || "png".equalsIgnoreCase(substring) || "bmp".equalsIgnoreCase(substring) || "webp".equalsIgnoreCase(substring)) {
                            Uri[] uris = new Uri[]{uri};
                            valueCallback.onReceiveValue(uris);
                        } else {
                            showToast("不是有效的图片文件格式");
                            if (valueCallback != null) {
                                valueCallback.onReceiveValue(null);
                            }
                        }


                    }
                } else {
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(null);
                    }
                }
            } else {
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(null);
                }
            }
        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                if (uri != null) {
                    Cursor actualImageCursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                    if (null != actualImageCursor) {
                        actualImageCursor.moveToFirst();
                        //获取视频地址
                        String imgPath = actualImageCursor.getString(actualImageCursor.getColumnIndex(proj[0]));
                        actualImageCursor.close();

                        String substring = imgPath.substring(imgPath.lastIndexOf(".") + 1);
                        if ("mp4".equalsIgnoreCase(substring) || "avi".equalsIgnoreCase(substring) || "flv".equalsIgnoreCase(substring) || "wmv".equalsIgnoreCase(substring) || "mov".equalsIgnoreCase(substring)) {
                            Uri[] uris = new Uri[]{uri};
                            valueCallback.onReceiveValue(uris);
                        } else {
                            showToast("不是有效的视频文件格式");
                            if (valueCallback != null) {
                                valueCallback.onReceiveValue(null);
                            }
                        }


                    }
                } else {
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(null);
                    }
                }
            } else {
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(null);
                }
            }
        } else if (requestCode == 30 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                if (uri != null) {
                    Cursor actualImageCursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                    if (null != actualImageCursor) {
                        actualImageCursor.moveToFirst();
                        //获取音频地址
                        String imgPath = actualImageCursor.getString(actualImageCursor.getColumnIndex(proj[0]));
                        actualImageCursor.close();
                        // Only the audio branch tests for an empty DATA path; it then shows a
                        // toast instead of testing the extension.
                        if (!TextUtils.isEmpty(imgPath)) {
                            String substring = imgPath.substring(imgPath.lastIndexOf(".") + 1);
                            if ("mp3".equalsIgnoreCase(substring) || "wma".equalsIgnoreCase(substring) || "wav".equalsIgnoreCase(substring)
                                    || "mov".equalsIgnoreCase(substring) || "amr".equalsIgnoreCase(substring) || "m4a".equalsIgnoreCase(substring)
                                    || "ape".equalsIgnoreCase(substring) || "cda".equalsIgnoreCase(substring) || "midi".equalsIgnoreCase(substring)
                                    || "flac".equalsIgnoreCase(substring) || "aac".equalsIgnoreCase(substring)) {
                                Uri[] uris = new Uri[]{uri};
                                valueCallback.onReceiveValue(uris);
                            } else {
                                showToast("不是有效的音频文件格式");
                                if (valueCallback != null) {
                                    valueCallback.onReceiveValue(null);
                                }
                            }
                        } else {
                            showToast("请按目录添加音频文件");
                        }

                    }
                } else {
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(null);
                    }
                }
            } else {
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(null);
                }
            }
        } else if (requestCode == 40 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // 选择文件：任何类型的文件都交给页面
            valueCallback.onReceiveValue(new Uri[]{data.getData()});
        } else {
            // Covers a code 40 result without a Uri and every other unmatched case. For example,
            // code 20 with RESULT_CANCELED answers null.
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
            }
        }
    }

    /**
     * Builds the selector style once: window animations, title bar colour, bottom bar colours and
     * numbered selection. All three gallery pickers reuse it.
     */
    private void initPictureSelector() {
        maxSelectNum = 1;

        selectorStyle = new PictureSelectorStyle();
        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        windowAnimationStyle.setActivityEnterAnimation(R.anim.picture_select_anim_up_in);
        windowAnimationStyle.setActivityExitAnimation(R.anim.picture_select_anim_down_out);
        selectorStyle.setWindowAnimationStyle(windowAnimationStyle);
        isOpenClickSound = true;
        //是否使用原图
        originalImage = false;
        enabledMask = true;
        // 是否显示底部时间轴
        show_time_axis = true;
        // 先初始化模拟的标题栏风格，然后自行替换自己的标题栏
        TitleBarStyle numberTitleBarStyle = new TitleBarStyle();
        // Colours are resolved through the host Activity, so this must run while the fragment is
        // attached.
        numberTitleBarStyle.setTitleBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary_two));
        selectorStyle.setTitleBarStyle(numberTitleBarStyle);
        //底部导航栏样式
        BottomNavBarStyle NumberBottomNavBarStyle = new BottomNavBarStyle();
        NumberBottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(getActivity(), R.color.picture_select_color_9b));
        NumberBottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(getActivity(), R.color.color_album));
        NumberBottomNavBarStyle.setBottomNarBarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.picture_select_color_white));
        NumberBottomNavBarStyle.setBottomSelectNumResources(R.drawable.ps_blue_num_selected);
        NumberBottomNavBarStyle.setBottomEditorTextColor(ContextCompat.getColor(getActivity(), R.color.picture_select_color_53575e));
        NumberBottomNavBarStyle.setBottomOriginalTextColor(ContextCompat.getColor(getActivity(), R.color.picture_select_color_53575e));
        selectorStyle.setBottomBarStyle(NumberBottomNavBarStyle);

        //主要是选择封面的模式
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        // Numbered selection marks in the list and the preview, with "已完成" as the confirm text.
        selectMainStyle.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.color_album));
        selectMainStyle.setSelectNumberStyle(true);
        selectMainStyle.setPreviewSelectNumberStyle(true);
        selectMainStyle.setSelectBackground(R.drawable.ps_blue_num_selector);//图片列表选中样式背景
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(getActivity(), R.color.picture_select_color_white));//整个背景颜色
        selectMainStyle.setPreviewSelectBackground(R.drawable.ps_preview_blue_num_selector);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(getActivity(), R.color.picture_select_color_9b));
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(getActivity(), R.color.color_album));
        selectMainStyle.setSelectText("已完成");
        selectorStyle.setSelectMainStyle(selectMainStyle);
    }


    /**
     * 从指定目录选择
     */
    public void openAlbumMp3() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAudio())       //相册 媒体类型 SelectMimeType.ofAll()、ofImage()、ofVideo()、ofAudio()
                .setImageEngine(GlideEngine.createGlideEngine()) //自定义加载引擎
                .setMaxSelectNum(maxSelectNum)
                .isOriginalControl(originalImage) // 允许压缩、裁剪、编辑功能使用原图，不允许则显示原图按钮并默认使用原图
                .setSelectorUIStyle(selectorStyle)
                .isOpenClickSound(false)
                .isDisplayCamera(false)
                .setCameraInterceptListener(null)
                .setEditMediaInterceptListener(null)
                .isDisplayTimeAxis(show_time_axis)
                .isMaxSelectEnabledMask(enabledMask)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result != null && !result.isEmpty()) {
                            imagePath = result.get(0).getRealPath();
                            if (!isEmpty(imagePath)) {
                                if (isEmptyFile(imagePath)) {
                                    Uri[] uris = new Uri[]{Uri.fromFile(new File(imagePath))};
                                    valueCallback.onReceiveValue(uris);

                                } else {
                                    showToast("该文件不存在,重新选择");
                                    if (valueCallback != null) {
                                        valueCallback.onReceiveValue(null);
                                    }
                                }
                            } else {
                                showToast("重新选择音频文件");
                                if (valueCallback != null) {
                                    valueCallback.onReceiveValue(null);
                                }
                            }

                        } else {

                            showToast("重新选择音频文件");
                            if (valueCallback != null) {
                                valueCallback.onReceiveValue(null);
                            }
                        }

                    }

                    @Override
                    public void onCancel() {
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(null);
                        }
                    }
                });
    }


    /**
     * 从指定目录选择
     */
    public void openAlbumMp4() {
        // Same flow as openAlbumMp3 but for video, with isEnableVideoSize turned on.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())       //相册 媒体类型 SelectMimeType.ofAll()、ofImage()、ofVideo()、ofAudio()
                .setImageEngine(GlideEngine.createGlideEngine()) //自定义加载引擎
                .setMaxSelectNum(maxSelectNum)
                .isOriginalControl(originalImage) // 允许压缩、裁剪、编辑功能使用原图，不允许则显示原图按钮并默认使用原图
                .setSelectorUIStyle(selectorStyle)
                .isOpenClickSound(false)
                .isDisplayCamera(false)
                .isEnableVideoSize(true)
                .setCameraInterceptListener(null)
                .setEditMediaInterceptListener(null)
                .isDisplayTimeAxis(show_time_axis)
                .isMaxSelectEnabledMask(enabledMask)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result != null && !result.isEmpty()) {
                            imagePath = result.get(0).getRealPath();
                            if (!isEmpty(imagePath)) {
                                if (isEmptyFile(imagePath)) {
                                    Uri[] uris = new Uri[]{Uri.fromFile(new File(imagePath))};
                                    valueCallback.onReceiveValue(uris);

                                } else {
                                    showToast("该文件不存在,重新选择");
                                    if (valueCallback != null) {
                                        valueCallback.onReceiveValue(null);
                                    }
                                }
                            } else {
                                showToast("重新选择视频文件");
                                if (valueCallback != null) {
                                    valueCallback.onReceiveValue(null);
                                }
                            }

                        } else {

                            showToast("重新选择视频文件");
                            if (valueCallback != null) {
                                valueCallback.onReceiveValue(null);
                            }
                        }

                    }

                    @Override
                    public void onCancel() {
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(null);
                        }
                    }
                });
    }


    /**
     * 从指定目录选择
     */
    public void openAlbum() {
        // Same flow as openAlbumMp3 but for images; it also calls isEnableVideoSize(true).
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())       //相册 媒体类型 SelectMimeType.ofAll()、ofImage()、ofVideo()、ofAudio()
                .setImageEngine(GlideEngine.createGlideEngine()) //自定义加载引擎
                .setMaxSelectNum(maxSelectNum)
                .isOriginalControl(originalImage) // 允许压缩、裁剪、编辑功能使用原图，不允许则显示原图按钮并默认使用原图
                .setSelectorUIStyle(selectorStyle)
                .isOpenClickSound(false)
                .isDisplayCamera(false)
                .isEnableVideoSize(true)
                .setCameraInterceptListener(null)
                .setEditMediaInterceptListener(null)
                .isDisplayTimeAxis(show_time_axis)
                .isMaxSelectEnabledMask(enabledMask)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result != null && !result.isEmpty()) {
                            imagePath = result.get(0).getRealPath();
                            if (!isEmpty(imagePath)) {
                                if (isEmptyFile(imagePath)) {
                                    Uri[] uris = new Uri[]{Uri.fromFile(new File(imagePath))};
                                    valueCallback.onReceiveValue(uris);

                                } else {
                                    showToast("该文件不存在,重新选择");
                                    if (valueCallback != null) {
                                        valueCallback.onReceiveValue(null);
                                    }
                                }
                            } else {
                                showToast("重新选择图片文件");
                                if (valueCallback != null) {
                                    valueCallback.onReceiveValue(null);
                                }
                            }

                        } else {

                            showToast("重新选择图片文件");
                            if (valueCallback != null) {
                                valueCallback.onReceiveValue(null);
                            }
                        }

                    }

                    @Override
                    public void onCancel() {
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(null);
                        }
                    }
                });
    }


    /**
     * True only for a non-empty path whose file exists and has non-zero length. File.length
     * returns 0 for a missing file, so "/sdcard/a.mp3" that is missing or 0 bytes gives false.
     */
    private boolean isEmptyFile(String str) {
        if (isEmpty(str)) {
            return false;
        }
        File file = new File(str);
        if (0 == file.length() || !file.exists()) {
            return false;
        }
        return true;
    }


    //BaseUrl + selectShuZiRenUrl
    private void selectShuZiRenUrl() {
        // Sends the request only when user info is present; otherwise no request goes out and the
        // WebView stays empty.
        if (AppHolder.getInstance().getUserInfo() != null) {
            // The request id R.id.selectShuZiRenUrl is what onHttpSuccess matches to cast the
            // entity to ShuZiRenBean and load its URL.
            OkEntityRequest<ShuZiRenBean> request = new OkEntityRequest<>(R.id.selectShuZiRenUrl, Constants.selectShuZiRenUrl, ShuZiRenBean.class);
            request.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
            requestOkhttp(request);
        }
    }

}
