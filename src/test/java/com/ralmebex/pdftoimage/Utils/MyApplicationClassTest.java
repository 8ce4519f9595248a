package com.ralmebex.pdftoimage.Utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationClassTest {

    @Test
    public void uncaughtExceptionStoresItsStackTraceBeforeTheEarlierLog() {
        MyApplicationClass.setLog("earlier log");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crashed"));

        String log = MyApplicationClass.getData();
        assertTrue(log.startsWith("java.lang.IllegalStateException: crashed"));
        assertTrue(log.endsWith("\n\nearlier log"));
    }
}
