package com.weltaren.ui.user;

import com.weltaren.R;

/**
 * The user agreement: the privacy page's WebView screen with its own layout and page.
 */
public class UserXieYiActivity extends UserYinSiActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_xieyi;
    }

    @Override
    public void loadData() {
        webView.loadUrl("https://www.webhost.example/yhxy.html");
    }
}
