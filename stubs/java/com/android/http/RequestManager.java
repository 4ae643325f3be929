// Stand-in for the com.android.http library's RequestManager: POSTs a RequestMap over HttpURLConnection on a background thread.
package com.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class RequestManager {
	private static final RequestManager INSTANCE = new RequestManager();

	public interface RequestListener {
		void onRequest();

		void onSuccess(String response, String url, int actionId);

		void onError(String errorMsg, String url, int actionId);
	}

	public static RequestManager getInstance() {
		return INSTANCE;
	}

	/** Calls onRequest at once, then onSuccess or onError on the main thread, unless cancelled. */
	public LoadControler post(final String url, final RequestMap map, final RequestListener listener, final int actionId) {
		final LoadControler controler = new LoadControler();
		final Handler main = new Handler(Looper.getMainLooper());
		listener.onRequest();
		new Thread() {
			@Override
			public void run() {
				String body = null, error = null;
				try {
					body = send(url, map);
				} catch (IOException e) {
					error = e.toString();
				}
				final String b = body, err = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (controler.cancelled) return;
						if (err == null) listener.onSuccess(b, url, actionId);
						else listener.onError(err, url, actionId);
					}
				});
			}
		}.start();
		return controler;
	}

	private static String send(String url, RequestMap map) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try {
			if (map.fields.values().stream().anyMatch(v -> v instanceof File)) {
				String boundary = UUID.randomUUID().toString();
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = c.getOutputStream();
				for (Map.Entry<String, Object> e : map.fields.entrySet()) {
					String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
					if (e.getValue() instanceof File) {
						File f = (File) e.getValue();
						out.write((head + "; filename=\"" + f.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						try (InputStream in = new FileInputStream(f)) {
							copy(in, out);
						}
					} else {
						out.write((head + "\r\n\r\n" + e.getValue()).getBytes("UTF-8"));
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			} else {
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, Object> e : map.fields.entrySet()) {
					if (form.length() > 0) form.append('&');
					form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
				}
				OutputStream out = c.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				copy(in, body);
			}
			return body.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
	}
}
