/*
 * Stand-in for the obfuscated a.a.a.a.b.a_2 (shaped like commons-httpclient 3.x PostMethod).
 */
package a.a.a.a.b;

public class a_2 extends d {

	public a_2(String url) {
		super(url, "POST");
	}

	/** Sets the request body. */
	public void a(h entity) {
		setEntity(entity);
	}
}
