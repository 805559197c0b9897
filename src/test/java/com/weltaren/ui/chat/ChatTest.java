/*
 * Drives the chat tab of the home screen for a signed-in user. An empty question is refused first,
 * then two questions are sent in turn. For each question the test checks the question row and its
 * loading indicator right after sending, and that a further send is refused while an answer is
 * pending. It then checks that the answer appears step by step until it matches the server's own
 * reply to the same question. Last, the copy row puts that full answer on the clipboard. row and
 * text read views through the list's view holders.
 */
package com.weltaren.ui.chat;

import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonParser;
import com.weltaren.AppTestCase;
import com.weltaren.R;
import com.weltaren.ui.home.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.*;

/** The chat tab asks the server and types the answer out. */
public class ChatTest extends AppTestCase {

    @Test
    public void twoQuestionsAreAnsweredTypedOutAndCopied() {
        signIn("13800000003");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger, not keys
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.ll_bottom_bar_chat);
        click(home, R.id.tv_send);
        assertEquals("请输入问题", toast());
        // The chat panel is the send button's grandparent, so the list and the field are looked up
        // inside that panel only.
        View chat = (View) home.findViewById(R.id.tv_send).getParent().getParent();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        EditText field = chat.findViewById(R.id.et_content);
        String[] questions = {"会员多少钱？", "有哪些历史课程"};
        for (int i = 0; i < 2; i++) {
            // A final copy of i for the lambdas below.
            int at = i;
            field.setText(questions[i]);
            home.findViewById(R.id.tv_send).performClick();
            // Measuring and laying out the list by hand gives the new question row a view holder
            // right away.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom()); // before the reply is handled
            assertEquals(questions[i], text(list, i, R.id.tv_search_content));
            assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.zLoadingView).getVisibility());
            field.setText("再问一个");
            click(home, R.id.tv_send);
            assertEquals("请等待回答完成", toast());

            // The expected answer is the server's reply to the same question, read from
            // data.resultContent of its JSON.
            String answer = JsonParser.parseString(post("selectChatAnswer", "question=" + questions[i]))
                    .getAsJsonObject().getAsJsonObject("data").get("resultContent").getAsString();
            waitFor(() -> !text(list, at, R.id.tv_content).isEmpty());
            String typed = text(list, i, R.id.tv_content);
            // The first non-empty text must be a strict prefix of the answer, which shows the
            // answer is typed out rather than set all at once.
            assertTrue(typed.length() < answer.length() && answer.startsWith(typed));
            // The copy row appears only when typing has ended, so this wait marks the end of the
            // answer.
            waitFor(() -> row(list, at).findViewById(R.id.linear_copy).getVisibility() == View.VISIBLE);
            assertEquals(answer, text(list, i, R.id.tv_content));
            assertEquals(View.GONE, row(list, i).findViewById(R.id.zLoadingView).getVisibility());
            assertFalse(list.canScrollVertically(1)); // the list followed the typing to the copy row
            row(list, i).findViewById(R.id.linear_copy).performClick();
            assertEquals("已复制", toast());
            assertEquals(answer, home.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    private static View row(RecyclerView list, int position) {
        // The holder is null for a position that has not been laid out, and this line would then
        // throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
