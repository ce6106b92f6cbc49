package com.sytario.android.jewandamag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one request to a url with the headers given, and keeps the body of the answer.
 */
public class RestClient {

	private final String url;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void AddHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Throws IOException when the server cannot be reached or answers with an error status.
	 */
	public void Execute(RequestMethod method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method.name());
		for (Map.Entry<String, String> header : headers.entrySet())
			conn.setRequestProperty(header.getKey(), header.getValue());
		try {
			if (conn.getResponseCode() >= 400)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			response = body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}
}
