// Stand-in for the host framework: the installation's home (server.home).
package com.adventnet.persistence.internal;

public class AppResources {

	public static final String SERVER_HOME = System.getProperty("server.home");
}
