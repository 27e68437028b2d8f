package com.mirilio.guess.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.mirilio.guess.common.utils.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Shared steps of the tests: the app's own launch, waiting for its worker threads. */
public final class TestSupport {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The points wall's balance, as the wall reports it. */
	public static int wallBalance() {
		final int[] balance = new int[1];
		AppConnect.getInstance(app()).getPoints(new UpdatePointsNotifier() {
			public void getUpdatePoints(String name, int points) {
				balance[0] = points;
			}

			public void getUpdatePointsFailed(String error) {
			}
		});
		return balance[0];
	}

	/** Runs what the main looper has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (up to 10 s) for a worker thread's result, running the main looper meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
		idle();
	}

	/** Starts the app by its launcher intent, as Android does. */
	public static ActivityController<Activity> launch() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Launches the app and waits until its first-run import of pdata.dat is done. */
	public static ActivityController<Activity> launchAndImport() throws Exception {
		ActivityController<Activity> logo = launch();
		final PreferenceUtil preferences = new PreferenceUtil(app());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return preferences.getVersion() == 5 && !preferences.getlastVersion().isEmpty();
			}
		});
		return logo;
	}
}
