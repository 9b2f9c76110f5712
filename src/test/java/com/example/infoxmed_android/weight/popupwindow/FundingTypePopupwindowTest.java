/*
 * Shows FundingTypePopupwindow with two preselected literature entries, ids 2 and 4. Unticking
 * both and confirming gives the 请选择文献 toast, leaves the popup open and sends nothing. Re-ticking
 * the second and confirming hands the listener a list holding only id 4 and closes the popup.
 */
package com.example.infoxmed_android.weight.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FundingTypePopupwindowTest {

    @Test
    public void untickingNarrowsTheSelectionAndNoneIsRefused() {
        LiteratureBean.DataBean[] beans = new Gson().fromJson(
                "[{\"id\":2,\"title\":\"甲\"},{\"id\":4,\"title\":\"乙\"}]", LiteratureBean.DataBean[].class);
        // A mutable copy of both beans, so both check boxes start ticked.
        List<LiteratureBean.DataBean> selection = new ArrayList<>(List.of(beans));
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        List<Object> answers = new ArrayList<>();
        FundingTypePopupwindow popup = new FundingTypePopupwindow(host, selection, 5);
        popup.setListener(answers::add);
        new XPopup.Builder(host).isViewMode(true).enableDrag(false).asCustom(popup).show();

        LinearLayout list = popup.findViewById(R.id.ll_literature);
        assertEquals(2, list.getChildCount());
        assertEquals("乙", ((CheckBox) list.getChildAt(1)).getText().toString());
        assertTrue(((CheckBox) list.getChildAt(0)).isChecked() && ((CheckBox) list.getChildAt(1)).isChecked());
        // Both entries are unticked, leaving none selected.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        popup.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择文献", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty() && popup.isShow());

        // Re-ticking the second entry, id 4, makes it the only selected one.
        list.getChildAt(1).performClick();
        popup.findViewById(R.id.tv_confirm).performClick();

        // Unchecked cast, since answers::add receives the list as Object.
        List<LiteratureBean.DataBean> narrower = (List<LiteratureBean.DataBean>) answers.get(0);
        assertEquals(1, narrower.size());
        assertEquals(4, narrower.get(0).getId());
        assertFalse(popup.isShow());
    }
}
