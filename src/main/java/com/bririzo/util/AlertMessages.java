/*
 * Builds and shows an alert whose buttons come from the labels that are not null. It reports the
 * pressed button by passing its label, not its index, to the callback.
 */
package com.bririzo.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * An alert with a button for each label that is not null. A click hands that label to the
 * callback.
 */
public class AlertMessages {

    public interface AlertDialogCallback {
        void clickedButtonText(String text);
    }

    public static void showMessage(Context context, String title, String message, final String positive, final String negative, final String neutral, final AlertDialogCallback callback) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves every button: BUTTON_POSITIVE yields the positive label,
                // BUTTON_NEGATIVE the negative one, and anything else the neutral one.
                callback.clickedButtonText(which == DialogInterface.BUTTON_POSITIVE ? positive
                        : which == DialogInterface.BUTTON_NEGATIVE ? negative : neutral);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        // A null label adds no button, so passing null for all three leaves a dialog with no
        // buttons.
        if (positive != null) {
            builder.setPositiveButton(positive, listener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, listener);
        }
        builder.show();
    }
}
