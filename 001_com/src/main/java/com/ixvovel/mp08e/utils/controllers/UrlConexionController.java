/*
 * Checks, once, whether any configured web service answers, and records the result for the
 * launcher. The constructor runs when the class loads, because INSTANCE is built eagerly. It reads
 * the integration properties, tries each URL key in WS_URLS in order, and stops at the first host
 * that accepts a TCP connection. It then writes the resulting mode into the launcher properties
 * and saves them. Any failure while reading or saving is caught, so the singleton always exists.
 * Callers then check withError and getErrorText alongside the mode.
 */
package com.ixvovel.mp08e.utils.controllers;

import com.ixvovel.mp08e.bo.utils.LauncherPropertiesReader;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Comprueba, al crearse, si se llega a alguno de los servicios web de
 * resources/mp08e_integracion.properties, y guarda el modo de conexión resultante en la clave
 * WSConexionMode de resources/mp08e_launcher.properties.
 */
public final class UrlConexionController {

	public static final String WEB_SERVICES_CONEXION_MODE = "webServicesConexionMode";
	public static final String WEB_SERVICES_NO_CONEXION_MODE = "webServicesNoConexionMode";

	private static final Logger LOGGER = Logger.getLogger(UrlConexionController.class.getName());
	private static final String INTEGRACION_PROPERTIES_PATH = "resources/mp08e_integracion.properties";
	/**
	 * Keys are tried in this order. The first reachable one is enough, so the later ones are not
	 * contacted.
	 */
	private static final String[] WS_URLS = { "WS_IXVOVEL_URL", "WS_SUSCRIPCIONES_URL", "WS_VERSION_URL", "WS_ENVIO_URL" };
	private static final String WS_CONEXION_MODE = "WSConexionMode";
	/**
	 * Connect timeout in milliseconds for each key. With all four unreachable, startup can wait
	 * about 4 × 3 s = 12 s.
	 */
	private static final int TIMEOUT = 3000;

	/**
	 * Declared after LOGGER and the other constants on purpose. If it moved above LOGGER, the
	 * constructor would run while LOGGER is still null.
	 */
	private static final UrlConexionController INSTANCE = new UrlConexionController();

	/**
	 * Starts as the no-connection mode, so it stays that way if no key is reachable or the
	 * constructor fails early.
	 */
	private String webServicesDomainConexionMode = WEB_SERVICES_NO_CONEXION_MODE;
	private boolean error;
	private String errorText;

	public static UrlConexionController getInstance() {
		return INSTANCE;
	}

	private UrlConexionController() {
		try {
			PropertiesConfiguration integracion = new PropertiesConfiguration(INTEGRACION_PROPERTIES_PATH);
			for (String clave : WS_URLS) {
				// A missing key gives null, so new URL throws, and a malformed value throws too.
				// Either one leaves the loop and goes to the catch below, skipping the save,
				// whereas an unreachable host only returns false.
				if (esAlcanzable(new URL(integracion.getString(clave)))) {
					webServicesDomainConexionMode = WEB_SERVICES_CONEXION_MODE;
					break;
				}
			}
			// Reached only if every URL was parsed. The saved value is the same one
			// getWebServicesDomainConexionMode returns.
			LauncherPropertiesReader.getInstance().setProperty(WS_CONEXION_MODE, webServicesDomainConexionMode);
			LauncherPropertiesReader.getInstance().save();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "UrlConexionController ERROR", e);
			// Error state is set only here. A failure during setProperty or save leaves the mode
			// already computed but not persisted.
			error = true;
			errorText = e.toString();
		}
	}

	/**
	 * Abre y cierra una conexión con el servidor y puerto de la url.
	 */
	private boolean esAlcanzable(URL url) {
		int puerto = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
		// Only a plain TCP connect is attempted; no HTTP request is sent. The try-with-resources
		// closes the socket on both paths.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(url.getHost(), puerto), TIMEOUT);
			return true;
		} catch (Exception e) {
			LOGGER.fine("Sin conexión con " + url + ": " + e);
			return false;
		}
	}

	public String getWebServicesDomainConexionMode() {
		return webServicesDomainConexionMode;
	}

	public boolean withError() {
		return error;
	}

	public String getErrorText() {
		return errorText;
	}
}
