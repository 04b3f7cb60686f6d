/*
 * Shows one draw-result list passed in by MainActivity. The JSON array from the intent is drawn
 * into a ListView through ListOpen when the window first gets focus. A GCM refresh command
 * requests the same URL again as a GetJob, and the resulting GetEvent replaces the stored JSON and
 * redraws the list. The activity is registered with EventBus from onCreate to onDestroy.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.path.android.jobqueue.JobManager;
import com.zentevan.lib.NetworkUtil.NetworkUtil;
import com.zentevan.lib.project.Enum.ClassType;
import com.zentevan.lib.project.Enum.GetEnum;
import com.zentevan.lib.project.evenBus.GcmEvent;
import com.zentevan.lib.project.evenBus.GetEvent;
import com.zentevan.lib.project.job.GetJob;
import com.zentevan.xoso.dialog.DialogGcm;
import com.zentevan.xoso.dialog.TopMenu;
import com.zentevan.xoso.listview.ListOpen;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenActivity extends Activity {
	private static final String TAG = OpenActivity.class.getSimpleName();
	private String get_open;
	private String url;
	boolean isCreat=false;
	private JobManager jobManager;
	private boolean isActive = false;
	private TopMenu tMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open);
		isCreat= true;
		// Both extras are read straight from the intent's Bundle, so this screen expects the
		// Bundle that MainActivity builds.
		get_open = getIntent().getExtras().getString("get_open");
		url = getIntent().getExtras().getString("url");
		
		jobManager = new JobManager(this);
		EventBus.getDefault().register(this);
		tMenu = new TopMenu(this);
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
	//=================================btn Click=============================================
	public void MemberBtn(View v) {  // v 會自動帶 view 進來
		tMenu.MenuPop();
	}
	
	public void MenuItemBtn(View v) {  // v 會自動帶 view 進來
		tMenu.click(Integer.parseInt(v.getTag().toString()));
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isCreat makes the first draw happen once, at the first focus change, whether focus is
		// gained or lost.
		if (isCreat) {
			isCreat = false;	
			this.showData();
		}
		DialogGcm.onWindowFocusChanged(this, hasFocus);
	}
	public void showData() {
		try {
			JSONArray ja = new JSONArray(get_open);
			TextView textView1 = (TextView) findViewById(R.id.textView1);
			
			// An empty array leaves the list and the title unchanged.
			if (ja.length()>0) {
				String[] ara = new String[ja.length()];
				for(int i=0;i<ja.length();i++) {
					JSONObject data = ja.optJSONObject(i);
					ara[i] = data.toString();
					// The title is set on every row, so it ends up showing the last row's area.
					textView1.setText(data.optString("area"));
				}
				ListView lv = (ListView) findViewById(R.id.listViewOpen);
	        	ListOpen lvClass = new ListOpen(this, ara);
	        	lv.setAdapter(lvClass);
			}
        	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void Cancel(View v) {
		finish();
	}
	
	public void onEventMainThread(GetEvent event) {	
		// Any get_open result updates this screen, because no return string is compared.
		if (event.getType() == GetEnum.get_open) {
			get_open = event.getResult();
			this.showData();
		}
	}
	
	

	
	public void onEventMainThread(GcmEvent event) {
		if (event.getCmd()==ClassType.GCM_CMD_TEST) {
		}
		else if (event.getCmd()==ClassType.GCM_CMD_OPEN) {  // 重新整理
			if (NetworkUtil.checkInternetConnection(this, true, R.string.Toast_Open_Network)) {
				// This GetJob carries no return string, unlike the one built in MainActivity.
				GetJob tGetJob = new GetJob(url, GetEnum.get_open);
				jobManager.addJobInBackground(tGetJob);
			}
		}
		else if (event.getCmd()==ClassType.GCM_CMD_SHOW_MESSAGE) {
			DialogGcm.showGcm(this, null);
		}
	}
}
