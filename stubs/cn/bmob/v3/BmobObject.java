/**
 * Stand-in for the Bmob SDK's cloud object: the cloud is a table on this device, the preferences
 * "bmob_" + class simple name, holding objectId -> the object's JSON (plus "_seq", the save order).
 */
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class BmobObject {
	static final Gson GSON = new Gson();

	private String objectId;
	private String createdAt;
	private String updatedAt;

	public String getObjectId() {
		return objectId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void save(Context context, SaveListener listener) {
		objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		createdAt = updatedAt = new BmobDate(new Date()).toString();
		JsonObject row = GSON.toJsonTree(this).getAsJsonObject();
		row.addProperty("_seq", System.nanoTime());
		table(context, getClass()).edit().putString(objectId, row.toString()).commit();
		listener.onSuccess();
	}

	/** Merges the fields set in this object into the stored row; objectId and createdAt stay. */
	public void update(Context context, String objectId, UpdateListener listener) {
		SharedPreferences table = table(context, getClass());
		String stored = table.getString(objectId, null);
		if (stored == null) {
			listener.onFailure(101, "object not found for " + objectId);
			return;
		}
		updatedAt = new BmobDate(new Date()).toString();
		JsonObject row = JsonParser.parseString(stored).getAsJsonObject();
		JsonObject set = GSON.toJsonTree(this).getAsJsonObject(); // nulls are left out
		set.remove("objectId");
		set.remove("createdAt");
		for (Map.Entry<String, JsonElement> e : set.entrySet()) {
			row.add(e.getKey(), e.getValue());
		}
		table.edit().putString(objectId, row.toString()).commit();
		listener.onSuccess();
	}

	static SharedPreferences table(Context context, Class<?> type) {
		return context.getSharedPreferences("bmob_" + type.getSimpleName(), Context.MODE_PRIVATE);
	}
}
