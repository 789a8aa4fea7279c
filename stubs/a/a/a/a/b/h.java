/*
 * Stand-in for the obfuscated a.a.a.a.b.h (shaped like commons-httpclient 3.x RequestEntity).
 */
package a.a.a.a.b;

import java.io.IOException;
import java.io.OutputStream;

public interface h {

	/** Writes the body. */
	void a(OutputStream out) throws IOException;

	/** Whether the body can be written more than once. */
	boolean a();

	/** The content type, or null. */
	String b();

	/** The exact body length in bytes, or -1 if unknown. */
	long c();
}
