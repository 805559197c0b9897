/*
 * Runs the welcome screen. After a 1.2 second delay it either shows a full-screen first-launch
 * dialog or goes straight to HomeActivity. The delay is a single Handler message whose callback
 * reads a first-open flag from the default MMKV store. The dialog's second button and the
 * non-first-launch path both end in queryUserInfo, which restores a cached user into AppHolder,
 * opens HomeActivity and finishes this screen. A back press before the delay ends removes the
 * pending message, so no navigation follows once the activity has closed.
 */
package com.weltaren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mmkv.MMKV;
import com.weltaren.bean.user.UserInfo;
import com.weltaren.ui.dialog.CustomFullScreenDialog;
import com.weltaren.ui.home.HomeActivity;
import com.weltaren.utils.GsonUtils;
import com.xpopup.XPopup;

public class StartActivity extends AppCompatActivity {

    Handler handler;
    /**
     * Default MMKV instance shared by the click listener, the delayed callback and queryUserInfo;
     * the same two keys hold the cached user JSON and the first-open flag.
     */
    MMKV kv = MMKV.defaultMMKV();
    TextView tvOne;
    CustomFullScreenDialog customFullScreenDialog;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //离开时取消尚未执行的跳转
            handler.removeMessages(1);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_welcome);

        tvOne = findViewById(R.id.tvOne);
        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a cached user whose userId and token are both non-blank, as judged by
                // isEmpty, is published to AppHolder; this tap does not navigate anywhere.
                String userInfoJson = kv.decodeString("com.weltaren_sp_cache_user_info","");
                UserInfo userInfo = GsonUtils.getInstance().jsonToClass(userInfoJson, UserInfo.class);
                if (null != userInfo) {
                    if (!isEmpty(userInfo.getUserId()) && !isEmpty(userInfo.getToken())) {
                        AppHolder.getInstance().setUserInfo(userInfo);
                    }
                }
            }
        });

        // The callback ignores msg.what and returns true, so any message sent to this handler
        // triggers the first-launch check.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                //是否是第一次启动APP
                boolean isFirstOpen = kv.decodeBool("com.weltaren_sp_cache_first_open_app", true);
                if (isFirstOpen) {
                    customFullScreenDialog = new CustomFullScreenDialog(StartActivity.this);
                    customFullScreenDialog.setOnPopupViewChildClickListener(new CustomFullScreenDialog.OnPopupViewChildClickListener() {
                        @Override
                        public void onPopupViewChildClick(View view) {
                            // tv_one closes the screen without saving the flag, so the dialog
                            // appears again on the next launch; tv_two clears the flag and
                            // continues.
                            if (view.getId() == R.id.tv_one){
                                finish();
                            }else if (view.getId() == R.id.tv_two){
                                kv.encode("com.weltaren_sp_cache_first_open_app",false);
                                queryUserInfo();
                            }
                        }
                    });

                    // Back presses and outside taps cannot dismiss this popup, so it only closes
                    // through one of the two child buttons.
                    new XPopup.Builder(StartActivity.this)
                            .hasStatusBar(false)
                            .isDestroyOnDismiss(true)
                            .isLightStatusBar(true)
                            .autoOpenSoftInput(false)
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .animationDuration(400)
                            .asCustom(customFullScreenDialog)
                            .show();

                }else{
                    queryUserInfo();
                }


                return true;
            }
        });
        //1.2秒后执行进行下一个页面跳转
        handler.sendEmptyMessageDelayed(1, 1200);

        initView();
    }

    private void initView() {
        tvOne = findViewById(R.id.tvOne);
    }

    private void queryUserInfo(){
        // Clearing the flag here as well means the dialog does not reappear once navigation has
        // happened, whichever path reached this point.
        kv.encode("com.weltaren_sp_cache_first_open_app", false);
        String userInfoJson = kv.decodeString("com.weltaren_sp_cache_user_info","");
        UserInfo userInfo = GsonUtils.getInstance().jsonToClass(userInfoJson, UserInfo.class);
        if (null != userInfo) {
            if (!isEmpty(userInfo.getUserId()) && !isEmpty(userInfo.getToken())) {
                AppHolder.getInstance().setUserInfo(userInfo);
            }
        }
        startActivity(new Intent(StartActivity.this, HomeActivity.class));
        finish();
    }

    /**
     * Treats null, the literal text "null" and whitespace-only strings as empty; for example "  "
     * and "null" return true while "42" returns false.
     */
    public boolean isEmpty(String content) {
        if (null == content || content.equals("null") || content.matches("^\\s*$")) {
            return true;
        } else {
            return false;
        }
    }


}
