/*
 * Shows the details of one saved northern-region purchase, passed in as JSON in the "Buy" extra,
 * and lets the user cancel it through a background POST. onCreate loads the registration, global
 * config and user config and parses the purchase; the first window focus then builds the whole
 * screen once through ShowDetail. Cancelling runs from CancelBuy to a confirmation dialog, then a
 * PostJob on the JobManager; the reply comes back as a PostEvent on the main thread. On success
 * that handler updates the stored buy list and user config and returns isRefresh to the caller,
 * with isActive deciding which events are handled.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.path.android.jobqueue.JobManager;
import com.zentevan.lib.NetworkUtil.NetworkUtil;
import com.zentevan.lib.project.Enum.ClassType;
import com.zentevan.lib.project.Enum.PostEnum;
import com.zentevan.lib.project.evenBus.GcmEvent;
import com.zentevan.lib.project.evenBus.PostEvent;
import com.zentevan.lib.project.gson.Buy;
import com.zentevan.lib.project.gson.BuyBallD;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.gson.ConfigUser;
import com.zentevan.lib.project.gson.D234;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.job.PostJob;
import com.zentevan.lib.project.manager.save.ManageBuyList;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.ManagerConfigUser;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.dialog.DialogGcm;
import com.zentevan.xoso.dialog.DiloagHttpLoading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyDetailTMienBacActivity extends Activity {
	private static final String TAG = BuyDetailTMienBacActivity.class.getSimpleName();
    private JobManager jobManager;

	/**
	 * True from onCreate until the first focus gain, so ShowDetail runs only once per creation.
	 */
	boolean isCreat = false;

	private Reg reg;
	private ConfigG ConfigG;
	private RegManager regm;
	private ManagerConfigData mcd;
	private Buy SubmitBuy;
	private ConfigUser cu;
	private ManagerConfigUser mcu;
	/**
	 * Key into the CompAll JSON whose array names the competitions shown as check boxes.
	 */
	private String M_Arae = "mien_bac";
	private int openCnt = 27;
	/**
	 * True between onStart and onStop; PostEvent handling depends on it.
	 */
	private boolean isActive = false;
	ArrayList<String> buyNum = new ArrayList<String>();
	/**
	 * Row views that setBuyNum added to linearLayoutBall, kept so clearBuyNumViewArr can remove
	 * exactly those rows.
	 */
	private ArrayList<View> BuyNumView = new ArrayList<View>();
	Buy buy;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_detail_tmien_bac);
		// One JobManager per activity instance, stopped in onDestroy.
		jobManager = new JobManager(this);

        // Paired with unregister in onDestroy; the onEventMainThread methods receive posted events
        // on the UI thread.
        EventBus.getDefault().register(this);

        isCreat = true;

        regm = RegManager.getInstance(this);
        reg = regm.getRegData();

        mcd = ManagerConfigData.getInstance(this);
        ConfigG = mcd.getConfigG();

        mcu = ManagerConfigUser.getInstance(this);
        cu = mcu.getConfigUser();
		// The launching intent must carry a "Buy" string extra; the parsed purchase is read by
		// every screen and cancel step below.
		buy = Buy.toClass(getIntent().getExtras().getString("Buy"));
	}

    public void onWindowFocusChanged(boolean hasFocus){
        // Forwarded on every focus change, not only the first.
        DialogGcm.onWindowFocusChanged(this,hasFocus);
		if(isCreat && hasFocus){
			// Flipping the flag stops later focus gains, such as returning from a dialog, from
			// filling the layout a second time.
			isCreat = !isCreat;
			ShowDetail();
		}
	}

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onResume() {
        super.onResume();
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
	}

	public void onEventMainThread(GcmEvent event) {
		// only GCM command 8 opens the dialog here
		if (event.getCmd() == ClassType.GCM_CMD_SHOW_MESSAGE) {
			DialogGcm.showGcm(this,null);
		}
	}

	/**
	 * The return string compared below is this activity's toString(), the same value CancelBuy
	 * passes as the last PostJob argument.
	 */
	public void onEventMainThread(PostEvent event){


        // Between onStop and onStart, only the reply to this screen's own request is handled.
        if (isActive || toString().equals(event.getReturnStr())) {
            // The loading dialog shown by CancelBuy is dismissed for every handled event, before
            // the type is checked.
            DiloagHttpLoading.dismiss();

            PostEnum type = event.getType();
            try {
                if (type == PostEnum.set_buy_cancel) {
                    JSONObject j = new JSONObject(event.getResult());

                    // optBoolean yields false when "rtc" is absent, so a reply without it takes
                    // the error branch.
                    if (j.optBoolean("rtc")) {

                        // ShowDetail treats any non-empty CancelDateTime as a cancelled purchase.
                        String CancelDateTime = j.optString("CancelDateTime");
                        buy.setCancelDateTime(CancelDateTime);

                        ManageBuyList mbl = ManageBuyList.getInstance(this);
                        mbl.setBuy(buy);

                        BuyBallD bbd = new BuyBallD(this);
                        // The user config is recomputed for the cancelled purchase and saved
                        // through the manager so other screens see the new totals.
                        cu = bbd.setBuyDataCancel(cu, buy);
                        mcu.setData(cu);

                        // isRefresh=true with RESULT_OK tells the calling screen to reload its
                        // list.
                        Intent i = new Intent();
                        Bundle b = new Bundle();
                        b.putBoolean("isRefresh", true);
                        i.putExtras(b);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        // optInt gives 0 when err_type is missing.
                        int err_type = j.optInt("err_type");
                        // A login error opens LoginActivity; the two time errors just close the
                        // screen. In every error case the toast below still shows, because
                        // finish() does not end this method.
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

                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
	}

	/**
	 * Closes without setting a result.
	 */
	public void Cancel(View v){
		finish();
	}
	/**
	 * Asks for confirmation showing the purchase number; only the Submit button sends the cancel
	 * request.
	 */
	public void CancelBuy(View v){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String Alert_Delete_Msg = this.getResources().getString(R.string.Alert_Delete_Msg);
		builder.setMessage(Alert_Delete_Msg + " " + buy.getNo()+"?");
		builder.setTitle(R.string.Alert_Delete_Title);
		builder.setNegativeButton(R.string.Btn_Cancel,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.Btn_Submit,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                String user_id = reg.getUser_id();
                String api_key = reg.getApi_key();

                // The request is built and sent only when NetworkUtil reports a connection.
                if (NetworkUtil.checkInternetConnection(BuyDetailTMienBacActivity.this, true, R.string.Toast_Open_Network)) {
                    DiloagHttpLoading.show(BuyDetailTMienBacActivity.this);
                    String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    String url = getResources().getString(R.string.app_api_path) + "set_buy_cancel_membac.php";

                    Gson gson = new Gson();
                    // The whole purchase is serialised with Gson and sent as a string inside
                    // "data", so it travels as JSON text nested in the outer JSON.
                    String data = gson.toJson(buy);
                    JSONObject paramsJson = new JSONObject();
                    try {
                        paramsJson.put("user_id", user_id);
                        paramsJson.put("api_key", api_key);
                        paramsJson.put("android_id", android_id);
                        paramsJson.put("data", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The activity's toString() lets the reply be matched even if the screen is
                    // stopped when it arrives.
                    jobManager.addJobInBackground(new PostJob(url, paramsJson, PostEnum.set_buy_cancel, BuyDetailTMienBacActivity.this.toString()));
                }
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Fills the screen in stages; each JSON stage has its own try block, so malformed JSON in one
	 * part leaves the others drawn.
	 */
	private void ShowDetail(){
		int buyCompLength = 0;
		int lotteryCompLength = 0;

		TextView textViewDate = (TextView)findViewById(R.id.textViewDate);
		TextView textViewBuyNo = (TextView)findViewById(R.id.textViewBuyNo);
		EditText editTextBuy2 = (EditText)findViewById(R.id.editTextBuy2);
		TextView textViewTotal = (TextView)findViewById(R.id.textViewTotal);
		TextView textViewLotteryM = (TextView)findViewById(R.id.textViewLotteryM);


		try {
			ArrayList<String> buyNum = new ArrayList<String>();
			JSONArray jnum = new JSONArray(buy.getNum());
			for(int i = 0;i < jnum.length();i++){
				buyNum.add(i,jnum.optString(i));
			}

			// D holds the digit count; subtracting 2 gives setBuyNum its index, e.g. "3" becomes
			// 1, giving five columns.
			setBuyNum(Integer.parseInt(buy.getD())-2,buyNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		textViewDate.setText(buy.getDate());
		textViewBuyNo.setText(buy.getNo()+"");
		editTextBuy2.setText(buy.getBuy2());
		textViewTotal.setText(buy.TotalPrice() + "");

		try {
			JSONObject CompAll = new JSONObject(buy.getCompAll());
			JSONArray Jmien_bac = CompAll.optJSONArray(M_Arae);

			// Leading and trailing commas make indexOf match whole names only, e.g. ["A","B"]
			// becomes ",A,B," and ",A," is found.
			String CompStr = ",";
			try {
				JSONArray jomp = new JSONArray(buy.getComp());
				buyCompLength = jomp.length();
				for(int i =0;i<jomp.length();i++){
					CompStr = CompStr + jomp.optString(i) + ",";
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Four check boxes, check_box1 to check_box4, are found by name; those past the
			// CompAll array length are hidden.
			for(int i = 0; i < 4; i++){
				if(i < Jmien_bac.length()) {
					int id = this.getResources().getIdentifier("check_box" + (i + 1), "id", this.getPackageName());
					View clickV = this.findViewById(id);
					clickV.setVisibility(View.VISIBLE);
					TextView tvc = (TextView) clickV.findViewById(R.id.textViewComp);
					ImageView ivc = (ImageView) clickV.findViewById(R.id.imageViewCheck);

					String comp = Jmien_bac.optString(i);
					tvc.setText(comp);

					if ((CompStr.indexOf("," + comp + ",")) >= 0) {
						ivc.setImageResource(R.raw.sel_o);
					} else {
						ivc.setImageResource(R.raw.sel_n);
					}
				}else{
					int id = this.getResources().getIdentifier("check_box" + (i + 1), "id", this.getPackageName());
					View clickV = this.findViewById(id);
					clickV.setVisibility(View.GONE);
				}
			}
			int maxCnt = Jmien_bac.length();
			// Rows lineLayout(n+1) to lineLayout4 are hidden when only n competitions exist.
			for(int i = maxCnt; i< 4; i++){
				int id = this.getResources().getIdentifier("lineLayout" + (i + 1), "id", this.getPackageName());
				View lineLayout = this.findViewById(id);
				lineLayout.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			String winNum = buy.getWin_number();
			JSONArray jaWN = new JSONArray(winNum);
			String lottery = "";
			for(int i = 0;i < jaWN.length();i++){
				// Each winning number gets a trailing comma, e.g. ["12","34"] shows as "12,34,".
				lottery = lottery + jaWN.optString(i) + ",";
			}
			TextView textViewWinNumberV = (TextView)this.findViewById(R.id.textViewWinNumberV);
			textViewWinNumberV.setText(lottery);
		} catch (JSONException e) {
			e.printStackTrace();
		}



		String lot = buy.getLottery();
		int lotteryMoney = buy.getLotteryTotal();

		try {
			int index = 0;
			JSONObject jobj = new JSONObject(lot);
			// Counts every key, including non-object or empty ones, and is compared with
			// buyCompLength further down; an empty lottery string makes the constructor throw,
			// leaving it 0.
			lotteryCompLength = jobj.length();
			if(jobj.length() > 0){
				Iterator<?> keys = jobj.keys();
				while(keys.hasNext()){
					String CompName = (String)keys.next();

					if(jobj.get(CompName) instanceof JSONObject) {
						JSONObject jcomp = jobj.optJSONObject(CompName);

						JSONArray ja = jcomp.optJSONArray("All");
						String lottery = "";

						// Each competition with a non-empty "All" array fills the next slot,
						// layoutComp1 onward, in key iteration order.
						if (ja.length() > 0) {
							index++;
							// Numbers are listed only for DT "T", with the last comma cut off;
							// other purchases show the name with empty text.
							if(buy.getDT().equals("T")){
								for (int i = 0; i < ja.length(); i++) {
									lottery = lottery + ja.optString(i) + ",";
								}
								lottery = lottery.substring(0, lottery.length() - 1);
							}
							int layoutComp_id = this.getResources().getIdentifier("layoutComp"+index, "id","com.zentevan.xoso");
							int textViewComp_id = this.getResources().getIdentifier("textViewComp"+index, "id","com.zentevan.xoso");
							int textViewLottery_id = this.getResources().getIdentifier("textViewLottery"+index, "id","com.zentevan.xoso");

							LinearLayout layoutComp = (LinearLayout)this.findViewById(layoutComp_id);
							TextView textViewComp = (TextView)this.findViewById(textViewComp_id);
							TextView textViewLottery = (TextView)this.findViewById(textViewLottery_id);

							layoutComp.setVisibility(View.VISIBLE);
							textViewComp.setText(CompName);
							textViewLottery.setText(lottery);

						}
					}
				}
			}

		} catch (JSONException e) {
		}

		// Status precedence: cancelled first, then the current order date (the only case where the
		// delete icon is shown), then past purchases.
		if(!buy.getCancelDateTime().equals("")){
			textViewLotteryM.setText("Cancel");
			ImageView imageViewDel = (ImageView)this.findViewById(R.id.imageViewDel);
			imageViewDel.setVisibility(View.GONE);
		}else
		if(buy.getDate().equals(ConfigG.getOrderDate())){
			textViewLotteryM.setText(R.string.String_Cho_Xo_So);
			ImageView imageViewDel = (ImageView)this.findViewById(R.id.imageViewDel);
			imageViewDel.setVisibility(View.VISIBLE);
		}else{
			// Results count as incomplete when fewer competitions have results than were bought,
			// e.g. 2 bought and 1 with results still shows the waiting text.
			if(lotteryCompLength < buyCompLength || lotteryCompLength == 0 ){
				textViewLotteryM.setText(R.string.String_Cho_Xo_So);
			}else{
				textViewLotteryM.setText(lotteryMoney+"");
				View layoutGetT = findViewById(R.id.layoutGetT);
				View layoutCostT = findViewById(R.id.layoutCostT);
				View layoutSumT = findViewById(R.id.layoutSumT);

				View layoutGetTLine = findViewById(R.id.layoutGetTLine);
				View layoutCostTLine = findViewById(R.id.layoutCostTLine);

				layoutGetT.setVisibility(View.VISIBLE);
				layoutCostT.setVisibility(View.VISIBLE);
				layoutSumT.setVisibility(View.VISIBLE);

				layoutGetTLine.setVisibility(View.VISIBLE);
				layoutCostTLine.setVisibility(View.VISIBLE);

				double dc = 0;
				double pj = 0;
				// Bet and prize rates come from the user's registration when D2, D3 and D4 are all
				// non-empty, otherwise from the global config. DT "T" picks by Tan "1" or "2", the
				// rest by D "2", "3" or "4"; no match leaves both at 0.
				if(!"".equals(reg.getD2())&&!"".equals(reg.getD3())&&!"".equals(reg.getD4())) {
					D234 d2 = D234.toClass(reg.getD2());
					D234 d3 = D234.toClass(reg.getD3());
					D234 d4 = D234.toClass(reg.getD4());
					D234 t1 = D234.toClass(reg.getT1());
					D234 t2 = D234.toClass(reg.getT2());
					if(buy.getDT().equals("T")){
						if(buy.getTan().equals("1")){
							dc = t1.getBet();
							pj = t1.getPrize();
						}else if(buy.getTan().equals("2")){
							dc = t2.getBet();
							pj = t2.getPrize();
						}
					}else {
						if(buy.getD().equals("2")){
							dc = d2.getBet();
							pj = d2.getPrize();
						}else if(buy.getD().equals("3")){
							dc = d3.getBet();
							pj = d3.getPrize();
						}else if(buy.getD().equals("4")){
							dc = d4.getBet();
							pj = d4.getPrize();
						}
					}
				}else{
					if(buy.getDT().equals("T")){
						if (buy.getTan().equals("1")) {
							dc = ConfigG.getBT1();
							pj = ConfigG.getPT1();
						} else if (buy.getTan().equals("2")) {
							dc = ConfigG.getBT2();
							pj = ConfigG.getPT2();
						}
					}else {
						if(buy.getD().equals("2")){
							dc = ConfigG.getDC2();
							pj = ConfigG.getPJ2();
						}else if(buy.getD().equals("3")){
							dc = ConfigG.getDC3();
							pj = ConfigG.getPJ3();
						}else if(buy.getD().equals("4")){
							dc = ConfigG.getDC4();
							pj = ConfigG.getPJ4();
						}
					}
				}

				// Winnings are truncated and cost is rounded, e.g. 10 won at prize 70 gives 700,
				// and 1000 staked at rate 75 gives 750. The net -50 is shown in blue; only a
				// positive net is red.
				int get = (int) (lotteryMoney*pj);
				int cost = (int) Math.round((buy.TotalPrice()*dc)/100);

				TextView textViewGetT = (TextView)findViewById(R.id.textViewGetT);
				TextView textViewCostT = (TextView)findViewById(R.id.textViewCostT);
				TextView textViewSumT = (TextView)findViewById(R.id.textViewSumT);

				textViewGetT.setText(""+get +" = " +lotteryMoney +" * " + pj );
				textViewCostT.setText(""+cost +" = " +buy.TotalPrice() +" * " + dc + " / 100  ");
				textViewSumT.setText("" + (get-cost ) +" = " + (get) +" - " + (cost));

				if((get-cost)>0){
					textViewSumT.setTextColor(Color.RED);
				}else{
					textViewSumT.setTextColor(Color.BLUE);
				}

			}
			// An empty lottery string forces the waiting text even after the branch above.
			if(lot.equals("")){
				textViewLotteryM.setText(R.string.String_Cho_Xo_So);
			}

			// The delete icon is hidden for every purchase not on the current order date.
			ImageView imageViewDel = (ImageView)this.findViewById(R.id.imageViewDel);
			imageViewDel.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes only the rows the previous setBuyNum call added, then starts a new list.
	 */
	private void clearBuyNumViewArr() {
		LinearLayout linearLayoutBall = (LinearLayout) this.findViewById(R.id.linearLayoutBall);
		for (int i = 0; i < BuyNumView.size(); i++) {
			View itemView = BuyNumView.get(i);
			linearLayoutBall.removeView(itemView);
		}

		BuyNumView = new ArrayList<View>();
	}
	
	/**
	 * redioD 0 gives 10 columns and 1 or 2 gives 5; any other value keeps 10. Rows are inflated
	 * from view_buy_num10 or view_buy_num5.
	 */
	public void setBuyNum(int redioD,ArrayList<String> buyNum) {
		LinearLayout linearLayoutBall = (LinearLayout) this.findViewById(R.id.linearLayoutBall);
		clearBuyNumViewArr();
		int clum = 10;
		if (redioD == 0) {// 2d
			clum = 10;
		} else if (redioD == 1) {
			clum = 5;
		}else if (redioD == 2) {
			clum = 5;
		}

		int c = 0;
		for (String s : buyNum) {
			c++;
			View itemView = null;
			// A new row starts when c % clum == 1, i.e. at items 1, 11, 21 for ten columns.
			if ((c % clum) == 1) {
				int id = this.getResources().getIdentifier("view_buy_num" + clum, "layout", this.getApplicationContext().getPackageName());
				itemView = LayoutInflater.from(this).inflate(id, null, false);

				BuyNumView.add(itemView);

				linearLayoutBall.addView(itemView);
			} else {
				itemView = BuyNumView.get(BuyNumView.size() - 1);
			}
			// The last item of a row has c % clum == 0, so with five columns items 1 to 5 go to
			// Num1 to Num4 and then Num0.
			int id = this.getResources().getIdentifier("Num" + (c % clum), "id", this.getApplicationContext().getPackageName());
			TextView t = (TextView) itemView.findViewById(id);
			t.setText(s);
		}

	}
}
