package com.ixvovel.mp08e.integracion.ftp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang.StringUtils;

import com.ixvovel.mp08e.integracion.ftp.manager.FTPConfig;
import com.ixvovel.mp08e.integracion.ftp.manager.FTPProxy;
import com.ixvovel.mp08e.integracion.sftp.suscriptores.SuscritosSenderPymeET;
import com.ixvovel.mp08e.schemas.metapostaet.MPFtp;
import com.ixvovel.mp08e.schemas.metapostaet.MPFtpFiles;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/**
 * Transferencias con el SFTP del emisor (JSch), directas o a través de un proxy HTTP.<br/>
 * Es un <i>singleton</i> al uso
 */
public final class FTPFacade {

	private static final Logger LOGGER = Logger.getLogger(FTPFacade.class.getName());

	private static final FTPFacade INSTANCE = new FTPFacade();

	public static FTPFacade getInstance() {
		return INSTANCE;
	}

	private FTPFacade() {
	}

	/**
	 * Descarga el fichero de suscriptores del directorio remoto y lo lee.
	 *
	 * @param ftpConfig     conexión, directorio remoto y proxy
	 * @param ficheroRemoto nombre del fichero (&lt;oid&gt;.XML)
	 * @return los suscriptores, o null si el fichero no está en el servidor
	 */
	public SuscritosSenderPymeET getSuscriptores(final FTPConfig ftpConfig, final String ficheroRemoto)
			throws JSchException, SftpException, JAXBException, XMLStreamException {
		LOGGER.fine("FTPFacade.getSuscriptores -> " + ftpConfig.getFTPHost() + ":" + ftpConfig.getFTPPort() + " " + ftpConfig.getFTPRemoteDirectory()
				+ "/" + ficheroRemoto);
		// Every call opens a new session, so no connection is reused between transfers.
		final Session session = new JSch().getSession(ftpConfig.getFTPUser(), ftpConfig.getFTPHost(), ftpConfig.getFTPPort());
		if (ftpConfig.isProxy()) {
			// The proxy must be set before connecting.
			session.setProxy(crearProxy(ftpConfig.getHostProxy(), ftpConfig.getPortProxy(), ftpConfig.getUserProxy(), ftpConfig.getPassProxy()));
		}
		// The file is buffered in memory, so the session can close before parsing.
		final ByteArrayOutputStream contenido = new ByteArrayOutputStream();
		try {
			final ChannelSftp sftp = conectarSftp(session, ftpConfig.getFTPPasswd());
			sftp.cd(ftpConfig.getFTPRemoteDirectory());
			sftp.get(ficheroRemoto, contenido);
		} catch (final SftpException e) {
			// cd into a missing directory raises the same code, so it also returns null. Other
			// SFTP errors propagate.
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				LOGGER.fine("FTPFacade.getSuscriptores -> no hay fichero " + ficheroRemoto);
				return null;
			}
			throw e;
		} finally {
			// Disconnecting also runs on the null return and closes the channel.
			session.disconnect();
		}
		// Sin DTD ni entidades externas
		final XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		return (SuscritosSenderPymeET) JAXBContext.newInstance(SuscritosSenderPymeET.class).createUnmarshaller()
				.unmarshal(factory.createXMLStreamReader(new ByteArrayInputStream(contenido.toByteArray())));
	}

	/**
	 * Sube al directorio remoto los ficheros de los paquetes (cada zip y, si lo tiene, su log) que
	 * están en el directorio local.
	 *
	 * @param mpFtp    conexión, directorios y ficheros
	 * @param ftpProxy proxy HTTP por el que pasar; sin él o sin host, conexión directa
	 */
	public void enviarPaquete(final MPFtp mpFtp, final FTPProxy ftpProxy) throws JSchException, SftpException {
		LOGGER.fine("FTPFacade.enviarPaquete -> " + mpFtp.getFTPHost() + ":" + mpFtp.getFTPPort() + " " + mpFtp.getFTPRemoteDirectory());
		final Session session = new JSch().getSession(mpFtp.getFTPUser(), mpFtp.getFTPHost(), mpFtp.getFTPPort());
		// Here the proxy depends only on a non-blank host; getSuscriptores relies on isProxy
		// instead.
		if (ftpProxy != null && StringUtils.isNotBlank(ftpProxy.getHostProxy())) {
			session.setProxy(crearProxy(ftpProxy.getHostProxy(), ftpProxy.getPortProxy(), ftpProxy.getUserProxy(), ftpProxy.getPassProxy()));
		}
		try {
			final ChannelSftp sftp = conectarSftp(session, mpFtp.getFTPPasswd());
			sftp.cd(mpFtp.getFTPRemoteDirectory());
			// Each zip goes up before its log. A failing put stops the rest, and files already
			// sent stay on the server.
			for (final MPFtpFiles ficheros : mpFtp.getFTPFilesET()) {
				subir(sftp, mpFtp.getFTPLocalDirectory(), ficheros.getFTPZipFile());
				if (StringUtils.isNotBlank(ficheros.getFTPLogFile())) {
					subir(sftp, mpFtp.getFTPLocalDirectory(), ficheros.getFTPLogFile());
				}
			}
		} finally {
			session.disconnect();
		}
	}

	private void subir(final ChannelSftp sftp, final String directorioLocal, final String fichero) throws SftpException {
		LOGGER.fine("FTPFacade.enviarPaquete -> subiendo " + fichero);
		// The remote name is the bare file name inside the directory chosen by cd.
		sftp.put(new File(directorioLocal, fichero).getPath(), fichero);
	}

	/**
	 * Abre la sesión SSH con contraseña y su canal SFTP.
	 */
	private ChannelSftp conectarSftp(final Session session, final String password) throws JSchException {
		session.setConfig("StrictHostKeyChecking", "no");
		// Only password authentication is tried.
		session.setConfig("PreferredAuthentications", "password");
		session.setPassword(password);
		session.connect();
		final ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
		sftp.connect();
		return sftp;
	}

	/**
	 * Proxy HTTP (puerto 80 si no se indica), con usuario si lo hay.
	 */
	private ProxyHTTP crearProxy(final String host, final Integer puerto, final String usuario, final String password) {
		final ProxyHTTP proxy = puerto != null ? new ProxyHTTP(host, puerto) : new ProxyHTTP(host);
		// With a blank user, no credentials are set and the password is ignored.
		if (StringUtils.isNotBlank(usuario)) {
			proxy.setUserPasswd(usuario, password);
		}
		return proxy;
	}
}
