/*
 * Signs a user in with phone and password. onViewClick checks the inputs and sends the userLogin
 * request. On success, onHttpSuccess keeps the returned user in AppHolder and as JSON in MMKV,
 * posts two events on the event bus, then closes the screen. On failure the server's description
 * is shown. Code that reads the cached user back must use the same MMKV key.
 */
package com.weltaren.ui.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.mmkv.MMKV;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.bean.user.UserInfo;
import com.weltaren.http.request.OkEntityRequest;
import com.weltaren.utils.Constants;
import com.weltaren.utils.GsonUtils;

/**
 * Sign in with phone and password. The signed-in user is kept in AppHolder and in MMKV, and the
 * user centre and the home tabs are told.
 */
public class UserLoginActivity extends BaseActivity {

    LinearLayout linearBack;
    EditText etPhone;
    EditText etPassword;
    Button btnLogin;

    /**
     * Set when the activity is constructed, so MMKV must already be initialised by then.
     */
    MMKV kv = MMKV.defaultMMKV();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_login;
    }

    @Override
    public void initView() {
        linearBack = findViewById(R.id.linear_back);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);
    }

    @Override
    public void init() {

    }

    @Override
    public void initListener() {
        linearBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.linear_back) {
            AppHolder.getInstance().finishActivity(this);
        } else if (v.getId() == R.id.btn_login) {
            // Only the phone is trimmed. The password is sent exactly as typed, spaces included.
            String phone = etPhone.getText().toString().trim();
            String password = etPassword.getText().toString();
            // The inputs are checked in order and only the first problem is toasted.
            if (isEmpty(phone)) {
                showToast("请输入手机号");
            } else if (isEmpty(password)) {
                showToast("请输入密码");
            } else {
                // The request id R.id.userLogin routes the response back to onHttpSuccess, and the
                // body is parsed as UserInfo.
                OkEntityRequest<UserInfo> request = new OkEntityRequest<>(R.id.userLogin, Constants.userLogin, UserInfo.class);
                request.addParams("phone", phone);
                request.addParams("password", password);
                requestOkhttp(request);
            }
        }
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void onHttpSuccess(int requestId, InfoResult result) {
        if (requestId == R.id.userLogin) {
            UserInfo userInfo = result.getEntity();
            AppHolder.getInstance().setUserInfo(userInfo);
            // Saved under a fixed key as Gson JSON, so the same user can be read back from MMKV.
            kv.encode("com.weltaren_sp_cache_user_info", GsonUtils.getInstance().toJson(userInfo));
            // Two events are posted: login_success first, then login_other_to_home. Both are
            // posted before this screen finishes.
            MsgBean loginSuccess = new MsgBean();
            loginSuccess.setFlag(R.id.login_success);
            getEventBus().post(loginSuccess);
            MsgBean toHome = new MsgBean();
            toHome.setFlag(R.id.login_other_to_home);
            getEventBus().post(toHome);
            AppHolder.getInstance().finishActivity(this);
        }
    }

    @Override
    protected void onHttpFail(int requestId, InfoResult result) {
        // A failure of any request, whatever its id, shows the server's description as a toast.
        showToast(result.getDesc());
    }
}
