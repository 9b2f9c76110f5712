package com.example.infoxmed_android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the app's screens.
 */
public class IntentUtils {
    private static final IntentUtils INSTANCE = new IntentUtils();

    public static IntentUtils getIntents() {
        return INSTANCE;
    }

    /**
     * Starts that activity with the bundle as its extras (bundle may be null).
     */
    public void Intent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
