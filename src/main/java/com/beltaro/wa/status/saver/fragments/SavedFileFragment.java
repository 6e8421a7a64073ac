/*
 * Lists the files in the saved-status folder as a three-column grid of thumbnails, and lets the
 * user select several items to delete or share. getFiles loads on a background thread: it builds a
 * model and a thumbnail per file, then posts the batch to the main thread, where it is appended to
 * the list the adapter shows. onResume compares the folder's file count with the count from the
 * last load and calls refresh when they differ. refresh starts a new load only when none has begun
 * or the previous worker has finished. A long click starts the toolbar action mode, and further
 * clicks change the selection while it is open.
 */
package com.beltaro.wa.status.saver.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltaro.wa.status.saver.R;
import com.beltaro.wa.status.saver.actionmode.ToolbarActionMode;
import com.beltaro.wa.status.saver.adapters.SavedFileAdapter;
import com.beltaro.wa.status.saver.interfaces.RecyclerClickListener;
import com.beltaro.wa.status.saver.listeners.RecyclerTouchListener;
import com.beltaro.wa.status.saver.models.MyStatusModel;
import com.beltaro.wa.status.saver.utils.MyConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SavedFileFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvEmpty;

    /**
     * The same list instance is passed to the adapter, so it is only cleared or appended to, never
     * replaced, and the adapter is notified after each change.
     */
    private ArrayList<MyStatusModel> arrayListSavedFileModel;
    private SavedFileAdapter savedFileAdapter;
    Context context;
    /**
     * Non-null while the selection toolbar is open; clicks only select items while it is set.
     */
    private ActionMode mActionMode;
    /**
     * Created with the fragment, so posted runnables run on that thread's looper; the worker uses
     * it to touch views and the list.
     */
    Handler handler = new Handler();
    /**
     * Set when threadStatus has been assigned and started. refresh reads it to know that a load
     * has begun.
     */
    private boolean isThreadHasRun=false;
    /**
     * File count seen by the last load; 0 when the folder was empty.
     */
    private int lengthOld;
    private Thread threadStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_saved_file, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view_saved_file);
        progressBar = rootView.findViewById(R.id.progress_bar_saved_file);
        tvEmpty = rootView.findViewById(R.id.tv_empty_saved_file);
        implementRecyclerViewClickListener();
        if(getActivity()!=null)
            context=getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        arrayListSavedFileModel = new ArrayList<>();
        savedFileAdapter = new SavedFileAdapter(context, arrayListSavedFileModel);
        recyclerView.setAdapter(savedFileAdapter);
        getFiles();
        dataObserver();
    }

    private void implementRecyclerViewClickListener() {
        // A plain click changes the selection only during action mode; a long click can also start
        // it.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (mActionMode != null)
                    onListItemSelect(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                onListItemSelect(position);
            }
        }));
    }

    /**
     * Example: long-click item 2 with nothing selected, so the count becomes 1, the action mode
     * starts and the title reads "1 item selected"; clicking item 2 again drops the count to 0 and
     * finishes the mode.
     */
    private void onListItemSelect(int position) {
        savedFileAdapter.toggleSelection(position);// Toggle the selection

        boolean hasCheckedItems = savedFileAdapter.getSelectedCount() > 0;// Check if any items are already selected or not

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) context).startSupportActionMode(new ToolbarActionMode(context,savedFileAdapter));
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(savedFileAdapter.getSelectedCount() + " item selected");
    }

    /**
     * Clears the reference so the next long click starts a fresh action mode.
     */
    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }

    public void deleteRows() {
        SparseBooleanArray selected = savedFileAdapter.getSelectedIds();//Get selected ids

        //Loop all selected ids
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (selected.valueAt(i)) {
                //If current id is selected remove the item via key
                MyStatusModel selectedItem = arrayListSavedFileModel.remove(selected.keyAt(i));
                if (selectedItem.getFile().delete()) {
                    savedFileAdapter.notifyDataSetChanged();//notify adapter
                }
            }
        }
        Toast.makeText(context, selected.size() + " item deleted.", Toast.LENGTH_SHORT).show();//Show Toast
        // Finishing the action mode closes the toolbar after the deletion.
        mActionMode.finish();//Finish action mode after use
    }

    public void shareRows() {
        SparseBooleanArray selected = savedFileAdapter.getSelectedIds();//Get selected ids
        List<String> sharePaths = new ArrayList<>();
        ArrayList<Uri> uris = null;

        //Loop all selected ids
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (selected.valueAt(i)) {
                //If current id is selected add the path of its file
                sharePaths.add(arrayListSavedFileModel.get(selected.keyAt(i)).getFile().getAbsolutePath());
            }
            // rebuild the uri list from all paths collected so far
            uris = new ArrayList<Uri>();
            for (String file : sharePaths) {
                File fileIn = new File(file);
                Uri u = Uri.fromFile(fileIn);
                // From Android N on, the file is shared through a content URI from the app's
                // FileProvider, and the read-permission flag below lets the receiving app open it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    u = FileProvider.getUriForFile(context, "com.beltaro.wa.status.saver.provider", fileIn);
                uris.add(u);
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The share sheet opens with every selected file attached; the action mode is then
        // finished.
        startActivity(intent);
        mActionMode.finish();//Finish action mode after use
    }

    private void getFiles() {
        // Nothing runs and no thumbnails are made when the folder is missing; the empty text shows
        // at once.
        if (MyConstants.DIRECTORY_SAVED.exists()) {
           threadStatus =new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = MyConstants.DIRECTORY_SAVED.listFiles();
                    if (files != null && files.length > 0) {
                        final ArrayList<MyStatusModel> foundFiles = new ArrayList<>();
                        // Written from the worker thread; onResume reads it later to detect added
                        // or removed files.
                        lengthOld=files.length;
                        // File sorts by path name, so after the reverse the files run in
                        // descending name order, e.g. b.jpg before a.jpg.
                        Arrays.sort(files);
                        Collections.reverse(Arrays.asList(files));
                        for (File file : files) {
                            MyStatusModel mySavedFileModel = new MyStatusModel(file, file.getName(), file.getAbsolutePath());
                            // Every file is added, even when no thumbnail can be made and it is
                            // null.
                            mySavedFileModel.setThumbNail(getThumbNail(mySavedFileModel));
                            foundFiles.add(mySavedFileModel);
                        }
                        // The list and views are only changed on the handler's thread, after every
                        // thumbnail is made.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                arrayListSavedFileModel.addAll(foundFiles);
                                progressBar.setVisibility(View.GONE);
                                savedFileAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                lengthOld=0;
                                savedFileAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        // Set before the worker runs, so a refresh right after this (onResume) does not start a
        // second load into the same list.
        isThreadHasRun=true;
        threadStatus.start();
        } else if (! MyConstants.DIRECTORY_SAVED.exists()) {
            progressBar.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Videos get a small frame from the video, images a square of THUMBNAIL_SIZE cut from the
     * decoded picture.
     */
    private Bitmap getThumbNail(MyStatusModel fileModel) {
        Bitmap thumb = null;

        if (fileModel.isVideo()) {
            thumb = ThumbnailUtils.createVideoThumbnail(fileModel.getFile().getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        } else if (fileModel.isImage()){
            thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(fileModel.getFile().getAbsolutePath()), MyConstants.THUMBNAIL_SIZE, MyConstants.THUMBNAIL_SIZE);
        }
        // A file that is neither image nor video gets null.

        return thumb;
    }

    /**
     * Registered after getFiles, yet it still sees the first load, because the worker's update
     * runs later through the handler.
     */
    private void dataObserver() {
        savedFileAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (savedFileAdapter.getItemCount() == 0)
                    tvEmpty.setVisibility(View.VISIBLE);
                else
                    tvEmpty.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the last load saw 5 files and one was saved since, so 6 differs from 5 and the
        // list is rebuilt. A change that keeps the count unchanged does not trigger a refresh.
        if (MyConstants.DIRECTORY_SAVED.exists()) {
            File[] files = MyConstants.DIRECTORY_SAVED.listFiles();
            if (files != null && files.length != lengthOld) {
                refresh();
            }
        }
    }

    public void refresh() {
        try {
            // No load has begun yet, so the list is cleared and loaded.
            if (!isThreadHasRun){
                arrayListSavedFileModel.clear();
                getFiles();
            }else if (!threadStatus.isAlive()){
                arrayListSavedFileModel.clear();
                progressBar.setVisibility(View.VISIBLE);
                getFiles();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen ends selection mode, so the toolbar is not left open with stale
        // selections.
        if (mActionMode != null) {
            mActionMode.finish();
        }

    }
}
