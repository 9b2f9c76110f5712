/*
 * Gson fills these private fields from the server's JSON through reflection; with getters only,
 * the app reads the parsed answer but does not change it.
 */
package com.example.infoxmed_android.bean;

import java.util.List;

/**
 * The literature list the server answers.
 */
public class LiteratureBean {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One literature entry; its title is the text shown on selection rows and title rows.
     */
    public static class DataBean {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
