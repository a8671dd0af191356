package com.ixvovel.mp08e.launcher.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Clase encargada de gestionar las posibles distintas tareas de
 * actualización como: 1.-la copia del "update" para que el "Launcher" no sea el
 * ejecutable externo, y así poder hacer una actualización sin error de
 * sobreescritura. 2.-Leer el fichero ("deleteMe.csv") para borrar ficheros
 * desactualizados. 3.-Ejecución del nuevo "Launcher".
 * 
 * 
 */
public class UpdateBridge {



	public static final String			WEBSERVICESCONEXIONMODE				= "WSConexionMode";
	public static final String			MP08E_PROXY_ENABLED					= "mp08e.proxyEnabled";
	public static final String			MP08E_PROXY_HOST					= "mp08e.proxyHost";
	public static final String			MP08E_PROXY_PORT					= "mp08e.proxyPort";
	public static final String			MP08E_PROXY_USER					= "mp08e.proxyUser";
	public static final String			MP08E_PROXY_PASS					= "mp08e.proxyPass";
	public static final String			MP08E_PROXY_EXCEPTIONS				= "mp08e.proxyExceptions";
	
	/**
	 * Ruta base de los ficheros y carpetas referentes a los "jar" y "properties"
	 * así también para en caso de necesitar borrar versiones antiguas.
	 */
	private static final String	   		BASE_URL							= "." + File.separator;
	/**
	 * Ruta y nombre del fichero de control ("deleteMe.csv") con todos los nombres
	 * de carpetas o ficheros desactualizados que han de ser eliminados para
	 * actualizarse.
	 */
	private static final String	   		BORRAME_FILE_URL					= BASE_URL + "deleteMe.csv";
	/**
	 * Ruta y nombre de la LIB nueva del "Launcher", con el sufijo "-updater";
	 * más tarde será renombrada como el "Launcher" actual.
	 */
	private static final String	   		LAUNCHER_UPDATE_FILE_URL			= BASE_URL + "lib" + File.separator
																						+ "mp08eLauncher-updater.jar";
	/**
	 * Ruta y nombre actual del "Launcher".
	 */
	private static final String	   		LAUNCHER_FILE_URL					= BASE_URL + "mp08eLauncher.jar";
	/**
	 * Ruta y nombre del fichero de "properties" nuevo del "Launcher", con el
	 * sufijo "-updater"; sustituirá al fichero actual, conservando los valores de
	 * conexión y proxy de este.
	 */
	private static final String	   		LAUNCHER_UPDATE_PROPERTIES_FILE_URL	= BASE_URL + "resources"
																						+ File.separator
																						+ "mp08e_launcher-updater.properties";
	/**
	 * Ruta y nombre actual del fichero de "properties" del "Launcher"; se
	 * sustituye por el nuevo y se le vuelven a escribir los valores de conexión y
	 * proxy que tenía.
	 */
	private static final String	   		LAUNCHER_PROPERTIES_FILE_URL		= BASE_URL + "resources"
																						+ File.separator
																						+ "mp08e_launcher.properties";
	/**
	 * Ruta y nombre de librería antigua a borrar.
	 */
	private static final String	   		DELETE_ONE_JAR_FILE_URL				= BASE_URL + "lib" + File.separator
																						+ "org.eclipse.swt.win32.win32.x86.jar";
	/**
	 * Ruta y nombre de librería antigua a borrar.
	 */
	private static final String	   		DELETE_TWO_JAR_FILE_URL				= BASE_URL + "lib" + File.separator
																						+ "swt-3.3.0-v3346.jar";
	/**
	 * Fichero de control de la actualización, que se elimina al terminar.
	 */
	private static final String	   		BLOCK_FILE_URL					= BASE_URL + "blockFile.dat";
	/**
	 * Kept in static fields so that writeUpdateBridgeExcepcion can close the CSV reader if an
	 * exception interrupts the read loop; they stay null when "deleteMe.csv" does not exist.
	 */
	private static FileInputStream		fisCsv						= null;
	private static BufferedReader		brCsv						= null;
	private static StringBuilder 		argsSB						= new StringBuilder();
	

