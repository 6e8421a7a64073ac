/*
 * Lists the status videos found in the two status folders in a grid and saves a chosen one to the
 * device. onCreateView finds the views. onViewCreated builds the list and adapter, starts one
 * background scan per existing folder, then attaches an observer that toggles the empty message.
 * Each scan thread lists, sorts and thumbnails its files off the main thread, then posts its
 * results through the handler, so the shared list and the views change only on the main thread.
 * saveVideo copies a model's file into the app's saved folder, notifies the host activity and asks
 * the media scanner to index the copy.
 */
package com.beltaro.wa.status.saver.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltaro.wa.status.saver.R;
import com.beltaro.wa.status.saver.adapters.VideoAdapter;
import com.beltaro.wa.status.saver.interfaces.Communicator;
import com.beltaro.wa.status.saver.models.MyStatusModel;
import com.beltaro.wa.status.saver.utils.Message;
import com.beltaro.wa.status.saver.utils.MyConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class VideoFragment extends Fragment {
    private RecyclerView recyclerView;
    private ArrayList<MyStatusModel> arrayListVideoModel;
    private VideoAdapter videoAdapter;
    /**
     * Context taken from the host activity in onCreateView. It stays null if the fragment is not
     * attached then, yet the grid layout, the adapter and the toasts all use it.
     */
    private Context activity;
    private ProgressBar progressBar;
    private TextView textViewEmpty;
    /**
     * Set in onViewCreated by casting the host activity, so a host that does not implement
     * Communicator makes that cast throw ClassCastException.
     */
    Communicator communicator;
    Thread threadFirst, threadSecond;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * runnables posted from the scan threads run there, where the list and views may be touched.
     */
    Handler handler = new Handler();

    public VideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        recyclerView = view.findViewById(R.id.recycler_view_video);
        progressBar = view.findViewById(R.id.progress_bar_video);
        textViewEmpty = view.findViewById(R.id.tv_empty_view_video);

        if (getActivity() != null) {
            activity = getActivity();
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        arrayListVideoModel = new ArrayList<>();
        // The adapter keeps this same list instance. The worker threads' posts add to it and then
        // notify, so replacing the list would leave the adapter showing a different one.
        videoAdapter = new VideoAdapter(activity, arrayListVideoModel, this);
        recyclerView.setAdapter(videoAdapter);

        communicator = (Communicator) getActivity();

        // The scan results arrive as queued posts, which cannot run until this method returns on
        // the main thread, so the observer registered next still sees their first
        // notifyDataSetChanged.
        getStatusVideo();
        dataObserver();
    }

    /**
     * Each existing status folder is scanned on its own thread, and both threads post their videos
     * to be appended to the same list on the main thread.
     */
    private void getStatusVideo() {
        // If only this folder is missing but the business folder exists, no message is posted
        // here; the business branch below fills the list.
        if (MyConstants.DIRECTORY_STATUS.exists()) {
            threadFirst = new Thread(new Runnable() {
                @Override
                public void run() {
                    // listFiles returns null when the path is not a readable directory, and the
                    // next check treats that like an empty folder.
                    File[] files = MyConstants.DIRECTORY_STATUS.listFiles();

                    if (files != null && files.length > 0) {
                        final ArrayList<MyStatusModel> foundVideos = new ArrayList<>();
                        Arrays.sort(files);
                        // Arrays.sort orders Files by pathname, and Arrays.asList is backed by the
                        // array, so reversing the list reverses files itself into descending name
                        // order, for example b.mp4 before a.mp4.
                        Collections.reverse(Arrays.asList(files));
                        // One exception ends the loop for the rest of this folder. Items already
                        // found are still handed to the list by the UI update below.
                        try {
                            for (File file : files) {
                                MyStatusModel model = new MyStatusModel(file, file.getName(), file.getAbsolutePath());

                                if (model.isVideo()) {
                                    // Frame decoding happens here on the worker thread, and a null
                                    // bitmap is stored when it fails.
                                    model.setThumbNail(getThumbNail(model));
                                    foundVideos.add(model);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Appends rather than replaces, so results from both folders
                                // accumulate. Which folder's videos come first depends on which
                                // thread posts first.
                                arrayListVideoModel.addAll(foundVideos);
                                progressBar.setVisibility(View.GONE);
                                // Hidden even when foundVideos is empty, because the observer
                                // fired by notifyDataSetChanged then sets it again from the item
                                // count.
                                textViewEmpty.setVisibility(View.GONE);
                                videoAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // Nothing is added. The notify only makes the observer show the
                                // empty message if the list is still empty.
                                videoAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            threadFirst.start();
        } else if (!MyConstants.DIRECTORY_STATUS.exists() && !MyConstants.DIRECTORY_STATUS_BUSINESS.exists()) {
            // Neither folder exists, so after 5000 ms the spinner is replaced by the not-found
            // text.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    textViewEmpty.setText(R.string.not_found_dir);
                    textViewEmpty.setVisibility(View.VISIBLE);
                }
            }, 5000);
        }

        if (MyConstants.DIRECTORY_STATUS_BUSINESS.exists()) {
            // Same steps for the business folder on a second thread, which can run at the same
            // time as the first.
            threadSecond = new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = MyConstants.DIRECTORY_STATUS_BUSINESS.listFiles();

                    if (files != null && files.length > 0) {
                        final ArrayList<MyStatusModel> foundVideos = new ArrayList<>();
                        Arrays.sort(files);
                        Collections.reverse(Arrays.asList(files));
                        try {
                            for (File file : files) {
                                MyStatusModel model = new MyStatusModel(file, file.getName(), file.getAbsolutePath());

                                if (model.isVideo()) {
                                    model.setThumbNail(getThumbNail(model));
                                    foundVideos.add(model);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                arrayListVideoModel.addAll(foundVideos);
                                progressBar.setVisibility(View.GONE);
                                textViewEmpty.setVisibility(View.GONE);
                                videoAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                videoAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            threadSecond.start();
        }
    }

    private void dataObserver() {
        videoAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged is overridden, which is what notifyDataSetChanged triggers; other
                // notify calls would not toggle the message.
                if (videoAdapter.getItemCount() == 0)
                    textViewEmpty.setVisibility(View.VISIBLE);
                else
                    textViewEmpty.setVisibility(View.GONE);
            }
        });
    }

    // Get thumbnail of video.
    private Bitmap getThumbNail(MyStatusModel model) {
        Bitmap bitmap = null;
        try {
            if (model.isVideo()) {
                // createVideoThumbnail returns null when it cannot extract a frame, so callers
                // must accept a null bitmap.
                bitmap = ThumbnailUtils.createVideoThumbnail(model.getFile().getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // Save video to directory which sets in constant class.
    public void saveVideo(final MyStatusModel model) {
        File file = new File(MyConstants.DIRECTORY_APP_SAVED_STATUS);
        if (!file.exists()) {
            // If the folder cannot be made, the copy below fails and reports that by toast.
            file.mkdirs();
        }
        File destinationFile = new File(file + File.separator + model.getTitle());
        if (destinationFile.exists()) {
            // An earlier copy with the same title is removed, so saving again overwrites it.
            destinationFile.delete();
        }
        // Copy errors are reported by toast inside copyOnDestinationFile, and stop the save here.
        if (!copyOnDestinationFile(model.getFile(), destinationFile))
            return;

        // Reached only after a successful copy, so the host is told only about files that were
        // actually written.
        communicator.respond();

        // Display message when saved status to device
        Message.showToast(activity, "File Saved in /storage/WhatsApps Status");

        // Rescan android device files when save status to device.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast makes the new file visible to media apps without waiting for a full
        // rescan.
        intent.setData(Uri.fromFile(destinationFile));
        activity.sendBroadcast(intent);
    }

    // write file to device using FileChannel.
    private boolean copyOnDestinationFile(File source, File dest) {
        try {
            // check directory
            if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            // check file
            if (!dest.exists()) {
                dest.createNewFile();
            }
            // FileOutputStream truncates dest to empty before the transfer writes into it.
            // Both channels are closed whether or not the copy succeeds.
            try (FileChannel input = new FileInputStream(source).getChannel();
                 FileChannel output = new FileOutputStream(dest).getChannel()) {
                // Copies from position 0 as many bytes as the source channel reports as its size.
                output.transferFrom(input, 0, input.size());
            }
            return true;
        } catch (Exception e) {
            // Errors become a toast with the exception message and a false result; nothing is
            // rethrown.
            Message.showToast(getContext(), e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
