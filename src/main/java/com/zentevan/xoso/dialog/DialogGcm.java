/*
 * Shows the stored push message, entry "8" of ManageGCMTmpData, as a dialog with its title and its
 * HTML body in a WebView. The focus handlers open it automatically when the window gains focus and
 * the entry has not been marked as seen. Closing the dialog marks the entry seen and saves it
 * back, so later focus changes leave the dialog shut. Style 1 and style 2 pick different layouts,
 * and style 2 adds an enter button that restarts the app from its launch intent. The Black
 * variants work the same way, except that closing also finishes the activity. All methods share
 * one static dialog, so only one message dialog is open at a time.
 */
package com.zentevan.xoso.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevan.lib.project.gson.GcmTmpData;
import com.zentevan.lib.project.manager.save.ManageGCMTmpData;
import com.zentevan.xoso.R;

public class DialogGcm {
    private static final String TAG="DialogGcm";

    static Dialog mGcmDialog;
    /**
     * Set by a focus check that finds an unseen entry and cleared before each show, so one focus
     * gain opens the dialog at most once.
     */
    private static boolean isAlertGCM = false;

    public static void onWindowFocusChanged(Activity act, boolean hasFocus) {
        onWindowFocusChanged(act, hasFocus, 1);
    }

    public static void onWindowFocusChanged(Activity act, boolean hasFocus,
            int style) {
        // Losing focus does not read the store; isAlertGCM keeps its value, which is false after
        // any show.
        if (hasFocus) {
            try {
                GcmTmpData gtd = ManageGCMTmpData.getInstance(act).getDataTmp(
                        "8");
                if (gtd != null && gtd.isLook() == false) {
                    isAlertGCM = true;
                }
            } catch (Exception e) {
                isAlertGCM = false;
            }

        }
        if (isAlertGCM) {
            isAlertGCM = false;
            showGcm(act, null, style);
        }

    }

    public static void showGcm(Activity act, View v) {
        showGcm(act, v, 1);
    }

