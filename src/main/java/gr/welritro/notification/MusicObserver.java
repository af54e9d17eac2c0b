/*
 * Keeps an ongoing volume-control notification in step with changes reported to this content
 * observer. Each change rebuilds the notification from scratch: it reads the stored layout choice,
 * shows muted or unmuted icons for the music and ringer streams, and wires the buttons to
 * broadcasts for ButtonReceiver. The ringer buttons are wired only for two of the layouts. The
 * notification is then posted under one fixed id, so each rebuild replaces the previous one.
 */
package gr.welritro.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

class MusicObserver extends ContentObserver  
{ 
	private Context context;
	/**
	 * Name of the preferences file that holds the "whichLayout" choice; if it changes, the lookup
	 * falls back to the default layout.
	 */
	String PREFS_NAME = "gr.welritro.notification.PrefsFile";
	
	/**
	 * One id is used for posting and is also put into every button intent, so each rebuild
	 * replaces the notification instead of stacking a new one.
	 */
	public static final int NOTIFICATION_ID = 1; 
	
    public MusicObserver(Handler handler, Context appContext) 
    {
    	// The handler argument is not passed on; with null, change callbacks are not posted to a
    	// handler.
    	super(null); 
		this.context = appContext;
    } 
    @Override 
    public void onChange(boolean selfChange) 
    {
    	super.onChange(selfChange);
    	// Every change, whether self-caused or not, triggers a full rebuild and repost.
    	SendNotification();
    } 

    private void SendNotification()
    {
    	// Audio Manager
    	AudioManager mAudioManager = (AudioManager) (context.getSystemService(Context.AUDIO_SERVICE));
		
		// Notification builder
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ic_sound_on);	
		// Together with setOngoing below, this keeps the notification in place until a button
		// action removes it.
		mBuilder.setAutoCancel(false);
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The stored value is a layout resource id; when none is stored, R.layout.notification is
		// used.
		int whichLayout = settings.getInt("whichLayout", R.layout.notification);
		RemoteViews mContentView = new RemoteViews(context.getPackageName(), whichLayout);
		
	
		// Show whether the music and ringer streams are muted
		if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0)
			mContentView.setImageViewResource(R.id.onoffButton, R.drawable.ic_sound_off);
		else
			mContentView.setImageViewResource(R.id.onoffButton, R.drawable.ic_sound_on);
		
		// A stream volume of exactly 0 counts as muted; any other level shows the "on" icon.
		if (mAudioManager.getStreamVolume(AudioManager.STREAM_RING)==0)
			mContentView.setImageViewResource(R.id.onoffButtonRinger, R.drawable.ic_ringer_off);
		else
			mContentView.setImageViewResource(R.id.onoffButtonRinger, R.drawable.ic_ringer_on);
			
		// Get intent for on-off button
		Intent onoffIntent = new Intent(context, ButtonReceiver.class);
		onoffIntent.putExtra("notificationId",NOTIFICATION_ID);
		// Both extras carry the same notification id, so the receiver can read it under either
		// key.
		onoffIntent.putExtra("cancelButton",NOTIFICATION_ID);
		onoffIntent.setAction(MainActivity.ONOFF_ACTION);
		// All button PendingIntents share request code 0. They stay distinct only because each
		// intent has its own action, and intent matching ignores extras.
		PendingIntent onoffPendingIntent = PendingIntent.getBroadcast(context, 0, onoffIntent, 0);
		mContentView.setOnClickPendingIntent(R.id.onoffButton, onoffPendingIntent);

		// Get intent for minus button
		Intent minusIntent = new Intent(context, ButtonReceiver.class);
		minusIntent.putExtra("notificationId",NOTIFICATION_ID);
		minusIntent.putExtra("cancelButton",NOTIFICATION_ID);
		minusIntent.setAction(MainActivity.MINUS_ACTION);
		PendingIntent minusPendingIntent = PendingIntent.getBroadcast(context, 0, minusIntent, 0);
		mContentView.setOnClickPendingIntent(R.id.minusButton, minusPendingIntent);
		
		// Get intent for plus button
		Intent plusIntent = new Intent(context, ButtonReceiver.class);
		plusIntent.putExtra("notificationId",NOTIFICATION_ID);
		plusIntent.putExtra("cancelButton",NOTIFICATION_ID);
		plusIntent.setAction(MainActivity.PLUS_ACTION);
		PendingIntent plusPendingIntent = PendingIntent.getBroadcast(context, 0, plusIntent, 0);
		mContentView.setOnClickPendingIntent(R.id.plusButton, plusPendingIntent);
		
		// Get intent for close button
		Intent buttonIntent = new Intent(context, ButtonReceiver.class);
		buttonIntent.putExtra("notificationId",NOTIFICATION_ID);
		buttonIntent.putExtra("cancelButton",NOTIFICATION_ID);
		buttonIntent.setAction(MainActivity.CLOSE_ACTION);
		PendingIntent btPendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, 0);
		mContentView.setOnClickPendingIntent(R.id.closeButton, btPendingIntent);
		
		
		// Only these two layouts get click handlers for the ringer buttons; the other layouts wire
		// just the music and close buttons.
		if (whichLayout==R.layout.notification_oneline || whichLayout==R.layout.notification_ringer)
		{
			// Get intent for on-off button
			Intent onoffIntentRinger = new Intent(context, ButtonReceiver.class);
			onoffIntentRinger.putExtra("notificationId",NOTIFICATION_ID);
			onoffIntentRinger.putExtra("cancelButton",NOTIFICATION_ID);
			onoffIntentRinger.setAction(MainActivity.ONOFF_ACTION_RINGER);
			PendingIntent onoffPendingIntentRinger = PendingIntent.getBroadcast(context, 0, onoffIntentRinger, 0);
			mContentView.setOnClickPendingIntent(R.id.onoffButtonRinger, onoffPendingIntentRinger);
			
			// Get intent for minus button
			Intent minusIntentRinger = new Intent(context, ButtonReceiver.class);
			minusIntentRinger.putExtra("notificationId",NOTIFICATION_ID);
			minusIntentRinger.putExtra("cancelButton",NOTIFICATION_ID);
			minusIntentRinger.setAction(MainActivity.MINUS_ACTION_RINGER);
			PendingIntent minusPendingIntentRinger = PendingIntent.getBroadcast(context, 0, minusIntentRinger, 0);
			mContentView.setOnClickPendingIntent(R.id.minusButtonRinger, minusPendingIntentRinger);
			
			// Get intent for plus button
			Intent plusIntentRinger = new Intent(context, ButtonReceiver.class);
			plusIntentRinger.putExtra("notificationId",NOTIFICATION_ID);
			plusIntentRinger.putExtra("cancelButton",NOTIFICATION_ID);
			plusIntentRinger.setAction(MainActivity.PLUS_ACTION_RINGER);
			PendingIntent plusPendingIntentRinger = PendingIntent.getBroadcast(context, 0, plusIntentRinger, 0);
			mContentView.setOnClickPendingIntent(R.id.plusButtonRinger, plusPendingIntentRinger);
		}
	
		// view
		mBuilder.setContent(mContentView);

		mBuilder.setOngoing(true);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under the same id updates the existing notification in place, with icons that
		// reflect the current volumes.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
