package com.zentevan.xoso.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zentevan.lib.image.ImageHelper;
import com.zentevan.lib.power.ScreenStatus;
import com.zentevan.lib.project.Enum.ClassType;
import com.zentevan.lib.project.evenBus.GcmEvent;
import com.zentevan.lib.project.evenBus.LogoutEvent;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.gson.GcmTmpData;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.manager.save.ManageGCMTmpData;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.BlackActivity;
import com.zentevan.xoso.MainActivity;
import com.zentevan.xoso.R;
import com.zentevan.xoso.app.ThreeX;

import de.greenrobot.event.EventBus;

/**
 * Handles GCM intents handed over by GcmBroadcastReceiver; IntentService runs them one at a time
 * on a worker thread.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM will be extended in the future with
             * new message types, just ignore any message types you're not interested in, or that you don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // send errors are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // deleted-message notices are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle extras) {
    	// A missing cmd becomes "0", so no bit branch runs. Missing text fields become "", so the
    	// trim() calls below never see null.
    	String cmd = extras.getString("cmd")  == null ? "0" : extras.getString("cmd");
    	String data = extras.getString("data")  == null ? "" : extras.getString("data");
    	String title = extras.getString("title")  == null ? "" : extras.getString("title");
    	String html = extras.getString("html")  == null ? "" : extras.getString("html");
    	if(extras.getString("msg") != null){
    		String msg = extras.getString("msg");
    	}
    	if(extras.getString("cmd_data") != null){
    		String cmd_data = extras.getString("cmd_data");
    	}
    	// cmd must be a plain decimal integer. Anything else makes parseInt throw before any event
    	// is posted.
    	int cmdInt  = Integer.parseInt(cmd);
    	boolean isShowTitle = true;
    	
    	// The notification needs both a non-blank title and non-blank data. Bits 1, 4 and 16 also
    	// turn it off whatever the text.
    	if(title.trim().equals("") || data.trim().equals("")){
    		isShowTitle = false;
    	}
    	
    	ManagerConfigData mcd = ManagerConfigData.getInstance(ThreeX.getAppContext());
    	ConfigG configG = mcd.getConfigG();
    	
    	// add 1x,1 => sữa giờ kéo data cmd = 1
    	if((cmdInt & ClassType.GCM_CMD_TEST) == ClassType.GCM_CMD_TEST){
    		EventBus.getDefault().post(new GcmEvent(ClassType.GCM_CMD_TEST));
    		isShowTitle = false;
    	}
    	
    	// add 2x,2 => cập nhật lại giờ khóa search lại từ server 
    	if((cmdInt & ClassType.GCM_CMD_OPEN) == ClassType.GCM_CMD_OPEN){
    		EventBus.getDefault().post(new GcmEvent(ClassType.GCM_CMD_OPEN));
    	}
    	
    	// add 4x,4 => chuyển loại hiển thị 2 nút
    	if((cmdInt & ClassType.GCM_CMD_GET_MENU) == ClassType.GCM_CMD_GET_MENU){
    		EventBus.getDefault().post(new GcmEvent(ClassType.GCM_CMD_GET_MENU));
    		isShowTitle = false;
    	}
    	
    	// add 16x,10 => xóa apikey và đẩy về màn hình login
    	if((cmdInt & ClassType.GCM_CMD_LOGOUT) == ClassType.GCM_CMD_LOGOUT){
    		// The api key is stored as empty before LogoutEvent is posted.
    		RegManager regm = RegManager.getInstance(this);
    		Reg reg = regm.getRegData();
    		reg.setApi_key("");
    		regm.setData(reg);
    		
    		EventBus.getDefault().post(new LogoutEvent());
    		isShowTitle = false;
    		
    	}
    	
		// add 8x,8 => gồm show title, xử lý lưu data sau đó đẩy cho main gọi về api để request về miess tải lại data tin tức
		if((cmdInt & ClassType.GCM_CMD_SHOW_MESSAGE) == ClassType.GCM_CMD_SHOW_MESSAGE){
			// isBus becomes false only when the config disables GCM messages. A blank html still
			// leaves isBus true and isBlack false, so the message goes out as GcmEvent(8).
			boolean isBus = true;
			boolean isBlack = false;
			if(!configG.isGcmShowMsg()){
				isBus = false;
			}else {
				if(html.trim().equals("")){
				}else{
					isBus = true;
					// html
					try
					{
						// isBlack is set only for a non-blank html while the screen is off. If
						// ScreenStatus throws, isBlack stays false and the event path is used.
						if(!ScreenStatus.getStatus(this))
						{
							// màn hình đang tắt
							isBlack = true;
						}
					}
					catch(Exception e)
					{
						
					}
				}
			}
			
			// => lưu data
			ManageGCMTmpData mtd = ManageGCMTmpData.getInstance(ThreeX.getAppContext());
			GcmTmpData tmpdata = new GcmTmpData();
			tmpdata.setTitle(title);
			tmpdata.setCmd("8");
			tmpdata.setHtml(html);
			tmpdata.setData(data);
			// look is true exactly when the config suppresses GCM messages.
			tmpdata.setLook(isBus ? false : true);
			tmpdata.setTime(System.currentTimeMillis());
			
			// The payload is stored under key "8", replacing the previous one. This happens before
			// BlackActivity starts or GcmEvent(8) is posted.
			mtd.setData("8", tmpdata);
			
			if(isBus){
				if(isBlack){
					Intent notificationIntent = new Intent(this, BlackActivity.class);
					// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(notificationIntent);
				}else{
					// post bus
					EventBus.getDefault().post(new GcmEvent(ClassType.GCM_CMD_SHOW_MESSAGE));
				}
			}
			
		}
    	
    	if(isShowTitle){
	        Bitmap b = ImageHelper.getBitmap(ThreeX.getAppContext(), R.drawable.logo);
	    	mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	    	Intent intent = new Intent();
	        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        intent.setClass(this, MainActivity.class);
	        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message.
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	                intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	        NotificationCompat.Builder mBuilder =
        	new NotificationCompat.Builder(this)
        	.setSmallIcon(R.drawable.logo)
        	.setLargeIcon(b)
        	.setContentTitle(title)
        	.setStyle(new NotificationCompat.BigTextStyle().bigText(data))
        	.setContentText(data);
	
	        if(configG.isGcmSound()){
	        	mBuilder.setDefaults(Notification.DEFAULT_SOUND);
	        }
	        mBuilder.setContentIntent(contentIntent);
	        // The fixed NOTIFICATION_ID means each new message replaces the previous notification.
	        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	        b.recycle();
	        System.gc();
    	}
	}
}
