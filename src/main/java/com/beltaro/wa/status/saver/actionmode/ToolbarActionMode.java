/*
 * Drives the contextual action bar shown while saved files are selected. It inflates the delete
 * and share menu, forwards each action to the SavedFileFragment, and on teardown clears the
 * adapter's selection and tells the fragment its mode has ended. The context must be the
 * MainActivity, because every action and the teardown cast it to reach that fragment.
 */
package com.beltaro.wa.status.saver.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.beltaro.wa.status.saver.MainActivity;
import com.beltaro.wa.status.saver.R;
import com.beltaro.wa.status.saver.adapters.SavedFileAdapter;

/**
 * Action mode of the Saved page: Delete and Share act on the selection. The SavedFileFragment is
 * reached through the MainActivity given as context.
 */
public class ToolbarActionMode implements ActionMode.Callback {

    private final Context context;
    private final SavedFileAdapter savedFileAdapter;

    public ToolbarActionMode(Context context, SavedFileAdapter savedFileAdapter) {
        this.context = context;
        this.savedFileAdapter = savedFileAdapter;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_saved_file, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu needs no update, since the menu is never
        // changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Each handled action returns true so the click counts as consumed; any other item id
        // falls through and returns false.
        if (item.getItemId() == R.id.action_delete) {
            ((MainActivity) context).getSavedFileFragment().deleteRows();
            return true;
        }
        if (item.getItemId() == R.id.action_share) {
            ((MainActivity) context).getSavedFileFragment().shareRows();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the selection and lets the next long press start a new mode.
        savedFileAdapter.removeSelection();
        ((MainActivity) context).getSavedFileFragment().setNullToActionMode();
    }
}
