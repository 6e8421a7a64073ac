/*
 * Shows a one-button alert with fixed title and message on the given activity.
 */
package com.beltaro.wa.status.saver.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public class DialogShow {

    public static void show(Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Alert!");
        dialog.setMessage("No video status watched!");
        // A null listener means the button only dismisses the dialog.
        dialog.setPositiveButton("ok", null);
        dialog.create().show();
    }
}
