/*
 * Centered loading popup that only shows a message; it has no buttons and no listener, so closing
 * it is up to the caller. The message passed to setTips is kept in a field and applied in
 * onCreate, or applied at once if the view already exists.
 */
package com.weltaren.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltaren.R;
import com.weltaren.utils.screen.DensityUtil;
import com.weltaren.utils.screen.ScreenUtil;
import com.xpopup.animator.PopupAnimator;
import com.xpopup.core.CenterPopupView;

public class DialogProgress extends CenterPopupView {

    TextView tv_message;

    public DialogProgress(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_loading;
    }

    String tips = "";

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_message = findViewById(R.id.tv_message);

        // Skipped while tips still holds its default empty value, so the layout's own loading text
        // stays.
        if (!isEmpty(tips)) {
            tv_message.setText(tips);
        }

    }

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
     * Null, the literal "null" and whitespace-only strings all count as empty.
     */
    private boolean isEmpty(String content) {
        return content == null || content.equals("null") || content.matches("^\\s*$");
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        // Empty input is ignored, so the message cannot be cleared through this setter.
        if (!isEmpty(tips)) {
            this.tips = tips;
            if (tv_message != null) {
                tv_message.setText(tips);
            }
        }

    }

}
