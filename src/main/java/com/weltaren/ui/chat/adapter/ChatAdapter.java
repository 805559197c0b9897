/*
 * Binds each ChatBean to a chat row: it fills the query and time text, switches between a loading
 * indicator and the time according to the item's loading flag, and hands the result text to a
 * typing view. The typing view's finish and text-change callbacks are forwarded to the listeners
 * set on the adapter. The copy row is hidden on every bind and shown only once typing finishes.
 * Tapping it reports the row position through the inherited child-click listener.
 */
package com.weltaren.ui.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.R;
import com.weltaren.bean.chat.ChatBean;
import com.weltaren.fuc.recycleview.ViewHolder;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasicAdapter;
import com.weltaren.views.TypingTextView;
import com.weltaren.views.zloading.ZLoadingView;

import java.util.List;

/**
 * 聊天adapter
 */
public class ChatAdapter extends RecyclerviewBasicAdapter<ChatBean> {
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    /**
     * Read when typing ends, not at bind time, so a listener set later still receives events from
     * rows that were already bound; null means the event is dropped.
     */
    OnFinishListener onFinishListener;
    OnTextChangeListener onTextChangeListener;

    public ChatAdapter(Context context, List<ChatBean> mList, int layoutId) {
        super(context, mList, layoutId, null);
    }

    @Override
    public void convert(ViewHolder helper, final ChatBean item, int position) {


        TypingTextView view = helper.getView(R.id.tv_content);
        LinearLayout linear_copy = helper.getView(R.id.linear_copy);
        TextView tv_time = helper.getView(R.id.tv_time);
        ZLoadingView zLoadingView = helper.getView(R.id.zLoadingView);


        TextView tv_search_content = helper.getView(R.id.tv_search_content);
        tv_search_content.setText(String.format("%s", item.getSearchContent()));
        tv_time.setText(String.format("%s", item.getTime()));

        // Rows are recycled, so the copy row is reset to hidden on each bind; without this a
        // reused row could show the copy button before its own text had finished typing.
        linear_copy.setVisibility(View.GONE);

        // While loading, the time is INVISIBLE rather than GONE, so it keeps its space and the row
        // does not shift when the spinner is swapped for the time.
        if (item.isLoading()) {
            zLoadingView.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.INVISIBLE);
        } else {
            tv_time.setVisibility(View.VISIBLE);
            zLoadingView.setVisibility(View.GONE);
        }

        // Typing starts only for non-empty result text; an empty result leaves the row in the
        // loading or time state chosen above.
        if (!isEmpty(item.getResultContent())) {
            view.startTyping(item.getResultContent());
        }

        // The finish handler restores the finished state (copy row visible, spinner hidden, time
        // shown) whatever the item's loading flag was at bind time.
        view.setOnFinishListener(new TypingTextView.OnFinishListener() {
            @Override
            public void onFinish() {
                linear_copy.setVisibility(View.VISIBLE);
                zLoadingView.setVisibility(View.GONE);
                tv_time.setVisibility(View.VISIBLE);
                //完成
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        });

        view.setOnTextChangeListener(new TypingTextView.OnTextChangeListener() {
            @Override
            public void onChange() {
                /**回调文字改变*/
                if (onTextChangeListener != null) {
                    onTextChangeListener.onChange();
                }
            }
        });

        linear_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击复制回调
                if (onItemChildClickListener != null) {
                    // The position captured at bind time is passed along with a null second
                    // argument, so receivers identify the row only by its position.
                    onItemChildClickListener.onItemChildClick(view, null, position);
                }
            }
        });

    }


    /**
     * 完成监听
     */
    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * 文字改变监听
     */
    public interface OnTextChangeListener {
        void onChange();
    }

}
