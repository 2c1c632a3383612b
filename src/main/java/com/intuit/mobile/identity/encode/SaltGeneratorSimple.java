package com.intuit.mobile.identity.encode;

import java.security.SecureRandom;

/**
 * Random letters and digits to salt a fingerprint.
 */
public class SaltGeneratorSimple {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Each character is drawn uniformly from the 62 letters and digits; length 0 gives an empty
	 * string, a negative length throws.
	 */
	public static String getSaltString(int length) {
		StringBuilder salt = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			salt.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
		}
		return salt.toString();
	}
}
