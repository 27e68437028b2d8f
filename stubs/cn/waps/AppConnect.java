/**
 * Stand-in for the Waps points wall SDK's AppConnect: keeps the points balance (starts at 0) in the
 * "waps_points" preferences and reports it to the notifier synchronously. The wall's own screens
 * are not rebuilt, so the show* calls do nothing.
 */
package cn.waps;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConnect {
	private final SharedPreferences prefs;

	private AppConnect(Context context) {
		prefs = context.getSharedPreferences("waps_points", Context.MODE_PRIVATE);
	}

	public static AppConnect getInstance(Context context) {
		return new AppConnect(context);
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("积分", balance());
	}

	public void spendPoints(int points, UpdatePointsNotifier notifier) {
		if (points > balance()) {
			notifier.getUpdatePointsFailed("积分不足");
		} else {
			setBalance(balance() - points, notifier);
		}
	}

	/** Only tests call this, to give points as if earned on the wall. The notifier may be null. */
	public void awardPoints(int points, UpdatePointsNotifier notifier) {
		setBalance(balance() + points, notifier);
	}

	public void showFeedback() {
	}

	public void showMore(Context context) {
	}

	public void showOffers(Context context) {
	}

	public void close() {
	}

	private int balance() {
		return prefs.getInt("points", 0);
	}

	private void setBalance(int points, UpdatePointsNotifier notifier) {
		prefs.edit().putInt("points", points).commit();
		if (notifier != null) {
			notifier.getUpdatePoints("积分", points);
		}
	}
}
