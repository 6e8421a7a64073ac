/*
 * Each test first gets an empty storage folder that Robolectric reports as mounted external
 * storage, then creates files with write() and drives the app through start() or
 * startWithWorkersWaitingToPost(). Pages load on worker threads, while Robolectric runs the main
 * looper only when told to. waitFor() therefore alternates real sleeps with looper idling, and
 * listed(), item() and touch() find cells by the content description their thumbnails carry.
 */
package com.beltaro.wa.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Emulated phone storage at one fixed folder (MyConstants and FileProvider keep the first one for
 * the whole JVM), emptied before each test, and helpers that drive MainActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Resolved once against the working directory of the build, so every test points
     * ShadowEnvironment at the same absolute path.
     */
    protected static final File STORAGE = new File("target/phone-storage").getAbsoluteFile();

    @Before
    public void emptyStorage() throws IOException {
        // Deleting the whole tree and recreating the root also removes any subfolders the app
        // created in an earlier test.
        delete(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion; the
        // result of delete is ignored, so a missing folder is no error.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    protected static File write(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // Each file holds its own name after a fixed prefix, so files differ from one another and
        // a copy can be compared byte for byte.
        Files.write(file.toPath(), ("content of " + name).getBytes());
        return file;
    }

    protected static MainActivity start(int page) {
        // setup() takes the activity through create, start and resume; idle(100) then runs the
        // pager's posted work after the page switch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(page, false);
        idle(100);
        return activity;
    }

    /**
     * Starts MainActivity on the page holding the lock that each post to the main thread takes, so
     * the pages' worker threads stop when they post what they found. Once that many wait there,
     * the page's list must still be empty: only the main thread may fill it, and tell the adapter.
     */
    protected static MainActivity startWithWorkersWaitingToPost(int page, int workers, int recyclerViewId) throws InterruptedException {
        synchronized (Looper.getMainLooper().getQueue()) {
            // The activity is built on the thread that holds the lock; Java monitors are
            // reentrant, so its own main-thread posts still go through.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(page, false);
            // Polls up to 500 times at 10 ms, about 5 s, counting threads BLOCKED with a frame
            // from a class in a .fragments package; if fewer ever block, the loop simply ends and
            // the check below still runs.
            for (int i = 0; i < 500 && Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey().getState() == Thread.State.BLOCKED
                    && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().contains(".fragments."))).count() < workers; i++)
                Thread.sleep(10);
            // The workers are still held here, so any item would have been added without going
            // through a main-thread post.
            assertEquals(0, ((RecyclerView) activity.findViewById(recyclerViewId)).getAdapter().getItemCount());
            return activity;
        }
    }

    protected static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every message due by then,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while the worker threads load, until the condition holds for 0.1 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms real sleep plus 20 ms looper time; a failing check resets
        // held, so the loop ends after five passes in a row, for example rounds 3 to 7 when the
        // condition first holds at round 3.
        for (int i = 0, held = 0; i < 250 && held < 5; i++) {
            held = condition.getAsBoolean() ? held + 1 : 0;
            Thread.sleep(20);
            idle(20);
        }
        // Checked again after the loop, so a timeout fails here instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    /** The titles of the laid-out items, as their thumbnails describe them. */
    protected static List<String> listed(RecyclerView recyclerView) {
        List<String> titles = new ArrayList<>();
        // Only laid-out children are visited, in screen order, so items scrolled off screen are
        // left out.
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            titles.add(String.valueOf(recyclerView.getChildAt(i).findViewById(R.id.iv_thumbnail).getContentDescription()));
        return titles;
    }

    protected static View item(RecyclerView recyclerView, String title) {
        // indexOf gives -1 for a title that is not shown, and getChildAt(-1) returns null, so a
        // caller then fails on that null.
        return recyclerView.getChildAt(listed(recyclerView).indexOf(title));
    }

    /** A finger down on the item and up again, after the long-press time when longPress is set. */
    protected static void touch(RecyclerView recyclerView, String title, boolean longPress) {
        View child = item(recyclerView, title);
        // The centre of the child in RecyclerView coordinates, which is what findChildViewUnder
        // expects.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper by 1000 ms while the finger is still down lets the
        // GestureDetector's delayed long-press message fire.
        if (longPress)
            idle(1000);
        // The up event keeps the same downTime; after a long press it ends the gesture without
        // reporting a tap.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }
}
