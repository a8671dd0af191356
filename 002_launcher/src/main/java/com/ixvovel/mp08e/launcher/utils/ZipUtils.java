package com.ixvovel.mp08e.launcher.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The Class ZipUtils.
 */
public final class ZipUtils {

	/** Logger Object */
	private static final Logger LOGGER = Logger.getLogger(ZipUtils.class.getName());

	/** The Constant BUFFER_SIZE. */
	private static final int BUFFER_SIZE = 4096;

	/** The single instance. */
	private static final ZipUtils INSTANCE = new ZipUtils();

	/**
	 * Gets the single instance of ZipUtils.
	 * 
	 * @return single instance of ZipUtils
	 */
	public static ZipUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Instantiates a new zip utils.
	 */
	private ZipUtils() {

	}

	/**
	 * Update folder.
	 *
	 * @param baseUpdateFolder the base update folder
	 * @param inputStream      the input stream
	 * @param versionActual    the current version
	 * @throws Exception 
	 */
	public void updateFolder(final File baseUpdateFolder, final InputStream inputStream, final String versionActual)
			throws Exception {
		LOGGER.fine("ZipUtils.updateFolder -> start");

		// Closing the ZipInputStream also closes the underlying stream.
		try (ZipInputStream zipInputStream = new ZipInputStream(inputStream);) {
			ZipEntry zipEntry;

			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				final String name = zipEntry.getName();

				if (zipEntry.isDirectory()) {
					prepareFolder(baseUpdateFolder, name);
				}

				else {
					// Creates the parent folder first, since an archive may omit directory
					// entries.
					final String folderName = getFolderName(name);

					if (folderName != null) {
						prepareFolder(baseUpdateFolder, folderName);
					}

					// Only SQL scripts are filtered. Every other entry is always extracted.
					boolean extraer = comprobarSQLVersion(name, versionActual);
					
					if (extraer)
						extractFile(zipInputStream, baseUpdateFolder, name);

				}

			}

		}

		LOGGER.fine("ZipUtils.updateFolder -> end");
	}

	/**
	 * Comprobar SQL version.
	 *
	 * @param name the name
	 * @param versionActual the version actual
	 * @return true, if successful
	 */
	private boolean comprobarSQLVersion(String name, String versionActual) {

		String versionFich = "";
		
		if (StringUtils.isNotBlank(name) && name.endsWith(".sql")) {
			// E.g. "sql/010300.sql" becomes "010300", parsed as 10300. Against a current "010203"
			// (10203) it is newer, so it is extracted. Equal or older scripts are skipped.
			versionFich = name.replace(".sql", "");
			
			versionFich = versionFich.split("/")[versionFich.split("/").length-1];
			
			try {
				
				Integer versionActInt = Integer.valueOf(versionActual);
				Integer versionFichInt = Integer.valueOf(versionFich);
				
				if (versionActInt > versionFichInt)
					return false;
				else if (versionActInt.equals(versionFichInt))
					return false;
				else
					return true;
				
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "ZipUtils.comprobarSQLVersion -> False", e);
				// A non-numeric file name or current version skips the script instead of failing
				// the update.
				return false;
			}
			
		}
		
		return true;
	}

	/**
	 * Prepare folder.
	 *
	 * @param baseUpdateFolder the base update folder
	 * @param name             the name
	 */
	private void prepareFolder(final File baseUpdateFolder, final String name) {
		LOGGER.fine("ZipUtils.prepareFolder -> start");

		final File folderFile = resolveEntry(baseUpdateFolder, name);

		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}

		LOGGER.fine("ZipUtils.prepareFolder -> end");
	}

	/**
	 * Resolves an entry name against the base update folder, requiring the
	 * result to stay inside that folder.
	 *
	 * @param baseUpdateFolder the base update folder
	 * @param name             the entry name
	 * @return the resolved file
	 */
	private File resolveEntry(final File baseUpdateFolder, final String name) {
		final Path basePath = baseUpdateFolder.toPath().toAbsolutePath().normalize();
		final Path entryPath = basePath.resolve(name).normalize();

		// A name such as "../x" normalizes outside the base, so it throws. The exception aborts
		// the whole update.
		if (!entryPath.startsWith(basePath)) {
			throw new IllegalArgumentException("Zip entry outside target folder: " + name);
		}

		return entryPath.toFile();
	}

	/**
	 * Gets the folder name.
	 *
	 * @param name the name
	 * @return the folder name
	 */
	private String getFolderName(final String name) {
		LOGGER.fine("ZipUtils.getFolderName -> start");

		final int lastSeparatorIndex = name.lastIndexOf('/');

		// "a/b/c.txt" gives "a/b". A name with no slash gives null, so no folder is prepared.
		final String folderName = lastSeparatorIndex == -1 ? null : name.substring(0, lastSeparatorIndex);

		LOGGER.fine("ZipUtils.getFolderName -> end");

		return folderName;
	}

	/**
	 * Extract file.
	 *
	 * @param zipInputStream the zip input stream
	 * @param baseUpdateFolder the base update folder
	 * @param name the name
	 * @throws Exception 
	 */
	private void extractFile(final ZipInputStream zipInputStream, final File baseUpdateFolder, final String name)
			throws Exception {
		LOGGER.fine("ZipUtils.extractFile -> start");

		final byte buffer[] = new byte[BUFFER_SIZE];
		
		// Checked on every extracted entry, not only when the template itself is written.
		File plantillaExcel = new File(baseUpdateFolder.getPath() + File.separator + "assets" + File.separator + "EXCEL" + File.separator +
				"PlantillaAltasIxvovel.xlsm");
		
		// Make sure the Excel template can be overwritten
		if (plantillaExcel.exists())
			plantillaExcel.setWritable(true);

		final File file = resolveEntry(baseUpdateFolder, name);

		// An existing file is truncated and fully replaced.
		try (FileOutputStream fileOutputStream = new FileOutputStream(file);) {
			int byteCount;

			// read returns -1 at the end of the current entry, so only this entry is copied.
			while ((byteCount = zipInputStream.read(buffer)) > -1) {
				fileOutputStream.write(buffer, 0, byteCount);
			}

		} catch (Exception e) {
			
			try {
				File fichero = new File("ErrorUpdateProcess.log");
				String timeStamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
				String texto = timeStamp + "-->Error.extractFile: " + e + "\n";
				List<String> lineas = new ArrayList<String>();
				lineas.add(texto);
				FileUtils.writeLines(fichero, lineas, true);
				
				// Wrapped so updateFolder stops at the first failed entry. Files written before it
				// stay in place.
				throw new IllegalArgumentException(e);
			} catch (IOException e1) {
				throw new IllegalArgumentException(e1);
			}

		}

		LOGGER.fine("ZipUtils.extractFile -> end");
	}

}
