// Stand-in for the host framework: prints the tool's messages to standard output.
package com.adventnet.mfw;

public class ConsoleOut {

	public static void println(String message) {
		System.out.println(message);
	}
}
