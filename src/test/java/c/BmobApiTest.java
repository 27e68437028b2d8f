/*
 * Robolectric tests that run BmobApi's calls against a local HTTP server and check the path and
 * JSON body each call sends, and what its listener hears. The server queues each request's path
 * and body and answers with the current status and reply fields, which a test can change before
 * calling. Listeners push ok, the success object's text or a code-and-message string into a second
 * queue. The sent and heard helpers poll those queues with a timeout, so calls and checks must
 * follow the same order.
 */
package c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.ResetPasswordListener;
import cn.bmob.v3.listener.XListener;

import com.mirilio.guess.common.TestSupport;
import com.sun.net.httpserver.HttpServer;

import h.madness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** BmobApi's cloud requests against a local endpoint. */
@RunWith(RobolectricTestRunner.class)
public class BmobApiTest {

	private HttpServer server;
	/**
	 * Status and reply are volatile because the server's handler thread reads them while the test
	 * thread sets them.
	 */
	private volatile int status = 200;
	private volatile String reply = "{\"S\":\"1419494400\"}";
	/**
	 * Each element is a path and a body, in arrival order.
	 */
	private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<String[]>();
	private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
	private final Context context = TestSupport.app();
	private final BmobApi api = new BmobApi();

	private final EmailVerifyListener email = new EmailVerifyListener() {
		public void onSuccess() {
			heard.add("ok");
		}

		public void onFailure(int code, String msg) {
			heard.add(code + " " + msg);
		}
	};
	private final ResetPasswordListener reset = new ResetPasswordListener() {
		public void onSuccess() {
			heard.add("ok");
		}

		public void onFailure(int code, String msg) {
			heard.add(code + " " + msg);
		}
	};
	private final XListener timestamp = new XListener() {
		public void onSuccess(madness object) {
			heard.add(object.toString());
		}

		public void onFailure(int code, String msg) {
			heard.add(code + " " + msg);
		}
	};
	private final PushListener push = new PushListener() {
		public void onSuccess() {
			heard.add("ok");
		}

		public void onFailure(int code, String msg) {
			heard.add(code + " " + msg);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			// Reads the whole body to end of stream before answering.
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			requests.add(new String[] {exchange.getRequestURI().getPath(), body.toString("UTF-8")});
			byte[] out = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		// The local base URL is published through the bmob.api.base property; tearDown clears it
		// and stops the server.
		System.setProperty("bmob.api.base", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		System.clearProperty("bmob.api.base");
		server.stop(0);
	}

	@Test
	public void eachCallSendsItsDataAndHearsSuccess() throws Exception {
		api.requestEmailVerify(context, "ann@example.com", email);
		JSONObject sent = sent("/7/email_verify");
		assertEquals("ann@example.com", sent.getJSONObject("data").getString("email"));
		assertEquals("_User", sent.getString("c"));
		assertEquals("ok", heard());

		api.resetPassword(context, "bob@example.com", reset);
		assertEquals("bob@example.com", sent("/7/reset").getJSONObject("data").getString("email"));
		assertEquals("ok", heard());

		api.requestTimestamp(context, timestamp);
		sent("/7/timestamp");
		// The success object's text equals the S value of the default reply.
		assertEquals("1419494400", heard());

		JSONObject where = new JSONObject().put("deviceType", "android");
		// push sends its text as data.alert, while pushWithData below sends the given object as
		// data. Both put the filter under where.
		api.push(context, "新题库上线", where, push);
		JSONObject data = sent("/7/push").getJSONObject("data");
		assertEquals("新题库上线", data.getJSONObject("data").getString("alert"));
		assertEquals("android", data.getJSONObject("where").getString("deviceType"));
		assertEquals("ok", heard());

		api.pushWithData(context, new JSONObject().put("pack", "p7"), where, push);
		data = sent("/7/push").getJSONObject("data");
		assertEquals("p7", data.getJSONObject("data").getString("pack"));
		assertEquals("android", data.getJSONObject("where").getString("deviceType"));
		assertEquals("ok", heard());
	}

	@Test
	public void errorReplyReachesEachListener() throws Exception {
		// A non-200 reply reaches onFailure as the status code followed by the raw reply text, so
		// each of the five listeners hears 401 and then the whole reply.
		status = 401;
		reply = "{\"code\":401,\"error\":\"unauthorized\"}";
		api.requestEmailVerify(context, "ann@example.com", email);
		api.resetPassword(context, "ann@example.com", reset);
		api.requestTimestamp(context, timestamp);
		// A null filter is accepted here; this test does not inspect requests.
		api.push(context, "hi", null, push);
		api.pushWithData(context, new JSONObject(), null, push);
		for (int i = 0; i < 5; i++) {
			assertEquals("401 " + reply, heard());
		}
	}

	/** The next request: its path, client info and version; returns its JSON body. */
	private JSONObject sent(String path) throws Exception {
		// Waits up to 10 seconds for the server to record a request; null means none arrived.
		String[] request = requests.poll(10, TimeUnit.SECONDS);
		assertNotNull("no request", request);
		assertEquals(path, request[0]);
		JSONObject body = new JSONObject(request[1]);
		// Every request carries client.caller, client.ex.package and the v version field.
		assertEquals("Android", body.getJSONObject("client").getString("caller"));
		assertEquals(context.getPackageName(),
				body.getJSONObject("client").getJSONObject("ex").getString("package"));
		assertEquals("v3.1.6Beta", body.getString("v"));
		return body;
	}

	private String heard() throws InterruptedException {
		String result = heard.poll(10, TimeUnit.SECONDS);
		assertNotNull("listener not called", result);
		return result;
	}
}
