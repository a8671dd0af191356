/*
 * Builds the install folder in the tests' working directory once per JVM, so every test class that
 * calls preparar sees the same layout. lib is rebuilt from scratch on that run, while jre is
 * linked only if nothing is there yet. Each class path entry is linked, or packed when it is a
 * folder, and numbered so that two entries with the same file name stay apart. The jars for the
 * bridge are then linked again under fixed names, and the two properties files are copied from the
 * test resources over any earlier copy.
 */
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

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.LogFactory;

/**
 * Lays out the tests' working directory as an install folder: ./jre linked to the running JDK,
 * ./lib with the test class path (class folders packed as jars; the update bridge's class path also
 * under the names RuntimeUtils gives it) and ./resources/mp08e_launcher.properties and
 * mp08e_bo.properties as shipped.
 */
public final class CarpetaInstalacion {

	/**
	 * Read and written only inside the synchronized preparar, and set only after every step has
	 * succeeded, so a failed run is tried again by the next caller.
	 */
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
		// NOFOLLOW_LINKS makes a dangling jre link count as present, so createSymbolicLink is not
		// tried over it, where it would fail because the name is taken.
		if (!Files.exists(jre, LinkOption.NOFOLLOW_LINKS)) {
			Files.createSymbolicLink(jre, Paths.get(System.getProperty("java.home")));
		}
		int i = 0;
		for (String entrada : System.getProperty("java.class.path").split(File.pathSeparator)) {
			Path origen = Paths.get(entrada).toAbsolutePath();
			// Example: a third entry that is a class folder named classes becomes the packed
			// lib/2-classes.jar, while a fourth entry x.jar becomes the link lib/3-x.jar.
			enlazar(origen, lib.resolve(i++ + "-" + origen.getFileName() + (Files.isDirectory(origen) ? ".jar" : "")));
		}
		enlazar(origen(UpdateBridge.class), lib.resolve("mp08eUpdateBridge.jar"));
		enlazar(origen(PropertiesConfiguration.class), lib.resolve("commons-configuration-1.10.jar"));
		enlazar(origen(StringUtils.class), lib.resolve("commons-lang-2.6.jar"));
		enlazar(origen(LogFactory.class), lib.resolve("commons-logging-1.2.jar"));
		Files.createDirectories(Paths.get("resources"));
		for (String nombre : new String[] { "mp08e_launcher.properties", "mp08e_bo.properties" }) {
			try (InputStream in = CarpetaInstalacion.class.getResourceAsStream("/resources/" + nombre)) {
				Files.copy(in, Paths.get("resources", nombre), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		preparada = true;
	}

	private static Path origen(Class<?> clase) throws IOException {
		try {
			// The location is a jar or a class folder; going through toURI decodes escaped
			// characters such as %20 in the path.
			return Paths.get(clase.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (java.net.URISyntaxException e) {
			throw new IOException(e);
		}
	}

	/** A class folder packed as the jar destino, or a jar linked as destino. */
	private static void enlazar(Path origen, Path destino) throws IOException {
		if (Files.isDirectory(origen)) {
			empaquetar(origen, destino);
		} else {
			// A link, not a copy; it fails if destino already exists, which cannot happen in
			// preparar because lib is emptied first.
			Files.createSymbolicLink(destino, origen);
		}
	}

	private static void empaquetar(Path carpeta, Path jar) throws IOException {
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
				Stream<Path> ficheros = Files.walk(carpeta).filter(Files::isRegularFile)) {
			for (Iterator<Path> it = ficheros.iterator(); it.hasNext();) {
				Path fichero = it.next();
				// Names are relative to the folder and use '/' on every platform, as jar entries
				// do; only regular files are walked, so no directory entries are written.
				out.putNextEntry(new JarEntry(carpeta.relativize(fichero).toString().replace(File.separatorChar, '/')));
				Files.copy(fichero, out);
			}
		}
	}
}
