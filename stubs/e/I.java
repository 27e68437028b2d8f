/** Stand-in for the Bmob SDK's location helper (obfuscated name kept): the newest last known fix. */
package e;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class I {
	private Location fix;

	public I(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String p : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (fix == null || l.getTime() > fix.getTime())) {
					fix = l;
				}
			}
		} catch (SecurityException ex) {
			// location permission not granted at run time
		}
	}

	/** "lat,lng", or "0" without a fix. */
	public String D() {
		return fix == null ? "0" : fix.getLatitude() + "," + fix.getLongitude();
	}

	/** The fix's time in millis, or "0". */
	public String F() {
		return fix == null ? "0" : String.valueOf(fix.getTime());
	}
}
