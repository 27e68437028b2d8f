/**
 * Stand-in for the Bmob SDK's query: findObjects reads every row of the table of the listener's
 * type argument, in save order, and answers on the calling thread. Without Bmob.initialize (no app
 * key) it fails with 9002.
 */
package cn.bmob.v3;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BmobQuery<T> {

	@SuppressWarnings("unchecked")
	public void findObjects(Context context, FindListener<T> listener) {
		if (TextUtils.isEmpty(new b.This(context).getValue("appkey", ""))) {
			listener.onError(9002, "appkey is null");
			return;
		}
		Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		List<T> list = new ArrayList<T>();
		try {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (Object row : BmobObject.table(context, type).getAll().values()) {
				rows.add(JsonParser.parseString((String) row).getAsJsonObject());
			}
			Collections.sort(rows, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(seq(a), seq(b));
				}
			});
			for (JsonObject row : rows) {
				list.add(BmobObject.GSON.fromJson(row, type));
			}
		} catch (JsonParseException | IllegalStateException e) {
			listener.onError(9015, e.getMessage());
			return;
		}
		listener.onSuccess(list);
	}

	private static long seq(JsonObject row) {
		return row.has("_seq") ? row.get("_seq").getAsLong() : 0;
	}
}
