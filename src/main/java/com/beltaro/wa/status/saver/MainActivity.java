/*
 * Hosts a ViewPager whose adapter builds the Images, Videos and Saved pages, and keeps a reference
 * to the Saved page so that saves on the other two pages can refresh it. The adapter creates a
 * fragment by position and captures the SavedFileFragment whenever the pager instantiates or
 * restores it. respond() and getSavedFileFragment() both read that captured field, so until the
 * pager has instantiated the Saved page they see null: respond() then skips the refresh, and
 * getSavedFileFragment() returns null to its caller.
 */
package com.beltaro.wa.status.saver;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beltaro.wa.status.saver.fragments.ImageFragment;
import com.beltaro.wa.status.saver.fragments.SavedFileFragment;
import com.beltaro.wa.status.saver.fragments.VideoFragment;
import com.beltaro.wa.status.saver.interfaces.Communicator;

/**
 * Launcher activity: three pages, Images, Videos and Saved. The fragments cast it to Communicator
 * and AppCompatActivity.
 */
public class MainActivity extends AppCompatActivity implements Communicator {

    /**
     * Set only in instantiateItem; it stays null until the pager instantiates position 2, which
     * happens once the Videos or Saved page is current, because the pager also builds the current
     * page's neighbours.
     */
    private SavedFileFragment savedFileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Page count and titles both come from this array, so its length decides how many pages
        // exist, while getItem turns every position past 1 into a SavedFileFragment.
        final String[] titles = getResources().getStringArray(R.array.page_titles);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps the offscreen neighbour pages at STARTED, so
        // only the visible page is resumed.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // getItem runs only when the fragment manager holds no fragment for the position:
                // 0 gives Images, 1 gives Videos, anything else gives Saved.
                if (position == 0)
                    return new ImageFragment();
                if (position == 1)
                    return new VideoFragment();
                return new SavedFileFragment();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Also returns the fragment that the fragment manager restored, so the reference
                // stays right after the activity is recreated.
                Object fragment = super.instantiateItem(container, position);
                if (fragment instanceof SavedFileFragment)
                    savedFileFragment = (SavedFileFragment) fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    /**
     * Called by ImageFragment and VideoFragment after each save, so the Saved page lists the new
     * file.
     */
    @Override
    public void respond() {
        // The check is needed because a save on the Images page can happen before the pager has
        // built the Saved page.
        if (savedFileFragment != null)
            savedFileFragment.refresh();
    }

    public SavedFileFragment getSavedFileFragment() {
        return savedFileFragment;
    }
}
