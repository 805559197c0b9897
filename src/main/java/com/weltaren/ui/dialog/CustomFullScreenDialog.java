/*
 * Shows a full-screen consent popup whose agreement text is joined from five string parts. The
 * second and fourth parts become blue, non-underlined links that open the privacy screen and the
 * user-agreement screen. Span offsets come from the lengths of the parts, so the parts must be
 * joined in exactly this order. Two buttons report taps to one optional listener; only the second
 * also dismisses the popup, so closing it after the first is left to the listener.
 */
package com.weltaren.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.weltaren.R;
import com.weltaren.ui.user.UserXieYiActivity;
import com.weltaren.ui.user.UserYinSiActivity;
import com.xpopup.impl.FullScreenPopupView;

/**
 * 自定全屏dialog
 */
public class CustomFullScreenDialog extends FullScreenPopupView {
    AppCompatTextView tv_agreement;
    TextView tv_one, tv_two;
    /**
     * The context given to the constructor, kept for starting the link screens and resolving the
     * highlight color.
     */
    Context context;

    public CustomFullScreenDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }


    //默认样式
    String partOne = "感谢您信任并使用同城IP宝!我们深知保护个人隐私的重要性,当您开始使用时,请仔细阅读我们的";
    /**
     * The links are located purely by cumulative length, so editing any of partOne to partFour
     * moves where both links fall.
     */
    String partTwo = "《隐私政策》";
    String partThree = "和";
    String partFour = "《用户协议》";
    String partFive = " (点击查看全部),使用过程中我们也会全力保护您的信息安全,同时读书点点在使用过程中会请求系统相关操作权限,在此之前我们会征求您的同意,具体说明如下:";

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_one = findViewById(R.id.tv_one);
        tv_two = findViewById(R.id.tv_two);
        tv_agreement = findViewById(R.id.tv_agreement);
        //处理SpannableString
        StringBuffer buffer = new StringBuffer();
        buffer.append(partOne)
                .append(partTwo)
                .append(partThree)
                .append(partFour)
                .append(partFive);

        //实例化SpannableString
        SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString());
        // ClickableSpan handles the tap; the link color comes from the separate
        // ForegroundColorSpan below.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //点击事件
                Intent intent = new Intent(context, UserYinSiActivity.class);
                context.startActivity(intent);
            }

            // ClickableSpan underlines its text by default; only the underline is turned off here.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                //去除下划线
                ds.setUnderlineText(false);
            }
        };
        // The first link covers [partOne.length(), partOne.length() + partTwo.length()); with
        // EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not join the span.
        builder.setSpan(clickableSpan, partOne.length(), partOne.length() + partTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        /**
         * 第一个参数：改变颜色的值
         * 第2个参数：第一个要修改的索引
         * 第3个参数：第一个后面不需要修改的索引
         * 第4个参数：操作模式，此处为排他性
         */
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0099EE")), partOne.length(), partOne.length() + partTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //点击事件
                Intent intent = new Intent(context, UserXieYiActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                //去除下划线
                ds.setUnderlineText(false);
            }
        };
        // The second link starts after partOne, partTwo and partThree; because partThree is one
        // character long, it begins one character after the first link ends.
        builder.setSpan(clickableSpan2, partOne.length() + partTwo.length() + partThree.length(), partOne.length() + partTwo.length() + partThree.length() + partFour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0099EE")), partOne.length() + partTwo.length() + partThree.length(), partOne.length() + partTwo.length() + partThree.length() + partFour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without the LinkMovementMethod set just below, the clickable spans would be drawn but
        // would not respond to taps; the transparent highlight hides the tap background.
        tv_agreement.setText(builder);
        //设置高亮span点击有效必填
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        //设置高亮背景
        tv_agreement.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));

        // This button only forwards the tap and leaves the popup open.
        tv_one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (onPopupViewChildClickListener != null) {
                    onPopupViewChildClickListener.onPopupViewChildClick(view);
                }
            }
        });

        tv_two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal starts before the listener runs, so the listener sees the popup
                // already closing.
                dismiss();
                if (onPopupViewChildClickListener != null) {
                    onPopupViewChildClickListener.onPopupViewChildClick(view);
                }
            }
        });

    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_full_screen_agree;
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    /**
     * Public alias for dismiss(), for callers outside the popup.
     */
    public void hide() {
        dismiss();
    }

    OnPopupViewChildClickListener onPopupViewChildClickListener;

    public void setOnPopupViewChildClickListener(OnPopupViewChildClickListener onPopupViewChildClickListener) {
        this.onPopupViewChildClickListener = onPopupViewChildClickListener;
    }

    /**
     * 布局点击监听
     */
    public interface OnPopupViewChildClickListener {
        void onPopupViewChildClick(View view);
    }


}
