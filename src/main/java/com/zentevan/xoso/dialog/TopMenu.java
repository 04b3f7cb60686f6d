/*
 * Runs a top menu layout in the host activity. The constructor loads the stored registration,
 * hides the menu and writes the version label followed by the installed versionName into
 * textViewVersion. MenuPop toggles the menu, showing it only after a login check and launching the
 * login screen otherwise, while HideMenu leaves it visible when the host class is
 * MainMenuActivity. click maps the fixed ids 1 to 12 to sharing, chat, settings, purchase and list
 * screens, rating, password change and a confirmed logout, then hides the menu. Ids 10 to 12 can
 * first block the purchase with a toast, in which case they return before hiding.
 */
package com.zentevan.xoso.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevan.lib.UI.Alert.AlertProgressBar;
import com.zentevan.lib.project.gson.D234;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.BuyActivity;
import com.zentevan.xoso.BuyListActivity;
import com.zentevan.xoso.BuyMemBacActivity;
import com.zentevan.xoso.BuyTMemBacActivity;
import com.zentevan.xoso.BuyTMienNamActivity;
import com.zentevan.xoso.BuyTMienTrungActivity;
import com.zentevan.xoso.ChangePassActivity;
import com.zentevan.xoso.ChangeSetupActivity;
import com.zentevan.xoso.LoginActivity;
import com.zentevan.xoso.R;

public class TopMenu {
	
	/**
	 * Host activity; its content view must contain LinearLayoutMenuTop and textViewVersion,
	 * because the constructor and every menu method look them up.
	 */
	Activity act;
	
	/**
	 * Read again on every click, so the purchase checks for ids 10 to 12 see registration changes
	 * made after construction.
	 */
	private Reg reg;
	private RegManager regM;
	private AlertProgressBar alertProgressBar;
	public LocationManager status;
	
