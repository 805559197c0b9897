/*
 * Shows one remote web page in a WebView under a back row that closes the screen. initView finds
 * the views, initListener wires the back row, init configures the WebView and loadData starts the
 * load. initView must therefore run before the other three, or they meet null fields.
 */
package com.weltaren.ui.user;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;

public class UserVipActivity extends BaseActivity {

    LinearLayout linearTop;
    LinearLayout linearBack;
    WebView webView;

    @Override
    protected void onHttpSuccess(int requestIndex, InfoResult t) {

    }

    @Override
    protected void onHttpFail(int requestIndex, InfoResult infoResult) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_vip;
    }

    @Override
    public void initView() {
        linearTop = findViewById(R.id.linear_top);
        linearBack = findViewById(R.id.linear_back);
        webView = findViewById(R.id.webView);

    }

    @Override
    public void initListener() {
        // The activity is its own click listener, and onViewClick picks the action by view id.
        linearBack.setOnClickListener(this);
    }

    @Override
    public void init() {
        setWebView();
    }

    @Override
    public void loadData() {
        webView.loadUrl("https://www.webhost.example/vip.html");
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()){
            case R.id.linear_back:
                AppHolder.getInstance().finishActivity(this);
                break;
        }
    }

    private void setWebView() {
        WebSettings settings = webView.getSettings();
        //允许使用js
        settings.setJavaScriptEnabled(true);
        // Together with overview mode, the page is laid out at its viewport width and then scaled
        // down to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setSupportZoom(true);//设置可以支持缩放
        settings.setBuiltInZoomControls(true);//设置出现缩放工具 是否可缩放
        settings.setDisplayZoomControls(true);//设置出现缩放工具 是否可缩放
        // A cached copy is used even if it has expired, and the network only when nothing is
        // cached, so page edits may show late.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//加载缓存否则网络
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return true;
    }
}
