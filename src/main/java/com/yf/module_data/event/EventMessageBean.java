package com.yf.module_data.event;

/**
 * EventBus message: id says what happened, object carries its data, object1 and message carry
 * extra data for some ids.
 */
public class EventMessageBean {
    private final Object object;
    private final int id;
    private Object object1;
    private String message;

    public EventMessageBean(Object object, int id) {
        this.object = object;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Object getObject() {
        return object;
    }

    public Object getObject1() {
        return object1;
    }

    public void setObject1(Object object1) {
        this.object1 = object1;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessages(int message) {
        this.message = String.valueOf(message);
    }
}