	public TopMenu(Activity act){
		this.act=act;
		
		regM = RegManager.getInstance(act);
    	reg = regM.getRegData();
    	
		HideMenu();
		
    	TextView textViewVersion = (TextView) act.findViewById(R.id.textViewVersion);
    	String Verson = act.getResources().getString(R.string.HeaderBtn_Version);
		// A space separates the label from the version: a label "V" with versionName 2.0 gives "V
		// 2.0". If the package lookup fails, the text is the label plus the trailing space.
		Verson += " ";
		PackageInfo info;
		try {
			info = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
			Verson += info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    	textViewVersion.setText(Verson);
	}
	private void ShowMenu(){
		LinearLayout LinearLayoutMenuTop = (LinearLayout) act.findViewById(R.id.LinearLayoutMenuTop);
		LinearLayoutMenuTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HideMenu();
			}
		});
		LinearLayoutMenuTop.setVisibility(View.VISIBLE);
	}
	public void HideMenu(){
		// The main menu screen keeps the top menu always visible
		if(!act.getClass().getSimpleName().equals("MainMenuActivity")){
			LinearLayout LinearLayoutMenuTop = (LinearLayout) act.findViewById(R.id.LinearLayoutMenuTop);
			LinearLayoutMenuTop.setVisibility(View.GONE);
	    }
	}
	/**
	 * True only while the layout is VISIBLE. On MainMenuActivity, HideMenu never changes it, so
	 * after it is shown this stays true.
	 */
	public boolean isMenuPop(){
		LinearLayout LinearLayoutMenuTop = (LinearLayout) act.findViewById(R.id.LinearLayoutMenuTop);
		if(LinearLayoutMenuTop.getVisibility() ==  View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * On MainMenuActivity a visible menu stays visible, because HideMenu skips that class, so the
	 * toggle has no effect there.
	 */
	public void MenuPop(){
		LinearLayout LinearLayoutMenuTop = (LinearLayout) act.findViewById(R.id.LinearLayoutMenuTop);
		if(LinearLayoutMenuTop.getVisibility() ==  View.VISIBLE){
			HideMenu();
		}else{
			isLogin();
		}
	}
	/**
	 * Reads the registration on each call, so a login made after construction is seen; returns
	 * true only when the menu was shown.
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
	
	public void click(int id){
		reg = regM.getRegData();
		if(id == 1){ // Share
			String app_url = act.getResources().getString(R.string.app_Play_URL);
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, act.getResources().getString(R.string.app_name));
			shareIntent.putExtra(Intent.EXTRA_TEXT, app_url);
			act.startActivity(Intent.createChooser(shareIntent, act.getResources().getText(R.string.app_name)));
		}else if(id == 2){ // Chat
        	// When the chat package has no launch intent it is not installed, so its store page
        	// opens instead; any exception from starting either activity is caught and printed.
        	try{
        		String chat_id_str="com.zentevan.safechat";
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
		}else if(id == 3){ // Setting
        	Intent intent = new Intent(act, ChangeSetupActivity.class);
    		act.startActivity(intent);
		}else if(id == 4){ // Buy
        	Intent intent = new Intent(act, BuyActivity.class);
    		act.startActivity(intent);
		}else if(id == 5){ // BuyList
        	Intent intent = new Intent(act, BuyListActivity.class);
    		act.startActivity(intent);
		}else if(id == 6){ // BuyMemBac
        	Intent intent = new Intent(act, BuyMemBacActivity.class);
    		act.startActivity(intent);
		}else if(id == 7){ // Rating
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(act.getResources().getString(R.string.app_Play_URL)));
			act.startActivity(browserIntent);
		}else if(id == 8){ // Change Pass
        	Intent intent = new Intent(act, ChangePassActivity.class);
    		act.startActivity(intent);
		}else if(id == 9){ // Logout
			// Logout asks first: the message is the resource string with "?" appended. Only the
			// positive button blanks the API key, saves it, shows a toast and opens the login
			// screen, while Cancel just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(act.getResources().getString(R.string.Alert_Logout_Msg)+"?");
	        builder.setTitle(R.string.Alert_Logout_Title);
	        builder.setPositiveButton(R.string.Btn_Logout, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	RegManager regm = RegManager.getInstance(act);
	    	    	Reg reg = regm.getRegData();
	    	    	reg.setApi_key("");
	    	    	regm.setData(reg);
	    	    	
	    	    	Toast.makeText(act, R.string.Toast_logout_success,Toast.LENGTH_LONG).show();
		    		Intent intent = new Intent();
					intent.setClass(act, LoginActivity.class);
					act.startActivity(intent);
	            }
	        });
	        builder.setNegativeButton(R.string.Btn_Cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
	    	// The menu is hidden right after the dialog is shown, without waiting for the user's
	    	// answer.
	    	HideMenu();
		}else if(id == 10){ // BuyTMienNam
			// The bet check runs only when D2, D3 and D4 are all non-empty. For example, D2 "a",
			// D3 "b" and D4 "" skip it and the screen opens. When it runs, the default T1 is
			// parsed into D234, and a bet of 0 or less shows a toast and returns before HideMenu,
			// so the menu stays open.
			if(!"".equals(reg.getD2()) && !"".equals(reg.getD3()) && !"".equals(reg.getD4())){
	        	D234 d2 = D234.toClass(reg.getT1_defult());
	        	if(d2.getBet()<=0){
	        		Toast.makeText(act, R.string.Toast_Buy_Error_T,Toast.LENGTH_LONG).show();
			    	return;
			    }
	        }
        	Intent intent = new Intent(act, BuyTMienNamActivity.class);
    		act.startActivity(intent);
		}else if(id == 11){ // BuyTMienTrung
			// Same gate as id 10, using the same default T1 value, before the central-region
			// purchase screen.
			if(!"".equals(reg.getD2()) && !"".equals(reg.getD3()) && !"".equals(reg.getD4())){
	        	D234 d2 = D234.toClass(reg.getT1_defult());
	        	if(d2.getBet()<=0){
	        		Toast.makeText(act, R.string.Toast_Buy_Error_T,Toast.LENGTH_LONG).show();
			    	return;
			    }
	        }
        	Intent intent = new Intent(act, BuyTMienTrungActivity.class);
    		act.startActivity(intent);
		}else if(id == 12){ // BuyTMienBac
			// Same gate as id 10, again reading the default T1 value, before the northern-region
			// purchase screen.
			if(!"".equals(reg.getD2()) && !"".equals(reg.getD3()) && !"".equals(reg.getD4())){
	        	D234 d2 = D234.toClass(reg.getT1_defult());
	        	if(d2.getBet()<=0){
	        		Toast.makeText(act, R.string.Toast_Buy_Error_T,Toast.LENGTH_LONG).show();
			    	return;
			    }
	        }
        	Intent intent = new Intent(act, BuyTMemBacActivity.class);
    		act.startActivity(intent);
		}
		// Reached by every id except a blocked purchase, including ids outside 1 to 12, which do
		// nothing else.
		HideMenu();
	}
}
