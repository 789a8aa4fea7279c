/*
 * Sends one POST to a given URL whose body is built and streamed by MultipartEntity, wrapped in a
 * ProgressEntity that also receives the listener. MultipartEntity builds all header and trailer
 * bytes in its constructor, so the body length is fixed before the request goes out. When the
 * server replies, upload picks exactly one listener callback by status code, then releases the
 * connection.
 */
package com.renbevik.leju.transfer;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * Uploads a file as a multipart/form-data POST and reports progress and the reply to a listener.
 */
public final class HttpClient {

	public HttpClient() {
	}

	/**
	 * 200 hands the reply to onStream, 408 calls onStart, anything else or an exception calls onEnd.
	 */
	public final void upload(String fieldName, String url, Map params, File file,
			ProgressListener listener) {
		PostMethod post = new PostMethod(url);
		try {
			// The listener goes both to the progress wrapper and to the callbacks below, so it
			// sees the upload while it runs and the outcome after it.
			post.setRequestEntity(new ProgressEntity(new MultipartEntity(fieldName, params, file), listener));
			int ret = new org.apache.commons.httpclient.HttpClient().executeMethod(post);
			if (ret == 200) {
				// The body stream belongs to the pooled connection, which is released at the end
				// of this method, so onStream has to read it before returning.
				listener.onStream(post.getResponseBodyAsStream(), post.getResponseContentLength());
			} else if (ret == 408) {
				listener.onStart();
			} else {
				listener.onEnd();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, including one thrown by a listener callback above, ends up here as
			// onEnd.
			listener.onEnd();
		}
		// Runs after every branch and after the catch, so the connection is given back whatever
		// the outcome.
		post.releaseConnection();
	}

	/** Text parts for the params, then the file part; its length is known before writing. */
	private static final class MultipartEntity implements RequestEntity {
		private static final String CRLF = "\r\n";
		private final String boundary;
		private final byte[] head;
		private final byte[] tail;
		private final File file;

		MultipartEntity(String fieldName, Map params, File file) {
			this.file = file;
			// The boundary is the current time in hex after a fixed prefix, built once per entity
			// so every part and the tail use the same value.
			boundary = "----LejuBoundary" + Long.toHexString(System.currentTimeMillis());
			StringBuilder sb = new StringBuilder();
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry en = (Map.Entry) it.next();
				sb.append("--").append(boundary).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"").append(en.getKey()).append("\"").append(CRLF);
				sb.append("Content-Type: text/plain; charset=UTF-8").append(CRLF).append(CRLF);
				sb.append(en.getValue()).append(CRLF);
			}
			sb.append("--").append(boundary).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"").append(fieldName)
					.append("\"; filename=\"").append(file.getName()).append("\"").append(CRLF);
			sb.append("Content-Type: application/octet-stream").append(CRLF).append(CRLF);
			// Encoded to bytes here so getContentLength counts bytes, not characters; a non-ASCII
			// parameter value takes more bytes than characters.
			head = sb.toString().getBytes(StandardCharsets.UTF_8);
			// The leading CRLF ends the file data before the closing delimiter, whose trailing
			// "--" marks the last part.
			tail = (CRLF + "--" + boundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public void writeRequest(OutputStream out) throws IOException {
			out.write(head, 0, head.length);
			// The file is opened again on every write and closed in the finally block even when a
			// write fails.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.write(tail, 0, tail.length);
			out.flush();
		}

		@Override
		public boolean isRepeatable() {
			// Repeatable because head and tail are stored arrays and the file is reread on each
			// call, so a retried request can write the body again.
			return true;
		}

		@Override
		public String getContentType() {
			return "multipart/form-data; boundary=" + boundary;
		}

		@Override
		public long getContentLength() {
			// For example, a 300-byte head, a 5000-byte file and a 40-byte tail give 5340; this
			// must equal what writeRequest writes, so the file must not change size between these
			// two calls.
			return head.length + file.length() + tail.length;
		}
	}
}
