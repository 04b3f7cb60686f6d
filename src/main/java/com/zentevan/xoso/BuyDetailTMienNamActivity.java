/*
 * Shows one saved southern-region lottery purchase, received as JSON in the "Buy" intent extra,
 * and lets the user cancel it. onCreate loads the registration, the global config and the user
 * config from their managers, and the first time the window gains focus ShowDetail fills every
 * view from the purchase. Cancelling asks for confirmation, then queues a PostJob tagged with this
 * activity's toString. The result is handled as a PostEvent on the main thread; on success it
 * stores the cancel time, saves the updated purchase and user config, and finishes with an
 * isRefresh result. The EventBus registration made in onCreate is removed in onDestroy, where the
 * job manager is also stopped.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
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

public class BuyDetailTMienNamActivity extends Activity {
	private static final String TAG = "BuyDetailTMienNamActivity";
	Buy buy;
	/**
	 * Set in onCreate and cleared on the first focus gain, so ShowDetail runs once per creation
	 * even though focus changes many times.
	 */
	boolean isCreat = false;
	private Buy SubmitBuy;
	/**
	 * Key into the purchase's CompAll JSON; the array under it lists the companies shown as check
	 * boxes.
	 */
	private String M_Arae = "mien_nam";
	private JobManager jobManager;
	private RegManager regm;
	private Reg reg;
	private ConfigUser cu;
	private ConfigG ConfigG;
	private ManagerConfigData mcd;
	private int openCnt = 18;
	private ManagerConfigUser mcu;
	/**
	 * True only between onStart and onStop; it gates which PostEvents are handled.
	 */
	private boolean isActive = false;
	
	ArrayList<String> buyNum = new ArrayList<String>();
	/**
	 * Rows inflated by setBuyNum, kept so that clearBuyNumViewArr can remove exactly those rows
	 * from the ball container.
	 */
	private ArrayList<View> BuyNumView = new ArrayList<View>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_detail_tmien_nam);
		// Each activity owns its own job queue, and onDestroy stops it.
		jobManager = new JobManager(this);
		// Registration lets the onEventMainThread overloads receive GcmEvent and PostEvent;
		// onDestroy undoes it.
		EventBus.getDefault().register(this);	
		isCreat = true;
		regm = RegManager.getInstance(this);
		reg = regm.getRegData();
		mcd = ManagerConfigData.getInstance(this);
		ConfigG = mcd.getConfigG();
	
		mcu = ManagerConfigUser.getInstance(this);
		cu = mcu.getConfigUser();
		// The intent must carry the purchase JSON under "Buy"; with no extras at all, getExtras()
		// returns null and this line throws.
		buy = Buy.toClass(getIntent().getExtras().getString("Buy"));
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Every focus change is forwarded before the one-time detail check below.
		DialogGcm.onWindowFocusChanged(this,hasFocus);
		if(isCreat && hasFocus){
			isCreat = false;
			ShowDetail();
		}
	}

	/////////////////////////////  Event Bus ///////////////////////////
	@Override
	public void onStart() {
		super.onStart();
		this.isActive = true;
	}

	@Override
	public void onResume() {
		super.onResume();	
	}

	@Override
	public void onStop() {
		super.onStop();
		this.isActive = false;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		jobManager.stop();
	}
	
	/**
	 * The test command is ignored; only the show-message command opens the GCM dialog.
	 */
	public void onEventMainThread(GcmEvent event) {
		int cmd = event.getCmd();
		if (cmd == ClassType.GCM_CMD_TEST) {	
		} else if(cmd == ClassType.GCM_CMD_SHOW_MESSAGE){
			DialogGcm.showGcm(this,null);
		}
	}	
	
	public void onEventMainThread(PostEvent event) {
		// Post results are handled between onStart and onStop. While the activity is stopped,
		// only the reply to its own request is handled.
		if (this.isActive || toString().equals(event.getReturnStr())) {
			DiloagHttpLoading.dismiss();
			final PostEnum nowType = event.getType();
			
			// Only cancel results are acted on; any other post type just dismisses the loading
			// dialog.
			if (nowType == PostEnum.set_buy_cancel) {
				try {
					JSONObject j = new JSONObject(event.getResult());
					
					// "rtc" true marks a successful cancel; the server's cancel time is copied
					// into the purchase before it is saved.
					if(j.optBoolean("rtc")){
						String CancelDateTime = j.optString("CancelDateTime");
						buy.setCancelDateTime(CancelDateTime);
						ManageBuyList mbl = ManageBuyList.getInstance(this);
						mbl.setBuy(buy);
						
						BuyBallD bbd = new BuyBallD(this);
						// The user config is recomputed to reflect the cancelled purchase and
						// persisted through the config manager.
						cu = bbd.setBuyDataCancel(cu,buy);
						mcu.setData(cu);
						Intent i = new Intent();
				    	Bundle b = new Bundle();
				    	b.putBoolean("isRefresh",true);
				    	i.putExtras(b);
				    	// The caller receives RESULT_OK with isRefresh=true so it can reload its
				    	// list.
				    	setResult(RESULT_OK,i);
				    	finish();
					}else{
						int err_type = j.optInt("err_type");
						// A login error opens LoginActivity, and a buy-time or buy-date error
						// closes this screen; in every failure branch the mapped error toast is
						// still shown, even after finish.
						if(err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR){
							Intent i = new Intent();
		                	i.setClass(this, LoginActivity.class);
		                	startActivity(i);
		                	finish();		
						}else if(err_type==ClassType.PHP_ERROR_NOT_BUY_TIME || err_type==ClassType.PHP_ERROR_BUY_DATE){
							finish();
						}	
						final String msg = ClassType.getErrorMsg(j.optInt("err_type"));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			}
		}
	}
	
	
	/////////////////////////////  Button Event ///////////////////////////
	public void Cancel(View v) {
    	finish();
    }
	
	public void CancelBuy(View v) {
    	// The confirmation names the purchase number; only the submit button sends the cancel
    	// request.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	final String Alert_Delete_Msg = getResources().getString(R.string.Alert_Delete_Msg);
    	builder.setMessage(Alert_Delete_Msg + " " + buy.getNo()+"?");
    	builder.setTitle(R.string.Alert_Delete_Title);
    	builder.setNegativeButton(R.string.Btn_Cancel, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 dialog.dismiss();
             }
        });
    	builder.setPositiveButton(R.string.Btn_Submit, new DialogInterface.OnClickListener() {
             
            public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
            	String user_id = reg.getUser_id();
    			String api_key = reg.getApi_key();
    			// Without a connection nothing is sent and no loading dialog is shown.
    			if (NetworkUtil.checkInternetConnection(BuyDetailTMienNamActivity.this, true, R.string.Toast_Open_Network)){
    				DiloagHttpLoading.show(BuyDetailTMienNamActivity.this);
    				String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);  
    				String url = getResources().getString(R.string.app_api_path) + "set_buy_cancel.php";
    				Gson gson = new Gson();
    				// The whole purchase is serialized with Gson and sent as a string inside the
    				// JSON params.
    				final String data = gson.toJson(buy);
    				JSONObject paramsJson = new JSONObject();
    				// A JSONException is only printed, and the job is still queued with whatever
    				// keys were already added.
    				try {
    					paramsJson.put("user_id",user_id);
    					paramsJson.put("api_key",api_key);
    					paramsJson.put("android_id",android_id);
    					paramsJson.put("data",data);						
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}					    
    				// Tagging the job with this activity's toString lets the PostEvent handler
    				// accept its own reply even while stopped.
    				jobManager.addJobInBackground( new PostJob(url,paramsJson,PostEnum.set_buy_cancel,BuyDetailTMienNamActivity.this.toString()));
    			}
            }
        });
        AlertDialog dialog = builder.create();
	    dialog.show();
    }
	
	/////////////////////////////  Method ///////////////////////////
	private void ShowDetail(){
		    	
		TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
    	TextView textViewBuyNo = (TextView) findViewById(R.id.textViewBuyNo);
    	EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
    	TextView textViewTotal = (TextView) findViewById(R.id.textViewTotal);
    	TextView textViewLotteryM = (TextView) findViewById(R.id.textViewLotteryM);
    	int buyCompLength = 0;
    	int lotteryCompLength = 0;
    	try {    		
    		ArrayList<String> buyNum = new ArrayList<String>();
    		JSONArray jnum = new JSONArray(buy.getNum());
    		for(int i=0;i<jnum.length();i++){
    			buyNum.add(i,jnum.optString(i));
    		}
    		// getD() must be a number string; a digit count of 2, 3 or 4 becomes layout mode 0, 1
    		// or 2 for setBuyNum.
    		setBuyNum(Integer.parseInt(buy.getD())-2,buyNum);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}  
    	textViewDate.setText(buy.getDate());
    	textViewBuyNo.setText(buy.getNo() + "");
    	editTextBuy2.setText(buy.getBuy2());
    	textViewTotal.setText(buy.TotalPrice() + "");
    	
    	try {    		
			JSONObject CompAll = new JSONObject(buy.getCompAll());
			JSONArray Jmien_nam = CompAll.optJSONArray(M_Arae);
			// Commas on both ends let indexOf match whole names only: bought ["A","BC"] gives
			// ",A,BC,", so a company "B" does not match.
			String CompStr = ",";
			try {
				JSONArray jomp = new JSONArray(buy.getComp());
				// Number of companies bought, compared later with the number that already have
				// results.
				buyCompLength = jomp.length();
				for(int i=0;i<jomp.length();i++){
					CompStr += jomp.optString(i) + ",";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// There are four fixed check-box slots; slots beyond the region's company count are
			// hidden.
			for(int i=0;i<4;i++){
				if(i<Jmien_nam.length()){
					int    id = getResources().getIdentifier("check_box"+(i+1), "id", this.getPackageName());			    																		
					View  clickV = findViewById(id);
					clickV.setVisibility(View.VISIBLE);
					TextView tvc = (TextView)clickV.findViewById(R.id.textViewComp);
					ImageView ivc = (ImageView)clickV.findViewById(R.id.imageViewCheck);
					final String comp = Jmien_nam.optString(i);
					tvc.setText(comp);
					if(CompStr.indexOf("," + comp + ",")>=0){
						ivc.setImageResource(R.raw.sel_o);
					}else{
						ivc.setImageResource(R.raw.sel_n);						
					}
				}else{
					int    id = getResources().getIdentifier("check_box"+(i+1), "id", this.getPackageName());			    																		
					View  clickV = findViewById(id);
					clickV.setVisibility(View.GONE);
				}
			}
			
			int maxCnt = (Jmien_nam.length());
			//LineLayout
			for(int i=maxCnt;i<4;i++){
				int    id = getResources().getIdentifier("lineLayout"+(i+1), "id", this.getPackageName());			    																		
				View  lineLayout = findViewById(id);
				lineLayout.setVisibility(View.GONE);
			}			
						
			    
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
    	try {
			String WinNum = buy.getWin_number();
			JSONArray jaWN = new JSONArray(WinNum);
			String lottery = "";
			// Winning numbers are joined with a trailing comma, e.g. ["12","34"] shows "12,34,".
			for(int i=0;i<jaWN.length();i++){
				lottery += jaWN.optString(i) + ",";
			}
			TextView textViewWinNumberV = (TextView) findViewById(R.id.textViewWinNumberV);
			textViewWinNumberV.setText(lottery);			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
    	String lot = buy.getLottery();
    	    	
    	int lotteryMoney = buy.getLotteryTotal();
    	int index = 0;
    	try {    	
			JSONObject jobj = new JSONObject(lot);
			// Number of companies that have results; an empty or invalid string throws here and
			// leaves it 0.
			lotteryCompLength = jobj.length();
			if(jobj.length()>0){
				Iterator<?> keys = jobj.keys();			    
			    while (keys.hasNext()) {
			        String CompName = (String) keys.next();	
			        Log.d(TAG, CompName);
			        // Only object values count; index increases only for companies with a
			        // non-empty "All" array, so they fill layoutComp1, layoutComp2 and so on in
			        // key-iteration order.
			        if (jobj.get(CompName) instanceof JSONObject) {
			        	JSONObject jcomp = jobj.optJSONObject(CompName);
			        	JSONArray ja = jcomp.optJSONArray("All");
			        	String lottery = "";			        	
			        	if(ja.length()>0){
			        		index++;
			        		// Only for type "T" is the "All" list shown, joined without a trailing
			        		// comma; otherwise the company name appears with an empty result line.
			        		if(buy.getDT().equals("T")){
			        			for(int i=0;i<ja.length();i++){
				        			lottery += ja.optString(i) + ",";
		    	    			}
			        			lottery = lottery.substring(0, lottery.length()-1);
			        		}

					    	int layoutComp_id = getResources().getIdentifier("layoutComp" + index, "id", "com.zentevan.xoso");
					    	int textViewComp_id = getResources().getIdentifier("textViewComp" + index, "id", "com.zentevan.xoso");
					    	int textViewLottery_id = getResources().getIdentifier("textViewLottery" + index, "id", "com.zentevan.xoso");
					    	LinearLayout layoutComp = (LinearLayout)findViewById(layoutComp_id);
					    	TextView textViewComp = (TextView)findViewById(textViewComp_id);
					    	TextView textViewLottery = (TextView)findViewById(textViewLottery_id);
					    	layoutComp.setVisibility(View.VISIBLE);
					    	textViewComp.setText(CompName);
					    	textViewLottery.setText(lottery);
			        	}	

			        }
			        
			    }
			}
    	}catch(JSONException e){}
    	
    	
    	// Status precedence: a non-empty cancel time shows "Cancel" and hides delete; otherwise a
    	// purchase for the current global order date is still pending and can be deleted;
    	// otherwise results are evaluated.
    	if(!buy.getCancelDateTime().equals("")){
    		textViewLotteryM.setText("Cancel");
    		ImageView imageViewDel = (ImageView)findViewById(R.id.imageViewDel);
    		imageViewDel.setVisibility(View.GONE);	
    	}
    	else if(buy.getDate().equals(ConfigG.getOrderDate())){    		
    		textViewLotteryM.setText(R.string.String_Cho_Xo_So);
    		ImageView imageViewDel = (ImageView)findViewById(R.id.imageViewDel);
    		imageViewDel.setVisibility(View.VISIBLE);	
    	}else{	    		
    		// Results show only when every bought company has results: bought 2 with results for 2
    		// shows money, but results for 1 still shows the pending text.
    		if(lotteryCompLength>=buyCompLength && lotteryCompLength!=0){	    			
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
    			
    			double dc = 0;
    			double pj = 0;
    			// user-specific rates if registered, otherwise the global config
    			if(!"".equals(reg.getD2()) && !"".equals(reg.getD3()) && !"".equals(reg.getD4())){
    				final D234 d2 = D234.toClass(reg.getD2());
    				final D234 d3 = D234.toClass(reg.getD3());
    				final D234 d4 = D234.toClass(reg.getD4());
    				final D234 t1 = D234.toClass(reg.getT1());
    				final D234 t2 = D234.toClass(reg.getT2());
    				
        			// Type "T" picks rates by Tan 1 or 2, any other type by digit count 2, 3 or 4;
        			// any other value leaves both rates 0.
        			if(buy.getDT().equals("T")){
        				
        				if(buy.getTan().equals("1")){	    					
	    					dc = t1.getBet();
	    					pj = t1.getPrize();
	    				}else if(buy.getTan().equals("2")){
	    					dc = t2.getBet();
	    					pj = t2.getPrize();
	    				}        					
        			}else{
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
    					if(buy.getTan().equals("1")){	    					
	    					dc = ConfigG.getBT1();
	    					pj = ConfigG.getPT1();
	    				}else if(buy.getTan().equals("2")){
	    					dc = ConfigG.getBT2();
	    					pj = ConfigG.getPT2();
	    				}
        					
        			}else{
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
    			    			    				
    			// Example: winnings 100 with prize rate 70 gives get 7000 (the cast truncates);
    			// total 1000 with bet rate 75 gives cost round(750.0) = 750; the sum 6250 is shown
    			// in red, while zero or a loss is blue.
    			int get = (int)(lotteryMoney * pj);
    			int cost = (int)Math.round(buy.TotalPrice() * dc  / 100);
    			TextView textViewGetT = (TextView)findViewById(R.id.textViewGetT);
    			TextView textViewCostT = (TextView)findViewById(R.id.textViewCostT);
    			TextView textViewSumT = (TextView)findViewById(R.id.textViewSumT);
    			
    			textViewGetT.setText(get + " = " + lotteryMoney + " * " + pj);
    			textViewCostT.setText(cost + " = " + buy.TotalPrice() + " * " + dc + " / 100  ");
    			textViewSumT.setText((get - cost) + " = " + get + " - " + cost);

    			if(get - cost >0){
    				textViewSumT.setTextColor(Color.RED);
    			}else{
    				textViewSumT.setTextColor(Color.BLUE);
    			} 			
    			
    		}else{
    			textViewLotteryM.setText(R.string.String_Cho_Xo_So);
    		}    
    		// An empty result string always ends with the pending text.
    		if(lot.equals("")){
    			textViewLotteryM.setText(R.string.String_Cho_Xo_So);
    		}
    		// Past, non-cancelled purchases can no longer be deleted.
    		ImageView imageViewDel = (ImageView)findViewById(R.id.imageViewDel);
    		imageViewDel.setVisibility(View.GONE);
    	}
    	
    	

	}
	
	/**
	 * Removes only the rows this activity added, then starts a fresh list so stale views are not
	 * removed twice.
	 */
	private void clearBuyNumViewArr(){
		LinearLayout linearLayoutBall = (LinearLayout) findViewById(R.id.linearLayoutBall);
		for (int i=0; i < BuyNumView.size(); i++) {
	        View itemView = BuyNumView.get(i);
	        linearLayoutBall.removeView(itemView);
		}
		BuyNumView = new ArrayList<View>();
	}
		
	/**
	 * redioD 0 gives 10 numbers per row and 1 or 2 give 5; any other value keeps 10. Each row is
	 * inflated from the matching view_buy_num layout.
	 */
	public void setBuyNum(int redioD,ArrayList<String> buyNum) {
		LinearLayout linearLayoutBall = (LinearLayout) findViewById(R.id.linearLayoutBall);
		clearBuyNumViewArr();
		int clum = 10;
		if(redioD==0){					
			clum = 10;
		}else if(redioD==1){
			clum = 5;
		}else if(redioD==2){
			clum = 5;
		}
		View itemView = null;		
		int id;
		int c = 0;
		for(String s : buyNum){
			c = c + 1;
			// A new row starts whenever c % clum is 1. With 5 per row, c=1 and c=6 start rows, and
			// c=5 fills slot Num0, because 5 % 5 is 0.
			if(c % clum ==  1){
				id = getResources().getIdentifier("view_buy_num"+clum, "layout", getApplicationContext().getPackageName());
				itemView = LayoutInflater.from(this).inflate(id, null, false);
				BuyNumView.add(itemView);
				linearLayoutBall.addView(itemView);
			}else{
				itemView = BuyNumView.get(BuyNumView.size() -1);
			}	
			
			id = getResources().getIdentifier("Num"+c % clum, "id", getApplicationContext().getPackageName());
			TextView t = (TextView)itemView.findViewById(id);
			t.setText(s);
		}
		
	}
	
	
			
}
