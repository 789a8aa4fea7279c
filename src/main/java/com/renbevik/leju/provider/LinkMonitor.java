package com.renbevik.leju.provider;

/** Watches a TcpLink; nothing reads it yet. */
final class LinkMonitor {

	private final TcpLink link;

	LinkMonitor(TcpLink link) {
		this.link = link;
	}
}
