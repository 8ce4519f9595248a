/*
 * Checks that the stream FileUtils opens for a report name and the URI it returns for that name
 * point at the same file. It writes bytes through the stream and reads them back from the URI's
 * path.
 */
package com.ralmebex.pdftoimage.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void reportStreamWritesTheFileThatTheReportUriNames() throws Exception {
        // Closing the stream before the read makes sure the bytes have reached the file.
        try (OutputStream report = FileUtils.getReportOutputStream("report.csv")) {
            report.write("flights".getBytes(StandardCharsets.UTF_8));
        }

        File named = new File(FileUtils.getReportUri("report.csv").getPath());
        assertEquals("flights", new String(Files.readAllBytes(named.toPath()), StandardCharsets.UTF_8));
    }
}
