/*
 * Lets the user change their display name, three prize/bet setting groups (D2–D4) and two extra
 * ones (T1, T2), plus two on/off switches for push notifications (sound and showing the message).
 * onCreate loads the stored registration record and the local config. The form is filled once, on
 * the first window focus. The registration's D2/D3/D4 strings decide whether the form shows server
 * values with limit rows, or local config values with those rows hidden. Switch changes are
 * written to the config at once. Submit validates the fields, may save them locally, then queues a
 * background post of the new name; the reply returns through EventBus as a PostEvent.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.path.android.jobqueue.JobManager;
import com.zentevan.lib.NetworkUtil.NetworkUtil;
import com.zentevan.lib.project.Enum.ClassType;
import com.zentevan.lib.project.Enum.PostEnum;
import com.zentevan.lib.project.evenBus.GcmEvent;
import com.zentevan.lib.project.evenBus.LogoutEvent;
import com.zentevan.lib.project.evenBus.PostEvent;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.gson.D234;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.job.PostJob;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.dialog.DialogGcm;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSetupActivity extends Activity {

	/**
	 * Local config store: ConfigG is read from it in onCreate, and each switch change and Submit
	 * hand ConfigG back through setData.
	 */
	private ManagerConfigData mcd;
	/**
	 * Registration record read once in onCreate. Submit takes the user id and API key from it, and
	 * its D2/D3/D4 strings pick the form's source; the PostEvent handler saves a new Reg through a
	 * local variable and leaves this field unchanged.
	 */
	private Reg reg;
	private RegManager regm;
	/**
	 * The field shares its type's name, and a variable obscures a type in expressions, so calls
	 * such as ConfigG.isGcmSound() below all go to this object.
	 */
	private ConfigG ConfigG;
    private static final String TAG = "ChangeSetupActivity";
    /**
     * Created in onCreate and stopped in onDestroy; Submit queues the name-change post on it.
     */
    private JobManager jobManager;
	/**
	 * Set in onCreate and cleared on the first focus gain, so the form is filled once per
	 * instance; refilling on each later focus gain would overwrite the user's edits.
	 */
	boolean isCreat = false;
	
    /**
     * True only between onStart and onStop; PostEvent replies that arrive while hidden are
     * ignored, but for the reply to this screen's own request.
     */
    private boolean isActive = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every view id looked up in onWindowFocusChanged and Submit, since
        // the lookups are cast and used without null checks.
        setContentView(R.layout.activity_change_setup);
        
        jobManager = new JobManager(this);
        
        // Paired with unregister in onDestroy; the onEventMainThread methods receive LogoutEvent,
        // GcmEvent and PostEvent on the main thread.
        EventBus.getDefault().register(this);
        
        isCreat = true;
        // All four values are snapshots taken at creation; later changes to the stores are not
        // seen by this instance.
        regm = RegManager.getInstance(this);
		reg = regm.getRegData();
		mcd = ManagerConfigData.getInstance(this);
		ConfigG = mcd.getConfigG();
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, before and apart from the one-time form fill.
		DialogGcm.onWindowFocusChanged(this, hasFocus);
		if(isCreat && hasFocus){
			isCreat = false;

	        EditText editTextAcc = (EditText) findViewById(R.id.editTextAcc);  
	        
	        EditText editTextName = (EditText) findViewById(R.id.editTextName);  
	        
			EditText editTextPJ2 = (EditText)findViewById(R.id.editTextPJ2);
			EditText editTextPJ3 = (EditText)findViewById(R.id.editTextPJ3);
			EditText editTextPJ4 = (EditText)findViewById(R.id.editTextPJ4);

			EditText editTextPT1 = (EditText)findViewById(R.id.editTextPT1);
			EditText editTextPT2 = (EditText)findViewById(R.id.editTextPT2);
			
			EditText editTextDC2 = (EditText)findViewById(R.id.editTextDC2);
			EditText editTextDC3 = (EditText)findViewById(R.id.editTextDC3);
			EditText editTextDC4 = (EditText)findViewById(R.id.editTextDC4);
			EditText editTextBT1 = (EditText)findViewById(R.id.editTextBT1);
			EditText editTextBT2 = (EditText)findViewById(R.id.editTextBT2);
			
			EditText editTextLimite2D = (EditText)findViewById(R.id.editTextLimite2D);
			EditText editTextLimite3D = (EditText)findViewById(R.id.editTextLimite3D);
			EditText editTextLimite4D = (EditText)findViewById(R.id.editTextLimite4D);
			EditText editTextLimite1T = (EditText)findViewById(R.id.editTextLimite1T);
			EditText editTextLimite2T = (EditText)findViewById(R.id.editTextLimite2T);
			EditText editTextLimiteMaxDebit = (EditText)findViewById(R.id.editTextLimiteMaxDebit);
			
	        ImageView radioSound = (ImageView)findViewById( R.id.radioSound);
	        ImageView radioShowMsg = (ImageView)findViewById( R.id.radioShowMsg);
	        
	        LinearLayout radioSoundTouch = (LinearLayout )findViewById( R.id.radioSoundTouch);
	        LinearLayout radioShowMsgTouch = (LinearLayout )findViewById( R.id.radioShowMsgTouch);
	        
	        // The account field only displays the value; Submit sends reg.getUser_id(), not the
	        // field's text.
	        editTextAcc.setText(reg.getUser_id());
	        editTextName.setText(reg.getUser_name());
        	
        	View LayoutLimite2D = findViewById(R.id.LayoutLimite2D);
        	View LayoutLimite3D = findViewById(R.id.LayoutLimite3D);
        	View LayoutLimite4D = findViewById(R.id.LayoutLimite4D);
        	View LayoutLimite1T = findViewById(R.id.LayoutLimite1T);
        	View LayoutLimite2T = findViewById(R.id.LayoutLimite2T);
        	View LayoutLimiteMaxDebit = findViewById(R.id.LayoutLimiteMaxDebit);
	        
        	// Server mode needs all three of D2, D3 and D4 non-empty; T1 and T2 are parsed here
        	// without that check. Submit uses the opposite test (any of the three empty), so a
        	// registration falls into exactly one mode in both places.
        	if(!"".equals(reg.getD2()) && !"".equals(reg.getD3()) && !"".equals(reg.getD4())){
        		// Each string becomes a D234 whose prize, bet and limit fill the three matching
        		// rows.
        		D234 d2 = D234.toClass(reg.getD2());
        		D234 d3 = D234.toClass(reg.getD3());
        		D234 d4 = D234.toClass(reg.getD4());
        		D234 t1 = D234.toClass(reg.getT1());
        		D234 t2 = D234.toClass(reg.getT2());
        		
        		editTextPJ2.setText( String.valueOf(d2.getPrize()));
        		editTextPJ3.setText( String.valueOf(d3.getPrize()));
        		editTextPJ4.setText( String.valueOf(d4.getPrize()));
        		
        		// A T1/T2 value of zero or less shows as an empty field instead of "0", while
        		// D2–D4 values show as they are; Submit refuses an empty field, so these must be
        		// filled before saving.
        		if(t1.getPrize() <=0 ) editTextPT1.setText( "" );
        		else editTextPT1.setText( String.valueOf(t1.getPrize()));
        		
        		if(t2.getPrize() <=0 ) editTextPT2.setText( "" );
        		else editTextPT2.setText( String.valueOf(t2.getPrize()));
        		
        		editTextDC2.setText( String.valueOf(d2.getBet()));
        		editTextDC3.setText( String.valueOf(d3.getBet()));
        		editTextDC4.setText( String.valueOf(d4.getBet()));
        		
        		if(t1.getBet() <=0 ) editTextBT1.setText( "" );
        		else editTextBT1.setText( String.valueOf(t1.getBet()));
        		
        		if(t2.getBet() <=0 ) editTextBT2.setText( "" );
        		else editTextBT2.setText( String.valueOf(t2.getBet()));
        		

        		editTextLimite2D.setText( String.valueOf(d2.getLimit()));
        		editTextLimite3D.setText( String.valueOf(d3.getLimit()));
        		editTextLimite4D.setText( String.valueOf(d4.getLimit()));
        		
        		if(t1.getLimit() <=0 ) editTextLimite1T.setText( "" );
        		else editTextLimite1T.setText( String.valueOf(t1.getLimit()));
        		
        		if(t2.getLimit() <=0 ) editTextLimite2T.setText( "" );
        		else editTextLimite2T.setText( String.valueOf(t2.getLimit()));
        		
        		// Max debit comes straight from the registration, not from a D234.
        		editTextLimiteMaxDebit.setText( String.valueOf(reg.getMax_debit()));
        		
        		// Limit rows are display only: Submit reads none of the limit fields.
        		LayoutLimite2D.setVisibility(View.VISIBLE);
        		LayoutLimite3D.setVisibility(View.VISIBLE);
        		LayoutLimite4D.setVisibility(View.VISIBLE);
        		LayoutLimite1T.setVisibility(View.VISIBLE);
        		LayoutLimite2T.setVisibility(View.VISIBLE);
        		LayoutLimiteMaxDebit.setVisibility(View.VISIBLE);
        		
			}else{
				// Fallback when the registration lacks any of D2–D4: values come from the local
				// config, and T1/T2 values show even when they are 0.
				editTextPJ2.setText( String.valueOf(ConfigG.getPJ2() ));
				editTextPJ3.setText( String.valueOf(ConfigG.getPJ3() ));
				editTextPJ4.setText( String.valueOf(ConfigG.getPJ4() ));

				editTextDC2.setText( String.valueOf(ConfigG.getDC2() ));
				editTextDC3.setText( String.valueOf(ConfigG.getDC3() ));
				editTextDC4.setText( String.valueOf(ConfigG.getDC4() ));
				
				editTextPT1.setText( String.valueOf(ConfigG.getPT1() ));
				editTextPT2.setText( String.valueOf(ConfigG.getPT2() ));
				editTextBT1.setText( String.valueOf(ConfigG.getBT1() ));
				editTextBT2.setText( String.valueOf(ConfigG.getBT2() ));
				
        		LayoutLimite2D.setVisibility(View.GONE);
        		LayoutLimite3D.setVisibility(View.GONE);
        		LayoutLimite4D.setVisibility(View.GONE);
        		LayoutLimite1T.setVisibility(View.GONE);
        		LayoutLimite2T.setVisibility(View.GONE);
        		LayoutLimiteMaxDebit.setVisibility(View.GONE);
			}

	        // Each icon starts from the stored flag; the handlers below swap it as the flag
	        // changes.
	        if(ConfigG.isGcmSound()){
	        	radioSound.setImageResource(R.raw.bbt_on);
	        }else{
	        	radioSound.setImageResource(R.raw.bbt_off);
	        }
	        if(ConfigG.isGcmShowMsg()){
	        	radioShowMsg.setImageResource(R.raw.bbt_on);
	        }else{
	        	radioShowMsg.setImageResource(R.raw.bbt_off);
	        }
	        

	        // Swipe right turns on, swipe left turns off, a tap toggles
	        radioSoundTouch.setOnTouchListener(new View.OnTouchListener() {  
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Raw screen coordinates, so the swipe distance does not depend on the view's
					// position. Example: down at x=100, up at x=160 gives +60 and turns the switch
					// on; up at x=100 gives 0 and toggles. A shift of even one pixel counts as a
					// swipe.
					final int X = (int) event.getRawX();
			        final int Y = (int) event.getRawY();
			        switch (event.getAction() & MotionEvent.ACTION_MASK) {
			            case MotionEvent.ACTION_DOWN:
			                // _xDelta is a field that both switch listeners share; each
			                // ACTION_DOWN overwrites it before the matching ACTION_UP reads it.
			                _xDelta = X;
			                _yDelta = Y;
			            break;
			            case MotionEvent.ACTION_UP:
							if(X - _xDelta >0){
								changeSound(true);
							}else if(X - _xDelta < 0){
								changeSound(false);
							}else{
								 // Tap path: the View overload flips the current stored value
								 // instead of setting it.
								 changeSound(radioSound);
							}
			            break;
			            case MotionEvent.ACTION_POINTER_DOWN:
			            	
			            break;
			            case MotionEvent.ACTION_POINTER_UP:
			            	
			            break;
			            case MotionEvent.ACTION_MOVE:

			            break;
			        }
			        // Consuming every event, ACTION_DOWN included, is what makes the view go on
			        // receiving the rest of the gesture, ACTION_UP among them.
			        return true;
				}  
		    });
	        
	        // Same swipe/tap rules as the sound switch, applied to the show-message flag.
	        radioShowMsgTouch.setOnTouchListener(new View.OnTouchListener() {  
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int X = (int) event.getRawX();
			        final int Y = (int) event.getRawY();
			        switch (event.getAction() & MotionEvent.ACTION_MASK) {
			            case MotionEvent.ACTION_DOWN:
			                _xDelta = X;
			                _yDelta = Y;
			            break;
			            case MotionEvent.ACTION_UP:
							if(X - _xDelta >0){
								changeShowMsg(true);
							}else if(X - _xDelta < 0){
								changeShowMsg(false);
							}else{
								 changeShowMsg(radioShowMsg);
							}
							
			            break;
			            case MotionEvent.ACTION_POINTER_DOWN:
			            	
			            break;
			            case MotionEvent.ACTION_POINTER_UP:
			            	
			            break;
			            case MotionEvent.ACTION_MOVE:

			            break;
			        }
			        return true;
				}  
		    });
	        
	        
		}
	}
    @Override
    public void onStart() {
        super.onStart();
        // While true, any change_name reply is handled, not only this instance's own; see
        // onEventMainThread(PostEvent).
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
		// Matches the register call in onCreate; after this no events reach the finished instance.
		EventBus.getDefault().unregister(this);
		jobManager.stop();
	}
	
	/**
	 * Any logout event closes this screen, whether or not it is visible.
	 */
	public void onEventMainThread(LogoutEvent event) {
		finish();
	}
	
	/**
	 * The test command is accepted with no action; only the show-message command opens the dialog.
	 */
	public void onEventMainThread(GcmEvent event) {

		if (event.getCmd() == ClassType.GCM_CMD_TEST)
		{
			
		} else if (event.getCmd() == ClassType.GCM_CMD_SHOW_MESSAGE) {
			
			DialogGcm.showGcm(ChangeSetupActivity.this, null);

		}
	}
	public void onEventMainThread(PostEvent event) {
		// Submit passes toString() as the job's return string. Object's default form holds the
		// class name and identity hash, so a reply tagged with it belongs to this instance even
		// when it arrives while the screen is hidden.
		if(isActive || toString().equals(event.getReturnStr())){
			if (event.getType() == PostEnum.change_name) {
				try {
					JSONObject j = new JSONObject(event.getResult());
					// On success the reply's "data" object becomes the new Reg, the top-level
					// api_key is copied into it, it is stored through RegManager, and the screen
					// closes.
					if (j.optBoolean("rtc")) {
						Toast.makeText(ChangeSetupActivity.this, R.string.Toast_update_success,
								 Toast.LENGTH_LONG).show();
						Gson gson = new Gson();
						Reg reg = gson.fromJson(j.optString("data"), Reg.class);
						reg.setApi_key(j.optString("api_key"));
						RegManager regm = RegManager.getInstance(ChangeSetupActivity.this);
						regm.setData(reg);
						finish();
					} else {
						// On the login error the login screen is opened and this one finishes, yet
						// the code goes on to show the error toast as well.
						if (j.optInt("err_type") == ClassType.PHP_ERROR_LOGIN_API_ERROR) {
							Intent intent = new Intent();
							intent.setClass(ChangeSetupActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
						// ClassType maps the reply's err_type to the message shown.
						String msg = ClassType.getErrorMsg(j.optInt("err_type"));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
    /**
     * Explicit set from a swipe. It writes the config even when the value is unchanged, and looks
     * the icon up by id instead of taking it from the caller.
     */
    public void changeShowMsg(boolean on) {
        ImageView radioShowMsg = (ImageView)findViewById( R.id.radioShowMsg);
    	ConfigG.setGcmShowMsg(on);
    	mcd.setData(ConfigG);
        if(on){
        	radioShowMsg.setImageResource(R.raw.bbt_on);
        }else{
        	radioShowMsg.setImageResource(R.raw.bbt_off);
        }
    }

    /**
     * Swipe counterpart for the sound flag; same rules as changeShowMsg(boolean).
     */
    public void changeSound(boolean on) {
        ImageView radioSound = (ImageView)findViewById( R.id.radioSound);
        ConfigG.setGcmSound(on);
		mcd.setData(ConfigG);
        if(on){
        	radioSound.setImageResource(R.raw.bbt_on);
        }else{
        	radioSound.setImageResource(R.raw.bbt_off);
        }
    }
    private int _xDelta;
    private int _yDelta;
    /**
     * Tap toggle: reads the stored flag, inverts it, saves, then sets the icon from the new value.
     * v must be an ImageView, or the cast throws ClassCastException.
     */
    public void changeShowMsg(View v) {
    	ImageView iv = (ImageView)v;
    	ConfigG.setGcmShowMsg(!ConfigG.isGcmShowMsg());
    	mcd.setData(ConfigG);
        if(ConfigG.isGcmShowMsg()){
        	iv.setImageResource(R.raw.bbt_on);
        }else{
        	iv.setImageResource(R.raw.bbt_off);
        }
    }

    /**
     * Tap toggle for the sound flag; same rules as changeShowMsg(View).
     */
    public void changeSound(View v) {
    	ImageView iv = (ImageView)v;
        ConfigG.setGcmSound(!ConfigG.isGcmSound());
		mcd.setData(ConfigG);
        if(ConfigG.isGcmSound()){
        	iv.setImageResource(R.raw.bbt_on);
        }else{
        	iv.setImageResource(R.raw.bbt_off);
        }
    }
	/**
	 * Closes without saving the form; switch changes were already saved when made.
	 */
	public void Cancel(View v) {
			finish();
	}
    /**
     * Checks fields in a fixed order (PJ2–PJ4, DC2–DC4, PT1, PT2, BT1, BT2, then name, then
     * network) and stops at the first failure with that field's toast. Each number must be
     * non-empty and have a whole part of at least 1.
     */
    public void Submit(View v) {
    	
		EditText editTextPJ2 = (EditText)findViewById(R.id.editTextPJ2);
		EditText editTextPJ3 = (EditText)findViewById(R.id.editTextPJ3);
		EditText editTextPJ4 = (EditText)findViewById(R.id.editTextPJ4);
		EditText editTextDC2 = (EditText)findViewById(R.id.editTextDC2);
		EditText editTextDC3 = (EditText)findViewById(R.id.editTextDC3);
		EditText editTextDC4 = (EditText)findViewById(R.id.editTextDC4);

		EditText editTextPT1 = (EditText)findViewById(R.id.editTextPT1);
		EditText editTextPT2 = (EditText)findViewById(R.id.editTextPT2);
		
		EditText editTextBT1 = (EditText)findViewById(R.id.editTextBT1);
		EditText editTextBT2 = (EditText)findViewById(R.id.editTextBT2);
		
		String TextPJ2 = editTextPJ2.getText().toString().trim();
		String TextPJ3 = editTextPJ3.getText().toString().trim();
		String TextPJ4 = editTextPJ4.getText().toString().trim();
				
		String TextDC2 = editTextDC2.getText().toString().trim();
		String TextDC3 = editTextDC3.getText().toString().trim();
		String TextDC4 = editTextDC4.getText().toString().trim();
		
		String TextPT1 = editTextPT1.getText().toString().trim();
		String TextPT2 = editTextPT2.getText().toString().trim();
		
		String TextBT1 = editTextBT1.getText().toString().trim();
		String TextBT2 = editTextBT2.getText().toString().trim();
		
		if(TextPJ2.equals("")){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_PlayingJin_D2, Toast.LENGTH_LONG).show();
			return;
		}
		// Parsed as double so that decimals are taken; the int cast drops the fraction, so 12.9 is
		// stored as 12, and the check is on that whole part, so 0.5 is refused.
		double IntPJ2 = Double.parseDouble(TextPJ2);
		if((int)IntPJ2 <= 0){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_PlayingJin_D2, Toast.LENGTH_LONG).show();
			return;
		}

		if(TextPJ3.equals("")){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_PlayingJin_D3, Toast.LENGTH_LONG).show();
			return;
		}
		double IntPJ3 = Double.parseDouble(TextPJ3);
		if((int)IntPJ3 <= 0){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_PlayingJin_D3, Toast.LENGTH_LONG).show();
			return;
		}
		
		if(TextPJ4.equals("")){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_PlayingJin_D4, Toast.LENGTH_LONG).show();
			return;
		}
		double IntPJ4 = Double.parseDouble(TextPJ4);
		if((int)IntPJ4 <= 0){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_PlayingJin_D4, Toast.LENGTH_LONG).show();
			return;
		}
		

		if(TextDC2.equals("")){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_Discounts_D2, Toast.LENGTH_LONG).show();
			return;
		}
		double IntDC2 = Double.parseDouble(TextDC2);
		if((int)IntDC2 <= 0){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_Discounts_D2, Toast.LENGTH_LONG).show();
			return;
		}

		
		if(TextDC3.equals("")){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_Discounts_D3, Toast.LENGTH_LONG).show();
			return;
		}
		double IntDC3 = Double.parseDouble(TextDC3);
		if((int)IntDC3 <= 0){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_Discounts_D3, Toast.LENGTH_LONG).show();
			return;
		}
		

		if(TextDC4.equals("")){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_Discounts_D4, Toast.LENGTH_LONG).show();
			return;
		}
		double IntDC4 = Double.parseDouble(TextDC4);
		if((int)IntDC4 <= 0){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_Discounts_D4, Toast.LENGTH_LONG).show();
			return;
		}

		

		if(TextPT1.equals("")){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_PlayingJin_T1, Toast.LENGTH_LONG).show();
			return;
		}
		double IntPT1 = Double.parseDouble(TextPT1);
		if((int)IntPT1 <= 0){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_PlayingJin_T1, Toast.LENGTH_LONG).show();
			return;
		}

		if(TextPT2.equals("")){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_PlayingJin_T2, Toast.LENGTH_LONG).show();
			return;
		}
		double IntPT2 = Double.parseDouble(TextPT2);
		if((int)IntPT2 <= 0){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_PlayingJin_T2, Toast.LENGTH_LONG).show();
			return;
		}
		

		if(TextBT1.equals("")){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_Discounts_T1, Toast.LENGTH_LONG).show();
			return;
		}
		double IntBT1 = Double.parseDouble(TextBT1);
		if((int)IntBT1 <= 0){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_Discounts_T1, Toast.LENGTH_LONG).show();
			return;
		}

		if(TextBT2.equals("")){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_Discounts_T2, Toast.LENGTH_LONG).show();
			return;
		}
		double IntBT2 = Double.parseDouble(TextBT2);
		if((int)IntBT2 <= 0){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_Discounts_T2, Toast.LENGTH_LONG).show();
			return;
		}

        
		// Only in the local-config mode are the values stored, as whole parts. In server mode they
		// are validated, then neither stored nor sent; the post carries only the name.
		if("".equals(reg.getD2()) || "".equals(reg.getD3()) || "".equals(reg.getD4())){
			
	        // Save Setup Data
	        ConfigG.setDC2((int)IntDC2);
	        ConfigG.setDC3((int)IntDC3);
	        ConfigG.setDC4((int)IntDC4);

	        ConfigG.setPJ2((int)IntPJ2);
	        ConfigG.setPJ3((int)IntPJ3);
	        ConfigG.setPJ4((int)IntPJ4);
	        
	        ConfigG.setPT1((int)IntPT1);
	        ConfigG.setPT2((int)IntPT2);
	        ConfigG.setBT1((int)IntBT1);
	        ConfigG.setBT2((int)IntBT2);
	        
	        // The config is saved before the name and network checks, so it is kept even if those
	        // checks stop the submit.
	        mcd.setData(ConfigG);
		}
        
        
        EditText editTextName = (EditText) findViewById(R.id.editTextName);  
        
        String name = editTextName.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is refused.
        if(name.length() <1){
			Toast.makeText(ChangeSetupActivity.this, R.string.Toast_limit_name, Toast.LENGTH_LONG).show();
			return;
        }
        String user_id = reg.getUser_id();
        String api_key = reg.getApi_key();
        
		// When the connection check fails, Submit returns and nothing is posted.
		if (!NetworkUtil.checkInternetConnection(this, true, 
				R.string.Toast_Open_Network)) {
			return;
		}

    	// The device's ANDROID_ID goes into the request alongside the user id and key.
    	String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

    	// The endpoint is the app_api_path string resource followed by the script name.
    	String url = getResources().getString(R.string.app_api_path) + "change_name.php";
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("user_id", user_id);
			paramsJson.put("api_key", api_key);
			paramsJson.put("user_name", name);
			paramsJson.put("android_id", android_id);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		// The reply arrives as a PostEvent of type change_name carrying this toString() as its
		// return string; the screen closes in that handler on success, not here.
		jobManager.addJobInBackground(new PostJob(url, paramsJson, PostEnum.change_name, toString()));
    }
}
