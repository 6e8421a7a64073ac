/*
 * Checks that the Videos page lists video files from both status folders, that Save copies one
 * into the saved folder with a toast and a media-scan broadcast, and that MainActivity.respond()
 * then refreshes the Saved page that already exists.
 */
package com.beltaro.wa.status.saver.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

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

public class VideoFragmentTest extends AppTestBase {

    @Test
    public void listsVideosOfBothFoldersAndSavesOne() throws Exception {
        // a.mp4 and c.3gp lie in different folders and both count as videos, while b.jpg is left
        // out.
        write(MyConstants.DIRECTORY_STATUS, "a.mp4");
        write(MyConstants.DIRECTORY_STATUS, "b.jpg");
        File video = write(MyConstants.DIRECTORY_STATUS_BUSINESS, "c.3gp");

        // Four workers, two folders for each of the two status pages, are held before the list is
        // checked empty.
        MainActivity activity = startWithWorkersWaitingToPost(1, 4, R.id.recycler_view_video);
        RecyclerView videos = activity.findViewById(R.id.recycler_view_video);
        waitFor(() -> videos.getChildCount() == 2);
        List<String> listed = listed(videos);
        // Sorted because the workers finish in any order.
        listed.sort(null);
        assertEquals(Arrays.asList("a.mp4", "c.3gp"), listed);

        // The file saved is from the second folder, so the copy has to work for it as well.
        item(videos, "c.3gp").findViewById(R.id.btn_save).performClick();
        File saved = new File(MyConstants.DIRECTORY_SAVED, "c.3gp");
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("File Saved in /storage/WhatsApps Status", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(saved), broadcasts.get(broadcasts.size() - 1).getData());

        // The Saved page is the Videos page's neighbour, so it is there for respond() to refresh.
        RecyclerView savedFiles = activity.findViewById(R.id.recycler_view_saved_file);
        // The refreshed Saved page lists only the copy, c.3gp.
        waitFor(() -> listed(savedFiles).equals(Arrays.asList("c.3gp")));
    }
}
