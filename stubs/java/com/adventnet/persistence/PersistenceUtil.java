// Stand-in for the host framework: random passwords of letters and digits.
package com.adventnet.persistence;

import java.security.SecureRandom;

public class PersistenceUtil {

	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	public static String generateRandomPassword() {
		SecureRandom random = new SecureRandom();
		return random.ints(20, 0, CHARACTERS.length()).mapToObj(i -> String.valueOf(CHARACTERS.charAt(i)))
				.reduce("", String::concat);
	}
}
