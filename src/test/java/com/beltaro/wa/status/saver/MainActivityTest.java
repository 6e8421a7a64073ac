/*
 * Checks that the pager has three titled pages backed by the expected fragment types, and that
 * DialogShow.show puts up an alert that its positive button closes.
 */
package com.beltaro.wa.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beltaro.wa.status.saver.fragments.ImageFragment;
import com.beltaro.wa.status.saver.fragments.SavedFileFragment;
import com.beltaro.wa.status.saver.fragments.VideoFragment;
import com.beltaro.wa.status.saver.utils.DialogShow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithImagesVideosAndSavedPages() {
        // With page 1 current, the pager has built all three pages, page 0 and 1 at setup and page
        // 2 as the new neighbour, so the fragment manager lists them in order 0, 1, 2.
        MainActivity activity = start(1);
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();

        assertEquals(3, pages.getCount());
        assertEquals("Images", pages.getPageTitle(0));
        assertEquals("Videos", pages.getPageTitle(1));
        assertEquals("Saved", pages.getPageTitle(2));
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ImageFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof VideoFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(2) instanceof SavedFileFragment);
    }

    @Test
    public void dialogShowsAlertThatOkDismisses() {
        MainActivity activity = start(0);

        DialogShow.show(activity);
        // getLatestDialog returns the most recently shown dialog, so this relies on show() having
        // shown exactly this alert.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No video status watched!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any posted dismissal work before the check.
        idle(100);
        assertFalse(dialog.isShowing());
    }
}
