/*
 * Wraps a java.net.Socket that the public constructor connects immediately. A connect failure is
 * thrown as an undeclared IOException, so callers see no checked exception in the signature.
 */
package com.renbevik.leju.provider.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketHandle {
	Socket socket;

	SocketHandle() {
		socket = null;
	}

	public SocketHandle(Address address, int port) {

		socket = new Socket();
		// The connect timeout is 5000 ms when called from a thread named "main" and 10000 ms from
		// any other thread.
		int timeOut = Thread.currentThread().getName().equals("main") ? 5000
				: 10000;
		try {
			socket.connect(new InetSocketAddress(address.toString(), port),
					timeOut);
		} catch (IOException ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * Closes the socket associated with this handle.
	 */
	public final void close() throws IOException {
		socket.close();
	}

	@Override
	public final String toString() {
		return socket.toString();
	}

	/** Rethrows the given exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable thrown) throws T {
		// The cast to the erased type parameter is unchecked, so a checked exception leaves this
		// method without a throws declaration.
		throw (T) thrown;
	}
}
