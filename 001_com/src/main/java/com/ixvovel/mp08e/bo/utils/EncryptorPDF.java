package com.ixvovel.mp08e.bo.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Resumen de los nombres de emisor que forman las claves de mp08e_cert.properties
 * ({@code cert.<hasheo(emisor)>.<número de serie>}).
 */
public final class EncryptorPDF {

	private EncryptorPDF() {
	}

	/**
	 * @return resumen SHA-256 de la cadena (UTF-8) en hexadecimal
	 */
	public static String hasheo(final String cadena) {
		try {
			// A null cadena throws NullPointerException.
			final byte[] resumen = MessageDigest.getInstance("SHA-256").digest(cadena.getBytes(StandardCharsets.UTF_8));
			final StringBuilder hexadecimal = new StringBuilder();
			for (final byte octeto : resumen) {
				// Two lowercase hex digits per byte, always 64 characters; another case or padding
				// would change the property keys.
				hexadecimal.append(String.format("%02x", octeto));
			}
			return hexadecimal.toString();
		} catch (final NoSuchAlgorithmException e) {
			// Java platforms are required to provide SHA-256.
			throw new IllegalStateException(e);
		}
	}
}
