/*
 * Tests SummaryAiLiteratureAdapter with the host and helpers of RecyclerviewChatAdapterTest. setUp
 * adds three items in order, the user's request (type 1), the literature (type 4) and an empty AI
 * item (type 0), so position 2 is the item that streamed chunks, refreshes and the first removal
 * act on. The AI item shows a loading animation until its first chunk arrives.
 */
package com.example.infoxmed_android.adapter.home.chat;

import static com.example.infoxmed_android.adapter.home.chat.RecyclerviewChatAdapterTest.LITERATURE;
import static com.example.infoxmed_android.adapter.home.chat.RecyclerviewChatAdapterTest.item;
import static com.example.infoxmed_android.adapter.home.chat.RecyclerviewChatAdapterTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.home.SummaryAiLiteratureBean;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SummaryAiLiteratureAdapterTest {
    private RecyclerView recyclerView;
    private SummaryAiLiteratureAdapter adapter;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        recyclerView = RecyclerviewChatAdapterTest.host(activity);
        // No listener is passed, since nothing in these tests is clicked.
        adapter = new SummaryAiLiteratureAdapter(activity, new ArrayList<>(), null);
        recyclerView.setAdapter(adapter);
        adapter.addChatMessageList(new SummaryAiLiteratureBean(1, "总结这几篇文献"));
        adapter.addChatMessageList(new SummaryAiLiteratureBean(4, LITERATURE));
        adapter.addChatMessageList(new SummaryAiLiteratureBean(0, null));
    }

    /**
     * The chunk is added to the AI item's text, and the text now shown is returned.
     */
    private String stream(String chunk) {
        adapter.notifyLastItem(new SummaryAiLiteratureBean(0, chunk));
        return answer();
    }

    private String answer() {
        return ((TextView) item(recyclerView, 2).findViewById(R.id.tv_content)).getText().toString();
    }

    private int loading() {
        return item(recyclerView, 2).findViewById(R.id.lottieAnimationView).getVisibility();
    }

    @Test
    public void userLiteratureAndAiItemsShow() {
        assertEquals("总结这几篇文献|", texts(item(recyclerView, 0)));
        assertTrue(texts(item(recyclerView, 1)).endsWith("|文献甲|文献乙|"));
        assertEquals(View.VISIBLE, loading());
    }

    @Test
    public void chunksStreamIntoAiItem() {
        assertEquals("Sum", stream("Sum"));
        // The first chunk hides the loading animation.
        assertEquals(View.GONE, loading());
        assertEquals("Summary", stream("mary"));
    }

    @Test
    public void stopEndsTextUnchanged() {
        stream("Summary");
        // The "[stop]" chunk marks the last item stopped and adds no text.
        assertEquals("Summary", stream("[stop]"));
        assertTrue(adapter.getLastItem().isStop());
    }

    @Test
    public void lastItemOperations() {
        // Replaces the last item outright rather than adding to it.
        adapter.refreshLastItem(new SummaryAiLiteratureBean(0, "重新生成的总结"));
        assertEquals("重新生成的总结", adapter.getLastItem().getContent());
        assertEquals("重新生成的总结", answer());
        // With the AI item gone, the literature item is last and only two rows remain.
        adapter.removeLastItem();
        assertEquals(4, adapter.getLastItem().getFunctionType());
        item(recyclerView, 1);
        assertEquals(2, recyclerView.getChildCount());

        // These remove the literature and the request, and the third call finds the list empty
        // without throwing; getLastItem then gives null, while refreshLastItem throws.
        adapter.removeLastItem();
        adapter.removeLastItem();
        adapter.removeLastItem();
        assertNull(adapter.getLastItem());
        assertThrows(IndexOutOfBoundsException.class, () -> adapter.refreshLastItem(new SummaryAiLiteratureBean(0, "")));
    }
}