	/**
	 * Order matters: the new jar replaces mp08eLauncher.jar, the connection and proxy values are
	 * saved from the current properties file, the new properties file replaces it, those values
	 * are written back, old files are removed, blockFile.dat is deleted, and only then is the
	 * launcher started again.
	 */
	public static void main(String[] args) throws IOException, InterruptedException {

		// Obtenemos los argumentos de la JVM actual
		RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
		// These are the JVM options of this process, such as -Xmx or -D values; they are passed
		// unchanged to the relaunched launcher, each with a leading space.
		List<String> jvmArgs = runtimeMXBean.getInputArguments();
		for (String arg : jvmArgs) {
			argsSB.append(" ").append(arg);
		}
		
		// The one-second pause runs before any delete or rename, so the process that started this
		// class has time to exit and release mp08eLauncher.jar.
		TimeUnit.SECONDS.sleep(1);

		try {

			File launcherUpdaterFile = new File(LAUNCHER_UPDATE_FILE_URL);
			File launcherUpdaterConfigFile = new File(LAUNCHER_UPDATE_PROPERTIES_FILE_URL);

			// Si ha sido descargado el nuevo "Launcher" procederá a realizar la
			// sustitución
			if (launcherUpdaterFile.exists()) {

				// La parte de los "JAR" (LIBs)
				// Primero se obtiene una referencia a "mp08eLauncher.jar"
				File removeLauncherFile = new File(LAUNCHER_FILE_URL);
				// ...luego lo borramos
				removeLauncherFile.delete();
				// finalmente ponemos "mp08eLauncher.jar" en vez de
				// "-updater.jar"; si sigue bloqueado, la actualización no sigue
				if (!launcherUpdaterFile.renameTo(removeLauncherFile)) {
					throw new IOException("No se ha podido sustituir " + LAUNCHER_FILE_URL);
				}

				// Para la parte de los properties se lee el fichero actual y se guardan
				// los campos a conservar
				String webServicesConexionMode = null;
				String mp08eProxyEnabled = null;
				String mp08eProxyHost = null;
				String mp08eProxyPort = null;
				String mp08eProxyExceptions = null;
				String mp08eProxyUser = null;
				String mp08eProxyPass = null;
				
				// This read must happen before the properties file is replaced, because afterwards
				// only the new file's values could be read.
				try {
					PropertiesConfiguration launchProperties = new PropertiesConfiguration(
							LAUNCHER_PROPERTIES_FILE_URL);
					// A key that is missing stays null, and the write-back step skips nulls, so
					// the new file keeps its own default for that key.
					if (launchProperties.containsKey(WEBSERVICESCONEXIONMODE)) {
						webServicesConexionMode = launchProperties.getString(WEBSERVICESCONEXIONMODE);
					}
					if (launchProperties.containsKey(MP08E_PROXY_ENABLED)) {
						mp08eProxyEnabled = launchProperties.getString(MP08E_PROXY_ENABLED);
					}
					if (launchProperties.containsKey(MP08E_PROXY_HOST)) {
						mp08eProxyHost = launchProperties.getString(MP08E_PROXY_HOST);
					}
					if (launchProperties.containsKey(MP08E_PROXY_PORT)) {
						mp08eProxyPort = launchProperties.getString(MP08E_PROXY_PORT);
					}
					if (launchProperties.containsKey(MP08E_PROXY_EXCEPTIONS)) {
						mp08eProxyExceptions = launchProperties.getString(MP08E_PROXY_EXCEPTIONS);
					}
					if (launchProperties.containsKey(MP08E_PROXY_USER)) {
						mp08eProxyUser = launchProperties.getString(MP08E_PROXY_USER);
					}
					if (launchProperties.containsKey(MP08E_PROXY_PASS)) {
						mp08eProxyPass = launchProperties.getString(MP08E_PROXY_PASS);
					}
				} catch (ConfigurationException e) {
					// A failed read is only logged; the update continues, and the new properties
					// file then keeps all of its own defaults.
					StringBuilder texto = new StringBuilder(
						new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()));
					texto.append(" --> ERROR NO BLOQUEANTE. No se ha podido acceder para leer el contenido del fichero de properties: " + 
							LAUNCHER_PROPERTIES_FILE_URL + ".\n");
					writeUpdateBridgeNoBlockExcepcion(texto.toString());
				}				
				
				// Si existe el fichero de "-updater" continuamos con la
				// modificación del actual
				if (launcherUpdaterConfigFile.exists()) {

					// Primero se obtiene una referencia al "mp08e_launcher.properties"
					File removeLauncherConfigFile = new File(LAUNCHER_PROPERTIES_FILE_URL);
					// ...luego lo borramos
					removeLauncherConfigFile.delete();
					// finalmente ponemos "mp08e_launcher.properties" en vez de "-updater.properties"
					launcherUpdaterConfigFile.renameTo(removeLauncherConfigFile);
				}
				
				
				// This opens the properties file again, which by now may be the new "-updater"
				// file, and restores the values saved earlier on top of it.
				try {
					// Se añade el contenido
					PropertiesConfiguration launchProperties = new PropertiesConfiguration(
							LAUNCHER_PROPERTIES_FILE_URL);
					if (webServicesConexionMode != null) {
						launchProperties.setProperty(WEBSERVICESCONEXIONMODE, webServicesConexionMode);
					}
					if (mp08eProxyEnabled != null) {
						launchProperties.setProperty(MP08E_PROXY_ENABLED, mp08eProxyEnabled);
					}
					if (mp08eProxyHost != null) {
						launchProperties.setProperty(MP08E_PROXY_HOST, mp08eProxyHost);
					}
					if (mp08eProxyPort != null) {
						launchProperties.setProperty(MP08E_PROXY_PORT, mp08eProxyPort);
					}
					if (mp08eProxyExceptions != null) {
						launchProperties.setProperty(MP08E_PROXY_EXCEPTIONS, mp08eProxyExceptions);
					}
					if (mp08eProxyUser != null) {
						launchProperties.setProperty(MP08E_PROXY_USER, mp08eProxyUser);
					}
					if (mp08eProxyPass != null) {
						launchProperties.setProperty(MP08E_PROXY_PASS, mp08eProxyPass);
					}							

					// Se guarda
					try {
						// A failed save is only logged; the new launcher then starts with the
						// defaults of the new properties file.
						launchProperties.save();
					} catch (ConfigurationException e) {
						StringBuilder texto = new StringBuilder(
							new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()));
						texto.append(" --> ERROR NO BLOQUEANTE. No se ha podido guardar el contenido escrito en el fichero de properties: " + 
								LAUNCHER_PROPERTIES_FILE_URL + ".\n");
						writeUpdateBridgeNoBlockExcepcion(texto.toString());
					}
				} catch (ConfigurationException e) {
					StringBuilder texto = new StringBuilder(
						new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()));
					texto.append(" --> ERROR NO BLOQUEANTE. No se ha podido acceder para excribir contenido en el fichero de properties: " + 
							LAUNCHER_PROPERTIES_FILE_URL + ".\n");
					writeUpdateBridgeNoBlockExcepcion(texto.toString());
				}
				
			}

			// Ahora se borran jar antiguos según el fichero "deleteMe.csv"
			String line;
			// Each CSV line has a version first, followed by paths. A line is skipped when its
			// first field is empty, and no other field is checked.
			String csvSplitBy = ",";
			File ficheroCsv = new File(BORRAME_FILE_URL);
			if (ficheroCsv.exists()) {
				// Se lee el fichero con todas las nombres de ficheros y
				// carpetas por versión a borrar
				fisCsv = new FileInputStream(ficheroCsv);
				brCsv = new BufferedReader(new InputStreamReader(fisCsv));
				while ((line = brCsv.readLine()) != null) {
					// Se usa "split" con coma (',') como delimitador y saltarse
					// la versión (primer valor).
					String[] ficherosVersion = line.split(csvSplitBy);
					if (ficherosVersion[0] != null && !"".equals(ficherosVersion[0])) {
						for (int i=1; i<ficherosVersion.length; i++) {
							// Each path is prefixed with ".", so the CSV entries must begin with a
							// separator. For example, "/lib/a.jar" becomes "./lib/a.jar", relative
							// to the working directory.
							File fileToDelete = new File("." + ficherosVersion[i]);
							// Only existing files are deleted. A path that names a non-empty
							// directory stays in place, because File.delete removes only files and
							// empty directories.
							if (fileToDelete.exists()) {
								fileToDelete.delete();
							}
						}
					}
				}
				// This test depends on fisCsv having been set just above; it also guards
				// writeUpdateBridgeExcepcion, which closes the streams only when fisCsv is not
				// null.
				if (fisCsv != null) {
					brCsv.close();
					fisCsv.close();
				}
				// Se borra el fichero "deleteMe.csv" que ya no es necesario este
				// control de librerías
				ficheroCsv.delete();						
			}
			// En caso contrario se intentan borrar arhivos .jar ya sabidos
			else {
				// When there is no CSV, these two fixed older SWT jars are removed as a fallback,
				// and the missing CSV is recorded as a non-blocking error.
				File deleteOneJarFile = new File(DELETE_ONE_JAR_FILE_URL);
				File deleteTwoJarFile = new File(DELETE_TWO_JAR_FILE_URL);
				if (deleteOneJarFile.exists()) {
					deleteOneJarFile.delete();
				}
				if (deleteTwoJarFile.exists()) {
					deleteTwoJarFile.delete();
				}
				StringBuilder texto = new StringBuilder(
						new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()));
				texto.append(" --> ERROR NO BLOQUEANTE a la hora de borrar el estado de librerías y ficheros. No se copió el fichero \"deleteMe.csv\". Esto se debe a la versión \"Launcher\" que hizo la actualización y extracción del nuevo \"Update\".\n");
				writeUpdateBridgeNoBlockExcepcion(texto.toString());
			}
			
			// Se elimina el fichero de control para futuras actualizaciones 
			File blockFile = new File(BLOCK_FILE_URL);
			// blockFile.dat is removed even when parts of the update failed before this point, as
			// long as no exception reached the outer catch.
			if (blockFile.exists()) {
				blockFile.delete();
			}			
			
			// Finalmente se lanza el nuevo "Launcher" con los parametros del actual
			String execCommand = prepareExecCommand();
			Runtime runTime = Runtime.getRuntime();
			// The command is one string that exec splits on whitespace, so a JVM argument or path
			// containing spaces would be split apart. The new process is not waited for, and this
			// one ends after starting it.
			runTime.exec(execCommand);
			
		} catch (Exception e) {
			// Any uncaught error is logged here, and in that case the launcher is not restarted.
			writeUpdateBridgeExcepcion(e);
		}
		
	}
		
	/**
	 * Metodo que prepara el String con la linea de comandos para la ejecución del
	 * "IxvovelLauncher".
	 * 
	 */
	private static String prepareExecCommand() {

		StringBuffer buff = new StringBuffer();
		String macosFix = "";
		String macosFixSpace = "";

		// On macOS, -XstartOnFirstThread is added, which SWT needs so that it can run on the main
		// thread. The extra space is added only when the flag is present.
		if ("Mac OS X".equals(System.getProperty("os.name"))) {
			macosFix = "-XstartOnFirstThread";
			macosFixSpace = " ";
		}
		buff.append(".").append(File.separatorChar).append("jre")
			.append(File.separatorChar).append("bin").append(File.separatorChar).append("java")
			.append(argsSB.toString()).append(macosFixSpace).append(macosFix).append(" ")
			.append("-cp").append(" ")
			.append(".").append(File.pathSeparatorChar)
			.append(".").append(File.separatorChar).append("*").append(File.pathSeparatorChar)
			.append(".").append(File.separatorChar).append("lib").append(File.separatorChar).append("*")
			.append(" ").append("com.ixvovel.mp08e.launcher.IxvovelLauncher");
	    
		return buff.toString();
	}

	
	/**
	 * Metodo para escribir las excepciones y errores de "UpdateBridge".
	 * 
	 */
	private static void writeUpdateBridgeExcepcion(Exception e) throws IOException {

		File errorFichero = new File("./ErrorUpdateBridge.log");
		if (!errorFichero.exists()) {
			errorFichero.createNewFile();
		}

		// FileWriter is opened without append, so each call replaces the log contents and only the
		// last message written survives.
		FileWriter fw = new FileWriter(errorFichero);
		BufferedWriter ebw = new BufferedWriter(fw);
		String timeStamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
		String texto = timeStamp + " --> EXCEPCIÓN en el \"UpdateBridge\": " + e + "\n";
		ebw.write(texto);
		ebw.newLine();

		ebw.close();
		fw.close();

		// This closes the CSV streams in case the exception happened while they were still open.
		if (fisCsv != null) {
			brCsv.close();
			fisCsv.close();			
		}
	}

	/**
	 * Metodo para escribir las excepciones no bloqueantes de "UpdateBridge".
	 * 
	 */
	private static void writeUpdateBridgeNoBlockExcepcion(String texto) throws IOException {

		File errorFichero = new File("./ErrorUpdateBridge.log");
		if (!errorFichero.exists()) {
			errorFichero.createNewFile();
		}

		// As above, the log is overwritten, so a later non-blocking message replaces an earlier
		// one.
		FileWriter fw = new FileWriter(errorFichero);
		BufferedWriter ebw = new BufferedWriter(fw);
		ebw.write(texto);
		ebw.newLine();

		ebw.close();
		fw.close();

	}

}
