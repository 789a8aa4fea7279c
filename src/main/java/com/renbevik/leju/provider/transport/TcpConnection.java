/*
 * Runs a reading thread over one connected socket, started from the constructor. The thread
 * decodes length-prefixed packets and hands each one to the callback. The loop ends on shutdown or
 * on any I/O or format error. The thread then closes both streams and reports onClosed with the
 * error, or with null after shutdown. write uses the same socket from the caller's thread.
 */
package com.renbevik.leju.provider.transport;

import com.renbevik.leju.provider.Config;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.PacketReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Connected TCP socket that is read by its own thread; received packets are
 * handed to a callback.
 */
public final class TcpConnection extends Thread {
	private ConnectionCallback callback;

	private SocketHandle socket;

	private int soTimeout;

	private long readTimeout;

	private InputStream input;

	private OutputStream output;

	private volatile boolean stopped;

	private IOException error;

	private boolean running;

	public TcpConnection(SocketHandle socket, ConnectionCallback callback) {
		super("TcpConnection");
		this.callback = callback;
		this.socket = socket;
		// A 2000 ms socket read timeout makes a blocked read wake up periodically, so the loop
		// rechecks stopped and shutdown takes effect within about two seconds.
		this.soTimeout = 2000;
		readTimeout = 0;

		stopped = false;
		running = true;
		error = null;
		input = null;
		output = null;
		try {
			input = socket.socket.getInputStream();
			socket.socket.setSoTimeout(soTimeout);
			output = socket.socket.getOutputStream();
		} catch (IOException ex) {
			// The stream setup error is kept and rethrown at the start of run, so the failure is
			// reported through onClosed instead of the constructor.
			error = ex;
		}
		// The thread starts at the end of construction, after the stream fields are set.
		this.start();
	}

	public final SocketHandle getSocket() {
		return socket;
	}

	public final void write(byte[] buffer) throws IOException {
		int length = buffer.length;
		// Writes are dropped silently after shutdown or when the output stream could not be
		// obtained.
		if (stopped || output == null) {
			return;
		}
		output.write(buffer, 0, length);
		output.flush();
	}

	public final Address getRemoteAddress() {
		return new Address(socket.socket.getInetAddress());
	}

	public final int getRemotePort() {
		return socket.socket.getPort();
	}

	/** Requests the reading loop to end. */
	public final void shutdown() {
		stopped = true;
	}

	@Override
	public final void run() {
		try {
			// readTimeout is 0 here, so the idle deadline is never armed and idle periods alone
			// never stop the loop.
			long timeout = readTimeout > 0 ? System.currentTimeMillis()
					+ readTimeout : 0;
			if (error != null) {
				throw error;
			}
			while (!stopped) {
				try {
					InputStream source = input;
					Packet packet = new Packet();
					Logger.trace("version:" + packet.isEncrypted());
					DataInputStream stream;
					if (source instanceof DataInputStream) {
						stream = (DataInputStream) source;
					} else {
						stream = new DataInputStream(source);
					}
					// The 4-byte big-endian length is checked against Config.maxPacketSize: with
					// the default 16000, a value of 16001 or a negative value ends the connection.
					int length = stream.readInt();
					if (length < 0 || length > Config.maxPacketSize) {
						Logger.trace("packet length out of range: " + length);
						throw new IOException("packet length out of range: "
								+ length);
					}
					// The header length less the 4 bytes of the length field itself is subtracted,
					// leaving the payload length.
					packet.setPayloadLength(length - (Packet.HEAD_LENGTH - 4));
					// the packet version decides which header field follows
					switch (stream.readShort()) {
					case 0x123:
						packet.setEncrypted(true);
						packet.setType(stream.readShort());
						break;
					case 0x124:
						packet.setEncrypted(false);
						packet.setSequence(stream.readShort());
						break;
					default:
						Logger.trace("oops,packet version incorrect!");
						throw new IOException("oops,packet version incorrect!");
					}
					packet.setFlags(stream.readInt());
					packet.setPayloadType(stream.readByte());
					packet.setStatus(stream.readByte());
					if (packet.getPayloadLength() > 0) {
						// Reading the body from the raw stream stays in step with the header,
						// because DataInputStream reads straight through without buffering.
						PacketReader.readBody(packet, source);
					}
					if (callback != null) {
						callback.onReceive(packet);
					}
					if (readTimeout > 0) {
						timeout = System.currentTimeMillis() + readTimeout;
					}
				} catch (InterruptedIOException exception) {
					if (readTimeout > 0 && System.currentTimeMillis() > timeout) {
						stopped = true;
					}
				}
			}
		} catch (IOException exception) {
			// Kept for onClosed, which passes it on to the link and from there to the provider's
			// error handling.
			error = exception;
			stopped = true;
			exception.printStackTrace();
		}
		running = false;
		if (input != null) {
			try {
				input.close();
			} catch (IOException ignore) {
			}
		}
		if (output != null) {
			try {
				output.close();
			} catch (IOException ignore) {
			}
		}
		if (callback != null) {
			callback.onClosed(this, error);
		}
		// Clearing the callback after onClosed means no further packets or close events are
		// delivered from this connection.
		callback = null;
	}

	@Override
	public final String toString() {
		return "tcp:";
	}
}
