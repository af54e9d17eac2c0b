/*
 * Stand-in for the ad service's ADManager: no ad network is rebuilt here. Each call logs one line
 * (tag "ADManager") saying what the real service would show or do.
 */
package com.apptutti.ad;

import android.app.Activity;
import android.util.Log;

public class ADManager {
	private static final String TAG = "ADManager";
	private static ADManager instance;
	private boolean initialised;

	public static synchronized ADManager getInstance() {
		if (instance == null) {
			instance = new ADManager();
		}
		return instance;
	}

	public void init(Activity activity) throws ADMultiInitException {
		if (initialised) {
			Log.w(TAG, "init: already initialised, refused for " + activity.getClass().getSimpleName());
			throw new ADMultiInitException("ADManager is already initialised");
		}
		initialised = true;
		Log.i(TAG, "init: ad service set up for " + activity.getClass().getSimpleName());
	}

	public void banner(Activity activity, String position) {
		Log.i(TAG, "banner: would show banner " + position + " on " + activity.getClass().getSimpleName());
	}

	public void instl(Activity activity) {
		Log.i(TAG, "instl: would show an interstitial over " + activity.getClass().getSimpleName());
	}

	public void ondestroy(Activity activity) {
		Log.i(TAG, "ondestroy: would release the ads of " + activity.getClass().getSimpleName());
	}
}
