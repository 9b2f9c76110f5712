/*
 * Checks that QiniuFileChecker, asked about the infoxmed.imgurl base URL with "missing" appended,
 * answers through onNotAccessible and not onAccessible. The answer is set inside the listener and
 * read only after waitFor sees it set.
 */
package com.example.infoxmed_android.manager.qiniu;

import static org.junit.Assert.assertEquals;

import com.example.infoxmed_android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class QiniuFileCheckerTest {

    @Test
    public void fileNeverServedIsNotAccessibleAfterTheTimeLimit() {
        TestSupport.startServer();
        // AtomicReference lets the anonymous listener store its answer in a captured final
        // variable, and the test thread still sees it if the checker calls back on another thread.
        AtomicReference<String> answer = new AtomicReference<>();
        new QiniuFileChecker().isFileAccessible(System.getProperty("infoxmed.imgurl") + "missing",
                new QiniuFileChecker.FileCheckListener() {
                    public void onAccessible() {
                        answer.set("yes");
                    }

                    public void onNotAccessible() {
                        answer.set("no");
                    }
                });
        TestSupport.waitFor(() -> answer.get() != null);
        assertEquals("no", answer.get());
    }
}
