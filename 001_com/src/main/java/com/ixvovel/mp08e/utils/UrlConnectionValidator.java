package com.ixvovel.mp08e.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Comprueba si se puede conectar con un servicio (p. ej. un respondedor OCSP).
 */
public final class UrlConnectionValidator {

	private static final Logger LOGGER = Logger.getLogger(UrlConnectionValidator.class.getName());

	/**
	 * Milliseconds, applied to connect and to read, so a silent service can take up to about 10 s
	 * per phase before false is returned.
	 */
	private static final int TIMEOUT = 10000;

	private UrlConnectionValidator() {
	}

	/**
	 * @param url dirección del servicio; null si no hay nada que comprobar
	 * @return true si el servicio responde (cualquier respuesta) o no hay URL
	 */
	public static boolean urlConnectionValidation(final String url) {
		// No URL means there is nothing to check, which counts as valid.
		if (url == null) {
			return true;
		}
		try {
			final URLConnection conexion = new URL(url).openConnection();
			conexion.setConnectTimeout(TIMEOUT);
			conexion.setReadTimeout(TIMEOUT);
			// For HTTP, getResponseCode sends the request; any status, including error codes,
			// counts as reachable, because only an IOException returns false.
			if (conexion instanceof HttpURLConnection) {
				((HttpURLConnection) conexion).getResponseCode();
				((HttpURLConnection) conexion).disconnect();
			} else {
				conexion.connect();
			}
			return true;
		} catch (final IOException e) {
			LOGGER.log(Level.INFO, "No se puede conectar con " + url, e);
			return false;
		}
	}
}
