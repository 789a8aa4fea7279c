/*
 * Connects to one resolved host and port through a TcpLink and routes incoming packets to
 * PacketListeners. Routing uses a table keyed first by transaction id, then by method id. Outgoing
 * packets go through the current link. When that link fails or is closed it is set to null, and
 * the next send opens a fresh one. Errors from either direction are logged and passed to every
 * registered ExceptionListener. The link field is written both by callers of send or halt and by
 * the connection's reading thread, through onError.
 */
package com.renbevik.leju.provider;

import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.transport.Address;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public final class ProviderImpl implements Provider, ConnectionListener {

	/**
	 * Starts at zero, so the first nextId call returns 0.
	 */
	private int idCounter;

	private int port = 0;

	private Address address = null;

	private boolean logEnabled = true;

	private Logger eventLog = null;

	private Logger packetLog = null;

	private Hashtable listeners = null;

	private HashSet exceptionListeners = null;

	/**
	 * Null while no connection is open; send reopens it on demand.
	 */
	private Link link;

	/**
	 * Initializes an instance of IMCPProvider.
	 */
	public ProviderImpl(String host, int serverPort)
			throws UnknownHostException {
		if (!Config.isInitialized()) {
			Config.markInitialized();
		}
		// A negative port selects Config.port, so -1 becomes 6050 with the default config; zero is
		// kept as given.
		port = serverPort;
		if (port < 0) {
			port = Config.port;
		}
		address = Address.resolve(host);
		exceptionListeners = new HashSet();
		listeners = new Hashtable(Config.listenerCapacity);
		// Connects right away; a connect failure from SocketHandle surfaces here as an undeclared
		// IOException, so construction can fail without a live provider.
		link = new TcpLink(address, port, this);
		eventLog = new Logger("event");
		packetLog = new Logger("packet");
		log("IMCPStack: " + Config.agentName);
		log("new IMCPProvider(): " + toString());
	}

	/** Logs an event. */
	private void log(String event) {
		if (eventLog != null) {
			// Falls back to the port alone while the address is not yet resolved, as in a log call
			// made before the resolve step.
			String host = address == null ? Integer.toString(port) : address
					.toString() + ":" + port;
			eventLog.info("IMCPProvider-" + host + ": " + event);
		}
	}

	private final void logError(Exception error) {
		if (eventLog != null) {
			eventLog.error(error.getMessage());
		}
	}

	private void notifyExceptionListeners() {
		Iterator iter = exceptionListeners.iterator();
		while (iter.hasNext()) {
			((ExceptionListener) iter.next()).onError();
		}
	}

	/**
	 * Opens a new link to the remote party; connecting the socket may fail with
	 * an IOException.
	 */
	private Link openLink() throws IOException {
		// SocketHandle rethrows connect failures as undeclared IOExceptions, which lets send's
		// catch handle them.
		return new TcpLink(address, port, this);
	}

	/** Returns the next value of an increasing counter. */
	public synchronized final int nextId() {
		// Post-increment returns the old value; the counter wraps to negative after
		// Integer.MAX_VALUE.
		return idCounter++;
	}

	@Override
	public final void send(Packet packet) {
		if (link == null) {
			try {
				// The link is null after a failed write, a remote close or halt, so each such
				// event is followed by a reconnect attempt here.
				link = openLink();
			} catch (IOException ex) {
				logError(ex);
				notifyExceptionListeners();
				return;
			}
		}
		try {
			link.send(packet);
		} catch (IOException ex) {
			logError(ex);
			notifyExceptionListeners();
			// Dropping the link forces send to open a new connection the next time.
			link = null;
		}
		if (logEnabled && packetLog != null) {
			packetLog.info("sent" + "\r\n" + packet.toString()
					+ "-----End-of-packet-----\r\n");
		}
	}

	/**
	 * Notifies the referenced listener(s) from a reported error.
	 */
	@Override
	public final void onError(Exception error) {
		log("network excetion, clean connection.");
		// Called from the reading thread through TcpLink.onClosed, so this write can race with
		// send or halt on another thread.
		link = null;
		if (error != null) {
			error.printStackTrace();
		}

		notifyExceptionListeners();
	}

	@Override
	public final boolean removeListener(Identifier transaction) {
		boolean removed = false;
		log("removing IMCPProviderListener: " + transaction);
		if (!listeners.containsKey(transaction)) {
			log("WARNING: ".concat("trying to remove a missed IMCPProviderListener."));
		} else {
			listeners.remove(transaction);
			removed = true;
		}
		if (listeners != null) {
			// Builds a comma-separated dump of the remaining keys, e.g. "t-3, m-x, " for two keys,
			// purely for the log.
			String list = "";
			Enumeration enumeration = listeners.keys();
			while (enumeration.hasMoreElements()) {
				list += enumeration.nextElement() + ", ";
			}
			log(listeners.size() + " listeners: " + list);
		}
		return removed;
	}

	@Override
	public final boolean addListener(Identifier transaction,
			PacketListener listener) {
		log("adding IMCPProviderListener: " + transaction);
		// Hashtable.put replaces any listener already stored for the same key, which keeps a
		// single listener per id; a null key or listener throws NullPointerException.
		listeners.put(transaction, listener);
		return true;
	}

	public final boolean addExceptionListener(ExceptionListener listener) {
		log("adding IMCPProviderExceptionListener");
		exceptionListeners.add(listener);
		return true;
	}

	/**
	 * Returns the event Logger used by this IMCPProvider.
	 */
	@Override
	public final Logger getLogger() {
		return eventLog;
	}

	/**
	 * Notifies a IMCPListener via its onPacket() method when a new packet with
	 * that transaction-id is received.
	 */
	@Override
	public final void onPacket(Packet packet) {
		if (listeners == null || listeners.size() == 0) {
			log("no listener found: packet discarded.");
			return;
		}

		// The lookup works because Identifier equality compares the string value. The "t-" and
		// "m-" prefixes keep transaction ids and method ids from colliding in the one table.
		TransactionId transactionId = packet.getTransactionId();
		log("DEBUG: transaction-id: " + transactionId);
		if (listeners.containsKey(transactionId)) {
			log("packet passed to transaction: " + transactionId);
			PacketListener listener = (PacketListener) listeners
					.get(transactionId);
			if (listener != null) {
				log("packet passed to transaction: " + transactionId);
				listener.onPacket(this, packet);
			}
		} else {

			// With no listener for the transaction, the packet is offered to the listener
			// registered for its method id instead.
			MethodId methodId = packet.getMethodId();
			log("DEBUG: +++methodId:" + methodId);
			if (listeners.containsKey(methodId)) {
				log("packet passed to uas: " + methodId);
				((PacketListener) listeners.get(methodId)).onPacket(this,
						packet);

			} else {
				log("No IMCPListener found matching that packet: packet DISCARDED");
				log("Pending IMCPListeners= " + listeners.size());
			}

		}

	}

	public final void halt() {
		log("halt: IMCPProvider is going down, all listeners are cleaned.");
		// Read once: the reading thread's onClosed may clear link after the check.
		Link current = link;
		if (current != null) {
			log("halt connection.");
			// disconnect only asks the reading thread to stop. Its later onClosed calls onError,
			// which clears link again and notifies the fresh, empty exception listener set.
			current.disconnect();
		}
		link = null;
		// Replacing the tables, rather than clearing them, drops every registration made before
		// halt.
		listeners = new Hashtable(Config.listenerCapacity);
		exceptionListeners = new HashSet();
	}

	/**
	 * Returns the remote address and port used by this IMCPProvider.
	 */
	public final String toString() {
		// address is set by the constructor from Address.resolve, so it is available once
		// construction succeeds.
		return address.toString() + ":" + port;
	}
}
