/*
 * Stand-in for the obfuscated HTTP method base of a.a.a.a.b (shaped like commons-httpclient 3.x
 * HttpMethodBase), on java.net.HttpURLConnection.
 */
package a.a.a.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class d {

	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 60000;

	private final String url;
	private final String method;
	private h entity;
	private HttpURLConnection connection;
	private InputStream body;

	protected d(String url, String method) {
		this.url = url;
		this.method = method;
	}

	protected final void setEntity(h entity) {
		this.entity = entity;
	}

	/** Sends the request and returns the status code; the body is then read with j(). */
	public final int execute() throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setRequestMethod(method);
		connection.setUseCaches(false);
		if (entity != null) {
			connection.setDoOutput(true);
			long length = entity.c();
			if (length >= 0) {
				connection.setFixedLengthStreamingMode(length);
			} else {
				connection.setChunkedStreamingMode(0);
			}
			if (entity.b() != null) {
				connection.setRequestProperty("Content-Type", entity.b());
			}
			OutputStream out = connection.getOutputStream();
			entity.a(out);
			out.flush();
			out.close();
		}
		int status = connection.getResponseCode();
		body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		return status;
	}

	/** The response body (null before execute or when there is none). */
	public final InputStream j() {
		return body;
	}

	/** The response Content-Length, or -1 if unknown. */
	public final long r() {
		return connection == null ? -1 : connection.getContentLengthLong();
	}

	/** Releases the connection. */
	public final void t() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
