package com.example.infoxmed_android.bean.home;

/**
 * Answer of saving a written document: data is the saved document's id.
 */
public class SaveReviewWritingDocumentsBean {
    private int code;
    private String msg;
    private int data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getData() {
        return data;
    }
}
