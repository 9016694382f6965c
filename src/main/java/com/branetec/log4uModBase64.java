package com.branetec;

import java.util.Base64;

public class log4uModBase64 {

	/**
	 * @info Base64 encode (standard alphabet, padded)
	 * @param data
	 * @return base64 text
	 */
	protected static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * @info Base64 decode (standard alphabet, padded)
	 * @param text
	 * @return bytes
	 */
	protected static byte[] decode(String text) {
		// Throws IllegalArgumentException on characters outside the standard alphabet, such as '-'
		// or '_'.
		return Base64.getDecoder().decode(text);
	}
}
