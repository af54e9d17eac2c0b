/*
 * Handles taps on the volume notification's buttons. Each broadcast carries an action and a
 * notificationId. For the close action it cancels that notification and stores showOnBoot as 0.
 * For every other action it changes the music or ring volume, then rebuilds the whole notification
 * with new RemoteViews, icons and click intents and posts it again under the same id. One private
 * preferences file holds the layout to inflate and the last nonzero music and ring levels, saved
 * when an on-off tap mutes a stream so a later tap can restore them.
 */
package gr.welritro.notification;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.RemoteViews;

public class ButtonReceiver  extends BroadcastReceiver{
	/**
	 * Name of the private preferences file. It is read for whichLayout and the saved volumes, and
	 * written for showOnBoot, volume and volumeRinger.
	 */
	String PREFS_NAME = "gr.welritro.notification.PrefsFile";
	
	@SuppressLint("NewApi") @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Defaults to 0 when the extra is missing. Every click intent built below carries this
		// same id back, so later taps keep updating the same notification.
		int notificationId = intent.getIntExtra("notificationId", 0);

		//here create the new notification with the action changed
		android.support.v4.app.NotificationCompat.Builder mBuilderAfter=new android.support.v4.app.NotificationCompat.Builder(context);
    	// Auto-cancel is off so tapping the notification does not dismiss it. Content and ongoing
    	// are set only at the end, on the non-close path.
    	mBuilderAfter.setSmallIcon(R.drawable.ic_sound_on);
    	mBuilderAfter.setAutoCancel(false);
    	

		
    	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	// Falls back to R.layout.notification when no layout was saved. The same value later
    	// decides whether the ringer buttons get click intents.
    	int whichLayout    = settings.getInt("whichLayout", R.layout.notification);
    	
		// Built fresh on every press, so nothing set on the previous notification's views carries
		// over; both icons start from the current volumes and the pressed stream's is set below.
		RemoteViews contentViewAfter=new RemoteViews(context.getPackageName(), whichLayout);
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		contentViewAfter.setImageViewResource(R.id.onoffButton, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0 ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);
		contentViewAfter.setImageViewResource(R.id.onoffButtonRinger, audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0 ? R.drawable.ic_ringer_on : R.drawable.ic_ringer_off);
    	
    	//if the user is pressing the close button
    	if(action.equals(MainActivity.CLOSE_ACTION)){
	    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	// The close path stops here and does not post a rebuilt notification.
	    	notificationManager.cancel(notificationId);
	    	// Closed by the user, so it is not posted again after a reboot.
	    	settings.edit().putInt("showOnBoot", 0).commit();
		}
    	//for any other button, change the volume and update the notification
    	else {
	    	if(action.equals(MainActivity.PLUS_ACTION)){
	    		
	    		AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    		int originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    		// The result is clamped at the stream maximum; for example, at 15 of 15 it stays
	    		// 15. It is still set again, so the system volume panel appears on every press.
	    		int volumetopass = originalVolume;
	    		
	    		if(originalVolume < maxVolume){
	    			volumetopass = volumetopass+1;
	    		}
    			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumetopass, AudioManager.FLAG_SHOW_UI);

    			// The icon follows the new level, not the level read when the views were created.
    			if(volumetopass > 0){
    	    		contentViewAfter.setImageViewResource(R.id.onoffButton, R.drawable.ic_sound_on);
    			}
    			else{
    	    		contentViewAfter.setImageViewResource(R.id.onoffButton, R.drawable.ic_sound_off);
    			}
	    	}
	
		
	    	//if the user press the - button
	    	if(action.equals(MainActivity.MINUS_ACTION)){
	    		AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    		int originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    		// Lowers by one step but never below 0; for example, 1 becomes 0 and the music
	    		// icon switches to off.
	    		int volumetopass   = originalVolume;
	    		
	    		if(originalVolume > 0){
	    			volumetopass = volumetopass-1;
	    		}
	
    			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumetopass, AudioManager.FLAG_SHOW_UI);
    			
