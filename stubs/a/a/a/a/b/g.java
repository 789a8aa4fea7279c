/*
 * Stand-in for the obfuscated a.a.a.a.b.g (shaped like commons-httpclient 3.x GetMethod).
 */
package a.a.a.a.b;

public class g extends d {

	public g(String url) {
		super(url, "GET");
	}
}