    public static void showGcm(Activity act, View v, int style) {
        isAlertGCM = false;
        final Activity act1 = act;
        final ManageGCMTmpData mtd = ManageGCMTmpData.getInstance(act);
        final GcmTmpData gtd = mtd.getDataTmp("8");
        if (mGcmDialog != null) {
            mGcmDialog.dismiss();
        }

        // The dialog opens only when entry "8" exists and its HTML is non-empty; otherwise the
        // previous dialog is still closed and nothing replaces it.
        if (gtd != null && !mtd.getDataTmp("8").getHtml().equals("")) {
            mGcmDialog = new Dialog(act, R.style.dialog);
            // Any style other than 1 uses the second layout, but the enter button below is only
            // wired when style is exactly 2.
            if (style == 1) {
                mGcmDialog.setContentView(R.layout.alert_index_gcm);
            } else {
                mGcmDialog.setContentView(R.layout.alert_index_gcm_style2);
            }
            TextView textViewTitle = (TextView) mGcmDialog
                    .findViewById(R.id.textViewTitle);
            textViewTitle.setText(gtd.getTitle());

            WebView webView_GCM_Msg = (WebView) mGcmDialog
                    .findViewById(R.id.webView_GCM_Msg);

            webView_GCM_Msg.getSettings().setDefaultTextEncodingName("utf-8");
            // The stored HTML is wrapped in a body and loaded as it is, so '#' and '%' show. The
            // charset is given in the MIME type so non-ASCII text renders.
            webView_GCM_Msg.loadDataWithBaseURL(null, "<html><body>"
                    + mtd.getDataTmp("8").getHtml() + "</body></html>",
                    "text/html; charset=UTF-8", null, null);

            ImageView imageViewClose = (ImageView) mGcmDialog
                    .findViewById(R.id.imageViewClose);
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGcmDialog.dismiss();
                    // Marks the message seen and saves it, so the next focus check finds isLook
                    // true and does not reopen it.
                    gtd.setLook(true);
                    mtd.setData("8", gtd);
                }
            });

            if (style == 2) {
                ImageView imageViewEnter = (ImageView) mGcmDialog
                        .findViewById(R.id.imageViewEnter);
                imageViewEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is saved as seen before the restart, so the relaunched
                        // screen's focus check does not show the same message again.
                        gtd.setLook(true);
                        mtd.setData("8", gtd);
                        mGcmDialog.dismiss();
                        act1.finish();
                        // Looks up the app's own launch intent; FLAG_ACTIVITY_CLEAR_TOP removes
                        // activities above an existing instance of that activity in the task.
                        Intent i = act1
                                .getBaseContext()
                                .getPackageManager()
                                .getLaunchIntentForPackage(
                                        act1.getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        act1.startActivity(i);
                    }
                });
            }
            mGcmDialog.show();
        }

    }

    /**
     * Same focus check as onWindowFocusChanged, but it opens the Black dialog, whose close button
     * also finishes the activity.
     */
    public static void onWindowFocusChangedBlack(Activity act, boolean hasFocus) {
        onWindowFocusChangedBlack(act, hasFocus, 1);
    }

    public static void onWindowFocusChangedBlack(Activity act,
            boolean hasFocus, int style) {
        if (hasFocus) {
            try {
                GcmTmpData gtd = ManageGCMTmpData.getInstance(act).getDataTmp(
                        "8");
                if (gtd != null && gtd.isLook() == false) {
                    isAlertGCM = true;
                }
            } catch (Exception e) {
                isAlertGCM = false;
            }

        }
        if (isAlertGCM) {
            isAlertGCM = false;
            showGcmBlack(act, null, style);
        }

    }

    public static void showGcmBlack(Activity act, View v) {
        showGcmBlack(act, v, 1);
    }

    public static void showGcmBlack(Activity act, View v, int style) {
        isAlertGCM = false;
        final Activity act1 = act;
        final ManageGCMTmpData mtd = ManageGCMTmpData.getInstance(act);
        final GcmTmpData gtd = mtd.getDataTmp("8");
        if (mGcmDialog != null) {
            mGcmDialog.dismiss();
        }

        if (gtd != null && !mtd.getDataTmp("8").getHtml().equals("")) {
            mGcmDialog = new Dialog(act, R.style.dialog);
            if (style == 1) {
                mGcmDialog.setContentView(R.layout.alert_index_gcm);
            } else {
                mGcmDialog.setContentView(R.layout.alert_index_gcm_style2);
            }

            TextView textViewTitle = (TextView) mGcmDialog
                    .findViewById(R.id.textViewTitle);
            textViewTitle.setText(gtd.getTitle());

            WebView webView_GCM_Msg = (WebView) mGcmDialog
                    .findViewById(R.id.webView_GCM_Msg);

            webView_GCM_Msg.getSettings().setDefaultTextEncodingName("utf-8");
            webView_GCM_Msg.loadDataWithBaseURL(null, "<html><body>"
                    + mtd.getDataTmp("8").getHtml() + "</body></html>",
                    "text/html; charset=UTF-8", null, null);

            ImageView imageViewClose = (ImageView) mGcmDialog
                    .findViewById(R.id.imageViewClose);
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike showGcm, closing here marks the message seen and also finishes the
                    // activity.
                    gtd.setLook(true);
                    mtd.setData("8", gtd);
                    mGcmDialog.dismiss();
                    act1.finish();
                }
            });

            if (style == 2) {
                ImageView imageViewEnter = (ImageView) mGcmDialog
                        .findViewById(R.id.imageViewEnter);
                imageViewEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gtd.setLook(true);
                        mtd.setData("8", gtd);
                        mGcmDialog.dismiss();
                        act1.finish();
                        Intent i = act1
                                .getBaseContext()
                                .getPackageManager()
                                .getLaunchIntentForPackage(
                                        act1.getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        act1.startActivity(i);

                    }
                });
            }
            mGcmDialog.show();
        }

    }

}
