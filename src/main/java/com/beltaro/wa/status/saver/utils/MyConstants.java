/*
 * Storage locations built once, when the class initialises, from the external storage root: the
 * two status folders that are scanned for media and the app's folder for saved copies.
 */
package com.beltaro.wa.status.saver.utils;

import android.os.Environment;

import java.io.File;

public class MyConstants {
    public static final int THUMBNAIL_SIZE = 164;

    /**
     * The folder name starts with a dot, so it is hidden; the scanning code checks exists() before
     * every scan.
     */
    public static final File DIRECTORY_STATUS = new File(Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "WhatsApp/Media/.Statuses");

    public static final File DIRECTORY_STATUS_BUSINESS = new File(Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "WhatsApp Business/Media/.Statuses");

    /**
     * This is the same folder as DIRECTORY_SAVED, kept as a String; downloadImage and
     * saveVideo use this form.
     */
    public static final String DIRECTORY_APP_SAVED_STATUS =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WhatsApps Status";

    public static final File DIRECTORY_SAVED = new File(Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "WhatsApps Status");
}
