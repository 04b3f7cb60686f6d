/*
 * Runs a bet-entry screen where the user ticks up to four companies of the "mien_nam" area, types
 * two-digit numbers (two or three of them) and an amount, sees the running total, and sends the
 * bet to a server. onResume first lays out the companies from the saved menu data and then queues
 * a GET job; its EventBus reply fills in the date and draw number and restores the company ticks
 * stored in ConfigBuy. The number watcher, the company click handler and the amount watcher all
 * change the shared checkedComp and buyNum state and then call TotalPrice. TotalPrice in turn
 * calls checkEditNum to lock or unlock number entry. Submit checks the form, keeps the bet in
 * SubmitBuy and queues a POST job, whose reply records the bet in ConfigUser and resets the form.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.path.android.jobqueue.JobManager;
import com.zentevan.lib.NetworkUtil.NetworkUtil;
import com.zentevan.lib.project.Enum.ClassType;
import com.zentevan.lib.project.Enum.GetEnum;
import com.zentevan.lib.project.Enum.PostEnum;
import com.zentevan.lib.project.evenBus.GcmEvent;
import com.zentevan.lib.project.evenBus.GetEvent;
import com.zentevan.lib.project.evenBus.PostEvent;
import com.zentevan.lib.project.gson.Buy;
import com.zentevan.lib.project.gson.BuyBallD;
import com.zentevan.lib.project.gson.ConfigBuy;
import com.zentevan.lib.project.gson.ConfigUser;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.job.GetJob;
import com.zentevan.lib.project.job.PostJob;
import com.zentevan.lib.project.manager.save.ManagerConfigBuy;
import com.zentevan.lib.project.manager.save.ManagerConfigUser;
import com.zentevan.lib.project.manager.save.MenuSaveManager;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.dialog.DialogGcm;
import com.zentevan.xoso.dialog.DiloagHttpLoading;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyTMienNamActivity extends Activity {

    private static final String TAG = "BuyTMienNamActivity";
    private static boolean isExit = false;
    private Reg reg;
    private RegManager regm;
    private ManagerConfigBuy mcb;
    private ConfigBuy cb;

    private ManagerConfigUser mcu;
    private ConfigUser cu;
    private BuyBallD bbd;

    private MenuSaveManager menuSaveManager;

    /**
     * Bet last built by Submit. The set_buy success handler passes it to BuyBallD.setBuyData, so
     * it must be assigned before the POST job is queued.
     */
    private Buy SubmitBuy;
    /**
     * True from onCreate until the window first gains focus, so the amount watcher in
     * onWindowFocusChanged is attached only once.
     */
    boolean isCreat = false;
    /**
     * Digits per number: the number watcher consumes this many characters at a time, and Submit
     * and getBuyNow send it as D.
     */
    int redioD = 2;


    private JobManager jobManager;

    /**
     * One tick flag per company slot, where index i matches the views check_box(i+1) and
     * lineLayout(i+1); TotalPrice counts the true entries.
     */
    boolean[] checkedComp = new boolean[4];

    /**
     * Numbers picked so far, in entry order. The number watcher keeps this list free of duplicates
     * and at no more than three entries.
     */
    ArrayList<String> buyNum = new ArrayList<String>();

    /**
     * Area key matched against the fourth field of each menu child in setCompFromMenu, and the
     * single key of CompAll.
     */
    private String M_Arae = "mien_nam";
    /**
     * Multiplier in TotalPrice: total = amount × openCnt × combinations.
     */
    private int openCnt = 18;


    private boolean isActive = false;

    /**
     * Rebuilt by setCompFromMenu as {"mien_nam": CompArea} and sent with every bet.
     */
    JSONObject CompAll = new JSONObject();
    /**
     * Names of the companies shown, in slot order; clickComp ignores taps unless this holds more
     * than one name.
     */
    JSONArray CompArea = new JSONArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_tmien_nam);

        jobManager = new JobManager(this);
        // Registering here and unregistering in onDestroy limits the onEventMainThread handlers to
        // the activity's lifetime.
        EventBus.getDefault().register(this);

        isCreat = true;
        menuSaveManager = MenuSaveManager.getInstance();

        regm = RegManager.getInstance(this);
        reg = regm.getRegData();

        mcb = ManagerConfigBuy.getInstance(this);
        cb = mcb.getConfigBuy();

        mcu = ManagerConfigUser.getInstance(this);
        cu = mcu.getConfigUser();

        //------------------UI元件處理-------------

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        // Today's date is compared with the date held by MenuSaveManager. finish() does not
        // return, so on a mismatch the rest of onCreate still runs while the activity closes.
        if (!MenuSaveManager.getDate().equals(date)) {
            finish();
        }

        // The amount is empty at this point, so this leaves the number field cleared and
        // unfocusable.
        checkEditNum();

        final EditText editTextAdd = (EditText) findViewById(R.id.editTextAdd);
        bbd = new BuyBallD(this);
        final TextWatcher inputTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Turns typed text into numbers. Each pass takes the first redioD characters, adds
            // them to buyNum if allowed, and writes back the remainder, which fires this watcher
            // again. For example, pasting "1234" adds "12" and leaves "34", then adds "34" and
            // leaves "". A chunk that is not all digits, is a duplicate, or is rejected by
            // BuyBallD is dropped from the field.
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();

                // Typing with no ticked company or with a zero amount wipes the field. The empty
                // text that re-enters the watcher is skipped by both checks.
                if (str.length() > 0) {
                    boolean isSelectComp = false;
                    JSONArray jComp = new JSONArray();
                    for (int i = 0; i < checkedComp.length; i++) {
                        if (checkedComp[i]) {
                            isSelectComp = true;
                            break;
                        }
                    }

                    EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
                    String bStr2 = editTextBuy2.getText().toString().trim();
                    int b2 = 0;

                    if (!bStr2.equals("")) {
                        b2 = Integer.parseInt(bStr2);
                    }
                    if (!isSelectComp || b2 == 0) {
                        editTextAdd.setText("");
                        return;
                    }
                }


                int length = redioD;
                if (str.length() >= length) {
                    String num = str.substring(0, length);
                    String pattern = "\\d{" + length + "}";
                    Pattern p = Pattern.compile(pattern);
                    Matcher m = p.matcher(num);

                    // A fourth number is refused with a toast; duplicates and non-digit chunks are
                    // discarded without a message.
                    if (!buyNum.contains(num) && m.matches() && buyNum.size() < 3) {
                        // The check sees the form as it was before num is added, because getBuyNow
                        // reads the current buyNum.
                        if (bbd.CheckBuyData(getBuyNow(), num)) {
                            buyNum.add(num);
                            setListView(BuyTMienNamActivity.this, buyNum);
                        } else {
                            Toast.makeText(BuyTMienNamActivity.this, R.string.PHP_ERROR_13, Toast.LENGTH_LONG).show();

                        }
                    } else if (buyNum.size() >= 3) {
                        Toast.makeText(BuyTMienNamActivity.this, R.string.Toast_limit_Ball_Num3, Toast.LENGTH_SHORT).show();
                    }

                    // Writing back the leftover text re-enters afterTextChanged before this call
                    // returns. A single leftover character, shorter than redioD, ends the chain
                    // and stays in the field.
                    editTextAdd.setText(str.substring(length));


                }
            }
        };
        editTextAdd.removeTextChangedListener(inputTextWatcher);
        editTextAdd.addTextChangedListener(inputTextWatcher);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DialogGcm.onWindowFocusChanged(this, hasFocus);

        // DialogGcm receives every focus change; the one-off setup below waits for the first time
        // focus is gained.
        if (isCreat && hasFocus) {
            isCreat = false;

            EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
            // Every edit of the amount recomputes the total, which also re-checks whether number
            // entry is allowed.
            editTextBuy2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    TotalPrice();
                }
            });
            // setBuyNum ignores the empty list and only refreshes the total.
            setBuyNum(new ArrayList<String>());
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through CheckExit, which may ask for confirmation before closing.
        // super.onKeyDown is not called for any key, and false is returned.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                CheckExit();
                break;


        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // isActive limits PostEvent handling (but for the reply to this screen's own bet) and
        // the GCM dialog to the time between onStart and onStop.
        isActive = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Companies are laid out before the buy-time request, so the reply's setCompCheck applies
        // the stored ticks to slots that are already labelled.
        setCompFromMenu(menuSaveManager.getData());
        getSystemDataBuy();
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        jobManager.stop();

        // Detaches clickComp from all four company slots.
        for (int i = 0; i < checkedComp.length; i++) {
            int id = getResources().getIdentifier("check_box" + (i + 1), "id", getPackageName());
            findViewById(id).setOnClickListener(null);

        }

    }


    //---------------------以下是EventBus---------------------------------
    public void onEventMainThread(GcmEvent event) {
        switch (event.getCmd()) {
            case ClassType.GCM_CMD_TEST:
                break;
            case ClassType.GCM_CMD_SHOW_MESSAGE:
                // The GCM message dialog appears only while the screen is between onStart and
                // onStop.
                if (isActive)
                    DialogGcm.showGcm(this, null);
                break;
        }
    }


    public void onEventMainThread(PostEvent event) {
        // While the screen is stopped, only the reply to its own bet is handled.
        if (isActive || toString().equals(event.getReturnStr())) {
            // Dismisses the loading dialog shown by Submit.
            DiloagHttpLoading.dismiss();
            if (event.getType() == PostEnum.set_buy) {
                try {
                    JSONObject j = new JSONObject(event.getResult());

                    // On success the submitted bet is added to the user's saved data, the form is
                    // reset, and the draw information is fetched again.
                    if (j.optBoolean("rtc")) {
                        BuyBallD b = new BuyBallD(this);
                        cu = b.setBuyData(cu, SubmitBuy);
                        mcu.setData(cu);

                        clear();
                        getSystemDataBuy();

                    } else {
                        // Login errors open LoginActivity, and buy-time or buy-date errors close
                        // the screen. Every failure still shows the mapped error message.
                        int err_type = j.optInt("err_type");
                        if (err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR) {
                            Intent intent = new Intent();
                            intent.setClass(this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (err_type == ClassType.PHP_ERROR_NOT_BUY_TIME || err_type == ClassType.PHP_ERROR_BUY_DATE) {
                            finish();
                        }
                        String msg = ClassType.getErrorMsg(j.optInt("err_type"));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "set_buy:" + e.toString());
                }

            }
        }
    }

    public void onEventMainThread(GetEvent event) {


        // The loading dialog is dismissed for every GET reply, whatever its type, and with no
        // isActive check.
        DiloagHttpLoading.dismiss();
        if (event.getType() == GetEnum.getSystemBuyTime) {
            try {

                JSONObject ja = new JSONObject(event.getResult());
                if (ja.optBoolean("rtc")) {
                    String buy_no = ja.optString("buy_no");
                    String date = ja.optString("date");
                    String time = ja.optString("time");


                    TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
                    TextView textViewBuyNo = (TextView) findViewById(R.id.textViewBuyNo);

                    textViewDate.setText(date);
                    // When the draw date changes, the saved ConfigBuy is replaced by a fresh one
                    // holding the new date and time, and that is persisted.
                    if (!cb.getDate().equals(date)) {
                        cb = new ConfigBuy();
                        cb.setDate(date);
                        cb.setTime(time);
                        mcb.setData(cb);
                    }

                    // buy_no must be an integer string. It becomes the draw number that Submit and
                    // getBuyNow send.
                    cb.setNo(Integer.parseInt(buy_no));
                    // Overrides the default tick on the first slot, set by setCompFromMenu, with
                    // the saved ticks.
                    setCompCheck(cb.getCompTMienNam());
                    textViewBuyNo.setText(buy_no + "");


                } else {
                    // Only the login error opens LoginActivity, and only the not-buy-time error
                    // closes the screen.
                    int err_type = ja.optInt("err_type");
                    if (err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR) {
                        Intent intent = new Intent();
                        intent.setClass(this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (err_type == ClassType.PHP_ERROR_NOT_BUY_TIME)
                        finish();

                    String msg = ClassType.getErrorMsg(ja.optInt("err_type"));
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Draws the three fixed number slots layoutbuyNum1..3 from dataA: slot i shows dataA[i], or is
     * hidden when the list is shorter. Tapping a slot asks for confirmation, then removes that
     * entry from dataA itself and redraws, so dataA must be the live buyNum list for the removal
     * to count. Example: with ["12","34","56"], deleting slot 2 leaves ["12","56"] and hides slot
     * 3.
     */
    private void setListView(final Activity act, final ArrayList<String> dataA) {

        for (int i = 0; i < 3; i++) {
            final int position = i;
            int id = getResources().getIdentifier("layoutbuyNum" + (i + 1), "id", getPackageName());
            View layoutbuyNum = findViewById(id);


            int idT = getResources().getIdentifier("textViewbuyNum" + (i + 1), "id", getPackageName());
            TextView textViewbuyNum = (TextView) findViewById(idT);


            // Old listeners are dropped before rebinding, because positions shift after a removal.
            layoutbuyNum.setOnClickListener(null);
            Log.d(TAG, i + "," + dataA.size());
            if (i >= dataA.size()) {
                layoutbuyNum.setVisibility(View.GONE);
            } else {
                layoutbuyNum.setVisibility(View.VISIBLE);
                textViewbuyNum.setText(dataA.get(i));
                layoutbuyNum.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setMessage(act.getResources().getString(R.string.Alert_Delete_Msg) + " " + dataA.get(position) + "?");
                        builder.setTitle(R.string.Alert_Delete_Title);
                        builder.setPositiveButton(R.string.Btn_Submit, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dataA.remove(position);
                                setListView(act, dataA);

                            }
                        });
                        builder.setNegativeButton(R.string.Btn_Cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();

                    }
                });

            }


        }

        // Refreshes the total for the new number count.
        if (dataA != null)
            setBuyNum(dataA);

    }

    /**
     * Sends user_id, api_key and the device's ANDROID_ID as query parameters; the reply arrives as
     * a GetEvent of type getSystemBuyTime. Without a connection nothing is queued and no loading
     * dialog is shown.
     */
    public void getSystemDataBuy() {
        String user_id = reg.getUser_id();
        String api_key = reg.getApi_key();

        if (NetworkUtil.checkInternetConnection(this, true, R.string.Toast_Open_Network)) {
            String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            String url = getResources().getString(R.string.app_api_path) + "getSystemBuyTimeMienNam.php";
            url += "?user_id=" + user_id;
            url += "&api_key=" + api_key;
            url += "&android_id=" + android_id;
            jobManager.addJobInBackground(new GetJob(url, GetEnum.getSystemBuyTime));
            DiloagHttpLoading.show(this);

        }


    }


    /**
     * Button handler that needs at least two numbers. It builds a Buy from the stored draw data,
     * the ticked companies, the numbers and the amount, and stops with a toast at the first failed
     * check: no non-blank company, a zero amount, or any message returned by
     * BuyBallD.CheckBuyData. When all checks pass, it queues a set_buy POST tagged with this
     * activity's toString().
     */
    public void Submit(View v) {

        if (buyNum.size() > 1) {

            String user_id = reg.getUser_id();
            String api_key = reg.getApi_key();

            Buy buy = new Buy();
            buy.setUid(user_id);
            buy.setNo(cb.getNo() + "");
            buy.setDate(cb.getDate());
            buy.setTime(cb.getTime());
            buy.setCompAll(CompAll.toString());


            buy.setType(getResources().getString(R.string.String_Mien_Nam));
            buy.setDT("T");
            buy.setD(redioD + "");

            boolean isSelectComp = false;
            JSONArray jComp = new JSONArray();
            // Collects the labels of ticked slots and skips blank ones. Tan is the number of
            // labels kept, so two ticked companies give Tan "2".
            for (int i = 0; i < checkedComp.length; i++) {
                if (checkedComp[i]) {
                    int id = getResources().getIdentifier("check_box" + (i + 1), "id", getPackageName());
                    View clickV = findViewById(id);
                    TextView tvc = (TextView) clickV.findViewById(R.id.textViewComp);
                    String comp = tvc.getText().toString().trim();
                    if (!comp.equals("")) {
                        jComp.put(comp);
                        isSelectComp = true;
                    }

                }
            }

            buy.setComp(jComp.toString());
            buy.setTan(jComp.length() + "");
            if (!isSelectComp) {
                Toast.makeText(this, R.string.Toast_Select_Company, Toast.LENGTH_LONG).show();
                return;
            }
            JSONArray jNum = new JSONArray();
            for (int i = 0; i < buyNum.size(); i++) {
                jNum.put(buyNum.get(i));
            }
            if (jNum.length() <= 0) {
                Toast.makeText(this, R.string.Toast_Enter_Ball_No, Toast.LENGTH_LONG).show();
                return;
            }
            buy.setNum(jNum.toString());

            EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
            String bStr2 = editTextBuy2.getText().toString().trim();
            int b2 = 0;

            if (!bStr2.equals("")) {
                b2 = Integer.parseInt(bStr2);
            }

            if (b2 == 0) {
                Toast.makeText(this, R.string.Toast_Enter_Amount, Toast.LENGTH_LONG).show();
                return;
            }
            int limitNum = 1;

            if (redioD == 0) {
                limitNum = 1;

            } else if (redioD == 1) {
                limitNum = 1;
            }
            if (b2 > 0 && b2 < limitNum) {
                String msg = "Cuốn tất cả " + getResources().getString(R.string.Toast_limit_min_bet) + " " + limitNum;

                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                return;
            }
            buy.setBuy2(b2 + "");
            // The total comes from Buy.TotalPrice, not from the figure shown by this activity's
            // TotalPrice.
            String totalS = buy.TotalPrice() + "";
            buy.setTotalBet(totalS);
            // Kept for the success handler, which records this exact object.
            SubmitBuy = buy;
            BuyBallD b = new BuyBallD(this);
            ArrayList<String> ret = b.CheckBuyData(SubmitBuy);
            // All returned messages are joined without separators into one toast, and nothing is
            // sent.
            if (ret.size() > 0) {
                String s = "";
                for (int i = 0; i < ret.size(); i++) {
                    s += ret.get(i);
                }
                Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                return;
            }
            if (NetworkUtil.checkInternetConnection(this, true, R.string.Toast_Open_Network)) {
                DiloagHttpLoading.show(this);
                String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                String url = getResources().getString(R.string.app_api_path) + "set_buy.php";
                // The whole Buy is serialised with Gson and sent as a single string field named
                // data, next to the credentials.
                String data = new Gson().toJson(buy);

                JSONObject paramsJson = new JSONObject();
                try {
                    paramsJson.put("user_id", user_id);
                    paramsJson.put("api_key", api_key);
                    paramsJson.put("android_id", android_id);

                    paramsJson.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Passing toString() lets onEventMainThread(PostEvent) recognise the reply to this
                // bet even while the screen is stopped.
                jobManager.addJobInBackground(new PostJob(url, paramsJson, PostEnum.set_buy, toString()));

            }


        } else
            Toast.makeText(this, R.string.Toast_Enter_Ball_No_ONE, Toast.LENGTH_LONG).show();

    }

    /**
     * Rebuilds the company slots from the saved menu array, using the "children" of its fourth
     * element. Each child must be a comma-separated string with at least four fields: field 2 is
     * the company label and field 3 its area. Up to four children whose area is M_Arae and whose
     * field 0 differs from the area fill check_box1..4 in order, and the rows after the last
     * filled one are hidden. If ja has three entries or fewer, CompAll and CompArea stay empty and
     * no view changes.
     */
    private void setCompFromMenu(JSONArray ja) {

        int mien_nam_cnt = 0;
        CompAll = new JSONObject();
        CompArea = new JSONArray();
        if (ja.length() > 3) {
            JSONArray jaC = ja.optJSONObject(3).optJSONArray("children");

            for (int i = 0; i < jaC.length(); i++) {

                String[] dataArr = jaC.optString(i).split(",");


                String comp = dataArr[2];


                String Area = dataArr[3];

                // The fifth and later matches are ignored.
                if (Area.equals(M_Arae) && mien_nam_cnt < 4 && !dataArr[0].equals(Area)) {
                    mien_nam_cnt++;

                    int id = getResources().getIdentifier("check_box" + mien_nam_cnt, "id", getPackageName());
                    View clickV = findViewById(id);
                    clickV.setVisibility(View.VISIBLE);
                    clickV.setOnClickListener(clickComp);
                    TextView tvc = (TextView) clickV.findViewById(R.id.textViewComp);
                    tvc.setText(comp);
                    CompArea.put(comp);
                }

                // Once a first company is found, the first slot is ticked by default; setCompCheck
                // may override this later.
                if (mien_nam_cnt == 1) {
                    checkedComp[0] = true;
                }

            }
            try {
                CompAll.put(M_Arae, CompArea);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // hide the rows that have no company
            int maxCnt = mien_nam_cnt;
            // Example: two matches hide lineLayout3 and lineLayout4.
            for (int i = maxCnt; i < 4; i++) {
                int id = getResources().getIdentifier("lineLayout" + (i + 1), "id", getPackageName());
                View clickV = findViewById(id);
                clickV.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Copies the first four entries of ch into checkedComp, shows the ticked or empty icon for
     * each slot, then refreshes the total.
     */
    private void setCompCheck(boolean[] ch) {

        for (int i = 0; i < checkedComp.length; i++) {
            int id = getResources().getIdentifier("check_box" + (i + 1), "id", getPackageName());
            View clickV = findViewById(id);
            ImageView ivc = (ImageView) clickV.findViewById(R.id.imageViewCheck);
            checkedComp[i] = ch[i];
            if (checkedComp[i]) {
                ivc.setImageResource(R.raw.sel_o);
            } else {
                ivc.setImageResource(R.raw.sel_n);
            }
        }
        TotalPrice();
    }

    /**
     * Resets the form after a successful bet. Clearing the amount also fires the amount watcher.
     * buyNum is replaced by a new list, so setListView rebinds the slots to that list.
     */
    private void clear() {
        TextView textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
        editTextBuy2.setText("");
        textViewTotal.setText("0");
        buyNum = new ArrayList<String>();
        clearBuyNumViewArr();
        setListView(this, buyNum);


        TotalPrice();

    }


    /**
     * Toggles a company slot when more than one company exists, and saves the ticks in ConfigBuy.
     * selCnt counts the other ticked slots, but restarts at 0 on reaching the tapped slot if that
     * slot is ticked; a change is made only when selCnt is below 2. Example: with slots 1 and 2
     * ticked, tapping slot 3 gives 2 and nothing changes, while tapping slot 2 gives 0 and unticks
     * it.
     */
    private View.OnClickListener clickComp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (CompArea.length() > 1) {
                ImageView ivc = (ImageView) v.findViewById(R.id.imageViewCheck);
                TextView view = (TextView) v.findViewById(R.id.textViewComp);


                int selCnt = 0;
                int i = 0;
                for (i = 0; i < checkedComp.length; i++) {
                    int id = getResources().getIdentifier("check_box" + (i + 1), "id", getPackageName());
                    if (id == v.getId()) {
                        if (checkedComp[i]) {
                            selCnt = 0;
                        }


                    } else {
                        if (checkedComp[i]) {
                            selCnt++;
                        }
                    }
                }

                if (selCnt < 2) {
                    for (i = 0; i < checkedComp.length; i++) {
                        int id = getResources().getIdentifier("check_box" + (i + 1), "id", getPackageName());
                        if (id == v.getId()) {
                            if (checkedComp[i]) {
                                ivc.setImageResource(R.raw.sel_n);
                                checkedComp[i] = false;
                            } else {
                                ivc.setImageResource(R.raw.sel_o);
                                checkedComp[i] = true;
                            }

                            // The tick array is saved on every accepted tap, so setCompCheck can
                            // restore it on the next buy-time reply.
                            cb.setCompTMienNam(checkedComp);
                            mcb.setData(cb);
                            break;
                        }

                    }
                    TotalPrice();
                }
            }
        }
    };

    /**
     * Views that clearBuyNumViewArr removes from linearLayoutBall.
     */
    private ArrayList<View> BuyNumView = new ArrayList<View>();

    /**
     * Snapshot of the form for the per-number check in the input watcher. Unlike Submit, it keeps
     * blank company labels and sets no type.
     */
    public Buy getBuyNow() {
        String user_id = reg.getUser_id();

        Buy buy = new Buy();
        buy.setUid(user_id);
        buy.setNo(cb.getNo() + "");
        buy.setDate(cb.getDate());
        buy.setTime(cb.getTime());
        buy.setCompAll(CompAll.toString());

        buy.setDT("T");
        buy.setD(redioD + "");

        JSONArray jComp = new JSONArray();
        for (int i = 0; i < checkedComp.length; i++) {
            if (checkedComp[i]) {
                int id = getResources().getIdentifier("check_box" + (i + 1), "id", getPackageName());
                View clickV = findViewById(id);
                TextView tvc = (TextView) clickV.findViewById(R.id.textViewComp);
                jComp.put(tvc.getText().toString());

            }
        }

        buy.setComp(jComp.toString());
        buy.setTan(jComp.length() + "");

        JSONArray jNum = new JSONArray();
        for (int i = 0; i < buyNum.size(); i++) {
            jNum.put(buyNum.get(i));
        }

        buy.setNum(jNum.toString());

        EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
        String bStr2 = editTextBuy2.getText().toString().trim();
        int b2 = 0;
        // An empty amount field counts as 0.
        if (!bStr2.equals("")) {
            b2 = Integer.parseInt(bStr2);
        }
        buy.setBuy2(b2 + "");

        return buy;

    }


    /**
     * Removes each view held in BuyNumView from linearLayoutBall, then starts a new empty list.
     */
    private void clearBuyNumViewArr() {
        LinearLayout linearLayoutBall = (LinearLayout) findViewById(R.id.linearLayoutBall);

        for (int i = 0; i < BuyNumView.size(); i++) {
            View itemView = BuyNumView.get(i);
            linearLayoutBall.removeView(itemView);
        }
        BuyNumView = new ArrayList<View>();
    }

    /**
     * The argument is not read; the call only refreshes the total.
     */
    public void setBuyNum(ArrayList<String> buyNum) {
        TotalPrice();

    }

    /**
     * Shows amount × openCnt × ticked companies × combination factor. Example: two companies,
     * three numbers and an amount of 10 give 2 × 6 = 12, then 10 × 18 × 12 = 2160; one number or
     * none gives 0. It ends by calling checkEditNum, so every total refresh also locks or unlocks
     * number entry.
     */
    public void TotalPrice() {

        TextView textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);

        int base_cnt = 0;
        for (int i = 0; i < checkedComp.length; i++) {
            if (checkedComp[i]) {
                base_cnt++;
            }

        }


        // number of combinations per company for the chosen numbers
        if (buyNum.size() == 1)
            base_cnt = 0;
        else if (buyNum.size() == 2)
            base_cnt *= buyNum.size();
        else if (buyNum.size() == 3)
            base_cnt *= 6;
        else
            base_cnt = 0;

        String bStr2 = editTextBuy2.getText().toString().trim();
        int b2 = 0;

        if (!bStr2.equals("")) {
            int Mult = openCnt;
            // Only a non-empty amount is multiplied; an empty field leaves the total at 0.
            b2 = Integer.parseInt(bStr2) * Mult * base_cnt;
        }

        int total = Math.abs(b2);
        textViewTotal.setText(total + "");
        checkEditNum();
    }

    /**
     * Allows typing numbers only when at least one company is ticked and the amount is nonzero;
     * otherwise the field is emptied and made unfocusable. The emptied text passes through the
     * number watcher, which ignores empty text.
     */
    public void checkEditNum() {
        EditText editTextAdd = (EditText) findViewById(R.id.editTextAdd);
        boolean isSelectComp = false;
        for (int i = 0; i < checkedComp.length; i++) {
            if (checkedComp[i]) {
                isSelectComp = true;
                break;
            }
        }

        EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
        String bStr2 = editTextBuy2.getText().toString().trim();
        int b2 = 0;

        if (!bStr2.equals("")) {
            b2 = Integer.parseInt(bStr2);
        }

        if (isSelectComp && b2 != 0) {
            editTextAdd.setFocusableInTouchMode(true);
            editTextAdd.setFocusable(true);
        } else {
            editTextAdd.setText("");
            editTextAdd.setFocusable(false);
        }
    }

    /**
     * Opens ReigsterActivity and closes this screen.
     */
    public void gotoReg(View v) {
        Intent intent = new Intent();
        intent.setClass(this, ReigsterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Button handler that shares the back-key exit path.
     */
    public void Cancel(View v) {
        CheckExit();
    }

    /**
     * Asks for confirmation only when numbers are picked or the amount field has text; otherwise
     * it closes at once. Confirming closes the screen, and cancelling keeps the form.
     */
    public void CheckExit() {
        EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
        if (buyNum.size() > 0 || editTextBuy2.getText().length() > 0) {
            isExit = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.Alert_Exit_Msg);
            builder.setTitle(R.string.Alert_Exit_Title);
            builder.setPositiveButton(R.string.Btn_Submit, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.Btn_Cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();

        } else
            finish();

    }

}
