/*
 * Reads a stream byte by byte into a buffer that starts at 1 MB and grows as needed, closes the
 * stream and decodes the bytes with the platform default charset. Returns null on an IOException.
 */
package com.renbevik.leju.transfer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public final class StreamReader {

	public static String readToString(InputStream is) {
		ByteArrayBuffer baf = new ByteArrayBuffer(1048576);//1024*1024
		try {
			int current;
			while ((current = is.read()) != -1) {
				baf.append((byte) current);
			}
			is.close();
			is = null;
			return new String(baf.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
