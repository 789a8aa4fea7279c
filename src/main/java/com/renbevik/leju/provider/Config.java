/*
 * Process-wide mutable settings. ProviderImpl reads port, agent name and listener capacity,
 * TcpConnection reads the packet size limit, and the first ProviderImpl sets the initialized flag.
 */
package com.renbevik.leju.provider;

/** Configuration parameters for instantiating a IMCPProvider. */
public final class Config {
	public static String agentName = "flk imcp 1.0";

	public static int port = 6050;

	/**
	 * Upper bound on a packet's length prefix: 4000 * 4 = 16000.
	 */
	public static long maxPacketSize = 4000L * 4;

	private static boolean initialized = false;

	private static String[] protocols = { "tcp" };

	private static int revision = 1;

	public static int listenerCapacity = 20;

	public static int connectTimeout = 5000;

	public static boolean isInitialized() {
		return initialized;
	}

	public static void markInitialized() {
		initialized = true;
	}
}
