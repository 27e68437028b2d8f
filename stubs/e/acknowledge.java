/** Stand-in for the Bmob SDK's fault reporter (obfuscated name kept): logs the message. */
package e;

import android.util.Log;

public class acknowledge {
	public static void Code(String msg) {
		Log.e("Bmob", msg);
	}
}
