package com.ixvovel.mp08e.stubs.pki;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.logging.Logger;

/**
 * Sustituto de los servicios en red del prestador de certificación: sello de tiempo RFC 3161
 * ({@code /tsa}), respondedor OCSP ({@code /ocsp}) y CRL ({@code /crl}) sobre HTTP en
 * localhost:18081, para la PKI de {@link PkiPruebas}. Se arranca como programa o desde las pruebas.
 */
public final class ServidorPki {

	public static final int PUERTO = 18081;

	private static final Logger LOGGER = Logger.getLogger(ServidorPki.class.getName());

	private static final ServidorPki INSTANCE = new ServidorPki();

	private HttpServer servidor;

	public static ServidorPki getInstance() {
		return INSTANCE;
	}

	private ServidorPki() {
	}

	public static void main(final String[] args) throws IOException {
		getInstance().iniciar();
	}

	/** Arranca el servidor; si ya está arrancado no hace nada. */
	public synchronized void iniciar() throws IOException {
		if (servidor != null) {
			return;
		}
		servidor = HttpServer.create(new InetSocketAddress("localhost", PUERTO), 0);
		servidor.createContext("/tsa", new ServicioTsa());
		servidor.createContext("/ocsp", new ServicioOcsp());
		servidor.createContext("/crl", new ServicioCrl());
		servidor.start();
		LOGGER.info("TSA, OCSP y CRL en http://localhost:" + PUERTO);
	}

	public synchronized void parar() {
		if (servidor != null) {
			servidor.stop(0);
			servidor = null;
		}
	}

	static byte[] leer(final HttpExchange intercambio) throws IOException {
		try (InputStream entrada = intercambio.getRequestBody()) {
			return entrada.readAllBytes();
		}
	}

	static void responder(final HttpExchange intercambio, final int estado, final String tipo, final byte[] cuerpo)
			throws IOException {
		if (tipo != null) {
			intercambio.getResponseHeaders().set("Content-Type", tipo);
		}
		intercambio.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream salida = intercambio.getResponseBody()) {
			salida.write(cuerpo);
		}
	}
}
