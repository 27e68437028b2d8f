/** Stand-in for the Bmob SDK's settings store (obfuscated name kept): the "bmob_sdk" preferences. */
package b;

import android.content.Context;
import android.content.SharedPreferences;

public class This {
	private final SharedPreferences prefs;

	public This(Context context) {
		prefs = context.getSharedPreferences("bmob_sdk", Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
