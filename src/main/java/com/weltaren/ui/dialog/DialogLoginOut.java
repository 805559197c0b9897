/*
 * Centered popup with a message and a single confirm button; tapping the button dismisses the
 * popup and then reports the tap to an optional listener. The message can be set before or after
 * the view exists: setTips stores it, and once onCreate has found the text view the text is also
 * written straight to it.
 */
package com.weltaren.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltaren.R;
import com.weltaren.utils.screen.DensityUtil;
import com.weltaren.utils.screen.ScreenUtil;
import com.xpopup.animator.PopupAnimator;
import com.xpopup.core.CenterPopupView;

public class DialogLoginOut extends CenterPopupView {
    LinearLayout linear_ok;
    TextView tv_message;

    public DialogLoginOut(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_login_lose;
    }

    /**
     * Empty by default, so unless setTips is called first, onCreate keeps the layout's own message
     * text.
     */
    String tips = "";

    @Override
    protected void onCreate() {
        super.onCreate();
        linear_ok = findViewById(R.id.linear_ok);
        tv_message = findViewById(R.id.tv_message);

        if (!isEmpty(tips)) {
            tv_message.setText(tips);
        }

        linear_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onPopupViewChildClickListener != null) {
                    onPopupViewChildClickListener.onPopupViewChildClick(view);
                }
            }
        });

    }

    /**
     * Caps the width at the screen width minus the pixel size of 30dp, which leaves a side margin.
     */
    @Override
    protected int getMaxWidth() {
        //最大宽度
        return ScreenUtil.getInstance().getScreenWidth() - DensityUtil.getInstance().dpToPx(30);
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }


    /**
     * Treats null, the literal text "null" and whitespace-only strings as empty; for example, "  "
     * matches ^\s*$ and counts as empty.
     */
    private boolean isEmpty(String content) {
        return content == null || content.equals("null") || content.matches("^\\s*$");
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        // Empty input is ignored rather than clearing the message, so once set, the text can only
        // be replaced with non-empty text.
        if (!isEmpty(tips)) {
            this.tips = tips;
            // The view is null until onCreate runs; in that case the stored value is applied there
            // instead.
            if (tv_message != null) {
                tv_message.setText(tips);
            }
        }

    }

    DialogLoginOut.OnPopupViewChildClickListener onPopupViewChildClickListener;

    public void setOnPopupViewChildClickListener(DialogLoginOut.OnPopupViewChildClickListener onPopupViewChildClickListener) {
        this.onPopupViewChildClickListener = onPopupViewChildClickListener;
    }

    /**
     * 布局点击监听
     */
    public interface OnPopupViewChildClickListener {
        void onPopupViewChildClick(View view);
    }
}
