/*
 * Binds RecyclerviewChatAdapter to a list of AiChartMessageBean in a plain activity and checks
 * each view type, streaming through notifyLastItem and the buttons on reply items. Items go in
 * through add, which waits for the new last row; reply builds a user turn and an AI placeholder
 * with ChatDataManager the way the chat screen does, leaving the placeholder at position 1 for
 * stream to feed. Clicks come back through the OnAiItemClickListener, recorded in taps, or go out
 * on EventBus, recorded in events. host, item, texts and LITERATURE are static so
 * SummaryAiLiteratureAdapterTest reuses them.
 */
package com.example.infoxmed_android.adapter.home.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.TestSupport;
import com.example.infoxmed_android.activity.home.LiteratureWritingCanvasActivity;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgViewHolder;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.bean.home.SaveReviewWritingDocumentsBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.module_base.constants.eventbus.EventBusCode;
import com.yf.module_base.manager.ai.ChatDataManager;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecyclerviewChatAdapterTest {
    /**
     * Two papers parsed with Gson, attached to the literature-bearing item types and compared
     * against what the modify button posts.
     */
    static final List<LiteratureBean.DataBean> LITERATURE = new Gson().fromJson(
            "[{\"id\":1,\"title\":\"文献甲\"},{\"id\":2,\"title\":\"文献乙\"}]", new TypeToken<List<LiteratureBean.DataBean>>() { }.getType());
    /**
     * The adapter's own backing list; tests read and change it directly, then notify the adapter.
     */
    private final List<AiChartMessageBean> list = new ArrayList<>();
    private final List<EventMessageBean> events = new ArrayList<>();
    private final List<String> taps = new ArrayList<>();
    private AppCompatActivity activity;
    private RecyclerView recyclerView;
    private RecyclerviewChatAdapter adapter;

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        recyclerView = host(activity);
        // Records question taps by text and refresh as "refresh"; the other callbacks are not
        // checked here.
        adapter = new RecyclerviewChatAdapter(activity, list, new OnAiItemClickListener() {
            public void onItemQuestionClick(String text) { taps.add(text); }
            public void onItemPPTClick(String type, String title) { }
            public void onTemplateRefresh() { taps.add("refresh"); }
            public void onPracticeSiteClick() { }
            public void onStartPracticingClick() { }
        });
        recyclerView.setAdapter(adapter);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventMessageBean event) {
        events.add(event);
    }

    /** A RecyclerView in a NestedScrollView as the activity's content, as the chat screen has it. */
    static RecyclerView host(AppCompatActivity activity) {
        // Inside a NestedScrollView the RecyclerView is measured without a height limit, so every
        // row is laid out and any position can be looked up.
        NestedScrollView scrollView = new NestedScrollView(activity);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);
        scrollView.addView(recyclerView);
        activity.setContentView(scrollView);
        return recyclerView;
    }

    static View item(RecyclerView recyclerView, int position) {
        // Advances the main looper by one second of clock time so posted binding and layout run; a
        // position that is still not bound makes the next line throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Unlike the chat screen's shown, hidden views count too, and each text ends with "|", so
     * three example questions read "问题一|问题二|问题三|".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static AiChartMessageBean bean(int type, String title, String content, Object attachment) {
        AiChartMessageBean bean = new AiChartMessageBean();
        bean.setFunctionType(type);
        bean.setTitle(title);
        bean.setContent(content);
        bean.setAttachment(attachment);
        return bean;
    }

    /**
     * Waits for the new last row, so a following lookup finds it bound.
     */
    private AiChartMessageBean add(AiChartMessageBean bean) {
        adapter.addChatMessageList(bean);
        item(recyclerView, list.size() - 1);
        return bean;
    }

    /** The user's question and the reply placeholder as the chat screen adds them (conversation type 553813, or 813 for ppt). */
    private View reply(int type, String... chunks) {
        // The type goes in the activity's intent before ChatDataManager is built from that
        // activity.
        activity.setIntent(new Intent().putExtra(ChatDataManager.TYPE, type));
        ChatDataManager data = new ChatDataManager(activity);
        // The user's question lands at 0 and the empty AI placeholder at 1.
        add(data.getSendMessageData(null, 1, type, "写综述", 1, null, null));
        add(data.getSendMessageData(0, true, "AI助手", null, "", 0, null));
        return stream(chunks);
    }

    private View stream(String... chunks) {
        for (String chunk : chunks) {
            // Each chunk is a type-0 bean whose content is added to the last item's reply.
            adapter.notifyLastItem(bean(0, null, chunk, null));
        }
        return item(recyclerView, 1);
    }

    private String shown(int id) {
        return ((TextView) item(recyclerView, 1).findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return item(recyclerView, 1).findViewById(id).getVisibility();
    }

    @Test
    public void everyViewTypeBinds() {
        add(bean(2, "AI助手", "你好", null));
        add(bean(3, null, "{\"code\":0,\"msg\":\"success\",\"data\":[\"问题一\",\"问题二\",\"问题三\"]}", null));
        add(bean(1, null, "用户提问", null));
        add(bean(4, null, null, LITERATURE));
        add(bean(0, "AI助手", "**回答**", null));
        add(bean(5, null, null, LITERATURE));
        add(bean(8, null, null, LITERATURE));
        for (int type = 9; type <= 12; type++) {
            add(bean(type, "标题" + type, "内容" + type, null));
        }
        add(bean(13, null, "写综述", LITERATURE));
        // Position 3 (type 4) shows the question from position 2 before its papers, and position 4
        // shows "**回答**" as "回答" with the markdown rendered.
        String[] expected = {"AI助手|你好", "问题一|问题二|问题三|", "用户提问", "用户提问|文献甲|文献乙", "回答",
                "文献甲|文献乙", "文献甲|文献乙", "标题9|内容9", "标题10|内容10", "标题11|内容11", "标题12|内容12", "写综述|文献甲|文献乙|修改文献"};
        for (int i = 0; i < expected.length; i++) {
            String shown = texts(item(recyclerView, i));
            assertTrue(i + ": " + shown, shown.contains(expected[i]));
        }

        View questions = item(recyclerView, 1);
        ((ViewGroup) questions.findViewById(R.id.ll_question)).getChildAt(1).performClick();
        questions.findViewById(R.id.tv_refresh).performClick();
        assertEquals(List.of("问题二", "refresh"), taps);
        // Position 11 is the type-13 item; its modify button posts that item's literature.
        item(recyclerView, 11).findViewById(R.id.tv_modify).performClick();
        assertEquals(EventBusCode.REVIEW_WRITING_MODIFICATION_LITERATURE_NOTICE, events.get(0).getId());
        assertEquals(LITERATURE, events.get(0).getObject());
    }

    @Test
    public void literatureShowsTheQuestionBeforeIt() {
        // With no question before it the question text is empty, which gives the leading "|".
        add(bean(4, null, null, LITERATURE));
        assertEquals("|文献甲|文献乙|", texts(item(recyclerView, 0)));
        list.clear();
        for (String question : new String[] {"问题一", "问题二"}) {
            list.add(bean(1, null, question, null));
            list.add(bean(4, null, null, LITERATURE));
        }
        adapter.notifyDataSetChanged();
        assertEquals("问题一|文献甲|文献乙|", texts(item(recyclerView, 1)));
        assertEquals("问题二|文献甲|文献乙|", texts(item(recyclerView, 3)));
    }

    @Test
    public void chunkWithoutTextAddsNothing() {
        // The null chunk adds nothing, so only the first chunk is shown.
        reply(553813, "答", null);
        assertEquals("答", shown(R.id.tv_content));
    }

    @Test
    public void reasoningShowsThinkingThenAnswerWithItsTime() {
        reply(553813);
        AiChartMessageBean chunk = bean(0, null, null, null);
        // Text after <think> goes to the thinking area while the answer area stays hidden; once
        // </think> arrives, answer chunks show and the elapsed seconds are printed.
        chunk.setReasoningContent("<think>分析");
        adapter.notifyLastItem(chunk);
        assertEquals(View.VISIBLE, visibility(R.id.thinkLinearlayout));
        assertEquals(View.GONE, visibility(R.id.linearlayout));
        assertEquals("分析", shown(R.id.tv_think_content));

        chunk.setReasoningContent("</think>");
        adapter.notifyLastItem(chunk);
        stream("答", "案");
        assertEquals(View.VISIBLE, visibility(R.id.linearlayout));
        assertEquals("答案", shown(R.id.tv_content));
        assertTrue(shown(R.id.tv_thinking_time).matches("已深度思考，用时：\\d+s"));
    }

    @Test
    public void copyAfterStopPutsReplyWithoutMarkdownOnClipboard() {
        // The copy row stays hidden until the "[stop]" chunk ends the reply; the clipboard then
        // gets "## 结论\n**甲**" plus "乙" without the markdown signs, "结论\n甲乙".
        reply(553813, "## 结论\n**甲**", "乙");
        assertEquals(View.GONE, visibility(R.id.linearlayoutCopy));
        stream("[stop]").findViewById(R.id.tv_copy).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.linearlayoutCopy));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("结论\n甲乙", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void documentReviewIsSavedOnceAndOpensInCanvas() {
        TestSupport.startServer();
        // A reply carrying the document-review marker shows save and edit buttons once stopped,
        // and the marker is left out of the content sent to the canvas.
        View item = reply(553813, "# 综述\n正文[document-review]", "[stop]");
        assertEquals(View.VISIBLE, visibility(R.id.tv_saving_documents));
        assertEquals(View.VISIBLE, visibility(R.id.tv_editing));

        item.findViewById(R.id.tv_saving_documents).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已保存文档，在文档记录中查看", TestSupport.toastText());
        // The first save stores the server's answer as the item's attachment; later taps reuse it,
        // so there is just one toast, the same object stays, and the canvas gets its data as ID.
        SaveReviewWritingDocumentsBean saved = (SaveReviewWritingDocumentsBean) list.get(1).getAttachment();
        // Saved already: both taps now use the stored document, no request is waited for.
        ShadowToast.reset();
        item.findViewById(R.id.tv_saving_documents).performClick();
        item.findViewById(R.id.tv_editing).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertSame(saved, list.get(1).getAttachment());
        Intent canvas = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiteratureWritingCanvasActivity.class.getName(), canvas.getComponent().getClassName());
        assertEquals(saved.getData(), canvas.getIntExtra(LiteratureWritingCanvasActivity.ID, -1));
        assertEquals("# 综述\n正文", canvas.getStringExtra("content"));
    }

    @Test
    public void parametersAreReadFromTheFirstBracketPair() {
        // The result is the text between the first "(" and the next ")" after it: in "1)a(b)" the
        // leading ")" is skipped and "b" comes back; "a)b(c" has no closing bracket after "(", so
        // it gives "".
        assertEquals("b", FromUserMsgViewHolder.extractContentInParentheses("1)a(b)"));
        assertEquals("", FromUserMsgViewHolder.extractContentInParentheses("a)b(c"));
    }

    @Test
    public void parametersChosenInPopupArePostedWithPosition() {
        // The "参数@@" chunk is shown as a prompt sentence with one image and a clickable span that
        // opens the parameter popup in the activity.
        TextView content = reply(553813, "参数@@", "[stop]").findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        assertTrue(text.toString().startsWith("正在为您打开参数，明确更多的内容。AI将为您撰写~"));
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        activity.findViewById(R.id.rb_english).performClick();
        activity.findViewById(R.id.rb_long).performClick();
        activity.findViewById(R.id.tv_determine).performClick();
        EventMessageBean event = events.get(events.size() - 1);
        assertEquals(EventBusCode.REVIEW_WRITINGEDITING_PARAMETER, event.getId());
        // The chosen language and length are posted as one text, and the message carries the
        // item's position, here 1.
        assertEquals("写作语言：英文；篇幅长度：5000字", event.getObject());
        assertEquals("1", event.getMessage());
    }

    @Test
    public void pptOutlineIsPostedAndNotShown() {
        // In the PPT conversation, text from the outline marker on is kept out of the item; on
        // stop the whole joined reply is posted to fetch a template, and only the part before the
        // marker is shown.
        reply(813, "PPT大纲[ppt-outline]", "# 第一页\n背景", "[stop]");
        assertEquals(EventBusCode.AI_CHAT_GET_PPT_TEMPLATE, events.get(0).getId());
        assertEquals("PPT大纲[ppt-outline]# 第一页\n背景", events.get(0).getObject());
        assertEquals("PPT大纲", shown(R.id.tv_content));
    }
}
