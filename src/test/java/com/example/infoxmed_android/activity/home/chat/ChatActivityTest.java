/*
 * Drives ChatActivity under Robolectric through its RecyclerView of chat items, its send button
 * and posted EventBus events, and checks what each item shows. Every test opens the screen through
 * open, which waits for the greeting and example items, so positions 0 and 1 are always those two
 * and a user's turn starts at position 2. Rows are read through item and shown, which poll until
 * the row is bound and then gather its visible text. setUp gives each test a fresh bus and starts
 * the local server that replies stream from, and tearDown destroys whatever open created.
 */
package com.example.infoxmed_android.activity.home.chat;

import static com.example.infoxmed_android.TestSupport.toastText;
import static com.example.infoxmed_android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.TestSupport;
import com.example.infoxmed_android.weight.popupwindow.AICallPhonePopupWindow;
import com.example.infoxmed_android.weight.popupwindow.FundingTypePopupwindow;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.yf.module_base.constants.eventbus.EventBusCode;
import com.yf.module_base.manager.ai.ChatDataManager;
import com.yf.module_data.event.EventMessageBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The chat screen against the stand-in server: opening, sending, streaming, stopping, the PPT
 * conversation (type 813) and the voice call.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * The one question used by the typed, event and voice tests; the server's reply quotes it
     * back, so the reply item can be matched against it.
     */
    private static final String QUESTION = "高血压患者饮食要注意什么？";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can destroy the activity; it is set only by open, so a test that never
     * calls open would fail in tearDown.
     */
    private ActivityController<ChatActivity> controller;
    private ChatActivity activity;
    private RecyclerView list;
    private TextView send;

    /**
     * Both steps run before a test opens the activity, so the bus and the server already exist
     * when the screen starts.
     */
    @Before
    public void setUp() throws ReflectiveOperationException {
        TestSupport.newEventBus();
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * setup drives the activity to resumed, and the wait for exactly two items (greeting and
     * examples) keeps later positions stable before a test adds anything.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerviewChat);
        send = activity.findViewById(R.id.tv_send);
        waitFor(() -> count() == 2);
    }

    /**
     * Opens with only the conversation type extra, for example DEFAULT_TYPE or 813 for the PPT
     * conversation.
     */
    private void open(int type) {
        open(new Intent(app, ChatActivity.class).putExtra(ChatDataManager.TYPE, type));
    }

    private int count() {
        return list.getAdapter().getItemCount();
    }

    /**
     * Polls because rows bind asynchronously; findViewHolderForAdapterPosition gives null until
     * the row at that position is laid out.
     */
    private View item(int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The text an item shows.
     */
    private String shown(int position) {
        StringBuilder text = new StringBuilder();
        collect(item(position), text);
        return text.toString();
    }

    /**
     * Depth-first walk that drops a hidden view together with its whole subtree, so text in GONE
     * or INVISIBLE parts of an item never reaches shown.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the loop at once
        // without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /**
     * Setting the input and clicking send is the same path as a user typing; the same button stops
     * a reply while one is streaming.
     */
    private void type(String text) {
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
        send.performClick();
    }

    /**
     * Waits until the reply's content view has at least one character, so a following stop or
     * server shutdown lands in the middle of the stream.
     */
    private void waitForFirstChunk(int position) {
        waitFor(() -> ((TextView) item(position).findViewById(R.id.tv_content)).length() > 0);
    }

    /**
     * Popups in these tests appear as views added to the activity's content frame; this returns
     * the first child of the given class, or null when none is shown.
     */
    private <T extends View> T popup(Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void launcherOpensTheChatWithItsGreetingAndExamplesThatRefreshInPlace() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ChatActivity.class.getName(), launch.getComponent().getClassName());
        open(launch);
        assertEquals("AI助手", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertTrue(shown(0).contains("你好，我是你的AI助手"));
        String examples = shown(1);
        assertEquals(3, ((ViewGroup) item(1).findViewById(R.id.ll_question)).getChildCount());
        // Refresh replaces the examples inside the same item, which is why the count stays at 2
        // after the text changes.
        item(1).findViewById(R.id.tv_refresh).performClick();
        waitFor(() -> !shown(1).equals(examples));
        assertEquals(2, count());
    }

    @Test
    public void aTypedMessageGetsAStreamedReplyThatEndsWithTheCopyRow() {
        open(ChatDataManager.DEFAULT_TYPE);
        type(QUESTION);
        // The label switches as soon as send is clicked and switches back to 发送 only when the
        // stream ends, which is what the following wait keys on.
        assertEquals("停止", send.getText().toString());
        waitFor(() -> "发送".contentEquals(send.getText()));
        // Four items: greeting, examples, the question at 2 and the reply at 3.
        assertEquals(4, count());
        assertTrue(shown(2).contains(QUESTION));
        assertTrue(shown(3).contains("您的问题是：「" + QUESTION + "」"));
        // The copy row becomes visible only once the reply has finished.
        assertEquals(View.VISIBLE, item(3).findViewById(R.id.linearlayoutCopy).getVisibility());
    }

    @Test
    public void aTappedExampleIsSent() {
        open(ChatDataManager.DEFAULT_TYPE);
        // The first example in the examples item; tapping it sends its text exactly as if it had
        // been typed.
        TextView example = (TextView) ((ViewGroup) item(1).findViewById(R.id.ll_question)).getChildAt(0);
        example.performClick();
        waitFor(() -> "发送".contentEquals(send.getText()));
        assertTrue(shown(2).contains(example.getText()));
        assertTrue(shown(3).contains("您的问题是：「" + example.getText() + "」"));
    }

    @Test
    public void stoppingAReplyMarksItAndUnlocksSending() {
        open(ChatDataManager.DEFAULT_TYPE);
        type(QUESTION);
        waitForFirstChunk(3);
        // A second click while the reply streams stops it instead of sending.
        send.performClick();
        waitFor(() -> shown(3).contains("[用户终止]"));
        assertEquals("发送", send.getText().toString());
        // The reply's closing sentence never arrives after the stop, so only the text received
        // before the click remains.
        assertFalse(shown(3).contains("如症状持续或加重"));
    }

    @Test
    public void aDroppedStreamShowsTheTimeOut() {
        open(ChatDataManager.DEFAULT_TYPE);
        type(QUESTION);
        waitForFirstChunk(3);
        // Shutting the server down mid-stream is what produces the timeout text and returns the
        // button to 发送.
        StandInServer.stop();
        waitFor(() -> shown(3).contains("链接超时"));
        assertEquals("发送", send.getText().toString());
    }

    @Test
    public void theBackIconClosesTheScreen() {
        open(ChatDataManager.DEFAULT_TYPE);
        activity.findViewById(R.id.title_leftIcon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEnterpriseAssistantRequestGetsAPlaceholderAndAStreamedReply() {
        open(ChatDataManager.DEFAULT_TYPE);
        // The event adds only the reply placeholder with no user item, giving 3, and starts
        // streaming before the looper runs, since the count and label are checked right after the
        // post.
        EventBus.getDefault().post(new EventMessageBean(QUESTION, EventBusCode.ENTERPRISE_ASSISTANT_GENERATES_PPT));
        assertEquals(3, count());
        assertEquals("停止", send.getText().toString());
        waitFor(() -> "发送".contentEquals(send.getText()));
        assertTrue(shown(2).contains("您的问题是：「" + QUESTION + "」"));
    }

    @Test
    public void thePptButtonOpensThePicker() {
        // The PPT conversation (type 813) shows a single bottom function button, which starts the
        // literature picker.
        open(813);
        ViewGroup functions = activity.findViewById(R.id.ll_bottom_function);
        waitFor(() -> functions.getChildCount() == 1);
        assertEquals("选择文献", ((TextView) functions.getChildAt(0)).getText().toString());
        functions.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PPTGeneratedSelectLiteratureActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Picks the first two papers with a request text in the picker, which hands them to the chat.
     */
    private void pickTwoPapers() {
        // Built without an intent; it waits for its six rows from the server, and confirm posts
        // the selection on EventBus, where the open chat receives it.
        PPTGeneratedSelectLiteratureActivity picker = Robolectric.buildActivity(PPTGeneratedSelectLiteratureActivity.class).setup().get();
        ViewGroup rows = picker.findViewById(R.id.ll_literature);
        waitFor(() -> rows.getChildCount() == 6);
        ((CheckBox) rows.getChildAt(0)).setChecked(true);
        ((CheckBox) rows.getChildAt(1)).setChecked(true);
        ((EditText) picker.findViewById(R.id.et_content)).setText("做成组会汇报PPT");
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void twoPickedPapersGiveTheReviewItemAndAGeneratedPpt() {
        open(813);
        pickTwoPapers();
        // Right after confirm: the review item at 2 holding both papers and the reply at 3; the
        // generated PPT later adds a fifth item.
        assertEquals(4, count());
        assertTrue(shown(2).contains("做成组会汇报PPT"));
        assertEquals(2, ((ViewGroup) item(2).findViewById(R.id.ll_literature)).getChildCount());
        waitFor(() -> count() == 5);
        assertTrue(shown(3).contains("已为您生成PPT"));
        assertTrue(shown(4).contains("和2篇文献《二甲双胍"));
    }

    @Test
    public void changingTheSelectionIsRefusedWhileAReplyStreamsAndSendsTheNarrowerOneAfter() {
        open(813);
        pickTwoPapers();
        // Posted before anything runs the looper, so the reply is still streaming however fast it is.
        EventBus.getDefault().post(new EventMessageBean(null, EventBusCode.REVIEW_WRITING_MODIFICATION_LITERATURE_NOTICE));
        // While the reply streams, the request is refused with a toast and no selection popup
        // opens.
        assertEquals("AI正在生成中", toastText());
        assertEquals(null, popup(FundingTypePopupwindow.class));
        // A fifth item whose copy row is visible means the stream has ended, so a new selection is
        // accepted.
        waitFor(() -> count() == 5 && item(4).findViewById(R.id.linearlayoutCopy).getVisibility() == View.VISIBLE);
        item(2).findViewById(R.id.tv_modify).performClick();
        FundingTypePopupwindow selection = popup(FundingTypePopupwindow.class);
        ((CheckBox) ((ViewGroup) selection.findViewById(R.id.ll_literature)).getChildAt(0)).setChecked(false);
        selection.findViewById(R.id.tv_confirm).performClick();
        // Seven items: a new review item at 5 with one paper and its reply at 6, before the PPT
        // item arrives as the eighth.
        assertEquals(7, count());
        assertEquals(1, ((ViewGroup) item(5).findViewById(R.id.ll_literature)).getChildCount());
        waitFor(() -> count() == 8);
        assertTrue(shown(7).contains("和1篇文献《SGLT2"));
    }

    @Test
    public void theCallHearsAQuestionAndSpeaksItsReply() {
        open(ChatDataManager.DEFAULT_TYPE);
        // The call button opens the call popup, which starts the recognizer; hear then delivers
        // the question as recognized speech and it appears at once as the user item at 2.
        activity.findViewById(R.id.tv_call_phone).performClick();
        AICallPhonePopupWindow call = popup(AICallPhonePopupWindow.class);
        waitFor(() -> SpeechRecognizer.getRecognizer() != null && SpeechRecognizer.getRecognizer().isListening());
        SpeechRecognizer.getRecognizer().hear(QUESTION);
        assertTrue(shown(2).contains(QUESTION));
        RecyclerView transcript = call.findViewById(R.id.rv_list);
        // The reply ends, its last sentence is spoken into the transcript, then listening restarts.
        waitFor(() -> "发送".contentEquals(send.getText()) && !SpeechSynthesizer.getSynthesizer().isSpeaking()
                && SpeechRecognizer.getRecognizer().isListening());
        // The transcript holds the heard question at position 1 and ends with the reply's last
        // spoken sentence.
        int rows = transcript.getAdapter().getItemCount();
        assertTrue(rows > 3);
        assertEquals(QUESTION, ((TextView) transcript.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        assertTrue(((TextView) transcript.findViewHolderForAdapterPosition(rows - 1).itemView).getText().toString().endsWith("请及时就医。"));
        call.dismiss();
    }
}
