/*
 * Shows one stored purchase, passed in as a JSON string under the "Buy" intent extra, and lets the
 * user ask the server to cancel it. onCreate loads the registration data, global config and
 * per-user config. The views are filled once, on the first window focus after creation, by
 * ShowDetail, which also calls setBuyNum to lay out the bought numbers. Cancelling goes from the
 * CancelBuy confirmation to PDialogDel, which queues a background PostJob tagged with this
 * activity's toString(); the reply comes back as a PostEvent on the main thread, updates the
 * stored data, returns a refresh result and closes the screen.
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

public class BuyDetailActivity extends Activity{
	final private static String TAG = "BuyDetailActivity";
	/**
	 * Set in onCreate and cleared on the first focus gain, so ShowDetail runs once per creation
	 * and not again when focus returns after a dialog closes.
	 */
	boolean isCreat = false;
	/**
	 * True only between onStart and onStop; the PostEvent handler uses it to decide whether to
	 * ignore replies meant for other screens.
	 */
	private boolean isActive = false;
	
	private Buy SubmitBuy;
	Buy buy;
	private RegManager regm;
	private Reg reg;
	private ManagerConfigData mcd;
	private ConfigG ConfigG;
	private ManagerConfigUser mcu;
	private ConfigUser cu;
	private JobManager jobManager;
	ArrayList<String> buyNum = new ArrayList<String>();
	private ArrayList<View> BuyNumView = new ArrayList<View>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_detail);
		// Each instance owns its own job queue, which onDestroy stops together with the EventBus
		// unregister.
		jobManager = new JobManager(this);
		EventBus.getDefault().register(this);
		isCreat = true;
		regm = RegManager.getInstance(this);
		reg = regm.getRegData();
		mcd = ManagerConfigData.getInstance(this);
		ConfigG = mcd.getConfigG();
		mcu = ManagerConfigUser.getInstance(this);
		cu = mcu.getConfigUser();
		// Requires the starting intent to carry extras with a "Buy" string in the format
		// Buy.toClass parses; without extras getExtras() returns null and this line throws.
		buy = Buy.toClass(getIntent().getExtras().getString("Buy"));
	}
	
	@Override 
	  public void onWindowFocusChanged(boolean hasFocus){
		// DialogGcm receives every focus change, while the detail views are built only after the
		// first focus gain.
		DialogGcm.onWindowFocusChanged(this, hasFocus);
		if(isCreat && hasFocus){
			isCreat = false;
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
		int cmd = event.getCmd();
		if (cmd == ClassType.GCM_CMD_SHOW_MESSAGE) {
			DialogGcm.showGcm(this, null);
		}
	}  
	
	/**
	 * Every event that passes the filter dismisses the loading dialog, but only set_buy_cancel
	 * replies are acted on.
	 */
	public void onEventMainThread(PostEvent event) {
		// Between onStop and the next onStart, only the reply to this screen's own request is
		// handled.
		if (isActive == false && !toString().equals(event.getReturnStr())) {
			return;
		}
		DiloagHttpLoading.dismiss();
		PostEnum type = event.getType();
		if (type == PostEnum.set_buy_cancel) {
			try {
				JSONObject j = new JSONObject(event.getResult());
				// On success the server's CancelDateTime is written into the purchase, saved
				// through ManageBuyList, applied to the user config through BuyBallD and
				// persisted, and the caller gets RESULT_OK with isRefresh so it can reload its
				// list.
				if (j.optBoolean("rtc")) {
					String CancelDateTime = j.optString("CancelDateTime");
					buy.setCancelDateTime(CancelDateTime);
					ManageBuyList mbl = ManageBuyList.getInstance(this);
					mbl.setBuy(buy);
					BuyBallD bbd = new BuyBallD(this);
					cu = bbd.setBuyDataCancel(cu, buy);
					mcu.setData(cu);
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putBoolean("isRefresh", true);
					i.putExtras(b);
					setResult(RESULT_OK, i);
					finish();
				} else {
					int err_type = j.optInt("err_type");
					// A login error opens LoginActivity; the not-buy-time and buy-date errors just
					// close this screen; any other error keeps it open.
					if (err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR) {
						Intent intent = new Intent();
						intent.setClass(this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (err_type == ClassType.PHP_ERROR_NOT_BUY_TIME || err_type == ClassType.PHP_ERROR_BUY_DATE) {
						finish();
					}
					// The error toast is shown in every failure branch, including those that have
					// already called finish().
					String msg = ClassType.getErrorMsg(j.optInt("err_type"));
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
	}
	
	public void Cancel(View v) {
		finish();
	}

	/**
	 * Asks for confirmation with the purchase number in the message; only the positive button goes
	 * on to PDialogDel.
	 */
	public void CancelBuy(View v){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		String Alert_Delete_Msg = this.getResources().getString(R.string.Alert_Delete_Msg);
		dialog.setMessage(Alert_Delete_Msg + " " + buy.getNo() + "?"); 
		dialog.setTitle(R.string.Alert_Delete_Title);
		dialog.setNegativeButton(R.string.Btn_Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.Btn_Submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PDialogDel();
			}
		});
		dialog.create().show();  
	}

	private void PDialogDel() {
		String user_id = reg.getUser_id();
		String api_key = reg.getApi_key();
		// Nothing is sent and no loading dialog appears when NetworkUtil reports no connection.
		if (NetworkUtil.checkInternetConnection(this, true,
				R.string.Toast_Open_Network)) {
			// The loading dialog stays up until a matching PostEvent reaches the handler above and
			// dismisses it.
			DiloagHttpLoading.show(this);
			String android_id = Settings.Secure.getString(getBaseContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			String url = getResources()
					.getString(R.string.app_api_path)
					+ "set_buy_cancel.php";
			Gson gson = new Gson();
			// The whole purchase is serialized by Gson and sent as a string value inside the JSON
			// body, not as a nested object.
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
			// toString() tags the request with this activity instance, so the reply filter still
			// accepts the answer if it arrives while the screen is stopped.
			jobManager.addJobInBackground(new PostJob(url, paramsJson,
					PostEnum.set_buy_cancel, toString()));
		}
	}
	
	private void ShowDetail() {
       	// These two counts are compared further down to decide whether results exist for every
       	// company that was bought.
       	int lotteryCompLength = 0;
       	int buyCompLength = 0;
		
		TextView textViewNote = (TextView) findViewById(R.id.textViewNote);
		TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
		TextView textViewD = (TextView) findViewById(R.id.textViewD);
		TextView textViewNo = (TextView) findViewById(R.id.textViewNo);
		EditText editTextBuy1 = (EditText) findViewById(R.id.editTextBuy1);
		EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
		EditText editTextBuy3 = (EditText) findViewById(R.id.editTextBuy3);
		TextView textViewTotal = (TextView) findViewById(R.id.textViewTotal);
		TextView textViewRate = (TextView) findViewById(R.id.textViewRate);
		TextView textViewRateL = (TextView) findViewById(R.id.textViewRateL);
		TextView textViewBetNameL = (TextView) findViewById(R.id.textViewBetNameL);
		TextView textViewBetNameM = (TextView) findViewById(R.id.textViewBetNameM);
		TextView textViewBetNameR = (TextView) findViewById(R.id.textViewBetNameR);
		TextView textViewLotteryM = (TextView) findViewById(R.id.textViewLotteryM);
		
		//numbers bought
		try {
			ArrayList<String> buyNum = new ArrayList<String>();
			JSONArray jnum = new JSONArray(buy.getNum());
			for (int n = 0; n < jnum.length(); n++) {
				buyNum.add(n, jnum.optString(n));
			}
			// D minus 2 selects the row layout: D "2" gives 0 (10 numbers per row), "3" and "4"
			// give 1 and 2 (5 per row). getD must be a decimal integer string, because a
			// NumberFormatException is not caught here.
			setBuyNum(Integer.parseInt(buy.getD()) - 2, buyNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		textViewNote.setText(buy.getNote());
		textViewDate.setText(buy.getDate());
		textViewD.setText(buy.getD() + "D");
		textViewNo.setText("No:" + buy.getNo());
		editTextBuy1.setText(buy.getBuy1());
		editTextBuy2.setText(buy.getBuy2());
		editTextBuy3.setText(buy.getBuy3());
		textViewTotal.setText(buy.TotalPrice() + "");
		// Rate labels and bet name are set only for D values 2, 3 and 4; any other value leaves
		// the layout defaults.
		if(buy.getD().equals("2")){
			textViewRate.setText("18");
			textViewRateL.setText("1");
			textViewBetNameL.setText(R.string.String_Bet_Name_MemNam2);
		}else if(buy.getD().equals("3")){
			textViewRate.setText("17");
			textViewRateL.setText("1");
			textViewBetNameL.setText(R.string.String_Bet_Name_MemNam3);
		}else if(buy.getD().equals("4")){
			textViewRate.setText("16");
			textViewRateL.setText("3");
			textViewBetNameL.setText(R.string.String_Bet_Name_MemNam4);
		}
		
		//comp
		try {
			JSONObject CompAll = new JSONObject(buy.getCompAll());
			JSONArray Jmien_nam = CompAll.optJSONArray("mien_nam");
			JSONArray Jmien_trung = CompAll.optJSONArray("mien_trung");
			
			// The list is built as ",A,B," so the search for ",A," matches whole names only; with
			// ",AB," the name "A" is not found.
			String CompStr = ",";
			try {
				JSONArray jomp = new JSONArray(buy.getComp());
				// Stays 0 when the comp string does not parse, which makes the later result check
				// depend only on the lottery count.
				buyCompLength = jomp.length();
				for (int i = 0; i < jomp.length(); i++) {
					CompStr += jomp.optString(i) + ",";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Slots check_box1 to check_box4 hold mien_nam companies and check_box5 to check_box8
			// hold mien_trung, resolved by name; companies past the fourth are not shown and
			// unused slots are hidden.
			for(int i=0;i<4;i++){
				View clickV;
				if(i < Jmien_nam.length()) { 
					int id = this.getResources().getIdentifier("check_box"+ (i + 1), "id", this.getPackageName());
					clickV = this.findViewById(id);
					clickV.setVisibility(View.VISIBLE);
					TextView tvc = (TextView)clickV.findViewById(R.id.textViewComp);
					ImageView ivc = (ImageView)clickV.findViewById(R.id.imageViewCheck);
					
					String comp = Jmien_nam.optString(i);
					tvc.setText(comp);
					if(CompStr.indexOf("," + comp + ",") < 0){
						// sel_n marks a company that was not bought and sel_o one that was.
						ivc.setImageResource(R.raw.sel_n);
					}else{
						ivc.setImageResource(R.raw.sel_o);
					}
				} else {
					int id = this.getResources().getIdentifier("check_box"+ (i + 1), "id", this.getPackageName());
					clickV = this.findViewById(id);
					clickV.setVisibility(View.GONE);
				}
				

			}
			
			for(int i = 0; i < 4; i++){
				View clickV;
				if(i < Jmien_trung.length()) { 
					int id = this.getResources().getIdentifier("check_box"+ (i + 5), "id", this.getPackageName());
					clickV = this.findViewById(id);
					clickV.setVisibility(View.VISIBLE);
					TextView tvc = (TextView)clickV.findViewById(R.id.textViewComp);
					ImageView ivc = (ImageView)clickV.findViewById(R.id.imageViewCheck);
					
					String comp = Jmien_trung.optString(i);
					tvc.setText(comp);
					if(CompStr.indexOf("," + comp + ",") < 0){
						ivc.setImageResource(R.raw.sel_n);
					}else{
						ivc.setImageResource(R.raw.sel_o);
					}
				} else {
					int id = this.getResources().getIdentifier("check_box"+ (i + 5), "id", this.getPackageName());
					clickV = this.findViewById(id);
					clickV.setVisibility(View.GONE);
				}
			}
			
			// Rows after the longer of the two lists are hidden; with 3 mien_nam and 2 mien_trung
			// companies maxCnt is 3, so only lineLayout4 is hidden.
			int maxCnt = (Jmien_nam.length() > Jmien_trung.length())? Jmien_nam.length():Jmien_trung.length();
			for (int i = maxCnt; i < 4; i++){
				int id = this.getResources().getIdentifier("lineLayout" + (i + 1), "id", this.getPackageName());
				View lineLayout = findViewById(id);
				lineLayout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//Lottery
		int i;					//用來判斷那個index用
		int lotteryMoney = 0;	//總中獎金額
		String lot = buy.getLottery();
		try {
			i = 0;
			JSONObject jobj = new JSONObject(lot);
			// Counts every key in the result object, including companies with no hits and
			// non-object values.
			lotteryCompLength = jobj.length();
			
			if (jobj.length() > 0) {
				Iterator<?> keys = jobj.keys();

				// Each company with at least one hit takes the next display slot, layoutComp1,
				// layoutComp2 and so on, in the order the JSON keys are iterated.
				while (keys.hasNext()) {
					String CompName = (String) keys.next();
					if (jobj.get(CompName) instanceof JSONObject) {
						JSONObject jcomp = jobj.optJSONObject(CompName);
						JSONArray jh = jcomp.optJSONArray("Head");
						JSONArray jl = jcomp.optJSONArray("Last");
						JSONArray ja = jcomp.optJSONArray("All");

						String lottery = "";
						if(jh.length() > 0 || jl.length() > 0 || ja.length() > 0){
							i++;
						
							int j;
	
							// Each Head hit adds Buy3, each Last hit adds Buy1 and each All hit
							// adds Buy2; one Head hit and two All hits with Buy3 10 and Buy2 5
							// give 10 + 5 + 5 = 20.
							for (j = 0; j < jh.length(); j++) {
								lottery = lottery + jh.optString(j) + ",";
								lotteryMoney += Integer.parseInt(buy.getBuy3());
							}
							for (j = 0; j < jl.length(); j++) {
								lottery = lottery + jl.optString(j) + ",";
								lotteryMoney += Integer.parseInt(buy.getBuy1());
							}
							for (j = 0; j < ja.length(); j++) {
								lottery = lottery + ja.optString(j) + ",";
								lotteryMoney += Integer.parseInt(buy.getBuy2());
							}
							// Drops the trailing comma; the enclosing check guarantees at least
							// one entry, so the string is never empty here.
							lottery = lottery.substring(0, lottery.length()-1);
	
							int layoutComp_id = getResources().getIdentifier("layoutComp" + i, "id", "com.zentevan.xoso");
							int textViewComp_id = getResources().getIdentifier("textViewComp" + i, "id", "com.zentevan.xoso");
							int textViewLottery_id = getResources().getIdentifier("textViewLottery" + i, "id", "com.zentevan.xoso");
							LinearLayout layoutComp = (LinearLayout) findViewById(layoutComp_id);
							TextView textViewComp = (TextView) findViewById(textViewComp_id);
							TextView textViewLottery = (TextView) findViewById(textViewLottery_id);
							layoutComp.setVisibility(View.VISIBLE);
							textViewComp.setText(CompName);
							textViewLottery.setText(lottery + "");
						}
					}
				}
			}
		} catch (JSONException e) {
			
		}
		
		// Three states: a non-empty CancelDateTime means cancelled, a date equal to the config's
		// order date means still open (the only case that shows the delete icon), and anything
		// else is treated as drawn.
		if(!buy.getCancelDateTime().equals("")){
			textViewLotteryM.setText("Cancel");
			ImageView imageViewDel = (ImageView) findViewById(R.id.imageViewDel);
			imageViewDel.setVisibility(View.GONE);
		}else if(buy.getDate().equals(ConfigG.getOrderDate())){
			textViewLotteryM.setText(R.string.String_Cho_Xo_So);
			ImageView imageViewDel = (ImageView) findViewById(R.id.imageViewDel);
			imageViewDel.setVisibility(View.VISIBLE);
		}else{
			// The settlement block appears only when results exist for at least as many companies
			// as were bought, and for at least one.
			if(lotteryCompLength >= buyCompLength && lotteryCompLength != 0){
				textViewLotteryM.setText(lotteryMoney + "");
				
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
				
				double DC = 0;
				double PJ = 0;		//得獎
				// Per-user D2, D3 and D4 rates are used only when all three are non-empty;
				// otherwise the global config values apply.
				if(!"".equals(reg.getD2()) && !"".equals(reg.getD3()) && !"".equals(reg.getD4())){
					D234 d2 = D234.toClass(reg.getD2());
					D234 d3 = D234.toClass(reg.getD3());
					D234 d4 = D234.toClass(reg.getD4());
					
					if (buy.getD().equals("2")) {
						DC = d2.getBet();
						PJ = d2.getPrize();
					} else if (buy.getD().equals("3")) {
						DC = d3.getBet();
						PJ = d3.getPrize();
					} else if (buy.getD().equals("4")) {
						DC = d4.getBet();
						PJ = d4.getPrize();
					}
				}else{
					if (buy.getD().equals("2")) {
						DC = ConfigG.getDC2();
						PJ = ConfigG.getPJ2();
					} else if (buy.getD().equals("3")) {
						DC = ConfigG.getDC3();
						PJ = ConfigG.getPJ3();
					} else if (buy.getD().equals("4")) {
						DC = ConfigG.getDC4();
						PJ = ConfigG.getPJ4();
					}
				}
	
				
				// get is truncated toward zero, while cost is DC percent of the total, rounded; a
				// total of 100 with DC 12.5 gives Math.round(12.5) = 13.
				int get = (int) (lotteryMoney * PJ);
				int cost = (int)Math.round(buy.TotalPrice() * DC / 100.0);
				
				TextView textViewGetT = (TextView) findViewById(R.id.textViewGetT);
				TextView textViewCostT = (TextView) findViewById(R.id.textViewCostT);
				TextView textViewSumT = (TextView) findViewById(R.id.textViewSumT);
				
				textViewGetT.setText(get + " = " + lotteryMoney +  " * " +  PJ);
				textViewCostT.setText(cost + " = " + buy.TotalPrice() + " * " +  DC + " / 100  ");
				textViewSumT.setText(get - cost + " = " + get +  " - " +  cost);
				
				// A positive net is shown in red; zero or negative in blue.
				if(get - cost > 0){
					textViewSumT.setTextColor(Color.RED);
				}else{
					textViewSumT.setTextColor(Color.BLUE);
				}
			}else{
				textViewLotteryM.setText(R.string.String_Cho_Xo_So);
			}
			// An empty result string always shows the waiting text; parsing it fails above, so
			// lotteryCompLength is 0 in that case anyway.
			if(lot.equals("")){
				textViewLotteryM.setText(R.string.String_Cho_Xo_So);
			}
			ImageView imageViewDel = (ImageView) findViewById(R.id.imageViewDel);
			imageViewDel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Removes the rows added by an earlier setBuyNum call and starts a fresh list, so rows are
	 * never stacked twice.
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
	 * Fills rows of clum cells, inflating layout view_buy_num10 or view_buy_num5 by name; any
	 * redioD other than 1 or 2 keeps 10 per row.
	 */
	public void setBuyNum(int redioD, ArrayList<String> buyNum) {
		LinearLayout linearLayoutBall = (LinearLayout) findViewById(R.id.linearLayoutBall);
		clearBuyNumViewArr();
		
		//numbers per row
		int clum = 10;
		if (redioD != 0) {
			if (redioD == 1) {
				clum = 5;
			} else if (redioD == 2) {
				clum = 5;
			}
		}
		
		int c = 0;
		for (String s : buyNum) {
			c++;
			View itemView;
			// A new row starts at the first number and after every full row (c = 1, clum + 1, 2 *
			// clum + 1, and so on); other numbers go into the last row added.
			if (c % clum == 1) {
				int id = getResources().getIdentifier("view_buy_num" + clum, "layout", getApplicationContext().getPackageName());
				itemView = LayoutInflater.from(this).inflate(id, null, false);
				BuyNumView.add(itemView);
				linearLayoutBall.addView(itemView);
			} else {
				itemView = BuyNumView.get(BuyNumView.size() - 1);
			}
			// Cells are found by id "Num" plus c % clum, so the last number of a row lands in
			// Num0; with clum 5, numbers 1 to 5 fill Num1 to Num4 and then Num0.
			int id = getResources().getIdentifier("Num" + c % clum, "id", getApplicationContext().getPackageName());
			TextView t = (TextView) itemView.findViewById(id);
			t.setText(s);
		}
	}
}
