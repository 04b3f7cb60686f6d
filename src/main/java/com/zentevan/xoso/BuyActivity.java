/*
 * Runs a purchase form where the user ticks up to eight company boxes, picks a number length of 2,
 * 3 or 4 digits (redioD), fills three amount fields and enters a list of numbers, then submits
 * them together as one Buy. onResume fills the company boxes from the saved menu data and queues a
 * background request for the current buy date and number. Results come back on the main thread as
 * EventBus GetEvent and PostEvent callbacks. TotalPrice, checkEditNum, getBuyNow and Submit all
 * read the shared state in checkedComp, buyNum, redioD and the ConfigBuy cb. A successful submit
 * records the purchase in ConfigUser, clears the form and asks for the buy time again.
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
import com.zentevan.lib.project.manager.save.ManagerConfigBuy;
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

public class BuyActivity extends Activity {
	private MenuSaveManager menuSaveManager;
	private RegManager regm;
	/**
	 * mcb persists cb. Each change to the company selection is written back through mcb.setData
	 * right after it happens.
	 */
	private ManagerConfigBuy mcb;
	private ManagerConfigUser mcu;
	private ConfigBuy cb;
	private ConfigUser cu;
	private Reg reg;
	private JobManager jobManager;
	/**
	 * Holds the Buy most recently sent by Submit, so the set_buy reply handler records exactly
	 * that purchase into ConfigUser.
	 */
	private Buy SubmitBuy;
	
	/**
	 * Set in onCreate so that onWindowFocusChanged attaches the amount-field listeners only on the
	 * first focus gain; that method clears it.
	 */
	boolean isCreat = false;
	private boolean isActive = false;
	
	private static final String TAG = "BuyActivity";

	
	/**
	 * Maps "mien_nam" and "mien_trung" to the company names placed in the boxes. setComp rebuilds
	 * it, and it is sent as a string with every Buy.
	 */
	JSONObject CompAll = new JSONObject();
	/**
	 * checkedComp[i] is the state of box check_box(i+1). setComp fills indices 0–3 from mien_nam
	 * entries and 4–7 from mien_trung entries.
	 */
	boolean[] checkedComp = new boolean[8];
	
	/**
	 * Finds the tapped box by resolving each check_box id by name and comparing it with the view's
	 * id. It flips that box's flag and icon, stores the whole array into cb and saves it through
	 * mcb, then recomputes the total. A view matching none of the eight ids changes no flag but
	 * still triggers TotalPrice.
	 */
	private View.OnClickListener clickComp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView ivc = (ImageView)v.findViewById(R.id.imageViewCheck);
			TextView view = (TextView)v.findViewById(R.id.textViewComp);		
			for(int i=0;i<8;i++){
				int id = getResources().getIdentifier("check_box"+(i+1),"id",getPackageName()); 
			
				if(id == v.getId()){
				
					if(checkedComp[i]==true){
						ivc.setImageResource(R.raw.sel_n);
						checkedComp[i]=false;
					}else{
						ivc.setImageResource(R.raw.sel_o);
						checkedComp[i]=true;
					}
					
					cb.setComp(checkedComp);
					mcb.setData(cb);
					break;
				}	
					
			}
			TotalPrice();
		}
	};
	
	/**
	 * 0, 1 and 2 give numbers of redioD+2 = 2, 3 and 4 digits. The value also selects the
	 * multipliers in TotalPrice and the rate texts in RadioD.
	 */
	int redioD = 0;
	/**
	 * Numbers entered for this purchase. The text watcher only adds distinct all-digit strings of
	 * exactly redioD+2 characters. TotalPrice multiplies its size by the checked-company count.
	 */
	ArrayList<String> buyNum = new ArrayList<String>();
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        
        // The job queue runs GetJob and PostJob off the main thread. Registering with EventBus is
        // what routes their results to the onEventMainThread methods; onDestroy undoes both.
        jobManager = new JobManager( this );       
		EventBus.getDefault().register(this);
		isCreat = true;
		
		menuSaveManager = MenuSaveManager.getInstance();
		
		regm = RegManager.getInstance(BuyActivity.this);
		reg = regm.getRegData();	
		mcb = ManagerConfigBuy.getInstance(BuyActivity.this);
		cb = mcb.getConfigBuy();
		mcu = ManagerConfigUser.getInstance(BuyActivity.this);
		cu = mcu.getConfigUser();	
		
		
        final Activity act = this;
        
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Today's date as yyyy-MM-dd, compared with the date held by MenuSaveManager.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");   
        String date = sdf.format(new Date());
        
        // On a mismatch the activity is finished, but the rest of onCreate still runs in this call
        // because finish() does not return early.
        if(!MenuSaveManager.getDate().equals(date)){
        	this.finish();
        }

        
        
		// checkedComp is still all false here, so this call empties the add-number field and makes
		// it unfocusable until a company and an amount are set.
		checkEditNum();
			
		
		final EditText editTextAdd = (EditText)findViewById(R.id.editTextAdd);
		
		bbd = new BuyBallD(this);
		
        TextWatcher inputTextWatcher = new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            // Splits typed or pasted text into numbers. Non-empty text is first rejected, by
            // clearing the field, unless a company is checked and some amount is non-zero. Then
            // the first redioD+2 characters are taken as one number. It is added and the list
            // redrawn only if it is all digits, not already present and accepted by
            // bbd.CheckBuyData for the current Buy.
            @Override
            public void afterTextChanged(Editable s) {
                
				
				String str = s.toString();
				// Empty text skips the company and amount check; the length test below then does
				// nothing.
				if(str.length()>0){
					
					boolean isSelectComp = false;
					JSONArray jComp = new JSONArray();
					for(int i=0;i<checkedComp.length;i++){
						if(checkedComp[i]){						
							isSelectComp = true;
							break;
						}
					}
					
					EditText editTextBuy1 = (EditText)findViewById(R.id.editTextBuy1);
					EditText editTextBuy2 = (EditText)findViewById(R.id.editTextBuy2);
					EditText editTextBuy3 = (EditText)findViewById(R.id.editTextBuy3);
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
					
					// Clearing the field fires this watcher again with empty text, which ends
					// without effect because an empty string is shorter than any chunk.
					if(!isSelectComp || (b1 == 0 && b2 == 0 && b3 == 0)){
						editTextAdd.setText("");
						return;
					}
					
				}
				// each number has redioD+2 digits; consume one full number from the input
            	int length = redioD+2;
				
            	if(str.length() >= length){
            		
            		String num = str.substring(0, length);
            		String pattern = "\\d{"+length+"}"; 
            		Pattern p = Pattern.compile(pattern); 
            		Matcher m = p.matcher(num); 
            		
            		// A duplicate or a chunk containing a non-digit is dropped silently. Only a
            		// CheckBuyData refusal shows a toast.
            		if(!buyNum.contains(num) && m.matches()){
            			
            			if(bbd.CheckBuyData(getBuyNow(), num)){
            				buyNum.add(num);
    						setListView(act, buyNum);
            			}else{
            				Toast.makeText(act, R.string.PHP_ERROR_13, Toast.LENGTH_LONG).show();
            			}    
						
					}
            		// The consumed prefix is always cut off, accepted or not. setText fires the
            		// watcher again on the remainder. Example with redioD 0: pasting "1234" adds
            		// "12", leaves "34", and the re-entry adds "34" and empties the field.
            		editTextAdd.setText(str.substring(length));
            	}
				
            }
        };      
       
        editTextAdd.removeTextChangedListener(inputTextWatcher);
        editTextAdd.addTextChangedListener(inputTextWatcher);
        

   }
   
   /**
    * Replaced on each onCreate.
    */
   private BuyBallD bbd;
   
   
   /**
    * Rebuilds the ListView adapter from an array copy of dataA and sizes the list to its children
    * with Utility. It then recomputes the total through setBuyNum. Tapping a row asks for
    * confirmation. On confirm, that entry is removed from dataA itself, so when dataA is the
    * buyNum field the number leaves the purchase. The list is then rebuilt by calling this method
    * again.
    */
   private void setListView(final Activity act,final ArrayList<String> dataA){
			
	    ListView listViewBuyNum = (ListView)findViewById(R.id.listViewBuyNum);
	    String[] stra = new String[dataA.size()];
	    String[] stra1 = dataA.toArray(stra);
		ListAlertBuy listAlertBuy = new ListAlertBuy(act,stra1);
		listViewBuyNum.setAdapter(listAlertBuy);
		Utility.setListViewHeightBasedOnChildren(listViewBuyNum);
		
		if(dataA != null){
			setBuyNum(dataA);
		}
		
		listViewBuyNum.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setMessage(act.getResources().getString(R.string.Alert_Delete_Msg)+" "+dataA.get(position)+"?");
				builder.setTitle(R.string.Alert_Delete_Title);
				builder.setPositiveButton(R.string.Btn_Submit,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
						
								dialog.dismiss();								
								// position indexes dataA as it was when this adapter was built.
								// Removing shifts later entries, so the whole list and its
								// listener are rebuilt right after.
								dataA.remove(position);
								setListView(act, dataA);
							}
						});
				builder.setNegativeButton(R.string.Btn_Cancel,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
						
								dialog.dismiss();
								
							}
						});
				builder.create().show();
		
				
			}

		});

	}
   

   /**
    * Passes every focus change to DialogGcm. On the first focus gain after onCreate it wires the
    * three amount fields so that any edit recomputes the total. Focusing a field clears the fields
    * it excludes: field 2 clears 1 and 3, while fields 1 and 3 clear only 2. So 1 and 3 may hold
    * values together, but 2 does not stay combined with either when entry moves between fields.
    */
   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
   		DialogGcm.onWindowFocusChanged(this, hasFocus);
   		if(isCreat && hasFocus){
   			isCreat = false;
   		
   			final EditText editTextBuy1 = (EditText)findViewById(R.id.editTextBuy1);
			final EditText editTextBuy2 = (EditText)findViewById(R.id.editTextBuy2);
			final EditText editTextBuy3 = (EditText)findViewById(R.id.editTextBuy3);
			
		
			editTextBuy1.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {            
            	TotalPrice();
            }
        });
        
        editTextBuy2.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {            
            	TotalPrice();
            }
        });
        
        editTextBuy3.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {            
            	TotalPrice();
            }
        });
			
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
		
			// Refreshes the total and the add-number field state once the listeners exist; the
			// empty list passed here is not stored.
			setBuyNum(new ArrayList<String>());	
   		}
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
     // Back is routed to CheckExit, which finishes at once or asks first. false is returned for
     // every key.
     if (keyCode == KeyEvent.KEYCODE_BACK)
     {
     	CheckExit();
     }
     return false;
   }
   
   /** Called when the activity is becoming visible to the user. */
    @Override
    public void onStart() {
        super.onStart();
        // isActive limits result toasts and dialogs to the visible screen. While it is stopped,
        // only the reply to its own request (tagged with toString()) is handled.
        isActive  = true;
    
    }
    

    /**
     * Each resume relabels the company boxes from the saved menu data and requests the buy time.
     * The GetEvent reply then reapplies the saved check states through setCompCheck, after the
     * boxes have their labels.
     */
    @Override
    public void onResume() {
        super.onResume();
        

       
       	setComp(menuSaveManager.getData());
       	
       	getSystemDataBuy();
       	
       	
    }
    
    
    
    /** Called when the activity is no longer visible to the user. */
    @Override
    public void onStop() {
        super.onStop();
        // From here on, result toasts and dialogs are suppressed except for the tagged set_buy
        // reply.
        isActive  = false;
        
    }

    
    /**
     * Unregistering from EventBus and stopping the job queue keep later results from being
     * delivered here. Then clickComp is detached from all eight boxes.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	EventBus.getDefault().unregister(this);
    	jobManager.stop();
    	for(int i=0;i<8;i++){
			int id = getResources().getIdentifier("check_box"+(i+1),"id",getPackageName());
			View clickV = findViewById(id);
    		clickV.setOnClickListener(null);
    	}
    }
    
    /**
     * Test commands are ignored. A show-message command opens the GCM dialog only while the screen
     * is visible; other commands do nothing.
     */
    public void onEventMainThread(GcmEvent event) {
 
	   	if(event.getCmd() != ClassType.GCM_CMD_TEST){
			
			if(event.getCmd() == ClassType.GCM_CMD_SHOW_MESSAGE){
				if(isActive){
					DialogGcm.showGcm(this, null);
				}
			}
		}
	}
	
	
    /**
     * Static, so one value is shared by every instance. CheckExit sets it to true before showing
     * its dialog.
     */
    private static boolean isExit = false;
	
    public void onEventMainThread(PostEvent event) {
		// The reply is handled while visible, or when its return tag equals this instance's
		// toString(), which is the tag Submit gave PostJob.
		if(isActive || toString().equals(event.getReturnStr())){
			DiloagHttpLoading.dismiss();
			PostEnum type = event.getType();
			if(type == PostEnum.set_buy){
				try {
					JSONObject j = new JSONObject(event.getResult());
					
					// On success, BuyBallD adds SubmitBuy to the user config, which is saved. The
					// form is then cleared and the buy time requested again, so the screen shows
					// fresh date and number.
					if(j.optBoolean("rtc")){
						BuyBallD b = new BuyBallD(this);
						cu = b.setBuyData(cu, SubmitBuy);
						mcu.setData(cu);
						clear();
						getSystemDataBuy();
						
					}else{
						// A login error opens LoginActivity and finishes; a not-buy-time or
						// buy-date error just finishes. Every failure, including these, also shows
						// the mapped error message. Any exception, such as malformed JSON, is
						// caught with no action, leaving only the dismissed loading dialog.
						int err_type = j.optInt("err_type");
						if(err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR){
							Intent intent = new Intent();
							intent.setClass(BuyActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}else if(err_type == ClassType.PHP_ERROR_NOT_BUY_TIME || err_type == ClassType.PHP_ERROR_BUY_DATE){
							finish();
						}
						String msg = ClassType.getErrorMsg(j.optInt("err_type"));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}					
				}catch (Exception e) {
				}	
			}
		}
		
	}
    
    /**
     * Handles getSystemBuyTime replies whether or not the screen is visible. Every event first
     * dismisses the loading dialog, including events of other types.
     */
    public void onEventMainThread(GetEvent event) {
		DiloagHttpLoading.dismiss();
		
		
		
		GetEnum type = event.getType();
		if(type == GetEnum.getSystemBuyTime){
			try {
				Log.d(TAG, "getSystemBuyTime:"+event.getResult());
				JSONObject ja = new JSONObject(event.getResult());				
				if(ja.optBoolean("rtc")){
					String buy_no = ja.optString("buy_no");
					String date = ja.optString("date");
					String time = ja.optString("time");
					TextView textViewDate = (TextView)findViewById(R.id.textViewDate);
					TextView textViewBuyNo = (TextView)findViewById(R.id.textViewBuyNo);
					textViewDate.setText(date);
					// When the server date differs from the stored one, cb is replaced by a fresh
					// ConfigBuy for the new date and time and saved. The check states reapplied
					// below then come from that new object rather than from the older date's
					// selection.
					if(!cb.getDate().equals(date)){
						cb = new ConfigBuy();
						cb.setDate(date);
						cb.setTime(time);
						mcb.setData(cb);
					}
					// The buy number is set after the save above, on the in-memory cb that Submit
					// and getBuyNow read.
					cb.setNo(Integer.parseInt(buy_no));
					
					setCompCheck(cb.getComp());
					
					textViewBuyNo.setText(buy_no+"");
					
				}else{
					// Same error routing as the post reply, except that only the not-buy-time
					// error finishes the screen.
					int err_type = ja.optInt("err_type");
					if(err_type == ClassType.PHP_ERROR_LOGIN_API_ERROR){
						Intent intent = new Intent();
						intent.setClass(BuyActivity.this, LoginActivity.class);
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
		
	}
    
    
    
    
    
    /**
     * Builds a GET url from the app_api_path resource with user_id, api_key and the device
     * ANDROID_ID as query parameters. The job is queued and the loading dialog shown; the GetEvent
     * handler dismisses it. When checkInternetConnection returns false, nothing is queued and no
     * dialog appears.
     */
    public void getSystemDataBuy(){
    	
        String user_id = reg.getUser_id();	
		String api_key = reg.getApi_key();	
		if(NetworkUtil.checkInternetConnection(this, true, R.string.Toast_Open_Network)){
			
			
			String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);  
			
			String url = ""+ getResources().getString(R.string.app_api_path);
			url += "getSystemBuyTime.php";
			url +="?user_id="+user_id;
			url +="&api_key="+api_key;
			url +="&android_id="+android_id;
			
			GetJob tGetJob = new GetJob(url, GetEnum.getSystemBuyTime);
			jobManager.addJobInBackground(tGetJob);
			
			DiloagHttpLoading.show(this);
			
		}	
    
    }
    
    
    
    
    
    
    
    
    
    /**
     * Opens ReigsterActivity and finishes this screen.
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
	
	/**
	 * Finishes at once when nothing has been entered: no numbers and all three amount fields
	 * empty. Otherwise it asks first and finishes only on the positive button.
	 */
	public void CheckExit(){
			final EditText editTextBuy1 = (EditText)findViewById(R.id.editTextBuy1);
			final EditText editTextBuy2 = (EditText)findViewById(R.id.editTextBuy2);
			final EditText editTextBuy3 = (EditText)findViewById(R.id.editTextBuy3);
			
			if(buyNum.size()<=0 && editTextBuy1.getText().length()<=0 && editTextBuy2.getText().length()<=0 && editTextBuy3.getText().length()<=0){
				finish();
			}else{	
				isExit = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.Alert_Exit_Msg);
				builder.setTitle(R.string.Alert_Exit_Title);
				builder.setPositiveButton(R.string.Btn_Submit,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
						
								finish();	
								
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.Btn_Cancel,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
						
								dialog.dismiss();
								
							}
						});
				builder.create().show();
			}
	}
	
	/**
	 * Builds the same Buy as getBuyNow but validates along the way. It requires a checked company
	 * with a non-empty label, at least one number, a non-zero amount, and every non-zero amount at
	 * least limitNum. The Buy is stored as SubmitBuy and checked with BuyBallD. With no messages
	 * returned, it is posted as Gson JSON under "data" to set_buy.php.
	 */
	public void Submit(View v){
		
		
		
		
		
		String user_id = reg.getUser_id();	
		String api_key = reg.getApi_key();	
		Buy buy = new Buy();
		buy.setUid(user_id);
		buy.setNo(cb.getNo()+"");
		buy.setDate(cb.getDate());
		buy.setTime(cb.getTime());		
		buy.setCompAll(CompAll.toString());
		// D carries the digit count as text; for example, redioD 1 gives "3".
		buy.setD((redioD+2)+"");
		
		JSONArray jComp = new JSONArray();
		boolean isSelectComp = false;
		// A checked box with a blank label is skipped and does not satisfy the company
		// requirement.
		for(int i=0;i<checkedComp.length;i++){
			if(checkedComp[i]){
				int id = getResources().getIdentifier("check_box"+(i+1),"id",getPackageName()); 
				View clickV = findViewById(id);
				TextView tvc = (TextView)clickV.findViewById(R.id.textViewComp);
				String comp = tvc.getText().toString().trim();
				if(!comp.equals("")){
					jComp.put(comp);
					isSelectComp = true;
				}
			}		
		}
		buy.setComp(jComp.toString());
		if(isSelectComp){
			JSONArray jNum = new JSONArray();
			for(int i=0;i<buyNum.size();i++){
				jNum.put(buyNum.get(i));
			}
			if(jNum.length()>0){
				buy.setNum(jNum.toString());
			}else{
				Toast.makeText(this, R.string.Toast_Enter_Ball_No, Toast.LENGTH_LONG).show();	
				return;
			}
		}else{
			Toast.makeText(this, R.string.Toast_Select_Company, Toast.LENGTH_LONG).show();	
			return;
		}
		
		
		final EditText editTextBuy1 = (EditText)findViewById(R.id.editTextBuy1);
		final EditText editTextBuy2 = (EditText)findViewById(R.id.editTextBuy2);
		final EditText editTextBuy3 = (EditText)findViewById(R.id.editTextBuy3);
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
		}else{
			int limitNum = 1;
			if(redioD == 0){
				limitNum = 1;
			}else if(redioD == 1){
				limitNum = 1;
			}
			// Each message is a fixed field label, the min-bet text and limitNum; the first field
			// that fails stops the submit.
			if(b1 > 0 && b1 < limitNum){
				String msg = "Giải tâm ";
				msg += getResources().getString(R.string.Toast_limit_min_bet)+" "+limitNum;
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				return;
			}
			if(b2 > 0 && b2 < limitNum){
				String msg = "Cuốn tất cả ";
				msg += getResources().getString(R.string.Toast_limit_min_bet)+" "+limitNum;
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				return;
			}
			if(b3 > 0 && b3 < limitNum){
				String msg = "Đặc biệt ";
				msg += getResources().getString(R.string.Toast_limit_min_bet)+" "+limitNum;
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				return;
			}
		}
		buy.setBuy1(b1+"");
		buy.setBuy2(b2+"");
		buy.setBuy3(b3+"");
		// TotalBet comes from Buy.TotalPrice, not from the on-screen total this class computes in
		// TotalPrice.
		buy.setTotalBet(buy.TotalPrice()+"");
		
		SubmitBuy = buy;
		
		BuyBallD b = new BuyBallD(this);
		ArrayList<String> ret = b.CheckBuyData(SubmitBuy);
		
		// Each returned string is a message. They are joined with no separator into one toast, and
		// nothing is sent.
		if(ret.size()>0){
			String s = "";
			for(int i=0;i<ret.size();i++){
				s += ret.get(i);
			}
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
			return;
		}else{
			
			if(NetworkUtil.checkInternetConnection(this, true, R.string.Toast_Open_Network)){	
				// The PostEvent handler dismisses this dialog when the reply arrives.
				DiloagHttpLoading.show(this);
				
				String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);  
				
				String url = ""+ getResources().getString(R.string.app_api_path);
				url+="set_buy.php";
				Gson gson = new Gson();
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
				// The toString() tag lets the reply be processed by this instance even if the
				// screen is stopped by then.
				PostJob postJobP = new PostJob(url, paramsJson, PostEnum.set_buy, toString());
				jobManager.addJobInBackground(postJobP);
			}	
		}	
	}

	
	 /**
	  * Does nothing unless the saved menu array has at least four elements. Each entry in the
	  * fourth element's "children" array is a comma-separated string whose third field is a
	  * company name and whose fourth field is an area. The first four mien_nam entries fill
	  * check_box1–4 and the first four mien_trung entries fill check_box5–8. Entries whose first
	  * field equals the area name are skipped.
	  */
	 private void setComp(JSONArray ja){
		 int mien_nam_cnt = 0;
		 int mien_trung_cnt = 0;
		// CompAll is replaced, not merged, so each call starts from an empty map.
		CompAll = new JSONObject();
		JSONArray mien_nam = new JSONArray();
		JSONArray mien_trung = new JSONArray();
		if(ja.length() > 3){
			JSONObject jo = ja.optJSONObject(3);
			JSONArray jaC = jo.optJSONArray("children");	
			for(int i=0; i < jaC.length(); i++){	
				
				String dataArr[] = jaC.optString(i).split(",");
				String comp = dataArr[2];
				String area = dataArr[3];
				 
				if(area.equals("mien_nam") && mien_nam_cnt < 4
					 && !dataArr[0].equals(area)){
					mien_nam_cnt++;
					int id = getResources().getIdentifier("check_box"+(mien_nam_cnt),"id",getPackageName()); 
					View clickV = findViewById(id);
					clickV.setVisibility(View.VISIBLE);
					clickV.setOnClickListener(clickComp);
					TextView tvc = (TextView)clickV.findViewById(R.id.textViewComp);					
					tvc.setText(comp);	
					mien_nam.put(comp);
				}else if(area.equals("mien_trung") && mien_trung_cnt < 4
					 && !dataArr[0].equals(area)){
					mien_trung_cnt++;
					int id = getResources().getIdentifier("check_box"+(mien_trung_cnt+4),"id",getPackageName()); 
					View clickV = findViewById(id);
					clickV.setOnClickListener(clickComp);
					clickV.setVisibility(View.VISIBLE);
					TextView tvc = (TextView)clickV.findViewById(R.id.textViewComp);					
					tvc.setText(comp);
					mien_trung.put(comp);
				}	
			}	
			
			try {
				CompAll.put("mien_nam", mien_nam);
				CompAll.put("mien_trung", mien_trung);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Unused boxes in each group are hidden. Example: 3 mien_nam and 2 mien_trung entries
			// leave boxes 1–3 and 5–6 visible and hide 4, 7 and 8.
			if(mien_nam_cnt < 4){
				for(int i=mien_nam_cnt;i<4;i++){
					int id = getResources().getIdentifier("check_box"+(i+1),"id",getPackageName()); 
					View clickV = findViewById(id);
					clickV.setVisibility(View.GONE);	
				}
			}
			
			if(mien_trung_cnt < 4){
				for(int i=mien_trung_cnt;i<4;i++){
					int id = getResources().getIdentifier("check_box"+(i+5),"id",getPackageName()); 
					View clickV = findViewById(id);
					clickV.setVisibility(View.GONE);	
				}
			}
			// Rows beyond the larger group count are hidden; with counts 3 and 2, maxCnt is 3 and
			// only lineLayout4 is hidden.
			int maxCnt = Math.max(mien_nam_cnt, mien_trung_cnt);
			for(int i=maxCnt;i<4;i++){
				int id = getResources().getIdentifier("lineLayout"+(i+1),"id",getPackageName()); 
				View lineLayout = findViewById(id);
				lineLayout.setVisibility(View.GONE);
			}
		}	
	
	}
	
	 /**
	  * Copies the first eight flags of ch into checkedComp, so ch needs at least eight entries. It
	  * sets each box's icon to match and recomputes the total.
	  */
	 private void setCompCheck(boolean[] ch){
		for(int i=0; i < 8; i++){
			int id = getResources().getIdentifier("check_box"+(i+1),"id",getPackageName());
			View clickV = findViewById(id);
			ImageView ivc = (ImageView)clickV.findViewById(R.id.imageViewCheck);
			checkedComp[i] = ch[i];			
			if(checkedComp[i]){
				ivc.setImageResource(R.raw.sel_o);
			}else{
				ivc.setImageResource(R.raw.sel_n);
			}	
		}
		TotalPrice();
	}
	
	/**
	 * Click handler for the three length buttons. redioD is chosen by which button was tapped, and
	 * the button images, left bet label and two rate texts are updated. The rate texts match
	 * TotalPrice's multipliers: 18, 17 or 16 for the second amount and 1, 1 or 3 for the first.
	 * The form is cleared only when the choice actually changed, since numbers already entered
	 * have the old length.
	 */
	public void RadioD(View v){
		ImageView imageViewRadio2 = (ImageView)findViewById(R.id.imageViewRadio2);
		ImageView imageViewRadio3 = (ImageView)findViewById(R.id.imageViewRadio3);   
		ImageView imageViewRadio4 = (ImageView)findViewById(R.id.imageViewRadio4);
		TextView textViewRate = (TextView)findViewById(R.id.textViewRate);
		TextView textViewRateL = (TextView)findViewById(R.id.textViewRateL);
		TextView textViewBetNameL = (TextView)findViewById(R.id.textViewBetNameL);
		TextView textViewBetNameM = (TextView)findViewById(R.id.textViewBetNameM);
		TextView textViewBetNameR = (TextView)findViewById(R.id.textViewBetNameR);

		boolean isChange = false;
		if(imageViewRadio2.getId() == v.getId()){
			if(redioD != 0){
				redioD = 0;
				isChange = true;
				imageViewRadio2.setImageResource(R.raw.sel_2d_bbt);
				imageViewRadio3.setImageResource(R.raw.no_3d_bbt);   
				imageViewRadio4.setImageResource(R.raw.no_4d_bbt);
				textViewBetNameL.setText(R.string.String_Bet_Name_MemNam2);
				textViewRate.setText("18");
				textViewRateL.setText("1");
			}
		}else if(imageViewRadio3.getId() == v.getId()){
			if(redioD != 1){
				redioD = 1;
				isChange = true;
				imageViewRadio2.setImageResource(R.raw.no_2d_bbt);
				imageViewRadio3.setImageResource(R.raw.sel_3d_bbt);   
				imageViewRadio4.setImageResource(R.raw.no_4d_bbt);
				textViewBetNameL.setText(R.string.String_Bet_Name_MemNam3);
				textViewRate.setText("17");
				textViewRateL.setText("1");
			}
		}else if(imageViewRadio4.getId() == v.getId()){
			if(redioD != 2){
				redioD = 2;
				isChange = true;
				imageViewRadio2.setImageResource(R.raw.no_2d_bbt);
				imageViewRadio3.setImageResource(R.raw.no_3d_bbt);   
				imageViewRadio4.setImageResource(R.raw.sel_4d_bbt);
				textViewBetNameL.setText(R.string.String_Bet_Name_MemNam4);
				textViewRate.setText("16");
				textViewRateL.setText("3");
			}
		}	
		if(isChange){
			clear();
		}	
	}
	
	/**
	 * Empties the three amounts and the total and gives buyNum a new empty list. It removes the
	 * ball views tracked in BuyNumView and rebuilds the list, then recomputes. buyNum is replaced
	 * rather than emptied, so a list reference handed out earlier, as to DialogBuyNum, keeps the
	 * old numbers.
	 */
	private void clear(){
		TextView textViewTotal = (TextView)findViewById(R.id.textViewTotal);
		EditText editTextBuy1 = (EditText)findViewById(R.id.editTextBuy1);
		EditText editTextBuy2 = (EditText)findViewById(R.id.editTextBuy2);
		EditText editTextBuy3 = (EditText)findViewById(R.id.editTextBuy3);
		editTextBuy1.setText("");
		editTextBuy2.setText("");
		editTextBuy3.setText("");
		textViewTotal.setText("0");
		
		buyNum = new ArrayList<String>();
		clearBuyNumViewArr();
		setListView(this, buyNum);
		TotalPrice();
	}
	
	/**
	 * Passes DialogBuyNum the current length, the buyNum list object itself and a Buy snapshot
	 * from getBuyNow.
	 */
	public void alertBuyNum(View v){
	 	DialogBuyNum.showGcm(this, redioD,buyNum,getBuyNow());
	}
	
	/**
	 * Builds a Buy from the screen as it stands, without validation. It includes every checked
	 * company label (blank ones too), all numbers and the three amounts, with empty fields as 0.
	 * The text watcher passes it to CheckBuyData so each new number is judged against the whole
	 * pending purchase.
	 */
	public  Buy getBuyNow(){
		String user_id = reg.getUser_id();	
		String api_key = reg.getApi_key();	
		Buy buy = new Buy();
		buy.setUid(user_id);
		buy.setNo(cb.getNo()+"");
		buy.setDate(cb.getDate());
		buy.setTime(cb.getTime());		
		buy.setCompAll(CompAll.toString());
		buy.setD((redioD+2)+"");
		
		JSONArray jComp = new JSONArray();	
		for(int i=0;i<checkedComp.length;i++){
			if(checkedComp[i]){
				int id = getResources().getIdentifier("check_box"+(i+1),"id",getPackageName()); 
				View clickV = findViewById(id);
				TextView tvc = (TextView)clickV.findViewById(R.id.textViewComp);
				jComp.put(tvc.getText().toString());
			}		
		}
		buy.setComp(jComp.toString());
		
		
		JSONArray jNum = new JSONArray();
		for(int i=0;i<buyNum.size();i++){
			jNum.put(buyNum.get(i));
		}
		buy.setNum(jNum.toString());
		
		
		final EditText editTextBuy1 = (EditText)findViewById(R.id.editTextBuy1);
		final EditText editTextBuy2 = (EditText)findViewById(R.id.editTextBuy2);
		final EditText editTextBuy3 = (EditText)findViewById(R.id.editTextBuy3);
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
		
		return buy;
	}
	
	/**
	 * Views placed in linearLayoutBall; clearBuyNumViewArr removes each from the layout and then
	 * starts a new empty list.
	 */
	private ArrayList<View> BuyNumView = new ArrayList<View>();
	private void clearBuyNumViewArr(){
		LinearLayout linearLayoutBall = (LinearLayout)findViewById(R.id.linearLayoutBall);
		for(int i=0;i<BuyNumView.size();i++){
			View itemView = BuyNumView.get(i);
			linearLayoutBall.removeView(itemView);
		}
		BuyNumView = new ArrayList<View>();
	}
	

	
	/**
	 * Only calls TotalPrice, which reads the buyNum field; the list passed in is not read.
	 */
	public void setBuyNum(final ArrayList<String> buyNum){
		TotalPrice();
	}
	
	 /**
	  * Total is base × (a1×M1 + a2×M2 + a3), where base is checked companies × numbers. M1 is 3
	  * for 4 digits and 1 otherwise; M2 is 18, 17 or 16 for redioD 0, 1 or 2. Example: 2
	  * companies, 3 numbers, redioD 0 and amounts 5, 2 and empty give 5×6 + 2×18×6 + 0 = 30 + 216
	  * = 246. The method ends by refreshing the add-number field through checkEditNum.
	  */
	 public void TotalPrice(){
		TextView textViewTotal = (TextView)findViewById(R.id.textViewTotal);
		EditText editTextBuy1 = (EditText)findViewById(R.id.editTextBuy1);
		EditText editTextBuy2 = (EditText)findViewById(R.id.editTextBuy2);
		EditText editTextBuy3 = (EditText)findViewById(R.id.editTextBuy3);
		int base_cnt = 0;
		
		for(int i=0;i<checkedComp.length;i++){
			if(checkedComp[i])base_cnt++;		
		}
		
		// With no companies or no numbers, base_cnt is 0 and the total shows 0 whatever the
		// amounts.
		base_cnt *= buyNum.size();
		
		
		int b1 = 0;
		int b2 = 0;
		int b3 = 0;
		String bStr1 = editTextBuy1.getText().toString().trim();
		String bStr2 = editTextBuy2.getText().toString().trim();
		String bStr3 = editTextBuy3.getText().toString().trim();
		if(!bStr1.equals("")){
			int Mult = 1;
			if(redioD == 2){
				Mult = 3;
			}
			b1 = Integer.parseInt(bStr1)*base_cnt*Mult;
		}
		if(!bStr2.equals("")){
			int Mult = 18;
			if(redioD == 1){
				Mult = 17;
			}
			if(redioD == 2){
				Mult = 16;
			}
			b2 = Integer.parseInt(bStr2)*Mult*base_cnt;
		}
		if(!bStr3.equals("")){
			b3 = Integer.parseInt(bStr3)*base_cnt;
		}
		
		
		// Each part is made non-negative with Math.abs before being summed.
		int total = Math.abs(b1)+Math.abs(b2)+Math.abs(b3);
		
		textViewTotal.setText(total+"");
		checkEditNum();
			
	}
	 
	 /**
	  * Applies the same company and amount test as the text watcher. On failure the add-number
	  * field is emptied and made unfocusable; otherwise it is made focusable again, including in
	  * touch mode. Because TotalPrice calls this, unchecking the last company or clearing every
	  * amount locks number entry at once.
	  */
	 public void checkEditNum(){
		 final EditText editTextAdd = (EditText)findViewById(R.id.editTextAdd);
		 boolean isSelectComp = false;
			for(int i=0;i<checkedComp.length;i++){
				if(checkedComp[i]){						
					isSelectComp = true;
					break;
				}
			}
			
			final EditText editTextBuy1 = (EditText)findViewById(R.id.editTextBuy1);
			final EditText editTextBuy2 = (EditText)findViewById(R.id.editTextBuy2);
			final EditText editTextBuy3 = (EditText)findViewById(R.id.editTextBuy3);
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
			
			// number entry is only possible once a company and an amount are set
			if(!isSelectComp || (b1 == 0 && b2 == 0 && b3 == 0)){
				editTextAdd.setText("");
				editTextAdd.setFocusable(false);
			}else{
				editTextAdd.setFocusableInTouchMode(true);
				editTextAdd.setFocusable(true);
			}
	 }
	 
	/**
	 * Sleeps 300 ms on a new background thread, then posts DialogEvent. It posts even if
	 * interrupted. EventBus delivers the event to the handler below on the main thread, where
	 * DialogBuyNum.creatKeyBord runs.
	 */
	public void sleepOne(){
			Thread t =new Thread() {
				 public void run() {
					 try {
						 
						 sleep(300);
					 }catch (InterruptedException e) {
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
		 * Same 300 ms delay pattern as sleepOne, but posts DialogEvent2.
		 */
		public void sleepTwo(){
			Thread t =new Thread() {
				 public void run() {
					 try {
						 
						 sleep(300);
					 }catch (InterruptedException e) {
					 	e.printStackTrace();
					 }
					EventBus.getDefault().post(new DialogEvent2());
					 
					 
				 }
				}; 
				t.start(); 
		 }
		/**
		 * On the main thread, hides the soft keyboard using the window token of each of the three
		 * amount fields.
		 */
		public void onEventMainThread(DialogEvent2 event) { 
			
			final EditText editTextBuy1 = (EditText)findViewById(R.id.editTextBuy1);
			final EditText editTextBuy2 = (EditText)findViewById(R.id.editTextBuy2);
			final EditText editTextBuy3 = (EditText)findViewById(R.id.editTextBuy3);
			
			

			

			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTextBuy1.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editTextBuy2.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editTextBuy3.getWindowToken(), 0);
			
		}
   
}
