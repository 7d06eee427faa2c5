/*
 * Posts a single status-bar notification for the activity and lets callers update, flag or remove
 * it. The constructor builds a Notification from the given icon and title, and a PendingIntent
 * that reopens the activity with its current intent. showNotification rebuilds that notification
 * with new text and posts it under one fixed id, so each call replaces the previous one. The flag
 * setters change the held Notification object, which showNotification passes to recoverBuilder.
 */
package jp.co.norrazo.Metronome;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationController {
	private NotificationManager notifiManager;
	private Notification notification;
	private Intent intent;
	private PendingIntent pendIntent;
	private Activity activity;
	private int icon;
	private String title;
	public NotificationController(Activity act, int icnonId,String tit){
		activity = act;
		icon = icnonId;
		title = tit;
		init();
	}
	private void init(){
		notifiManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(icon,title,System.currentTimeMillis());

        intent = activity.getIntent();
        pendIntent = PendingIntent.getActivity(activity,0,intent,0);		
	}
    public void showNotification(String noteTitle,String noteMsg){
    	// Returns silently if init could not get the manager or build the notification.
    	if(notification == null || notifiManager == null) return;
		notification.when = System.currentTimeMillis();
		notification = Notification.Builder.recoverBuilder(activity, notification)
				.setContentTitle(noteTitle)
				.setContentText(noteMsg)
				.setContentIntent(pendIntent)
				.build();
		// The id is the app name resource, so repeated posts update the notification rather than
		// stacking new ones.
		notifiManager.notify(R.string.app_name, notification);    	
    }

    public void clearNotification(){
    	if(notification != null){
			// Removes every notification this app has posted, not only the one shown here.
			notifiManager.cancelAll();
    	}
    }

    public void setAUTO_CANCEL(){
    	if(notification != null){
    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	}    	
    }
    
    public void setNO_CLEAR(){
    	if(notification != null){
    		notification.flags |= Notification.FLAG_NO_CLEAR;
    	}    	
    }
    public void setONGOING_EVENT(){
    	if(notification != null){
    		notification.flags |= Notification.FLAG_ONGOING_EVENT;
    	}    	
    }
    public void setONLY_ALERT_ONCE(){
    	if(notification != null){
    		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    	}    	
    }
}
