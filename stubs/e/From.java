/** Stand-in for the Bmob SDK's permission helper (obfuscated name kept). */
package e;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class From {
	/** The permissions the app's manifest requests. */
	public static List<String> c(Context context) {
		try {
			String[] p = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (p != null) {
				return Arrays.asList(p);
			}
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return new ArrayList<String>();
	}
}
