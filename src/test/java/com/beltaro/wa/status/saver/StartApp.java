/*
 * Rather than asserting anything, loads real status files, steps through the three pages and
 * reports on each. For every page it switches the pager, lets the looper run, waits until that
 * page's progress bar is gone, prints the adapter count, the listed titles and any shown empty
 * text, then draws the window into a bitmap and saves it.
 */
package com.beltaro.wa.status.saver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beltaro.wa.status.saver.utils.MyConstants;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Starts the app on the emulated phone, run only when named:
 * {@code mvn -B test -Dtest=StartApp -Dstatuses=<folder>}. Copies the files of that folder into
 * MyConstants.DIRECTORY_STATUS, starts MainActivity, prints what each page lists and writes a
 * screenshot of each page to target/screenshot-<page>.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // copied.
        File[] statuses = new File(System.getProperty("statuses", "")).getAbsoluteFile().listFiles();
        if (statuses != null) {
            MyConstants.DIRECTORY_STATUS.mkdirs();
            // Only plain files are copied; Files.copy throws if the target already exists, but
            // emptyStorage has just recreated the storage folder.
            for (File status : statuses)
                if (status.isFile())
                    Files.copy(status.toPath(), new File(MyConstants.DIRECTORY_STATUS, status.getName()).toPath());
        }

        MainActivity activity = start(0);
        ViewPager viewPager = activity.findViewById(R.id.view_pager);
        // Each row holds one page's RecyclerView, progress bar and empty-text ids, in pager order.
        int[][] pages = {
                {R.id.recycler_view_image, R.id.progress_bar_image, R.id.tv_empty_view_image},
                {R.id.recycler_view_video, R.id.progress_bar_video, R.id.tv_empty_view_video},
                {R.id.recycler_view_saved_file, R.id.progress_bar_saved_file, R.id.tv_empty_saved_file}};
        for (int page = 0; page < pages.length; page++) {
            viewPager.setCurrentItem(page, false);
            // Five seconds of looper time let any delayed posts of the page run before the wait.
            idle(5000);
            View progressBar = activity.findViewById(pages[page][1]);
            waitFor(() -> progressBar.getVisibility() == View.GONE);
            RecyclerView recyclerView = activity.findViewById(pages[page][0]);
            TextView empty = activity.findViewById(pages[page][2]);
            String title = String.valueOf(viewPager.getAdapter().getPageTitle(page));
            System.out.println(title + ": " + recyclerView.getAdapter().getItemCount() + " item(s) "
                    + listed(recyclerView) + (empty.isShown() ? " \"" + empty.getText() + "\"" : ""));

            View window = activity.getWindow().getDecorView();
            // The native graphics mode makes draw() render real pixels; the configured 360 by 640
            // dp screen at xhdpi's factor of two gives 720 by 1280 pixels when the decor view
            // fills it.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The name takes the page title, for example target/screenshot-Images.png, and each
            // run overwrites it; PNG is lossless, so the quality value of 100 has no effect.
            try (OutputStream out = new FileOutputStream("target/screenshot-" + title + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
