/*
 * Builds and sends a bet of two-digit numbers on up to four companies of the "mien_trung" area.
 * onResume fills the company boxes from the saved menu and requests the current draw number, date
 * and time with a GetJob; the GetEvent reply stores them in the ConfigBuy and restores the saved
 * box choices. Numbers typed into editTextAdd are cut into two-digit chunks, checked by BuyBallD
 * against the current selection, and shown in three slots, while TotalPrice keeps the total in
 * step with the boxes, the numbers and the amount. Submit validates the bet, serializes a Buy with
 * Gson and posts it with a PostJob; the PostEvent reply either records the bet in the user config
 * and clears the form, or handles the server error. checkedComp, buyNum, cb and the on-screen
 * fields are state shared by most methods.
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

public class BuyTMienTrungActivity extends Activity
{
	private static final String TAG = "BuyTMienTrungActivity";
	private static boolean isExit = false;
	/**
	 * Set in onCreate and cleared on the first window focus, so the amount watcher is added only
	 * once.
	 */
	boolean isCreat = false;
	/**
	 * Digits per bet number; the input watcher cuts entries into chunks of this length, and the
	 * value is also sent as the bet's D field.
	 */
	int redioD = 2;
	/**
	 * One flag per company slot check_box1 to check_box4, read by TotalPrice, checkEditNum, Submit
	 * and getBuyNow.
	 */
	boolean[] checkedComp = new boolean[4];
	/**
	 * Picked numbers, at most three and without duplicates, kept in the order they were entered.
	 */
	ArrayList<String> buyNum = new ArrayList<String>();

	private Reg reg;
	private ConfigBuy cb;
	private ManagerConfigBuy mcb;
	private ConfigUser cu;
	private ManagerConfigUser mcu;
	private MenuSaveManager menuSaveManager;

	private RegManager regm;
	/**
	 * Holds the last Buy passed to the server so the set_buy reply can record it.
	 */
	private Buy SubmitBuy;
	private BuyBallD bbd;
	private JobManager jobManager;
	/**
	 * Area key matched against the menu's area field; it is also the only key of CompAll.
	 */
	private String M_Arae = "mien_trung";
	/**
	 * Multiplier applied to each unit of amount in TotalPrice.
	 */
	private int openCnt = 18;
	/**
	 * True between onStart and onStop; it gates GCM dialogs and PostEvent handling.
	 */
	private boolean isActive = false;
	/**
	 * Filled by setCompFromMenu and copied into every Buy as its CompAll string.
	 */
	JSONObject CompAll = new JSONObject();
	JSONArray CompArea = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_tmien_trung);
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

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		// The screen closes when the date saved in MenuSaveManager is not today's date in
		// yyyy-MM-dd form, so no bet is built from a menu saved on another day.
		if (!MenuSaveManager.getDate().equals(date))
		{
			finish();
		}

		// Runs before any company or amount is set, so the number field starts cleared and
		// unfocusable.
		checkEditNum();

		final EditText editTextAdd = (EditText) findViewById(R.id.editTextAdd);

		bbd = new BuyBallD(this);

		TextWatcher inputTextWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				String str = s.toString();

				// Input is refused, and the field emptied, unless a company is checked and a
				// non-zero amount has been entered; an empty string skips this check, so the
				// clearing itself does not loop.
				if (str.length() > 0)
				{
					boolean isSelectComp = false;
					JSONArray jComp = new JSONArray();
					for (int i = 0; i < checkedComp.length; i++)
					{
						if (checkedComp[i])
						{
							isSelectComp = true;
							break;
						}
					}

					EditText editTextBuy2 = (EditText) findViewById( R.id.editTextBuy2);
					int b2 = 0;
					String bStr2 = editTextBuy2.getText().toString().trim();
					if (!bStr2.equals(""))
					{
						b2 = Integer.parseInt(bStr2);
					}

					if (!isSelectComp || b2 == 0)
					{
						editTextAdd.setText("");
						return;
					}
				}

				// Each pass takes the first redioD characters as one number.
				int length = redioD;
				if (str.length() < length)
				{
					return;
				}
				else
				{
					String num = str.substring(0, length);
					String pattern = "\\d{" + length + "}";
					Pattern p = Pattern.compile(pattern);
					Matcher m = p.matcher(num);

					// A chunk is dropped when it repeats a picked number, is not all digits, or
					// three numbers are already held; only the last case shows a toast.
					if (buyNum.contains(num) || !m.matches()
							|| buyNum.size() >= 3)
					{
						if (buyNum.size() >= 3)
						{
							Toast.makeText(BuyTMienTrungActivity.this, R.string.Toast_limit_Ball_Num3, Toast.LENGTH_SHORT).show();
						}
					}
					else if (bbd.CheckBuyData(getBuyNow(), num))
					{
						// Reached only when BuyBallD.CheckBuyData accepts the chunk for the bet
						// snapshot from getBuyNow; otherwise an error toast is shown.
						buyNum.add(num);
						setListView(BuyTMienTrungActivity.this, buyNum);
					}
					else
					{
						Toast.makeText(BuyTMienTrungActivity.this, R.string.PHP_ERROR_13, Toast.LENGTH_LONG).show();
					}

					// Writing back the remainder fires this watcher again, so a longer entry is
					// consumed chunk by chunk. Pasting 1234 adds 12 and leaves 34; the next pass
					// adds 34 and leaves an empty field. A rejected chunk is removed as well.
					editTextAdd.setText(str.substring(length));
					return;
				}
			}
		};
		editTextAdd.removeTextChangedListener(inputTextWatcher);
		editTextAdd.addTextChangedListener(inputTextWatcher);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		DialogGcm.onWindowFocusChanged(this, hasFocus);
		// Runs once, on the first focus after onCreate, because isCreat is cleared right here.
		if (isCreat && hasFocus)
		{
			isCreat = false;
			EditText editTextBuy2 = (EditText) findViewById( R.id.editTextBuy2);

			// 输入金额时实时重新计算总价
			editTextBuy2.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count)
				{
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{
				}
				@Override
				public void afterTextChanged(Editable s)
				{
					TotalPrice();
				}
			});

			// Recomputes the total, which also decides again whether the number field may take
			// input.
			setBuyNum(new ArrayList<String>());
		}
	}

	/**
	 * The back key goes through CheckExit, so a half-filled bet asks for confirmation before
	 * closing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CheckExit();
		}
		return false;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		isActive = true;
	}

	public void onResume()
	{
		super.onResume();
		// Companies are laid out from the menu before the draw info is requested, because the
		// GetEvent reply applies the saved check states to the boxes placed here.
		setCompFromMenu(menuSaveManager.getData());
		getSystemDataBuy();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		isActive = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Event delivery stops for the destroyed screen, and the listeners on the four company
		// boxes are removed.
		EventBus.getDefault().unregister(this);
		jobManager.stop();
		for (int i = 0; i < checkedComp.length; i++)
		{
			int id = getResources().getIdentifier("check_box" + (i + 1), "id",
					getPackageName());
			findViewById(id).setOnClickListener(null);
		}
	}

	public void onEventMainThread(GcmEvent r)
	{
		// A GCM message dialog is shown only while the screen is between onStart and onStop.
		if (r.getCmd() == ClassType.GCM_CMD_SHOW_MESSAGE && isActive)
		{
			DialogGcm.showGcm(this, null);
		}
	}

	public void onEventMainThread(PostEvent r)
	{
		// While the screen is stopped, only the reply to its own bet is handled.
		if (!isActive && !toString().equals(r.getReturnStr())) return;
		// The loading dialog is dismissed for every event that passes the filter, not only for
		// set_buy.
		DiloagHttpLoading.dismiss();
		PostEnum type = r.getType();
		if (type == PostEnum.set_buy)
		{
			try
			{
				JSONObject j = new JSONObject(r.getResult());
				boolean rtc = j.optBoolean("rtc");
				// On success the Buy kept in SubmitBuy is merged into the user config by
				// BuyBallD.setBuyData and saved. The form is then cleared and the draw info is
				// fetched again.
				if (rtc)
				{
					BuyBallD b = new BuyBallD(this);
					cu = b.setBuyData(cu, SubmitBuy);
					mcu.setData(cu);
					clear();
					getSystemDataBuy();
				}
				else
				{
					// A login error sends the user to LoginActivity, and an out-of-time or
					// wrong-date error closes the screen; in each failure case the mapped error
					// message is still shown.
					int err_type = j.optInt("err_type");
					if (err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR)
					{
						Intent intent = new Intent();
						intent.setClass(this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
					else if (err_type == ClassType.PHP_ERROR_NOT_BUY_TIME || err_type == ClassType.PHP_ERROR_BUY_DATE)
					{
						finish();
					}
					String msg = ClassType.getErrorMsg(j.optInt("err_type"));
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.d(TAG, "set_buy:" + e.toString());
			}
		}
	}

	public void onEventMainThread(GetEvent r)
	{
		// Unlike the PostEvent handler, this one applies no isActive filter.
		DiloagHttpLoading.dismiss();
		GetEnum type = r.getType();
		if (type == GetEnum.getSystemBuyTime)
		{
			try
			{
				JSONObject ja = new JSONObject(r.getResult());
				boolean rtc = ja.optBoolean("rtc");
				if (rtc)
				{
					String buy_no = ja.optString("buy_no");
					String date = ja.optString("date");
					String time = ja.optString("time");

					TextView textViewDate = (TextView) findViewById( R.id.textViewDate);
					TextView textViewBuyNo = (TextView) findViewById( R.id.textViewBuyNo);
					textViewDate.setText(date);
					// When the server date differs from the saved ConfigBuy, a new ConfigBuy
					// holding the new date and time replaces it, including its company choices,
					// and is saved.
					if (!cb.getDate().equals(date))
					{
						cb = new ConfigBuy();
						cb.setDate(date);
						cb.setTime(time);
						mcb.setData(cb);
					}
					// The draw number is set on every successful reply; Submit and getBuyNow read
					// it from cb.
					cb.setNo(Integer.parseInt(buy_no));

					// setCompCheck overwrites checkedComp, including the first box that
					// setCompFromMenu flagged by default.
					setCompCheck(cb.getCompTMienTrung());
					textViewBuyNo.setText(buy_no + "");
				}
				else
				{
					int err_type = ja.optInt("err_type");

					if (err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR)
					{
						Intent intent = new Intent();
						intent.setClass(this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
					else if (err_type == ClassType.PHP_ERROR_NOT_BUY_TIME)
					{
						finish();
					}
					String msg = ClassType.getErrorMsg(ja.optInt("err_type"));
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置number
	 */
	private void setListView(final Activity act, final ArrayList<String> dataA)
	{
		// Three slots, layoutbuyNum1 to 3, mirror the list: slots past its size are hidden, and
		// the rest show a number and ask before deleting it.
		for (int i = 0; i < 3; i++)
		{
			// position is captured for each slot, so the dialog removes the index it was built
			// for.
			final int position = i;
			int id = getResources().getIdentifier("layoutbuyNum" + (i + 1),
					"id", getPackageName());
			View layoutbuyNum = findViewById( id);

			int idT = getResources().getIdentifier("textViewbuyNum" + (i + 1),
					"id", getPackageName());
			TextView textViewbuyNum = (TextView) findViewById( idT);

			// The old listener is dropped first, so a hidden slot cannot delete a stale entry.
			layoutbuyNum.setOnClickListener(null);
			Log.d(TAG, i + "," + dataA.size());
			if (i >= dataA.size())
			{
				layoutbuyNum.setVisibility(View.GONE);
			}
			else
			{
				layoutbuyNum.setVisibility(View.VISIBLE);
				textViewbuyNum.setText(dataA.get(i));

				layoutbuyNum.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(
								act);
						builder.setMessage(act.getResources().getString(
								R.string.Alert_Delete_Msg)
								+ " "
								+ dataA.get(position) + "?");
						builder.setTitle(R.string.Alert_Delete_Title);
						builder.setPositiveButton(R.string.Btn_Submit,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										// Removal changes the list passed in, which is the buyNum
										// field when called from the input watcher, then redraws
										// the slots and the total.
										dataA.remove(position);
										setListView(act, dataA);
									}
								});

						builder.setNegativeButton(R.string.Btn_Cancel,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				});
			}
		}

		if (dataA != null)
		{
			setBuyNum(dataA);
		}
	}

	/**
	 * 获取当前投注期号、日期与时间
	 */
	public void getSystemDataBuy()
	{
		// The request is queued only when a connection is found; the reply comes back as a
		// GetEvent of type getSystemBuyTime.
		String user_id = reg.getUser_id();
		String api_key = reg.getApi_key();

		if (NetworkUtil.checkInternetConnection(this, true,
				R.string.Toast_Open_Network))
		{
			String android_id = Settings.Secure.getString(getBaseContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			String url = getResources().getString(R.string.app_api_path)
					+ "getSystemBuyTimeMienTurn.php";
			// Credentials and the device ANDROID_ID go in the query string.
			url = url + "?user_id=" + user_id;
			url = url + "&api_key=" + api_key;
			url = url + "&android_id=" + android_id;
			jobManager.addJobInBackground(new GetJob(url,
					GetEnum.getSystemBuyTime));
			DiloagHttpLoading.show(this);
		}
	}

	/**
	 * button->提交投注
	 * @param v
	 */
	public void Submit(View v)
	{
		// At least two numbers are needed to submit; a single number gets the
		// Toast_Enter_Ball_No_ONE message.
		if(buyNum.size() >1){
			String user_id = reg.getUser_id();
			String api_key = reg.getApi_key();

			Buy buy = new Buy();
			buy.setUid(user_id);
			buy.setNo(cb.getNo() + "");
			buy.setDate(cb.getDate());
			buy.setTime(cb.getTime());
			buy.setCompAll(CompAll.toString());
			buy.setType(getResources().getString(R.string.String_Mien_Trung));
			buy.setDT("T");
			buy.setD(redioD + "");
			
			boolean isSelectComp = false;
			JSONArray jComp = new JSONArray();
			// Company names come from the labels of checked boxes, empty labels are skipped, and
			// Tan holds how many names were collected.
			for (int i = 0; i < checkedComp.length; i++)
			{
				if (checkedComp[i])
				{
					int id = getResources().getIdentifier(
							"check_box" + (i + 1), "id", getPackageName());
					View clickV = findViewById( id);
					TextView tvc = (TextView) clickV
							.findViewById(R.id.textViewComp);
					String comp = tvc.getText().toString().trim();
					if (!comp.equals(""))
					{
						jComp.put(comp);
						isSelectComp = true;
					}
				}
			}
			
			buy.setComp(jComp.toString());
			buy.setTan(jComp.length() + "");

			if (!isSelectComp)
			{
				Toast.makeText(this, R.string.Toast_Select_Company, Toast.LENGTH_LONG).show();
				return;
			}

			JSONArray jNum = new JSONArray();
			int len = buyNum.size();
			for (int i = 0; i < len; i++)
			{
				jNum.put(buyNum.get(i));
			}
			if (jNum.length() <= 0)
			{
				Toast.makeText(this, R.string.Toast_Enter_Ball_No, Toast.LENGTH_LONG).show();
				return;
			}
			buy.setNum(jNum.toString());

			EditText editTextBuy2 = (EditText) findViewById( R.id.editTextBuy2);
			int b2 = 0;
			String bStr2 = editTextBuy2.getText().toString().trim();
			if (!bStr2.equals(""))
			{
				b2 = Integer.parseInt(bStr2);
			}

			// An empty amount field counts as 0 and is refused.
			if (b2 == 0)
			{
				Toast.makeText(this, R.string.Toast_Enter_Amount, Toast.LENGTH_LONG).show();
				return;
			}
			int limitNum = 1;
			buy.setBuy2(b2 + "");
			
			if(redioD == 0){
				limitNum = 1;
			}else if(redioD == 1){
				limitNum = 1;
			}
			
			if (b2 > 0 && b2 < limitNum)
			{
				String msg = "Cu\u1ed1n t\u1ea5t c\u1ea3 " + getResources().getString(R.string.Toast_limit_min_bet) + " " + limitNum;
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				return;
			}
			// The Buy computes its own total; it is not read from textViewTotal.
			buy.setTotalBet(buy.TotalPrice() + "");

			SubmitBuy = buy;
			// 检测当前拖号数据与记录拖号数据是否产生矛盾
			BuyBallD b = new BuyBallD(this);
			// Each message returned by CheckBuyData is appended into a single toast, and nothing
			// is sent.
			ArrayList<String> ret = b.CheckBuyData(SubmitBuy);

			if (ret.size() > 0)
			{
				String s = "";
				for (int i = 0; i < ret.size(); i++)
				{
					s += ret.get(i);
				}
				Toast.makeText(this, s, Toast.LENGTH_LONG).show();
				return;
			}

			if (NetworkUtil.checkInternetConnection(this, true,
					R.string.Toast_Open_Network))
			{
				DiloagHttpLoading.show(this);
				String android_id = Settings.Secure.getString(getBaseContext()
						.getContentResolver(), Settings.Secure.ANDROID_ID);
				String url = getResources().getString(R.string.app_api_path)
						+ "set_buy_memturn.php";

				// The whole Buy goes as a Gson JSON string in the data field, next to the
				// credentials.
				String data = new Gson().toJson(buy);
				JSONObject paramsJson = new JSONObject();
				try
				{
					paramsJson.put("user_id", user_id);
					paramsJson.put("api_key", api_key);
					paramsJson.put("android_id", android_id);
					paramsJson.put("data", data);

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				// toString() tags the job, so its reply is accepted by
				// onEventMainThread(PostEvent) even if the screen has stopped meanwhile.
				jobManager.addJobInBackground(new PostJob(url, paramsJson,
						PostEnum.set_buy, toString()));
			}
		}else{
			Toast.makeText(this, R.string.Toast_Enter_Ball_No_ONE, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 设置可选公司
	 * @param ja
	 */
	private void setCompFromMenu(JSONArray ja)
	{
		// Both collections are rebuilt on every onResume, so companies are not duplicated.
		CompAll = new JSONObject();
		CompArea = new JSONArray();
		int mien_trung_cnt = 0;

		// Only menu entry index 3 is read; with fewer than four entries nothing on screen changes.
		if(ja.length() >3){
			JSONArray jaC = ja.optJSONObject(3).optJSONArray("children");
			for (int i = 0; i < jaC.length(); i++)
			{
				// Each child is a comma-separated string in which field 2 is the company name and
				// field 3 its area, so it needs at least four fields.
				String[] dataArr = jaC.optString(i).split(",");
				String comp = dataArr[2];
				String area = dataArr[3];
				if (area.equals(M_Arae))
				{
					if (mien_trung_cnt < 4)
					{
						// Entries whose first field equals the area are skipped; up to four others
						// fill check_box1 to check_box4 in order.
						if (!dataArr[0].equals(area))
						{
							mien_trung_cnt++;
							int id = getResources().getIdentifier(
									"check_box" + mien_trung_cnt, "id",
									getPackageName());
							View clickV = findViewById( id);
							clickV.setVisibility(View.VISIBLE);
							clickV.setOnClickListener(clickComp);
							
							TextView tvc = (TextView) clickV
									.findViewById( R.id.textViewComp);
							tvc.setText(comp);
							
							CompArea.put(comp);
						}
					}
				}

				// Once one company is placed, the first box is flagged in checkedComp without its
				// image changing.
				if (mien_trung_cnt == 1)
				{
					checkedComp[0] = true;
				}
			}

			try
			{
				// CompAll ends as an object with the area as its one key, mapped to the list of
				// companies.
				CompAll.put(M_Arae, CompArea);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			int maxCnt = mien_trung_cnt;
			// Rows for unused slots are hidden; with two companies, lineLayout3 and lineLayout4
			// are set to GONE.
			for (int i = maxCnt; i < 4; i++)
			{
				int id = getResources().getIdentifier("lineLayout" + (i + 1),
						"id", getPackageName());
				View lineLayout = findViewById( id);
				lineLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 勾选公司
	 */
	private View.OnClickListener clickComp = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// With only one company the boxes cannot be toggled.
			if (CompArea.length() > 1)
			{
				ImageView ivc = (ImageView) v
						.findViewById(R.id.imageViewCheck);
				TextView view = (TextView) v.findViewById(R.id.textViewComp);

				// selCnt counts checked boxes other than the clicked one. When the clicked box is
				// already checked the count restarts at zero, so only checked boxes after it are
				// counted.
				int selCnt = 0;
				for (int i = 0; i < checkedComp.length; i++)
				{
					int id = getResources().getIdentifier(
							"check_box" + (i + 1), "id", getPackageName());
					if (id == v.getId())
					{
						if (checkedComp[i])
						{
							selCnt = 0;
						}
					}
					else
					{
						if (checkedComp[i])
						{
							selCnt++;
						}
					}
				}

				// A box can be checked only while at most one other box is checked, so clicks
				// cannot raise the selection past two; while at most two are checked, unchecking
				// passes.
				if (selCnt < 2)
				{
					for (int i = 0; i < checkedComp.length; i++)
					{
						int id = getResources().getIdentifier(
								"check_box" + (i + 1), "id", getPackageName());
						if (id == v.getId())
						{
							if (checkedComp[i])
							{
								ivc.setImageResource(R.raw.sel_n);
								checkedComp[i] = false;
							}
							else
							{
								ivc.setImageResource(R.raw.sel_o);
								checkedComp[i] = true;
							}
							// The whole flag array is saved in the config, so the next
							// getSystemBuyTime reply restores it.
							cb.setCompTMienTrung(checkedComp);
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
	 * 设置选定项
	 * @param ch
	 */
	private void setCompCheck(boolean[] ch)
	{
		for (int i = 0; i < checkedComp.length; i++)
		{
			int id = getResources().getIdentifier("check_box" + (i + 1), "id",
					getPackageName());
			View clickV = findViewById( id);
			ImageView ivc = (ImageView) clickV
					.findViewById( R.id.imageViewCheck);
			// ch is copied by index, so it must hold at least as many entries as checkedComp.
			checkedComp[i] = ch[i];
			if (checkedComp[i])
			{
				ivc.setImageResource(R.raw.sel_o);
			}
			else
			{
				ivc.setImageResource(R.raw.sel_n);
			}
		}
		TotalPrice();
	}

	/**
	 * 清除选中项
	 */
	private void clear()
	{
		TextView textViewTotal = (TextView) findViewById( R.id.textViewTotal);
		EditText editTextBuy2 = (EditText) findViewById( R.id.editTextBuy2);
		// Clearing the amount also fires its watcher; TotalPrice is still called at the end
		// because buyNum has been replaced.
		editTextBuy2.setText("");
		textViewTotal.setText("0");
		// A new list is assigned rather than cleared, so delete dialogs bound to the old list no
		// longer reach buyNum.
		buyNum = new ArrayList<String>();
		clearBuyNumViewArr();
		setListView(this, buyNum);
		TotalPrice();
	}

	/**
	 * 获取现在取有的赌注
	 * @return
	 */
	public Buy getBuyNow()
	{
		// Unlike Submit, this snapshot keeps empty company labels, sets no type or total, and runs
		// no validation; the input watcher passes it to BuyBallD.CheckBuyData for each new number.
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
		for (int i = 0; i < checkedComp.length; i++)
		{
			if (checkedComp[i])
			{
				int id = getResources().getIdentifier("check_box" + (i + 1),
						"id", getPackageName());
				View clickV = findViewById( id);
				TextView tvc = (TextView) clickV
						.findViewById( R.id.textViewComp);
				String comp = tvc.getText().toString();
				jComp.put(comp);
			}
		}
		
		buy.setComp(jComp.toString());
		buy.setTan(jComp.length() + "");

		JSONArray jNum = new JSONArray();
		int len = buyNum.size();
		for (int i = 0; i < len; i++)
		{
			jNum.put(buyNum.get(i));
		}
		buy.setNum(jNum.toString());

		EditText editTextBuy2 = (EditText) findViewById( R.id.editTextBuy2);
		int b2 = 0;
		String bStr2 = editTextBuy2.getText().toString().trim();
		if (!bStr2.equals(""))
		{
			b2 = Integer.parseInt(bStr2);
		}
		buy.setBuy2(b2 + "");
		return buy;
	}

	/**
	 * Views tracked here are removed from linearLayoutBall by clearBuyNumViewArr.
	 */
	private ArrayList<View> BuyNumView = new ArrayList<View>();
	private void clearBuyNumViewArr()
	{
		LinearLayout linearLayoutBall = (LinearLayout) findViewById( R.id.linearLayoutBall);
		for (int i = 0; i < BuyNumView.size(); i++)
		{
			View itemView = BuyNumView.get(i);
			linearLayoutBall.removeView(itemView);
		}
		BuyNumView = new ArrayList<View>();
	}

	public void setBuyNum(ArrayList<String> buyNum)
	{
		// 重新计算价格
		TotalPrice();
	}

	/**
	 * 计算总价
	 */
	public void TotalPrice()
	{
		TextView textViewTotal = (TextView) findViewById( R.id.textViewTotal);
		EditText editTextBuy2 = (EditText) findViewById( R.id.editTextBuy2);
		int base_cnt = 0;
		// 基价格

		// 有几个公司勾选
		for (int i = 0; i < checkedComp.length; i++)
		{
			if (checkedComp[i])
			{
				base_cnt++;
			}
		}
		
		// The company count is scaled by how many numbers are held: none or one gives 0, two give
		// ×2, and three give ×6.
		if(buyNum.size() == 1){
			base_cnt = 0;
		}else if(buyNum.size() == 2){
			base_cnt = base_cnt * buyNum.size();
		}
		else if(buyNum.size() == 3){
			base_cnt = base_cnt * 6;
		}
		else{
			base_cnt = 0;
		}

		int b2 = 0;
		String bStr2 = editTextBuy2.getText().toString().trim();
		if (!bStr2.equals(""))
		{
			// Total is amount × openCnt (18) × the scaled count. For example, two companies, three
			// numbers and an amount of 10 give 2×6=12, then 10×18×12 = 2160.
			int Mult = openCnt;
			b2 = Integer.parseInt(bStr2) * Mult * base_cnt;
		}

		int total = Math.abs(b2);
		textViewTotal.setText(total + "");

		// Every total update also decides again whether the number field may take input.
		checkEditNum();
	}

	/**
	 * 投号检测
	 */
	public void checkEditNum()
	{
		final EditText editTextAdd = (EditText) findViewById( R.id.editTextAdd);
		boolean isSelectComp = false;
		for (int i = 0; i < checkedComp.length; i++)
		{
			if (checkedComp[i])
			{
				isSelectComp = true;
				break;
			}
		}

		EditText editTextBuy2 = (EditText) findViewById( R.id.editTextBuy2);
		int b2 = 0;
		String bStr2 = editTextBuy2.getText().toString().trim();
		if (!bStr2.equals(""))
		{
			b2 = Integer.parseInt(bStr2);
		}

		// Number entry is allowed only with a company checked and a non-zero amount; otherwise any
		// partial input is dropped.
		if (!isSelectComp || b2 == 0)
		{
			editTextAdd.setText("");
			editTextAdd.setFocusable(false);
		}
		else
		{
			// setFocusable(false) also clears touch-mode focusability, so both are restored here.
			editTextAdd.setFocusableInTouchMode(true);
			editTextAdd.setFocusable(true);
		}
	}

	/**
	 * 跳转到注册页面
	 * @param v
	 */
	public void gotoReg(View v)
	{
		// Opens ReigsterActivity and closes this screen.
		Intent intent = new Intent();
		intent.setClass(this, ReigsterActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 关闭
	 * @param v
	 */
	public void Cancel(View v)
	{
		CheckExit();
	}

	/**
	 * 离开检测
	 */
	public void CheckExit()
	{
		EditText editTextBuy2 = (EditText) findViewById( R.id.editTextBuy2);
		// Confirmation is asked only when numbers are picked or the amount field has text; an
		// empty form closes at once.
		if (buyNum.size() > 0 || editTextBuy2.getText().length() > 0)
		{
			isExit = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.Alert_Exit_Msg);
			builder.setTitle(R.string.Alert_Exit_Title);
			builder.setPositiveButton(R.string.Btn_Submit,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
							dialog.dismiss();
						}
					});

			builder.setNegativeButton(R.string.Btn_Cancel,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		else
		{
			finish();
		}
	}
}
