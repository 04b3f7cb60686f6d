/*
 * Shows one saved bet, passed as JSON in the "Buy" intent extra, and lets the user cancel it.
 * onCreate loads registration, global config and user config and parses the Buy. ShowDetail fills
 * the screen on the first window focus after creation: number rows via setBuyNum, company check
 * boxes, winning numbers, per-company results and a payout/cost summary. CancelBuy asks for
 * confirmation, then queues a PostJob tagged with this activity's toString. The reply comes back
 * as a PostEvent on the main thread; on success the Buy and user config are saved and the activity
 * finishes with an isRefresh result.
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

public class BuyDetailTMienTurnActivity extends Activity{
		private static final String TAG = BuyDetailTMienTurnActivity.class.getSimpleName();
		private JobManager jobManager;
		/**
		 * Set in onCreate and cleared on the first focus gain, so ShowDetail runs once per
		 * creation, after the layout is attached to a window.
		 */
		boolean isCreat = false;
		private Reg reg;
		private RegManager regm;
		private ConfigG ConfigG;
		private ManagerConfigData mcd;
		private ManagerConfigUser mcu;
		private ConfigUser cu;
		Buy buy;
		private Buy SubmitBuy;
		/**
		 * Key read from the CompAll JSON object to get the company list that fills the check
		 * boxes.
		 */
		private String M_Arae = "mien_trung";
		private int openCnt = 18;
		private boolean isActive = false;
		ArrayList<String> buyNum = new ArrayList<String>();
		/**
		 * Holds each row view inflated by setBuyNum, so clearBuyNumViewArr removes exactly those
		 * rows from linearLayoutBall and no other child.
		 */
		private ArrayList<View> BuyNumView = new ArrayList<View>();
		@Override
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_buy_detail_tmien_turn);
			jobManager = new JobManager(this);
			EventBus.getDefault().register(this);
			isCreat = true;
			regm = RegManager.getInstance(this);
			reg = regm.getRegData();
			mcd = ManagerConfigData.getInstance(this);
			ConfigG = mcd.getConfigG();
			mcu = ManagerConfigUser.getInstance(this);
			cu = mcu.getConfigUser();
			// getExtras() must be non-null and "Buy" must hold JSON that Buy.toClass accepts;
			// every display and cancel step reads this buy.
			buy = Buy.toClass(getIntent().getExtras().getString("Buy"));
			
		}
		@Override
		public void onWindowFocusChanged(boolean hasFocus){
			// Forwarded on every focus change, before the one-time detail setup below.
			DialogGcm.onWindowFocusChanged(this, hasFocus);
			if(isCreat && hasFocus){
				isCreat = false;
				ShowDetail();
			}
		}
	
		@Override
		public void onStart(){
			super.onStart();
			isActive = true;
		}
		
		@Override
		public void onResume(){
			super.onResume();
			
		}
		
		@Override
		public void onStop(){
			super.onStop();
			isActive = false;
		}

		@Override
		protected void onDestroy(){
			super.onDestroy();
			// After unregistering, no GcmEvent or PostEvent is delivered to this destroyed
			// instance.
			EventBus.getDefault().unregister(this);
			jobManager.stop();
		}
		
		public void onEventMainThread(GcmEvent event){
			int cmd = event.getCmd();
			if(cmd == ClassType.GCM_CMD_SHOW_MESSAGE){
				DialogGcm.showGcm(this, null);
			}
	    }

		@SuppressWarnings("unused")
		public void onEventMainThread(PostEvent event){
			// While the activity is stopped, only the reply to its own request is handled. isActive
			// is true only between onStart and onStop.
			if(!isActive && !toString().equals(event.getReturnStr())){
				return;
			}
			// Dismissed for every event that passes the filter above, including post types other
			// than set_buy_cancel.
			DiloagHttpLoading.dismiss();
			PostEnum type = event.getType(); 
			if(type == PostEnum.set_buy_cancel){
				try {
					JSONObject j = new JSONObject(event.getResult());
					// rtc true means the cancel was accepted: the returned CancelDateTime goes on
					// the buy, the buy is written back to ManageBuyList, BuyBallD adjusts the user
					// config, and RESULT_OK with isRefresh true is returned to the caller.
					if(j.optBoolean("rtc")){
						String CancelDateTime = j.optString("CancelDateTime");
						buy.setCancelDateTime(CancelDateTime);
						ManageBuyList mbl = ManageBuyList.getInstance(this);
						mbl.setBuy(buy);
						BuyBallD bbd = new BuyBallD(this);
						cu = bbd.setBuyDataCancel(cu,buy);
						mcu.setData(cu);
						
		            	Intent i = new Intent();
		            	Bundle b = new Bundle();
						b.putBoolean("isRefresh", true);
						i.putExtras(b);
		            	this.setResult(Activity.RESULT_OK, i);
		            	finish();
						
					}else{
						// A login API error opens LoginActivity and the two buy-time/date errors
						// just close; the error toast below still runs in every failure branch
						// because it follows the if chain.
						int err_type = j.optInt("err_type"); 
						if(err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR){
							Intent intent = new Intent();
							intent.setClass(this,LoginActivity.class);
							startActivity(intent);
							finish();
						}else if(err_type == ClassType.PHP_ERROR_NOT_BUY_TIME || err_type == ClassType.PHP_ERROR_BUY_DATE){
							finish();
						}
						String msg = ClassType.getErrorMsg(j.optInt("err_type"));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
        
		public void Cancel(View v){
			finish() ;
		}
		
		public void CancelBuy(View v){
			// Confirmation shows the buy number; only the positive button sends a request, the
			// negative one just closes the dialog.
			AlertDialog.Builder builder  =  new  AlertDialog.Builder( this );
			String Alert_Delete_Msg = this.getResources().getString(R.string.Alert_Delete_Msg);
			builder.setMessage(Alert_Delete_Msg + " " + buy.getNo() + "?") ;
			builder.setTitle(R.string.Alert_Delete_Title) ;
			builder.setNegativeButton(R.string.Btn_Cancel, new  DialogInterface.OnClickListener(){
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss() ;
			            }
			        });
			builder.setPositiveButton(R.string.Btn_Submit, new  DialogInterface.OnClickListener(){
				public  void  onClick(DialogInterface  dialog, int  which){
					dialog.dismiss();
					String user_id = reg.getUser_id();
					String api_key = reg.getApi_key();
					// The loading dialog is shown only when the network check passes.
					if(NetworkUtil.checkInternetConnection(BuyDetailTMienTurnActivity.this,true,R.string.Toast_Open_Network)){
						DiloagHttpLoading.show(BuyDetailTMienTurnActivity.this);
						// ANDROID_ID travels with user_id and api_key, and the whole buy is
						// serialized by Gson into a string under "data".
						String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
						String url = getResources().getString(R.string.app_api_path) + "set_buy_cancel_memturn.php";
						Gson gson = new Gson();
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
						// The toString tag is what onEventMainThread compares with getReturnStr,
						// so this reply is still handled while the activity is stopped.
						jobManager.addJobInBackground(new PostJob(url,paramsJson,PostEnum.set_buy_cancel,BuyDetailTMienTurnActivity.this.toString()));
					}
					}});
			builder.create().show();
		}
		
		/**
		 * Each JSON section has its own try block, so a parse failure in one section leaves the
		 * other sections filled.
		 */
		private void ShowDetail(){
			int buyCompLength = 0,lotteryCompLength = 0;
			TextView textViewDate = (TextView)findViewById(R.id.textViewDate);
			TextView textViewBuyNo = (TextView)findViewById(R.id.textViewBuyNo);
			EditText editTextBuy2 = (EditText)findViewById(R.id.editTextBuy2);
			TextView textViewTotal = (TextView)findViewById(R.id.textViewTotal);
			TextView textViewLotteryM = (TextView)findViewById(R.id.textViewLotteryM);
			//buy detail
			try {
				ArrayList<String> buyNum = new ArrayList<String>();
				JSONArray jnum = new JSONArray(buy.getNum());
				for(int i=0;i<jnum.length();i++){
					buyNum.add(i,jnum.optString(i));
				}
				// getD must be a numeric string; values "2", "3" and "4" become 0, 1 and 2, which
				// setBuyNum turns into 10, 5 and 5 cells per row.
				setBuyNum(Integer.parseInt(buy.getD()) - 2,buyNum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			textViewDate.setText(buy.getDate());
			textViewBuyNo.setText(buy.getNo() + "");
			editTextBuy2.setText(buy.getBuy2());
			textViewTotal.setText(buy.TotalPrice() + "");
			try {
				JSONObject CompAll = new JSONObject(buy.getCompAll());
				JSONArray Jmien_trung = CompAll.optJSONArray(M_Arae);
				// Each bought company is wrapped in commas, e.g. ["A","B"] gives ",A,B,", so the
				// indexOf test on ",comp," matches whole names only and not a name inside another.
				String CompStr = ",";
				try {
					JSONArray jomp = new JSONArray(buy.getComp());
					buyCompLength = jomp.length() ;
					for(int i=0;i<jomp.length();i++){
						CompStr += jomp.optString(i) + ",";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Up to four boxes, check_box1 to check_box4, are found by resource name; a box
				// beyond the company count is hidden.
				for(int i = 0;i<4;i++){
					if(i<Jmien_trung.length()){
						int id = getResources().getIdentifier("check_box" + (i+1), "id", getPackageName());
						View clickV = findViewById(id);
						clickV.setVisibility(View.VISIBLE);
						TextView tvc = (TextView)clickV.findViewById(R.id.textViewComp);
						ImageView ivc = (ImageView)clickV.findViewById(R.id.imageViewCheck);
						String comp = Jmien_trung.optString(i);
						tvc.setText(comp);
						if(CompStr.indexOf("," + comp +",")>= 0){
							ivc.setImageResource(R.raw.sel_o);
						}else{
							ivc.setImageResource(R.raw.sel_n);
						}
					}else{
						int id = getResources().getIdentifier("check_box" + (i+1), "id", getPackageName());
						View clickV = findViewById(id);
						clickV.setVisibility(View.GONE);
					}
				}
				int maxCnt = Jmien_trung.length();
				// Rows from the company count up to index 3 are hidden, e.g. two companies hide
				// lineLayout3 and lineLayout4.
				for(int i = maxCnt;i<4;i++){
					int id = getResources().getIdentifier("lineLayout"+(i+1), "id", getPackageName());
					View lineLayout = findViewById(id);
					lineLayout.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//Win Number
			String winNum = buy.getWin_number();
			try {
				JSONArray jaWN = new JSONArray(winNum);
				String lottery = "";
				for(int i = 0 ; i< jaWN.length();i++){
					// Winning numbers are joined with a trailing comma, e.g. ["12","34"] shows
					// "12,34,".
					lottery += jaWN.optString(i) + ",";
				}
				TextView textViewWinNumberV = (TextView)findViewById(R.id.textViewWinNumberV);
				textViewWinNumberV.setText(lottery);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			//lottery
			String lot = buy.getLottery();
			int lotteryMoney = buy.getLotteryTotal();
			try {
				JSONObject jobj = new JSONObject(lot);
				int index = 0 ;
				// Counts every key in the lottery object, including companies whose "All" array is
				// empty; compared later against buyCompLength.
				lotteryCompLength = jobj.length();
				if(jobj.length()>0){
					@SuppressWarnings("rawtypes")
					Iterator keys = jobj.keys();
					while(keys.hasNext())
						{
							String CompName = (String)keys.next();
							if(jobj.get(CompName) instanceof JSONObject)
	                        {
								JSONObject jcomp = jobj.optJSONObject(CompName);
								JSONArray ja = jcomp.optJSONArray("All");
								String lottery = "";
								// index rises only for companies with a non-empty "All", so
								// layoutComp1, layoutComp2 and so on are filled without gaps.
								if(ja.length()>0){
									index++;
									// Numbers are listed only when DT is "T", with the last comma
									// cut off; otherwise only the company name is shown and the
									// lottery text stays empty.
									if(buy.getDT().equals("T")){
										for(int i = 0 ; i< ja.length();i++){
											lottery += ja.optString(i) + ",";
										}
										lottery = lottery.substring(0, lottery.length()-1);
									}
									int layoutComp_id = getResources().getIdentifier("layoutComp"+index, "id", "com.zentevan.xoso");
									int textViewComp_id = getResources().getIdentifier("textViewComp"+index, "id", "com.zentevan.xoso");
									int textViewLottery_id = getResources().getIdentifier("textViewLottery"+index, "id", "com.zentevan.xoso");
									LinearLayout layoutComp = (LinearLayout)findViewById(layoutComp_id); 
									TextView textViewComp= (TextView)findViewById(textViewComp_id);
									TextView textViewLottery= (TextView)findViewById(textViewLottery_id);
									layoutComp.setVisibility(View.VISIBLE);
									textViewComp.setText(CompName);
									textViewLottery.setText(lottery);
								}
	                        }
						}
				}
			} catch (JSONException e) {
				
			}
				//get cost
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
				// Results appear only when the lottery covers at least as many companies as were
				// bought and at least one; e.g. two bought and one drawn keeps the waiting text.
				if(lotteryCompLength >= buyCompLength  && lotteryCompLength != 0){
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
					
					// Bet and prize rates come from the registration's D2/D3/D4 when all three are
					// non-empty (T1 and T2 are also read then), otherwise from ConfigG; DT "T"
					// picks by getTan "1" or "2", else by getD "2", "3" or "4", and any other
					// value leaves both at 0.
					if(!"".equals(reg.getD2()) && !"".equals(reg.getD3()) && !"".equals(reg.getD4())){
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
					// Example: lotteryMoney 3 with pj 80 gives get 240 (cast truncates);
					// TotalPrice 200 with dc 75 gives cost round(150.0) = 150; sum 90 is positive
					// and shown red, zero or less shows blue.
					int get = (int) (lotteryMoney*pj);
					int cost = (int) Math.round(buy.TotalPrice()*dc/100);
					TextView textViewGetT= (TextView)findViewById(R.id.textViewGetT);
					TextView textViewCostT= (TextView)findViewById(R.id.textViewCostT);
					TextView textViewSumT= (TextView)findViewById(R.id.textViewSumT);
					textViewGetT.setText(get + " = " + lotteryMoney + " * " + pj );
					textViewCostT.setText(cost + " = " + buy.TotalPrice() + " * " + dc + " / 100  ");
					textViewSumT.setText((get - cost) + " = " + get + " - " + cost);
					if(get - cost > 0){
						textViewSumT.setTextColor(Color.RED);
					}else{
						textViewSumT.setTextColor(Color.BLUE);
					}
					
				}else{
					textViewLotteryM.setText(R.string.String_Cho_Xo_So);
				}
				// An empty lottery string forces the waiting text even after result text was set
				// above.
				if(lot.equals("")){
					textViewLotteryM.setText(R.string.String_Cho_Xo_So);
				}
				// On this past-date branch the delete icon is hidden whether or not results were
				// shown.
				ImageView imageViewDel = (ImageView)findViewById(R.id.imageViewDel);
				imageViewDel.setVisibility(View.GONE);
				}
			
		}
		/**
		 * Removes only the rows this class added, then starts a fresh list for the next setBuyNum
		 * call.
		 */
		private void clearBuyNumViewArr(){
			LinearLayout linearLayoutBall = (LinearLayout) findViewById(R.id.linearLayoutBall);
			for(int i=0;i<BuyNumView.size();i++){
				View itemView = BuyNumView.get(i);
				linearLayoutBall.removeView(itemView);
			}
			BuyNumView = new ArrayList<View>();
		}
		/**
		 * Lays the numbers out in rows of clum cells, inflating the layout view_buy_num10 or
		 * view_buy_num5; the parameter buyNum shadows the field of the same name.
		 */
		public void setBuyNum(int redioD,ArrayList<String> buyNum){
			LinearLayout linearLayoutBall = (LinearLayout) findViewById(R.id.linearLayoutBall);
			int c = 0;
			clearBuyNumViewArr();
			int clum = 10;
			switch(redioD){
			case 0:
				clum = 10;
				break;
			case 1:
				clum = 5;
				break;
			case 2:
				clum = 5;
				break;
			default:
				clum = 10;
				break;
			}
			for(String s : buyNum)
			{
			    c++;
			    View itemView;
			    // A new row starts when c%clum is 1, i.e. at the 1st, 6th, 11th number with 5
			    // columns; other numbers go into the last row added.
			    if(c%clum == 1){
			    	int id = getResources().getIdentifier("view_buy_num" + clum, "layout", getApplicationContext().getPackageName());
			    	itemView = LayoutInflater.from(this).inflate(id, null, false);
			    	BuyNumView.add(itemView);
			    	linearLayoutBall.addView(itemView);
			    }else{
			    	itemView = BuyNumView.get(BuyNumView.size()-1);
			    }
			    // Cells are named by c%clum, so with 5 columns the numbers 1 to 5 land in Num1,
			    // Num2, Num3, Num4 and Num0.
			    int id = getResources().getIdentifier("Num" + c%clum, "id", getApplicationContext().getPackageName());
			    final TextView t = (TextView)itemView.findViewById(id); 
			    t.setText(s);
			}
		}
}
