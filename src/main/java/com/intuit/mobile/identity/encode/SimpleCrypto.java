package com.intuit.mobile.identity.encode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of a text with a key phrase: the key is the first 16 bytes of the phrase's
 * SHA-256, and the random IV leads the cipher bytes.
 */
public class SimpleCrypto {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static byte[] encrypt(String key, String clearText) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV on each call, so the same text and key give different bytes every time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
		// Layout is 16 IV bytes, then the cipher bytes; e.g. 5 clear bytes pad to one 16-byte
		// block, 32 bytes in all.
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return result;
	}

	public static String decrypt(String key, byte[] cipherBytes) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The IV is read back from the first 16 bytes; input shorter than that throws.
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(cipherBytes, 0, IV_LENGTH));
		// A wrong key usually throws on bad padding, but can return other text instead.
		byte[] clear = cipher.doFinal(cipherBytes, IV_LENGTH, cipherBytes.length - IV_LENGTH);
		return new String(clear, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		// Keeps 16 of the 32 digest bytes, so the key is AES-128.
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
