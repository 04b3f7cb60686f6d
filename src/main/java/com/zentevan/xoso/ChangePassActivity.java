/*
 * Lets a logged-in user set a new password. On the first focus after creation the form is filled
 * with the account id and name from the saved registration. Submit checks the password length and
 * queues a POST job tagged with this instance's toString(). The PostEvent reply either clears the
 * saved api key and sends the user to login, or shows the server's error message.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.path.android.jobqueue.JobManager;
import com.zentevan.lib.NetworkUtil.NetworkUtil;
import com.zentevan.lib.project.Enum.ClassType;
import com.zentevan.lib.project.Enum.PostEnum;
import com.zentevan.lib.project.evenBus.GcmEvent;
import com.zentevan.lib.project.evenBus.LogoutEvent;
import com.zentevan.lib.project.evenBus.PostEvent;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.job.PostJob;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.dialog.DialogGcm;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends Activity {

	private static final String TAG = "String";
	
	private ManagerConfigData mcd;
	private ConfigG ConfigG;
	private RegManager regm;
	private Reg reg;
	
	private JobManager jobManager;
	
	/**
	 * Makes the form filling in onWindowFocusChanged run only on the first focus gain after
	 * onCreate.
	 */
	boolean isCreat = false;
	
	/**
	 * True only between onStart and onStop; the PostEvent handler checks it together with the
	 * request tag.
	 */
	private boolean isActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);
		
		jobManager = new JobManager(this);

		EventBus.getDefault().register(this);

		isCreat = true;	
		
		regm = RegManager.getInstance(this);
		reg = regm.getRegData();
		
		mcd = ManagerConfigData.getInstance(this);
		ConfigG = mcd.getConfigG();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DialogGcm.onWindowFocusChanged(this, hasFocus);

		// Later focus gains leave what the user typed untouched.
		if (isCreat && hasFocus) {
			isCreat = false;

			EditText editTextAcc = (EditText) findViewById(R.id.editTextAcc);
			EditText editTextName = (EditText) findViewById(R.id.editTextName);
			EditText editTextPass = (EditText) findViewById(R.id.editTextPass);
			
			editTextAcc.setText(reg.getUser_id());
			editTextName.setText(reg.getUser_name());
		}
	}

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

		// Unregistering in onDestroy pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
		jobManager.stop();
	}	
	
	public void onEventMainThread(LogoutEvent event) {
		finish();
	}	

	public void onEventMainThread(GcmEvent event) {

		if(event.getCmd() == ClassType.GCM_CMD_TEST){
			
		} else if(event.getCmd() == ClassType.GCM_CMD_SHOW_MESSAGE){
				//GCM 留言， call Dialog
				DialogGcm.showGcm(this, null);
			}
	}	
	
	public void onEventMainThread(final PostEvent event) {

		// While the screen is stopped, only the reply to its own request is handled.
		if(isActive || toString().equals(event.getReturnStr())){
		// Only change_pass replies are handled; other POST results are ignored.
		if(event.getType() == PostEnum.change_pass){
			try{
				JSONObject j = new JSONObject(event.getResult());
				
				if(j.optBoolean("rtc")){
					Toast.makeText(this, R.string.Toast_update_success, Toast.LENGTH_LONG).show();
					
					//清除api_key，需重新登录
					RegManager regm = RegManager.getInstance(this);
					Reg reg = regm.getRegData();
					// The api key is cleared and saved through setData before LoginActivity
					// starts, so the login screen reads the cleared value.
					reg.setApi_key("");
					regm.setData(reg);
					
					Intent intent = new Intent();
					intent.setClass(ChangePassActivity.this, LoginActivity.class);
					startActivity(intent);
					
					ChangePassActivity.this.finish();					
				}else{
					int err_type = j.optInt("err_type");
					// On a login error the screen still shows the error toast after starting
					// LoginActivity.
					if(err_type==ClassType.PHP_ERROR_LOGIN_API_ERROR){
						//go to Login Activity
						Intent intent = new Intent();
						intent.setClass(ChangePassActivity.this, LoginActivity.class);
						startActivity(intent);
						ChangePassActivity.this.finish();
						}

					String msg =ClassType.getErrorMsg(j.optInt("err_type"));
					Toast.makeText(this, msg,  Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	

		}
		}
	}		
	
		
	public void Cancel(View v){
		finish();
	}	

	public void Submit(View v){

		EditText editTextPass = (EditText) findViewById(R.id.editTextPass);
		String pass = editTextPass.getText().toString().trim();
		
		// The trimmed length must be 4 to 16 inclusive. "abc" has length 3 and gets only the
		// minimum toast, and 17 characters get only the maximum toast, since the two checks cannot
		// both be true.
		if(pass.length()<4 || pass.length()>16){
			if(pass.length()<4){
				Toast.makeText(this, R.string.Toast_limit_pass_min, Toast.LENGTH_LONG).show();
			}
			if(pass.length()>16){
				Toast.makeText(this, R.string.Toast_limit_pass_max, Toast.LENGTH_LONG).show();
			}
		} else {
			String user_id = reg.getUser_id();
			String api_key = reg.getApi_key();
					
			if (NetworkUtil.checkInternetConnection(ChangePassActivity.this, true, R.string.Toast_Open_Network)) {
				String android_id = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				String url  = getResources().getString(R.string.app_api_path) + "change_pass.php";

			    JSONObject paramsJson=new JSONObject();
			    try {
			    	paramsJson.put("user_id",user_id);
			    	paramsJson.put("api_key",api_key);
			    	paramsJson.put("user_key", pass);
			    	paramsJson.put("android_id", android_id);
			    	
				} catch (Exception e) {
					e.printStackTrace();
				}  	
				
				// toString() tags the job, so the handler can match its own reply even after
				// onStop has cleared isActive.
				jobManager.addJobInBackground(new PostJob(url, paramsJson, PostEnum.change_pass, toString()));			    	
			} 
		}				
	}
}
