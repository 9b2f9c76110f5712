package com.example.infoxmed_android.bean;

/**
 * A server answer carrying a URL: code 0 and data.url.
 */
public class UrlBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
