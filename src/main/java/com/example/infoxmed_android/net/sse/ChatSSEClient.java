/*
 * Opens one server-sent-event stream per sendMessage call and turns its callbacks into EventBus
 * posts. A request body is built from the bean's fields and sent as JSON to the chat path under
 * Urls.BASEURL. Each open stream sits in a shared list that CancelLinks and the callbacks both
 * use. Removing a stream from that list decides whether its end or failure is still reported.
 */
package com.example.infoxmed_android.net.sse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.google.gson.Gson;
import com.yf.module_base.constants.eventbus.EventBusCode;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;
import com.yf.module_data.home.ai.WSResponseBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.greenrobot.eventbus.EventBus;

/**
 * Streams AI replies over server-sent events and posts what arrives on EventBus: each event as
 * NEW_SSE_RECEIVE_MESSAGE (a WSResponseBean), the reply's link id once as SSE_MESSAGE_LINKID (in
 * getMessage), the end of the stream as END_SSE_RECEIVE_MESSAGE, a failure or time-out as
 * SSE_MESSAGE_ERROR.
 */
public class ChatSSEClient {
    /**
     * The list is read and changed from OkHttp's callback threads and from CancelLinks. Only the
     * first remove of a source returns true, so a stream posts at most one of
     * END_SSE_RECEIVE_MESSAGE or SSE_MESSAGE_ERROR.
     */
    private final List<EventSource> mEventSources = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();

    public void sendMessage(AiChartMessageBean bean) {
        Map<String, Object> map = new HashMap<>();
        map.put("sessionId", bean.getSessionId());
        map.put("content", bean.getContent());
        map.put("functionId", bean.getFunctionId());
        map.put("type", bean.getMessageType());
        map.put("attachment", bean.getAttachment());
        // The bean's messageType is sent under the key "type"; content and attachment go through
        // Gson as whatever objects they hold.
        Request request = new Request.Builder().url(Urls.BASEURL + "infoxmed20/chat/sse")
                .header("Accept", "text/event-stream")
                .post(RequestBody.create(gson.toJson(map), OkHttpUtils.JSON))
                .build();
        // The source is tracked so that CancelLinks and this listener's callbacks can find it.
        mEventSources.add(EventSources.createFactory(OkHttpUtils.CLIENT).newEventSource(request, new EventSourceListener() {
            // One flag per listener, so each request posts its link id once even if later events
            // repeat it.
            private boolean linked;

            @Override
            public void onEvent(@NonNull EventSource eventSource, @Nullable String id, @Nullable String type, @NonNull String data) {
                WSResponseBean response = gson.fromJson(data, WSResponseBean.class);
                if (!linked && response.getLinkId() != null) {
                    linked = true;
                    EventMessageBean linkEvent = new EventMessageBean(null, EventBusCode.SSE_MESSAGE_LINKID);
                    linkEvent.setMessage(response.getLinkId());
                    EventBus.getDefault().post(linkEvent);
                }
                // Every event is posted, including the one that carried the link id, and always
                // after the link event.
                EventBus.getDefault().post(new EventMessageBean(response, EventBusCode.NEW_SSE_RECEIVE_MESSAGE));
            }

            @Override
            public void onClosed(@NonNull EventSource eventSource) {
                // Reached when the server ends the stream; a stream that CancelLinks already
                // removed posts nothing.
                if (mEventSources.remove(eventSource)) {
                    EventBus.getDefault().post(new EventMessageBean(null, EventBusCode.END_SSE_RECEIVE_MESSAGE));
                }
            }

            @Override
            public void onFailure(@NonNull EventSource eventSource, @Nullable Throwable t, @Nullable Response response) {
                // A stream cancelled by CancelLinks is already removed and reports nothing.
                if (mEventSources.remove(eventSource)) {
                    // The throwable may be null, and then the error event carries no object.
                    EventBus.getDefault().post(new EventMessageBean(t, EventBusCode.SSE_MESSAGE_ERROR));
                }
            }
        }));
    }

    /**
     * Cancels every open stream.
     */
    public void CancelLinks() {
        // The copy-on-write iterator walks a snapshot, so removing inside the loop is allowed.
        // Removing before cancel means the failure callback that the cancel may trigger finds the
        // source gone.
        for (EventSource eventSource : mEventSources) {
            mEventSources.remove(eventSource);
            eventSource.cancel();
        }
    }
}
