/*
 * Drives a number-entry dialog for the buy screens. Text typed into the entry field is cut into
 * fixed-length digit chunks. Each chunk is checked by BuyBallD.CheckBuyData against the Buy and,
 * when it is accepted and new, it is put at the front of the shared list. Every change goes
 * through setListView, which rebuilds the list view and hands the list to the screen's setBuyNum.
 * Tapping a row asks for confirmation and removes it. showGcm must run before creatKeyBord or
 * setListView, since both read the dialog and activity it stores.
 */
package com.zentevan.xoso.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zentevan.lib.project.gson.Buy;
import com.zentevan.lib.project.gson.BuyBallD;
import com.zentevan.xoso.BuyActivity;
import com.zentevan.xoso.BuyMemBacActivity;
import com.zentevan.xoso.R;
import com.zentevan.xoso.listview.ListAlertBuy;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helper for the number-entry dialog of BuyActivity and BuyMemBacActivity. The dialog and activity are held in static
 * fields so setListView and creatKeyBord can reach them after showGcm returns.
 */
public class DialogBuyNum {
    private static final String TAG="DialogBuyNum";

    static Dialog buyNumDialog;

    static ArrayList<String> dataAry = new ArrayList<String>();
    static String[] data;
    static Activity act;
    private static BuyBallD bbd;

    /**
     * Digit count is redioD + 2: 0 gives 2 digits, 1 gives 3, 2 gives 4. The title falls back to
     * the 4-digit image for any value other than 0 or 1. dataAry is used in place, so additions
     * and removals change the caller's list. act is a BuyActivity or a BuyMemBacActivity.
     */
    public static void showGcm(final Activity act, final int redioD,
                               final ArrayList<String> dataAry, final Buy buy) {

        DialogBuyNum.act = act;
        // A new BuyBallD is built for each dialog from the current activity; the text watcher uses
        // it to validate every chunk.
        bbd = new BuyBallD(act);
        // Only one dialog is kept: an earlier one is closed before the static reference is
        // replaced.
        if (buyNumDialog != null) {
            buyNumDialog.dismiss();
        }

        buyNumDialog = new Dialog(act, R.style.dialog);

        buyNumDialog.setContentView(R.layout.alert_buy_ch_number);

        DialogBuyNum.dataAry = dataAry;

        ImageView imageViewTitle = (ImageView) buyNumDialog
                .findViewById(R.id.imageViewTitle);
        ImageView imageViewSubmit = (ImageView) buyNumDialog
                .findViewById(R.id.imageViewSubmit);
        final EditText editTextAdd = (EditText) buyNumDialog
                .findViewById(R.id.editTextAdd);
        final ListView listViewBuyNum = (ListView) buyNumDialog
                .findViewById(R.id.listViewBuyNum);

        if (data != null && data.length > 0) {
            ListAlertBuy listAlertBuy = new ListAlertBuy(act, data);
            listViewBuyNum.setAdapter(listAlertBuy);

        }
        // This fills the list and also pushes the current numbers to the calling screen.
        setListView(act, dataAry);

        int title_id = R.raw.buy_4d_title_txt;
        if (redioD == 0) {
            title_id = R.raw.buy_2d_title_txt;
        } else if (redioD == 1) {
            title_id = R.raw.buy_3d_title_txt;
        }

        imageViewTitle.setImageResource(title_id);

        TextWatcher inputTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example with redioD 1 (length 3): typing or pasting "12345" takes "123", adds it
                // if it is new and accepted, then sets the field to "45". That setText fires this
                // watcher again, which does nothing until a third digit arrives. Pasting "123456"
                // adds "123", then "456" on the re-entry.
                String str = s.toString();
                String num;
                int length = redioD + 2;
                if (str.length() >= length) {
                    num = str.substring(0, length);

                    String pattern = "\\d{" + length + "}";
                    Pattern p = Pattern.compile(pattern);
                    Matcher m = p.matcher(num);
                    // A chunk that is already listed or holds a non-digit, such as "12a", is
                    // dropped without a message but is still cut from the field below.
                    if (!dataAry.contains(num) && m.matches()) {

                        if (bbd.CheckBuyData(buy, num)) {
                            dataAry.add(0, num);
                            setListView(act, dataAry);

                        } else {
                            // CheckBuyData rejected the chunk; it is cut from the field and not
                            // added.
                            Toast.makeText(act, R.string.PHP_ERROR_13,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    // The consumed chunk is removed on every pass, so each re-entry of the watcher
                    // sees shorter text and the recursion ends.
                    editTextAdd.setText(str.substring(length));

                }

            }
        };
        editTextAdd.removeTextChangedListener(inputTextWatcher);
        editTextAdd.addTextChangedListener(inputTextWatcher);

        imageViewSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing else is saved here because setListView already passed every change to
                // the screen.
                buyNumDialog.dismiss();

            }
        });

        listViewBuyNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view,
                                    final int position, long id) {

                // position indexes dataAry directly because setListView builds the adapter from
                // dataAry in the same order.
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setMessage(act.getResources().getString(
                        R.string.Alert_Delete_Msg)
                        + " " + dataAry.get(position) + "?");
                builder.setTitle(R.string.Alert_Delete_Title);

                builder.setPositiveButton(R.string.Btn_Submit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Removing shifts later entries up; rebuilding the adapter right
                                // after keeps rows and indexes aligned.
                                dataAry.remove(position);
                                setListView(act, dataAry);
                            }
                        });
                builder.setNegativeButton(R.string.Btn_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();

            }

        });

        buyNumDialog.show();
        // Any other Activity type fails this cast with ClassCastException after the dialog is
        // already showing.
        if (act instanceof BuyMemBacActivity) ((BuyMemBacActivity) act).sleepOne();
        else ((BuyActivity) act).sleepOne();

    }

    /**
     * Asks the system to show the soft keyboard for the dialog's entry field. Any exception, such
     * as a null dialog before the first showGcm, is swallowed, so the call then does nothing.
     */
    public static void creatKeyBord() {
        try {
            EditText editTextAdd = (EditText) buyNumDialog
                    .findViewById(R.id.editTextAdd);
            act.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            InputMethodManager inputMgr = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.showSoftInput(editTextAdd, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a fresh adapter from an array snapshot on every call. The calling screen receives the
     * live list.
     */
    static void setListView(final Activity act, final ArrayList<String> dataA) {
        ListView listViewBuyNum = (ListView) buyNumDialog
                .findViewById(R.id.listViewBuyNum);
        String stra[] = new String[dataA.size()];
        stra = dataA.toArray(stra);
        ListAlertBuy listAlertBuy = new ListAlertBuy(act, stra);
        listViewBuyNum.setAdapter(listAlertBuy);
        if (dataA != null)
            if (act instanceof BuyMemBacActivity) ((BuyMemBacActivity) act).setBuyNum(dataA);
            else ((BuyActivity) act).setBuyNum(dataA);
    }
}
