package com.example.infoxmed_android.bean.home;

/**
 * One item of SummaryAiLiteratureAdapter. functionType is its view type: 0 the AI's answer, 1 the
 * user's text, 4 literature. content is the text (a String), or for type 4 the List of
 * LiteratureBean.DataBean to show; stop marks an answer that has ended.
 */
public class SummaryAiLiteratureBean {
    private final int functionType;
    private Object content;
    private boolean stop;

    public SummaryAiLiteratureBean(int functionType, Object content) {
        this.functionType = functionType;
        this.content = content;
    }

    public int getFunctionType() {
        return functionType;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
