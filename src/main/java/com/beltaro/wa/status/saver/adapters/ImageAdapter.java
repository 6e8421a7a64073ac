/*
 * Binds status images through StatusAdapter and sends each Save click to
 * ImageFragment.downloadImage, so the fragment decides how an image is copied.
 */
package com.beltaro.wa.status.saver.adapters;

import android.content.Context;

import com.beltaro.wa.status.saver.fragments.ImageFragment;
import com.beltaro.wa.status.saver.models.MyStatusModel;

import java.util.ArrayList;

public class ImageAdapter extends StatusAdapter {

    private final ImageFragment imageFragment;

    public ImageAdapter(Context context, ArrayList<MyStatusModel> arrayList, ImageFragment imageFragment) {
        super(context, arrayList);
        this.imageFragment = imageFragment;
    }

    @Override
    void save(MyStatusModel model) {
        imageFragment.downloadImage(model);
    }
}
