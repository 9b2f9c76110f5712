/*
 * Opens PPTGeneratedSelectLiteratureActivity the way the app does, through IntentUtils from a host
 * activity, and checks what its confirm button posts. The test instance subscribes to EventBus and
 * records every EventMessageBean, so a test can assert exactly what was posted or that nothing
 * was. setUp waits until the literature rows from the local server are in the list.
 */
package com.example.infoxmed_android.activity.home.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.TestSupport;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.util.IntentUtils;
import com.yf.module_base.constants.eventbus.EventBusCode;
import com.yf.module_data.event.EventMessageBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPTGeneratedSelectLiteratureActivityTest {
    /**
     * Filled only between register in setUp and unregister in tearDown.
     */
    private final List<EventMessageBean> events = new ArrayList<>();
    private PPTGeneratedSelectLiteratureActivity activity;
    private LinearLayout list;
    private EditText text;

    @Subscribe
    public void onEvent(EventMessageBean event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
        EventBus.getDefault().register(this);
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // The intent this starts is captured by getNextStartedActivity and replayed, so the picker
        // receives whatever extras IntentUtils puts on it.
        IntentUtils.getIntents().Intent(host, PPTGeneratedSelectLiteratureActivity.class, null);
        activity = Robolectric.buildActivity(PPTGeneratedSelectLiteratureActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.ll_literature);
        text = activity.findViewById(R.id.et_content);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
    }

    @After
    public void tearDown() {
        // Without this the finished test instance would stay subscribed and go on recording events
        // from later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void ticksAndTextPostTheSelectedLiteratureAndFinish() {
        assertEquals(6, list.getChildCount());
        // Each row is a CheckBox titled with its paper; row 1 is the paper with id 2.
        assertEquals("SGLT2抑制剂与心力衰竭住院风险", ((CheckBox) list.getChildAt(1)).getText().toString());
        // Clicking a CheckBox toggles it, so rows 1 and 3 become ticked.
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();
        text.setText("做成组会汇报PPT");
        activity.findViewById(R.id.tv_confirm).performClick();

        // A single post carries the ticked papers in row order (ids 2 and 4) as the object and the
        // request text as the second object, and then the picker finishes.
        assertEquals(1, events.size());
        EventMessageBean event = events.get(0);
        List<LiteratureBean.DataBean> picked = (List<LiteratureBean.DataBean>) event.getObject();
        assertEquals(EventBusCode.REVIEW_WRITING_SELECT_LITERATURE_NOTICE, event.getId());
        assertEquals(2, picked.size());
        assertEquals(2, picked.get(0).getId());
        assertEquals(4, picked.get(1).getId());
        assertEquals("做成组会汇报PPT", event.getObject1());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmWithoutTickOrTextStays() {
        // Without a ticked paper, confirm refuses with a toast even though text is present.
        text.setText("做成PPT");
        activity.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择文献", ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).performClick();
        // Text of only spaces counts as empty, so a ticked paper alone is also refused and nothing
        // is posted.
        text.setText("  ");
        activity.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入您的需求", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
