/*
 * Hosts the main screen: a row of menu images fetched from get_menu.php, or read from
 * MenuSaveManager when offline, each of which swaps in a CityFragment for its index. Network work
 * runs as GetJob instances on a JobManager, and results arrive as GetEvent over EventBus. A
 * get_open reply opens OpenActivity with the raw JSON and the request URL. GCM commands can
 * refresh the menu or show a message dialog. Each onResume rechecks GCM registration and location,
 * and a location fix is written into the stored ConfigG.
 */
package com.zentevan.xoso;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.path.android.jobqueue.JobManager;
import com.zentevan.lib.NetworkUtil.NetworkUtil;
import com.zentevan.lib.imageload.ImageLoader;
import com.zentevan.lib.project.Enum.ClassType;
import com.zentevan.lib.project.Enum.GetEnum;
import com.zentevan.lib.project.evenBus.GcmEvent;
import com.zentevan.lib.project.evenBus.GetEvent;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.gson.MenuGson;
import com.zentevan.lib.project.job.GetJob;
import com.zentevan.lib.project.manager.save.ManageFriend;
import com.zentevan.lib.project.manager.save.ManageOutlander;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.MenuSaveManager;
import com.zentevan.lib.project.manager.save.MnageChatMsg;
import com.zentevan.xoso.app.ThreeX;
import com.zentevan.xoso.dialog.DialogGcm;
import com.zentevan.xoso.dialog.TopMenu;
import com.zentevan.xoso.gcm.GcmRegister;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends FragmentActivity implements CityFragment.Callbacks {
	protected static final String TAG = "MainActivity";
	private ImageLoader imgLoader;
	private boolean isCreat=false;
	private JobManager jobManager;
	/**
	 * True between onStart and onStop; GCM events are ignored while false, and draw results open
	 * OpenActivity only while true.
	 */
	private boolean isActive = false;
	private TopMenu tMenu;
	private MenuSaveManager menuSaveManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The placeholder is added only on first creation; after recreation the fragment manager
		// restores the fragment that was there.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, PlaceholderFragment.newInstance(null))
					.commit();
		}
		
		// getInstance is called with this context at startup, and the returned objects are not
		// kept here.
		ManageFriend.getInstance(this);
		ManageOutlander.getInstance(this);
		MnageChatMsg.getInstance(this);
		
		
		EventBus.getDefault().register(this);
		jobManager = new JobManager(this);
		isCreat=true;
		menuSaveManager = MenuSaveManager.getInstance();
		// getMenu can call setMenu at once when offline, before tMenu is assigned; the click
		// listeners read the tMenu field only when clicked, so they see the later value.
		this.getMenu();
		
		tMenu = new TopMenu(this);
		
		
		
		
		// The cache folder is app_name plus /TempImages, and the cache is cleared on every
		// creation.
		String TempImages = getResources().getString(R.string.app_name) + "/" + "TempImages";
		imgLoader = new ImageLoader(this, TempImages);
		imgLoader.clearCache();
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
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
	public void onResume() {
		super.onResume();
		GcmRegister gcmr = new GcmRegister(this, R.string.app_Gnumber);
		gcmr.init(true); // 每次回到畫面都檢查 gcm
		
		checkLocation(); // GPS
	}
	
	//======================================EventBus=============================================
	public void onEventMainThread(GcmEvent event) {
		if (!isActive) return;
		if (event.getCmd()==ClassType.GCM_CMD_TEST) {
		}
		else if (event.getCmd()==ClassType.GCM_CMD_SHOW_MESSAGE) {
			DialogGcm.showGcm(this, null);
		}
		else if (event.getCmd()==ClassType.GCM_CMD_GET_MENU) {
			getMenu();
		}
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		DialogGcm.onWindowFocusChanged(this, hasFocus);
	}
	
	/**
	 * When online, the menu arrives later through GetEvent; when offline, the cached JSONArray is
	 * drawn at once.
	 */
	private void getMenu() {
		if (NetworkUtil.checkInternetConnection(this, true, R.string.Toast_Open_Network)) {
			String url = getResources().getString(R.string.app_api_path) + "get_menu.php";
			GetJob tGetJob = new GetJob(url, GetEnum.get_menu);
			jobManager.addJobInBackground(tGetJob);
		}
		else {
			JSONArray ja = menuSaveManager.getData();
			setMenu(ja);
		}
	}
	
	/**
	 * Entry i is bound to the view named imageView(i+1) and the border imageViewBorder(i+1), both
	 * looked up by resource name.
	 */
	private void setMenu(JSONArray ja) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutMenu);
		
		int index=0;
		for (int i=0;i<ja.length();i++) {
			String mstr = ja.optString(i);
			Gson gson = new Gson();
	    	try {
	    		// A failed parse of one entry is caught below and skipped, but index still
	    		// advances, so it always equals i and later entries keep their positions.
	    		MenuGson gson1 = gson.fromJson(mstr, MenuGson.class);
	    		
	    		
	    		// For example, i = 0 looks up "imageView1", and file_pre is "do_sel_bbt_a".
	    		String k = "imageView"+Integer.toString(i+1);
				int id = getResources().getIdentifier(k, "id", this.getPackageName());
				ImageView ii = (ImageView) findViewById(id);
				

				String s = Character.toString((char) ('a'+i));
				String file_pre = "do_sel_bbt_"+s;

				int resID = getResources().getIdentifier(file_pre, "raw", this.getPackageName());
				
				// A final copy is needed so each click listener keeps its own entry's index.
				final int index2=index;
				ii.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	// An open top menu is hidden before the fragment is switched.
			        	if (tMenu.isMenuPop()) tMenu.HideMenu();
			        	updateMenuBorder(index2);
			        	getSupportFragmentManager().beginTransaction().replace(R.id.container, CityFragment.newInstance(index2)).commit();
			        	
			        }
			    });
				
				// The menu may arrive after the state is saved, so entry 0 is shown regardless.
				if (i==0) {
					updateMenuBorder(index);
					getSupportFragmentManager().beginTransaction().replace(R.id.container, CityFragment.newInstance(index)).commitAllowingStateLoss();
				}
		        
			} catch (Exception e) {
				e.printStackTrace();
			}
			index++;
		}
		
	}
	
	/**
	 * Hides all four borders and then shows the one for index; e.g. index 2 shows
	 * imageViewBorder3, so only indexes 0 to 3 are reset here.
	 */
	private void updateMenuBorder(int index) {
		((ImageView) findViewById(R.id.imageViewBorder1)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.imageViewBorder2)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.imageViewBorder3)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.imageViewBorder4)).setVisibility(View.GONE);
		int id = getResources().getIdentifier("imageViewBorder"+Integer.toString(index+1), "id", getPackageName());
		((ImageView) findViewById(id)).setVisibility(View.VISIBLE);
	}
	
	//=================================btn Click=============================================
	@Override
	public void cityGetOpenData(int index, String data) {
		// data is comma-separated and its first field becomes comp; e.g. index 1 with data "x,y"
		// requests get_open.php?area=1&comp=x. The full URL is also the job's return string, so it
		// comes back in the event.
		if (NetworkUtil.checkInternetConnection(this, true, R.string.Toast_Open_Network)) {
			String url = getResources().getString(R.string.app_api_path) + "get_open.php";
			String[] fields = data.split(",");
			url+="?area="+Integer.toString(index);
			url+="&comp="+fields[0];
			GetJob tGetJob = new GetJob(url, GetEnum.get_open,url);
			jobManager.addJobInBackground(tGetJob);
		}
	}
	
	//======================================EventBus=============================================
	public void onEventMainThread(GetEvent event) {
		// The menu is handled even while stopped, so its cache is still refreshed; a draw list
		// opens OpenActivity only while this screen is active.
		if (event.getType() == GetEnum.get_menu) {
    		try {
				// The fetched menu is cached before drawing, so a later offline start shows it.
				JSONArray ja = new JSONArray(event.getResult());
				menuSaveManager.setData(ja);
				setMenu(ja);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (event.getType() == GetEnum.get_open && isActive) {
			// OpenActivity gets the raw result and the request URL, and reuses the URL to request
			// again on a GCM refresh.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("get_open", event.getResult());
			bundle.putString("url", event.getReturnStr());
			intent.putExtras(bundle);
			intent.setClass(this, OpenActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		jobManager.stop();
		// Location updates are removed so the listener does not keep running after the activity is
		// gone.
		GpsClose();
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		
		/**
		 * parent is stored as a Serializable argument; onCreate passes null.
		 */
		public static PlaceholderFragment newInstance(Serializable parent) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("parent", parent);
			fragment.setArguments(bundle);
			return fragment;
			
		}
		

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container,false);
			return rootView;
		}
	}
	
	
	
	/**
	 * Downloads a bitmap from the URL in args[0] off the UI thread and puts it into img. The
	 * progress dialog is kept in the pDialog field until the task finishes. A null bitmap from a
	 * failed download shows a toast instead.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		ImageView img;
		
		public LoadImage(ImageView img){
			this.img = img;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("Loading Image ....");
			pDialog.show();
		}
		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(args[0])
					.getContent());	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap image) {
			if (image != null) {
				img.setImageBitmap(image);
				pDialog.dismiss();
			} else {
				pDialog.dismiss();
				Toast.makeText(MainActivity.this,"Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	ProgressDialog pDialog;
	
	
	public void MemberBtn(View v) {  // v 會自動帶 view 進來
		tMenu.MenuPop();
	}
	
	public void MenuItemBtn(View v) {  // v 會自動帶 view 進來
		// Each menu item view carries its numeric index as its tag, which parseInt turns into the
		// item number.
		tMenu.click(Integer.parseInt(v.getTag().toString()));
	}
	
	
	
	
	// =============================== GPS ======================================
			public LocationManager status;
			boolean isUpdateGps = false;
			/**
			 * Reads the saved ConfigG and stops any running request. If more than an hour has
			 * passed since GlobalData.GpsTime, it asks the network provider, or GPS when only GPS
			 * is enabled. Otherwise it passes the saved latitude and longitude to getLocation as a
			 * temporary fix.
			 */
			public void checkLocation() {
				//====================Location=========================
				ManagerConfigData mcd = ManagerConfigData.getInstance(ThreeX.getAppContext());
				ConfigG cg = mcd.getConfigG();
				status = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
				boolean isGPSEnabled =  status.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isNetworkEnabled = status.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				if (isUpdateGps) GpsClose();
				if (GpsIsGet()) {
					if(!isGPSEnabled && !isNetworkEnabled){
						// No network provider is enabled
					} else {
						if (isNetworkEnabled) {
							GpsOpen(LocationManager.NETWORK_PROVIDER);
						}
						else {
							if (isGPSEnabled) {
								GpsOpen(LocationManager.GPS_PROVIDER);
							}
						}
					}
				}
				else {
					Location lg = new Location("dummyprovider");
			        lg.setLatitude(cg.getLatitude());
			        lg.setLongitude(cg.getLongitude());
			        getLocation(lg, true);
				}
			}

			
			
			private void getLocation(Location l, boolean isTemp) {
			}
			
			public LocationListener locationlistener = new LocationListener() {
		        @Override
		        public void onLocationChanged(Location location) {
		        	// Updates stop at the first fix, and then the latitude, longitude and current
		        	// time are saved into ConfigG through ManagerConfigData.
		        	GpsClose();
		        	getLocation(location, false);
		        	ManagerConfigData mcd = ManagerConfigData.getInstance(ThreeX.getAppContext());
					ConfigG cg = mcd.getConfigG();
		        	double longitude = location.getLongitude();
					double latitude = location.getLatitude();
					cg.setLatitude(latitude);
					cg.setLongitude(longitude);
					cg.setGpsTime(System.currentTimeMillis());
					
					mcd.setData(cg);
		        }
		        @Override
		        public void onProviderDisabled(String provider) {
		        }
		        @Override
		        public void onProviderEnabled(String provider) {
		        }
		        @Override
		        public void onStatusChanged(String provider, int status, Bundle extras) {
		        } // 状态改变
		    };
		    
		    
		    public boolean GpsIsClose() {
		    	// True once more than 60,000 ms (one minute) have passed since GlobalData.GpsTime.
		    	if (System.currentTimeMillis()-GlobalData.GpsTime > 60 * 1000) return true;
		    	return false;
		    }
		    public boolean GpsIsGet() {
		    	// The threshold is one hour, 60 * 60 * 1000 = 3,600,000 ms.
		    	if (System.currentTimeMillis()-GlobalData.GpsTime > 60 * 60 * 1000) return true;
		    	return false;
		    }
		    
		    public void GpsOpen(String strPROVIDER) {
		    	// 一小時開一次GPS 10 秒後自動會關, 剩下的自動採網路定位
		    	if (GpsIsGet()&&status!=null && !isUpdateGps) {
		    		status.requestLocationUpdates(strPROVIDER, 10000, 0F, locationlistener);
		    		isUpdateGps = true;
		    		// Stamping the time when the request starts blocks another request for an
		    		// hour, even if no fix arrives.
		    		GlobalData.GpsTime = System.currentTimeMillis();
		    		
		    		// 10 秒後 關 gps
		    		Thread t = new Thread() {  
		    	    	@Override 
		        	   public void run() { 
		    	    		
		        		   try {
		        			   Thread.sleep(10000);
		        			   GpsClose();
		        		   } catch (InterruptedException e) {
		        			   e.printStackTrace();
		        		   } 
		    	    	} 
		    	    };  
		    	    t.start();
		    	    
		    	}
		    }
		    
		    public void GpsClose() {
		    	if (status!=null) status.removeUpdates(locationlistener);
		    	// The flag is cleared even when status is null, so a later GpsOpen can start
		    	// again.
		    	isUpdateGps = false;
		    }
			
						
			
}
