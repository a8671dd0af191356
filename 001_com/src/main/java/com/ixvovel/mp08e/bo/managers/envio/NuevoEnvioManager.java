/*
 * Builds outgoing document packages on local disk and hands them to the SFTP layer for delivery.
 * Documents are first copied into a work folder. A generarPaquete variant then validates the
 * request and splits its documents into packages of at most the configured size; for each package
 * it moves the documents into ASSETS_PAQUETE_ENVIADO/oidPaquete/oidPaquete, writes an index XML
 * there, writes a log XML next to the zip, zips the folder into
 * ASSETS_PAQUETE_ENVIADO/oidSender/oidEnvio and deletes the scratch folder. The diffusion variant
 * indexes each document once per subscriber, and the Metabox variant writes one zip holding a
 * users XML instead of documents. The resulting MPFtp, completed with connection data and a
 * decrypted password, is stored on the request, where enviarPaquete reads it, so a generarPaquete
 * call must come first. The zip size cap is read from the envio.tamanoZip property once, when the
 * class loads.
 */
package com.ixvovel.mp08e.bo.managers.envio;

import com.ixvovel.mp00D.schemas.mp00DIntegracionET.DocumentType;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.MPINDEXDOCTYPEDocument;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.MPINDEXDOCTYPEType;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.MPMETABOXREQUESTTYPEDocument;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.MPMETABOXREQUESTTYPEType;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.MPOKDOCTYPEDocument;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.MPOKDOCTYPEType;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.MPPymeType;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.PacketType;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.SendCiudadanoType;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.SendNotificacion;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.SendUserMetaBoxType;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.SendUsersMetaBoxType;
import com.ixvovel.mp00D.schemas.mp00DIntegracionET.TipoDocumentoIdentidad;
import com.ixvovel.mp00d.utils.MP00dUtils;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.utils.BOConstants;
import com.ixvovel.mp08e.bo.utils.PropertiesReader;
import com.ixvovel.mp08e.exception.UtilsException;
import com.ixvovel.mp08e.integracion.IntegracionFacade;
import com.ixvovel.mp08e.integracion.ftp.FTPFacade;
import com.ixvovel.mp08e.integracion.ftp.manager.FTPProxy;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.EnvioMetabox;
import com.ixvovel.mp08e.model.PaqueteEnvio;
import com.ixvovel.mp08e.model.Sexo;
import com.ixvovel.mp08e.model.Suscriptor;
import com.ixvovel.mp08e.model.UsuarioMetabox;
import com.ixvovel.mp08e.schemas.metapostaet.MPAplicacionPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPDocumentoPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPFtp;
import com.ixvovel.mp08e.schemas.metapostaet.MPFtpFiles;
import com.ixvovel.mp08e.schemas.metapostaet.MPListDocumentoPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPListPaquetePyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPNuevoEnvioListaUsuarios;
import com.ixvovel.mp08e.schemas.metapostaet.MPNuevoEnvioPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPPaquetePyme;
import com.ixvovel.mp08e.utils.Constants;
import com.ixvovel.mp08e.utils.DateUtils;
import com.ixvovel.mp08e.utils.ETUtils;
import com.ixvovel.mp08e.utils.EncryptionUtils;
import com.ixvovel.mp08e.utils.FileSystemUtils;
import com.ixvovel.mp08e.utils.GeneralUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.xmlbeans.XmlOptions;
import org.bouncycastle.crypto.MaxBytesExceededException;

/**
 * Every field is static, so the single instance carries no per-call state; data moves between
 * methods through the arguments and through the PaqueteEnvio that each package-building method
 * creates and then mutates.
 */
public class NuevoEnvioManager {

	/**
	 * Formats an integer right-aligned in a field two characters wide, padded with a space.
	 * obtenerOidEnvio swaps that space for '0' to get two-digit hour, minute and second parts.
	 */
	private static final String FORMATO_FECHA = "%1$2d";

	/**
	 * Logged whenever old temporary package folders cannot be purged; that failure is reported but
	 * does not stop the send.
	 */
	private static final String EXCEPCIÓN_EN_NUEVO_ENVIO = "EXCEPCIÓN en NuevoEnvioManager.copiarDocsEnWorkFolder al eliminar directorios viejos. Seguimos con el proceso ";

	private static final String NO_EXISTE = "No existe, se crea el arbol de directorios y el propio fichero físicamente.";

	private static final Logger LOGGER = Logger.getLogger(NuevoEnvioManager.class.getName());
	/**
	 * Created eagerly when the class is initialised; getInstance returns this same object on every
	 * call.
	 */
	private static final NuevoEnvioManager INSTANCE = new NuevoEnvioManager();
	//Tamaño máximo del zip en bytes; la propiedad envio.tamanoZip se expresa en GB
	private static Double dTamMaxZip = convertirGBABytes(PropertiesReader.getInstance().getPropertyAsInteger("envio.tamanoZip"));

	/**
	 * Private so that INSTANCE is the only way to reach the manager.
	 */
	private NuevoEnvioManager() {

	}

