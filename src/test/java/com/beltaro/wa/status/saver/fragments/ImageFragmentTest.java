/*
 * Exercises the Images page on the emulated storage: which files from the two status folders it
 * lists, what Save copies and announces, and which text the empty view shows when nothing matches
 * or when neither folder exists.
 */
package com.beltaro.wa.status.saver.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beltaro.wa.status.saver.AppTestBase;
import com.beltaro.wa.status.saver.MainActivity;
import com.beltaro.wa.status.saver.R;
import com.beltaro.wa.status.saver.utils.MyConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class ImageFragmentTest extends AppTestBase {

    @Test
    public void listsImagesOfBothFoldersAndSavesOne() throws Exception {
        // One non-image file sits in each folder, so the listing must filter by extension across
        // both: a.jpg, b.png and c.jpeg pass, while notes.txt and clip.mp4 do not.
        File image = write(MyConstants.DIRECTORY_STATUS, "a.jpg");
        write(MyConstants.DIRECTORY_STATUS, "b.png");
        write(MyConstants.DIRECTORY_STATUS, "notes.txt");
        write(MyConstants.DIRECTORY_STATUS_BUSINESS, "c.jpeg");
        write(MyConstants.DIRECTORY_STATUS_BUSINESS, "clip.mp4");

        // Both status pages run a worker for each folder.
        MainActivity activity = startWithWorkersWaitingToPost(0, 4, R.id.recycler_view_image);
        RecyclerView images = activity.findViewById(R.id.recycler_view_image);
        waitFor(() -> images.getChildCount() == 3);
        List<String> listed = listed(images);
        // Sorted because the workers finish in any order, so the grid order is not fixed.
        listed.sort(null);
        assertEquals(Arrays.asList("a.jpg", "b.png", "c.jpeg"), listed);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_view_image).getVisibility());

        // performClick runs the save on the main thread at once, so the copy, toast and broadcast
        // can be checked with no idling.
        item(images, "a.jpg").findViewById(R.id.btn_save).performClick();
        File saved = new File(MyConstants.DIRECTORY_SAVED, "a.jpg");
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("File Saved in /storage/WhatsApps Status", ShadowToast.getTextOfLatestToast());
        // The most recent broadcast must be a media-scan request whose data is the copied file's
        // URI.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // The Saved page is created only after this switch, because Images' neighbour is Videos,
        // so its first load already finds the copy.
        RecyclerView savedFiles = activity.findViewById(R.id.recycler_view_saved_file);
        waitFor(() -> listed(savedFiles).equals(Arrays.asList("a.jpg")));
    }

    @Test
    public void showsEmptyTextWhenNoStatusIsAnImage() throws Exception {
        // The status folder exists but holds no image, so the page shows the empty-list text
        // rather than the not-found text.
        write(MyConstants.DIRECTORY_STATUS, "notes.txt");

        MainActivity activity = start(0);
        TextView empty = activity.findViewById(R.id.tv_empty_view_image);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.empty_list), empty.getText().toString());
    }

    @Test
    public void showsNotFoundTextWhenNeitherStatusFolderExists() throws Exception {
        // No file is written, so neither status folder exists.
        MainActivity activity = start(0);
        TextView empty = activity.findViewById(R.id.tv_empty_view_image);
        // Hidden just after start; the not-found text appears only once 5 s of looper time have
        // run, with the progress bar gone by then.
        assertEquals(View.GONE, empty.getVisibility());

        idle(5000);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.not_found_dir), empty.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_image).getVisibility());
    }
}
