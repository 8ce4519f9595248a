/*
 * Stand-in for the platform's PDF renderer under Robolectric, whose android-all lacks the
 * platform's PDF module. It walks the document's page tree for the page count and each page's
 * size (in points, from the page's own or inherited MediaBox), reading plain objects and
 * Flate-compressed object streams; render fills the bitmap with a light grey instead of drawing
 * the page. Registered for every run in robolectric.properties.
 */
package com.ralmebex.pdftoimage.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern OBJECT = Pattern.compile("(?s)(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj");
    private static final Pattern REFERENCE = Pattern.compile("(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern ROOT = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern PAGES = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final Pattern FIRST = Pattern.compile("/First\\s+(\\d+)");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private final List<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        String document = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(),
                StandardCharsets.ISO_8859_1);
        if (!document.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        // Object number to body; a later definition (an incremental update) replaces an earlier one.
        Map<String, String> objects = new HashMap<>();
        List<String> objectStreams = new ArrayList<>();
        Matcher object = OBJECT.matcher(document);
        while (object.find()) {
            objects.put(object.group(1), object.group(2));
            if (object.group(2).contains("/ObjStm")) {
                objectStreams.add(object.group(2));
            }
        }
        for (String objectStream : objectStreams) {
            readObjectStream(objectStream, objects);
        }
        Matcher root = ROOT.matcher(document);
        String catalog = null;
        while (root.find()) {
            catalog = objects.get(root.group(1));
        }
        Matcher pages = PAGES.matcher(catalog == null ? "" : catalog);
        if (!pages.find()) {
            throw new IOException("file not in PDF format or corrupted");
        }
        addPages(objects, pages.group(1), null, 0);
    }

    /** Walks the page tree in order; a page without its own MediaBox takes its nearest parent's. */
    private void addPages(Map<String, String> objects, String number, int[] inherited, int depth) throws IOException {
        String node = objects.get(number);
        if (node == null || depth > 64) {
            throw new IOException("broken page tree");
        }
        int[] size = mediaBoxSize(node);
        size = size != null ? size : inherited;
        Matcher kids = KIDS.matcher(node);
        if (kids.find()) {
            Matcher kid = REFERENCE.matcher(kids.group(1));
            while (kid.find()) {
                addPages(objects, kid.group(1), size, depth + 1);
            }
        } else if (size == null) {
            throw new IOException("page without a MediaBox");
        } else {
            pageSizes.add(size);
        }
    }

    /** Adds the objects packed in a (Flate-compressed) object stream. */
    private static void readObjectStream(String body, Map<String, String> objects) throws IOException {
        Matcher first = FIRST.matcher(body);
        int start = body.indexOf("stream", body.indexOf(">>")) + "stream".length();
        int end = body.lastIndexOf("endstream");
        if (!first.find() || end < start) {
            return;
        }
        while (body.charAt(start) == '\r' || body.charAt(start) == '\n') {
            start++;
        }
        byte[] data = body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        if (body.contains("/FlateDecode")) {
            data = new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
        }
        String content = new String(data, StandardCharsets.ISO_8859_1);
        int offset = Integer.parseInt(first.group(1));
        String[] header = content.substring(0, offset).trim().split("\\s+");
        for (int i = 0; i + 1 < header.length; i += 2) {
            int from = offset + Integer.parseInt(header[i + 1]);
            int to = i + 3 < header.length ? offset + Integer.parseInt(header[i + 3]) : content.length();
            objects.putIfAbsent(header[i], content.substring(from, to));
        }
    }

    private static int[] mediaBoxSize(String body) {
        Matcher box = MEDIA_BOX.matcher(body);
        if (!box.find()) {
            return null;
        }
        double width = Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1));
        double height = Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2));
        return new int[]{(int) Math.round(Math.abs(width)), (int) Math.round(Math.abs(height))};
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Only the index range is checked; the platform's openPage also throws
        // IllegalStateException while another page is still open or after the renderer is closed,
        // which this stub never does.
        if (index < 0 || index >= pageSizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    /**
     * Empty here, while the platform's close releases the document and closes the
     * ParcelFileDescriptor it took ownership of; under this stub the descriptor stays open.
     */
    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int index;
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            ShadowPdfRenderer document = Shadow.extract(renderer);
            this.index = index;
            this.size = document.pageSizes.get(index);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // destClip, transform and renderMode are ignored without checks, while the platform
            // throws IllegalArgumentException for a bitmap that is not ARGB_8888 or for an
            // unsupported render mode.
            destination.eraseColor(Color.LTGRAY);
        }

        /**
         * Empty, so the renderer lets another page open whether or not this one is closed, unlike
         * the platform.
         */
        @Implementation
        protected void close() {
        }
    }
}
