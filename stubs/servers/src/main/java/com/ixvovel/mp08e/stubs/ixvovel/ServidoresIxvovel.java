package com.ixvovel.mp08e.stubs.ixvovel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in de los servidores del servicio de entrega: los cuatro servicios web (emisores,
 * suscripciones, versión y creación de envíos) en http://localhost:18080/ws/... y el SFTP de los
 * emisores en el puerto 10022, sobre una carpeta con el fichero de datos (datos.xml, con los datos de
 * ejemplo si no existe) y las carpetas del SFTP (sftp/&lt;usuario&gt;).
 * <p>
 * Como programa: {@code ServidoresIxvovel [carpeta]} (por defecto ./ixvovel-servidor). En pruebas:
 * {@link #arrancar(Path)} y {@link #parar()}.
 */
public final class ServidoresIxvovel {

	private static final Logger LOGGER = Logger.getLogger(ServidoresIxvovel.class.getName());

	public static final int PUERTO_WS = 18080;

	public static final int PUERTO_SFTP = 10022;

	private final HttpServer http;

	private final ServidorSftp sftp;

	private ServidoresIxvovel(final HttpServer http, final ServidorSftp sftp) {
		this.http = http;
		this.sftp = sftp;
	}

	public static void main(final String[] args) throws Exception {
		arrancar(Paths.get(args.length > 0 ? args[0] : "ixvovel-servidor"));
	}

	/**
	 * Arranca los servicios web y el SFTP sobre la carpeta.
	 */
	public static ServidoresIxvovel arrancar(final Path carpeta) throws Exception {
		final DatosIxvovel datos = new DatosIxvovel(carpeta.resolve("datos.xml"));
		final ServidorSftp sftp = new ServidorSftp(datos, carpeta.resolve("sftp"));
		sftp.arrancar(PUERTO_SFTP);

		final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PUERTO_WS), 0);
		http.createContext("/ws/ixvovel", new ServicioEmisores(datos));
		http.createContext("/ws/suscripciones", new ServicioSuscripciones(datos, sftp));
		http.createContext("/ws/version", new ServicioVersion(datos));
		http.createContext("/ws/envio", new ServicioEnvios(datos, sftp));
		http.start();
		LOGGER.info("Servicios web en http://localhost:" + PUERTO_WS + "/ws/{ixvovel,suscripciones,version,envio} y SFTP en el puerto " + PUERTO_SFTP
				+ "; datos en " + datos);
		return new ServidoresIxvovel(http, sftp);
	}

	public void parar() throws Exception {
		http.stop(0);
		sftp.parar();
	}
}
