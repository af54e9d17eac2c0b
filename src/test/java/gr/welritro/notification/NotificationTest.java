/*
 * Checks the notification that MainActivity posts, under Robolectric. Each check reads the
 * notification from the shadow NotificationManager, inflates its RemoteViews content view as the
 * shade would, and clicks its buttons. post() builds a fresh activity, sets the two check boxes
 * and clicks send. posted() fetches the notification by MainActivity.NOTIFICATION_ID, and shown()
 * reinflates it so every check sees the latest repost. press() clicks a button and then idles the
 * main looper so queued work finishes before volumes are read. Volumes are set directly on the
 * AudioManager, preferences come from SettingsScreenTest.prefs(), and reboot() clears notification
 * and observers before broadcasting boot-completed.
 */
package gr.welritro.notification;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_RING;
import static gr.welritro.notification.SettingsScreenTest.BLUE;
import static gr.welritro.notification.SettingsScreenTest.LIGHT_BLUE;
import static gr.welritro.notification.SettingsScreenTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 8 to 13: the notification that the post button, the observer and the boot put up. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static AudioManager audio() {
		return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Returns null when nothing is posted under the id, which the empty-selection, close and boot
	 * checks assert.
	 */
	static Notification posted() {
		return shadowOf(notifications()).getNotification(MainActivity.NOTIFICATION_ID);
	}

	/** The posted notification's content view as the shade inflates it. */
	static View shown() {
		// apply inflates a new view tree on each call, so calling it after a press shows icons
		// from the latest repost rather than from a stale tree.
		return posted().contentView.apply(app(), new FrameLayout(app()));
	}

	/** The user presses a button on the posted notification. */
	static void press(int buttonId) {
		// performClick returns true only when a click listener ran, so this fails if the button
		// has no handler on the inflated view.
		assertTrue(shown().findViewById(buttonId).performClick());
		shadowMainLooper().idle();
	}

	static int icon(int buttonId) {
		// getCreatedFromResId gives the resource the ImageView's drawable was loaded from, so
		// icons compare as R.drawable ids instead of bitmaps.
		return shadowOf(((ImageView) shown().findViewById(buttonId)).getDrawable()).getCreatedFromResId();
	}

	static int background(View view, int id) {
		// The cast holds only for a plain colour background such as setBackgroundColor sets; any
		// other drawable throws ClassCastException.
		return ((ColorDrawable) view.findViewById(id).getBackground()).getColor();
	}

	static void post(boolean music, boolean ringer) {
		// setup() runs create, start and resume, so the boxes are changed on the screen as
		// restored, and each call builds a new activity instance.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.checkBoxMusic)).setChecked(music);
		((CheckBox) activity.findViewById(R.id.checkBoxRinger)).setChecked(ringer);
		activity.findViewById(R.id.buttonSend).performClick();
	}

	@Test
	public void postButtonPostsTheChosenLayoutWithColoursIconsAndButtons() {
		// With both boxes cleared the click only shows a toast and posts nothing.
		post(false, false);
		assertEquals(app().getString(R.string.nothingSelected), ShadowToast.getTextOfLatestToast());
		assertNull(posted());

		// The layout follows the boxes: music alone gives notification, ringer alone
		// notification_ringer, and both notification_oneline.
		post(true, false);
		assertEquals(R.layout.notification, posted().contentView.getLayoutId());
		assertEquals(Color.WHITE, ((TextView) shown().findViewById(R.id.textView1)).getCurrentTextColor());
		post(false, true);
		assertEquals(R.layout.notification_ringer, posted().contentView.getLayoutId());

		// Colours and volumes are set before the both-streams post so the checks below come from
		// them: music 0 gives the sound-off icon, ringer 3 the ringer-on icon, colour 1 (red)
		// fills the root and space views, and colour 3 (green) fills rootView3.
		MainActivity.saveCustomColors(app(), Color.RED, Color.BLACK, Color.GREEN);
		audio().setStreamVolume(STREAM_MUSIC, 0, 0);
		audio().setStreamVolume(STREAM_RING, 3, 0);
		post(true, true);
		assertEquals(R.layout.notification_oneline, posted().contentView.getLayoutId());
		assertEquals(R.layout.notification_oneline, prefs().getInt("whichLayout", 0));
		// An ongoing notification cannot be swiped away by the user.
		assertTrue((posted().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		View view = shown();
		assertEquals(Color.RED, background(view, R.id.rootView));
		assertEquals(Color.RED, background(view, R.id.rootView2));
		assertEquals(Color.RED, background(view, R.id.textViewSpace));
		assertEquals(Color.GREEN, background(view, R.id.rootView3));
		assertEquals(R.drawable.ic_sound_off, icon(R.id.onoffButton));
		assertEquals(R.drawable.ic_ringer_on, icon(R.id.onoffButtonRinger));
		for (int id : new int[] {R.id.onoffButton, R.id.minusButton, R.id.plusButton, R.id.closeButton,
				R.id.onoffButtonRinger, R.id.minusButtonRinger, R.id.plusButtonRinger}) {
			assertTrue(view.findViewById(id).hasOnClickListeners());
		}
		// A non-empty observer list on the system settings URI shows that posting registered the
		// observer the volume-change test relies on.
		assertFalse(shadowOf(app().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
	}

	@Test
	public void musicPlusAndMinusStopAtTheMaximumAndZero() {
		// Starting one below the maximum, two plus presses end at the maximum, so plus stops
		// there. From 1, minus reaches 0 and switches to sound-off, a second minus stays at 0, and
		// plus returns to 1 with sound-on.
		post(true, false);
		int max = audio().getStreamMaxVolume(STREAM_MUSIC);
		audio().setStreamVolume(STREAM_MUSIC, max - 1, 0);
		press(R.id.plusButton);
		press(R.id.plusButton);
		assertEquals(max, audio().getStreamVolume(STREAM_MUSIC));

		audio().setStreamVolume(STREAM_MUSIC, 1, 0);
		press(R.id.minusButton);
		assertEquals(R.drawable.ic_sound_off, icon(R.id.onoffButton));
		press(R.id.minusButton);
		assertEquals(0, audio().getStreamVolume(STREAM_MUSIC));
		press(R.id.plusButton);
		assertEquals(1, audio().getStreamVolume(STREAM_MUSIC));
		assertEquals(R.drawable.ic_sound_on, icon(R.id.onoffButton));
	}

	@Test
	public void musicOnOffMutesAndRestoresTheLevel() {
		// On/off mutes from 5 to 0 and the next press brings back 5, so the level kept under
		// volume is restored.
		post(true, false);
		audio().setStreamVolume(STREAM_MUSIC, 5, 0);
		press(R.id.onoffButton);
		assertEquals(0, audio().getStreamVolume(STREAM_MUSIC));
		assertEquals(R.drawable.ic_sound_off, icon(R.id.onoffButton));
		press(R.id.onoffButton);
		assertEquals(5, audio().getStreamVolume(STREAM_MUSIC));
		assertEquals(R.drawable.ic_sound_on, icon(R.id.onoffButton));

		// With no level kept under volume, unmuting from 0 gives half the maximum by integer
		// division (a maximum of 15 gives 7).
		prefs().edit().remove("volume").commit();
		audio().setStreamVolume(STREAM_MUSIC, 0, 0);
		press(R.id.onoffButton);
		assertEquals(audio().getStreamMaxVolume(STREAM_MUSIC) / 2, audio().getStreamVolume(STREAM_MUSIC));
	}

	@Test
	public void ringerButtonsWorkOnTheRingerLayoutAndAskForPolicyAccessBeforeZero() {
		// Without notification policy access the ringer stays at 1 rather than reaching 0. Both
		// minus and on/off start the policy access settings screen, and the loop takes those two
		// intents in order. FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from
		// outside one.
		post(false, true);
		audio().setStreamVolume(STREAM_RING, 1, 0);
		press(R.id.minusButtonRinger);
		assertEquals(1, audio().getStreamVolume(STREAM_RING));
		press(R.id.onoffButtonRinger);
		assertEquals(1, audio().getStreamVolume(STREAM_RING));
		for (int i = 0; i < 2; i++) {
			Intent policySettings = shadowOf(app()).getNextStartedActivity();
			assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, policySettings.getAction());
			assertTrue((policySettings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}

		// Once access is granted, minus reaches 0 with the ringer-off icon, and on/off toggles
		// between 0 and the kept level of 1.
		shadowOf(notifications()).setNotificationPolicyAccessGranted(true);
		press(R.id.minusButtonRinger);
		assertEquals(0, audio().getStreamVolume(STREAM_RING));
		assertEquals(R.drawable.ic_ringer_off, icon(R.id.onoffButtonRinger));
		press(R.id.plusButtonRinger);
		assertEquals(1, audio().getStreamVolume(STREAM_RING));
		press(R.id.onoffButtonRinger);
		assertEquals(0, audio().getStreamVolume(STREAM_RING));
		press(R.id.onoffButtonRinger);
		assertEquals(1, audio().getStreamVolume(STREAM_RING));

		// Same half-maximum fallback as music, for the level kept under volumeRinger.
		prefs().edit().remove("volumeRinger").commit();
		audio().setStreamVolume(STREAM_RING, 0, 0);
		press(R.id.onoffButtonRinger);
		assertEquals(audio().getStreamMaxVolume(STREAM_RING) / 2, audio().getStreamVolume(STREAM_RING));
	}

	@Test
	public void closeCancelsTheNotification() {
		post(true, true);
		press(R.id.closeButton);
		assertNull(posted());
	}

	@Test
	public void volumeChangeRepostsTheNotificationWithMatchingIcons() {
		post(true, true);
		// cancelAll removes the notification, so anything posted() returns later can only be a
		// repost made by the observer.
		notifications().cancelAll();
		audio().setStreamVolume(STREAM_MUSIC, 0, 0);
		audio().setStreamVolume(STREAM_RING, 2, 0);
		// Notifying the music volume settings URI and idling the looper delivers the change to the
		// registered observer. The repost keeps the both-streams layout, shows icons for the new
		// levels, and its ringer plus works from 2 to 3.
		app().getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_SETTINGS_INT[STREAM_MUSIC]), null);
		shadowMainLooper().idle();
		assertEquals(R.layout.notification_oneline, posted().contentView.getLayoutId());
		assertEquals(R.drawable.ic_sound_off, icon(R.id.onoffButton));
		assertEquals(R.drawable.ic_ringer_on, icon(R.id.onoffButtonRinger));
		press(R.id.plusButtonRinger);
		assertEquals(3, audio().getStreamVolume(STREAM_RING));
	}

	/** What a reboot clears: the notification and the registered observers. */
	private static void reboot() {
		notifications().cancelAll();
		for (ContentObserver observer : shadowOf(app().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI)) {
			app().getContentResolver().unregisterContentObserver(observer);
		}
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowMainLooper().idle();
	}

	@Test
	public void bootBringsBackTheNotificationOnlyWhenTheUserPostedIt() {
		// With nothing posted, boot only creates the volnotifchannel channel.
		reboot();
		assertNotNull(notifications().getNotificationChannel("volnotifchannel"));
		assertNull(posted());

		MainActivity.saveCustomColors(app(), Color.RED, Color.BLACK, Color.GREEN);
		// After a ringer-only post with custom colours, boot reposts the same layout on that
		// channel with colour 1 as background and colour 2 as text, registers the observer again
		// and leaves working buttons. After close, boot posts nothing, so close must undo whatever
		// makes boot repost.
		post(false, true);
		reboot();
		assertEquals("volnotifchannel", posted().getChannelId());
		assertEquals(R.layout.notification_ringer, posted().contentView.getLayoutId());
		View view = shown();
		assertEquals(Color.RED, background(view, R.id.rootView));
		assertEquals(Color.BLACK, ((TextView) view.findViewById(R.id.textView1Ringer)).getCurrentTextColor());
		assertFalse(shadowOf(app().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
		audio().setStreamVolume(STREAM_RING, 2, 0);
		press(R.id.plusButtonRinger);
		assertEquals(3, audio().getStreamVolume(STREAM_RING));

		press(R.id.closeButton);
		reboot();
		assertNull(posted());
	}
}
