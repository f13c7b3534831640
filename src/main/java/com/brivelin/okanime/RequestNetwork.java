/*
 * Runs one HTTP request per call on a new thread and reports either the body or the exception's
 * message back on the activity's UI thread. setParams stores the fields and the body mode.
 * startRequestNetwork copies the fields and encodes them. It then puts them in the query for GET,
 * or in a form body for POST with type 0, and reads the whole response. Any response status counts
 * as a response; only a thrown exception reaches onErrorResponse.
 */
package com.brivelin.okanime;

import android.app.Activity;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** Sends one HTTP request on a background thread and hands its body or error to the UI thread. */
public class RequestNetwork {
	private HashMap<String, Object> params = new HashMap<>();
	private int requestType = 0;
	private final Activity activity;
	
	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}
	
	/** type 0: form fields on POST, query fields on GET. */
	public void setParams(HashMap<String, Object> params, int requestType) {
		this.params = params;
		this.requestType = requestType;
	}
	
	public void startRequestNetwork(final String method, final String url, final String tag, final RequestListener listener) {
		// Copied at call time, so a later setParams does not change a request that is already
		// running.
		final HashMap<String, Object> sent = new HashMap<>(params);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String fields = encode(sent);
					// Parsed only to check the URL and read its query. A URL without a scheme,
					// such as a single space, throws here and goes to onErrorResponse.
					URL u = new URL(url);
					// Quotes spaces, quotes and non-ASCII text that the caller left raw, and keeps its %-escapes.
					String target = Uri.encode(url, ":/?#[]@!$&'()*+,;=%");
					if (method.equals("GET") && !fields.isEmpty()) target += (u.getQuery() == null ? "?" : "&") + fields;
					HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					if (method.equals("POST") && requestType == 0) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						try (OutputStream out = connection.getOutputStream()) {
							out.write(fields.getBytes("UTF-8"));
						}
					}
					// From status 400 up the error body is read, so a 404 page still reaches
					// onResponse; a missing stream gives an empty body.
					InputStream in = connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
						in.close();
					}
					// Decoded only after the whole body is read, so a UTF-8 character split
					// between two reads stays whole.
					deliver(listener, tag, body.toString("UTF-8"), false);
				} catch (Exception e) {
					deliver(listener, tag, String.valueOf(e.getMessage()), true);
				}
			}
		}).start();
	}
	
	private void deliver(final RequestListener listener, final String tag, final String text, final boolean failed) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (failed) listener.onErrorResponse(tag, text);
				else listener.onResponse(tag, text);
			}
		});
	}
	
	private static String encode(Map<String, Object> fields) throws UnsupportedEncodingException {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			if (out.length() > 0) out.append('&');
			out.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
		}
		// A space goes as %20, so that a plus sign in the caller's own query text keeps its meaning.
		return out.toString().replace("+", "%20");
	}
	
	public interface RequestListener {
		void onResponse(String tag, String response);
		void onErrorResponse(String tag, String message);
	}
}
