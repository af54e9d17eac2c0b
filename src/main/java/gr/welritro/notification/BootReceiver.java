/*
 * After the device finishes booting, posts an ongoing notification with volume buttons, if a
 * stored preference allows it, and starts watching system settings for changes. onReceive first
 * stores the context in a field, because createNotificationChannel reads that field. For the boot
 * action only, it then reads the layout and colours from one preferences file and sets icons from
 * the current music and ring volumes. It points each button at ButtonReceiver with its own action,
 * posts under a fixed id, and finally swaps the observer held in MainActivity.musicObserver for a
 * new one.
 */
package gr.welritro.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

public class BootReceiver extends BroadcastReceiver {

    public static final int NOTIFICATION_ID = 1; //always the same to replace on screen

    /**
     * Every button intent targets ButtonReceiver with request code 0, so this action string is the
     * only thing that keeps their PendingIntents apart; two buttons given the same action would
     * share one PendingIntent.
     */
    public static String ONOFF_ACTION = "gr.welritro.notification.ONOFF_ACTION";
    public static String MINUS_ACTION = "gr.welritro.notification.MINUS_ACTION";
    public static String PLUS_ACTION = "gr.welritro.notification.PLUS_ACTION";
    public static String CLOSE_ACTION = "gr.welritro.notification.CLOSE_ACTION";

    public static String ONOFF_ACTION_RINGER = "gr.welritro.notification.ONOFF_ACTION_RINGER";
    public static String MINUS_ACTION_RINGER = "gr.welritro.notification.MINUS_ACTION_RINGER";
    public static String PLUS_ACTION_RINGER = "gr.welritro.notification.PLUS_ACTION_RINGER";
    public static String CLOSE_ACTION_RINGER = "gr.welritro.notification.CLOSE_ACTION_RINGER";

    /**
     * The same file holds showOnBoot, whichLayout and the three colour keys, read both by
     * onReceive and by the static colour loaders.
     */
    private static String PREFS_NAME = "gr.welritro.notification.PrefsFile";
    private static final String PREF_PREFIX_COLOR1_KEY = "prefixcolor1_";
    private static final String PREF_PREFIX_COLOR2_KEY = "prefixcolor2_";
    private static final String PREF_PREFIX_COLOR3_KEY = "prefixcolor3_";

    /**
     * Set on every onReceive before createNotificationChannel runs, since that method takes its
     * NotificationManager from this field.
     */
    private Context context;
    /**
     * These starting values match the fallbacks in onReceive; the boot path overwrites all three
     * before they are used.
     */
    int color1 = Color.parseColor("#2196F3");
    int color2 = Color.WHITE; //default white
    int color3 = Color.parseColor("#64B5F6");

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        // Runs for any received action, not only boot. On API 26 and above the builder below names
        // this channel, so it has to exist before notify.
        createNotificationChannel();

        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            final SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Missing key gives 0, so the notification appears after boot only once a value of 1
            // or more has been saved.
            int bootShow = mPrefs.getInt("showOnBoot",0);

            // just a quick check
            if(bootShow < 1)
                return;

            // This channel id has to equal the one registered in createNotificationChannel.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "volnotifchannel");

