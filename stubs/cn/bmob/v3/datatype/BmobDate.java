/** Stand-in for the Bmob SDK's date value, kept as "yyyy-MM-dd HH:mm:ss" text. */
package cn.bmob.v3.datatype;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BmobDate {
	private String iso;

	public BmobDate(Date date) {
		iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public String toString() {
		return iso;
	}
}
