/*
 * Runs a screen where the user picks up to four companies of the "mien_bac" area, enters up to
 * three two-digit numbers and an amount, sees a running total, and submits the bet to the server.
 * onResume rebuilds the company checkboxes from the saved menu and then requests the current buy
 * number and date. The reply restores the saved company checks. The shared checkedComp and buyNum
 * state drives the total, the lock on the number field and the submitted Buy. Server replies come
 * back on the main thread through EventBus handlers, which update the screen, send the user to
 * login or close it.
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

public class BuyTMemBacActivity extends Activity {
	private static final String TAG = "BuyTMemBacActivity";

	boolean isCreat = false;
	private Reg reg;
	/**
	 * Digits in one number; the number watcher consumes input in chunks of this length and
	 * getBuyNow and Submit send it as the D value.
	 */
	int redioD = 2;
	/**
	 * One flag per company checkbox, check_box1 to check_box4, in the same order.
	 */
	boolean[] checkedComp = new boolean[4];
	/**
	 * Numbers already accepted, at most three; setListView shows them in three fixed slots.
	 */
	ArrayList<String> buyNum = new ArrayList<String>();
	private ConfigBuy cb;
	private ConfigUser cu;
	private ManagerConfigBuy mcb;
	private ManagerConfigUser mcu;
	private RegManager regm;
	private BuyBallD bbd;
	/**
	 * Last Buy sent by Submit, kept so a successful set_buy reply can record it into the user
	 * config.
	 */
	private Buy SubmitBuy;
	private JobManager jobManager;
	private MenuSaveManager menuSaveManager;
	private static boolean isExit = false;
	private String M_Arae = "mien_bac";

	/**
	 * Fixed multiplier in TotalPrice: total = amount × 27 × (checked companies × number factor).
	 */
	private int openCnt = 27;

	/**
	 * True between onStart and onStop; event handlers use it to skip work while the screen is
	 * hidden.
	 */
	private boolean isActive = false;

	/**
	 * Set by setCompFromMenu to {"mien_bac": [company names]} and sent as CompAll with every Buy.
	 */
	JSONObject CompAll = new JSONObject();

	JSONArray CompArea = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_tmem_bac);

		jobManager = new JobManager(this);
		EventBus.getDefault().register(this);

		isCreat = true;
		menuSaveManager = MenuSaveManager.getInstance();
		regm = RegManager.getInstance(this);
		reg = regm.getRegData();
		mcb = ManagerConfigBuy.getInstance(this);
		cb = mcb.getConfigBuy();
		mcu = ManagerConfigUser.getInstance(this);
		cu = mcu.getConfigUser();

		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());

		// The screen closes if the menu's saved date is not today in yyyy-MM-dd form. finish()
		// only schedules the close, so the rest of onCreate still runs.
		if (!MenuSaveManager.getDate().equals(date)) {
			finish();
		}

		// The number field starts locked, because no company is checked and the amount is empty.
		checkEditNum();

		final EditText editTextAdd = (EditText) findViewById(R.id.editTextAdd);

		bbd = new BuyBallD(this);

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
				// Each accepted number is cut off the front of the text, and the remainder is
				// written back. That setText fires this watcher again, so pasted "1234" adds "12",
				// leaves "34", re-enters and adds "34", leaving "".
				String str = s.toString();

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

					int b2 = 0;

					String bStr2 = editTextBuy2.getText().toString().trim();

					if (!bStr2.equals("")) {
						b2 = Integer.parseInt(bStr2);
					}

					// Typing is undone while no company is checked or the amount is empty or zero,
					// which matches the lock that checkEditNum applies.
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

					// A chunk is taken only if it is all digits, not already in the list, and the
					// list holds fewer than three. A chunk rejected for being a duplicate or
					// non-digits is dropped silently.
					if (!buyNum.contains(num) && m.matches()
							&& buyNum.size() < 3) {

						// The per-number check gets a snapshot of the whole current form from
						// getBuyNow, so its verdict can depend on the companies, amount and
						// earlier numbers.
						if (bbd.CheckBuyData(getBuyNow(), num)) {
							buyNum.add(num);
							setListView(BuyTMemBacActivity.this, buyNum);
						} else {
							Toast.makeText(BuyTMemBacActivity.this,
									R.string.PHP_ERROR_13, Toast.LENGTH_LONG)
									.show();
						}

					} else if (buyNum.size() >= 3) {
						Toast.makeText(BuyTMemBacActivity.this,
								R.string.Toast_limit_Ball_Num3,
								Toast.LENGTH_SHORT).show();
					}

					// The chunk is removed whether it was accepted or rejected, so a bad pair
					// never blocks the input after it.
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

		// isCreat makes this block run only on the first focus gain after onCreate, so the amount
		// watcher is attached once.
		if (isCreat && hasFocus) {
			isCreat = false;

			EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);

			editTextBuy2.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every amount edit recomputes the total, and through checkEditNum it also
					// locks or unlocks the number field.
					TotalPrice();
				}
			});

			setBuyNum(new ArrayList<String>());

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close the screen directly. It goes through CheckExit, which asks for
		// confirmation when input would be lost.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CheckExit();
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		isActive = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The company boxes must be built before getSystemDataBuy, because its reply calls
		// setCompCheck on these same boxes.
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
		// Detaches the company click listeners set in setCompFromMenu from all four boxes.
		for (int i = 0; i < checkedComp.length; i++) {
			int id = getResources().getIdentifier("check_box" + (i + 1), "id",
					getPackageName());
			findViewById(id).setOnClickListener(null);
		}
	}

	public void onEventMainThread(GcmEvent event) {
		// command 8 carries a message to show
		if (event.getCmd() == ClassType.GCM_CMD_SHOW_MESSAGE && isActive) {
			DialogGcm.showGcm(this, null);
		}
	}

	public void onEventMainThread(PostEvent event) {
		// A set_buy reply is processed while visible, or when its return tag equals this
		// activity's toString(), which Submit passes to the PostJob.
		if (isActive || toString().equals(event.getReturnStr())) {
			DiloagHttpLoading.dismiss();
			if (event.getType() == PostEnum.set_buy) {

				try {
					JSONObject j = new JSONObject(event.getResult());
					// On success the submitted Buy is merged into the user config and saved. The
					// form is then cleared and the buy number is fetched again.
					if (j.optBoolean("rtc")) {
						BuyBallD b = new BuyBallD(this);
						cu = b.setBuyData(cu, SubmitBuy);
						mcu.setData(cu);
						clear();
						getSystemDataBuy();
					} else {

						int err_type = j.optInt("err_type");

						// A login error opens LoginActivity, and a closed buy time or bad buy date
						// closes the screen. In every failure the error text is still shown as a
						// toast.
						if (err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR) {
							Intent intent = new Intent();
							intent.setClass(this, LoginActivity.class);
							startActivity(intent);
							finish();
						} else if (err_type == ClassType.PHP_ERROR_NOT_BUY_TIME || err_type == ClassType.PHP_ERROR_BUY_DATE) {
							finish();
						}

						String msg = ClassType.getErrorMsg(j
								.optInt("err_type"));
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
		// The loading dialog opened by getSystemDataBuy is dismissed for any GET reply, even when
		// the screen is not active.
		DiloagHttpLoading.dismiss();

		if (event.getType() == GetEnum.getSystemBuyTime) {
			JSONObject ja;
			try {
				ja = new JSONObject(event.getResult());
				if (ja.optBoolean("rtc")) {
					String buy_no = ja.optString("buy_no");
					String date = ja.optString("date");
					String time = ja.optString("time");

					TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
					TextView textViewBuyNo = (TextView) findViewById(R.id.textViewBuyNo);

					textViewDate.setText(date);

					// A new server date replaces the cached buy config with a fresh one, so
					// company checks saved for an older date are dropped.
					if (!cb.getDate().equals(date)) {
						cb = new ConfigBuy();
						cb.setDate(date);
						cb.setTime(time);
						mcb.setData(cb);
					}
					// The buy number is set on the in-memory config each time. Only the new-date
					// branch saves it through mcb.
					cb.setNo(Integer.parseInt(buy_no));
					// Restores the checks saved by clickComp for this date; setCompCheck reads
					// four entries from this array.
					setCompCheck(cb.getCompTMienBac());
					textViewBuyNo.setText(buy_no + "");

				} else {

					int err_type = ja.optInt("err_type");

					if (err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR) {
						Intent intent = new Intent();
						intent.setClass(this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (err_type == ClassType.PHP_ERROR_NOT_BUY_TIME) {
						finish();
					}

					String msg = ClassType.getErrorMsg(ja.optInt("err_type"));
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Fills three fixed slots, layoutbuyNum1 to 3, from dataA and hides the slots beyond its size.
	 * When called with buyNum, a delete edits buyNum itself.
	 */
	private void setListView(final Activity act, final ArrayList<String> dataA) {
		for (int i = 0; i < 3; i++) {
			final int position = i;

			int id = getResources().getIdentifier("layoutbuyNum" + (i + 1),
					"id", getPackageName());
			final View layoutbuyNum = findViewById(id);

			int idT = getResources().getIdentifier("textViewbuyNum" + (i + 1),
					"id", getPackageName());
			TextView textViewbuyNum = (TextView) findViewById(idT);

			// The old listener is removed first, so a hidden slot keeps no stale delete action.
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
						AlertDialog.Builder builder = new AlertDialog.Builder(
								act);

						builder.setMessage(act.getResources().getString(
								R.string.Alert_Delete_Msg)
								+ " "
								+ dataA.get(position) + "?");

						builder.setTitle(R.string.Alert_Delete_Title);

						builder.setPositiveButton(R.string.Btn_Submit,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										// position was captured when the slot was drawn. The list
										// is redrawn right after the removal, so later slots get
										// fresh indexes.
										dataA.remove(position);
										setListView(act, dataA);
									}
								});

						builder.setNegativeButton(R.string.Btn_Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								});

						builder.create().show();
					}
				});
			}

		}

		if (dataA != null) {
			setBuyNum(dataA);
		}

	}

	/**
	 * Requests the current buy number, date and time with the stored user_id, api_key and device
	 * ANDROID_ID as query parameters. Nothing is sent when the network check fails; the reply
	 * arrives in onEventMainThread(GetEvent).
	 */
	public void getSystemDataBuy() {
		String user_id = reg.getUser_id();
		String api_key = reg.getApi_key();

		if (NetworkUtil.checkInternetConnection(this, true,
				R.string.Toast_Open_Network)) {

			String android_id = Settings.Secure.getString(this.getBaseContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			String url = getResources().getString(R.string.app_api_path);
			url += "getSystemBuyTimeMemBac.php";
			url += "?user_id=" + user_id;
			url += "&api_key=" + api_key;
			url += "&android_id=" + android_id;

			jobManager.addJobInBackground(new GetJob(url,
					GetEnum.getSystemBuyTime));
			DiloagHttpLoading.show(this);
		}

	}

	public void Submit(View v) {
		// A submit needs at least two numbers; with one or none only the ball-number toast is
		// shown.
		if (buyNum.size() > 1) {
			String user_id = reg.getUser_id();
			String api_key = reg.getApi_key();

			Buy buy = new Buy();

			buy.setUid(user_id);
			buy.setNo(cb.getNo() + "");
			buy.setDate(cb.getDate());
			buy.setTime(cb.getTime());
			buy.setCompAll(CompAll.toString());
			buy.setType(getResources().getString(R.string.String_MemBac));
			buy.setDT("T");
			buy.setD(redioD + "");

			boolean isSelectComp = false;
			JSONArray jComp = new JSONArray();
			int id;
			int i;

			// Only checked boxes with a non-blank company name are sent, and Tan is the count of
			// those names.
			for (i = 0; i < checkedComp.length; i++) {
				if (checkedComp[i]) {
					id = getResources().getIdentifier("check_box" + (i + 1),
							"id", getPackageName());
					View clickV = findViewById(id);
					TextView tvc = (TextView) clickV
							.findViewById(R.id.textViewComp);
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
				Toast.makeText(BuyTMemBacActivity.this,
						R.string.Toast_Select_Company, Toast.LENGTH_LONG)
						.show();
				return;
			}

			JSONArray jNum = new JSONArray();

			for (i = 0; i < buyNum.size(); i++) {
				jNum.put(buyNum.get(i));
			}

			if (jNum.length() <= 0) {
				Toast.makeText(BuyTMemBacActivity.this,
						R.string.Toast_Enter_Ball_No, Toast.LENGTH_LONG).show();
				return;
			}

			buy.setNum(jNum.toString());

			EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);

			int b2 = 0;

			String bStr2 = editTextBuy2.getText().toString().trim();

			if (!bStr2.equals("")) {
				b2 = Integer.parseInt(bStr2);
			}

			if (b2 == 0) {
				Toast.makeText(BuyTMemBacActivity.this,
						R.string.Toast_Enter_Amount, Toast.LENGTH_LONG).show();
				return;
			}

			int limitNum = 1;

			if (redioD == 0) {
				limitNum = 1;
			} else if (redioD == 1) {
				limitNum = 1;
			}

			if (b2 > 0 && b2 < limitNum) {
				String msg = "Cuốn tất cả "
						+ getResources().getString(R.string.Toast_limit_min_bet)
						+ " " + limitNum;
				Toast.makeText(BuyTMemBacActivity.this, msg, Toast.LENGTH_LONG)
						.show();
				return;
			}

			buy.setBuy2(b2 + "");

			// The total bet comes from the Buy's own TotalPrice, not from the value shown on
			// screen.
			buy.setTotalBet(buy.TotalPrice() + "");

			SubmitBuy = buy;

			BuyBallD b = new BuyBallD(this);

			// The local check returns a list of messages. Any message joins the others into one
			// toast and stops the submit before the network is used.
			ArrayList<String> ret = b.CheckBuyData(SubmitBuy);
			if (ret.size() > 0) {
				String s = "";
				for (i = 0; i < ret.size(); i++) {
					s += ret.get(i);
				}

				Toast.makeText(this, s, Toast.LENGTH_LONG).show();

				return;
			}


			if (NetworkUtil.checkInternetConnection(this, true,
					R.string.Toast_Open_Network)) {
				DiloagHttpLoading.show(this);

				String android_id = Settings.Secure.getString(this.getBaseContext()
						.getContentResolver(), Settings.Secure.ANDROID_ID);
				String url = getResources().getString(R.string.app_api_path);
				url += "set_buy_membac.php";

				Gson gson = new Gson();
				// The whole Buy is sent as one Gson JSON string under "data", next to the
				// credentials.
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

				// The reply arrives through onEventMainThread(PostEvent), tagged as this screen's
				// own, so it is handled even while the screen is stopped.
				jobManager.addJobInBackground(new PostJob(url, paramsJson,
						PostEnum.set_buy, toString()));
			}

		} else {
			Toast.makeText(BuyTMemBacActivity.this,
					R.string.Toast_Enter_Ball_No_ONE, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the fourth menu entry's "children", where each child is a comma-separated string:
	 * field 2 is the company and field 3 the area. Entries of area "mien_bac" whose field 0
	 * differs from the area fill check_box1 upward, up to four.
	 */
	private void setCompFromMenu(final JSONArray ja) {

		CompAll = new JSONObject();

		CompArea = new JSONArray();

		int id;

		// With fewer than four menu entries no box is set up, and CompAll stays an empty object.
		if (ja.length() >= 4) {
			JSONArray jaC = ja.optJSONObject(3).optJSONArray("children");

			int mien_bac_cnt = 0;

			for (int i = 0; i < jaC.length(); i++) {
				String dataArr[] = jaC.optString(i).split(",");
				String comp = dataArr[2];
				String area = dataArr[3];

				if (area.equals(M_Arae) && mien_bac_cnt < 4
						&& !dataArr[0].equals(area)) {
					mien_bac_cnt++;

					id = getResources().getIdentifier("check_box"
							+ (mien_bac_cnt), "id", getPackageName());
					View clickV = findViewById(id);
					clickV.setVisibility(View.VISIBLE);
					clickV.setOnClickListener(clickComp);

					TextView tvc = (TextView) clickV
							.findViewById(R.id.textViewComp);
					tvc.setText(comp);

					CompArea.put(comp);

				}

			}

			// A single company is checked automatically. clickComp first forces checkedComp[0]
			// false when CompArea holds at most one name, so this click always turns box 1 on.
			if (mien_bac_cnt == 1) {
				clickComp.onClick(findViewById(R.id.check_box1));
			}

			try {
				CompAll.put(M_Arae, CompArea);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			int maxCnt = mien_bac_cnt;

			// Rows past the filled count are hidden; for example, three companies hide only
			// lineLayout4.
			for (int i = maxCnt; i < 4; i++) {
				id = getResources().getIdentifier("lineLayout" + (i + 1),
						"id", getPackageName());
				findViewById(id).setVisibility(View.GONE);
			}

		}

	}

	private void setCompCheck(boolean[] ch) {
		int id;
		ImageView ivc;
		for (int i = 0; i < checkedComp.length; i++) {

			id = getResources()
					.getIdentifier("check_box" + (i + 1), "id",
							getPackageName());

			ivc = (ImageView) findViewById(id).findViewById(
					R.id.imageViewCheck);

			checkedComp[i] = ch[i];

			if (checkedComp[i]) {
				// sel_o marks a checked company and sel_n an unchecked one, in setCompCheck and in
				// clickComp.
				ivc.setImageResource(R.raw.sel_o);
			} else {
				ivc.setImageResource(R.raw.sel_n);
			}

		}

		TotalPrice();
	}

	private void clear() {
		TextView textViewTotal = (TextView) findViewById(R.id.textViewTotal);

		EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);

		editTextBuy2.setText("");

		textViewTotal.setText("0");

		// A new list replaces buyNum, so slot delete listeners built on the old list no longer
		// touch it.
		buyNum = new ArrayList<String>();

		clearBuyNumViewArr();

		setListView(this, buyNum);

		TotalPrice();

	}

	private View.OnClickListener clickComp = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			// selCnt counts the checked boxes other than the clicked one; the reset on a checked
			// clicked box keeps the boxes before it out of the count. With two others checked, a
			// click on an unchecked box is ignored, so clicking never checks a third box.
			int selCnt = 0;

			if (CompArea.length() <= 1) {
				checkedComp[0] = false;
			}

			ImageView ivc = (ImageView) v.findViewById(R.id.imageViewCheck);
			TextView view = (TextView) v.findViewById(R.id.textViewComp);
			int id;

			for (int i = 0; i < checkedComp.length; i++) {

				id = getResources().getIdentifier("check_box" + (i + 1), "id",
						getPackageName());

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

			if (selCnt >= 2) {
				return;
			}

			for (int i = 0; i < checkedComp.length; i++) {

				id = getResources().getIdentifier("check_box" + (i + 1), "id",
						getPackageName());

				if (id == v.getId()) {
					if (checkedComp[i]) {
						ivc.setImageResource(R.raw.sel_n);
						checkedComp[i] = false;
					} else {
						ivc.setImageResource(R.raw.sel_o);
						checkedComp[i] = true;
					}

					// Each toggle saves the check array into the buy config, so it survives until
					// the server date changes.
					cb.setCompTMienBac(checkedComp);
					mcb.setData(cb);
					break;
				}

			}

			TotalPrice();

		}
	};

	private ArrayList<View> BuyNumView = new ArrayList<View>();

	/**
	 * Builds the same Buy as Submit from the current form, but without validation, Type or total.
	 * Companies with blank names are included, and an empty amount becomes 0.
	 */
	public Buy getBuyNow() {
		String user_id = reg.getUser_id();

		String api_key = reg.getApi_key();

		Buy buy = new Buy();

		buy.setUid(user_id);
		buy.setNo(cb.getNo() + "");
		buy.setDate(cb.getDate());
		buy.setTime(cb.getTime());
		buy.setCompAll(CompAll.toString());
		buy.setDT("T");
		buy.setD(redioD + "");

		JSONArray jComp = new JSONArray();
		int id;
		int i;

		for (i = 0; i < checkedComp.length; i++) {
			if (checkedComp[i]) {
				id = getResources().getIdentifier("check_box" + (i + 1), "id",
						getPackageName());
				TextView tvc = (TextView) findViewById(id).findViewById(
						R.id.textViewComp);

				jComp.put(tvc.getText().toString());
			}
		}

		buy.setComp(jComp.toString());
		buy.setTan(jComp.length() + "");

		JSONArray jNum = new JSONArray();

		for (i = 0; i < buyNum.size(); i++) {
			jNum.put(buyNum.get(i));
		}

		buy.setNum(jNum.toString());

		EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);

		int b2 = 0;

		String bStr2 = editTextBuy2.getText().toString().trim();

		if (!bStr2.equals("")) {
			b2 = Integer.parseInt(bStr2);
		}

		buy.setBuy2(b2 + "");

		return buy;

	}

	/**
	 * Removes from linearLayoutBall every view held in BuyNumView, then starts a new empty list.
	 */
	private void clearBuyNumViewArr() {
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
	 * The number factor is 0 for one number, 2 for two numbers and 6 for three numbers. For
	 * example, 2 companies, 3 numbers and amount 10 give 10 × 27 × (2 × 6) = 3240; with no number
	 * or one number the total is 0.
	 */
	public void TotalPrice() {
		TextView textViewTotal = (TextView) findViewById(R.id.textViewTotal);
		EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);

		int base_cnt = 0;
		int b2 = 0;
		int Mult;

		for (int i = 0; i < checkedComp.length; i++) {
			if (checkedComp[i]) {
				base_cnt++;
			}
		}

		if (buyNum.size() == 1) {
			Mult = 1;
			base_cnt = 0;
		} else if (buyNum.size() == 2) {
			Mult = buyNum.size();
			base_cnt *= Mult;
		} else if (buyNum.size() == 3) {
			Mult = 6;
			base_cnt *= Mult;
		} else{
			Mult = 1;
			base_cnt = 0;
		}

		String bStr2 = editTextBuy2.getText().toString().trim();

		if (!bStr2.equals("")) {

			Mult = openCnt;

			b2 = Integer.parseInt(bStr2) * Mult * base_cnt;
		}

		int total = Math.abs(b2);

		textViewTotal.setText(total + "");

		checkEditNum();

	}

	/**
	 * The number field is focusable only when at least one company is checked and the amount is
	 * non-zero; otherwise its text is cleared.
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
		int b2 = 0;
		String bStr2 = editTextBuy2.getText().toString().trim();
		if (!bStr2.equals("")) {
			b2 = Integer.parseInt(bStr2);
		}

		if (!isSelectComp || b2 == 0) {
			editTextAdd.setText("");
			editTextAdd.setFocusable(false);
		} else {
			editTextAdd.setFocusableInTouchMode(true);
			editTextAdd.setFocusable(true);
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

	public void Cancel(View v) {
		CheckExit();
	}

	public void CheckExit() {
		EditText editTextBuy2 = (EditText) findViewById(R.id.editTextBuy2);
		// When nothing is entered the screen closes at once. Otherwise a confirm dialog guards the
		// loss of the entered numbers or amount.
		if (buyNum.size() <= 0 && editTextBuy2.getText().length() <= 0) {
			finish();
		} else {
			isExit = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(R.string.Alert_Exit_Msg);

			builder.setTitle(R.string.Alert_Exit_Title);

			builder.setPositiveButton(R.string.Btn_Submit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.Btn_Cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		}
	}
}
