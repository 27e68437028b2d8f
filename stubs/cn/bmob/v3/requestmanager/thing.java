/**
 * Stand-in for the Bmob SDK's network layer (obfuscated name kept): request headers, the install
 * id, and sending a request's JSON as a POST on a new thread. If the system property
 * "bmob.api.base" is set (e.g. "http://127.0.0.1:8080"), it replaces the url prefix
 * "http://open.bmob.cn", so tests can answer from a local server.
 */
package cn.bmob.v3.requestmanager;

import a.BmobRequest;

import android.content.Context;

import b.This;

import cn.bmob.v3.listener.XListener;

import h.madness;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class thing {
	private static final String HOST = "http://open.bmob.cn";
	private BmobRequest request;

	public static Map<String, String> I(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("X-Bmob-Application-Id", new This(context).getValue("appkey", ""));
		return headers;
	}

	/** This install's id, made once. */
	public static String Z(Context context) {
		This settings = new This(context);
		String id = settings.getValue("uuid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			settings.setValue("uuid", id);
		}
		return id;
	}

	public static thing Code(Context context) {
		return new thing();
	}

	public thing Code(BmobRequest request) {
		this.request = request;
		return this;
	}

	/** Sends the request; the listener is called on the sending thread. */
	public void Code(final XListener listener) {
		new Thread(new Runnable() {
			public void run() {
				send(listener);
			}
		}).start();
	}

	private void send(XListener listener) {
		madness reply;
		try {
			String url = request.url;
			String base = System.getProperty("bmob.api.base");
			if (base != null && url.startsWith(HOST)) {
				url = base + url.substring(HOST.length());
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			for (Map.Entry<String, String> h : request.headers.entrySet()) {
				c.setRequestProperty(h.getKey(), h.getValue());
			}
			OutputStream out = c.getOutputStream();
			out.write(request.params.toString().getBytes("UTF-8"));
			out.close();
			int status = c.getResponseCode();
			String body = read(status >= 400 ? c.getErrorStream() : c.getInputStream());
			if (status / 100 != 2) {
				listener.onFailure(status, body.isEmpty() ? c.getResponseMessage() : body);
				return;
			}
			reply = madness.parse(body);
		} catch (IOException ex) {
			listener.onFailure(-1, ex.toString());
			return;
		}
		listener.onSuccess(reply);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
		}
		return buf.toString("UTF-8");
	}
}
