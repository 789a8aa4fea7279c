/*
 * Adapts one TcpConnection to the provider: writes packets to the socket and forwards received
 * packets and the closing event to a ConnectionListener. Building it connects a socket and starts
 * the connection's reading thread. After onClosed runs, the connection and listener are cleared,
 * so later sends do nothing and the owner must create a new link.
 */
package com.renbevik.leju.provider;

import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.transport.Address;
import com.renbevik.leju.provider.transport.ConnectionCallback;
import com.renbevik.leju.provider.transport.SocketHandle;
import com.renbevik.leju.provider.transport.TcpConnection;

import java.io.IOException;

/** Represents a TCP based IMCP communication link. */
final class TcpLink implements ConnectionCallback, Link {
	private ConnectionListener listener;

	private TcpConnection connection;

	private LinkMonitor monitor;

	private long lastActive;

	private String label;

	public TcpLink(Address address, int port, ConnectionListener listener) {
		this.listener = listener;
		SocketHandle socket = new SocketHandle(address, port);
		connection = new TcpConnection(socket, this);
		monitor = new LinkMonitor(this);
		lastActive = System.currentTimeMillis();
		label = "";
	}

	/**
	 * Returns the transport protocol: "tcp".
	 */
	@Override
	public final String getProtocol() {
		return "tcp";
	}

	/**
	 * Runs on the reading thread after its loop ends; the error is null when the loop was stopped
	 * by shutdown.
	 */
	public final void onClosed(TcpConnection conn, Exception error) {
		if (listener != null) {
			// The listener is told first, so the provider drops its reference to this link before
			// the socket is closed.
			listener.onError(error);
		}
		SocketHandle socket = conn.getSocket();
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception ignorable) {
			}
		}
		connection = null;
		listener = null;
	}

	@Override
	public final void send(Packet packet) throws IOException {
		// Writes nothing once onClosed has cleared the connection, so a closed link never throws
		// here.
		if (connection != null) {
			lastActive = System.currentTimeMillis();
			byte[] data = packet.toBytes();
			connection.write(data);
		}

	}

	@Override
	public final void disconnect() {
		if (connection != null) {
			// Only sets the stop flag. The socket itself is closed later by onClosed, after the
			// reading thread leaves its loop.
			connection.shutdown();
		}
	}

	@Override
	public final void onReceive(Packet packet) {
		listener.onPacket(packet);
	}

	@Override
	public final Address getAddress() {
		return connection != null ? connection.getRemoteAddress() : null;
	}

	@Override
	public final int getPort() {
		return connection != null ? connection.getRemotePort() : 0;
	}

	@Override
	public final String toString() {
		return connection != null ? connection.toString() : null;
	}
}
