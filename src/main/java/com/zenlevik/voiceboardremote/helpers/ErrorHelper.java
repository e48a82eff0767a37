package com.zenlevik.voiceboardremote.helpers;

import android.app.AlertDialog;
import android.content.Context;

public class ErrorHelper {

    /**
     * Shows the message in a dialog. Must be called on the UI thread.
     */
    public static void showError(Context context, String message){
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(context);
        alertDlgBuilder.setTitle("Error");
        alertDlgBuilder.setMessage(message);
        alertDlgBuilder.setPositiveButton("OK", null);
        alertDlgBuilder.create().show();
    }
}
