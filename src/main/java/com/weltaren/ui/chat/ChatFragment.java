/*
 * Question-and-answer screen. A send tap appends a pending item, posts the question, and fills
 * that item in when the reply arrives. The answering flag blocks new questions from when one is
 * sent until the adapter reports the answer finished or the request fails. Because only ask
 * appends, and it cannot run while answering is true, the pending question is always the last
 * item, and both result handlers write to that position.
 */
package com.weltaren.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.fragment.BaseFragment;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.chat.ChatBean;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasicAdapter;
import com.weltaren.http.request.OkEntityRequest;
import com.weltaren.ui.chat.adapter.ChatAdapter;
import com.weltaren.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 问答：提问后等待回答，回答逐字显示。回答显示完之前不能再次提问。
 */
public class ChatFragment extends BaseFragment {

    RecyclerView recyclerView;
    EditText etContent;
    TextView tvSend;

    ChatAdapter chatAdapter;

    //正在等待或显示回答
    boolean answering = false;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        etContent = rootView.findViewById(R.id.et_content);
        tvSend = rootView.findViewById(R.id.tv_send);
    }

    @Override
    public void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        //贴着底部排列：回答打完、复制行出现时列表仍停在最后
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(getActivity(), new ArrayList<>(), R.layout.item_chat);
        recyclerView.setAdapter(chatAdapter);
    }

    @Override
    public void initListener() {
        tvSend.setOnClickListener(this);
        chatAdapter.setOnTextChangeListener(new ChatAdapter.OnTextChangeListener() {
            @Override
            public void onChange() {
                // Runs each time the adapter reports that the answer text changed, so the item
                // being typed out stays in view.
                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        });
        chatAdapter.setOnFinishListener(new ChatAdapter.OnFinishListener() {
            @Override
            public void onFinish() {
                // The flag is cleared here, when the answer has been fully shown, not when the
                // reply arrives.
                answering = false;
            }
        });
        chatAdapter.setOnItemChildClickListener(new RecyclerviewBasicAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, Object object, int position) {
                if (view.getId() == R.id.linear_copy) {
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies only the answer text of the tapped item, not its question.
                    cm.setPrimaryClip(ClipData.newPlainText("label", chatAdapter.getDataSource().get(position).getResultContent()));
                    showToast("已复制");
                }
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.tv_send) {
            String question = etContent.getText().toString().trim();
            // The text is trimmed first, so input of only spaces counts as empty.
            if (isEmpty(question)) {
                showToast("请输入问题");
            } else if (answering) {
                showToast("请等待回答完成");
            } else {
                ask(question);
            }
        }
    }

    private void ask(String question) {
        // Set before anything else, so a second tap is refused while this question is pending.
        answering = true;
        etContent.setText("");
        ChatBean chatBean = new ChatBean();
        chatBean.setSearchContent(question);
        chatBean.setResultContent("");
        // The item shows its waiting state until a result handler clears it.
        chatBean.setLoading(true);
        // A local timestamp for display until the server's time replaces it on success.
        chatBean.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        chatAdapter.getDataSource().add(chatBean);
        chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
        recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);

        // The request id is what onHttpSuccess and onHttpFail compare against to recognise this
        // reply.
        OkEntityRequest<ChatBean> request = new OkEntityRequest<>(R.id.selectChatAnswer, Constants.selectChatAnswer, ChatBean.class);
        request.addParams("question", question);
        // With no logged-in user the value is null, and addParams then leaves userId out of the
        // form.
        request.addParams("userId", AppHolder.getInstance().getUserInfo() != null ? AppHolder.getInstance().getUserInfo().getUserId() : null);
        requestOkhttp(request);
    }

    @Override
    protected void onHttpSuccess(int requestId, InfoResult result) {
        if (requestId == R.id.selectChatAnswer) {
            ChatBean answer = result.getEntity();
            // The last item is the pending question, because no other item can be added while
            // answering is true.
            int position = chatAdapter.getItemCount() - 1;
            ChatBean chatBean = chatAdapter.getDataSource().get(position);
            chatBean.setResultContent(answer.getResultContent());
            chatBean.setTime(answer.getTime());
            // Clearing loading hands the item to the adapter; answering stays true until onFinish
            // fires.
            chatBean.setLoading(false);
            chatAdapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void onHttpFail(int requestId, InfoResult result) {
        if (requestId == R.id.selectChatAnswer) {
            // No answer will be typed out, so the flag is cleared at once.
            answering = false;
            int position = chatAdapter.getItemCount() - 1;
            // The question stays in the list with an empty answer.
            chatAdapter.getDataSource().get(position).setLoading(false);
            chatAdapter.notifyItemChanged(position);
            showToast(result.getDesc());
        }
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }
}
