/*
 * Lets the user pick 2-, 3- or 4-digit numbers, enter up to three bet amounts, see a running
 * total, and post the order to a server endpoint through a JobManager queue. Server replies come
 * back as EventBus events handled in the onEventMainThread overloads. onCreate loads the stored
 * registration and buy/user configs and registers on the bus, onResume fetches the current buy
 * number and date, and the first window focus attaches the amount listeners. The fields redioD,
 * buyNum, cb, cu, CompAll and SubmitBuy are shared by the input watchers, the total calculation,
 * Submit and the reply handlers.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zentevan.lib.project.manager.save.ManagerConfigBuyMemBac;
import com.zentevan.lib.project.manager.save.ManagerConfigUser;
import com.zentevan.lib.project.manager.save.MenuSaveManager;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.dialog.DialogBuyNum;
import com.zentevan.xoso.dialog.DialogGcm;
import com.zentevan.xoso.dialog.DiloagHttpLoading;
import com.zentevan.xoso.listview.ListAlertBuy;
import com.zentevan.xoso.listview.Utility;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for building and sending one order. Its state lives in fields, and views are looked up by
 * id on each use.
 */
public class BuyMemBacActivity extends Activity {
	private static final String TAG = "BuyMemBacActivity";
	/**
	 * True from onCreate until the window first gains focus, so the listeners in
	 * onWindowFocusChanged are attached only once.
	 */
	boolean isCreat = false;
	private JobManager jobManager ;
	private MenuSaveManager menuSaveManager;
	private ManagerConfigBuyMemBac mcb;
	private ManagerConfigUser mcu;
	private ConfigUser cu;
	private ConfigBuy cb;
	private RegManager regm;
	private Reg reg;
	/**
	 * Holds the last Buy assigned in Submit. The set_buy_membac reply handler merges it into the
	 * user config, so a success reply is applied to whatever order Submit assigned most recently.
	 */
	private Buy SubmitBuy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_mem_bac);
		// Each activity instance gets its own queue, and onDestroy stops it.
		jobManager = new JobManager(this);
		// Registration must come before any job is queued so that GET and POST results reach the
		// onEventMainThread handlers; onDestroy undoes it.
		EventBus.getDefault().register(BuyMemBacActivity.this);
		isCreat = true;
		menuSaveManager = MenuSaveManager.getInstance();
		regm = RegManager.getInstance(this);
		reg = regm.getRegData();
		mcb = ManagerConfigBuyMemBac.getInstance(this);
		cb = mcb.getConfigBuy();
		mcu = ManagerConfigUser.getInstance(this);
		cu = mcu.getConfigUser();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Compares today's yyyy-MM-dd date with the date held by MenuSaveManager and closes the
		// screen on a mismatch. finish only schedules the close, so the rest of onCreate still
		// runs.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		if(!MenuSaveManager.getDate().equals(date)){
			finish();
		}
		// All amount fields start empty, so this clears the number-entry field and makes it
		// unfocusable.
		checkEditNum();

		final EditText editTextAdd = (EditText) findViewById(R.id.editTextAdd);
		// Used by the watcher below to check each single number against the current order.
		bbd = new BuyBallD(this);
		// Splits typed digits into numbers of (redioD + 2) digits and adds each valid one to the list
		TextWatcher inputTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Entering numbers is refused while every amount field is empty or zero. The
				// setText("") re-enters this watcher with an empty string, which passes both
				// checks without effect.
				if(str.length() > 0){
					EditText editTextBuy1 = (EditText) findViewById(R.id.editTextBuy1);
					EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
					EditText editTextBuy3 = (EditText) findViewById(R.id.editTextBuy3);
					int b1 = 0;
					int b2 = 0;
					int b3 = 0;
					String bStr1 = editTextBuy1.getText().toString().trim();
					String bStr2 = editTextBuy2.getText().toString().trim();
					String bStr3 = editTextBuy3.getText().toString().trim();
					if(!bStr1.equals("")){
						b1 = Integer.parseInt(bStr1);
					}
					if(!bStr2.equals("")){
						b2 = Integer.parseInt(bStr2);
					}
					if(!bStr3.equals("")){
						b3 = Integer.parseInt(bStr3);
					}
					if(b1 == 0 && b2 == 0 && b3 == 0){
						editTextAdd.setText("");
						return;
					}
				}
				// Number length follows the digit mode: redioD 0 gives 2 digits, 1 gives 3 and 2
				// gives 4.
				int length = redioD + 2;
				if(str.length() >= length) {	
					// Only the leading chunk is examined. For example, with redioD 1 and "12345"
					// typed, num is "123" and the field is reset to "45", which is too short to
					// process until more digits arrive.
					String num = str.substring(0,length);
					String pattern = "\\d{"+(length)+"}";
					Pattern p = Pattern.compile(pattern);
					Matcher m = p.matcher(num);
					// A duplicate or a chunk containing non-digits is not added but is still cut
					// off the field below, so it simply disappears.
					if(!buyNum.contains(num)){
						if(m.matches()){
							// The candidate is checked against a fresh snapshot of the order from
							// getBuyNow; a rejection shows the PHP_ERROR_13 message.
							boolean checknum = bbd.CheckBuyData(getBuyNow(), num);
							if(checknum){
								buyNum.add(num);
								setListView(BuyMemBacActivity.this, buyNum);
							}else{
								Toast.makeText(BuyMemBacActivity.this, R.string.PHP_ERROR_13, Toast.LENGTH_LONG).show();
							}
						}
					}
					// setText re-runs afterTextChanged, so pasted text is consumed chunk by chunk.
					// For example, in 2-digit mode "1234" adds "12", leaves "34", then adds "34"
					// and leaves "".
					editTextAdd.setText(str.substring(length));
				}
			}
		};
		editTextAdd.removeTextChangedListener(inputTextWatcher);
		editTextAdd.addTextChangedListener(inputTextWatcher);
	}
	
	/**
	 * Rebuilds the list adapter from an array copy of dataA on every call and sizes the ListView
	 * to fit all its rows. It then recalculates the total and installs a click handler that asks
	 * before deleting a row.
	 */
	private void setListView(final Activity act, final ArrayList<String> dataA) {
		final ListView listViewBuyNum = (ListView) findViewById(R.id.listViewBuyNum);
		String[] stra =  new String[dataA.size()];
		String[] stra1 = dataA.toArray(stra);
		final ListAlertBuy listAlertBuy = new ListAlertBuy(act, stra1);
		listViewBuyNum.setAdapter(listAlertBuy);
		Utility.setListViewHeightBasedOnChildren(listViewBuyNum);
		if(dataA != null)
			setBuyNum(dataA);

		listViewBuyNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				String msg = act.getResources().getString(R.string.Alert_Delete_Msg);
				builder.setMessage(msg + " " +dataA.get(position) + "?");
				builder.setTitle(R.string.Alert_Delete_Title);
				builder.setPositiveButton(R.string.Btn_Submit,new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removes the entry from the passed list itself. Every call in this file
						// passes buyNum, so a deletion changes what Submit sends; the list is then
						// rebuilt, which also refreshes the total.
						dataA.remove(position);
						setListView(act, dataA);
				}});
				builder.setNegativeButton(R.string.Btn_Cancel, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Forwarded on every focus change; the block below runs only on the first focus gain after
		// onCreate.
		DialogGcm.onWindowFocusChanged(this, hasFocus);
		if(isCreat && hasFocus){
			isCreat = false;
			final EditText editTextBuy1 = (EditText) findViewById(R.id.editTextBuy1);
			final EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
			final EditText editTextBuy3 = (EditText) findViewById(R.id.editTextBuy3);
			// Each of the three amount fields recalculates the total on every edit.
			editTextBuy1.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void afterTextChanged(Editable s) {
					TotalPrice();
				}
			});
			editTextBuy2.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void afterTextChanged(Editable s) {
					TotalPrice();
				}
			});
			editTextBuy3.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void afterTextChanged(Editable s) {
					TotalPrice();
				}
			});
			// Focusing field 1 or 3 clears field 2, and focusing field 2 clears fields 1 and 3.
			// Through focus, an amount in field 2 therefore never stays alongside one in field 1
			// or 3.
			editTextBuy1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						editTextBuy2.setText("");
					}
				}
			});
			editTextBuy2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						editTextBuy1.setText("");
						editTextBuy3.setText("");
					}
				}
			});
			editTextBuy3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						editTextBuy2.setText("");
					}
				}
			});
			ArrayList<String> arr = new ArrayList<String>();
			// setBuyNum ignores its argument; this call only recalculates the total and the
			// entry-field state.
			setBuyNum(arr);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back goes through the same exit check as the cancel button. This override never calls
		// super for any key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			CheckExit();
			return false;
		}
		return false;
	}

	/**
	 * Set between onStart and onStop. GCM and POST results that arrive while the screen is not
	 * visible are dropped, but for the reply to its own order; GET results are not gated.
	 */
	private boolean isActive = false;
	@Override
	public void onStart() {
		super.onStart();
		isActive = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the company choice from the saved menu data and requests the current buy number
		// each time the screen returns.
		setComp(menuSaveManager.getData());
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
		// Stops event delivery and the job queue for this instance.
		EventBus.getDefault().unregister(this);
		jobManager.stop();
	}

	public void onEventMainThread(GcmEvent event) {
		// A message notification opens the GCM dialog only while the screen is visible; the other
		// commands do nothing.
		switch (event.getCmd()) {
		case ClassType.GCM_CMD_SHOW_MESSAGE:
			if(isActive){
				DialogGcm.showGcm(this,null);
			}
			break;
		case ClassType.GCM_CMD_TEST:
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(PostEvent event) {
		// Submit passes this activity's toString() as the job's return string, which is how an
		// order's own reply is recognised.
		if(isActive || toString().equals(event.getReturnStr())){
			// Dismissed before the type check, so any POST event that passes the gate closes the
			// loading dialog.
			DiloagHttpLoading.dismiss();
			PostEnum type = event.getType();
			// This unbraced if governs only the try statement, so other POST types are ignored
			// after the dialog closes.
			if(type == PostEnum.set_buy_membac)
			try {
				JSONObject j = new JSONObject(event.getResult());
				// On success, the submitted order is merged into the user config and saved. The
				// inputs are then cleared and the buy number is fetched again.
				if(j.optBoolean("rtc")){
					BuyBallD b = new BuyBallD(this);
					cu = b.setBuyData(cu, SubmitBuy);
					mcu.setData(cu);
					clear();
					getSystemDataBuy();
				}else{
						int err_type = j.optInt("err_type");
						// A login error sends the user to LoginActivity, and a buy-time or
						// buy-date error closes the screen. In every error case the mapped message
						// is shown as a toast. Any exception in this block is silently dropped.
						if(err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR){
						Intent intent = new Intent();
						intent.setClass(this, LoginActivity.class);
						startActivity(intent);
						finish();
					}else if(err_type == ClassType.PHP_ERROR_NOT_BUY_TIME || err_type == ClassType.PHP_ERROR_BUY_DATE){
						finish();
					}
					String msg = ClassType.getErrorMsg(j.optInt("err_type"));
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * GET results are handled whether or not the screen is visible, and any GET event closes the
	 * loading dialog.
	 */
	public void onEventMainThread(GetEvent event) {
		DiloagHttpLoading.dismiss();
		GetEnum type = event.getType();
		if(type == GetEnum.getSystemBuyTimeMemBac)
			try {
			Log.d(TAG, "getSystemBuyTime:" + event.getResult());
			JSONObject ja = new JSONObject(event.getResult());
			if(ja.optBoolean("rtc")){
				String buy_no = ja.optString("buy_no");
				String date = ja.optString("date");
				String time = ja.optString("time");
				TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
				TextView textViewBuyNo = (TextView) findViewById(R.id.textViewBuyNo);
				textViewDate.setText(date);
				// A new ConfigBuy with the server's date and time is created and saved only when
				// the date changes. The buy number is set in memory each time but saved only along
				// with a date change.
				if(!cb.getDate().equals(date)){
					cb = new ConfigBuy();
					cb.setDate(date);
					cb.setTime(time);
					mcb.setData(cb);
				}
				cb.setNo(Integer.parseInt(buy_no));
				// setCompCheck ignores its argument and only recalculates the total.
				setCompCheck(cb.getComp());
				textViewBuyNo.setText(buy_no+"");
			}else{
				int err_type = ja.optInt("err_type");
				// A login error opens LoginActivity, and a not-buy-time error closes the screen; a
				// toast follows in both cases and for any other error.
				if(err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR){
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					finish();
				}else if(err_type == ClassType.PHP_ERROR_NOT_BUY_TIME){
					finish();
				}
				String msg = ClassType.getErrorMsg(ja.optInt("err_type"));
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
	}

	/**
	 * Queues a GET carrying the user id, API key and device ANDROID_ID as query parameters, then
	 * shows the loading dialog. The reply arrives in onEventMainThread(GetEvent). Nothing is
	 * queued when the connection check fails.
	 */
	public void getSystemDataBuy() {
		String user_id = reg.getUser_id();
		String api_key = reg.getApi_key();
		if(NetworkUtil.checkInternetConnection(this, true, R.string.Toast_Open_Network)){
			String android_id = Secure.getString(getBaseContext().getContentResolver(), Secure.ANDROID_ID);
			String url = getResources().getString(R.string.app_api_path)+"getSystemBuyTimeMemBac.php";
			url += "?user_id=" + user_id;
			url += "&api_key=" + api_key;
			url += "&android_id=" + android_id;
			jobManager.addJobInBackground(new GetJob(url,GetEnum.getSystemBuyTimeMemBac));
			DiloagHttpLoading.show(this);
		}
	}
	
	/**
	 * Click handler that opens the registration screen and closes this one.
	 */
	public void gotoReg(View v){
		Intent intent = new Intent();
		intent.setClass(this, ReigsterActivity.class);
		startActivity(intent);
		finish();
	}
	public void Cancel(View v){
		CheckExit();
	}

	private static boolean isExit = false;
	/**
	 * Closes at once when the list holds no numbers and all three amount fields are empty.
	 * Otherwise it asks for confirmation first.
	 */
	public void CheckExit() {
		final EditText editTextBuy1 = (EditText) findViewById(R.id.editTextBuy1);
		final EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
		final EditText editTextBuy3 = (EditText) findViewById(R.id.editTextBuy3);
		if(buyNum.size() <= 0 && editTextBuy1.getText().length() <= 0 && editTextBuy2.getText().length() <= 0 && editTextBuy3.getText().length() <= 0){
			finish();
		}else{
			isExit = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.Alert_Exit_Msg);
			builder.setTitle(R.string.Alert_Exit_Title);
			builder.setPositiveButton(R.string.Btn_Submit,new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					dialog.dismiss();
			}});
			builder.setNegativeButton(R.string.Btn_Cancel, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
	/**
	 * Click handler that builds the order and validates it in this order: at least one number, at
	 * least one non-zero amount, the minimum per amount, then the BuyBallD rules. It then posts
	 * the Gson form of the Buy along with the user credentials and device id. Each failed check
	 * shows a toast and returns without posting.
	 */
	public void Submit(View v){
		String user_id = reg.getUser_id();
		String api_key = reg.getApi_key();
		Buy buy = new Buy();
		buy.setType(getResources().getString(R.string.String_MemBac));
		buy.setUid(user_id);
		buy.setNo(cb.getNo()+"");
		buy.setDate(cb.getDate());
		buy.setTime(cb.getTime());
		buy.setCompAll(CompAll.toString());
		buy.setD((redioD + 2) + "");
		boolean isSelectComp = true;
		JSONArray jComp = new JSONArray();
		// The single company is taken from the label that setComp fills in, wrapped in a
		// one-element JSON array.
		TextView textViewMenBacComp = (TextView)findViewById(R.id.textViewMenBacComp);
		String comp = textViewMenBacComp.getText().toString().trim();
		jComp.put(comp);
		buy.setComp(jComp.toString());
		if(isSelectComp){
			JSONArray jNum = new JSONArray();
			for (int i = 0; i < buyNum.size(); i++) {
				jNum.put(buyNum.get(i));
			}
			if(jNum.length() <= 0){
				Toast.makeText(this, R.string.Toast_Enter_Ball_No, Toast.LENGTH_LONG).show();
				return;
			}
			buy.setNum(jNum.toString());
			EditText editTextBuy1 = (EditText) findViewById(R.id.editTextBuy1);
			EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
			EditText editTextBuy3 = (EditText) findViewById(R.id.editTextBuy3);
			int b1 = 0;
			int b2 = 0;
			int b3 = 0;
			String bStr1 = editTextBuy1.getText().toString().trim();
			String bStr2 = editTextBuy2.getText().toString().trim();
			String bStr3 = editTextBuy3.getText().toString().trim();
			if(!bStr1.equals("")){
				b1 = Integer.parseInt(bStr1);
			}
			if(!bStr2.equals("")){
				b2 = Integer.parseInt(bStr2);
			}
			if(!bStr3.equals("")){
				b3 = Integer.parseInt(bStr3);
			}
			if(b1 == 0 && b2 == 0 && b3 == 0){
				Toast.makeText(this, R.string.Toast_Enter_Amount, Toast.LENGTH_LONG).show();
				return;
			}
			// limitNum is 1 for every mode, so any positive amount passes the three minimum checks
			// below.
			int limitNum = 1;
			if(redioD == 0){
				limitNum = 1;
			}else if(redioD == 1){
				limitNum = 1;
			}
			if(b1 > 0 && b1 < limitNum){
				TextView textViewBetNameL = (TextView) findViewById(R.id.textViewBetNameL);
				String msg = textViewBetNameL.getText() + " "+getResources().getString(R.string.Toast_limit_min_bet)+" " + limitNum;
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				return;
			}
			if(b2 > 0 && b2 < limitNum){
				TextView textViewBetNameM = (TextView) findViewById(R.id.textViewBetNameM);
				String msg = textViewBetNameM.getText() + " "+getResources().getString(R.string.Toast_limit_min_bet)+" " + limitNum;
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				return;
			}
			if(b3 > 0 && b3 < limitNum){
				TextView textViewBetNameR = (TextView) findViewById(R.id.textViewBetNameR);
				String msg = textViewBetNameR.getText() + " " +getResources().getString(R.string.Toast_limit_min_bet)+" " + limitNum;
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				return;
			}
			buy.setBuy1(b1+"");
			buy.setBuy2(b2+"");
			buy.setBuy3(b3+"");
			buy.setTotalBet(buy.TotalPrice()+"");
			// Assigned before the BuyBallD check, so it holds this order even when that check
			// fails and nothing is posted.
			SubmitBuy = buy;
				BuyBallD b = new BuyBallD(this);
				ArrayList<String> ret = b.CheckBuyData(SubmitBuy);
				if(ret.size() > 0){
					String s = "";
					// All messages returned by the rule check are joined without separators into a
					// single toast.
					for (int i = 0; i < ret.size(); i++) {
						s += ret.get(i);
					}
					Toast.makeText(this, s, Toast.LENGTH_LONG).show();
					return;
				}
				if(NetworkUtil.checkInternetConnection(this, true, R.string.Toast_Open_Network)){
					DiloagHttpLoading.show(this);
					String android_id = Secure.getString(getBaseContext().getContentResolver(), Secure.ANDROID_ID);
					String url = getResources().getString(R.string.app_api_path)+"set_buy_membac.php";
					Gson gson = new Gson(); 
					String data = gson.toJson(buy); 
					JSONObject paramsJson =new JSONObject();
					try {
						paramsJson.put("user_id", user_id);
						paramsJson.put("api_key", api_key);
						paramsJson.put("android_id", android_id);
						paramsJson.put("data", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Tagging the job with toString() lets the PostEvent handler accept this reply
					// even after onStop.
					jobManager.addJobInBackground(new PostJob(url,paramsJson,PostEnum.set_buy_membac,toString()));
				}
		}else{
			Toast.makeText(this, R.string.Toast_Select_Company, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Company map sent with every order as a JSON string. setComp rebuilds it as {"mien_bac":
	 * [company]}, and it stays an empty object when the menu data has three or fewer entries.
	 */
	JSONObject CompAll = new JSONObject();
	/**
	 * Reads the fourth menu entry's "children" strings, each split on commas. The first child
	 * whose fourth field is "mien_bac" and whose first field is not "mien_bac" is chosen. Its
	 * third field is shown and stored, and the loop stops there. For example, a child
	 * "a,b,HN,mien_bac" gives the company "HN".
	 */
	private void setComp(JSONArray ja){
		CompAll = new JSONObject();
		JSONArray mien_bac = new  JSONArray();
		if(ja.length() > 3){
			JSONObject jo = ja.optJSONObject(3);
			JSONArray jaC = jo.optJSONArray("children");
			int mien_bac_cnt = 0;
			for (int i = 0; i < jaC.length(); i++) {
				String val = jaC.optString(i);
				String[] dataArr = val.split(",");
				String comp = dataArr[2];
				String area = dataArr[3];
				if(area.equals("mien_bac") && mien_bac_cnt < 2 && !dataArr[0].equals(area)){
					TextView tvc = (TextView) findViewById(R.id.textViewMenBacComp);
					tvc.setText(comp);
					mien_bac.put(comp);
					break;
				}
			}
			
			try {
				CompAll.put("mien_bac", mien_bac);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	boolean[] checkedComp = new boolean[1];
	private View.OnClickListener clickComp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TotalPrice();
		}
	};
	
	private void setCompCheck(boolean[] ch) {
		TotalPrice();
	}
	
	/**
	 * Click handler for the three digit-mode images. Choosing a different mode swaps the images,
	 * the left bet label and the two rate labels. The rate labels match the multipliers in
	 * TotalPrice: 27/4 for 2 digits, 23/3 for 3 digits and 20/6 for 4 digits.
	 */
	public void RadioD(View v){
		ImageView imageViewRadio2 = (ImageView) findViewById(R.id.imageViewRadio2);
		ImageView imageViewRadio3 = (ImageView) findViewById(R.id.imageViewRadio3);
		ImageView imageViewRadio4 = (ImageView) findViewById(R.id.imageViewRadio4);
		TextView textViewRate = (TextView) findViewById(R.id.textViewRate);
		TextView textViewRateL = (TextView) findViewById(R.id.textViewRateL);
		TextView textViewBetNameL = (TextView) findViewById(R.id.textViewBetNameL);
		TextView textViewBetNameM = (TextView) findViewById(R.id.textViewBetNameM);
		TextView textViewBetNameR = (TextView) findViewById(R.id.textViewBetNameR);
		boolean isChange = false;
		if(imageViewRadio2.getId() == v.getId()){
			if(redioD != 0){
				redioD = 0;
				isChange = true;
				imageViewRadio2.setImageResource(R.raw.sel_2d_bbt);
				imageViewRadio3.setImageResource(R.raw.no_3d_bbt);
				imageViewRadio4.setImageResource(R.raw.no_4d_bbt);
				textViewBetNameL.setText(R.string.String_Bet_Name_MemBac2);
				textViewRate.setText("27");
				textViewRateL.setText("4");
			}
		}else if(imageViewRadio3.getId() == v.getId()){
			if(redioD != 1){
				redioD = 1;
				isChange = true;
				imageViewRadio2.setImageResource(R.raw.no_2d_bbt);
				imageViewRadio3.setImageResource(R.raw.sel_3d_bbt);
				imageViewRadio4.setImageResource(R.raw.no_4d_bbt);
				textViewBetNameL.setText(R.string.String_Bet_Name_MemBac3);
				textViewRate.setText("23");
				textViewRateL.setText("3");
			}
		}else if(imageViewRadio4.getId() == v.getId()){
			if(redioD != 2){
				redioD = 2;
				isChange = true;
				imageViewRadio2.setImageResource(R.raw.no_2d_bbt);
				imageViewRadio3.setImageResource(R.raw.no_3d_bbt);
				imageViewRadio4.setImageResource(R.raw.sel_4d_bbt);	
				textViewBetNameL.setText(R.string.String_Bet_Name_MemBac4);
				textViewRate.setText("20");
				textViewRateL.setText("6");
			}
		}
        // Clearing drops all stored numbers, whose length matched the old mode, so buyNum stays
        // consistent with redioD + 2.
        if(isChange){
        	clear();
        }
	}
	
	/**
	 * Resets the three amounts, the total label, the number list and the ball views, then redraws
	 * the empty list. buyNum is replaced with a new list instead of being emptied in place.
	 */
	private void clear() {
		TextView textViewTotal = (TextView) findViewById(R.id.textViewTotal);
		EditText editTextBuy1 = (EditText) findViewById(R.id.editTextBuy1);
		EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
		EditText editTextBuy3 = (EditText) findViewById(R.id.editTextBuy3);
		editTextBuy1.setText("");
		editTextBuy2.setText("");
		editTextBuy3.setText("");
		textViewTotal.setText("0");
		buyNum = new ArrayList<String>();
		clearBuyNumViewArr();
		setListView(this, buyNum);
		TotalPrice();
	}
	
	private BuyBallD bbd;
	/**
	 * Digit mode: 0, 1 or 2, meaning numbers of 2, 3 or 4 digits.
	 */
	int redioD = 0;
	/**
	 * Accepted numbers in entry order, without duplicates when added through the watcher. Submit
	 * sends this list and TotalPrice counts it.
	 */
	ArrayList<String> buyNum = new ArrayList<String>();
	/**
	 * Click handler that opens the number dialog with the current mode, the live number list and a
	 * snapshot of the order.
	 */
	public void alertBuyNum(View v){
		DialogBuyNum.showGcm(this,redioD,buyNum,getBuyNow());
	}

	/**
	 * Builds the same Buy as Submit, but without validation and without setting a total; the
	 * company text is not trimmed. Amount fields that are empty count as 0.
	 */
	public Buy getBuyNow() {
		String user_id = reg.getUser_id();
		String api_key = reg.getApi_key();
		Buy buy = new Buy();
		buy.setType(getResources().getString(R.string.String_MemBac));
		buy.setUid(user_id);
		buy.setNo(cb.getNo()+"");
		buy.setDate(cb.getDate());
		buy.setTime(cb.getTime());
		buy.setCompAll(CompAll.toString());
		buy.setD((redioD + 2) + "");
		boolean isSelectComp = true;
		JSONArray jComp = new JSONArray();
		TextView textViewMenBacComp = (TextView)findViewById(R.id.textViewMenBacComp);
		String comp = textViewMenBacComp.getText().toString();
		jComp.put(comp);
		buy.setComp(jComp.toString());
		if(isSelectComp){
			JSONArray jNum = new JSONArray();
			for (int i = 0; i < buyNum.size(); i++) {
				jNum.put(buyNum.get(i));
			}
			buy.setNum(jNum.toString());
			EditText editTextBuy1 = (EditText) findViewById(R.id.editTextBuy1);
			EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
			EditText editTextBuy3 = (EditText) findViewById(R.id.editTextBuy3);
			int b1 = 0;
			int b2 = 0;
			int b3 = 0;
			String bStr1 = editTextBuy1.getText().toString().trim();
			String bStr2 = editTextBuy2.getText().toString().trim();
			String bStr3 = editTextBuy3.getText().toString().trim();
			if(!bStr1.equals("")){
				b1 = Integer.parseInt(bStr1);
			}
			if(!bStr2.equals("")){
				b2 = Integer.parseInt(bStr2);
			}
			if(!bStr3.equals("")){
				b3 = Integer.parseInt(bStr3);
			}
			buy.setBuy1(b1+"");
			buy.setBuy2(b2+"");
			buy.setBuy3(b3+"");
		}
		return buy;
	}


	
	/**
	 * Views held so that clearBuyNumViewArr can remove each of them from linearLayoutBall.
	 */
	private ArrayList<View> BuyNumView = new ArrayList<View>();
	
	private void clearBuyNumViewArr(){
		LinearLayout linearLayoutBall = (LinearLayout) findViewById(R.id.linearLayoutBall);
		for (int i = 0; i < BuyNumView.size(); i++) {
			View itemView = BuyNumView.get(i);
			linearLayoutBall.removeView(itemView);
		}
		BuyNumView = new ArrayList<View>();
	}
	
	public void setBuyNum(ArrayList<String> buyNum) {
		TotalPrice();
	}

	/**
	 * Multiplies each amount by the number count and a mode-dependent rate, then sums the absolute
	 * values. Field 1 uses 4, 3 or 6, field 2 uses 27, 23 or 20, and field 3 uses 1. For example,
	 * in 2-digit mode with 3 numbers, 10 in field 1 and 5 in field 2 give 10·3·4 + 5·3·27 = 120 +
	 * 405 = 525.
	 */
	public void TotalPrice() {
		TextView textViewTotal = (TextView) findViewById(R.id.textViewTotal);
		EditText editTextBuy1 = (EditText) findViewById(R.id.editTextBuy1);
		EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
		EditText editTextBuy3 = (EditText) findViewById(R.id.editTextBuy3);
		int total = 0;
		int base_cnt = 1;
		base_cnt = base_cnt * buyNum.size();
		int b1 = 0;
		int b2 = 0;
		int b3 = 0;
		String bStr1 = editTextBuy1.getText().toString().trim();
		String bStr2 = editTextBuy2.getText().toString().trim();
		String bStr3 = editTextBuy3.getText().toString().trim();
		if(!bStr1.equals("")){
			int Mult = 4;
			if(redioD == 1)
				Mult = 3;
			if(redioD == 2)
				Mult = 6;
			b1 = Integer.parseInt(bStr1);
			b1 = b1 * base_cnt * Mult;
		}
		if(!bStr2.equals("")){
			int Mult = 27;
			if(redioD == 1)
				Mult =23;
			if(redioD == 2)
				Mult =20;
			b2 = Integer.parseInt(bStr2);
			b2 = Mult * b2 * base_cnt;
		}
		if(!bStr3.equals("")){
			b3 = Integer.parseInt(bStr3);
			b3 = b3 * base_cnt;
		}
		total = Math.abs(b1) + Math.abs(b2) + Math.abs(b3);
		textViewTotal.setText(total+"");
		// Keeps the entry field's enabled state in step with the amounts after each change.
		checkEditNum();
	}
	
	/**
	 * Makes the number-entry field focusable only while at least one amount is non-zero. Otherwise
	 * it empties that field and makes it unfocusable, so numbers can be typed only after an amount
	 * is entered.
	 */
	public void checkEditNum() {
		EditText editTextAdd = (EditText) findViewById(R.id.editTextAdd);
		boolean isSelectComp = true;
		EditText editTextBuy1 = (EditText) findViewById(R.id.editTextBuy1);
		EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
		EditText editTextBuy3 = (EditText) findViewById(R.id.editTextBuy3);
		int b1 = 0;
		int b2 = 0;
		int b3 = 0;
		String bStr1 = editTextBuy1.getText().toString().trim();
		String bStr2 = editTextBuy2.getText().toString().trim();
		String bStr3 = editTextBuy3.getText().toString().trim();
		if(!bStr1.equals("")){
			b1 = Integer.parseInt(bStr1);
		}
		if(!bStr2.equals("")){
			b2 = Integer.parseInt(bStr2);
		}
		if(!bStr3.equals("")){
			b3 = Integer.parseInt(bStr3);
		}
		if(isSelectComp && (b1 != 0 || b2 != 0 || b3 != 0)){
			editTextAdd.setFocusableInTouchMode(true);
			editTextAdd.setFocusable(true);
		}else{
			editTextAdd.setText("");
			editTextAdd.setFocusable(false);
		}
	}

	/**
	 * Waits 300 ms on a background thread, then posts DialogEvent. EventBus delivers it to
	 * onEventMainThread(DialogEvent) on the main thread, which builds the DialogBuyNum keyboard.
	 */
	public void sleepOne() {
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				EventBus.getDefault().post(new DialogEvent());
			}
		};
		t.start();
	}

	public void onEventMainThread(DialogEvent event) {
		DialogBuyNum.creatKeyBord();
	}

	/**
	 * Same 300 ms delay, then posts DialogEvent2, whose main-thread handler hides the soft
	 * keyboard for the windows of all three amount fields.
	 */
	public void sleepTwo() {
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				EventBus.getDefault().post(new DialogEvent2());
			}
		};
		t.start();
	}

	public void onEventMainThread(DialogEvent2 event) {
		View editTextBuy1 = findViewById(R.id.editTextBuy1);
		View editTextBuy2 = findViewById(R.id.editTextBuy2);
		View editTextBuy3 = findViewById(R.id.editTextBuy3);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextBuy1.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editTextBuy2.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editTextBuy3.getWindowToken(), 0);
	}

	
}
