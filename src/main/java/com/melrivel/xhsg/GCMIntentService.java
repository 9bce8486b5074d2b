/*
 * Handles GCM registration and push messages, storing the registration ID and any error code in
 * CommonUtilities. For each message, it stores the cid and msg extras there and then posts a
 * status-bar notification through generateNotification. Tapping that notification opens MyAlert
 * with the message text. Below Honeycomb the notification is filled in through reflection; from
 * Honeycomb on it is built with Notification.Builder.
 */
package com.melrivel.xhsg;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.lang.reflect.Method;

public class GCMIntentService extends GCMBaseIntentService {		 
 	
	private static final String TAG = "GCMIntentService";	
 
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }	
 
    @Override	
    protected void onRegistered(Context context, String registrationId) {		
    	Log.i(TAG, "Device registered: regId = " + registrationId);	

    	// The ID is kept only in memory, in a static field.
    	CommonUtilities.REGISTRATION_ID = registrationId; 
    }	
 
    @Override	
    protected void onUnregistered(Context context, String registrationId) {		
    	Log.i(TAG, "Device unregistered");	
    }	
 
    @Override	
    protected void onMessage(Context context, Intent intent) {
    	try {
    		// Any failure here, such as a missing cid extra or text like "abc", is caught and sets
    		// USER_CID to 0; "12345" gives 12345.
    		String c2dm_cid = intent.getExtras().getString("cid");
    		CommonUtilities.USER_CID = Long.parseLong(c2dm_cid);
	    } catch (Exception e) {
	    	Log.i("Log13", e.getMessage());
	    	CommonUtilities.USER_CID = 0;
	    }
    	
	    // MyAlert logs this stored text when it opens.
	    CommonUtilities.NOTICE_MESSAGE = intent.getExtras().getString("msg");
	    
	    generateNotification(context, CommonUtilities.NOTICE_MESSAGE);
    	
    	Log.i(TAG, "Received message : " + CommonUtilities.NOTICE_MESSAGE);
    }	
 
    @Override	
    protected void onDeletedMessages(Context context, int total) {		
    	Log.i(TAG, "Received deleted messages notification");	
    }	
 
    @Override	
    public void onError(Context context, String errorId) {	
    	Log.i(TAG, "Received error: " + errorId);
    	CommonUtilities.NOTICE_ERROR = errorId; 
    }	
 
    @Override	
    protected boolean onRecoverableError(Context context, String errorId) {
    	Log.i(TAG, "Received recoverable error: " + errorId);
    	CommonUtilities.NOTICE_ERROR = errorId;
    	// The base class's answer decides whether the library retries.
    	return super.onRecoverableError(context, errorId);
    }	
 
    /**	
     * Create a notification to be displayed if a message is received.	
     * 	
     * @param context	
     *            application's context.	
     * @param message	
     *            message to be displayed.	
     */	
    @SuppressLint("NewApi")
	private static void generateNotification(Context context, String message) {
    	
		long when = System.currentTimeMillis();
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Resources res = context.getResources();		
		// getIdentifier looks the icon up by name at run time and yields 0 if no ic_noti drawable
		// exists.
		int icon = res.getIdentifier("ic_noti", "drawable", context.getPackageName());
		
		String appname = "";
		try {
			// If push_title_text is missing, the id is 0, getString throws NotFoundException, and
			// the title stays empty.
			int appname_idx = res.getIdentifier("push_title_text", "string", context.getPackageName());
			appname = res.getString(appname_idx);
		}
		catch (Resources.NotFoundException e) {}
		Intent notificationIntent = new Intent(context, MyAlert.class);		
		notificationIntent.putExtra("Message", message);
		// CLEAR_TOP with SINGLE_TOP reuses a MyAlert already at the top of the task rather than
		// stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Notification notification;
		
		// API 11 미만인 경우
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        notification = new Notification(icon, message, when);			
			
			// 알림을 눌렀을 때
			// With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent gets the new
			// "Message" extra, so a tap shows the latest message.
			PendingIntent intent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// 알림바의 타이틀 표시
			try {
				// setLatestEventInfo is called through reflection. If the lookup or call fails,
				// the exception is swallowed and the notification goes out without title, text or
				// tap intent.
				Method deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
				deprecatedMethod.invoke(notification, context, appname, message, intent); 
			}
			catch (Exception e) {}
			
			// 알림을 누르면 자동 삭제, 진동
			notification.flags |= Notification.FLAG_AUTO_CANCEL; 
			notification.defaults |= Notification.DEFAULT_VIBRATE;			
		}
		else { // API 11 이상
			// setOnlyAlertOnce keeps an update to a notification still on screen silent, which
			// matters because every message reuses id 0.
			notification = new Notification.Builder(context)		
		            .setSmallIcon(icon)
		            .setDefaults(Notification.DEFAULT_ALL) // sound, vibration, lights
		            .setContentTitle(appname)
		            .setContentText(message)
		            .setOnlyAlertOnce(true)
		            // notification intent를 등록하여 선택했을 경우 넘어갈 activity 설정
		            .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)) // activity 넘어가기
		            .setDeleteIntent(PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)) // 삭제 버튼 누를 시 receiver 호출
		            .setAutoCancel(true) // 사용자가 클릭시 자동 삭제, .setOngoing()와 반대 기능
		            .build();
		}
		
		// The fixed id 0 makes each new message replace the previous notification rather than add
		// another.
		notificationManager.notify(0, notification);		
	}	
    
}
