package com.ixvovel.mp08e.stubs.update;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Logger;

/**
 * Stand-in for the product's update download server: serves over HTTP the files of a folder (the
 * update zip the launcher's mp08e.update.zipUrl names), by their name under the URL's path; other
 * names get 404.
 *
 * <pre>java -cp stubs-servers.jar com.ixvovel.mp08e.stubs.update.UpdateZipServer [port=18082] [folder=.]</pre>
 */
public final class UpdateZipServer {

	public static final int PORT = 18082;

	private static final Logger LOGGER = Logger.getLogger(UpdateZipServer.class.getName());

	private UpdateZipServer() {
	}

	/**
	 * Starts the server on localhost; stop it with {@code stop(0)}.
	 */
	public static HttpServer start(int port, Path folder) throws IOException {
		final Path base = folder.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			// After normalizing, a path that climbs out of the folder with .. gets 404 like a
			// missing file.
			if (!file.startsWith(base) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "application/zip");
				exchange.sendResponseHeaders(200, Files.size(file));
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file, out);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		Path folder = Paths.get(args.length > 1 ? args[1] : ".");
		start(port, folder);
		LOGGER.info("Update zip server on http://localhost:" + port + "/ serving " + folder.toAbsolutePath());
	}
}
