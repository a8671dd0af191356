package com.ixvovel.mp08e.utils;

import com.ixvovel.mp08e.exception.UtilsException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utilidades del sistema de ficheros.
 */
public final class FileSystemUtils {

	private static final Logger LOGGER = Logger.getLogger(FileSystemUtils.class.getName());

	private FileSystemUtils() {
	}

	/**
	 * Copia un fichero a otra carpeta con otro nombre; si el destino existe se sustituye.
	 *
	 * @param dirOrigen carpeta del fichero
	 * @param dirDestino carpeta destino (debe existir)
	 * @param nombreOrigen nombre del fichero
	 * @param nombreDestino nombre de la copia
	 * @throws UtilsException si no se puede copiar
	 */
	public static void copiarFichero(String dirOrigen, String dirDestino, String nombreOrigen, String nombreDestino)
			throws UtilsException {
		File origen = new File(dirOrigen, nombreOrigen);
		File destino = new File(dirDestino, nombreDestino);
		try {
			// An existing destination file is overwritten. A missing destination folder makes the
			// copy fail with UtilsException.
			Files.copy(origen.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "FileSystemUtils.copiarFichero", e);
			throw new UtilsException("No se ha podido copiar " + origen + " en " + destino + ": " + e);
		}
	}

	/**
	 * Copia un fichero a otra carpeta con el mismo nombre; si el destino existe se sustituye.
	 *
	 * @param dirOrigen carpeta del fichero
	 * @param dirDestino carpeta destino (debe existir)
	 * @param nombre nombre del fichero
	 * @throws UtilsException si no se puede copiar
	 */
	public static void copiarFichero(String dirOrigen, String dirDestino, String nombre) throws UtilsException {
		copiarFichero(dirOrigen, dirDestino, nombre, nombre);
	}

	/**
	 * Mueve un fichero a otra carpeta con otro nombre; nunca sustituye un fichero que ya exista.
	 *
	 * @param dirOrigen carpeta del fichero
	 * @param dirDestino carpeta destino (debe existir)
	 * @param nombreOrigen nombre del fichero
	 * @param nombreDestino nombre en el destino
	 * @throws UtilsException si no se puede mover o el destino ya existe
	 */
	public static void moverFile(String dirOrigen, String dirDestino, String nombreOrigen, String nombreDestino)
			throws UtilsException {
		mover(new File(dirOrigen, nombreOrigen).toPath(), new File(dirDestino, nombreDestino).toPath());
	}

	/**
	 * Mueve el documento de una difusión (su ruta, aunque acabe en separador) a la ruta completa de
	 * destino; nunca sustituye un fichero que ya exista.
	 *
	 * @param rutaOrigen ruta del fichero
	 * @param rutaDestinoCompleta ruta del fichero en el destino (su carpeta debe existir)
	 * @throws UtilsException si no se puede mover o el destino ya existe
	 */
	public static void moverFileDifusion(String rutaOrigen, String rutaDestinoCompleta) throws UtilsException {
		// Paths.get drops a trailing separator, so "dir/doc.pdf/" is moved as "dir/doc.pdf".
		mover(Paths.get(rutaOrigen), Paths.get(rutaDestinoCompleta));
	}

	private static void mover(Path origen, Path destino) throws UtilsException {
		try {
			// With no options, Files.move fails when the destination exists, so no file is ever
			// overwritten.
			Files.move(origen, destino);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "FileSystemUtils.mover", e);
			throw new UtilsException("No se ha podido mover " + origen + " a " + destino + ": " + e);
		}
	}

	/**
	 * Borra un fichero o una carpeta con todo su contenido; si no existe no hace nada.
	 *
	 * @param ruta fichero o carpeta
	 * @throws IOException si algo no se puede borrar
	 */
	public static void eliminarRecursivo(Path ruta) throws IOException {
		// A missing path returns quietly here; otherwise Files.walk would throw
		// NoSuchFileException.
		if (!Files.exists(ruta)) {
			return;
		}
		try (Stream<Path> rutas = Files.walk(ruta)) {
			List<Path> lista = new ArrayList<Path>();
			// All paths are collected before any deletion, so nothing is removed while the stream
			// is still walking the tree.
			rutas.forEach(lista::add);
			// primero el contenido, después las carpetas que lo contienen
			Collections.reverse(lista);
			for (Path borrar : lista) {
				// A failed delete stops the loop, leaving the tree partly removed. Files.walk does
				// not follow symbolic links, so a link is deleted and its target is kept.
				Files.delete(borrar);
			}
		}
	}

	/**
	 * Lista los nombres de los ficheros de una carpeta que pasan el filtro, ordenados por nombre
	 * para que dos listados de la misma carpeta coincidan posición a posición.
	 *
	 * @param directorio carpeta a listar
	 * @param filtro filtro de ficheros
	 * @return nombres de los ficheros (vacía si la carpeta no se puede leer)
	 */
	public static List<String> listDirectoryFileFilter(File directorio, FileFilter filtro) {
		List<String> nombres = new ArrayList<String>();
		// listFiles returns null when the folder does not exist or cannot be read, and that case
		// gives an empty list.
		File[] ficheros = directorio.listFiles(filtro);
		if (ficheros != null) {
			for (File fichero : ficheros) {
				nombres.add(fichero.getName());
			}
		}
		// Natural String order is case-sensitive, so "B.pdf" sorts before "a.pdf".
		Collections.sort(nombres);
		return nombres;
	}
}
