package com.ixvovel.mp08e.launcher.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

/**
 * Lays out the tests' working directory as an install folder: ./jre linked to the running JDK,
 * ./lib with the test class path (class folders packed as jars) and
 * ./resources/mp08e_launcher.properties as shipped.
 */
public final class CarpetaInstalacion {

	private static boolean preparada;

	private CarpetaInstalacion() {
	}

	public static synchronized void preparar() throws IOException {
		if (preparada) {
			return;
		}
		Path lib = Paths.get("lib");
		FileUtils.deleteDirectory(lib.toFile());
		Files.createDirectories(lib);
		Path jre = Paths.get("jre");
		if (!Files.exists(jre, LinkOption.NOFOLLOW_LINKS)) {
			Files.createSymbolicLink(jre, Paths.get(System.getProperty("java.home")));
		}
		int i = 0;
		for (String entrada : System.getProperty("java.class.path").split(File.pathSeparator)) {
			Path origen = Paths.get(entrada).toAbsolutePath();
			Path destino = lib.resolve(i++ + "-" + origen.getFileName());
			if (Files.isDirectory(origen)) {
				empaquetar(origen, Paths.get(destino + ".jar"));
			} else {
				Files.createSymbolicLink(destino, origen);
			}
		}
		Path propiedades = Paths.get("resources/mp08e_launcher.properties");
		Files.createDirectories(propiedades.getParent());
		try (InputStream in = CarpetaInstalacion.class.getResourceAsStream("/resources/mp08e_launcher.properties")) {
			Files.copy(in, propiedades, StandardCopyOption.REPLACE_EXISTING);
		}
		preparada = true;
	}

	private static void empaquetar(Path carpeta, Path jar) throws IOException {
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
				Stream<Path> ficheros = Files.walk(carpeta).filter(Files::isRegularFile)) {
			for (Iterator<Path> it = ficheros.iterator(); it.hasNext();) {
				Path fichero = it.next();
				out.putNextEntry(new JarEntry(carpeta.relativize(fichero).toString().replace(File.separatorChar, '/')));
				Files.copy(fichero, out);
			}
		}
	}
}
