/*
 * Checks the crash handler that the application installs in onCreate. It must put the crash's
 * stack trace ahead of the log stored earlier and then pass the throwable on to the handler that
 * was set before it.
 */
package com.ralmebex.pdftoimage.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationClassTest {

    @Test
    public void uncaughtExceptionStoresItsStackTraceBeforeTheEarlierLogThenGoesOnToTheEarlierHandler() {
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // The recording handler is installed before onCreate, so the app takes it as the earlier
        // handler and crashes reach the list instead of the runtime.
        Thread.setDefaultUncaughtExceptionHandler((thread, th) -> passedOn.add(th));
        try {
            RuntimeEnvironment.getApplication().onCreate();
            MyApplicationClass.setLog("earlier log");
            IllegalStateException crash = new IllegalStateException("crashed");

            // Calls the handler directly, so no thread actually dies.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            String log = MyApplicationClass.getData();
            assertTrue(log.startsWith("java.lang.IllegalStateException: crashed"));
            // The stored log is the stack trace, a blank line, then the earlier log.
            assertTrue(log.endsWith("\n\nearlier log"));
            assertEquals(List.of(crash), passedOn);
        } finally {
            // Restores the handler present at test start so later tests run with it.
            Thread.setDefaultUncaughtExceptionHandler(appHandler);
        }
    }
}
