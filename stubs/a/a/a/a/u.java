/*
 * Stand-in for the obfuscated HTTP client library a.a.a.a.u (shaped like commons-httpclient 3.x
 * HttpClient.executeMethod), which cannot be had. Runs a request over java.net.HttpURLConnection.
 */
package a.a.a.a;

import a.a.a.a.b.d;

import java.io.IOException;

public class u {

	public u() {
	}

	/** Runs the request and returns the HTTP status code. */
	public int a(d request) throws IOException {
		return request.execute();
	}
}
