package com.example.infoxmed_android.view;

/**
 * What a presenter reports back to its view.
 */
public interface MyView {
    void success(Object data);

    void error(String error);
}