	public static NuevoEnvioManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Método que rellena el directorio de trabajo donde se zipearán todos los ficheros que cuelgen en la ET MPNuevoEnvioPyme.
	 *
	 * @param nuevoEnvioPyme entidad con los paquetes a enviar
	 * @param workfolder directorio donde se dejarán los ficheros hasta que se envíe el zip
	 * @param isDifusion si es difusión los ficheros se toman del directorio padre del path de envío
	 * @throws BoException
	 */
	public void copiarDocsEnWorkFolder(MPNuevoEnvioPyme nuevoEnvioPyme, String workfolder, boolean isDifusion) throws BoException {
		// The purge of old work folders runs first, then the work folder is created if missing,
		// then every listed document is copied from the request's source folder. A document whose
		// name resolves outside either folder stops the copy with a UtilsException, which removes
		// the whole work folder and is rethrown as BO_00021. An IOException ends the method
		// normally, possibly before any document has been copied.
		LOGGER.info("NuevoEnvioManager.copiarDocsEnWorkFolder -> start");
		try {
			// Without an assets folder there is nothing to purge; any other IOException of this walk
			// jumps to the IOException handler below, so no document is copied.
			eliminarDirectoriosAntiguos();
			// The result of mkdirs is not checked; a folder that cannot be created shows up later
			// as a copy failure.
			File workFolder = new File(workfolder);
			if (!workFolder.exists()) {
				LOGGER.fine(NO_EXISTE);
				workFolder.mkdirs();
			}
			String pathDesde= "";
			// For a normal send the source folder is pathFichero itself. For diffusion it is the
			// parent of pathFichero: for example, "/data/env/lote" becomes "/data/env/" after
			// cutting at the last separator and adding one back.
			if (!isDifusion){
				pathDesde = nuevoEnvioPyme.getPathEnvio().getPathFichero()+File.separator;
			}else{
				pathDesde = nuevoEnvioPyme.getPathEnvio().getPathFichero().substring(0,
						  nuevoEnvioPyme.getPathEnvio().getPathFichero().lastIndexOf(System.getProperty("file.separator")))
						  +File.separator;
			}
			//copiamos en el source working folder el listado de ficheros recibidos
			for (MPDocumentoPyme documentoPyme : nuevoEnvioPyme.getListDocumentoPymeET().getDocumentoPymeET()){
				LOGGER.finest("**** pathDesde: " + pathDesde);
				LOGGER.finest("**** workFolder: " + workFolder);
				LOGGER.finest("**** documentoPyme.getSusNombreDoc(): " + documentoPyme.getSusNombreDoc());

				// Both the source and the destination path are checked before copying, so a name
				// such as "../x" or an absolute path is rejected before anything is written.
				comprobarRutaEnDirectorio(pathDesde, documentoPyme.getSusNombreDoc());
				comprobarRutaEnDirectorio(workfolder, documentoPyme.getSusNombreDoc());
				FileSystemUtils.copiarFichero(pathDesde, workfolder, documentoPyme.getSusNombreDoc());
				LOGGER.finer("NuevoEnvioManager.copiarDocsEnWorkFolder -> fichero "+documentoPyme.getSusNombreDoc()+" copiado.");
			}
			LOGGER.finer("NuevoEnvioManager.copiarDocsEnWorkFolder -> "+nuevoEnvioPyme.getListDocumentoPymeET().getDocumentoPymeET().size()+" ficheros copiados");
		}catch (UtilsException e) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.copiarDocsEnWorkFolder ", e);
			//si falla la copia se elimina el directorio de trabajo creado
			LOGGER.log(Level.SEVERE, "Eliminamos directorio de trabajo temporal: "+workfolder);
			try {
				// Deletes the folder recursively so that a partial copy is not left behind for a
				// later zip; a failure here is only logged, and the BoException below is still
				// thrown.
				FileSystemUtils.eliminarRecursivo(Paths.get(workfolder));
			}catch (IOException e1) {
				LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.copiarDocsEnWorkFolder al eliminar directorio temporal", e1);
			}
			throw new BoException("BO_00021 | Excepción al intentar copiar los ficheros en el directorio de trabajo temporal.", e);
		}catch (IOException ioe){
			//fallo silencioso al eliminar los directorios antiguos
			LOGGER.log(Level.SEVERE, EXCEPCIÓN_EN_NUEVO_ENVIO, ioe);
		}
		LOGGER.info("NuevoEnvioManager.copiarDocsEnWorkFolder -> end");
	}

	private void eliminarDirectoriosAntiguos() throws IOException {
		// When the parent of WORKFOLDER is not a directory there is nothing to walk, and the
		// method returns without error.
		if (!Files.isDirectory(Paths.get(BOConstants.WORKFOLDER).getParent())) return;
		// try-with-resources closes the directory stream that Files.walk opens, even if the lambda
		// below throws.
		try (Stream<Path> filesStream = Files.walk(Paths.get(BOConstants.WORKFOLDER).getParent())) {
			filesStream.forEach(filePath -> {
					// Only real directories (symbolic links are not followed) whose path contains
					// "tmp_package" and does not contain "test_" are candidates for removal.
					if (filePath.toString().contains("tmp_package")
							&& !filePath.toString().contains("test_")
							&& Files.isDirectory(filePath, LinkOption.NOFOLLOW_LINKS)){
				LOGGER.info("NuevoEnvioThread -> comprobando diretorio temporal viejos: "+filePath);
						//el nombre del directorio lleva los milisegundos de su creación tras "tmp_package"
						String path = filePath.getFileName().toString();
						// Takes whatever follows "tmp_package" in the folder name as epoch
						// milliseconds: a folder named "tmp_package" followed by the digits N is
						// treated as created N ms after the epoch. Text that is not a number makes
						// Long.valueOf throw a NumberFormatException, which is not caught here.
						String millis = path.substring(path.indexOf("tmp_package") + "tmp_package".length());
						Calendar dirDate = Calendar.getInstance();
						dirDate.setTimeInMillis(Long.valueOf(millis));

						Calendar oneMonthAgo = Calendar.getInstance();
						// The cut-off is exactly one calendar month before now. A folder is
						// deleted only when that cut-off falls after its creation time, so a
						// folder created exactly at the cut-off is kept.
						oneMonthAgo.add(Calendar.MONTH, -1);
						//borramos los directorios de hace más de un mes
						if (oneMonthAgo.after(dirDate)){
							eliminarFichero(filePath);
						}
					}
			});
		}
	}

	/**
	 * Catches the IOException for each folder separately, so one folder that cannot be deleted
	 * does not stop the rest of the walk.
	 */
	private void eliminarFichero(Path filePath) {
		try {
			FileSystemUtils.eliminarRecursivo(filePath);
		} catch (IOException ioe) {
			//fallo silencioso al eliminar los directorios antiguos
			LOGGER.log(Level.SEVERE, EXCEPCIÓN_EN_NUEVO_ENVIO, ioe);
		}
	}

	/**
	 * Método que rellena el directorio de trabajo donde se zipearán todos los ficheros que cuelgen en la ET MPNuevoEnvioListaUsuarios.
	 *
	 * @param nuevoEnvioListaUsuarios entidad con los paquetes a enviar
	 * @param workfolder directorio donde se dejarán los ficheros hasta que se envíe el zip
	 * @throws BoException
	 */
	public void copiarDocsEnWorkFolder(MPNuevoEnvioListaUsuarios nuevoEnvioListaUsuarios, String workfolder) throws BoException {
		// Same flow as the MPNuevoEnvioPyme overload without the diffusion case: documents are
		// always read from pathFichero itself, and the same path checks, cleanup on a
		// UtilsException and silent handling of an IOException apply.
		LOGGER.info("NuevoEnvioManager.copiarDocsEnWorkFolder -> start");
		try {
			// An IOException from the purge skips the copy loop and returns normally, just as in
			// the other overload.
			eliminarDirectoriosAntiguos();
			File workFolder = new File(workfolder);
			if (!workFolder.exists()) {
				LOGGER.fine(NO_EXISTE);
				workFolder.mkdirs();
			}
			String pathDesde = "";
			// The separator is appended here because copiarFichero takes the folder and the file
			// name separately.
			pathDesde = nuevoEnvioListaUsuarios.getPathEnvio().getPathFichero()+File.separator;
			//copiamos en el source working folder el listado de ficheros recibidos
			for (MPDocumentoPyme documentoPyme : nuevoEnvioListaUsuarios.getListDocumentoPymeET().getDocumentoPymeET()){
				LOGGER.finest("**** pathDesde: " + pathDesde);
				LOGGER.finest("**** workFolder: " + workFolder);
				LOGGER.finest("**** documentoPyme.getSusNombreDoc(): " + documentoPyme.getSusNombreDoc());
				// Rejects names that escape either folder before any byte is copied.
				comprobarRutaEnDirectorio(pathDesde, documentoPyme.getSusNombreDoc());
				comprobarRutaEnDirectorio(workfolder, documentoPyme.getSusNombreDoc());
				FileSystemUtils.copiarFichero(pathDesde, workfolder, documentoPyme.getSusNombreDoc());
				LOGGER.finer("NuevoEnvioManager.copiarDocsEnWorkFolder -> fichero "+documentoPyme.getSusNombreDoc()+" copiado.");
			}
			LOGGER.finer("NuevoEnvioManager.copiarDocsEnWorkFolder -> "+nuevoEnvioListaUsuarios.getListDocumentoPymeET().getDocumentoPymeET().size()+" ficheros copiados");
		}catch (UtilsException e) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.copiarDocsEnWorkFolder ", e);
			//si falla la copia se elimina el directorio de trabajo creado
			LOGGER.log(Level.SEVERE, "Eliminamos directorio de trabajo temporal: "+workfolder);
			try {
				FileSystemUtils.eliminarRecursivo(Paths.get(workfolder));
			}catch (IOException e1) {
				LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.copiarDocsEnWorkFolder al eliminar directorio temporal", e1);
			}
			throw new BoException("BO_00021 | Excepción al intentar copiar los ficheros en el directorio de trabajo temporal.", e);
		}catch (IOException ioe){
			//fallo silencioso al eliminar los directorios antiguos
			LOGGER.log(Level.SEVERE, EXCEPCIÓN_EN_NUEVO_ENVIO, ioe);
		}
		LOGGER.info("NuevoEnvioManager.copiarDocsEnWorkFolder -> end");
	}

	/**
	 * Builds every package for a normal send, then completes the MPFtp with the SFTP settings and
	 * stores it on the request's MPNuevoEnvioPyme for enviarPaquete. It returns the same
	 * envioDocumento it was given, with nomPaquete set. Size overflows come back as
	 * MaxBytesExceededException; every other failure, validation included, is wrapped as BO_00023.
	 */
	public EnvioDocumento generarPaquete(MPAplicacionPyme aplicacionPyme, EnvioDocumento envioDocumento,String formato) throws BoException {
		LOGGER.info("NuevoEnvioManager.generarPaquete -> start");
		try {
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> se procede a crear los paquetes de envío en la entidad MPFtp");
			//1. Genera los paquetes + ficheros log e índices en los directorios locales
			MPFtp mpFtp = crearPaquetesEnvio(aplicacionPyme.getNuevoEnvioPymeET(),formato);
			String directorio = mpFtp.getFTPLocalDirectory();
			String[] pathDir = null;
			// The local folder is ASSETS_PAQUETE_ENVIADO/oidSender/oidEnvio, so its last segment
			// is oidEnvio. The split uses the platform separator; a backslash has to be escaped
			// twice to reach the regex. For example, ".../E1/E1abc" gives nomPaquete "E1abc".
			if (org.apache.commons.lang.SystemUtils.IS_OS_WINDOWS){
				pathDir = directorio.split("\\\\");
			} else {
				pathDir = directorio.split("/");
			}
			//nombre del directorio del envío
			envioDocumento.setNomPaquete(pathDir[pathDir.length-1]);

			// The remote folder and the port come from application properties, while the host and
			// the user come from the sender's own SFTP configuration.
			mpFtp.setFTPRemoteDirectory(PropertiesReader.getInstance().getPropertyAsString(BOConstants.NET_REMOTEFOLDER));
			mpFtp.setFTPHost(aplicacionPyme.getConfiguracionPymeET().getSftpPyme().getSftpIP());
			mpFtp.setFTPPort(PropertiesReader.getInstance().getPropertyAsInteger(BOConstants.NET_PORT));
			mpFtp.setFTPUser(aplicacionPyme.getConfiguracionPymeET().getSftpPyme().getSftpUsuario());
			//la contraseña sftp se guarda cifrada y se descifra con el OID del sender
			String pass = EncryptionUtils.getInstance().decrypt(aplicacionPyme.getConfiguracionPymeET().getSftpPyme().getSftpContrasena(), aplicacionPyme.getConfiguracionPymeET().getSenderOID());
			// The password is put on the MPFtp in clear text after decryption; validarMPFtp below
			// rejects it if decryption produced a blank string.
			mpFtp.setFTPPasswd(pass);

			//despues validar esa información sftp y a la ET
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> validamos entidad MPFtp");
			// Validation happens after all the fields are filled, so a missing host, user or
			// password fails here with BO_00020, which the generic catch then wraps as BO_00023.
			validarMPFtp(mpFtp);
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> se añade la entidad MPFtp a aplicacionPyme");
			// The MPFtp and its package list are stored on the request itself; enviarPaquete reads
			// them back from there.
			aplicacionPyme.getNuevoEnvioPymeET().setEnvioFtpET(mpFtp);
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> se añade la lista de paquetes enviados con la info proporcionada por la ET de envioFTP" );
			aplicacionPyme.getNuevoEnvioPymeET().setListPaquetePymeET(mpFtp.getListPaquetePymeET());


		}catch(MaxBytesExceededException e){
			// This catch must stay before catch (Exception): MaxBytesExceededException is
			// unchecked, so without it the general handler would wrap it as BO_00023. It is
			// rethrown with the BO_00040 message and without the original cause.
			LOGGER.log(Level.FINE, "EXCEPCIÓN en NuevoEnvioManager.zipearPaqueteEnvio ", e);
			throw new MaxBytesExceededException("BO_00040 | Con los documentos seleccionados el zip generado excedería su tamaño máximo.");
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.generarPaquete ", e);
			throw new BoException("BO_00023 | Error al generar los paquetes para su envío. ", e);
		}
		LOGGER.info("NuevoEnvioManager.generarPaquete -> end");
		return envioDocumento;
	}

	/**
	 * Metabox variant: one package built from the users list instead of documents, sent to the
	 * Metabox remote folder. There is no separate catch for MaxBytesExceededException here, so a
	 * zip over the size limit is reported as BO_00023.
	 */
	public EnvioMetabox generarPaqueteEnvioMetabox(MPAplicacionPyme aplicacionPyme, EnvioMetabox envioMetabox, List<UsuarioMetabox> usuarios) throws BoException {
		LOGGER.info("NuevoEnvioManager.generarPaquete -> start");
		// The format is fixed to "XML". cargarPaqueteMetabox stores it on the package, but no
		// index file is written on this path.
		String formato = "XML";
		try {
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> se procede a crear los paquetes de envío en la entidad MPFtp");
			//1. Genera el paquete + fichero de usuarios en los directorios locales
			MPFtp mpFtp = crearPaquetesEnvioMetabox(aplicacionPyme.getNuevoEnvioPymeET(), formato, usuarios);
			// Set from the first package's OID and then overwritten below by the last folder
			// segment; both values are oidEnvio, because this path uses oidEnvio as the package
			// OID and as the folder name.
			envioMetabox.setNomPaquete(mpFtp.getListPaquetePymeET().getPaquetePymeET().get(0).getOidPaquete());
			// The send date is stamped when the package is generated, not when it is delivered.
			envioMetabox.setFechaEnvio(new Date());
			String directorio = mpFtp.getFTPLocalDirectory();
			String[] pathDir = null;
			if (org.apache.commons.lang.SystemUtils.IS_OS_WINDOWS){
				pathDir = directorio.split("\\\\");
			} else {
				pathDir = directorio.split("/");
			}
			//nombre del directorio del envío
			envioMetabox.setNomPaquete(pathDir[pathDir.length-1]);

			// Uses the Metabox remote folder property; host, port, user and password are resolved
			// exactly as in generarPaquete.
			mpFtp.setFTPRemoteDirectory(PropertiesReader.getInstance().getPropertyAsString(BOConstants.NET_REMOTEFOLDER_METABOX));
			mpFtp.setFTPHost(aplicacionPyme.getConfiguracionPymeET().getSftpPyme().getSftpIP());
			mpFtp.setFTPPort(PropertiesReader.getInstance().getPropertyAsInteger(BOConstants.NET_PORT));
			mpFtp.setFTPUser(aplicacionPyme.getConfiguracionPymeET().getSftpPyme().getSftpUsuario());
			//la contraseña sftp se guarda cifrada y se descifra con el OID del sender
			String pass = EncryptionUtils.getInstance().decrypt(aplicacionPyme.getConfiguracionPymeET().getSftpPyme().getSftpContrasena(), aplicacionPyme.getConfiguracionPymeET().getSenderOID());
			mpFtp.setFTPPasswd(pass);

			//despues validar esa información sftp y a la ET
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> validamos entidad MPFtp");
			validarMPFtp(mpFtp);
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> se añade la entidad MPFtp a aplicacionPyme");
			aplicacionPyme.getNuevoEnvioPymeET().setEnvioFtpET(mpFtp);
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> se añade la lista de paquetes enviados con la info proporcionada por la ET de envioFTP" );
			aplicacionPyme.getNuevoEnvioPymeET().setListPaquetePymeET(mpFtp.getListPaquetePymeET());


		}catch (Exception e) {
			// Every failure on this path, a size overflow included, reaches the caller as BO_00023
			// with the cause attached.
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.generarPaquete ", e);
			throw new BoException("BO_00023 | Error al generar los paquetes para su envío. ", e);
		}
		LOGGER.info("NuevoEnvioManager.generarPaquete -> end");
		return envioMetabox;
	}

	/**
	 * Sends the MPFtp that a generarPaquete call stored earlier on the request. Validation runs
	 * outside the try block, so missing connection data reaches the caller as BO_00020 and is not
	 * wrapped.
	 */
	public void enviarPaquete(MPAplicacionPyme aplicacionPyme, FTPProxy ftpProxy) throws BoException {
		LOGGER.info("NuevoEnvioManager.enviarPaquete -> start");
		MPFtp mpFtp = aplicacionPyme.getNuevoEnvioPymeET().getEnvioFtpET();
		LOGGER.finer("NuevoEnvioManager.enviarPaquete -> validamos MPFtp recogida de aplicacionPyme.getNuevoEnvioPymeET().getEnvioFtpET()");
		// Fails with BO_00020 when the request holds no prepared MPFtp fields, for example when no
		// generarPaquete call preceded this one.
		validarMPFtp(mpFtp);
		LOGGER.finer("NuevoEnvioManager.enviarPaquete -> se procede a realizar el envío");
		try {
			FTPFacade ftpFacade = IntegracionFacade.getInstance().getFTPFacade();
			// The proxy is passed through unchanged to the facade, which performs the transfer.
			ftpFacade.enviarPaquete(mpFtp, ftpProxy);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.enviarPaquete ", e);
			// The cause is logged but not attached, so callers see only the BO_00024 code.
			throw new BoException("BO_00024 | Error en el proceso de envío de paquetes. ");
		}
		LOGGER.info("NuevoEnvioManager.enviarPaquete -> end");
	}

	/**
	 * Valida el objeto nuevoEnvioPyme, reparte los documentos en paquetes y para cada uno genera
	 * el fichero de índices, el de log y el zip; devuelve el MPFtp con los ficheros a enviar.
	 *
	 * @param nuevoEnvioPyme
	 * @param formato
	 * @return MPFtp
	 * @throws BoException
	 */
	private MPFtp crearPaquetesEnvio(MPNuevoEnvioPyme nuevoEnvioPyme,String formato) throws BoException {
		// The request is validated with per-document checks. A base OID is built from the sender
		// OID and the date, and the time of day is added to give oidEnvio. Documents are then
		// taken in order into packages of at most getNumMaxDocPaq each, and every package goes
		// through the same sequence of folders, index, log and zip.
		LOGGER.info("NuevoEnvioManager.crearPaquetesEnvio -> start");
		MPFtp mpFtp = new MPFtp();
		try {
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> validamos la entidad recibida");
			// false keeps the per-document checks on name, identity number and identity type,
			// which montarFicheroIndices relies on.
			validarNuevoEnvioPyme(nuevoEnvioPyme, false);
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> entidad OK");

			//proximo paso es generar manualmente el OID de Paquete y envio
			String dateStr = DateUtils.getInstance().obtenerFechaHoy("en");
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> generamos OID de Paquete sin el contador de envío");
			// Slashes are removed from the date before it becomes part of the OID; the same date
			// is later stored on each package with the slashes turned into dashes.
			String oidBase = generarOidPaquete(nuevoEnvioPyme,dateStr.replace("/", ""));
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> generamosel OID de envío con contador");
			// oidEnvio is the base OID plus HHmmss, and it names the folder
			// ASSETS_PAQUETE_ENVIADO/oidSender/oidEnvio where the zips and logs are placed.
			String oidEnvio = obtenerOidEnvio(oidBase);

			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> Tratamiento de la lista de documentos para crear el fichero de índices");
			//logica para determinar los paquetes
			// recogemos la lista de documentos
			MPListDocumentoPyme listDocumentPyme = nuevoEnvioPyme.getListDocumentoPymeET();
			// getNumMaxDocPaq must be positive and is not checked by validarConfEnvio: with zero,
			// the inner loop adds nothing, nContEnvPaq never advances and the outer loop does not
			// end.
			Integer numMaxDocPaquete = nuevoEnvioPyme.getConfEnvio().getNumMaxDocPaq().intValue();
			Integer numTotDoc = listDocumentPyme.getDocumentoPymeET().size();
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> " +
					"Cálculo para contabilizar los paquetes a crear " +
					"Se envían máximo "+numMaxDocPaquete+" docs por paquete y " +
					"hay "+numTotDoc+" documentos");
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> Se rellena los datos comunes de todos los paquetes de este envío");
			// A single PaqueteEnvio holds the data shared by every package of this send; its OID,
			// document list and file names are overwritten on each pass of the loop.
			PaqueteEnvio paquete = cargarPaquete(nuevoEnvioPyme, oidEnvio, formato);
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> Se recorren los documentos por paquete ");
			MPListPaquetePyme listPaquetePyme = new MPListPaquetePyme();
			Integer nContEnvPaq = 0;	//documentos ya colocados en algún paquete
			int contadorPartes = 1;
			// Example: 25 documents with a maximum of 10 give packages of 10, 10 and 5 documents,
			// with nContEnvPaq reaching 10, 20 and 25.
			while (nContEnvPaq < numTotDoc){	//se crean tantos paquetes como sea necesario
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> Generar Paquete con lista como máximo de nº max. documentos por paquete --> "+numMaxDocPaquete);
				Integer nContDoc = 0;	//a iterar para rellenar la lista del paquete
				MPListDocumentoPyme listDocTratar = new MPListDocumentoPyme();	//lista con los documentos de este paquete
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> Se van añadiendo docs a la lista");
				// The inner loop stops at the package limit or at the end of the list, whichever
				// comes first, so the last package may hold fewer documents.
				while (nContDoc < numMaxDocPaquete && nContEnvPaq < numTotDoc ){
					//añadir el documento con el indice correspondiente
					listDocTratar.getDocumentoPymeET().add(listDocumentPyme.getDocumentoPymeET().get(nContEnvPaq));
					//incrementar los dos índices para indicar que se ha colocado ese documento en el paquete
					nContEnvPaq++;
					nContDoc++;
				}
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> lista con documentos del paquete añadidos");
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se genera del contador para el oid del paquete");
				GeneralUtils.getInstance().sleep(1000);
				// The part number is appended without padding: oidEnvio+"1", oidEnvio+"2", and so
				// on up to oidEnvio+"10" and beyond.
				paquete.setOidPaquete(oidEnvio+contadorPartes);
 				contadorPartes++;
				paquete.setListaDoc(listDocTratar);	//la lista exacta del paquete en cuestión

				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se generan los directorios de trabajo");
				// The order matters: the folders must exist before the index is written and the
				// documents are moved into them. The log goes beside the zip, and the zip reads
				// the folder that the index step filled.
				generarDirectoriosDeTrabajo(paquete);
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se crean el fichero de índices");
				createFicheroIndices(paquete);
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se crean el fichero de logs");
				createFicheroLog(paquete);
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se zipean documentos y fichero de índices");
				zipearPaqueteEnvio(paquete);
				//ahora se borra la carpeta donde se guardaron los ficheros para crear el zip
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se borra el directorio auxiliar "
						+" para crear el paquete");
				// Removes the scratch folder ASSETS_PAQUETE_ENVIADO/oidPaquete together with the
				// documents moved into it. The zip and the log stay in
				// ASSETS_PAQUETE_ENVIADO/oidSender/oidEnvio for sending.
				FileSystemUtils.eliminarRecursivo(Paths.get(BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()));
				//se añade a la lista de MPPaquetePyme:
				//<MPPaquetePyme> <OIDPAQUETE> <NOTIFICADO> <FECHAENVIO> <OIDENVIO>
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se añade a la lista de paquetes el paquete recien creado");
				// The values are copied now because the next pass of the loop overwrites them on
				// the shared paquete.
				MPPaquetePyme nuevoPaqEnv = new MPPaquetePyme();
				nuevoPaqEnv.setOidPaquete(paquete.getOidPaquete());
				nuevoPaqEnv.setNotificado(paquete.isNotificacion());
				nuevoPaqEnv.setFechaEnvio(dateStr.replace("/", "-"));
				nuevoPaqEnv.setOIDEnvio(paquete.getOidEnvio());
				listPaquetePyme.getPaquetePymeET().add(nuevoPaqEnv);
				//se añade el par de nombres de ficheros log y zip a enviar a la lista de pares
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se añade el par de nombres de ficheros log y zip a enviar a la lista de pares");
				// One log/zip pair is recorded per package; the transfer uses these names,
				// relative to FTPLocalDirectory.
				MPFtpFiles filesFTP= new MPFtpFiles();
				filesFTP.setFTPLogFile(paquete.getNomFileLog());
				filesFTP.setFTPZipFile(paquete.getNomFileZip());
				mpFtp.getFTPFilesET().add(filesFTP);
			}
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se añade la lista de paquetes al objeto mpFtp");
			// Set once after the loop; every package shares oidSender and oidEnvio, so one local
			// folder holds all of the zips and logs.
			mpFtp.setListPaquetePymeET(listPaquetePyme);

			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se establece el directorio local FTP");
			//ASSETS_PAQUETE_ENVIADO/oidSender/oidEnvio
			StringBuilder sDir = new StringBuilder();
			sDir.append(BOConstants.ASSETS_PAQUETE_ENVIADO);
			sDir.append(File.separator);
			sDir.append(paquete.getOidSender());
			sDir.append(File.separator);
			sDir.append(paquete.getOidEnvio());
			mpFtp.setFTPLocalDirectory(sDir.toString());
			LOGGER.finest("NuevoEnvioManager.crearPaquetesEnvio -> mpFtp: "+ETUtils.getInstance().getJaxbObjectStr(mpFtp));
		}catch(MaxBytesExceededException e){
			LOGGER.log(Level.FINE, "EXCEPCIÓN en NuevoEnvioManager.zipearPaqueteEnvio ", e);
			throw new MaxBytesExceededException("BO_00040 | Con los documentos seleccionados el zip generado excedería su tamaño máximo.");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.crearPaquetesEnvio ", e);
			throw new BoException("BO_00023 | Error al generar los paquetes para su envío. ", e);
		}
		LOGGER.info("NuevoEnvioManager.crearPaquetesEnvio -> end");
		return mpFtp;
	}

	/**
	 * Builds the single Metabox package. Validation here skips the material and document checks.
	 * The OID is the sender OID plus yyyyMMdd plus HHmmss taken from one Date, with no part
	 * counter, and the zip holds only the users XML that createFicheroUsuarios writes.
	 */
	private MPFtp crearPaquetesEnvioMetabox(MPNuevoEnvioPyme nuevoEnvioPyme, String formato, List<UsuarioMetabox> usuarios) throws BoException {
		LOGGER.info("NuevoEnvioManager.crearPaquetesEnvioMetabox -> start");
		MPFtp mpFtp = new MPFtp();
		try {
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> validamos la entidad recibida");
			validarNuevoEnvioMetabox(nuevoEnvioPyme);
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> entidad OK");

			//proximo paso es generar manualmente el OID de Paquete y envio
			String dateStr = DateUtils.getInstance().obtenerFechaHoy("en");
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> generamos OID de Paquete sin el contador de envío");
			// Example: sender OID "E1" gives "E1" followed by eight date digits, then six time
			// digits after the concat below, all taken from the same instant.
			String nombrePaquete = nuevoEnvioPyme.getEmisorOID();
			Calendar calendario = GregorianCalendar.getInstance();
			Date fecha = calendario.getTime();

			// Formato YYYYMMdd
			SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyyMMdd");
			String oidBase = nombrePaquete + formatoFecha.format(fecha);

			// Formato HHmmss
			SimpleDateFormat formatoFechaHora = new SimpleDateFormat("HHmmss");
			oidBase = oidBase.concat(formatoFechaHora.format(fecha));

			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> generamosel OID de envío con contador");
			String oidEnvio = oidBase;

			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> Tratamiento de la lista de documentos para crear el fichero de índices");
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> Se rellena los datos comunes de todos los paquetes de este envío");
			// cargarPaqueteMetabox fills only the fields this path uses; the log and index
			// suffixes, material and recipient data stay unset.
			PaqueteEnvio paquete = cargarPaqueteMetabox(nuevoEnvioPyme, oidEnvio, formato);
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> Se recorren los documentos por paquete ");
			MPListPaquetePyme listPaquetePyme = new MPListPaquetePyme();

			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> se genera del contador para el oid del paquete");
			GeneralUtils.getInstance().sleep(1000);
			// Package OID and send OID are the same value, so the scratch folder is
			// ASSETS_PAQUETE_ENVIADO/oidEnvio/oidEnvio.
			paquete.setOidPaquete(oidEnvio);

			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> se generan los directorios de trabajo");
			generarDirectoriosDeTrabajo(paquete);
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> se crean el fichero de usuarios");
			// Writes the users XML into the folder that zipearPaqueteEnvio reads next; no index or
			// log file is produced on this path.
			createFicheroUsuarios(paquete, usuarios, oidEnvio);
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> se zipean documentos y fichero de índices");
			zipearPaqueteEnvio(paquete);
			//ahora se borra la carpeta donde se guardaron los ficheros para crear el zip
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> se borra el directorio auxiliar "
					+" para crear el paquete");
			// Deletes the scratch folder after zipping; the zip itself is in
			// ASSETS_PAQUETE_ENVIADO/oidSender/oidEnvio and is not affected.
			FileSystemUtils.eliminarRecursivo(Paths.get(BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()));
			//se añade a la lista de MPPaquetePyme:
			//<MPPaquetePyme> <OIDPAQUETE> <NOTIFICADO> <FECHAENVIO> <OIDENVIO>
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> se añade a la lista de paquetes el paquete recien creado");
			MPPaquetePyme nuevoPaqEnv = new MPPaquetePyme();
			nuevoPaqEnv.setOidPaquete(paquete.getOidPaquete());
			nuevoPaqEnv.setNotificado(paquete.isNotificacion());
			nuevoPaqEnv.setFechaEnvio(dateStr.replace("/", "-"));
			nuevoPaqEnv.setOIDEnvio(paquete.getOidEnvio());
			listPaquetePyme.getPaquetePymeET().add(nuevoPaqEnv);
			//solo se envía el zip, sin fichero de log
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> se añade el par de nombres de ficheros log y zip a enviar a la lista de pares");
			MPFtpFiles filesFTP= new MPFtpFiles();
			// Only the zip name is set on the file entry; no log file name is given for Metabox
			// sends.
			filesFTP.setFTPZipFile(paquete.getNomFileZip());
			mpFtp.getFTPFilesET().add(filesFTP);
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> se añade la lista de paquetes al objeto mpFtp");
			mpFtp.setListPaquetePymeET(listPaquetePyme);

			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvioMetabox -> se establece el directorio local FTP");
			//ASSETS_PAQUETE_ENVIADO/oidSender/oidEnvio
			StringBuilder sDir = new StringBuilder();
			sDir.append(BOConstants.ASSETS_PAQUETE_ENVIADO);
			sDir.append(File.separator);
			sDir.append(paquete.getOidSender());
			sDir.append(File.separator);
			sDir.append(paquete.getOidEnvio());
			mpFtp.setFTPLocalDirectory(sDir.toString());
			LOGGER.finest("NuevoEnvioManager.crearPaquetesEnvioMetabox -> mpFtp: "+ETUtils.getInstance().getJaxbObjectStr(mpFtp));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.crearPaquetesEnvioMetabox ", e);
			throw new BoException("BO_00023 | Error al generar los paquetes para su envío. ", e);
		}
		LOGGER.info("NuevoEnvioManager.crearPaquetesEnvioMetabox -> end");
		return mpFtp;
	}

	/**
	 * Método que genera el zip a partir del directorio de trabajo donde están todos los ficheros a enviar al FTP.
	 */
	private void zipearPaqueteEnvio(PaqueteEnvio paquete) throws BoException {
		// Zips every file directly inside ASSETS_PAQUETE_ENVIADO/oidPaquete/oidPaquete into
		// oidPaquete plus the zip suffix, placed in ASSETS_PAQUETE_ENVIADO/oidSender/oidEnvio.
		// Entry names are the plain file names, with no folder part. If the running compressed
		// total passes dTamMaxZip, the method throws MaxBytesExceededException; any other failure
		// becomes BO_00026.
		LOGGER.info("NuevoEnvioManager.zipearPaqueteEnvio -> start");
		//el zip se deja en ASSETS_PAQUETE_ENVIADO/oidSender/oidEnvio
		String destPath = BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator
					+paquete.getOidSender()+File.separator+paquete.getOidEnvio()+File.separator;

		// The zip name is stored on the package before writing, because the caller copies it into
		// the MPFtp file list afterwards.
		paquete.setNomFileZip(
				paquete.getOidPaquete()+paquete.getEndFileZip());
		LOGGER.finest("NuevoEnvioManager.zipearPaqueteEnvio -> nombre fichero: "+paquete.getNomFileZip());
		// The outer stream is kept in its own variable so it can be closed explicitly when the
		// size limit is hit; try-with-resources then closes it again on the way out.
		try (FileOutputStream dest = new FileOutputStream(
					destPath+paquete.getNomFileZip())) {
			try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
				LOGGER.finest("NuevoEnvioManager.zipearPaqueteEnvio -> destination path: " + destPath);
				// Level 9 is the strongest Deflater compression, which also keeps the compressed
				// total checked below as small as possible.
				out.setLevel(9);

				final int BUFFER = 2048;
				byte data[] = new byte[BUFFER];
				String directory = BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator+paquete.getOidPaquete();
				LOGGER.fine("NuevoEnvioManager.zipearPaqueteEnvio -> Leyendo directorio origen: " + directory);
				File f = new File(directory);
				long overallSize = 0;	//control para superar el tamaño del zip
				// File.list returns null when the folder does not exist; the resulting exception
				// is caught below and reported as BO_00026.
				String files[] = f.list();
				LOGGER.fine("NuevoEnvioManager.zipearPaqueteEnvio -> Ficheros a zipear: " + files.length);
				for (int i = 0; i < files.length; i++) {
					int successRead = i + 1;
					LOGGER.finest("NuevoEnvioManager.zipearPaqueteEnvio -> Fichero #" + successRead);
					LOGGER.finest("NuevoEnvioManager.zipearPaqueteEnvio -> zipeando: " + files[i]);
					try (FileInputStream fi = new FileInputStream(directory + File.separator + files[i]);
						 BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
						//la entrada del zip lleva el nombre relativo del fichero
						ZipEntry entry = new ZipEntry(files[i]);
						// Each file is copied into its entry in chunks of 2048 bytes through a
						// shared buffer.
						out.putNextEntry(entry);
						int count;
						while ((count = origin.read(data, 0, BUFFER)) != -1) {
							out.write(data, 0, count);
						}
						out.closeEntry();
						// getCompressedSize is known once closeEntry has finished the deflated
						// entry, so the check follows closeEntry. Only entry data is counted, not
						// zip headers or the central directory.
						overallSize = overallSize + entry.getCompressedSize();
						// Example: envio.tamanoZip = 2 gives a limit of 2 × 1024³ = 2147483648
						// bytes. Entries that compress to 1.5 GB and then 0.7 GB pass after the
						// first entry and fail after the second, at 2.2 GB.
						if (overallSize > dTamMaxZip) {
							// The streams are closed before throwing. The partially written zip
							// file stays in the destination folder.
							out.close();
							dest.close();
							LOGGER.log(Level.WARNING, "NuevoEnvioManager.zipearPaqueteEnvio -> Fichero #" + convertirBytesAGB(overallSize));
							throw new MaxBytesExceededException("BO_00040 | Con los documentos seleccionados el zip generado excedería su tamaño máximo.");
						}
					}
				}
				LOGGER.fine("NuevoEnvioManager.zipearPaqueteEnvio -> Ficheros zipeados");
			}
		}catch(MaxBytesExceededException e){
			LOGGER.log(Level.FINE, "EXCEPCIÓN en NuevoEnvioManager.zipearPaqueteEnvio ", e);
			throw new MaxBytesExceededException("BO_00040 | Con los documentos seleccionados el zip generado excedería su tamaño máximo.");
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.zipearPaqueteEnvio ", e);
			throw new BoException("BO_00026 | Error en el proceso de compresión de ficheros (zip).", e);
		}
		LOGGER.info("NuevoEnvioManager.zipearPaqueteEnvio -> end");
	}

	/**
	 * Método que convierte un tamaño en GB a bytes formato Double
	 * @param tamMaxZip entero referente al tamaño máximo del zip
	 * */
	private static Double convertirGBABytes(Integer tamMaxZip) {
		// Example: 2 becomes 2 × 1073741824 = 2147483648.0. The multiplication is done in double,
		// so large property values do not overflow an int. A missing property yields
		// Constants.CERO_DOUBLE.
		if (tamMaxZip != null) {
			return new Double(tamMaxZip * Math.pow(1024, 3));
		}
		return Constants.CERO_DOUBLE;
	}

	/**
	 * Método que convierte un tamaño en bytes a GB
	 * */
	private static Double convertirBytesAGB(long size) {
		// Used only to report the size that was reached in gigabytes in the warning log, for
		// example 2362232012 bytes ≈ 2.2.
		return new Double(size / Math.pow(1024, 3));
	}

	/**
	 * Writes the package's control XML (send ID, optional parent ID, compression, priority,
	 * integration mode, document type, error percentage and publish date) as oidPaquete plus the
	 * log suffix. It is saved next to the zip, not inside the zip folder, so it travels as a
	 * separate file in the MPFtp pair.
	 */
	private void createFicheroLog(PaqueteEnvio paquete) throws BoException {
		LOGGER.info("NuevoEnvioManager.createFicheroLog -> start");
		//crear el fichero log con los datos del envio

		MPOKDOCTYPEDocument doc = MPOKDOCTYPEDocument.Factory.newInstance();
		// The element is added to the document before it is filled; only doc is saved below.
		MPOKDOCTYPEType docLog = doc.addNewMPOKDOCTYPE();

	    /*Define el Uid del paquete*/
		docLog.setSendID(paquete.getOidPaquete());
		/*Define el Uid del paquete padre*/
		if(paquete.getOidParent()!= null && !paquete.getOidParent().isEmpty()){
			// The parent ID element is written only for a non-empty OIDParent, so a blank parent
			// leaves it out of the XML entirely.
			docLog.setSendParentID(paquete.getOidParent());
		}
	    /*Define el tipo de compresion del paquete*/
		docLog.setSendPackageCompressType(paquete.getTipoCompresion());
	    /*Define la prioridad de los documentos*/
		docLog.setSendDocPriority(paquete.getPrioridadDoc());
	    /*Define el modo de integración de los documentos*/
		docLog.setSendIntegrationMode(paquete.getModoIntegracion());
	    /*Define el tipo de documento del paquete*/
		docLog.setSendDocProdType(paquete.getTipoDocumento());
	    //tag solo en caso de ENVIO PACK PYME
		if(paquete.getEsEnvioPackPyme()){
			// The Pyme element carrying the version is present only for pack-Pyme sends.
			MPPymeType pyme = docLog.addNewPyme();
			pyme.setVersion(paquete.getVersion());
		}

	    /*Limite de porcentaje de error para el paquete*/
		docLog.setMaxPercentErrorNumber(paquete.getPorcError());
	    /*Fecha publicación de paquete*/
		docLog.setSendPublishDate(paquete.getFechaPub());

		// The name stored here is the same one the save below uses, so the MPFtp pair points at
		// the file that was actually written.
		paquete.setNomFileLog(
			 paquete.getOidPaquete() + paquete.getEndFileLog());

		try {
			XmlOptions opt = new XmlOptions();
			// With a length threshold of 0 and an entity-count threshold of -1, XMLBeans writes
			// text values as CDATA sections instead of escaping them.
			opt.setSaveCDataEntityCountThreshold(-1);
			opt.setSaveCDataLengthThreshold(0);
			doc.save(
					new File(BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidSender()+File.separator+paquete.getOidEnvio()+File.separator+paquete.getOidPaquete()+paquete.getEndFileLog()) , opt);
		} catch (IOException ex) {
			LOGGER.log(Level.SEVERE, "NuevoEnvioManager -> createFicheroLog", ex);
			// Only the I/O message is kept: the new BoException has no BO code and no cause.
			throw new BoException(ex.getMessage());
		}
		LOGGER.info("NuevoEnvioManager.createFicheroLog -> end");
	}

	/**
	 * Builds the Metabox users request: one entry per user that has a document type, with type 1
	 * to 4 mapped to X_1 to X_4, and the user's fields added. The XML is saved as oidEnvio +
	 * ".XML" inside the package's zip folder, and the request's send ID is set to oidEnvio.
	 */
	private void createFicheroUsuarios(PaqueteEnvio paquete, List<UsuarioMetabox> usuarios, String oidEnvio) throws BoException {
		MPMETABOXREQUESTTYPEDocument mpMETABOXREQUESTTYPEDocument = MPMETABOXREQUESTTYPEDocument.Factory.newInstance();
		MPMETABOXREQUESTTYPEType mpMETABOXREQUESTTYPEType = mpMETABOXREQUESTTYPEDocument.addNewMPMETABOXREQUESTTYPE();
		SendUsersMetaBoxType sendUsersMetaBoxType = mpMETABOXREQUESTTYPEType.addNewSendUsersMetaBox();
		SendUserMetaBoxType sendUserMetaBoxType = null;
		for (UsuarioMetabox user : usuarios) {
			// Users without a document type are skipped entirely and produce no XML entry.
			if (user.getTipoDocumento() != null) {
				sendUserMetaBoxType = sendUsersMetaBoxType.addNewSendUserMetaBoxType();
				// A type outside 1–4 throws BO_00020 from lanzarBoException, so the break after it
				// is never reached and nothing is saved.
				switch (user.getTipoDocumento()) {
					case 1:
						setDocumentoIdentidadUserMboxType(sendUserMetaBoxType, SendUserMetaBoxType.TipoDocumentoIdentidad.X_1);
						break;
					case 2:
						setDocumentoIdentidadUserMboxType(sendUserMetaBoxType, SendUserMetaBoxType.TipoDocumentoIdentidad.X_2);
						break;
					case 3:
						setDocumentoIdentidadUserMboxType(sendUserMetaBoxType, SendUserMetaBoxType.TipoDocumentoIdentidad.X_3);
						break;
					case 4:
						setDocumentoIdentidadUserMboxType(sendUserMetaBoxType, SendUserMetaBoxType.TipoDocumentoIdentidad.X_4);
						break;
					default:
						lanzarBoException("createFicheroUsuarios");
						break;
				}
				// Field values are added after the entry's type is set; blank values are left out
				// instead of being written as empty elements.
				addUserFields(user, sendUserMetaBoxType);
			}
		}


		LOGGER.fine("**********************************************************************\n" +
				"NuevoEnvioManager -> copiando en workfolder\n" +
				"**********************************************************************");
		// The same folder that zipearPaqueteEnvio reads, so the users XML becomes the zip's only
		// entry.
		String workfolder = BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator+paquete.getOidPaquete();
		String nombrePaquete = oidEnvio;
		nombrePaquete = nombrePaquete + ".XML";
		// The send ID is set after the loop, on the same root element that the users were added
		// under.
		mpMETABOXREQUESTTYPEDocument.getMPMETABOXREQUESTTYPE().setSendID(oidEnvio);
		File workFolderFile = new File(workfolder);
		if (!workFolderFile.exists()) {
			LOGGER.fine(NO_EXISTE);
			workFolderFile.mkdirs();
		}

		String rutaCompleta = workfolder+File.separator+nombrePaquete;
		XmlOptions opt = new XmlOptions();
		opt.setSaveCDataEntityCountThreshold(-1);
		opt.setSaveCDataLengthThreshold(0);

		try {
			mpMETABOXREQUESTTYPEDocument.save(new File(rutaCompleta), opt);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.createFicheroUsuarios ", e);
			// An I/O failure while saving the users file is reported with the same BO_00025 code
			// that index-file failures use.
			throw new BoException("BO_00025 | Error en el proceso de creación del fichero de índices. ", e);
		}
		LOGGER.fine("AltaMasivaUsuariosThread -> Xml guardado en carpeta temporal");
	}

	private void setDocumentoIdentidadUserMboxType(SendUserMetaBoxType sendUserMetaBoxType, SendUserMetaBoxType.TipoDocumentoIdentidad.Enum tipoDocumentoIdentidad) {
		sendUserMetaBoxType.setTipoDocumentoIdentidad(tipoDocumentoIdentidad);
	}

	/**
	 * Copies each optional user value onto the entry only when present; strings must be non-blank.
	 * The birth date is formatted with the dashed date mask, and language and sex are set through
	 * their own helpers.
	 */
	private void addUserFields(UsuarioMetabox user, SendUserMetaBoxType sendUserMetaBoxType) {
		if (StringUtils.isNotBlank(user.getNumDocumento())) {
			sendUserMetaBoxType.setDocumento(user.getNumDocumento());
		}
		if (user.getFechaNac() != null) {
			sendUserMetaBoxType.setFechaNacimiento(DateUtils.getInstance().dateToString(user.getFechaNac(), DateUtils.DateMask.EN_DATE_DASH));
		}
		if (StringUtils.isNotBlank(user.getNombre())) {
			sendUserMetaBoxType.setNombre(user.getNombre());
		}
		if (StringUtils.isNotBlank(user.getApellido1())) {
			sendUserMetaBoxType.setApellido1(user.getApellido1());
		}
		if (StringUtils.isNotBlank(user.getApellido2())) {
			sendUserMetaBoxType.setApellido2(user.getApellido2());
		}
		if (StringUtils.isNotBlank(user.getTelefonoMovil())) {
			sendUserMetaBoxType.setMovil(user.getTelefonoMovil());
		}
		if (StringUtils.isNotBlank(user.geteMail())) {
			sendUserMetaBoxType.setMail(user.geteMail());
		}
		addIdiomaToUser(user, sendUserMetaBoxType);
		addSexoToUser(user, sendUserMetaBoxType);
	}

	/**
	 * Euskera maps to EU and English to EN; any other non-null value maps to ES. A null language
	 * leaves the element unset.
	 */
	private void addIdiomaToUser(UsuarioMetabox user, SendUserMetaBoxType sendUserMetaBoxType) {
		if (user.getIdioma() != null) {
			if (user.getIdioma().equals(Constants.SupportedLanguages.EUSKERA.getLang())) {
				sendUserMetaBoxType.setIdiomaDefecto(SendUserMetaBoxType.IdiomaDefecto.EU);
			} else if (user.getIdioma().equals(Constants.SupportedLanguages.INGLES.getLang())) {
				sendUserMetaBoxType.setIdiomaDefecto(SendUserMetaBoxType.IdiomaDefecto.EN);
			} else {
				sendUserMetaBoxType.setIdiomaDefecto(SendUserMetaBoxType.IdiomaDefecto.ES);
			}

		}
	}

	/**
	 * Only an exact match with Sexo.HOMBRE's type gives H; any other non-null value gives M, and
	 * null leaves it unset.
	 */
	private void addSexoToUser(UsuarioMetabox user, SendUserMetaBoxType sendUserMetaBoxType) {
		if (user.getSexo() != null) {
			if (Sexo.HOMBRE.getTipo().equals(user.getSexo())) {
				sendUserMetaBoxType.setSexo(SendUserMetaBoxType.Sexo.H);
			} else {
				sendUserMetaBoxType.setSexo(SendUserMetaBoxType.Sexo.M);
			}
		}
	}

	/**
	 * Writes the package index: the notification flag, then one or two entries per document
	 * depending on destinatarios. It is saved as oidPaquete plus the index suffix in
	 * ASSETS_PAQUETE_ENVIADO/oidPaquete and then copied into the zip folder below it. Any failure,
	 * including one from the document moves, becomes BO_00025.
	 */
	private void createFicheroIndices(PaqueteEnvio paquete) throws BoException {
		LOGGER.info("NuevoEnvioManager.createFicheroIndices -> start");
		try {
			MPINDEXDOCTYPEDocument doc = MPINDEXDOCTYPEDocument.Factory.newInstance();
			MPINDEXDOCTYPEType ficheroInd = doc.addNewMPINDEXDOCTYPE();
			PacketType tipoPack = ficheroInd.addNewPacket();
			//notificación
			if (paquete.isNotificacion()){
				// The notification element is always written, as S or N; it is never left out.
				ficheroInd.setSendNotification(SendNotificacion.S);
			}else{
				ficheroInd.setSendNotification(SendNotificacion.N);
			}

			//datos IDs; si hay documento del remitente se trata como CIF
			String tipoDocumentoSender = paquete.getTipoDocumentoSender();
			String documentoSender = paquete.getDocumentoSender();
			// A non-empty sender document forces the sender type to CIF, whatever type the request
			// carried; with an empty one the request's type is kept, and it may be null.
			if (documentoSender != null && !"".equals(documentoSender)) {
				tipoDocumentoSender = Constants.TipoDocumentoIdentidad.CIF.getTipo();
			}
			String destinatarios = paquete.getDestinatarios();
			String numeroFirmas = paquete.getNumeroFirmas();
			Boolean isFirmado = paquete.getFirmado();
			String limiteFirmas = paquete.getLimiteFirmas();
			LOGGER.finer("NuevoEnvioManager.createFicheroIndices -> recorremos los documentos");
			for (int i = 0; i < paquete.getListaDoc().getDocumentoPymeET().size(); i++){
				int numVeces = 1;
				// destinatarios must not be null here. "2" doubles each document: the first entry
				// is for the subscriber and the second for the sender. Any other value gives one
				// entry.
				if (destinatarios.equals("2")) {
					// con destinatarios "2" cada documento aparece 2 veces en el índice
					numVeces = 2;
				}
				// montarFicheroIndices also moves each document into the zip folder, so the
				// documents are in place before the index is saved.
				montarFicheroIndices(paquete, destinatarios, numVeces, tipoPack, documentoSender, tipoDocumentoSender, limiteFirmas, numeroFirmas, isFirmado, i);
			}

			String fileName =
					paquete.getOidPaquete()+ paquete.getEndFileIndex();
			// The index is first saved one level above the zip folder and then copied into it,
			// which leaves a copy outside the zip until the scratch folder is deleted.
			String path=
					BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator+paquete.getOidPaquete()+paquete.getEndFileIndex();
			LOGGER.finest("NuevoEnvioManager.createFicheroIndices -> se guarda el fichero "+fileName+" en: "+path);
			XmlOptions opt = new XmlOptions();
			opt.setSaveCDataEntityCountThreshold(-1);
			opt.setSaveCDataLengthThreshold(0);
			doc.save(new File(
							path),opt);
			LOGGER.finest("Desde: "+BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator);
			LOGGER.finest("Hasta: "+BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator+paquete.getOidPaquete()+File.separator);
			LOGGER.finest("Fichero:"+paquete.getOidPaquete() + paquete.getEndFileIndex());
			// The copy puts the index inside ASSETS_PAQUETE_ENVIADO/oidPaquete/oidPaquete, the
			// folder that zipearPaqueteEnvio reads, so the index ends up inside the zip.
			FileSystemUtils.copiarFichero(BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator,
											BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator+paquete.getOidPaquete()+File.separator,
											paquete.getOidPaquete() + paquete.getEndFileIndex());
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.createFicheroIndices ", ex);
			throw new BoException("BO_00025 | Error en el proceso de creación del fichero de índices. ", ex);
		}
		LOGGER.info("NuevoEnvioManager.createFicheroIndices -> end");
	}

	/**
	 * Adds numVeces index entries for the i-th document of the package. It works out whether each
	 * entry is a CIF or a citizen identity, the display name, the signature fields and the
	 * sanitized file path. On the first pass it also moves the document, renamed to that sanitized
	 * name, into the zip folder.
	 */
	private void montarFicheroIndices(PaqueteEnvio paquete, String destinatarios, int numVeces, PacketType tipoPack, String documentoSender, String tipoDocumentoSender, String limiteFirmas, String numeroFirmas, Boolean isFirmado, int i) throws UtilsException {
		boolean esCif =false;
		// With destinatarios "1", every pass is a CIF. Otherwise pass 0 is the subscriber (esCif
		// false) and pass 1 is the sender (esCif true).
		for (int vez = 0; vez < numVeces; vez++){ //por cada vuelta de este bucle saldrá un documento
			//con destinatarios "1" siempre es CIF; si no, la primera vuelta es para el suscrito y la segunda para el remitente
			if (destinatarios.equals("1")) {
				esCif = true;
			}
			else {
				if (vez == 0) {
					esCif = false;
				} else {
					esCif = true;
				}
			}
			LOGGER.finer("NuevoEnvioManager.createFicheroIndices -> Se crea el nuevo tipo de documento a añadir");
			// The same document is used on both passes; only the identity placed on the entry
			// differs.
			MPDocumentoPyme docEnv = paquete.getListaDoc().getDocumentoPymeET().get(i);
			DocumentType docTipo = tipoPack.addNewDocument();
			// Defaults to the subscriber's identity; the sender's number and type replace it on
			// the sender pass, and "1" keeps the subscriber's number but relabels it as CIF.
			String numeroDocumento = docEnv.getSusDoc();
			String tipoDocumento = docEnv.getSusTipoDoc().toString();
			//si es remitente metemos sus datos
			if (esCif && !destinatarios.equals("1")){
				numeroDocumento = documentoSender;
				tipoDocumento = tipoDocumentoSender;
			}
			//con destinatarios "1" se mantiene el documento del suscrito pero como CIF
			if (destinatarios.equals("1")) {
				tipoDocumento = Constants.TipoDocumentoIdentidad.CIF.getTipo();
			}
			// CIF identities are written as a bare SendCif value; every other type goes into a
			// SendCiudadano element with its own type and number.
			if (tipoDocumento.equals(Constants.TipoDocumentoIdentidad.CIF.getTipo())) {
				LOGGER.finer("NuevoEnvioManager.createFicheroIndices -> Es un CIF");
				docTipo.addSendCif(numeroDocumento);

			} else {
				LOGGER.finer("NuevoEnvioManager.createFicheroIndices -> Es un DNI, Tarjeta Ciudadano o pasaporte");
				SendCiudadanoType ciudadanoTipo = docTipo.addNewSendCiudadano();
				// NIF maps to X_1, NIE to X_3 and passport to X_4; any other type leaves
				// SendDocIdentType unset while the number is still written.
				if(tipoDocumento.equals(Constants.TipoDocumentoIdentidad.NIF.getTipo().toString())){
					ciudadanoTipo.setSendDocIdentType(
							//DNI/NIF
							TipoDocumentoIdentidad.X_1);
				}
				else if(tipoDocumento.equals(Constants.TipoDocumentoIdentidad.NIE.getTipo().toString())){
					ciudadanoTipo.setSendDocIdentType(
							//NIE
							TipoDocumentoIdentidad.X_3);
					}
				else if(tipoDocumento.equals(Constants.TipoDocumentoIdentidad.PASAPORTE.getTipo().toString())){
					ciudadanoTipo.setSendDocIdentType(
							//Pasaporte
							TipoDocumentoIdentidad.X_4);
				}
					// The identity number is set whichever of the three type checks matched.
					ciudadanoTipo.setSendDocIdentNumber(numeroDocumento);
				//es opcional, solo si esta relleno
				if (MP00dUtils.isFilled(docEnv.getSusFechaNacimiento())) {
					ciudadanoTipo.setSendBirthDayDate(
							docEnv.getSusFechaNacimiento());
				}

			}
			LOGGER.finer("NuevoEnvioManager.createFicheroIndices ->paquete.getCodMaterial(): "+paquete.getCodMaterial());
			// Every entry of the package carries the same material code as its document type.
			docTipo.setSendDocType(
					paquete.getCodMaterial());
			//nombre del documento sin la extensión
			String[] nombre = docEnv.getSusNombreDoc().split("\\.");
			// Drops the text after the last dot and keeps the inner dots: "a.b.pdf" splits into a,
			// b, pdf and becomes "a.b". A name without a dot gives an empty string, because the
			// loop stops before the only part.
			StringBuilder nombreSinExtension = new StringBuilder();
			for (Integer k = 0; k < nombre.length-1; k++ ){
				nombreSinExtension.append(nombre[k]);
				if (k+1 != nombre.length-1){
					nombreSinExtension.append(".");
				}
			}
			// Sender and CIF entries keep the full base name. For a subscriber, the
			// "numeroDocumento_" prefix is removed, for example "X1_informe" with number "X1"
			// becomes "informe". The cut is at the first underscore, so this holds only while the
			// number itself has no underscore.
			if (esCif){
				docTipo.setSendDocName(nombreSinExtension.toString());
			}else if (nombreSinExtension.toString().startsWith(numeroDocumento+"_")){
				//se quita el prefijo "numeroDocumento_" del nombre
				docTipo.setSendDocName(nombreSinExtension.toString().substring(
							nombreSinExtension.indexOf("_")+1,
							nombreSinExtension.length()).toString());
			}else{
				docTipo.setSendDocName(nombreSinExtension.toString());
			}
			// Both page bounds are fixed at "0" on every entry.
			docTipo.setDocUserPageInit(
					"0");
			docTipo.setDocUserPageEnd(
					"0");

			// The file path in the index is the sanitized name, which is also the name the
			// document is moved to, so the index entry and the zip entry match.
			String nuevoNombre = GeneralUtils.getInstance().eliminaCaracteresEspeciales(docEnv.getSusNombreDoc());
			LOGGER.finest("NuevoEnvioManager.createFicheroIndices -> nuevoNombre: " + nuevoNombre);
			docTipo.setSendDocFilePath(nuevoNombre);
			//solo si hay límite de firmas y número de firmas indicado por el usuario
			if ((StringUtils.isNotBlank(limiteFirmas)) && ("S".equals(limiteFirmas)) && StringUtils.isNotBlank(numeroFirmas) && Integer.valueOf(numeroFirmas) > 0){
				// Reached only when limiteFirmas is "S" and numeroFirmas is a positive integer. A
				// non-numeric numeroFirmas makes Integer.valueOf throw, which createFicheroIndices
				// reports as BO_00025.
				LOGGER.finer("NuevoEnvioManager.createFicheroIndices -> nº de firmas requeridas: "+numeroFirmas+". Límite: "+limiteFirmas);
				docTipo.setSendSignatureNumRequired(numeroFirmas);
			}
			// A signed send gets XADES when the package format is "XML"; any other format, null or
			// empty included, gets PDF.
			if (isFirmado){
				if (paquete.getFormato()!=null && !"".equals(paquete.getFormato()) && paquete.getFormato().equals("XML")) {
					docTipo.setSendSignatureType(
							"XADES");
				}else{
					docTipo.setSendSignatureType(
							"PDF");
				}
			}

			//mover el documento al directorio para zipearlo con el nombre sin caracteres especiales
			LOGGER.finer("NuevoEnvioManager.createFicheroIndices ->" +
					" movemos " +
					" el documento al directorio para zipearlo" +
					" si hay que cambiar de nombre lo cambia");
			// The original name is checked against the source folder and the sanitized name
			// against the zip folder before the move, so neither can leave its folder.
			comprobarRutaEnDirectorio(paquete.getPathFichEnvio(), docEnv.getSusNombreDoc());
			comprobarRutaEnDirectorio(BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+
					File.separator+paquete.getOidPaquete(), nuevoNombre);
			// Moved, not copied: only on the first pass, as with destinatarios "2" the second
			// pass indexes the same document.
			if (vez == 0) FileSystemUtils.moverFile(paquete.getPathFichEnvio()+File.separator,
							BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+
									File.separator+paquete.getOidPaquete()+File.separator,
					docEnv.getSusNombreDoc(), nuevoNombre);

		}
	}

	/**
	 * Creates four folders under ASSETS_PAQUETE_ENVIADO: oidPaquete, oidPaquete/oidPaquete for the
	 * zip contents, oidSender, and oidSender/oidEnvio for the outgoing files. oidPaquete and
	 * oidEnvio must already be set, and existing folders are left as they are.
	 */
	private void generarDirectoriosDeTrabajo(PaqueteEnvio paquete) {
		LOGGER.info("NuevoEnvioManager.generarDirsTrabajo -> start");
		//se usa temporalmente ASSETS_PAQUETE_ENVIADO como base y al final se restaura el path original
		String path = paquete.getPathFichEnvio();
		paquete.setPathFichEnvio(BOConstants.ASSETS_PAQUETE_ENVIADO);
		LOGGER.finer("NuevoEnvioManager.generarDirsTrabajo -> generamos dir básico del paquete");
		// mkdirs results are not checked; a folder that could not be created fails later, when a
		// file is saved or moved into it.
		if (!new File(paquete.getPathFichEnvio()+File.separator+paquete.getOidPaquete()).exists()){
			new File(paquete.getPathFichEnvio()+File.separator+paquete.getOidPaquete()).mkdirs();
			LOGGER.finest("NuevoEnvioManager.generarDirsTrabajo -> generado dir básico: "+paquete.getPathFichEnvio()+File.separator+paquete.getOidPaquete());
		}
		LOGGER.finer("NuevoEnvioManager.generarDirsTrabajo -> generamos dir para pdfs e index");
		// This nested folder is what zipearPaqueteEnvio lists, so only files placed directly in it
		// end up in the zip.
		if (!new File(paquete.getPathFichEnvio()+File.separator+paquete.getOidPaquete()+File.separator+paquete.getOidPaquete()).exists()){
			new File(paquete.getPathFichEnvio()+File.separator+paquete.getOidPaquete()+File.separator+paquete.getOidPaquete()).mkdirs();
			LOGGER.finest("NuevoEnvioManager.generarDirsTrabajo -> generado dir para pdfs e index: "+paquete.getPathFichEnvio()+File.separator+paquete.getOidPaquete()+File.separator+paquete.getOidPaquete());
		}
		LOGGER.finer("NuevoEnvioManager.generarDirsTrabajo -> generamos dir del sender");
		if (!new File(paquete.getPathFichEnvio()+File.separator+paquete.getOidSender()).exists()){
			new File(paquete.getPathFichEnvio()+File.separator+paquete.getOidSender()).mkdirs();
			LOGGER.finest("NuevoEnvioManager.generarDirsTrabajo -> generado dir del sender: "+paquete.getPathFichEnvio()+File.separator+paquete.getOidSender());
		}
		LOGGER.finer("NuevoEnvioManager.generarDirsTrabajo ->" +
				"  generamos dir para dejar el paquete de donde se leera para enviar por ejemplo sftp");
		// The zips and logs of all packages of one send share this folder, because oidEnvio is the
		// same for all of them.
		if (!new File(paquete.getPathFichEnvio()+File.separator+paquete.getOidSender()+File.separator+paquete.getOidEnvio()).exists()){
			new File(paquete.getPathFichEnvio()+File.separator+paquete.getOidSender()+File.separator+paquete.getOidEnvio()).mkdirs();
			LOGGER.finest("NuevoEnvioManager.generarDirsTrabajo -> generado dir para dejar el paquete de donde se leera para enviar por ejemplo sftp: "
					+paquete.getPathFichEnvio()+File.separator+paquete.getOidSender()+File.separator+paquete.getOidEnvio());
		}
		// Restoring the original value matters: montarFicheroIndices later moves documents out of
		// this source folder.
		paquete.setPathFichEnvio(path);
		LOGGER.info("NuevoEnvioManager.generarDirsTrabajo -> end");
	}

	/**
	 * Copies the send's shared settings onto a new PaqueteEnvio: flags, suffixes, source folder,
	 * OIDs, recipient and sender data, and signature settings. The package OID and the document
	 * list are left for the caller's loop.
	 */
	private PaqueteEnvio cargarPaquete(MPNuevoEnvioPyme nuevoEnvioPyme, String oidEnvio, String formato) {
		LOGGER.info("NuevoEnvioManager.cargarPaquete -> start");
		PaqueteEnvio paquete = new PaqueteEnvio();

    	paquete.setNotificacion(nuevoEnvioPyme.isNotificacion());
		paquete.setCodMaterial(nuevoEnvioPyme.getMaterial().getCodMaterial());
		//ubicación de la carpeta de origen, donde están los ficheros que se deben zipear
    	paquete.setPathFichEnvio(nuevoEnvioPyme.getPathEnvio().getPathFichero().toString());
    	// The version is used only in the Pyme element that createFicheroLog adds for pack-Pyme
    	// sends.
    	paquete.setVersion(nuevoEnvioPyme.getVersionPyme());
    	//sufijos de los ficheros de log, zip e índices
    	paquete.setEndFileLog(nuevoEnvioPyme.getConfEnvio().getEndFileLog());
    	paquete.setEndFileZip(nuevoEnvioPyme.getConfEnvio().getEndFileZip());
    	paquete.setEndFileIndex(nuevoEnvioPyme.getConfEnvio().getEndFileIndex());
    	paquete.setEsEnvioPackPyme(nuevoEnvioPyme.getConfEnvio().isEsEnvioPackPyme());
    	paquete.setFechaPub(nuevoEnvioPyme.getSendPublishDate());
    	paquete.setModoIntegracion(nuevoEnvioPyme.getConfEnvio().getModoIntegracion());
    	paquete.setPrioridadDoc(nuevoEnvioPyme.getConfEnvio().getPrioridadDoc());
    	paquete.setTipoCompresion(nuevoEnvioPyme.getConfEnvio().getTipoCompresion());
    	paquete.setTipoDocumento(nuevoEnvioPyme.getConfEnvio().getTipoDocumento());
    	paquete.setPorcError(nuevoEnvioPyme.getConfEnvio().getPorcError());
		// oidEnvio and oidSender fix the output folder ASSETS_PAQUETE_ENVIADO/oidSender/oidEnvio
		// that every package of the send writes to.
		paquete.setOidEnvio(oidEnvio);
		paquete.setOidSender(nuevoEnvioPyme.getEmisorOID());
		paquete.setOidParent(nuevoEnvioPyme.getOIDParent());
		paquete.setFormato(formato);


		// The publish date gets a fixed midnight time appended in ISO style, giving the form
		// dateT00:00:00 that createFicheroLog writes.
		StringBuilder sHoyDate = new StringBuilder();
		sHoyDate.append(paquete.getFechaPub());
		sHoyDate.append("T00:00:00");
		paquete.setFechaPub(sHoyDate.toString());

		//añadimos datos del Remitente y para los destinatarios
		paquete.setDestinatarios(nuevoEnvioPyme.getDestinatarios());
		paquete.setDocumentoSender(nuevoEnvioPyme.getDocumentoSender());
		// The sender type is copied only when present, as its string form, because
		// createFicheroIndices compares it as a string.
		if (null != nuevoEnvioPyme.getTipoDocumentoSender()) {
			paquete.setTipoDocumentoSender(nuevoEnvioPyme.getTipoDocumentoSender().toString());
		}
		//añadimos el tema de firmas y limite de firmas de los documentos de la lista
		paquete.setNumeroFirmas(nuevoEnvioPyme.getNumFirmas());
		paquete.setFirmado(nuevoEnvioPyme.isFirmado());
		paquete.setLimiteFirmas(nuevoEnvioPyme.getLimiteFirmas());
		LOGGER.info("NuevoEnvioManager.cargarPaquete -> end");
		return paquete;
	}

	/**
	 * Only the fields the Metabox path needs: the zip suffix, flags, the configuration values,
	 * OIDs, the format and the publish date. The source folder, the log and index suffixes and the
	 * recipient data stay unset.
	 */
	private PaqueteEnvio cargarPaqueteMetabox(MPNuevoEnvioPyme nuevoEnvioPyme, String oidEnvio, String formato) {
		LOGGER.info("NuevoEnvioManager.cargarPaquete -> start");
		PaqueteEnvio paquete = new PaqueteEnvio();

		paquete.setNotificacion(nuevoEnvioPyme.isNotificacion());
		paquete.setVersion(nuevoEnvioPyme.getVersionPyme());
		paquete.setEndFileZip(nuevoEnvioPyme.getConfEnvio().getEndFileZip());
		paquete.setEsEnvioPackPyme(nuevoEnvioPyme.getConfEnvio().isEsEnvioPackPyme());
		paquete.setFechaPub(nuevoEnvioPyme.getSendPublishDate());
		paquete.setModoIntegracion(nuevoEnvioPyme.getConfEnvio().getModoIntegracion());
		paquete.setPrioridadDoc(nuevoEnvioPyme.getConfEnvio().getPrioridadDoc());
		paquete.setTipoCompresion(nuevoEnvioPyme.getConfEnvio().getTipoCompresion());
		paquete.setTipoDocumento(nuevoEnvioPyme.getConfEnvio().getTipoDocumento());
		paquete.setPorcError(nuevoEnvioPyme.getConfEnvio().getPorcError());
		paquete.setOidEnvio(oidEnvio);
		paquete.setOidSender(nuevoEnvioPyme.getEmisorOID());
		paquete.setFormato(formato);
		StringBuilder sHoyDate = new StringBuilder();
		sHoyDate.append(paquete.getFechaPub());
		sHoyDate.append("T00:00:00");
		paquete.setFechaPub(sHoyDate.toString());


		LOGGER.info("NuevoEnvioManager.cargarPaquete -> end");
		return paquete;
	}


	/**
	 * Parses with a new SimpleDateFormat per call, so no formatter state is shared between
	 * threads. A null input and any text that does not parse both return null instead of throwing.
	 */
	public static java.sql.Timestamp string2Timestamp(String dateString, String format) {
		if (dateString == null) {
			return null;
		}
		try {
			DateFormat dateFormat = new SimpleDateFormat(format);
			// Strict parsing rejects out-of-range fields such as month 13 or day 31 in a 30-day
			// month, instead of rolling them into the next month.
			dateFormat.setLenient(false);
			java.util.Date timeDate = dateFormat.parse(dateString);

			return new java.sql.Timestamp(timeDate.getTime());
		} catch (ParseException pe) {
			return null;
		}
	}

	/**
	 * Formats with a new SimpleDateFormat per call, so no formatter is shared between threads.
	 */
	public static String timestamp2String(Timestamp date, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}

	/**
	 * genera el oid base del paquete: oid del emisor seguido de la fecha
	 */
	private String generarOidPaquete(MPNuevoEnvioPyme nuevoEnvioPyme, String dateStr) throws BoException {
		// Example: sender OID "E1" and date digits D give "E1D"; the caller has already removed
		// the slashes from the date.
		StringBuilder oidPaquete = new StringBuilder();
		//oidEmisor
		oidPaquete.append(nuevoEnvioPyme.getEmisorOID());
		oidPaquete.append(dateStr);
		LOGGER.finest("NuevoEnvioManager.generarOidPaquete -> oidPaquete: "+oidPaquete.toString());
		return oidPaquete.toString();
	}

	/**
	 * obtiene el oid de envio añadiendo la hora actual (HHmmss) al oid recibido
	 */
	private String obtenerOidEnvio(String oidPaquete) {
		// Reads the current time again, separately from the date used for the base, and appends
		// hour, minute and second as two digits each.
		Date date = Calendar.getInstance().getTime();
		StringBuilder buffer=new StringBuilder(oidPaquete);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Example: 9:05:07 formats as " 9", " 5" and " 7", and after the spaces become zeros it
		// appends "090507".
		buffer.append(String.format(FORMATO_FECHA, calendar.get(Calendar.HOUR_OF_DAY)).replace(' ', '0'));
		buffer.append(String.format(FORMATO_FECHA, calendar.get(Calendar.MINUTE)).replace(' ', '0'));
		buffer.append(String.format(FORMATO_FECHA, calendar.get(Calendar.SECOND)).replace(' ', '0'));
		LOGGER.finest("NuevoEnvioManager.obtenerOidEnvio -> oidEnvio: " + buffer.toString());
		return buffer.toString();
	}

	/**
	 * Checks host, local folder, remote folder, port, user and password in that order. The first
	 * missing value throws BO_00020 naming that field. Blank means null, empty or whitespace only,
	 * and the port only needs to be non-null.
	 */
	private void validarMPFtp(MPFtp mpFtp) throws BoException {
		LOGGER.info("NuevoEnvioManager.validarMPFtp -> start");
		if (StringUtils.isBlank(mpFtp.getFTPHost())) {
			LOGGER.severe("NuevoEnvioManager.validarMPFtp -> mpFtp.getFTPHost() == null");
			lanzarBoException("FTPHost");
		}
		if (StringUtils.isBlank(mpFtp.getFTPLocalDirectory())) {
			LOGGER.severe("NuevoEnvioManager.validarMPFtp -> mpFtp.getFTPLocalDirectory() == null");
			lanzarBoException("FTPLocalDirectory");
		}
		if (StringUtils.isBlank(mpFtp.getFTPRemoteDirectory())) {
			LOGGER.severe("NuevoEnvioManager.validarMPFtp -> mpFtp.getFTPRemoteDirectory() == null");
			lanzarBoException("FTPRemoteDirectory");
		}
		if (null == mpFtp.getFTPPort()) {
			LOGGER.severe("NuevoEnvioManager.validarMPFtp -> mpFtp.getFTPPort() == null");
			lanzarBoException("getFTPPort");
		}
		if (StringUtils.isBlank(mpFtp.getFTPUser())) {
			LOGGER.severe("NuevoEnvioManager.validarMPFtp -> mpFtp.getFTPUser() == null");
			lanzarBoException("FTPUser");
		}
		if (StringUtils.isBlank(mpFtp.getFTPPasswd())) {
			LOGGER.severe("NuevoEnvioManager.validarMPFtp -> mpFtp.getFTPPasswd() == null");
			lanzarBoException("FTPPasswd");
		}
		LOGGER.info("NuevoEnvioManager.validarMPFtp -> end");
	}

	/**
	 * Always throws, so code placed after a call to it is not reached when the check fails.
	 */
	private void lanzarBoException(String message) throws BoException {
		throw new BoException("BO_00020 | El objeto recibido está vacío o incompleto: " + message);
	}

	/**
	 * Comprueba que el nombre de fichero, resuelto sobre el directorio base, queda dentro de dicho directorio.
	 */
	private static void comprobarRutaEnDirectorio(String base, String nombre) throws UtilsException {
		// With a null folder or a null name there is nothing to check, and the method returns
		// without error.
		if (base == null || nombre == null) {
			return;
		}
		try {
			// Both paths are made absolute and normalized, so "." and ".." segments are resolved
			// before the comparison.
			Path dir = Paths.get(base).toAbsolutePath().normalize();
			Path destino = dir.resolve(nombre).normalize();
			// Path.startsWith compares whole name elements, so "/w2/x" is outside "/w". Examples
			// with base "/w": "../x" gives "/x" and is rejected, "." gives "/w" itself and is
			// rejected, "sub/a.pdf" is accepted, and an absolute name resolves to itself and is
			// rejected.
			if (!destino.startsWith(dir) || destino.equals(dir)) {
				throw new UtilsException("BO_00021 | El nombre del documento no es válido: " + nombre);
			}
		} catch (InvalidPathException e) {
			// Names the platform cannot turn into a path, for example one containing a NUL
			// character, are reported with the same BO_00021 code.
			throw new UtilsException("BO_00021 | El nombre del documento no es válido: " + nombre);
		}
	}

	/**
	 * Runs the field checks in a fixed order, and the first failure throws. The order matters:
	 * validarDocumentos must pass before the per-document loop can read the list.
	 */
	private void validarNuevoEnvioPyme(MPNuevoEnvioPyme nuevoEnvioPyme, boolean esDifusion) throws BoException, UtilsException {
		LOGGER.info("NuevoEnvioManager.validarMPNuevoEnvioPyme -> start");
		// A null request is reported with BO_00020 and a NullPointerException as its cause, before
		// any field is read.
		if (null == nuevoEnvioPyme) {
			throw new BoException("BO_00020 | El objeto recibido está vacío o" +
					" incompleto: " + MPAplicacionPyme.class.getName(),
					new NullPointerException());
		}
		validarEmisorOID(nuevoEnvioPyme);
		validarMaterial(nuevoEnvioPyme);
		validarVersion(nuevoEnvioPyme);
		validarClaveEncriptado(nuevoEnvioPyme);
		validarDocumentos(nuevoEnvioPyme);
		validarConfEnvio(nuevoEnvioPyme);
		// Diffusion requests skip the per-document checks; their index entries take identity data
		// from the subscribers instead.
		if (!esDifusion){
			//se valida cada documento de la lista
			for (MPDocumentoPyme documento : nuevoEnvioPyme.getListDocumentoPymeET().getDocumentoPymeET()){
				validarSuscrito(documento);
			}
		}
		LOGGER.info("NuevoEnvioManager.validarMPNuevoEnvioPyme -> end");
	}

	/**
	 * A document needs a non-blank name, identity number and identity type, and the type must be a
	 * whole number from 1 to 4.
	 */
	private void validarSuscrito(MPDocumentoPyme documento) throws BoException, UtilsException {
		if (StringUtils.isBlank(documento.getSusNombreDoc())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> documento.getSusNombreDoc() == null. Documento: "+ETUtils.getInstance().getJaxbObjectStr(documento));
			lanzarBoException("documento.getSusNombreDoc()");
		}
		if (StringUtils.isBlank(documento.getSusDoc())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> documento.getSusDoc() == null. Documento: "+ETUtils.getInstance().getJaxbObjectStr(documento));
			lanzarBoException("documento.getSusDoc()");
		}
		if (StringUtils.isBlank(documento.getSusTipoDoc())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> documento.getSusTipoDoc() == null. Documento: "+ETUtils.getInstance().getJaxbObjectStr(documento));
			lanzarBoException("documento.getSusTipoDoc()");
		}
		// Text that is not a number makes parseInt throw a NumberFormatException, which the
		// calling crearPaquetes method reports as BO_00023.
		int susTipoDoc = Integer.parseInt(documento.getSusTipoDoc());
		if (susTipoDoc < 1 || susTipoDoc > 4) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> documento.getSusTipoDoc() es incorrecto. Documento: "+ETUtils.getInstance().getJaxbObjectStr(documento));
			throw new BoException(String.format("BO_00022 | El campo %s está fuera de rango.", "documento.getSusTipoDoc()"));
		}
	}

	/**
	 * Requires the configuration block and non-blank log, zip and index suffixes, integration
	 * mode, compression type, document type and priority. The error percentage is optional, but
	 * when present it must lie within 0–100.
	 */
	private void validarConfEnvio(MPNuevoEnvioPyme nuevoEnvioPyme) throws BoException {
		if (null == nuevoEnvioPyme.getConfEnvio()) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getConfEnvio() == null");
			lanzarBoException("confEnvio");
		}
		if (StringUtils.isBlank(nuevoEnvioPyme.getConfEnvio().getEndFileLog())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getConfEnvio().getEndFileLog() == null");
			lanzarBoException("confEnvio().getEndFileLog()");
		}
		if (StringUtils.isBlank(nuevoEnvioPyme.getConfEnvio().getEndFileZip())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getConfEnvio().getEndFileZip() == null");
			lanzarBoException("confEnvio().getEndFileZip()");
		}
		if (StringUtils.isBlank(nuevoEnvioPyme.getConfEnvio().getEndFileIndex())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getConfEnvio().getEndFileIndex() == null");
			lanzarBoException("confEnvio().getEndFileIndex()");
		}
		if (StringUtils.isBlank(nuevoEnvioPyme.getConfEnvio().getModoIntegracion())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getConfEnvio().getModoIntegracion() == null");
			lanzarBoException("confEnvio().getModoIntegracion()");
		}
		if (StringUtils.isBlank(nuevoEnvioPyme.getConfEnvio().getTipoCompresion())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getConfEnvio().getTipoCompresion() == null");
			lanzarBoException("confEnvio().getTipoCompresion()");
		}
		if (StringUtils.isBlank(nuevoEnvioPyme.getConfEnvio().getTipoDocumento())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getConfEnvio().getTipoDocumento() == null");
			lanzarBoException("confEnvio().getTipoDocumento()");
		}
		if (StringUtils.isBlank(nuevoEnvioPyme.getConfEnvio().getPrioridadDoc())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getConfEnvio().getPrioridadDoc() == null");
			lanzarBoException("confEnvio().getPrioridadDoc()");
		}
		if (null != nuevoEnvioPyme.getConfEnvio().getPorcError())
			if ((BigInteger.ZERO.compareTo(nuevoEnvioPyme.getConfEnvio().getPorcError()) > 0) || (BigInteger.valueOf(100).compareTo(nuevoEnvioPyme.getConfEnvio().getPorcError()) < 0)) {
				// The bounds are inclusive: 0 and 100 pass, while -1 fails the first comparison
				// and 101 fails the second with BO_00022.
				LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getConfEnvio().getPorcError() debe estar entre 0 y 100");
				throw new BoException(String.format("BO_00022 | El campo %s está fuera de rango.", "nuevoEnvioPymeET.getConfEnvio().getPorcError()"));
			}
	}

	/**
	 * Both the wrapper and the inner list must be present, and the list must hold at least one
	 * document; otherwise BO_00020 is thrown.
	 */
	private void validarDocumentos(MPNuevoEnvioPyme nuevoEnvioPyme) throws BoException {
		if (null != nuevoEnvioPyme.getListDocumentoPymeET()) {
			if ((null == nuevoEnvioPyme.getListDocumentoPymeET().getDocumentoPymeET()) ||
					(nuevoEnvioPyme.getListDocumentoPymeET().getDocumentoPymeET().isEmpty())) {
				LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getListDocumentoPymeET().getDocumentoPymeET() == null || empty");
				lanzarBoException("listDocumentoPymeET");
			}
		} else {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getListDocumentoPymeET() == null");
			lanzarBoException("listDocumentoPymeET");
		}
	}

	private void validarClaveEncriptado(MPNuevoEnvioPyme nuevoEnvioPyme) throws BoException {
		if (StringUtils.isBlank(nuevoEnvioPyme.getClaveEncriptado())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getClaveEncriptado() == null");
			lanzarBoException("claveEncriptado");
		}
	}

	private void validarVersion(MPNuevoEnvioPyme nuevoEnvioPyme) throws BoException {
		if (StringUtils.isBlank(nuevoEnvioPyme.getVersionPyme())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getVersionPyme() == null");
			lanzarBoException("versionPyme");
		}
	}

	private void validarMaterial(MPNuevoEnvioPyme nuevoEnvioPyme) throws BoException {
		if (null != nuevoEnvioPyme.getMaterial()) {
			if (StringUtils.isBlank(nuevoEnvioPyme.getMaterial().getCodMaterial())) {
				LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getMaterial().getCodMaterial() == null");
				lanzarBoException("codMaterial");
			}
		} else {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getMaterial() == null");
			lanzarBoException("material");
		}
	}

	private void validarEmisorOID(MPNuevoEnvioPyme nuevoEnvioPyme) throws BoException {
		if (StringUtils.isBlank(nuevoEnvioPyme.getEmisorOID())) {
			LOGGER.severe("NuevoEnvioManager.validarMPNuevoEnvioPyme -> nuevoEnvioPymeET.getEmisorOID() == null");
			lanzarBoException("emisorOID");
		}
	}

	/**
	 * A lighter check for Metabox requests: sender OID, version, encryption key and configuration.
	 * There is no material or document list to validate on this path.
	 */
	private void validarNuevoEnvioMetabox(MPNuevoEnvioPyme nuevoEnvioPyme) throws BoException, UtilsException {
		LOGGER.info("NuevoEnvioManager.validarMPNuevoEnvioPyme -> start");
		if (null == nuevoEnvioPyme) {
			throw new BoException("BO_00020 | El objeto recibido está vacío o" +
					" incompleto: " + MPAplicacionPyme.class.getName(),
					new NullPointerException());
		}
		validarEmisorOID(nuevoEnvioPyme);
		validarVersion(nuevoEnvioPyme);
		validarClaveEncriptado(nuevoEnvioPyme);
		validarConfEnvio(nuevoEnvioPyme);
		LOGGER.info("NuevoEnvioManager.validarMPNuevoEnvioPyme -> end");
	}

	/**
	 * Diffusion overload of generarPaquete: packages are built with one index entry per subscriber
	 * for each document. Connection setup, validation, storage on the request and error mapping
	 * are the same as in the normal generarPaquete.
	 */
	public EnvioDocumento generarPaquete(MPAplicacionPyme aplicacionPyme, EnvioDocumento envioDocumento, String formato, List<Suscriptor> listaSuscriptores) throws BoException {
		LOGGER.info("NuevoEnvioManager.generarPaquete -> start");
		try {
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> se procede a crear los paquetes de envío en la entidad MPFtp");
			//1. Genera los paquetes de difusión + ficheros log e índices en los directorios locales
			MPFtp mpFtp = crearPaquetesEnvioDifusion(aplicacionPyme.getNuevoEnvioPymeET(),
									formato, listaSuscriptores);
			// The last folder segment is oidEnvio, which becomes the package name returned to the
			// caller.
			String directorio = mpFtp.getFTPLocalDirectory();
			String[] pathDir = null;
			if (org.apache.commons.lang.SystemUtils.IS_OS_WINDOWS){
				pathDir = directorio.split("\\\\");
			} else {
				pathDir = directorio.split("/");
			}
			//nombre del directorio del envío
			envioDocumento.setNomPaquete(pathDir[pathDir.length-1]);

			mpFtp.setFTPRemoteDirectory(PropertiesReader.getInstance().getPropertyAsString(BOConstants.NET_REMOTEFOLDER));
			mpFtp.setFTPHost(aplicacionPyme.getConfiguracionPymeET().getSftpPyme().getSftpIP());
			mpFtp.setFTPPort(PropertiesReader.getInstance().getPropertyAsInteger(BOConstants.NET_PORT));
			mpFtp.setFTPUser(aplicacionPyme.getConfiguracionPymeET().getSftpPyme().getSftpUsuario());
			//la contraseña sftp se guarda cifrada y se descifra con el OID del sender
			mpFtp.setFTPPasswd(EncryptionUtils.getInstance().decrypt(aplicacionPyme.getConfiguracionPymeET().getSftpPyme().getSftpContrasena(),
					aplicacionPyme.getConfiguracionPymeET().getSenderOID()));

			//despues validar esa información sftp y a la ET
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> validamos entidad MPFtp");
			validarMPFtp(mpFtp);
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> se añade la entidad MPFtp a aplicacionPyme");
			aplicacionPyme.getNuevoEnvioPymeET().setEnvioFtpET(mpFtp);
			LOGGER.fine("NuevoEnvioManager.generarPaquete -> se añade la lista de paquetes enviados con la info proporcionada por la ET de envioFTP" );
			aplicacionPyme.getNuevoEnvioPymeET().setListPaquetePymeET(mpFtp.getListPaquetePymeET());


		}catch(MaxBytesExceededException e){
			LOGGER.log(Level.FINE, "EXCEPCIÓN en NuevoEnvioManager.zipearPaqueteEnvio ", e);
			throw new MaxBytesExceededException("BO_00040 | Con los documentos seleccionados el zip generado excedería su tamaño máximo.");
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.generarPaquete ", e);
			throw new BoException("BO_00023 | Error al generar los paquetes para su envío. ", e);
		}
		LOGGER.info("NuevoEnvioManager.generarPaquete -> end");
		return envioDocumento;
	}

	/**
	 * Same package split and file sequence as crearPaquetesEnvio. The difference is that
	 * validation skips the per-document checks and the index is built from listaSuscriptores, so
	 * the subscriber identities replace those of the documents.
	 */
	private MPFtp crearPaquetesEnvioDifusion(MPNuevoEnvioPyme nuevoEnvioPyme, String formato, List<Suscriptor> listaSuscriptores) throws BoException {
		LOGGER.info("NuevoEnvioManager.crearPaquetesEnvio -> start");
		MPFtp mpFtp = new MPFtp();
		try {
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> validamos la entidad recibida");
			// true skips validarSuscrito, because diffusion documents need not carry their own
			// identity data.
			validarNuevoEnvioPyme(nuevoEnvioPyme, true);
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> entidad OK");

			//proximo paso es generar manualmente el OID de Paquete y envio
			String dateStr = DateUtils.getInstance().obtenerFechaHoy("en");
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> generamos OID de Paquete sin el contador de envío");
			String oidBase = generarOidPaquete(nuevoEnvioPyme,dateStr.replace("/", ""));
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> generamosel OID de envío con contador");
			String oidEnvio = obtenerOidEnvio(oidBase);

			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> Tratamiento de la lista de documentos para crear el fichero de índices");
			//logica para determinar los paquetes
			// recogemos la lista de documentos
			MPListDocumentoPyme listDocumentPyme = nuevoEnvioPyme.getListDocumentoPymeET();
			Integer numMaxDocPaquete = nuevoEnvioPyme.getConfEnvio().getNumMaxDocPaq().intValue();
			Integer numTotDoc = listDocumentPyme.getDocumentoPymeET().size();
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> " +
					"Cálculo para contabilizar los paquetes a crear " +
					"Se envían máximo "+numMaxDocPaquete+" docs por paquete y " +
					"hay "+numTotDoc+" documentos");
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> Se rellena los datos comunes de todos los paquetes de este envío");
			// The same cargarPaquete as the normal path, so the suffixes, flags and signature
			// settings are identical.
			PaqueteEnvio paquete = cargarPaquete(nuevoEnvioPyme, oidEnvio, formato);
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> Se recorren los documentos por paquete ");
			MPListPaquetePyme listPaquetePyme = new MPListPaquetePyme();
			Integer nContEnvPaq = 0;	//documentos ya colocados en algún paquete
			int contadorPartes = 1;
			while (nContEnvPaq < numTotDoc){	//se crean tantos paquetes como sea necesario
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> Generar Paquete con lista como máximo de nº max. documentos por paquete --> "+numMaxDocPaquete);
				Integer nContDoc = 0;	//a iterar para rellenar la lista del paquete
				MPListDocumentoPyme listDocTratar = new MPListDocumentoPyme();	//lista con los documentos de este paquete
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> Se van añadiendo docs a la lista");
				while (nContDoc < numMaxDocPaquete && nContEnvPaq < numTotDoc ){
					//añadir el documento con el indice correspondiente
					listDocTratar.getDocumentoPymeET().add(listDocumentPyme.getDocumentoPymeET().get(nContEnvPaq));
					//incrementar los dos índices para indicar que se ha colocado ese documento en el paquete
					nContEnvPaq++;
					nContDoc++;
				}
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> lista con documentos del paquete añadidos");
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se genera del contador para el oid del paquete");
				GeneralUtils.getInstance().sleep(1000);
				paquete.setOidPaquete(oidEnvio+contadorPartes);
				contadorPartes++;
				paquete.setListaDoc(listDocTratar);	//la lista exacta del paquete en cuestión

				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se generan los directorios de trabajo");
				generarDirectoriosDeTrabajo(paquete);
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se crean el fichero de índices");
				// The subscriber list is passed along so that every document is indexed once per
				// subscriber.
				createFicheroIndices(paquete, listaSuscriptores);
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se crean el fichero de logs");
				createFicheroLog(paquete);
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se zipean documentos y fichero de índices");
				zipearPaqueteEnvio(paquete);
				//ahora se borra la carpeta donde se guardaron los ficheros para crear el zip
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se borra el directorio auxiliar "
						+" para crear el paquete");
				FileSystemUtils.eliminarRecursivo(Paths.get(BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()));
				//se añade a la lista de MPPaquetePyme:
				//<MPPaquetePyme> <OIDPAQUETE> <NOTIFICADO> <FECHAENVIO> <OIDENVIO>
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se añade a la lista de paquetes el paquete recien creado");
				MPPaquetePyme nuevoPaqEnv = new MPPaquetePyme();
				nuevoPaqEnv.setOidPaquete(paquete.getOidPaquete());
				nuevoPaqEnv.setNotificado(paquete.isNotificacion());
				nuevoPaqEnv.setFechaEnvio(dateStr.replace("/", "-"));
				nuevoPaqEnv.setOIDEnvio(paquete.getOidEnvio());
				listPaquetePyme.getPaquetePymeET().add(nuevoPaqEnv);
				//se añade el par de nombres de ficheros log y zip a enviar a la lista de pares
				LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se añade el par de nombres de ficheros log y zip a enviar a la lista de pares");
				MPFtpFiles filesFTP= new MPFtpFiles();
				filesFTP.setFTPLogFile(paquete.getNomFileLog());
				filesFTP.setFTPZipFile(paquete.getNomFileZip());
				mpFtp.getFTPFilesET().add(filesFTP);
			}
			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se añade la lista de paquetes al objeto mpFtp");
			mpFtp.setListPaquetePymeET(listPaquetePyme);

			LOGGER.finer("NuevoEnvioManager.crearPaquetesEnvio -> se establece el directorio local FTP");
			//ASSETS_PAQUETE_ENVIADO/oidSender/oidEnvio
			StringBuilder sDir = new StringBuilder();
			sDir.append(BOConstants.ASSETS_PAQUETE_ENVIADO);
			sDir.append(File.separator);
			sDir.append(paquete.getOidSender());
			sDir.append(File.separator);
			sDir.append(paquete.getOidEnvio());
			mpFtp.setFTPLocalDirectory(sDir.toString());
			LOGGER.finest("NuevoEnvioManager.crearPaquetesEnvio -> mpFtp: "+ETUtils.getInstance().getJaxbObjectStr(mpFtp));
		}catch(MaxBytesExceededException e){
			LOGGER.log(Level.FINE, "EXCEPCIÓN en NuevoEnvioManager.zipearPaqueteEnvio ", e);
			throw new MaxBytesExceededException("BO_00040 | Con los documentos seleccionados el zip generado excedería su tamaño máximo.");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.crearPaquetesEnvio ", e);
			throw new BoException("BO_00023 | Error al generar los paquetes para su envío. ", e);
		}
		LOGGER.info("NuevoEnvioManager.crearPaquetesEnvio -> end");
		return mpFtp;
	}

	/**
	 * Same notification, save and copy steps as the other createFicheroIndices, but each
	 * document's entries come from montarFicheroIndicesDifusion, one per subscriber. Any failure
	 * becomes BO_00025.
	 */
	private void createFicheroIndices(PaqueteEnvio paquete, List<Suscriptor> listaSuscriptores) throws BoException {
		LOGGER.info("NuevoEnvioManager.createFicheroIndices -> start");
		try {
			MPINDEXDOCTYPEDocument doc = MPINDEXDOCTYPEDocument.Factory.newInstance();
			MPINDEXDOCTYPEType ficheroInd = doc.addNewMPINDEXDOCTYPE();
			PacketType tipoPack = ficheroInd.addNewPacket();
			//notificación
			if (paquete.isNotificacion()){
				ficheroInd.setSendNotification(SendNotificacion.S);
			}else{
				ficheroInd.setSendNotification(SendNotificacion.N);
			}

			//datos IDs; si hay documento del remitente se trata como CIF
			String tipoDocumentoSender = paquete.getTipoDocumentoSender();
			String documentoSender = paquete.getDocumentoSender();
			// The sender type is forced to CIF when a sender document is present, as on the normal
			// path.
			if (documentoSender != null && !"".equals(documentoSender))
				tipoDocumentoSender = Constants.TipoDocumentoIdentidad.CIF.getTipo();

			String destinatarios = paquete.getDestinatarios();
			String numeroFirmas = paquete.getNumeroFirmas();
			Boolean isFirmado = paquete.getFirmado();
			String limiteFirmas = paquete.getLimiteFirmas();
			LOGGER.finer("NuevoEnvioManager.createFicheroIndices -> recorremos los documentos");
			for (int i = 0; i < paquete.getListaDoc().getDocumentoPymeET().size(); i++) {
				int numVeces = 1;
				if (destinatarios.equals("2")) {
					numVeces = 2;
				}
				// For each document the subscriber entries are added in list order, so the index
				// lists document 1 for every subscriber, then document 2, and so on.
				montarFicheroIndicesDifusion(paquete, destinatarios, numVeces, tipoPack, documentoSender, tipoDocumentoSender,
								limiteFirmas, numeroFirmas, isFirmado, i,listaSuscriptores);
			}
			String fileName =
					paquete.getOidPaquete()+ paquete.getEndFileIndex();
			String path=
					BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator+paquete.getOidPaquete()+paquete.getEndFileIndex();
			LOGGER.finest("NuevoEnvioManager.createFicheroIndices -> se guarda el fichero "+fileName+" en: "+path);
			XmlOptions opt = new XmlOptions();
			opt.setSaveCDataEntityCountThreshold(-1);
			opt.setSaveCDataLengthThreshold(0);
			doc.save(new File(
							path),opt);
			LOGGER.finest("Desde: "+BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator);
			LOGGER.finest("Hasta: "+BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator+paquete.getOidPaquete()+File.separator);
			LOGGER.finest("Fichero:"+paquete.getOidPaquete() + paquete.getEndFileIndex());
			FileSystemUtils.copiarFichero(BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator,
					BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+File.separator+paquete.getOidPaquete()+File.separator,
					paquete.getOidPaquete() + paquete.getEndFileIndex());
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "EXCEPCIÓN en NuevoEnvioManager.createFicheroIndices ", ex);
			throw new BoException("BO_00025 | Error en el proceso de creación del fichero de índices. ", ex);
		}
		LOGGER.info("NuevoEnvioManager.createFicheroIndices -> end");
	}

	/**
	 * For the i-th document, adds one index entry per subscriber with that subscriber's identity,
	 * the material code, the name without extension, the sanitized file path and the signature
	 * fields. The document itself is moved once into the zip folder. An empty subscriber list adds
	 * no entry and does not move the document.
	 */
	private void montarFicheroIndicesDifusion(PaqueteEnvio paquete, String destinatarios, int numVeces, PacketType tipoPack, String documentoSender,
			String tipoDocumentoSender, String limiteFirmas, String numeroFirmas, Boolean isFirmado, int i, List<Suscriptor> listaSuscriptores)
			throws UtilsException {
				LOGGER.finer("NuevoEnvioManager.createFicheroIndices -> Se crea el nuevo tipo de documento a añadir");
				// The document is read once and shared by all of its subscriber entries.
				MPDocumentoPyme docEnv = paquete.getListaDoc().getDocumentoPymeET().get(i);
				//en difusión el mismo documento se indexa una vez por cada suscriptor
				for(Suscriptor sucriptor:listaSuscriptores){

					// Each subscriber gets a new entry under the same packet, and every one of
					// those entries points to the same file.
					DocumentType docTipo = tipoPack.addNewDocument();
					String numeroDocumento = "";
					String tipoDocumento = "";
					numeroDocumento = sucriptor.getNumDocumento();
					tipoDocumento = sucriptor.getTipoDocumento().toString();

					// Subscribers that are not CIF are typed by their own document type (1 NIF, 3 NIE, 4 pasaporte).
					if (tipoDocumento.equals(Constants.TipoDocumentoIdentidad.CIF.getTipo())) {
						LOGGER.finer("NuevoEnvioManager.createFicheroIndices -> Es un CIF");
						docTipo.addSendCif(numeroDocumento);

					} else {
						LOGGER.finer("NuevoEnvioManager.createFicheroIndices -> Es un DNI, Tarjeta Ciudadano o pasaporte");
						SendCiudadanoType ciudadanoTipo = docTipo.addNewSendCiudadano();
						// The subscriber's type string is mapped directly to the enumeration value
						// with the same text.
						ciudadanoTipo.setSendDocIdentType(TipoDocumentoIdentidad.Enum.forString(tipoDocumento));
						ciudadanoTipo.setSendDocIdentNumber(numeroDocumento);
					}
					LOGGER.finer("NuevoEnvioManager.createFicheroIndices ->paquete.getCodMaterial(): "+paquete.getCodMaterial());
					docTipo.setSendDocType(
							paquete.getCodMaterial());
					//nombre del documento sin la extensión
					String nombreConExtension = docEnv.getSusNombreDoc();
					StringBuilder nuevoSinExtension = new StringBuilder();
					// A name must be non-blank and longer than four characters; otherwise
					// UtilsException BO_00025 is thrown, and createFicheroIndices wraps it.
					if(nombreConExtension != null && StringUtils.isNotBlank(nombreConExtension)){
						if(nombreConExtension.length()>4){
							// Cuts at the last dot: "acta.final.pdf" gives "acta.final", and
							// "a.pdf" (five characters) gives "a".
							nuevoSinExtension.append(nombreConExtension.substring(0,nombreConExtension.lastIndexOf(".")));
							docTipo.setSendDocName(nuevoSinExtension.toString());
							// The sanitized name is used for the index file path and as the move
							// target, so the index entry matches the zip entry.
							String nombreConExtSinCarExp = GeneralUtils.getInstance().eliminaCaracteresEspeciales(docEnv.getSusNombreDoc());
							LOGGER.finest("NuevoEnvioManager.createFicheroIndices Difusion-> nuevoNombre: " + nombreConExtSinCarExp);
							docTipo.setSendDocFilePath(nombreConExtSinCarExp);
							docTipo.setDocUserPageInit("0");
							docTipo.setDocUserPageEnd("0");

							//solo si hay límite de firmas y número de firmas indicado por el usuario
							if ((StringUtils.isNotBlank(limiteFirmas)) && ("S".equals(limiteFirmas)) && StringUtils.isNotBlank(numeroFirmas) && Integer.valueOf(numeroFirmas) > 0){
								LOGGER.finer("NuevoEnvioManager.createFicheroIndices -> nº de firmas requeridas: "+numeroFirmas+". Límite: "+limiteFirmas);
								docTipo.setSendSignatureNumRequired(numeroFirmas);
							}
							if (isFirmado){
								if (paquete.getFormato()!=null && !"".equals(paquete.getFormato()) && paquete.getFormato().equals("XML")) {
									docTipo.setSendSignatureType(
											"XADES");
								}else{
									docTipo.setSendSignatureType(
											"PDF");
								}
							}

							//mover el documento al directorio para zipearlo con el nombre sin caracteres especiales
							LOGGER.finer("NuevoEnvioManager.createFicheroIndices ->" +
									" movemos " +
									" el documento al directorio para zipearlo" +
									" si hay que cambiar de nombre lo cambia");
							// Only the sanitized destination name is checked here; the source is
							// given as a folder. The document is moved once, with the first subscriber.
							comprobarRutaEnDirectorio(BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+
									File.separator+paquete.getOidPaquete(), nombreConExtSinCarExp);
							// Compares by reference with the first list element, so the move runs
							// on the first pass of the subscriber loop.
							if (sucriptor == listaSuscriptores.get(0)) FileSystemUtils.moverFileDifusion(paquete.getPathFichEnvio()+File.separator,
									BOConstants.ASSETS_PAQUETE_ENVIADO+File.separator+paquete.getOidPaquete()+
											File.separator+paquete.getOidPaquete()+File.separator+nombreConExtSinCarExp);
						}else{
							// Reached when the name is four characters or shorter, so no index
							// entry is completed for that subscriber.
							throw new UtilsException("BO_00025 | Error en el proceso de creación del fichero de índices. ");
						}
					}else{
						// Reached when the document name is null or blank; the exception ends the
						// index for the whole package.
						throw new UtilsException("BO_00025 | Error en el proceso de creación del fichero de índices. ");
					}
				 }
			}
}
