package com.belvinor.school.worldlineipgsdk;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Dialogs of the payment screens.
 */
public class Utility {

    /**
     * Shows message in an alert that only its OK button closes, and runs onOk then.
     */
    public static void showAlertDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", onOk)
                .show();
    }
}
