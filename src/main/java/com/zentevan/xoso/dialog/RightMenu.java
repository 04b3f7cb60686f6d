/*
 * Runs a right-side slide-in menu inside a host activity. The scroll view is hidden at
 * construction; MenuPop then toggles it, but shows it only when the stored registration says the
 * user is logged in, and otherwise launches the login screen. Item taps reach click, which matches
 * the id against layout ids looked up by name and starts the matching screen, share chooser, chat
 * app or store page, or clears the saved API key to log out. checkLocation either requests a live
 * fix, showing a progress dialog until the listener receives one, or builds a location from the
 * coordinates saved in the config.
 */
package com.zentevan.xoso.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zentevan.lib.UI.Alert.AlertProgressBar;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.BuyActivity;
import com.zentevan.xoso.BuyListActivity;
import com.zentevan.xoso.ChangePassActivity;
import com.zentevan.xoso.ChangeSetupActivity;
import com.zentevan.xoso.LoginActivity;
import com.zentevan.xoso.R;
import com.zentevan.xoso.app.ThreeX;

public class RightMenu {
	
	/**
	 * Host activity; every view lookup goes through it, so its content view must contain
	 * ScrollViewMenuRight and LinearLayoutMenuRight.
	 */
	Activity act;
	
	private RegManager regM;
	private AlertProgressBar alertProgressBar;
	/**
	 * Assigned only in checkLocation, and the listener calls removeUpdates on it, so a fix can
	 * only be handled after checkLocation has run.
	 */
	public LocationManager status;
	
