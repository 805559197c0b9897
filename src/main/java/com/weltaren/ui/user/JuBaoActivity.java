/*
 * A screen with a text box and a submit button. Back closes it. Submit either shows a prompt when
 * the box is empty or, after a 600 ms delay, shows a success toast and closes the screen. It loads
 * no data, and its HTTP callbacks do nothing.
 */
package com.weltaren.ui.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;

public class JuBaoActivity extends BaseActivity {

    LinearLayout linearTop;
    LinearLayout linearBack;

    Button btnSubmit;
    EditText etContent;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_jubao;
    }

    @Override
    public void initView() {
        linearTop = findViewById(R.id.linear_top);
        linearBack = findViewById(R.id.linear_back);
        btnSubmit = findViewById(R.id.btn_submit);
        etContent = findViewById(R.id.et_content);

    }

    @Override
    public void initListener() {
        linearBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void init() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.linear_back){
            AppHolder.getInstance().finishActivity(this);
        }else if (v.getId() == R.id.btn_submit){
            // The text is read when submit is tapped. If the box is empty, the prompt toast
            // appears and the screen stays open.
            if (!isEmpty(etContent.getText().toString())){
                // JuBaoActivity.this is needed here because, inside the anonymous Runnable, plain
                // this would mean the Runnable and not the activity passed to finishActivity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToast("提交成功");
                        AppHolder.getInstance().finishActivity(JuBaoActivity.this);
                    }
                },600);
            }else{
                showToast("请输入举报内容");
            }
        }
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void onHttpSuccess(int what, InfoResult InfoResult) {

    }

    @Override
    protected void onHttpFail(int what, InfoResult InfoResult) {

    }
}
