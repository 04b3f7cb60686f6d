/*
 * Registers a new member account: Submit checks the account, password and name fields in order,
 * then queues a background PostJob that posts them with the device's Android ID to the
 * set_member_cust.php endpoint. The reply comes back on the EventBus as a PostEvent, which
 * onEventMainThread matches to this instance by its toString value. A success stores the returned
 * Reg through RegManager and hands over to LoginActivity, while a failure shows the error text.
 * The bus registration in onCreate and the unregister plus jobManager.stop in onDestroy bracket
 * the screen's life, and GcmEvent messages open the push-message dialog.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.path.android.jobqueue.JobManager;
import com.zentevan.lib.NetworkUtil.NetworkUtil;
import com.zentevan.lib.project.Enum.ClassType;
import com.zentevan.lib.project.Enum.PostEnum;
import com.zentevan.lib.project.evenBus.GcmEvent;
import com.zentevan.lib.project.evenBus.PostEvent;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.job.PostJob;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.dialog.DialogGcm;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReigsterActivity extends Activity {
    private static final String TAG="ReigsterActivity";
	private JobManager jobManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reigster);
		jobManager = new JobManager(this);
		EventBus.getDefault().register(this);
		isCreat = true;

		// An intent with no extras makes getExtras return null; the exception is swallowed and the
		// account field stays empty, so a prefilled account is optional.
		try {
			String Acc = getIntent().getExtras().getString("Acc");
			EditText editTextAcc = (EditText) findViewById(R.id.editTextAcc);
			if (Acc != null) {
				editTextAcc.setText(Acc);
			}
		} catch (Exception e) {
		}

	}

	boolean isCreat = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each time the window gains focus, DialogGcm checks for a stored push message not yet
		// seen and opens it.
		DialogGcm.onWindowFocusChanged(this, hasFocus);
	}

	/**
	 * True between onStart and onStop; it decides whether PostEvents from other requests are
	 * handled.
	 */
	private boolean isActive = false;
	@Override
	public void onStart() {
		super.onStart();
		isActive = true;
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
		switch (event.getCmd()) {
		case ClassType.GCM_CMD_TEST:
			break;
		case ClassType.GCM_CMD_SHOW_MESSAGE:
			DialogGcm.showGcm(this, null);
			break;

		}
	}

	public void onEventMainThread(PostEvent event) {
		// An event is handled while the screen is visible, or, while stopped, only when its return
		// tag equals this instance's toString, which is the tag Submit passed to PostJob. Other
		// events reaching a stopped screen are dropped.
		if(isActive || toString().equals(event.getReturnStr())){}
		else
		{return;}
		switch (event.getType()) {
		case set_member_cust:
			try {
				JSONObject j = new JSONObject(event.getResult());
				boolean rtc = j.optBoolean("rtc");
				if (rtc) {
					Toast.makeText(this, R.string.Toast_register_success,
							Toast.LENGTH_LONG).show();
					Gson gson = new Gson();
					Reg reg = gson.fromJson(j.optString("data"), Reg.class);
					RegManager regm = RegManager.getInstance(this);
					regm.setData(reg);
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					finish();

				} else {
					// optInt gives 0 when err_type is missing, so the message then comes from
					// ClassType.getErrorMsg(0).
					int err = j.optInt("err_type");
					String msg = ClassType.getErrorMsg(err);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
			break;
		default:
			break;
		}
	}

	public void Cancel(View v) {
		finish();

	}

	public void Submit(View v) {

		EditText editTextAcc = (EditText) findViewById(R.id.editTextAcc);
		EditText editTextPass = (EditText) findViewById(R.id.editTextPass);
		EditText editTextName = (EditText) findViewById(R.id.editTextName);

		String acc = editTextAcc.getText().toString().trim();
		String pass = editTextPass.getText().toString().trim();
		String name = editTextName.getText().toString().trim();
		// Fixed values sent with every registration; the form has no fields for them.
		String so2 = "70000";
		String ngay2 = "1000";
		String so3 = "600000";
		String ngay3 = "1000";
		String so4 = "5000000";
		String ngay4 = "1000";

		// Example: "12345" (5 chars) shows only the minimum-length toast and nothing is sent;
		// "1234567" goes on to the digit check.
		if (acc.length() < 6 || acc.length() > 12) {
			if (acc.length() < 6)
				Toast.makeText(this, R.string.Toast_limit_acc_min,
						Toast.LENGTH_LONG).show();
			if (acc.length() > 12)
				Toast.makeText(this, R.string.Toast_limit_acc_max,
						Toast.LENGTH_LONG).show();

		} else {
			// Length is already 6 to 12 here, so the pattern only rejects non-digits, e.g.
			// "12345a".
			String pattern = "\\d{6,12}";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(acc);
			if (!m.matches()) {
				Toast.makeText(this, R.string.Toast_limit_acc_number,
						Toast.LENGTH_LONG).show();
				return;
			}

			// The trimmed password must be 4 to 16 characters; no character rule applies to it.
			if (pass.length() < 4 || pass.length() > 16) {
				if (pass.length() < 4)
					Toast.makeText(this, R.string.Toast_limit_pass_min,
							Toast.LENGTH_LONG).show();
				if (pass.length() > 16)
					Toast.makeText(this, R.string.Toast_limit_pass_max,
							Toast.LENGTH_LONG).show();

			}

			else {
				// A name that is empty or only spaces is rejected because of the trim above.
				if (name.length() < 1) {
					Toast.makeText(this, R.string.Toast_limit_name,
							Toast.LENGTH_LONG).show();
				} else {
					// With no connection, Submit returns without queuing a job; the message
					// resource is passed to the helper.
					if (!NetworkUtil.checkInternetConnection(this, true,
							R.string.Toast_Open_Network))
						return;
					String android_id = Settings.Secure.getString(getBaseContext()
							.getContentResolver(), Settings.Secure.ANDROID_ID);

					String url = getResources().getString(R.string.app_api_path)
							+ "set_member_cust.php";
					JSONObject paramsJson = new JSONObject();
					try {
						paramsJson.put("user_id", acc);
						paramsJson.put("user_key", pass);
						paramsJson.put("user_name", name);
						paramsJson.put("android_id", android_id);
						paramsJson.put("so2", so2);
						paramsJson.put("ngay2", ngay2);
						paramsJson.put("so3", so3);
						paramsJson.put("ngay3", ngay3);
						paramsJson.put("so4", so4);
						paramsJson.put("ngay4", ngay4);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// addJobInBackground returns at once; the result arrives later as a PostEvent
					// of type set_member_cust carrying this tag.
					jobManager
							.addJobInBackground(new PostJob(url, paramsJson,PostEnum.set_member_cust,ReigsterActivity.this.toString()));

				}

			}
		}

	}
}
