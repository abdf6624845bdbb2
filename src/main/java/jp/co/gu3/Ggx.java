package jp.co.gu3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the game's current activity and posts work to the main thread.
 */
public class Ggx {

	static Activity currentActivity = null;

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	/**
	 * Posts the runnable to the main thread's queue; it never runs on the caller's thread.
	 */
	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

}
