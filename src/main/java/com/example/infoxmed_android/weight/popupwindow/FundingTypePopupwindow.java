/*
 * Builds one checkbox row per literature entry, in list order, inside the popup's layout. On
 * confirm it walks the rows by index and collects the ticked entries. When none are ticked it
 * shows a toast and stays open; otherwise it calls the listener, if one is set, and dismisses.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup over the current literature selection, every entry ticked at first; confirming
 * hands the listener the entries still ticked (a new list) and dismisses. The type says what the
 * selection is for; the chat passes 5 (literature for a PPT).
 */
public class FundingTypePopupwindow extends BottomPopupView {
    private final List<LiteratureBean.DataBean> mList;
    private onListener mListener;

    /**
     * The type argument is not kept by this class.
     */
    public FundingTypePopupwindow(Context context, List<LiteratureBean.DataBean> list, int type) {
        super(context);
        // The list is kept as given, not copied. Rows are built from it in onCreate, so entry i
        // must still be at index i when confirm is tapped.
        mList = list;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_funding_type;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        LinearLayout llLiterature = findViewById(R.id.ll_literature);
        for (LiteratureBean.DataBean item : mList) {
            CheckBox row = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.item_select_literature, llLiterature, false);
            row.setText(item.getTitle());
            row.setChecked(true);
            llLiterature.addView(row);
        }
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            List<LiteratureBean.DataBean> selected = new ArrayList<>();
            // Child i of the container is taken as the row of entry i. This holds as long as the
            // container holds only the rows added above, in the same order.
            for (int i = 0; i < mList.size(); i++) {
                if (((CheckBox) llLiterature.getChildAt(i)).isChecked()) {
                    selected.add(mList.get(i));
                }
            }
            if (selected.isEmpty()) {
                Toast.makeText(getContext(), "请选择文献", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mListener != null) {
                // The listener gets the selection as an Object, so it must cast it back to a list
                // of DataBean.
                mListener.OnListener(selected);
            }
            dismiss();
        });
    }

    public void setListener(onListener listener) {
        mListener = listener;
    }

    public interface onListener {
        void OnListener(Object objectText);
    }
}
