/** Stand-in for DevUtils (dev.utils.app), not the real one: system services from the application context. */
package dev.utils.app;

import com.blankj.utilcode.util.Utils;

public class AppUtils {

    @SuppressWarnings("unchecked")
    public static <T> T getSystemService(String name) {
        return (T) Utils.getApp().getSystemService(name);
    }
}
