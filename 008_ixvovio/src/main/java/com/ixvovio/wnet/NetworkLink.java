package com.ixvovio.wnet;

/**
 * The network connection handed to the resource manager. The game never opens one (its field
 * stays null), so closing it has nothing to release.
 */
public class NetworkLink {

	public void close() {
	}
}
