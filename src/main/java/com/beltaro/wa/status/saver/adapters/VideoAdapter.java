/*
 * Binds status videos through StatusAdapter and sends each Save click to VideoFragment.saveVideo,
 * so copying the video stays in the fragment.
 */
package com.beltaro.wa.status.saver.adapters;

import android.content.Context;

import com.beltaro.wa.status.saver.fragments.VideoFragment;
import com.beltaro.wa.status.saver.models.MyStatusModel;

import java.util.ArrayList;

public class VideoAdapter extends StatusAdapter {

    private final VideoFragment videoFragment;

    public VideoAdapter(Context context, ArrayList<MyStatusModel> arrayList, VideoFragment videoFragment) {
        super(context, arrayList);
        this.videoFragment = videoFragment;
    }

    @Override
    void save(MyStatusModel model) {
        videoFragment.saveVideo(model);
    }
}
