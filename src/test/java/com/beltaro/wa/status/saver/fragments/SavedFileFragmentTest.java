/*
 * Drives the Saved page: listing order, reload on resume, selection through the action mode,
 * deletion and sharing. Each test starts with three files in the saved folder, waits through
 * savedPage until three cells are laid out, and reads the action-mode title from the contextual
 * bar.
 */
package com.beltaro.wa.status.saver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beltaro.wa.status.saver.AppTestBase;
import com.beltaro.wa.status.saver.MainActivity;
import com.beltaro.wa.status.saver.R;
import com.beltaro.wa.status.saver.adapters.SavedFileAdapter;
import com.beltaro.wa.status.saver.utils.MyConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SavedFileFragmentTest extends AppTestBase {

    /**
     * Kept so the delete test can check which files remain on disk.
     */
    private File image, video, other;

    @Before
    public void saveThreeFiles() throws Exception {
        image = write(MyConstants.DIRECTORY_SAVED, "a.jpg");
        video = write(MyConstants.DIRECTORY_SAVED, "b.mp4");
        other = write(MyConstants.DIRECTORY_SAVED, "c.txt");
    }

    /**
     * Waits until all three saved files are laid out; with fewer cells waitFor fails.
     */
    private static RecyclerView savedPage(MainActivity activity) throws InterruptedException {
        RecyclerView savedFiles = activity.findViewById(R.id.recycler_view_saved_file);
        waitFor(() -> savedFiles.getChildCount() == 3);
        return savedFiles;
    }

    private static CharSequence actionModeTitle(MainActivity activity) {
        ActionBarContextView bar = activity.findViewById(androidx.appcompat.R.id.action_context_bar);
        // Returns null when the bar is missing or hidden, which is how the tests tell that the
        // action mode has ended.
        return bar != null && bar.isShown() ? bar.getTitle() : null;
    }

    @Test
    public void listsSavedFilesAndReloadsOnResumeWhenTheirCountChanged() throws Exception {
        // The controller is kept so the test can pause and resume the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(2, false);
        RecyclerView savedFiles = savedPage(controller.get());
        // The order is the reverse of both writing and name order, and the .txt file is listed
        // too, so this page does not filter by type.
        assertEquals(Arrays.asList("c.txt", "b.mp4", "a.jpg"), listed(savedFiles));

        controller.pause();
        // Writing while paused raises the count from 3 to 4, the change the resume reload depends
        // on, and d.png then leads the list.
        write(MyConstants.DIRECTORY_SAVED, "d.png");
        controller.resume();
        waitFor(() -> listed(savedFiles).equals(Arrays.asList("d.png", "c.txt", "b.mp4", "a.jpg")));
    }

    @Test
    public void selectsWithLongPressAndTapsThenDeletesSelected() throws Exception {
        // Only one blocked worker is awaited; the list must still be empty while it waits, and
        // savedPage then waits for the released posts to fill it.
        MainActivity activity = startWithWorkersWaitingToPost(2, 1, R.id.recycler_view_saved_file);
        RecyclerView savedFiles = savedPage(activity);
        SavedFileAdapter adapter = (SavedFileAdapter) savedFiles.getAdapter();

        // With no action mode running, a plain tap selects nothing.
        touch(savedFiles, "c.txt", false);
        assertEquals(0, adapter.getSelectedCount());
        // A long press starts the mode with that cell selected and later taps toggle cells, so the
        // count goes 1, 2, 1, and deselecting the last cell ends the mode.
        touch(savedFiles, "c.txt", true);
        assertEquals("1 item selected", actionModeTitle(activity));
        touch(savedFiles, "a.jpg", false);
        assertEquals("2 item selected", actionModeTitle(activity));
        touch(savedFiles, "a.jpg", false);
        assertEquals("1 item selected", actionModeTitle(activity));
        touch(savedFiles, "c.txt", false);
        assertEquals(null, actionModeTitle(activity));
        assertEquals(0, adapter.getSelectedCount());

        touch(savedFiles, "c.txt", true);
        touch(savedFiles, "a.jpg", false);
        // The menu item's view is found by its id on the contextual bar and clicked, which goes
        // through ToolbarActionMode to deleteRows.
        activity.findViewById(R.id.action_delete).performClick();
        idle(500);
        // The two selected files are gone from disk and from the list, the toast counts them, and
        // the mode has ended with the selection cleared.
        assertFalse(image.exists());
        assertFalse(other.exists());
        assertTrue(video.exists());
        assertEquals(Arrays.asList("b.mp4"), listed(savedFiles));
        assertEquals("2 item deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, actionModeTitle(activity));
        assertEquals(0, adapter.getSelectedCount());
    }

    @Test
    public void sharesSelectedFilesThroughTheFileProvider() throws Exception {
        MainActivity activity = start(2);
        RecyclerView savedFiles = savedPage(activity);

        touch(savedFiles, "a.jpg", true);
        touch(savedFiles, "b.mp4", false);
        activity.findViewById(R.id.action_share).performClick();
        idle(500);

        // The share starts a chooser-free send; getNextStartedActivity returns the intent the
        // activity passed to startActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        // A wildcard type is used because the selection can mix images and videos.
        assertEquals("*/*", intent.getType());
        // The read grant lets the receiving app open the provider's content URIs.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris)
            assertEquals("com.beltaro.wa.status.saver.provider", uri.getAuthority());
        // Expected in the order the cells were touched, a.jpg then b.mp4, although a.jpg sits at
        // position 2 and b.mp4 at position 1.
        assertEquals(Arrays.asList("a.jpg", "b.mp4"),
                Arrays.asList(uris.get(0).getLastPathSegment(), uris.get(1).getLastPathSegment()));
        // Sharing also ends the action mode.
        assertEquals(null, actionModeTitle(activity));
    }
}
