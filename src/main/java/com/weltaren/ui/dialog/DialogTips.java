/*
 * Centered confirmation popup with a message and cancel and confirm buttons. Both buttons dismiss
 * the popup first and then pass the tapped view to one optional listener, which tells the buttons
 * apart by the view's id. The message is held in a field so it can be set before the popup is
 * created.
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

public class DialogTips extends CenterPopupView {
    LinearLayout linear_cancel, linear_ok;
    TextView tv_message;

    public DialogTips(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_tip;
    }

    String tips = "";

    @Override
    protected void onCreate() {
        super.onCreate();
        linear_cancel = findViewById(R.id.linear_cancel);
        linear_ok = findViewById(R.id.linear_ok);
        tv_message = findViewById(R.id.tv_message);
        // The text is set unconditionally, so if setTips was never called, the layout's message is
        // replaced by an empty string.
        tv_message.setText(tips);

        linear_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before calling the listener means the popup closes on either button,
                // whatever the listener does.
                dismiss();
                if (onPopupViewChildClickListener != null) {
                    onPopupViewChildClickListener.onPopupViewChildClick(view);
                }
            }
        });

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
     * Caps the width at the screen width minus 30dp, so the popup keeps a side margin.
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
     * Null, the literal "null" and whitespace-only strings count as empty; for example,
     * setTips("null") leaves the previous message in place.
     */
    private boolean isEmpty(String content) {
        return content == null || content.equals("null") || content.matches("^\\s*$");
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        // Empty input is ignored, so a message once set cannot be cleared back to blank through
        // this setter.
        if (!isEmpty(tips)) {
            this.tips = tips;
            if (tv_message != null) {
                tv_message.setText(tips);
            }
        }

    }

    /**
     * A single listener shared by both buttons; a later call to the setter replaces it.
     */
    DialogTips.OnPopupViewChildClickListener onPopupViewChildClickListener;

    public void setOnPopupViewChildClickListener(DialogTips.OnPopupViewChildClickListener onPopupViewChildClickListener) {
        this.onPopupViewChildClickListener = onPopupViewChildClickListener;
    }

    /**
     * 布局点击监听
     */
    public interface OnPopupViewChildClickListener {
        void onPopupViewChildClick(View view);
    }

}
