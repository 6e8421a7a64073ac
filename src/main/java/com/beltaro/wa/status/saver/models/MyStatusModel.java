/*
 * Wraps one status file with its display name, path and an optional thumbnail. It classifies the
 * file as video or image once, in the constructor, by the lowercased ending of its name.
 */
package com.beltaro.wa.status.saver.models;

import android.graphics.Bitmap;

import java.io.File;

public class MyStatusModel {
    private static final String[] imageExt = new String[]{"jpg", "jpeg", "png", "gif"};
    /**
     * Matched with endsWith after lowercasing, so "CLIP.MP4" becomes "clip.mp4" and counts as
     * video.
     */
    private static final String[] videoExt = new String[]{".mp4", ".3gp"};

    private final File file;
    /**
     * The only mutable field; it stays null until setThumbNail is called, or after that if
     * decoding failed.
     */
    private Bitmap thumbNail;
    private final String title;
    private final String path;
    private final boolean isVideo;
    private final boolean isImage;

    public MyStatusModel(File file, String title, String path) {
        this.file = file;
        this.title = title;
        this.path = path;
        // Only the file name is examined, never its content, so a wrongly named file is
        // misclassified.
        isVideo = checkVideo(file);
        isImage = checkImage(file);
    }

    public File getFile() {
        return file;
    }

    public Bitmap getThumbNail() {
        return thumbNail;
    }

    public void setThumbNail(Bitmap thumbNail) {
        this.thumbNail = thumbNail;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public boolean checkImage(File file) {
        for (String s : imageExt) {
            if (file.getName().toLowerCase().endsWith(s)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkVideo(File file) {
        for (String s : videoExt) {
            if (file.getName().toLowerCase().endsWith(s)) {
                return true;
            }
        }
        return false;
    }

    public boolean isImage() {
        return isImage;
    }

    public boolean isVideo() {
        return isVideo;
    }
}