	private int selMenuId=0;

	
	public RightMenu(Activity act){
		this.act=act;
		// Starting hidden means the first MenuPop takes the login-check branch; findViewById
		// returns null here if the activity has no content view yet.
		act.findViewById(R.id.ScrollViewMenuRight).setVisibility(View.GONE);
	}
	private void ShowMenu(){
		LinearLayout LinearLayoutMenuRight = (LinearLayout) act.findViewById(R.id.LinearLayoutMenuRight);
		final ScrollView ScrollViewMenuRight = (ScrollView) act.findViewById(R.id.ScrollViewMenuRight);
		
		ScrollViewMenuRight.setVisibility(View.VISIBLE);
		// A tap on the scroll view or on its inner layout closes the menu, so a tap on either
		// background dismisses it.
		ScrollViewMenuRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HideMenu();
			}
		});
		LinearLayoutMenuRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HideMenu();
			}
		});
	}
	private void HideMenu(){
		final ScrollView ScrollViewMenuRight = (ScrollView) act.findViewById(R.id.ScrollViewMenuRight);
		ScrollViewMenuRight.setVisibility(View.GONE);
	}
	
	/**
	 * Toggle: a visible menu is hidden; otherwise isLogin either shows it or sends the user to log
	 * in.
	 */
	public void MenuPop(){
		ScrollView ScrollViewMenuRight = (ScrollView) act.findViewById(R.id.ScrollViewMenuRight);
		if(ScrollViewMenuRight.getVisibility() ==  View.VISIBLE){
			HideMenu();
		}else{
			isLogin();
		}
	}
	
	public void checkLocation(int id){
		selMenuId=id;
		ManagerConfigData mcd = ManagerConfigData.getInstance(ThreeX.getAppContext());
		ConfigG cg = mcd.getConfigG();
		
		status = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = status.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = status.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// With live GPS configured and both providers off, only a toast appears and no update is
		// requested, so no dialog is shown.
		if(cg.isGetGps()){
			if(!isGPSEnabled && !isNetworkEnabled){
				Toast.makeText(act, R.string.Toast_Open_Gps,Toast.LENGTH_LONG).show();
	        }else if(isNetworkEnabled){
	        	status.requestLocationUpdates(
	        			LocationManager.NETWORK_PROVIDER, 10000L, 0, locationlistener);
	    		// An earlier progress dialog is dismissed before it is replaced, so repeated calls
	    		// leave only the newest one in the field for the listener to close.
	    		if(alertProgressBar != null){
	    			alertProgressBar.dismiss();
	        	}
	    		alertProgressBar = new AlertProgressBar(act, act.getResources().getString(R.string.Alert_Title_Locate));
	        }else if(isGPSEnabled){
	        	// GPS is used only when the network provider is off.
	        	status.requestLocationUpdates(
	        			LocationManager.GPS_PROVIDER, 10000L, 0, locationlistener);
	    		if(alertProgressBar != null){
	    			alertProgressBar.dismiss();
	        	}
	    		alertProgressBar = new AlertProgressBar(act, act.getResources().getString(R.string.Alert_Title_Locate));
	        }
		}else{
			// Use the last stored position instead of a live fix
			Location lg = new Location("dummyprovider");
			lg.setLatitude(cg.getLatitude());
			lg.setLongitude(cg.getLongitude());
			
			// The stored position is passed with isTemp true, while a live fix from the listener
			// passes false.
			getLocation(lg, true);
		}
	}
	public LocationListener locationlistener = new LocationListener() {
		@Override
        public void onLocationChanged(Location location) {
			if(alertProgressBar != null){
				alertProgressBar.dismiss();
        	}
			// Removing the listener right after the first callback means each checkLocation call
			// handles a single fix.
			status.removeUpdates(locationlistener);
			getLocation(location, false);
			
			ManagerConfigData mcd = ManagerConfigData.getInstance(ThreeX.getAppContext());
			ConfigG cg = mcd.getConfigG();
			Double longitude = location.getLongitude();
			Double latitude  = location.getLatitude();
			// The fix and its time are saved back into the config, and these are the coordinates
			// that the stored-position branch of checkLocation reads on a later call.
			cg.setGpsTime(System.currentTimeMillis());
			cg.setLatitude(latitude);
			cg.setLongitude(longitude);
			mcd.setData(cg);
		}
		@Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
		
		@Override
        public void onProviderEnabled(String provider) {
        }
		
		@Override
        public void onProviderDisabled(String provider) {
			
        }
	};
	private void getLocation(Location loc, boolean isTemp){
	}
	
	/**
	 * Reads the registration again on each call, so a login or logout made elsewhere shows up at
	 * once; returns true only when the menu was shown.
	 */
	private boolean isLogin(){
		regM = RegManager.getInstance(act);
    	Reg reg = regM.getRegData();
		if(!reg.isLogin()){
			Intent intent = new Intent();
			intent.setClass(act, LoginActivity.class);
			act.startActivity(intent);
			return false;
		}else{
			ShowMenu();
			return true;
		}
	}
	
	/**
	 * Each branch looks up the resource id by name at call time, so ids must come from views named
	 * menu_001 to menu_008; an id that matches none of them does nothing.
	 */
	public void click(int id){
		if(id == act.getResources().getIdentifier( "menu_001", "id", act.getPackageName() )){ // Share
			String app_url = act.getResources().getString(R.string.app_Play_URL);
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, act.getResources().getString(R.string.app_name));
			shareIntent.putExtra(Intent.EXTRA_TEXT, app_url);
			act.startActivity(Intent.createChooser(shareIntent, act.getResources().getText(R.string.app_name)));
		}else if(id == act.getResources().getIdentifier( "menu_002", "id", act.getPackageName() )){ // Buy
        	Intent intent = new Intent(act, BuyActivity.class);
    		act.startActivity(intent);
		}else if(id == act.getResources().getIdentifier( "menu_003", "id", act.getPackageName() )){ // BuyList
        	Intent intent = new Intent(act, BuyListActivity.class);
    		act.startActivity(intent);
		}else if(id == act.getResources().getIdentifier( "menu_004", "id", act.getPackageName() )){ // Chat
        	try{
        		String chat_id_str="com.zentevan.safechat";
            	// A null launch intent means the chat package is not installed, so its store page
            	// is opened instead; any exception from either start is caught and printed.
            	PackageManager manager = act.getPackageManager();
                Intent appStartIntent = manager.getLaunchIntentForPackage(chat_id_str);
                if (null == appStartIntent) {
                	String chat_id = "https://play.google.com/store/apps/details?id=".concat(chat_id_str);
                	Uri uri = Uri.parse(chat_id);
                	Intent intentChat = new Intent(Intent.ACTION_VIEW, uri);
                	act.startActivity(intentChat);
                }else{
                    appStartIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    act.startActivity(appStartIntent);
                }
        	}catch(Exception e){
        		e.printStackTrace();
        	}
		}else if(id == act.getResources().getIdentifier( "menu_005", "id", act.getPackageName() )){ // Setting
        	Intent intent = new Intent(act, ChangeSetupActivity.class);
    		act.startActivity(intent);
		}else if(id == act.getResources().getIdentifier( "menu_006", "id", act.getPackageName() )){ // Change Pass
        	Intent intent = new Intent(act, ChangePassActivity.class);
    		act.startActivity(intent);
		}else if(id == act.getResources().getIdentifier( "menu_007", "id", act.getPackageName() )){ // Logout
			RegManager regm = RegManager.getInstance(act);
	    	Reg reg = regm.getRegData();
	    	// Logout blanks the API key and saves the registration, then closes the menu while the
	    	// current activity stays open.
	    	reg.setApi_key("");
	    	regm.setData(reg);
	    	HideMenu();
			Toast.makeText(act, R.string.Toast_logout_success,Toast.LENGTH_LONG).show();
		}else if(id == act.getResources().getIdentifier( "menu_008", "id", act.getPackageName() )){ // Rating
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(act.getResources().getString(R.string.app_Play_URL)));
			act.startActivity(browserIntent);
		}
	}
}
