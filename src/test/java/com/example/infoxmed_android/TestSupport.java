package com.example.infoxmed_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.infoxmed_android.net.Urls;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Shared by the tests: the stand-in server at Urls.BASEURL, and running the main looper while
 * answers arrive from other threads.
 */
public final class TestSupport {

    public static void startServer() {
        StandInServer.start(URI.create(Urls.BASEURL).getPort());
    }

    /**
     * Starts the test on a new default EventBus. Robolectric drops the main looper's messages
     * between tests, which leaves a bus whose events were still in flight waiting for ever.
     */
    public static void newEventBus() throws ReflectiveOperationException {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the main looper (its clock too) until the condition holds, for at most 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text of the latest toast, also when it shows its text in a view of its own (as
     * utilcode's ToastUtils does).
     */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return textIn(toast.getView());
    }

    private static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = textIn(((ViewGroup) view).getChildAt(i));
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        return null;
    }
}
