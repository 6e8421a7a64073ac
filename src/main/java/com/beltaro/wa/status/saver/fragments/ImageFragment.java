package com.beltaro.wa.status.saver.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltaro.wa.status.saver.R;
import com.beltaro.wa.status.saver.adapters.ImageAdapter;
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

/**
 * This fragment is used to show status images obtained from the WhatsApp status folders.
 */
public class ImageFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvEmptyView;

    private ArrayList<MyStatusModel> arrayListImageModel;
    private ImageAdapter imageAdapter;
    private Communicator comm;
    /**
     * Bound to the looper of the thread that constructs the fragment. The worker threads post
     * every view change through it rather than touching views themselves.
     */
    Handler handler = new Handler();
    Context activity;
    Thread threadFirst, threadSecond;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_images, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view_image);
        progressBar = rootView.findViewById(R.id.progress_bar_image);
        tvEmptyView = rootView.findViewById(R.id.tv_empty_view_image);
        // Stays null when the fragment is not attached. The adapter and downloadImage both use
        // this field.
        if(getActivity()!=null)
            activity=getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        arrayListImageModel = new ArrayList<>();
        imageAdapter = new ImageAdapter(activity, arrayListImageModel, this);
        recyclerView.setAdapter(imageAdapter);
        // The host activity must implement Communicator, or this cast throws ClassCastException.
        comm= (Communicator) getActivity();
        // Loading starts before the observer is registered. That still works because the workers'
        // notifyDataSetChanged is posted to the main thread and runs after this method returns.
        getStatusImages();

        dataObserver();
    }

    /**
     * This methods gets all status images from the status folders.
     * Images are loaded from the WhatsApp status folder and from the WhatsApp Business
     * status folder, each one if it exists.
     */
    private void getStatusImages() {

        // Each status folder is handled on its own. When both exist, each of two threads collects
        // its images apart and posts them, with its own refresh, to be appended to the same list.
        if (MyConstants.DIRECTORY_STATUS.exists()) {
                threadFirst =new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File[] files = MyConstants.DIRECTORY_STATUS.listFiles();
                        if (files != null && files.length > 0) {
                            final ArrayList<MyStatusModel> foundImages = new ArrayList<>();
                            // File sorts by path name. Reversing gives descending name order, so
                            // "b.jpg" is listed before "a.jpg".
                            Arrays.sort(files);
                            Collections.reverse(Arrays.asList(files));

                            for (File file : files) {
                                MyStatusModel statusModel = new MyStatusModel(file, file.getName(), file.getAbsolutePath());
                                // Only image entries are kept. Other files in the folder are
                                // skipped.
                                if (statusModel.isImage()) {
                                    statusModel.setThumbNail(getThumbNail(statusModel));
                                    foundImages.add(statusModel);
                                }
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    arrayListImageModel.addAll(foundImages);
                                    progressBar.setVisibility(View.GONE);
                                    tvEmptyView.setVisibility(View.GONE);
                                    imageAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // listFiles returns null on an I/O error and an empty array for an
                            // empty folder. Either way only the spinner is hidden, and the empty
                            // view is left to the observer.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    imageAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            threadFirst.start();
        } else if (! MyConstants.DIRECTORY_STATUS.exists() && ! MyConstants.DIRECTORY_STATUS_BUSINESS.exists()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    tvEmptyView.setText(R.string.not_found_dir);
                    tvEmptyView.setVisibility(View.VISIBLE);
                }
            }, 5000);
        }

        // Checked independently of the first branch, so this may run alongside threadFirst.
        if (MyConstants.DIRECTORY_STATUS_BUSINESS.exists()) {
           threadSecond =new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = MyConstants.DIRECTORY_STATUS_BUSINESS.listFiles();
                    if (files != null && files.length > 0) {
                        final ArrayList<MyStatusModel> foundImages = new ArrayList<>();
                        Arrays.sort(files);
                        Collections.reverse(Arrays.asList(files));
                        // An exception ends the loop early. Items already found are still handed to
                        // the list by the UI update below.
                        try {
                            for (File file : files) {
                                MyStatusModel statusModel = new MyStatusModel(file, file.getName(), file.getAbsolutePath());
                                if (statusModel.isImage()) {
                                    statusModel.setThumbNail(getThumbNail(statusModel));
                                    foundImages.add(statusModel);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                arrayListImageModel.addAll(foundImages);
                                progressBar.setVisibility(View.GONE);
                                tvEmptyView.setVisibility(View.GONE);
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
           threadSecond.start();
        }
    }

    /**
     * This method create bitmap for RecyclerView to show thumbnail of images.
     *
     * @param fileModel is an object of MyStatusModel class
     * @return thumbnail, or null if the file is no image
     */
    private Bitmap getThumbNail(MyStatusModel fileModel) {
        Bitmap thumb = null;
        try {
            if (fileModel.isImage()) {
                // decodeFile returns null for a file it cannot decode, and extractThumbnail then
                // returns null. Otherwise the image is scaled and center-cropped to a
                // THUMBNAIL_SIZE square.
                thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(fileModel.getFile().getAbsolutePath()),
                        MyConstants.THUMBNAIL_SIZE, MyConstants.THUMBNAIL_SIZE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumb;
    }

    /**
     * Displays an empty text view if recyclerView will be empty.
     */
    private void dataObserver() {
        // onChanged fires only for notifyDataSetChanged, not for the item-range notifications.
        imageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (imageAdapter.getItemCount() == 0)
                    tvEmptyView.setVisibility(View.VISIBLE);
                else
                    tvEmptyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This method save downloaded image into storage.
     *
     * @param fileModel is an object of MyStatusModel class
     */
    public void downloadImage(MyStatusModel fileModel) {
        File desDir = new File(MyConstants.DIRECTORY_APP_SAVED_STATUS);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        // The saved copy keeps the status title as its name. An older file with that name is
        // deleted so the copy replaces it.
        File destFile = new File(desDir + File.separator + fileModel.getTitle());
        if (destFile.exists()) {
            destFile.delete();
        }
        // copyOnDestinationFile shows its own errors, so respond and the toast run only after a
        // copy that succeeded.
        if (!copyOnDestinationFile(fileModel.getFile(), destFile))
            return;
        comm.respond();
        Message.showToast(activity,"File Saved in /storage/WhatsApps Status");
        // Asks the media scanner to index the new file so it shows up in gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(destFile));
        activity.sendBroadcast(intent);
    }

    private boolean copyOnDestinationFile(File sourceFile, File destFile) {
        try {
            if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            if (!destFile.exists()) {
                destFile.createNewFile();
            }

            // Both channels are closed whether or not the copy succeeds.
            try (FileChannel src = new FileInputStream(sourceFile).getChannel();
                 FileChannel dst = new FileOutputStream(destFile).getChannel()) {
                // Copies src.size() bytes into dst, starting at position 0.
                dst.transferFrom(src, 0, src.size());
            }
            return true;
        } catch (Exception e) {
            // Any failure while creating or copying is reported to the user with the exception
            // message.
            Message.showToast(getContext(),e.getMessage());
            e.printStackTrace();
            return false;
        }

    }
}
