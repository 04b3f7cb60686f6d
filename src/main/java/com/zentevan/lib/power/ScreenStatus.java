/*
 * Reports whether the screen is on and the keyguard is not restricting input, with the screen
 * check chosen by API level.
 */
package com.zentevan.lib.power;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;
import android.view.WindowManager;

public class ScreenStatus {

    private static final String TAG = "ScreenStatus";
      
    /**
     * Display.getState exists only from API 20, so the lint warning is suppressed and the call is
     * kept in the branch for KITKAT_WATCH or later.
     */
    @SuppressLint("NewApi")
    public static boolean getStatus(Context context){
        boolean status = false;
        
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // Build.VERSION.SDK is a string, so it is parsed before the comparison; older releases use
        // PowerManager.isScreenOn instead.
        if(new Integer(Build.VERSION.SDK) < Build.VERSION_CODES.KITKAT_WATCH){
            
            // 画面点灯状態＆ロック解除
            status = powerManager.isScreenOn();
            if(status){
                if(keyguardManager.inKeyguardRestrictedInputMode()){
                     // ロックされている
                    status = false;
                }else{
                    status = true;
                }
            }
             
        }else{
             
            // 画面点灯状態＆ロック解除
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);            
            Display display = mWindowManager.getDefaultDisplay();
            
            // Any display state other than STATE_ON gives false, and so does a locked keyguard.
            if(display.getState() == Display.STATE_ON && !keyguardManager.inKeyguardRestrictedInputMode()){
                status = true;
            }else{
                status = false;
            }
        }
        
        return status;
    }
}
