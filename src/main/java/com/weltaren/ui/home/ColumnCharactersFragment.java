/*
 * Shows one text body and handles taps on its copy row: it either puts that text on the clipboard
 * or shows a prompt saying why it can't. The host sets the content, the access flag and the prompt
 * through the setters before the fragment is shown. loadData writes the content into the text
 * view, and onViewClick reads the same two values on each tap.
 */
package com.weltaren.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.R;
import com.weltaren.base.fragment.BaseFragment;
import com.weltaren.bean.base.InfoResult;

public class ColumnCharactersFragment extends BaseFragment {

    LinearLayout linearCopy;
    TextView tvContent;
    String content;

    /**
     * Gates copying, and is false until the host sets it. While it stays false, a tap only shows
     * toastDesc, which is empty unless setToastDesc was called.
     */
    boolean openBroadcast = false;
    String toastDesc = "";

    public void setOpenBroadcast(boolean openBroadcast) {
        this.openBroadcast = openBroadcast;
    }

    public void setToastDesc(String toastDesc) {
        this.toastDesc = toastDesc;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_column_step_characters;
    }

    @Override
    public void initView(View view) {
        linearCopy = view.findViewById(R.id.linear_copy);
        tvContent = view.findViewById(R.id.tv_content);
    }

    @Override
    public void initListener() {
        linearCopy.setOnClickListener(this);
    }

    @Override
    public void init() {

    }

    @Override
    public void loadData() {
        // Empty content leaves the text view as the layout defines it.
        if (!isEmpty(content)) {
            tvContent.setText(String.format("%s", content));
        }
    }

    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.linear_copy) {
            // With access open, the whole content is copied as plain text and a short confirmation
            // is shown. Otherwise the host's prompt explains why copying is refused.
            if (openBroadcast) {
                ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", content);
                clipboard.setPrimaryClip(clip);
                showToast("已复制");
            } else {
                showToast(toastDesc);
            }
        }
    }

    @Override
    protected void onHttpSuccess(int flag, InfoResult result) {

    }

    @Override
    protected void onHttpFail(int flag, InfoResult result) {

    }


    /**
     * Only loadData writes this value into the view, so it has to be set before that runs; setting
     * it later does not refresh the shown text.
     */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }
}
