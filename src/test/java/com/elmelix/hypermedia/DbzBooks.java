/*
 * Helpers for the player's Robolectric tests. They provide a small sample book in the player's
 * text format, builders for zip archives and files, and loops that advance the main looper's
 * clock. They also look up views by name and send synthetic touches.
 */
package com.elmelix.hypermedia;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elmelix.hypermedia.core.MTopLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Books and archives for the player's tests. */
public class DbzBooks {

    /** Two articles: the first with two scenes. */
    public static final String BOOK = "title 春晓\nsize 1200 720\norientation 0\n"
            + "article 第一章\nscene\ntext 春眠不觉晓\ntext 处处闻啼鸟\nscene\ntext 夜来风雨声\n"
            + "article 第二章\nscene\ntext 花落知多少\n";

    /**
     * Arguments alternate between an entry name and its content, e.g. zip("a.txt", "hi", "b.bin",
     * bytes). Content is either a byte[] or a String written as UTF-8. An odd argument count
     * throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] zip(Object... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the ZipOutputStream, which writes the central directory,
        // before the bytes are read out. Reading them any earlier would give an incomplete
        // archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndContents[i]));
                Object content = namesAndContents[i + 1];
                zip.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static File write(File file, Object content) throws IOException {
        // Parent folders are created first, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Runs the main looper (with its clock) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // A 20-second limit in real time, because the awaited work may run on background threads
        // that the looper's clock does not drive.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Advances the paused main looper by 50 ms of simulated time, running posted and
            // delayed tasks. It then sleeps 5 ms of real time so other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The player layout an activity shows, or null before its content opens. */
    public static MTopLayout layout(android.app.Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Returns null when the content frame is empty or its first child is some other view.
        return content.getChildCount() > 0 && content.getChildAt(0) instanceof MTopLayout ? (MTopLayout) content.getChildAt(0) : null;
    }

    public static <T extends View> T view(View root, String name) {
        // Looks up an id by its resource name, such as "seekBar", so tests can reach views by
        // name. An unknown name gives id 0.
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    /** A touch going down at (x1, y1) and up at (x2, y2) after the given time. */
    public static void swipe(View view, float x1, float y1, float x2, float y2, long millis) {
        // All three events share the down time t. The move is halfway in both time and position: a
        // swipe from (0,0) to (100,0) over 200 ms passes (50,0) at t+100. The events are
        // dispatched immediately, one after another.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
