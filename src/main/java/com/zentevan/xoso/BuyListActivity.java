/*
 * Shows the user's stored bets grouped by date in an expandable list and keeps that local store in
 * step with the server. On the first window focus after creation it draws the list from
 * ManageBuyList and queues a GET job for bet data. The GetEvent reply to that job is merged into
 * the store, and its newest date and number are saved to the user config as the next request's
 * cursor. After a parsed bet reply, the lottery-result request is queued and its reply is merged
 * the same way. Tapping a row opens a detail screen picked from the bet's fields, and a returned
 * "isRefresh" flag redraws the list with the current filter.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.path.android.jobqueue.JobManager;
import com.zentevan.lib.NetworkUtil.NetworkUtil;
import com.zentevan.lib.project.Enum.ClassType;
import com.zentevan.lib.project.Enum.GetEnum;
import com.zentevan.lib.project.evenBus.GcmEvent;
import com.zentevan.lib.project.evenBus.GetEvent;
import com.zentevan.lib.project.evenBus.LogoutEvent;
import com.zentevan.lib.project.evenBus.PostEvent;
import com.zentevan.lib.project.gson.Buy;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.gson.ConfigUser;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.job.GetJob;
import com.zentevan.lib.project.manager.save.ManageBuyList;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.ManagerConfigUser;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.app.ThreeX;
import com.zentevan.xoso.dialog.DialogGcm;
import com.zentevan.xoso.dialog.DiloagHttpLoading;
import com.zentevan.xoso.listview.ListExpandableBuy;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyListActivity extends Activity {

	private static final String TAG = "BuyListActivity";
	
	private Reg reg;
	
	private JobManager jobManager;
	
	/**
	 * Set in onCreate and cleared on the first focus gain, so the server load runs once per
	 * instance rather than on every focus change.
	 */
	boolean isCreat = false;

	/**
	 * Request code for the detail screens; onActivityResult only reacts to this value.
	 */
	protected static final int DETAIL = 0;

	/**
	 * Passed unchanged to the list adapter; nothing in this class changes it.
	 */
	private boolean switchListType = true;
	
	/**
	 * ShowListData reassigns this on every call, so later redraws keep whatever filter was last
	 * shown.
	 */
	String FilterString = null; //!=null:过滤数据，=null：显示全部数据
	
	int check=0;
	
	/**
	 * Written by ShowListData from ManageBuyList.getLastdate() and read by DelLast; an empty
	 * string means there is no date to offer for deletion. Being static, it is shared by all
	 * instances of this screen.
	 */
	private static String LastDate = "";
	/**
	 * True only between onStart and onStop; the event handlers skip their work while it is false.
	 */
	private boolean isActive = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_list);

		jobManager = new JobManager(this);

		// Must stay paired with the unregister in onDestroy; the onEventMainThread methods receive
		// their events on the main thread.
		EventBus.getDefault().register(this);

		isCreat = true;
		
		regm = RegManager.getInstance(this);
		// The user id and api key read here are reused by both server requests.
		reg = regm.getRegData();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DialogGcm.onWindowFocusChanged(this, hasFocus);

		// Later focus gains, such as returning from a detail screen or closing a dialog, do not
		// repeat the server load.
		if (isCreat && hasFocus) {
			isCreat = false;

			ManageBuyList mbl = ManageBuyList.getInstance(this);
			ArrayList<String> nl = new ArrayList<String>();
			nl.add(getResources().getString(R.string.String_All));

			ArrayList<String> nlnew = mbl.getNoteList(); //留言列表
			if(nlnew.size()>0){
				nl.addAll(nlnew);
			}
		
			//显示列表数据
			ShowListData(null);
			//getBuyListData
			getBuyListData();
		}
	}	
	
	
	//如果是从投注详情Activity返回，则更新数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DETAIL:
			// A result with no Intent or no extras throws here; the exception is swallowed and the
			// list is left as it is.
			try {
				Bundle bundle = data.getExtras();
				if (bundle.getBoolean("isRefresh")){
					ShowListData(FilterString);
				}
			} catch (Exception e) {				
			}
			break;
		}		
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		
		isActive = true;
	}
	
	@Override
	public void onResume(){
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

		if(event.getCmd() == ClassType.GCM_CMD_TEST){
			
		} else if(event.getCmd() == ClassType.GCM_CMD_SHOW_MESSAGE){
				//GCM 留言， call Dialog
				DialogGcm.showGcm(this, null);
			}
	}
	
	public void onEventMainThread(LogoutEvent event) {
		finish();
	}	

	public void onEventMainThread(final PostEvent event) {
	
		// Only closes the loading dialog; POST replies carry nothing this screen stores.
		if(isActive){
			DiloagHttpLoading.dismiss();
		}
	}	

	public void onEventMainThread(final GetEvent event) {
		
		// The whole GET reply is ignored while the screen is stopped, including the chained
		// lottery request below.
		if(isActive){
			DiloagHttpLoading.dismiss();
		
		if(event.getType() == GetEnum.getBuyListData){
			try {
				JSONObject ja = new JSONObject(event.getResult());

				// rtc:=return code (true/false), err_type(err type)
				if(ja.optBoolean("rtc")){
					String lastDate = "";
					String lastNo = "";
					
					ManageBuyList mbl = ManageBuyList.getInstance(this);
					
					JSONArray jda = ja.optJSONArray("data");
					// Each item is parsed with Gson, flagged as server data and handed to
					// ManageBuyList before the cursor is updated.
					for(int i=0; i<jda.length();i++){
						Gson gson = new Gson();
						Buy b = gson.fromJson(jda.optString(i), Buy.class);
						b.setServerData(true);
						
						//insert buy list
						mbl.setBuy(b);
							
						//取最新日期和最大号码
						if(lastDate.compareTo(b.getDate()) < 0){
							lastDate = b.getDate();
							// A strictly newer date resets the number to this item's number, so
							// the cursor always pairs the newest date with a number from that
							// date.
							lastNo = b.getNo();
						} else if(lastDate.compareTo(b.getDate()) == 0){
							// An equal date compares numbers as integers, not strings: numbers "7"
							// then "12" give 7 < 12, so lastNo becomes "12", whereas string order
							// would keep "7".
							if(lastNo.equals("")){
								lastNo="0";
							}
							int lno = Integer.parseInt(lastNo);
							int bno = Integer.parseInt(b.getNo());
							if(lno < bno){
								lastNo = b.getNo();
							}
						}							
					}
					
					//update check buy list data date and no
					ManagerConfigUser mcu = ManagerConfigUser.getInstance(this);
					ConfigUser cu = mcu.getConfigUser();

					//update check server data date and no
					ManagerConfigData mcd = ManagerConfigData.getInstance(this);
					ConfigG cg = mcd.getConfigG();
					
					// With an empty data array both values stay empty, so the saved cursor is kept
					// and the next request sends the same values again.
					if(!lastDate.equals("")){
						cu.setBuyListDate(lastDate);											
					}
					if(!lastNo.equals("")){
						cu.setBuyListNo(Integer.parseInt(lastNo));											
					}
					
					//下单日期
					cg.setOrderDate(ja.optString("date"));
					// The order dates are stored from every successful reply, even one with no
					// data rows.
					cg.setOrderDateMemBac(ja.optString("date_membac"));
					
					// Both configs are written before the redraw, so the next request already uses
					// the new cursor.
					mcd.setData(cg);
					mcu.setData(cu);
					
					// The list is only redrawn when rows arrived, which avoids rebuilding the
					// adapter for nothing.
					if(jda.length()>0){
						//显示列表数据
						ShowListData(FilterString);
					}
				} else {
					int err_type = ja.optInt("err_type");
					// On a login error this screen opens LoginActivity and finishes, but the error
					// toast below is still shown.
					if(err_type==ClassType.PHP_ERROR_LOGIN_API_ERROR){
						//go to Login Activity
						Intent intent = new Intent();
						intent.setClass(BuyListActivity.this, LoginActivity.class);
						startActivity(intent);
						BuyListActivity.this.finish();
						}

					String msg =ClassType.getErrorMsg(ja.optInt("err_type"));
					Toast.makeText(this, msg,  Toast.LENGTH_LONG).show();
				}
				
				// Runs after both success and error replies, but a JSONException skips it, so the
				// lottery data is then not requested.
				getLotteryListData();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		} else if(event.getType() == GetEnum.getLotteryListData){
			try {
				JSONObject ja = new JSONObject(event.getResult());

				// rtc:=return code (true/false), err_type(err type)
				if(ja.optBoolean("rtc")){
					String lastDate = "";
					String lastNo = "";
					
					ManageBuyList mbl = ManageBuyList.getInstance(this);
					
					JSONArray jda = ja.optJSONArray("data");
					for(int i=0; i<jda.length();i++){
						Gson gson = new Gson();
						Buy b = gson.fromJson(jda.optString(i), Buy.class);
						b.setServerData(true);
						
						//insert buy list
						mbl.setBuy(b);
							
						//取最新日期和最大号码
						if(lastDate.compareTo(b.getDate()) < 0){
							lastDate = b.getDate();
							// The lottery cursor uses the lottery number, not the bet number used
							// for the bet cursor.
							lastNo = b.getLotteryNo();
						} else if(lastDate.compareTo(b.getDate()) == 0){
							String lotteryNo = b.getLotteryNo();
							if(lastNo.equals("")){
								lastNo="0";
							}
							// Empty lottery numbers count as 0: with lastNo "" and lotteryNo "",
							// both become 0, 0 < 0 is false, and lastNo stays "0".
							if(lotteryNo.equals("")){
								lotteryNo="0";
							}
							int lno = Integer.parseInt(lastNo);
							int bno = Integer.parseInt(lotteryNo);
							if(lno < bno){
								lastNo = b.getLotteryNo();
							}
						}							
					}

					//update check lottery list data date and no
					ManagerConfigUser mcu = ManagerConfigUser.getInstance(this);
					ConfigUser cu = mcu.getConfigUser();

					ManagerConfigData mcd = ManagerConfigData.getInstance(this);
					ConfigG cg = mcd.getConfigG();
					
					if(!lastDate.equals("")){
						cu.setLotteryListDate(lastDate);											
					}
					if(!lastNo.equals("")){
						cu.setLotteryListNo(Integer.parseInt(lastNo));											
					}
					
					// The global config is written back unchanged here; only the user config
					// carries new values from this reply.
					mcd.setData(cg);
					mcu.setData(cu);
					
					if(jda.length()>0){
						//显示列表数据
						ShowListData(FilterString);
					}
				} else {
					int err_type = ja.optInt("err_type");
					if(err_type==ClassType.PHP_ERROR_LOGIN_API_ERROR){
						//go to Login Activity
						Intent intent = new Intent();
						intent.setClass(BuyListActivity.this, LoginActivity.class);
						startActivity(intent);
						BuyListActivity.this.finish();
						}

					String msg =ClassType.getErrorMsg(ja.optInt("err_type"));
					Toast.makeText(this, msg,  Toast.LENGTH_LONG).show();
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
		}
	}		
	
	/**
	 * Opens the registration screen and closes this one, so Back does not return here.
	 */
	public void gotoReg(View v){
		Intent intent = new Intent();
		intent.setClass(BuyListActivity.this, ReigsterActivity.class);
		startActivity(intent);
		
		finish();
	}	
	
	public void Cancel(View v){
		finish();
	}

	
	/**
	 * Does nothing when LastDate is empty; otherwise asks for confirmation, then removes that
	 * date's rows and redraws with the current filter.
	 */
	public void DelLast(View v){
		ManageBuyList mbl = ManageBuyList.getInstance(this);
		
		if(!LastDate.equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String Alert_Delete_Msg = getResources().getString(R.string.Alert_Delete_Msg);
			builder.setMessage(Alert_Delete_Msg + " " + LastDate +"?");
			builder.setTitle(R.string.Alert_Delete_Title);

			builder.setNegativeButton(R.string.Btn_Cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.setPositiveButton(R.string.Btn_Submit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();			
				mbl.RemoveDateData(LastDate);
				//显示列表数据
				ShowListData(FilterString);
				}
			});		
			builder.create().show();		
		}
	}

	/**
	 * Builds a GET URL with the saved credentials, the device's ANDROID_ID and the bet cursor
	 * saved from the previous reply. The result comes back as a GetEvent of type getBuyListData.
	 */
	public void getBuyListData(){
		//获取会员的下注列表最新更新日期和单号
		ManagerConfigUser mcu = ManagerConfigUser.getInstance(this);
		ConfigUser cu = mcu.getConfigUser();
		
		String user_id = reg.getUser_id();
		String api_key = reg.getApi_key();
		
		// When the connectivity check fails no job is queued, so no reply arrives and the lottery
		// request is not chained either.
		if (NetworkUtil.checkInternetConnection(BuyListActivity.this, true, R.string.Toast_Open_Network)) {
			String android_id = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			String url  = getResources().getString(R.string.app_api_path) + "getBuyListData.php";
			url += "?user_id=" + user_id;
			url += "&api_key=" + api_key;
			url += "&android_id=" + android_id;
			url += "&buy_list_date=" + cu.getBuyListDate();
			url += "&buy_list_no=" + cu.getBuyListNo();
			
			jobManager.addJobInBackground(new GetJob(url, GetEnum.getBuyListData));
		}		
	}
	
	
	/**
	 * Works like getBuyListData but sends the lottery cursor; its reply is a GetEvent of type
	 * getLotteryListData.
	 */
	public void getLotteryListData(){
		//获取会员的开奖列表最新更新日期和单号
		ManagerConfigUser mcu = ManagerConfigUser.getInstance(ThreeX.getAppContext());
		ConfigUser cu = mcu.getConfigUser();
		
		String user_id = reg.getUser_id();
		String api_key = reg.getApi_key();
		
		if (NetworkUtil.checkInternetConnection(BuyListActivity.this, true, R.string.Toast_Open_Network)) {
			String android_id = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			String url  = getResources().getString(R.string.app_api_path) + "getLotteryListData.php";
			url += "?user_id=" + user_id;
			url += "&api_key=" + api_key;
			url += "&android_id=" + android_id;
			url += "&lottery_list_date=" + cu.getLotteryListDate();
			url += "&lottery_list_no=" + cu.getLotteryListNo();
			
			jobManager.addJobInBackground(new GetJob(url, GetEnum.getLotteryListData));
		}		
	}		
	
	
	private RegManager regm;

	//显示列表数据
	public void ShowListData(String filterNote){
		FilterString = filterNote;
	
		String Alert_Delete_Title = getResources().getString(R.string.Alert_Delete_Title);
		
		final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

		ManageBuyList mbl = ManageBuyList.getInstance(this);
		final ArrayList<ArrayList<Buy>> al = mbl.getDateAllData(filterNote);
		
		// The click listener reads from the same list given to the adapter, so group and child
		// positions map directly onto it.
		final ArrayList<ArrayList<Buy>> fal = al;
					
		ListExpandableBuy lb = new ListExpandableBuy(BuyListActivity.this, R.id.expandableListView, al, switchListType);
		expandableListView.setAdapter(lb);
		
		
		//点击子项
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, 
						final int childPosition, long id) {
					
					final Buy b = fal.get(groupPosition).get(childPosition);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Buy", b.toJsonString());
					intent.putExtras(bundle);

					
					// Rows with DT "D" split two ways and all other rows split three ways. The
					// types treated as southern are the empty string, "MemNam" and the escaped
					// southern name; any other type counts as northern unless it matches the
					// R.string.String_Mien_Trung text.
					if(b.getDT().equals("D")){
						if(!b.getType().equals("") && !b.getType().equals("MemNam") && !b.getType().equals("Mi\u1ec1n Nam")){
							// 會員北
							intent.setClass(BuyListActivity.this, BuyDetailMemBacActivity.class);
						} else {
							intent.setClass(BuyListActivity.this, BuyDetailActivity.class);							
						}
					} else {
						if(!b.getType().equals("") && !b.getType().equals("MemNam") && !b.getType().equals("Mi\u1ec1n Nam")){
							if(b.getType().equals(getResources().getString(R.string.String_Mien_Trung))){
								//中部
								intent.setClass(BuyListActivity.this, BuyDetailTMienTurnActivity.class);							
							} else {
								//北部
								intent.setClass(BuyListActivity.this, BuyDetailTMienBacActivity.class);
							}
						} else {
							//南部
							intent.setClass(BuyListActivity.this, BuyDetailTMienNamActivity.class);
						}
					}
					
					startActivityForResult(intent, DETAIL);
					
					// Returning false leaves the click reported as not consumed.
					return false;
				}
			});
		
		// Today's date as zero-padded year-month-day, so comparing strings puts dates in time
		// order as long as LastDate uses the same format.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date current = new Date();
		String today = sdFormat.format(current);

		Button buttonDelDate = (Button) findViewById(R.id.buttonDelDate);
		
		LastDate = mbl.getLastdate();
		
		// The delete button appears only for a non-empty date strictly before today; a date equal
		// to today hides it.
		if(!LastDate.equals("") && LastDate.compareTo(today) < 0){
			buttonDelDate.setVisibility(Button.VISIBLE);
			buttonDelDate.setText(Alert_Delete_Title + " "+ LastDate);	
		}else{
			buttonDelDate.setVisibility(Button.GONE);
		}
	}	
}
