/*
 * Runs one HTTP request whose URL, method, headers, body and handler are set before start(). It
 * reports one outcome message to the handler, which receives it on the handler's own thread, not
 * this one.
 */
package cn.telvebex.gamebilling.network;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request on its own thread. The optional handler gets what=4100 with the response body
 * (byte[]) on a 2xx answer, 4112 with the status code as arg1 on any other answer, and 4113 when
 * the request fails (no network, timeout).
 */
public class NetThread extends Thread {

	public static final int MSG_SUCCESS = 4100;
	public static final int MSG_HTTP_ERROR = 4112;
	public static final int MSG_FAILURE = 4113;
	/**
	 * Applies separately to connecting and to each read, so a slow but steady response can take
	 * longer than 15 seconds in total.
	 */
	private static final int TIMEOUT = 15000;

	private final String mUrl;
	private String mMethod = "GET";
	private byte[] mContent;
	/**
	 * Keeps the headers in insertion order. Setting the same name again replaces its earlier
	 * value.
	 */
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private Handler mHandler;

	public NetThread(String url) {
		mUrl = url;
	}

	public void setRequestMethod(String method) {
		mMethod = method;
	}

	public void setContent(byte[] content) {
		mContent = content;
	}

	public void setRequestHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(mMethod);
			for (Map.Entry<String, String> e : mHeaders.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
			// A body is written only when content was set. With no content, only the method and
			// headers are sent.
			if (mContent != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(mContent);
				out.close();
			}
			int code = conn.getResponseCode();
			// Integer division sorts codes by class: 204 gives 2 and counts as success, while 404
			// gives 4 and is reported with the code as arg1.
			if (code / 100 != 2) {
				send(MSG_HTTP_ERROR, code, null);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// The loop stops at -1, the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			send(MSG_SUCCESS, code, body.toByteArray());
		} catch (Exception e) {
			// Any exception, including a bad URL or a timeout, arrives as obj with arg1 set to 0.
			send(MSG_FAILURE, 0, e);
		} finally {
			// Runs on every path, including the early return after an HTTP error.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void send(int what, int arg1, Object obj) {
		if (mHandler != null) {
			// arg2 is always 0. With no handler set, the result is dropped.
			mHandler.sendMessage(mHandler.obtainMessage(what, arg1, 0, obj));
		}
	}
}
