/*
 * Main settings screen for an ongoing notification whose buttons control the music stream, the
 * ringer stream, or both. Three colours are picked through a colour picker, previewed on this
 * screen, saved to shared preferences, and reloaded with fixed defaults in onCreate.
 * sendNotification picks one of three notification layouts from the two check boxes, wires each
 * button to a broadcast for ButtonReceiver with its own action string, posts it under a fixed id,
 * and replaces the one static MusicObserver on system settings. The post, rate and other-apps
 * handlers share a tap counter, so every second tap tries an interstitial ad. ADManager is
 * initialised in onCreate and released in onDestroy.
 */
package gr.welritro.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.apptutti.ad.ADManager;
import com.apptutti.ad.ADMultiInitException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class MainActivity extends Activity {

	/**
	 * Single preferences file holding the tap counter, the three colours, the chosen layout id and
	 * the boot flag.
	 */
	private static String PREFS_NAME = "gr.welritro.notification.PrefsFile";
	
	/**
	 * Intent actions for the notification buttons; the action alone tells ButtonReceiver which
	 * button was pressed, because all intents carry the same extras.
	 */
	public static String CLOSE_ACTION = "gr.welritro.notification.CLOSE_ACTION"; 
	public static String PLUS_ACTION = "gr.welritro.notification.PLUS_ACTION";
	public static String MINUS_ACTION = "gr.welritro.notification.MINUS_ACTION";
	public static String ONOFF_ACTION = "gr.welritro.notification.ONOFF_ACTION";
	
	public static String CLOSE_ACTION_RINGER = "gr.welritro.notification.CLOSE_ACTION_RINGER"; 
	public static String PLUS_ACTION_RINGER = "gr.welritro.notification.PLUS_ACTION_RINGER";
	public static String MINUS_ACTION_RINGER = "gr.welritro.notification.MINUS_ACTION_RINGER";
	public static String ONOFF_ACTION_RINGER = "gr.welritro.notification.ONOFF_ACTION_RINGER";
	
	/**
	 * Every post uses this id, so a new tap replaces the shown notification instead of adding a
	 * second one.
	 */
	public static final int NOTIFICATION_ID = 1;
	
	/**
	 * Current colours: color1 is the main background, color2 the text colour, color3 the second
	 * row's background; onCreate overwrites them from preferences.
	 */
	int color1 = Color.parseColor("#2196F3");
	int color2 = Color.WHITE;
	int color3 = Color.parseColor("#64B5F6");
	
	 private static final String PREF_PREFIX_COLOR1_KEY = "prefixcolor1_";
	 private static final String PREF_PREFIX_COLOR2_KEY = "prefixcolor2_";
	 private static final String PREF_PREFIX_COLOR3_KEY = "prefixcolor3_";
	
	 /**
	  * Application context set in onCreate and handed to each new MusicObserver.
	  */
	 Context ctx;
	 // The registered volume observer, kept so that the next post or boot replaces it.
	 static MusicObserver musicObserver;

	/**
	 * One listener is shared by six views. Each label and its swatch open a picker seeded with the
	 * matching current colour and routed to that colour's change listener.
	 */
	private View.OnClickListener customTextViewsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if( v.getId() == R.id.textViewCustom1_1 || v.getId() == R.id.textViewCustom1_2){

				ColorPickerDialog cpd = new ColorPickerDialog(MainActivity.this,color1);
				// With the alpha slider hidden, picked colours are expected to be opaque, so a
				// stored colour is not expected to be 0.
				cpd.setAlphaSliderVisible(false);
				cpd.setOnColorChangedListener(onColorChangedListener);
				cpd.show();
				
			}
			if( v.getId() == R.id.textViewCustom2_1 || v.getId() == R.id.textViewCustom2_2){

				ColorPickerDialog cpd = new ColorPickerDialog(MainActivity.this,color2);
				cpd.setAlphaSliderVisible(false);
				cpd.setOnColorChangedListener(onColorChangedListener2);
				cpd.show();
				
			}
			if (v.getId() == R.id.textViewCustom3_1 || v.getId() == R.id.textViewCustom3_2){

				ColorPickerDialog cpd = new ColorPickerDialog(MainActivity.this,color3);
				cpd.setAlphaSliderVisible(false);
				cpd.setOnColorChangedListener(onColorChangedListener3);
				cpd.show();
				
			}
		}

		
		
	};
	
	 private ColorPickerDialog.OnColorChangedListener onColorChangedListener = new ColorPickerDialog.OnColorChangedListener() {

			@Override
			public void onColorChanged(int color) {
				
				// Repaints the first swatch and the three color1 areas, then saves all three
				// colours so the preference file never holds a half-updated set.
				TextView t = (TextView)findViewById(R.id.textViewCustom1_2);
				t.setBackgroundColor(color);
				LinearLayout l =(LinearLayout)findViewById(R.id.allone);
				 l.setBackgroundColor(color);
				 LinearLayout m =(LinearLayout)findViewById(R.id.allfirst);
				 m.setBackgroundColor(color);
				 LinearLayout n =(LinearLayout)findViewById(R.id.allthird);
				 n.setBackgroundColor(color);
				 
				color1 = color;
				saveCustomColors(getApplicationContext(), color1, color2, color3);
				
			}
		};
		
		 private ColorPickerDialog.OnColorChangedListener onColorChangedListener2 = new ColorPickerDialog.OnColorChangedListener() {

				@Override
				public void onColorChanged(int color) {
					
					// color2 is a text colour, so the ringer preview label gets it as text colour
					// while only the swatch gets it as background.
					TextView t = (TextView)findViewById(R.id.textViewCustom2_2);
					t.setBackgroundColor(color);
					color2 = color;
					TextView t1Ringer = (TextView)findViewById(R.id.textView1Ringer);
					t1Ringer.setTextColor(color);
					saveCustomColors(getApplicationContext(), color1, color2, color3);
					
				}
			};
			
			 private ColorPickerDialog.OnColorChangedListener onColorChangedListener3 = new ColorPickerDialog.OnColorChangedListener() {

					@Override
					public void onColorChanged(int color) {
						
						// color3 is applied only to the second-row container and its swatch,
						// matching rootView3 in the one-line notification.
						TextView t = (TextView)findViewById(R.id.textViewCustom3_2);
						t.setBackgroundColor(color);
						color3 = color;
						LinearLayout s =(LinearLayout)findViewById(R.id.allsecond);
			   			s.setBackgroundColor(color);
						saveCustomColors(getApplicationContext(), color1, color2, color3);
						
					}
				};

	@Override
    public void onDestroy() {
		super.onDestroy();
		// Releases ADManager state tied to this activity, pairing the init call in onCreate.
		ADManager.getInstance().ondestroy(this);
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
    }
    @Override
    public void onPause() {
        super.onPause();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	 // The layout must be set before any findViewById below, or those lookups return null.
	 setContentView(R.layout.sample_layout);
	 
	 try {
		// If init throws ADMultiInitException, the trace is printed and creation continues, so
		// banner and interstitial calls still run afterwards.
		ADManager.getInstance().init(this);
	} catch (ADMultiInitException e) {
		e.printStackTrace();
	}
		
	LinearLayout coreLayout = (LinearLayout)findViewById(R.id.coreLayout);
	ctx = this.getApplicationContext();
	
	//Transform terms
        
        Linkify.TransformFilter  myTransformFilterZh= new Linkify.TransformFilter()
        {
            @Override
            public String transformUrl(Matcher match, String url) {
            	// Linkify passes the matched text as url; removing the phrase leaves an empty
            	// string, so the link target is just the scheme argument, the policy page address.
            	// The three filters differ only in the phrase they strip.
            	url = url.replace("请点击这里。", "");
                return url;
            }
        };
        Linkify.TransformFilter  myTransformFilter= new Linkify.TransformFilter()
        {
            @Override
            public String transformUrl(Matcher match, String url) {
            	url = url.replace("press here.", "");
                return url;
            }
        };
        Linkify.TransformFilter  myTransformFilterEl= new Linkify.TransformFilter()
        {
            @Override
            public String transformUrl(Matcher match, String url) {
            	url = url.replace("πατήστε εδώ.", "");
                return url;
            }
        };

        TextView privacyPolicy = (TextView)findViewById(R.id.textViewPrivacy);
        String policyMessage = getResources().getString(R.string.privacy_policy);
        
        // One link phrase per language; the one applied must match the phrase in the localized
        // privacy text.
        Pattern p = Pattern.compile("press here.");
        Pattern p_el = Pattern.compile("πατήστε εδώ.");
        Pattern p_zh = Pattern.compile("请点击这里。");
       
        // The language is chosen from the first word of the localized string: "Οι " selects the
        // Greek phrase, "We " the English one, and anything else falls back to the Chinese one.
        if (policyMessage.startsWith("Οι ")){
        	Linkify.addLinks(privacyPolicy, p_el, "http://apps-developer.example/p/privacy-policy.html",null,myTransformFilterEl);
        }
        else if (policyMessage.startsWith("We ")){
        	Linkify.addLinks(privacyPolicy, p, "http://apps-developer.example/p/privacy-policy.html",null,myTransformFilter);
        }
        else{
        	 Linkify.addLinks(privacyPolicy, p_zh, "http://apps-developer.example/p/privacy-policy.html",null,myTransformFilterZh);
        }
        CheckBox chMusic = (CheckBox)findViewById(R.id.checkBoxMusic);
	    CheckBox chRinger = (CheckBox)findViewById(R.id.checkBoxRinger);
	    // The boxes are reset on every creation: music on, ringer off, whatever was last posted.
	    chMusic.setChecked(true);
	    chRinger.setChecked(false);
	    
	    int tempColor1 = loadCustomColor1(this);
	    int tempColor2 = loadCustomColor2(this);
	    int tempColor3 = loadCustomColor3(this);
	    
	    // loadCustomColorN returns 0 (fully transparent) for a missing key, a colour the picker
	    // never gives, so a saved white is kept.
	    if (tempColor1 != 0){
	    	color1 = tempColor1;
	    }else{
	    	color1 = Color.parseColor("#2196F3");
	    }
	    if (tempColor2 != 0){
	    	color2 = tempColor2;
	    }else{
	    	color2 = Color.WHITE;
	    }
	    if (tempColor3 != 0){
	    	color3 = tempColor3;
	    }else{
	    	color3 = Color.parseColor("#64B5F6");
	    }
	    // Both the label (_1) and swatch (_2) of each colour open the picker; only the swatches
	    // show the colour as their background.
	    TextView t11 = (TextView)this.findViewById(R.id.textViewCustom1_1);
	    t11.setOnClickListener(customTextViewsOnClickListener);
	    TextView t12 = (TextView)findViewById(R.id.textViewCustom1_2);
	    t12.setOnClickListener(customTextViewsOnClickListener);
	    t12.setBackgroundColor(color1);
	    TextView t21 = (TextView)this.findViewById(R.id.textViewCustom2_1);
	    t21.setOnClickListener(customTextViewsOnClickListener);
	    TextView t22 = (TextView)findViewById(R.id.textViewCustom2_2);
	    t22.setBackgroundColor(color2);
	    t22.setOnClickListener(customTextViewsOnClickListener);
	    TextView t31 = (TextView)this.findViewById(R.id.textViewCustom3_1);
	    t31.setOnClickListener(customTextViewsOnClickListener);
	    TextView t32 = (TextView)findViewById(R.id.textViewCustom3_2);
	    t32.setBackgroundColor(color3);
	    t32.setOnClickListener(customTextViewsOnClickListener);
	    
	    TextView t2ringer = (TextView)findViewById(R.id.textView1Ringer);
	    t2ringer.setTextColor(color2);
	   
	    LinearLayout l =(LinearLayout)findViewById(R.id.allone);
		l.setBackgroundColor(color1);
		LinearLayout m =(LinearLayout)findViewById(R.id.allfirst);
		m.setBackgroundColor(color1);
		LinearLayout n =(LinearLayout)findViewById(R.id.allthird);
		n.setBackgroundColor(color1);
		
		LinearLayout s =(LinearLayout)findViewById(R.id.allsecond);
		s.setBackgroundColor(color3);
    
        // Requests a banner ad after the views are set up.
        ADManager.getInstance().banner(this,"1");
	}

	
	
	/**
	 * Click handler for the post button.
	 */
	public void sendNotification(View view) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // Alternating tap counter shared with rateApp and otherApps. A stored 0 becomes 1 and no
	    // ad is tried. A stored 1 tries an interstitial and resets to 0. Example: taps post, rate,
	    // post give 0→1, 1→0 with an ad attempt, 0→1. The counter resets even when no network lets
	    // the ad show.
	    int ad = settings.getInt("clicks", 0);
	    Log.d("clicks",""+ad);
	    if (ad >= 1){
	    	displayInterstitial();
	    	editor.putInt("clicks", 0);
	 	   }
	    else{
	    	ad++;
	    	editor.putInt("clicks",ad );
	    	
	    }
		
		CheckBox chMusic = (CheckBox)findViewById(R.id.checkBoxMusic);
	    CheckBox chRinger = (CheckBox)findViewById(R.id.checkBoxRinger);
	    
	    boolean musicImage = false;
	    boolean ringerImage = false;
	    if (chMusic.isChecked()){
	    		musicImage = true;
	    	}
	    if (chRinger.isChecked()){
	    		ringerImage = true;
	    	
	    }
	    // When neither box is checked only the clicks change is committed.
	    if ( !musicImage && !ringerImage){
	    	// Without this commit the counter change from above would be lost on this path.
	    	editor.commit();
	    	String nothingCheckedString= getString( R.string.nothingSelected);
	 		 Toast toast = Toast.makeText(getApplicationContext(), nothingCheckedString,  Toast.LENGTH_LONG);
	   		     toast.show();
	    }
	    else{
		       
		 //Save the custom colors
		 saveCustomColors(getApplicationContext(), color1, color2, color3);   
	    
		// The same builder is used for all three layouts; only its RemoteViews content differs.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		
		builder.setSmallIcon(R.drawable.ic_sound_on);
		// Together with setOngoing below, the notification stays until it is cancelled in code.
		builder.setAutoCancel(false);
	
		int whichLayout = R.layout.notification;
		// Music only keeps the default layout and ringer only uses the ringer layout. The second
		// test runs after the first, so when both boxes are checked the one-line layout wins.
		if (ringerImage){
	    	whichLayout = R.layout.notification_ringer;
	    }
		if (ringerImage && musicImage){
	    	whichLayout = R.layout.notification_oneline;
	    }
		
		editor.putInt("whichLayout", whichLayout);
		// Posted by the user, so BootReceiver brings it back after a reboot.
		editor.putInt("showOnBoot", 1);
		// A single commit writes the counter, the layout id and the boot flag together.
		editor.commit();
	    // Create remote view to handle button clicks
		RemoteViews remoteViews = new RemoteViews(getPackageName(), whichLayout);
		
	
		
		 AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// A stream volume of 0 means muted, so the button starts with the off icon. Otherwise the
		// icon from the layout stays.
		if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
		{
			remoteViews.setImageViewResource(R.id.onoffButton,
			R.drawable.ic_sound_off);
		}
		
		if (mAudioManager.getStreamVolume(AudioManager.STREAM_RING) == 0)
		{
			remoteViews.setImageViewResource(R.id.onoffButtonRinger,
			R.drawable.ic_ringer_off);
		}
		// Intent to be send, when the onoff button is clicked
	    Intent onoffIntent = new Intent(getBaseContext(), ButtonReceiver.class);
	    // Both extras carry NOTIFICATION_ID. The same pair is put on every button intent below.
	    onoffIntent.putExtra("notificationId", NOTIFICATION_ID);
	    onoffIntent.putExtra("cancelButton", NOTIFICATION_ID);
	    // set the action
	    onoffIntent.setAction(ONOFF_ACTION);
	    // Get pending intent to broadcast
	    PendingIntent onoffPendingIntent =  PendingIntent.getBroadcast(getBaseContext(), 0, onoffIntent, 0); 
	    // register the pending intent to the button 
	    remoteViews.setOnClickPendingIntent(R.id.onoffButton, onoffPendingIntent);
	    //Intent to be send, when the minusButton button is clicked
	    Intent minusIntent = new Intent(getBaseContext(), ButtonReceiver.class); 
	    minusIntent.putExtra("notificationId", NOTIFICATION_ID);
	    minusIntent.putExtra("cancelButton", NOTIFICATION_ID);
	    minusIntent.setAction(MINUS_ACTION);
	    // Every button uses request code 0 and flags 0. Pending intents are matched by action and
	    // target, not by extras, so the distinct action strings keep each button's pending intent
	    // separate. With flags 0 an existing match is reused as it was first created.
	    PendingIntent minusPendingIntent =  PendingIntent.getBroadcast(getBaseContext(), 0, minusIntent, 0); 
	   
	    remoteViews.setOnClickPendingIntent(R.id.minusButton, minusPendingIntent);
	    //Intent to be send, when the plus button is clicked
	    Intent plusIntent = new Intent(getBaseContext(), ButtonReceiver.class); 
	    plusIntent.putExtra("notificationId", NOTIFICATION_ID);
	    plusIntent.putExtra("cancelButton", NOTIFICATION_ID);
	    plusIntent.setAction(PLUS_ACTION);
	    PendingIntent plusPendingIntent =  PendingIntent.getBroadcast(getBaseContext(), 0, plusIntent, 0); 
	  
	    remoteViews.setOnClickPendingIntent(R.id.plusButton, plusPendingIntent);
	    
	    Intent buttonIntent = new Intent(getBaseContext(), ButtonReceiver.class); 
	    buttonIntent.putExtra("notificationId", NOTIFICATION_ID);
	    buttonIntent.putExtra("cancelButton", NOTIFICATION_ID);
	    buttonIntent.setAction(CLOSE_ACTION);
	    PendingIntent btPendingIntent =  PendingIntent.getBroadcast(getBaseContext(), 0, buttonIntent, 0); 
	    	    
	    // The close button gets its own CLOSE_ACTION broadcast like the others.
	    remoteViews.setOnClickPendingIntent(R.id.closeButton, btPendingIntent);
	    
	    //Set a custom color
	    remoteViews.setInt(R.id.rootView, "setBackgroundColor", color1);
	    // The one-line layout has extra containers: the spacer and second root use color1, the
	    // third root uses color3, matching the on-screen preview rows.
	    if ( whichLayout == R.layout.notification_oneline){
	    	remoteViews.setInt(R.id.textViewSpace, "setBackgroundColor", color1);
	    	remoteViews.setInt(R.id.rootView2,"setBackgroundColor", color1);
	    	remoteViews.setInt(R.id.rootView3,"setBackgroundColor", color3);
	    }
	    
		   // Each single-stream layout tints its own label with color2. The one-line layout gets
		   // no text colour here.
		   if ( whichLayout== R.layout.notification){
				remoteViews.setTextColor(R.id.textView1, color2);
		    	
		    }
		   
		   if ( whichLayout== R.layout.notification_ringer){
				remoteViews.setTextColor(R.id.textView1Ringer, color2);
		    	
		    }
	    
	    
	    // Ringer buttons exist only in the ringer and one-line layouts, so their intents are wired
	    // only for those two.
	    if (whichLayout == R.layout.notification_oneline || whichLayout == R.layout.notification_ringer){
	    
	    Intent onoffIntentRinger = new Intent(getBaseContext(), ButtonReceiver.class);
	    onoffIntentRinger.putExtra("notificationId", NOTIFICATION_ID);
	    onoffIntentRinger.putExtra("cancelButton", NOTIFICATION_ID);
	    // set the action
	    onoffIntentRinger.setAction(ONOFF_ACTION_RINGER);
	    // Get pending intent to broadcast
	    PendingIntent onoffPendingIntentRinger =  PendingIntent.getBroadcast(getBaseContext(), 0, onoffIntentRinger, 0); 
	    // register the pending intent to the button 
	    remoteViews.setOnClickPendingIntent(R.id.onoffButtonRinger, onoffPendingIntentRinger);
	    //Intent to be send, when the minusButton button is clicked
	    Intent minusIntentRinger = new Intent(getBaseContext(), ButtonReceiver.class); 
	    minusIntentRinger.putExtra("notificationId", NOTIFICATION_ID);
	    minusIntentRinger.putExtra("cancelButton", NOTIFICATION_ID);
	    minusIntentRinger.setAction(MINUS_ACTION_RINGER);
	    PendingIntent minusPendingIntentRinger =  PendingIntent.getBroadcast(getBaseContext(), 0, minusIntentRinger, 0); 
	   
	    remoteViews.setOnClickPendingIntent(R.id.minusButtonRinger, minusPendingIntentRinger);
	    //Intent to be send, when the plus button is clicked
	    Intent plusIntentRinger = new Intent(getBaseContext(), ButtonReceiver.class); 
	    plusIntentRinger.putExtra("notificationId", NOTIFICATION_ID);
	    plusIntentRinger.putExtra("cancelButton", NOTIFICATION_ID);
	    plusIntentRinger.setAction(PLUS_ACTION_RINGER);
	    PendingIntent plusPendingIntentRinger =  PendingIntent.getBroadcast(getBaseContext(), 0, plusIntentRinger, 0); 
	  
	    remoteViews.setOnClickPendingIntent(R.id.plusButtonRinger, plusPendingIntentRinger);
	    }
	    
	    	//Assign the views
	builder.setContent(remoteViews);
	
		// Keep the notification from being dismissed
		builder.setOngoing(true);
		NotificationManager notificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// Posting under the fixed id replaces any earlier notification from this app
					// with the rebuilt one.
					notificationManager.notify(NOTIFICATION_ID, builder.build());
	    
		//Notify changes in music of the audio manager
        try {
        	// Removes the observer from an earlier post before creating a new one, so at most one
        	// stays registered. A failure is only logged.
        	if (musicObserver != null) getContentResolver().unregisterContentObserver(musicObserver);
        } catch (Exception e) {
           Log.e("basicNot","unregisterContentObserver failed");
        }
        // A Handler made without a Looper binds to the calling thread, here the main thread, so
        // observer callbacks are delivered there.
        musicObserver = new MusicObserver(new Handler(),ctx);
        try {
        	// notifyForDescendants is true, so a change to any entry under the system settings URI
        	// reaches the observer. A registration failure is logged and the posted notification
        	// remains.
        	getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, musicObserver);
        } catch (Exception e) {
           Log.e("basicNot","registerContentObserver music failed");
        }
		
	    }
		}
	/**
	 * Click handler for the rate button: runs the shared tap counter, then opens this app's store
	 * listing.
	 */
	public void rateApp(View view) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    int ad = settings.getInt("clicks", 0);
	    Log.d("clicks",""+ad);
	    if (ad >= 1){
	    	displayInterstitial();
	    	editor.putInt("clicks", 0);
	 	   }
	    else{
	    	ad++;
	    	editor.putInt("clicks",ad );
	    	
	    }
	    editor.commit();
		try {
		    // If no app handles the market scheme, ActivityNotFoundException is caught and the web
		    // store page is opened instead. A failure there is not caught.
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "gr.welritro.notification")));
		} catch (android.content.ActivityNotFoundException anfe) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "gr.welritro.notification")));
		}
	}
	
	/**
	 * Same counter and store fallback as rateApp, but opens a different package's listing.
	 */
	public void otherApps(View view) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    int ad = settings.getInt("clicks", 0);
	    Log.d("clicks",""+ad);
	    if (ad >= 1){
	    	displayInterstitial();
	    	editor.putInt("clicks", 0);
	 	   }
	    else{
	    	ad++;
	    	editor.putInt("clicks",ad );
	    	
	    }
	    editor.commit();
		try {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.otherapps")));
		} catch (android.content.ActivityNotFoundException anfe) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.example.otherapps")));
		}
	}
	
	
	/**
	 * Starts as true and becomes false only when neither wifi nor mobile data is connected and the
	 * active network is also absent or not connected. Example: wifi off, mobile null, active
	 * network null gives false.
	 */
	private boolean isNetworkConnected() {
		boolean connected = true;
		ConnectivityManager cm = (ConnectivityManager)
		this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileData = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((wifi != null) && (wifi.isConnected())) { // Wifi is connected.
			connected = true;
		}
		else if ((mobileData != null) && (mobileData.isConnected())){ // Mobile data is connected.
			connected = true;
		}
		else{
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			if(!((activeNetworkInfo != null) && (activeNetworkInfo.isConnected()))){
				connected = false;
			}
					
		}
		
		return connected;
		}
	/**
	 * The interstitial is requested only when isNetworkConnected returns true. Offline, nothing is
	 * shown, but callers have still reset the counter.
	 */
	public void displayInterstitial() {
		// Show the interstitial only when a network is available
		if (isNetworkConnected()){
			ADManager.getInstance().instl(this);
		}
	}
   
    /**
     * Writes all three colours in one commit. commit is synchronous, so a following load in the
     * same process sees the new values.
     */
    static void saveCustomColors(Context context, int color1,int color2,int color3) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
    	
        prefs.putInt( PREF_PREFIX_COLOR1_KEY, color1);
        prefs.putInt( PREF_PREFIX_COLOR2_KEY, color2);
        prefs.putInt( PREF_PREFIX_COLOR3_KEY, color3);
        prefs.commit();
    }
    
    
	 /**
	  * Returns 0 when the key was never written; onCreate treats 0 as unset.
	  */
	 static int loadCustomColor1(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt( PREF_PREFIX_COLOR1_KEY, 0);
    
    }
	 /**
	  * Same 0-means-unset rule as loadCustomColor1, for the text colour key.
	  */
	 static int loadCustomColor2(Context context) {
	        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	        return prefs.getInt( PREF_PREFIX_COLOR2_KEY, 0);
	    
	    }
	 /**
	  * Same 0-means-unset rule, for the second-row colour key.
	  */
	 static int loadCustomColor3(Context context) {
	        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	        return prefs.getInt( PREF_PREFIX_COLOR3_KEY, 0);
	    
	    }
	 /**
	  * Click handler that resets the three colours to the same defaults onCreate uses, repaints
	  * every preview area, and saves them. An already posted notification keeps its colours until
	  * the next post.
	  */
	 public void restoreDefaults(View view){
		 
		 color1 = Color.parseColor("#2196F3");
		 color2 = Color.WHITE;
		 color3 = Color.parseColor("#64B5F6");
		 
		 TextView t12 = (TextView)findViewById(R.id.textViewCustom1_2);
		 t12.setBackgroundColor(color1);
		 LinearLayout l =(LinearLayout)findViewById(R.id.allone);
		 l.setBackgroundColor(color1);
		 LinearLayout m =(LinearLayout)findViewById(R.id.allfirst);
		 m.setBackgroundColor(color1);
		 LinearLayout n =(LinearLayout)findViewById(R.id.allthird);
		 n.setBackgroundColor(color1);
		 
		 TextView t22 = (TextView)findViewById(R.id.textViewCustom2_2);
		 t22.setBackgroundColor(color2);
		    
		    TextView t2ringer = (TextView)findViewById(R.id.textView1Ringer);
		    t2ringer.setTextColor(color2);
		    
		 TextView t32 = (TextView)findViewById(R.id.textViewCustom3_2);
		 t32.setBackgroundColor(color3);
		 LinearLayout s =(LinearLayout)findViewById(R.id.allsecond);
		 s.setBackgroundColor(color3);
		    
		    t32.setBackgroundColor(color3);
		    
			// Saving here makes the defaults survive a restart even if no notification is posted
			// afterwards.
			saveCustomColors(getApplicationContext(), color1, color2, color3);
		 
	 }
}
