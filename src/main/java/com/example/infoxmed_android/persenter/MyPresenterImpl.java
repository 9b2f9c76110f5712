package com.example.infoxmed_android.persenter;

import com.example.infoxmed_android.view.MyView;

/**
 * Presenter that reports to a MyView.
 */
public class MyPresenterImpl {
    private final MyView view;

    public MyPresenterImpl(MyView view) {
        this.view = view;
    }
}
