package com.yf.module_data.qiniu;

/**
 * The server's answer to an upload-token request: code 0 and data.token, or another code and msg.
 */
public class QiNiuTokenBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
