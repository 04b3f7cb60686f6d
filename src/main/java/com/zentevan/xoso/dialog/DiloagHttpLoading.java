/*
 * Shows a single modal loading dialog with a fixed title. Its cancel button closes the dialog and
 * finishes the activity that opened it. dismiss() hides it from anywhere, and the getter and
 * setter expose the shared static reference.
 */
package com.zentevan.xoso.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentevan.xoso.R;

public class DiloagHttpLoading {
    private static final String TAG="DiloagHttpLoading";

    static Dialog mDialog;
    private static boolean isAlert = false;

    public static void show(final Activity act) {

        isAlert = false;

        // Calling show again closes the earlier dialog, so only one is open.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        mDialog = new Dialog(act, R.style.dialog);

        mDialog.setContentView(R.layout.alert_http_loading);

        TextView textViewTitle = (TextView) mDialog
                .findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.Alert_Title_Loading);
        Button buttonCancel = (Button) mDialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                act.finish();
            }
        });
        mDialog.show();

    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    public static void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public static Dialog getmDialog() {
        return mDialog;
    }

    public static void setmDialog(Dialog mDialog) {
        DiloagHttpLoading.mDialog = mDialog;
    }

}
