/** Stand-in for the Bmob SDK's JSON value (obfuscated name kept), wrapping a Gson element. */
package h;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;

public class madness {
	private final JsonElement value;

	public madness(JsonElement value) {
		this.value = value;
	}

	/** Strict parse: malformed text throws. */
	public static madness parse(String json) throws IOException {
		return new madness(new Gson().getAdapter(JsonElement.class).fromJson(json));
	}

	/** This value as an object (an empty object when it is none). */
	public madness J() {
		return value.isJsonObject() ? this : new madness(new JsonObject());
	}

	/** The member called name (JSON null when missing). */
	public madness k(String name) {
		JsonElement m = value.isJsonObject() ? value.getAsJsonObject().get(name) : null;
		return new madness(m == null ? JsonNull.INSTANCE : m);
	}

	/** JSON text; a string or number prints as plain text. */
	public String toString() {
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}
}
