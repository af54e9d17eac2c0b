/*
 * Checks MainActivity's settings screen under Robolectric: default and saved colours, check box
 * defaults, the localised privacy link, the ad calls, colour picking and restore, the
 * every-second-click interstitial, and the store links. Ad calls are counted from the lines logged
 * under the ADManager tag. prefs() opens the preferences file the app writes, and pick() drives
 * the colour dialog by finding its SeekBars and Buttons in the dialog's view tree.
 * NotificationTest imports the colour constants and prefs(), so both classes share these defaults.
 */
package gr.welritro.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1, 2, 3, 5, 6 and 7: the settings screen, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	/**
	 * Defaults of colours 1 and 3; colour 2 defaults to white, as the first test's assertColours
	 * call shows.
	 */
	static final int BLUE = Color.parseColor("#2196F3");
	static final int LIGHT_BLUE = Color.parseColor("#64B5F6");
	/**
	 * The one URL the privacy text links to, in every locale checked.
	 */
	static final String POLICY = "http://apps-developer.example/p/privacy-policy.html";

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE. The file name has to match the app's file, or every read here
		// sees only the defaults passed in.
		return RuntimeEnvironment.getApplication().getSharedPreferences("gr.welritro.notification.PrefsFile", 0);
	}

	static int background(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	/**
	 * Keeps the messages that start with the call name, so the size counts how many times that
	 * ADManager method ran; counts add up within one test.
	 */
	private static List<String> adLog(String call) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADManager")) {
			if (item.msg.startsWith(call)) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	/** Swatches, previews and label show colours 1, 2 and 3. */
	private static void assertColours(Activity activity, int color1, int color2, int color3) {
		assertEquals(color1, background(activity, R.id.textViewCustom1_2));
		assertEquals(color2, background(activity, R.id.textViewCustom2_2));
		assertEquals(color3, background(activity, R.id.textViewCustom3_2));
		for (int id : new int[] {R.id.allone, R.id.allfirst, R.id.allthird}) {
			assertEquals(color1, background(activity, id));
		}
		assertEquals(color3, background(activity, R.id.allsecond));
		assertEquals(color2, ((TextView) activity.findViewById(R.id.textView1Ringer)).getCurrentTextColor());
	}

	/**
	 * Missing keys read as 0, so a colour that was never saved fails unless 0 (transparent black)
	 * is expected.
	 */
	private static void assertSaved(int color1, int color2, int color3) {
		assertEquals(color1, prefs().getInt("prefixcolor1_", 0));
		assertEquals(color2, prefs().getInt("prefixcolor2_", 0));
		assertEquals(color3, prefs().getInt("prefixcolor3_", 0));
	}

	/**
	 * Builds a new activity so the current locale qualifiers apply. Exactly one URLSpan must
	 * exist, and it must cover the given phrase.
	 */
	private static void assertPolicyLink(String phrase) {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.textViewPrivacy)).getText();
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals(POLICY, links[0].getURL());
		assertEquals(phrase, text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
	}

	@Test
	public void settingsScreenShowsColoursBoxesPolicyLinkAndAds() {
		// On create the log must show one init and one banner, and destroying the activity must
		// log one ondestroy.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertColours(activity, BLUE, Color.WHITE, LIGHT_BLUE);
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxMusic)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxRinger)).isChecked());
		assertEquals(1, adLog("init").size());
		assertEquals(1, adLog("banner").size());
		controller.destroy();
		assertEquals(1, adLog("ondestroy").size());

		// A new activity must read the saved colours back.
		MainActivity.saveCustomColors(activity, Color.RED, Color.BLACK, Color.GREEN);
		assertColours(Robolectric.buildActivity(MainActivity.class).setup().get(), Color.RED, Color.BLACK, Color.GREEN);

		assertPolicyLink("press here.");
		// The link phrase follows the locale (default, Greek, Chinese) while the URL stays the
		// same.
		RuntimeEnvironment.setQualifiers("el");
		assertPolicyLink("πατήστε εδώ.");
		RuntimeEnvironment.setQualifiers("zh");
		assertPolicyLink("请点击这里。");
	}

	/**
	 * Walks depth-first, adding each parent before its children, so the list follows layout order;
	 * pick relies on that order to tell the sliders apart and to find OK first.
	 */
	private static void collect(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** Taps the view, checks the picker starts on {@code current}, and picks {@code chosen}. */
	private static void pick(Activity activity, int viewId, int current, int chosen) {
		// The first SeekBar is alpha, and its row must be hidden. The next three are red, green
		// and blue, each starting at the current colour's channel: BLUE starts them at 0x21, 0x96,
		// 0xF3, which is 33, 150, 243.
		activity.findViewById(viewId).performClick();
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		List<View> sliders = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), SeekBar.class, sliders);
		assertEquals(View.GONE, ((View) sliders.get(0).getParent()).getVisibility());
		int[] channels = {Color.red(current), Color.green(current), Color.blue(current)};
		// Alpha is never moved, so it stays that of the current colour; the chosen colours here
		// are all opaque, which keeps the saved value equal to them.
		int[] picked = {Color.red(chosen), Color.green(chosen), Color.blue(chosen)};
		for (int i = 0; i < 3; i++) {
			SeekBar slider = (SeekBar) sliders.get(i + 1);
			assertEquals(channels[i], slider.getProgress());
			slider.setProgress(picked[i]);
		}
		List<View> buttons = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), Button.class, buttons);
		// Clicking the first Button (OK) must hand the colour to the activity and close the
		// dialog.
		buttons.get(0).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pickedColoursAreShownAndSavedAndDefaultsComeBack() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		pick(activity, R.id.textViewCustom1_2, BLUE, Color.RED);
		assertColours(activity, Color.RED, Color.WHITE, LIGHT_BLUE);
		assertSaved(Color.RED, Color.WHITE, LIGHT_BLUE);
		// textViewCustom2_1 is a second tap target for colour 2, since its picker starts on white.
		pick(activity, R.id.textViewCustom2_1, Color.WHITE, Color.BLACK);
		pick(activity, R.id.textViewCustom3_2, LIGHT_BLUE, Color.GREEN);
		assertColours(activity, Color.RED, Color.BLACK, Color.GREEN);
		assertSaved(Color.RED, Color.BLACK, Color.GREEN);

		// Restore shows and saves the three defaults again.
		activity.findViewById(R.id.buttonRestore).performClick();
		assertColours(activity, BLUE, Color.WHITE, LIGHT_BLUE);
		assertSaved(BLUE, Color.WHITE, LIGHT_BLUE);
	}

	@Test
	public void everySecondClickShowsTheInterstitialWhenOnline() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first click (rate) shows no interstitial. The second (send) shows one and leaves
		// clicks at 0.
		activity.findViewById(R.id.buttonRate).performClick();
		assertEquals(0, adLog("instl").size());
		activity.findViewById(R.id.buttonSend).performClick();
		assertEquals(1, adLog("instl").size());
		assertEquals(0, prefs().getInt("clicks", -1));

		ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Clearing the active network and the mobile and wifi entries means no connection is found
		// through any of these. Two more clicks then show no interstitial and still leave clicks
		// at 0.
		network.setActiveNetworkInfo(null);
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		activity.findViewById(R.id.buttonOtherApps).performClick();
		activity.findViewById(R.id.buttonOtherApps).performClick();
		assertEquals(1, adLog("instl").size());
		assertEquals(0, prefs().getInt("clicks", -1));
	}

	/**
	 * Registers a store activity for exactly this VIEW intent. With checkActivities(true),
	 * starting an intent that nothing resolves throws ActivityNotFoundException, so the app has to
	 * choose an intent that resolves.
	 */
	private static void handle(Activity activity, String uri) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "store";
		info.activityInfo.name = "store.Viewer";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	private static String opened(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		return shadowOf(activity).getNextStartedActivity().getData().toString();
	}

	@Test
	public void storeButtonsOpenTheMarketOrElseTheWebPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity.getApplication()).checkActivities(true);
		String web = "http://play.google.com/store/apps/details?id=";
		// Registrations add up. When only the web URL resolves, rate opens it. Once the market URI
		// also resolves, rate opens the market URI instead, and other apps opens the market URI
		// for com.example.otherapps.
		handle(activity, web + "gr.welritro.notification");
		assertEquals(web + "gr.welritro.notification", opened(activity, R.id.buttonRate));
		handle(activity, "market://details?id=gr.welritro.notification");
		assertEquals("market://details?id=gr.welritro.notification", opened(activity, R.id.buttonRate));
		handle(activity, "market://details?id=com.example.otherapps");
		assertEquals("market://details?id=com.example.otherapps", opened(activity, R.id.buttonOtherApps));
	}
}
