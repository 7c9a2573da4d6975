// Stand-in for the host framework: whether something listens on localhost at handshake.port.
package com.zoho.net.handshake;

import java.net.Socket;

public class HandShakeUtil {

	public static boolean isServerListening() {
		Integer port = Integer.getInteger("handshake.port");
		if (port == null) {
			return false;
		}
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