            mBuilder.setSmallIcon(R.drawable.ic_sound_on);
            mBuilder.setAutoCancel(false);

            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            // The stored int is a layout resource id. The checks below know three layouts; any
            // other id gets only the root background and the four music buttons.
            final int whichResource = mPrefs.getInt("whichLayout", R.layout.notification);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), whichResource);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            //Change icon if muted
            if((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) == 0 ) {
                remoteViews.setImageViewResource(R.id.onoffButton,R.drawable.ic_sound_off);
            }

            if((audioManager.getStreamVolume(AudioManager.STREAM_RING)) == 0 ) {
                remoteViews.setImageViewResource(R.id.onoffButtonRinger,R.drawable.ic_ringer_off);
            }

            //Set OnOffButton
            Intent onoffButtonIntent = new Intent(context, ButtonReceiver.class);
            onoffButtonIntent.putExtra("notificationId", NOTIFICATION_ID);
            // The same fixed id is sent under both extra keys, so the receiver can tell which
            // notification to act on.
            onoffButtonIntent.putExtra("cancelButton", NOTIFICATION_ID);
            onoffButtonIntent.setAction(ONOFF_ACTION);
            // Flags 0 means an existing PendingIntent with matching intent and request code is
            // returned as it is rather than rebuilt.
            PendingIntent onoffButtonPIntent = PendingIntent.getBroadcast(context, 0, onoffButtonIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.onoffButton, onoffButtonPIntent);

            //Set minusButton
            Intent minusButtonIntent = new Intent(context, ButtonReceiver.class);
            minusButtonIntent.putExtra("notificationId", NOTIFICATION_ID);
            minusButtonIntent.putExtra("cancelButton", NOTIFICATION_ID);
            minusButtonIntent.setAction(MINUS_ACTION);
            PendingIntent minusButtonPIntent = PendingIntent.getBroadcast(context, 0, minusButtonIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.minusButton, minusButtonPIntent);

            //Set plusButton
            Intent plusButtonIntent = new Intent(context, ButtonReceiver.class);
            plusButtonIntent.putExtra("notificationId", NOTIFICATION_ID);
            plusButtonIntent.putExtra("cancelButton", NOTIFICATION_ID);
            plusButtonIntent.setAction(PLUS_ACTION);
            PendingIntent plusButtonPIntent = PendingIntent.getBroadcast(context, 0, plusButtonIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.plusButton, plusButtonPIntent);

            //Set closeButton
            Intent closeButtonIntent = new Intent(context, ButtonReceiver.class);
            closeButtonIntent.putExtra("notificationId", NOTIFICATION_ID);
            closeButtonIntent.putExtra("cancelButton", NOTIFICATION_ID);
            closeButtonIntent.setAction(CLOSE_ACTION);
            PendingIntent closeButtonPIntent = PendingIntent.getBroadcast(context, 0, closeButtonIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.closeButton, closeButtonPIntent);


            // Each loader returns 0 for an unsaved key. For example, opaque black 0xFF000000 is
            // non-zero and is used, while a stored 0 falls back to the default below.
            int newColor1 = loadCustomColor1(context);
            int newColor2 = loadCustomColor2(context);
            int newColor3 = loadCustomColor3(context);

            // 0 (fully transparent, which the picker never gives) means "never saved".
            if (newColor1 != 0)
                color1 = newColor1;
            else
                color1 = Color.parseColor("#2196F3");

            if (newColor2 != 0)
                color2 = newColor2;
            else
                color2 = Color.WHITE;

            if (newColor3 != 0)
                color3 = newColor3;
            else
                color3 = Color.parseColor("#64B5F6");


            // rootView exists in every layout this code handles, so color1 is applied before any
            // layout-specific step.
            remoteViews.setInt(R.id.rootView, "setBackgroundColor", color1); //background for OneLine & rest

            // The one-line layout holds both rows, so its spacer and second root take color1, and
            // rootView3 takes color3, the only place color3 is used.
            if(whichResource == R.layout.notification_oneline) {
                remoteViews.setInt(R.id.textViewSpace, "setBackgroundColor", color1);
                remoteViews.setInt(R.id.rootView2, "setBackgroundColor", color1);
                remoteViews.setInt(R.id.rootView3, "setBackgroundColor", color3);
            }

            // color2 is used only as a text colour, and only for the two layouts that have a
            // label; the one-line layout keeps its XML text colour.
            if(whichResource == R.layout.notification)
                remoteViews.setTextColor(R.id.textView1, color2);

            if(whichResource == R.layout.notification_ringer)
                remoteViews.setTextColor(R.id.textView1Ringer, color2);

            // Ringer buttons are wired only for the layouts that contain them; the plain music
            // layout gets none.
            if(whichResource == R.layout.notification_oneline || whichResource == R.layout.notification_ringer)
            {
                //Set RingerOnOffButton
                Intent onoffButtonRingerIntent = new Intent(context, ButtonReceiver.class);
                onoffButtonRingerIntent.putExtra("notificationId", NOTIFICATION_ID);
                onoffButtonRingerIntent.putExtra("cancelButton", NOTIFICATION_ID);
                onoffButtonRingerIntent.setAction(ONOFF_ACTION_RINGER);
                PendingIntent onoffButtonRingerPIntent = PendingIntent.getBroadcast(context, 0, onoffButtonRingerIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.onoffButtonRinger, onoffButtonRingerPIntent);

                //Set RingerMinusButton
                Intent minusButtonRingerIntent = new Intent(context, ButtonReceiver.class);
                minusButtonRingerIntent.putExtra("notificationId", NOTIFICATION_ID);
                minusButtonRingerIntent.putExtra("cancelButton", NOTIFICATION_ID);
                minusButtonRingerIntent.setAction(MINUS_ACTION_RINGER);
                PendingIntent minusButtonRingerPIntent = PendingIntent.getBroadcast(context, 0, minusButtonRingerIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.minusButtonRinger, minusButtonRingerPIntent);

                //Set RingerPlusButton
                Intent plusButtonRingerIntent = new Intent(context, ButtonReceiver.class);
                plusButtonRingerIntent.putExtra("notificationId", NOTIFICATION_ID);
                plusButtonRingerIntent.putExtra("cancelButton", NOTIFICATION_ID);
                plusButtonRingerIntent.setAction(PLUS_ACTION_RINGER);
                PendingIntent plusButtonRingerPIntent = PendingIntent.getBroadcast(context, 0, plusButtonRingerIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.plusButtonRinger, plusButtonRingerPIntent);
            }

            mBuilder.setContent(remoteViews);
            // Ongoing, together with setAutoCancel(false), keeps the notification from being
            // swiped away or cleared on tap.
            mBuilder.setOngoing(true);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again under NOTIFICATION_ID replaces the earlier notification rather than
            // adding a second one.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

            //Handler & observer for changes on volume levels

            try {
                // The observer lives in a static field, so a one left registered by an earlier run
                // is removed first; without this, both would fire on each change. A failure here
                // is only logged.
                if (MainActivity.musicObserver != null) context.getContentResolver().unregisterContentObserver(MainActivity.musicObserver);
            } catch (Exception e) {
                Log.e("basicNot", "unregisterContentObserver failed");
            }
            // onReceive runs on the main thread, so this Handler is bound to the main looper and
            // the observer's callbacks arrive there.
            MainActivity.musicObserver = new MusicObserver(new Handler(), context);

            try {
                // notifyForDescendants is true, so a change to any URI under Settings.System
                // reaches the observer, not only the base URI.
                context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, MainActivity.musicObserver);
            } catch (Exception e) {
                Log.e("basicNot",  "registerContentObserver music failed");
            }

        }
    }

    /**
     * Returns 0 when no custom color has been saved. Callers treat that as "use the default".
     */
    static int loadCustomColor1(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_COLOR1_KEY, 0);
    }

    /**
     * Same pattern as loadCustomColor1; this key supplies the label text colour, with 0 meaning
     * white.
     */
    static int loadCustomColor2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_COLOR2_KEY, 0);
    }

    /**
     * Same pattern again; this key supplies the rootView3 background in the one-line layout, with
     * 0 meaning the light blue default.
     */
    static int loadCustomColor3(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_COLOR3_KEY, 0);
    }



    /**
     * On API levels below 26 channels do not exist and nothing happens. Creating a channel whose
     * id already exists does not make a second one, so calling this on every broadcast is
     * harmless.
     */
    private void createNotificationChannel() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "volnotifchannel";
            String channelDescription = "Notification for controlling sound";  // The user-visible description of the channel.

            CharSequence name = "Volume notification";  // The user-visible name of the channel.

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(channelDescription);

            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