    			if(volumetopass > 0){
    	    		contentViewAfter.setImageViewResource(R.id.onoffButton, R.drawable.ic_sound_on);
    			}
    			else{
    	    		contentViewAfter.setImageViewResource(R.id.onoffButton, R.drawable.ic_sound_off);
    			}
	    	}
	
		
    	    /* Ringer Volume Start */
    		//if the user press the + button
        	if(action.equals(MainActivity.PLUS_ACTION_RINGER)){
        		
        		AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        		int originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        		// Same clamped step as the music + button, applied to the ring stream.
        		int volumetopass = originalVolume;
        		
        		if(originalVolume < maxVolume){
        			volumetopass = volumetopass+1;
        		}
    			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volumetopass, AudioManager.FLAG_SHOW_UI);

    			if(volumetopass > 0){
    	    		contentViewAfter.setImageViewResource(R.id.onoffButtonRinger, R.drawable.ic_ringer_on);
    			}
    			else{
    	    		contentViewAfter.setImageViewResource(R.id.onoffButtonRinger, R.drawable.ic_ringer_off);
    			}
        	}
    
        	
        	 
        	//if the user press the - button
        	if(action.equals(MainActivity.MINUS_ACTION_RINGER)){
        		AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        		int originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        		int volumetopass = originalVolume;
        		
        		if(originalVolume > 0){
        			volumetopass = volumetopass-1;
        		}
        		
        		// Only a result of 0 is gated, and this includes pressing minus at 0. On N and
        		// later the ring stream is set to zero only when notification policy access has
        		// been granted. Nonzero results and older versions are set directly.
        		if (volumetopass == 0){
        			NotificationManager notificationManagerB = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            			if(!notificationManagerB.isNotificationPolicyAccessGranted()) {
            			    // Permission has not been granted, prompt the user.
                			Intent intentNew = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                			// A receiver's context is not an activity, so the settings screen
                			// needs a new task to start.
                			intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	        context.startActivity(intentNew);
                			// Without access the stream is left unchanged and the step is undone,
                			// so the icon shows the level as it was.
                			volumetopass = originalVolume;
                			// Collapses the notification shade so the opened settings screen is
                			// visible.
                			Intent itn = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                			context.sendBroadcast(itn);
            			}
            			else{
            				mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volumetopass, AudioManager.FLAG_SHOW_UI);
            			}
            				
            		}
            		else{
            			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volumetopass, AudioManager.FLAG_SHOW_UI);
            		}
        		}
        		else{
        			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volumetopass, AudioManager.FLAG_SHOW_UI);
        		}
	    		// Uses volumetopass, so a blocked step still shows the unchanged level.
	    		if(volumetopass > 0){
	    	    		contentViewAfter.setImageViewResource(R.id.onoffButtonRinger, R.drawable.ic_ringer_on);
	    		}
	    		else{
	    	    		contentViewAfter.setImageViewResource(R.id.onoffButtonRinger, R.drawable.ic_ringer_off);
	    		}
    		
        	}
    	
    	    
	    	/* Ringer Volume End */
	    	
	
	    	//if the user press on-off icon
	    	SharedPreferences.Editor editor;
	    	
	    		// Shared by both on-off branches and read again when the icons are switched below.
	    		// For every other action it stays 0 and is not used.
	    		int volumePassed = 0;
	    	if(action.equals(MainActivity.ONOFF_ACTION) || action.equals(MainActivity.ONOFF_ACTION_RINGER)) {
	    		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    		
	    		
	    		if(action.equals(MainActivity.ONOFF_ACTION)){
		    		int originalVolume   = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		    		int maxVolume        = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		    		
		    		// A tap while the stream is audible saves the current level under volume and
		    		// mutes it. A tap while muted restores the saved level, or half the maximum if
		    		// none was saved; for example, a maximum of 15 gives 7 by integer division.
		    		if(originalVolume > 0){
		    			volumePassed    = 0;
		    			editor = settings.edit();
		    			editor.putInt("volume", originalVolume);
		    			editor.commit();
		    		}
		    		else{
		    			volumePassed    = settings.getInt("volume", (maxVolume/2));
		    		}
	    			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumePassed, AudioManager.FLAG_SHOW_UI);
	    		}
	    		
	    		/* Ringer Volume Start*/
	    		if(action.equals(MainActivity.ONOFF_ACTION_RINGER)){

	            	NotificationManager notificationManagerB = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	            	
	        		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
	        			// Muting or unmuting the ringer goes through the same policy access check
	        			// as the ringer minus step that reaches zero.
	        			if(!notificationManagerB.isNotificationPolicyAccessGranted()) {
	        			    // Permission has not been granted, prompt the user.
	            			Intent intentNew = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
	            			intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	        context.startActivity(intentNew);
	            			// The ring volume is left as it is, and the icon shows it.
	            			volumePassed = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
	            			Intent itn = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	            			context.sendBroadcast(itn);
	        			}
	        			else{
	
		            		int originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
				    		int maxVolume      = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
				    		// The same save-or-restore toggle as for music, kept under its own key
				    		// volumeRinger so the two streams remember separate levels.
				    		if(originalVolume > 0){
				    			volumePassed             = 0;
				    			editor                   = settings.edit();
				    			editor.putInt("volumeRinger", originalVolume);
				    			editor.commit();
				    		}
				    		else{
				    			volumePassed             = settings.getInt("volumeRinger", (maxVolume/2));
				    		}
				    		
				    		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volumePassed, AudioManager.FLAG_SHOW_UI);
	        			}
	            		
	            	}
	        		else{
	
	            		// Before N no access check is made, so the toggle runs directly.
	            		int originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
			    		int maxVolume      = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			    		if(originalVolume > 0){
			    			volumePassed             = 0;
			    			editor                   = settings.edit();
			    			editor.putInt("volumeRinger", originalVolume);
			    			editor.commit();
			    		}
			    		else{
			    			volumePassed             = settings.getInt("volumeRinger", (maxVolume/2));
			    		}
			    		
			    		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volumePassed, AudioManager.FLAG_SHOW_UI);
	        	
	        			
	        			
	        		}
	    		}
	    		/* Ringer Volume End */
	    	}
	    		 
	    		// The click intents are rebuilt on every update because the RemoteViews are new.
	    		// Each uses request code 0 and flags 0, so the action alone keeps them apart as
	    		// distinct PendingIntents; extras do not make them distinct.
	    		Intent onoffIntent = new Intent(context, ButtonReceiver.class).putExtra("notificationId", notificationId);
	            onoffIntent.putExtra("cancelButton", notificationId);
	    		onoffIntent.setAction(MainActivity.ONOFF_ACTION);
	    		PendingIntent onoffPendingIntent =  PendingIntent.getBroadcast(context, 0, onoffIntent, 0);
	    		contentViewAfter.setOnClickPendingIntent(R.id.onoffButton,onoffPendingIntent);
	
	    		  
	    		//-button
	    		Intent minusIntent = new Intent(context, ButtonReceiver.class).putExtra("notificationId", notificationId);
	    		minusIntent.putExtra("cancelButton", notificationId);
	    		minusIntent.setAction(MainActivity.MINUS_ACTION);
	    		PendingIntent minusPendingIntent =  PendingIntent.getBroadcast(context, 0, minusIntent, 0);
	    		contentViewAfter.setOnClickPendingIntent(R.id.minusButton,minusPendingIntent);
	
	    		   
	    		//+buton
	    		Intent plusIntent = new Intent(context, ButtonReceiver.class).putExtra("notificationId", notificationId);
	    		plusIntent.putExtra("cancelButton", notificationId);
	    		plusIntent.setAction(MainActivity.PLUS_ACTION);
	    		PendingIntent plusPendingIntent =  PendingIntent.getBroadcast(context, 0, plusIntent, 0);
	    		contentViewAfter.setOnClickPendingIntent(R.id.plusButton,plusPendingIntent);
		        
		        
	    		//close button action
	    		Intent buttonIntent = new Intent(context, ButtonReceiver.class).putExtra("notificationId", notificationId);
	    		buttonIntent.putExtra("cancelButton", notificationId);
	    		buttonIntent.setAction(MainActivity.CLOSE_ACTION);
	    		PendingIntent btPendingIntent =  PendingIntent.getBroadcast(context, 0, buttonIntent, 0);
	    		contentViewAfter.setOnClickPendingIntent(R.id.closeButton, btPendingIntent);
	
	    		
	    		/*Change Images*/
	    		if(action.equals(MainActivity.ONOFF_ACTION)) {
		    		if(volumePassed > 0){
		    	    		contentViewAfter.setImageViewResource(R.id.onoffButton, R.drawable.ic_sound_on);
		    		}
		    		else{
		    	    		contentViewAfter.setImageViewResource(R.id.onoffButton, R.drawable.ic_sound_off);
		    		}
	    		}
	    		
	    		if(action.equals(MainActivity.ONOFF_ACTION_RINGER)) {
		    		// For a ringer tap without access, volumePassed holds the unchanged ring
		    		// volume, so the icon matches the stream.
		    		if(volumePassed > 0){
		    	    		contentViewAfter.setImageViewResource(R.id.onoffButtonRinger, R.drawable.ic_ringer_on);
		    		}
		    		else{
		    	    		contentViewAfter.setImageViewResource(R.id.onoffButtonRinger, R.drawable.ic_ringer_off);
		    		}
	    		}
	    		
	    		 
		    	// The ringer buttons get click handlers in the two layouts that have them.
		    	if(whichLayout == R.layout.notification_oneline || whichLayout == R.layout.notification_ringer){
		    		
		    		//onff Button
		    		Intent onoffIntentRinger = new Intent(context, ButtonReceiver.class).putExtra("notificationId", notificationId);
		    		onoffIntentRinger.putExtra("cancelButton", notificationId);
		    		onoffIntentRinger.setAction(MainActivity.ONOFF_ACTION_RINGER);
		    		PendingIntent onoffPendingIntentRinger =  PendingIntent.getBroadcast(context, 0, onoffIntentRinger, 0);
		    		contentViewAfter.setOnClickPendingIntent(R.id.onoffButtonRinger,onoffPendingIntentRinger);
		
		    		  
		    		//-button
		    		Intent minusIntentRinger = new Intent(context, ButtonReceiver.class).putExtra("notificationId", notificationId);
		    		minusIntentRinger.putExtra("cancelButton", notificationId);
		    		minusIntentRinger.setAction(MainActivity.MINUS_ACTION_RINGER);
		    		PendingIntent minusPendingIntentRinger =  PendingIntent.getBroadcast(context, 0, minusIntentRinger, 0);
		    		contentViewAfter.setOnClickPendingIntent(R.id.minusButtonRinger,minusPendingIntentRinger);
		
		    		   
		    		//+buton
		    		Intent plusIntentRinger = new Intent(context, ButtonReceiver.class).putExtra("notificationId", notificationId);
		    		plusIntentRinger.putExtra("cancelButton", notificationId);
		    		plusIntentRinger.setAction(MainActivity.PLUS_ACTION_RINGER);
		    		PendingIntent plusPendingIntentRinger =  PendingIntent.getBroadcast(context, 0, plusIntentRinger, 0);
		    		contentViewAfter.setOnClickPendingIntent(R.id.plusButtonRinger,plusPendingIntentRinger);
		    		
		    	}
	    			
			// The rebuilt notification replaces the old one under the same id, and ongoing keeps
			// the user from swiping it away.
			mBuilderAfter.setContent(contentViewAfter);
	     	mBuilderAfter.setOngoing(true);
	     	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	notificationManager.notify(notificationId, mBuilderAfter.build());
    	}
	}
}
