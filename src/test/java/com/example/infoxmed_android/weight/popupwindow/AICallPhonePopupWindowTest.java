/*
 * Tests AICallPhonePopupWindow shown through XPopup over a Robolectric activity, with the chat
 * listener implemented by a proxy that records each sent text. setUp waits until SpeechRecognizer
 * has an open session, so each test starts from listening. Tests speak with hear, post reply
 * chunks with reply, and read the visible transcript from the rv_list rows. The flow checked runs:
 * greeting, listening, sending a heard sentence, speaking its reply sentence by sentence, then
 * listening again. Pause and resume, hang-up after back, and ignored empty speech are covered too.
 */
package com.example.infoxmed_android.weight.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.TestSupport;
import com.example.infoxmed_android.weight.search.CustomChatBottomView;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.yf.module_base.constants.eventbus.EventBusCode;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The AI call hosted as ChatActivity hosts it: replies arrive as SMART_ASSISTANT events, speech
 * goes through the iFlytek stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AICallPhonePopupWindowTest {
    /**
     * The greeting is the first transcript row of every call.
     */
    private static final String GREETING = "你好，请问有什么我可以帮助到你的吗？";
    private final List<String> sent = new ArrayList<>();
    private AppCompatActivity activity;
    private BasePopupView popup;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The proxy handles every listener method but records only onSendContentListener.
        // Returning null is valid only for methods returning void or an object; a method with a
        // primitive return type would throw when called.
        CustomChatBottomView.onChatBottomListener listener = (CustomChatBottomView.onChatBottomListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{CustomChatBottomView.onChatBottomListener.class}, (p, m, args) -> {
                    if (m.getName().equals("onSendContentListener")) {
                        sent.add((String) args[0]);
                    }
                    return null;
                });
        // recognizer() reads the most recently created SpeechRecognizer, so the wait needs both a
        // created recognizer and an open session before a test begins.
        popup = new XPopup.Builder(activity).asCustom(new AICallPhonePopupWindow(activity, listener)).show();
        TestSupport.waitFor(() -> recognizer() != null && recognizer().isListening());
    }

    @After
    public void tearDown() {
        // Dismissing also removes the popup's back callback from the activity.
        popup.dismiss();
    }

    @Test
    public void greetsThenListens() {
        TestSupport.waitFor(() -> transcript().equals(Arrays.asList(GREETING)));
        assertEquals("请开始说话", ((TextView) popup.findViewById(R.id.tv_tips)).getText().toString());
    }

    @Test
    public void heardSentenceIsSentAndItsReplySpokenSentenceBySentence() {
        // hear closes the session and delivers the sentence as the recognition result.
        recognizer().hear("明天天气如何");
        TestSupport.waitFor(() -> transcript().size() == 2);
        assertEquals("明天天气如何", transcript().get(1));
        assertEquals(Arrays.asList("明天天气如何"), sent);
        // Listening stays off while the reply is awaited.
        assertFalse(recognizer().isListening());

        // "明天有雨" and "。" join into one row, and "[stop]" ends the reply without adding a row, so
        // the transcript reaches four rows.
        reply("明天有雨", "。", "出门记得带伞，路上注意安全。", "[stop]");
        TestSupport.waitFor(() -> transcript().size() == 4);
        // Still not listening right after the rows appear; listening comes back later, once
        // speaking ends, which the next wait checks.
        assertFalse(recognizer().isListening());
        TestSupport.waitFor(() -> recognizer().isListening());
        assertEquals(Arrays.asList(GREETING, "明天天气如何", "明天有雨。", "出门记得带伞，路上注意安全。"), transcript());
    }

    @Test
    public void pauseStopsSpeechAndListeningAndResumeListens() {
        recognizer().hear("讲个故事");
        // The wait stops at three rows: greeting, question and 从前有座山。. Pausing there means no
        // further reply sentence reaches the transcript, including those posted after the pause.
        reply("从前有座山", "。", "山里有座庙。", "庙里");
        TestSupport.waitFor(() -> transcript().size() == 3);
        popup.findViewById(R.id.ll_termination).performClick();
        assertFalse(SpeechSynthesizer.getSynthesizer().isSpeaking());
        assertFalse(recognizer().isListening());
        assertEquals("开始", ((TextView) popup.findViewById(R.id.tv_termination)).getText().toString());
        reply("有个和尚。", "[stop]");
        // Runs the main looper through two simulated seconds, enough for any queued speech or
        // restarted listening to show up had the pause not stopped them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, transcript().size());
        assertFalse(recognizer().isListening());

        // A second click resumes: listening starts at once and the label returns to 暂停.
        popup.findViewById(R.id.ll_termination).performClick();
        assertTrue(recognizer().isListening());
        assertEquals("暂停", ((TextView) popup.findViewById(R.id.tv_termination)).getText().toString());
    }

    @Test
    public void backAsksAndConfirmHangsUp() {
        // Back goes through the activity's dispatcher, where the popup registered its callback.
        // The popup asks with a dialog instead of closing.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(popup.isShow());
        // Confirming hangs up: the popup closes, listening stops and the last Android TextToSpeech
        // instance is shut down.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShow());
        assertFalse(recognizer().isListening());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void emptyResultIsIgnored() {
        // Empty speech yields an empty result. The popup adds no row, sends nothing and is
        // listening again.
        recognizer().hear("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(GREETING), transcript());
        assertTrue(sent.isEmpty());
        assertTrue(recognizer().isListening());
    }

    private static SpeechRecognizer recognizer() {
        return SpeechRecognizer.getRecognizer();
    }

    /**
     * One event per chunk, in the given order, each a message of type 8.
     */
    private static void reply(String... chunks) {
        for (String chunk : chunks) {
            AiChartMessageBean bean = new AiChartMessageBean();
            bean.setMessageType(8);
            bean.setContent(chunk);
            EventBus.getDefault().post(new EventMessageBean(bean, EventBusCode.SMART_ASSISTANT));
        }
    }

    /**
     * Reads only rows currently attached to the RecyclerView and casts each to TextView, so every
     * row in rv_list must be a TextView.
     */
    private List<String> transcript() {
        RecyclerView list = popup.findViewById(R.id.rv_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
