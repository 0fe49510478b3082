package com.melbelio.jinxingda.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * Shows an alert and returns it. A button is added only when its text is given; a null
     * listener just closes the dialog.
     */
    public static AlertDialog showAlert(Activity activity, String title, String message,
                                        String okText, DialogInterface.OnClickListener okListener,
                                        String cancelText, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message);
        if (okText != null) {
            builder.setPositiveButton(okText, okListener);
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        return builder.show();
    }
}
