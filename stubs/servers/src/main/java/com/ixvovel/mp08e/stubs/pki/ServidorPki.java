package com.ixvovel.mp08e.stubs.pki;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * Sustituto de los servicios en red del prestador de certificación: sello de tiempo RFC 3161
 * ({@code /tsa}), respondedor OCSP ({@code /ocsp}) y CRL ({@code /crl}) sobre HTTP en
 * localhost:18081, para la PKI de {@link PkiPruebas}. Se arranca como programa o desde las pruebas.
 * También hace de proxy HTTP del sello de tiempo ({@code -Dhttp.proxyHost=localhost
 * -Dhttp.proxyPort=18081}): una petición con URI absoluta (la de cualquier TSA) se sella aquí.
 */
public final class ServidorPki {

	public static final int PUERTO = 18081;

	private static final Logger LOGGER = Logger.getLogger(ServidorPki.class.getName());

	private static final ServidorPki INSTANCE = new ServidorPki();

	private HttpServer servidor;

	/** Escucha en {@link #PUERTO} y pasa cada conexión al servidor HTTP (en un puerto libre). */
	private ServerSocket escucha;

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
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final ServicioTsa tsa = new ServicioTsa();
		servidor.createContext("/tsa", tsa);
		servidor.createContext("/ocsp", new ServicioOcsp());
		servidor.createContext("/crl", new ServicioCrl());
		servidor.createContext("/", intercambio -> {
			if (intercambio.getRequestURI().isAbsolute()) {
				tsa.handle(intercambio);
			} else {
				responder(intercambio, 404, null, new byte[0]);
			}
		});
		servidor.start();
		// Each connection on the fixed port is relayed to the HTTP server's free loopback port so
		// the request line can be rewritten.
		escucha = new ServerSocket(PUERTO, 50, InetAddress.getByName("localhost"));
		final ServerSocket conexiones = escucha;
		final int interno = servidor.getAddress().getPort();
		final Thread aceptar = new Thread(() -> {
			while (!conexiones.isClosed()) {
				try {
					final Socket cliente = conexiones.accept();
					new Thread(() -> pasar(cliente, interno)).start();
				} catch (IOException e) {
					LOGGER.fine("Fin de la escucha: " + e);
				}
			}
		});
		aceptar.setDaemon(true);
		aceptar.start();
		LOGGER.info("TSA, OCSP y CRL en http://localhost:" + PUERTO);
	}


	/**
	 * Pasa una conexión al servidor HTTP con una sola petición: la URI absoluta sin ruta que manda el
	 * cliente a un proxy ("http://host:80") no la acepta el servidor del JDK, y recibe la ruta "/".
	 */
	private static void pasar(final Socket cliente, final int interno) {
		try (Socket entrada = cliente; Socket salida = new Socket(InetAddress.getLoopbackAddress(), interno)) {
			final InputStream desdeCliente = entrada.getInputStream();
			final StringBuilder linea = new StringBuilder();
			for (int c = desdeCliente.read(); c != -1 && c != '\n'; c = desdeCliente.read()) {
				linea.append((char) c);
			}
			final String[] partes = linea.toString().trim().split(" ");
			if (partes.length == 3 && partes[1].matches("https?://[^/]+")) {
				partes[1] += "/";
			}
			final OutputStream haciaServidor = salida.getOutputStream();
			// Only the first request line is rewritten, so the added header closes the connection
			// after that one request.
			haciaServidor.write((String.join(" ", partes) + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
			final Thread peticion = new Thread(() -> {
				try {
					desdeCliente.transferTo(haciaServidor);
				} catch (IOException e) {
					LOGGER.fine("Fin de la petición: " + e);
				}
			});
			peticion.setDaemon(true);
			peticion.start();
			salida.getInputStream().transferTo(entrada.getOutputStream());
		} catch (IOException e) {
			LOGGER.fine("Conexión cortada: " + e);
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
