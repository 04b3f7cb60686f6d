/*
 * Shows a login form, checks the account and password lengths, and posts the credentials with the
 * device's ANDROID_ID to the API's login.php through a background PostJob. The reply comes back as
 * a PostEvent over EventBus. On success, the returned Reg record gets the api_key added, is stored
 * through RegManager, and the screen closes. Otherwise the error text is shown, and an unknown
 * user is sent to registration. The activity is registered with EventBus from onCreate to
 * onDestroy, and isActive tracks whether it is between onStart and onStop.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared at the first window focus, so the stored user id is put into the
	 * account field only once.
	 */
	boolean isCreat=false;
	private boolean isActive = false;
	private JobManager jobManager;
	private RegManager regm;
	private Reg reg;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		jobManager = new JobManager(this);
		EventBus.getDefault().register(this);
		isCreat = true;
		
		regm = RegManager.getInstance(this);
		reg = regm.getRegData();
	}
	
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		DialogGcm.onWindowFocusChanged(this, hasFocus);
		// Runs only at the first gain of focus, so text the user types afterwards is not
		// overwritten when focus returns; reg was loaded from RegManager in onCreate.
		if (isCreat && hasFocus) {
			isCreat = false;	
			EditText editTextAcc = (EditText) findViewById(R.id.editTextAcc);
			editTextAcc.setText(reg.getUser_id());
			
       	}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		isActive=true;
	}
	@Override
	public void onStop() {
		super.onStop();
		isActive=false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		jobManager.stop();
	}
	
	
	//======================================EventBus=============================================
	public void onEventMainThread(GcmEvent event) {
	
		if (event.getCmd()==ClassType.GCM_CMD_TEST) {
		}
		else if (event.getCmd()==ClassType.GCM_CMD_SHOW_MESSAGE) {
			DialogGcm.showGcm(this, null);
		}
	}
	
	
	
    public void onEventMainThread(PostEvent event) {
    	// After onStop, only the reply to this screen's own login is handled. The activity stays
    	// registered until onDestroy, so it still receives it.
    	if (!isActive && !toString().equals(event.getReturnStr())) return;
    	if (event.getType() == PostEnum.login) {
    		try {
    			JSONObject j = new JSONObject(event.getResult());
    			// rtc true means success; data holds the Reg JSON while api_key is a sibling
    			// field, so it is copied onto the parsed Reg before saving.
    			if(j.optBoolean("rtc")) {
    				Gson gson = new Gson();
    				Reg reg = gson.fromJson(j.optString("data"), Reg.class);
    				reg.setApi_key(j.optString("api_key"));
    				RegManager regm = RegManager.getInstance(this);
    				regm.setData(reg);
    				
    				finish();
    			}
    			else {
    				String msg = ClassType.getErrorMsg(j.optInt("err_type"));
    				TextView editTextError = (TextView) findViewById(R.id.editTextError);
    				editTextError.setText(msg);
    				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    				// An account that is not found opens registration with the typed account
    				// filled in, and gotoReg also finishes this screen.
    				if (j.optInt("err_type")==ClassType.PHP_ERROR_LOGIN_USER_NOT_FOUND) {
    					this.gotoReg(null);
    				}
    			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	//=================================btn Click=============================================
    public void gotoReg(View v) {
    	// The account text is passed untrimmed under the key Acc, and finish closes login once
    	// registration starts.
    	EditText editTextAcc = (EditText) findViewById(R.id.editTextAcc);
    	Intent intent = new Intent();
		intent.setClass(this, ReigsterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Acc", editTextAcc.getText().toString());
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
    }
	
	public void Cancel(View v) {
		finish();
	}
	
	public void Submit(View v) {
		
		EditText editTextAcc = (EditText) findViewById(R.id.editTextAcc);
		EditText editTextPass = (EditText) findViewById(R.id.editTextPass);
		String acc = editTextAcc.getText().toString().trim();
		String pass = editTextPass.getText().toString().trim();
		TextView editTextError = (TextView) findViewById(R.id.editTextError);
		
		
		// The account must be 6 to 12 characters after trimming and the password 4 to 16; only the
		// first failing rule is reported, e.g. a 5-character account is flagged and the password
		// is not checked.
		if ((acc.length() < 6 || acc.length() > 12)) {
			if (acc.length() < 6) {
				Toast.makeText(this, R.string.Toast_limit_acc_min, Toast.LENGTH_LONG).show();
				editTextError.setText(R.string.Toast_limit_acc_min);
			}
			if (acc.length() > 12) {
				Toast.makeText(this, R.string.Toast_limit_acc_max, Toast.LENGTH_LONG).show();
				editTextError.setText(R.string.Toast_limit_acc_max);
			}
		}
		else if ((pass.length() < 4 || pass.length() > 16)) {
			if (pass.length() < 4) {
				Toast.makeText(this, R.string.Toast_limit_pass_min, Toast.LENGTH_LONG).show();
				editTextError.setText(R.string.Toast_limit_pass_min);
			}
			if (pass.length() > 16) {
				Toast.makeText(this, R.string.Toast_limit_pass_max, Toast.LENGTH_LONG).show();
				editTextError.setText(R.string.Toast_limit_pass_max);
			}
		}
		else {
			if (NetworkUtil.checkInternetConnection(this, true, R.string.Toast_Open_Network)) {
				String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID); 
				String url = getResources().getString(R.string.app_api_path) + "login.php";
				JSONObject paramsJson = new JSONObject();
				try {
					paramsJson.put("user_id", acc);
					paramsJson.put("user_key", pass);
					paramsJson.put("android_id", android_id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// This activity's toString() is the return tag; the PostEvent handler compares it
				// with getReturnStr to accept its own reply even after onStop.
				PostJob tempPostJob = new PostJob(url, paramsJson,
						PostEnum.login, toString());
				jobManager.addJobInBackground(tempPostJob);
			}
			
		}
		
	}
	
	
}
