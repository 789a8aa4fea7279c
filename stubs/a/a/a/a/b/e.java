/*
 * Stand-in for the obfuscated a.a.a.a.b.e (shaped like commons-httpclient 3.x StringRequestEntity):
 * a text body in UTF-8.
 */
package a.a.a.a.b;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class e implements h {

	private final byte[] content;

	public e(String content) {
		this.content = content.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public void a(OutputStream out) throws IOException {
		out.write(content);
		out.flush();
	}

	@Override
	public boolean a() {
		return true;
	}

	@Override
	public String b() {
		return "text/plain; charset=UTF-8";
	}

	@Override
	public long c() {
		return content.length;
	}
}
