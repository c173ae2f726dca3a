package com.ixvovio.wnet;

/**
 * The network connection the game would hand to its image loader. Nothing opens one (the
 * MIDlet's field stays null), so closing it has nothing to release.
 */
public class NetworkManager {

	public void close() {
	}
}
