package com.ixvovel.mp08e.stubs.ixvovel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in del SFTP de los emisores (Apache MINA SSHD) sobre una carpeta: cada emisor entra con el
 * usuario y la contraseña que da su configuración (la contraseña, descifrada del fichero de datos)
 * en su carpeta &lt;carpeta&gt;/&lt;usuario&gt;, con las subcarpetas {@link #CARPETAS}. En susbox
 * está su fichero de suscriptores &lt;oid&gt;.XML, hecho con sus suscriptores y terceros.
 */
final class ServidorSftp {

	private static final Logger LOGGER = Logger.getLogger(ServidorSftp.class.getName());

	/** Suscriptores, subida de paquetes, acuses, subida de paquetes del buzón digital y sus acuses. */
	static final String[] CARPETAS = { "susbox", "ediinbox", "edioutbox", "metaboxinbox", "metaboxack" };

	/** Nombre con el que el fichero lista a los terceros del buzón digital que no lo tienen. */
	private static final String NOMBRE_SIN_NOMBRE = "NOMBRE_USUARIO_METABOX";

	private final DatosIxvovel datos;
	private final Path carpeta;
	private SshServer sshd;

	ServidorSftp(final DatosIxvovel datos, final Path carpeta) {
		this.datos = datos;
		this.carpeta = carpeta;
	}

	void arrancar(final int puerto) throws Exception {
		final VirtualFileSystemFactory sistemaFicheros = new VirtualFileSystemFactory(carpeta.toAbsolutePath());
		for (final Element emisor : datos.todosLosEmisores()) {
			final Path home = carpeta.resolve(emisor.getAttribute("sftpUsuario")).toAbsolutePath();
			for (final String subcarpeta : CARPETAS) {
				Files.createDirectories(home.resolve(subcarpeta));
			}
			sistemaFicheros.setUserHomeDir(emisor.getAttribute("sftpUsuario"), home);
			publicarSuscriptores(emisor);
		}
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("localhost");
		sshd.setPort(puerto);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(carpeta.resolve("clave-servidor.ser")));
		sshd.setPasswordAuthenticator((usuario, password, sesion) -> comprobarPassword(usuario, password));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(sistemaFicheros);
		sshd.start();
	}

	void parar() throws Exception {
		sshd.stop(true);
	}

	/** La contraseña de un usuario es la de la configuración de su emisor, descifrada con su OID. */
	private boolean comprobarPassword(final String usuario, final String password) {
		synchronized (datos) {
			for (final Element emisor : datos.todosLosEmisores()) {
				try {
					if (emisor.getAttribute("sftpUsuario").equals(usuario)
							&& Secretos.descifrar(emisor.getAttribute("sftpContrasena"), emisor.getAttribute("oid")).equals(password)) {
						return true;
					}
				} catch (final Exception e) {
					LOGGER.log(Level.WARNING, "Contraseña SFTP ilegible del emisor " + emisor.getAttribute("oid"), e);
				}
			}
		}
		LOGGER.info("SFTP: acceso rechazado a " + usuario);
		return false;
	}

	/** Suscriptores de un emisor: los suscritos y los terceros de su buzón digital. */
	static List<Element> suscriptores(final Element emisor) {
		final List<Element> suscriptores = new ArrayList<>(DatosIxvovel.hijos(emisor, "suscriptor"));
		suscriptores.addAll(DatosIxvovel.hijos(emisor, "tercero"));
		return suscriptores;
	}

	/** Escribe el fichero de suscriptores del emisor en su carpeta susbox. */
	void publicarSuscriptores(final Element emisor) throws Exception {
		final Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		final Element raiz = (Element) documento.appendChild(documento.createElement("suscritosSenderPymeET"));
		final Element lista = ServicioSoap.nodo(raiz, "listSuscritosPymeET");
		for (final Element suscriptor : suscriptores(emisor)) {
			final Element suscrito = ServicioSoap.nodo(lista, "suscritoPymeET");
			ServicioSoap.nodo(suscrito, "nombre").setTextContent(
					suscriptor.getAttribute("nombre").isEmpty() ? NOMBRE_SIN_NOMBRE : suscriptor.getAttribute("nombre"));
			ServicioSoap.campo(suscrito, "apellido1", suscriptor.getAttribute("apellido1"));
			ServicioSoap.campo(suscrito, "apellido2", suscriptor.getAttribute("apellido2"));
			ServicioSoap.nodo(suscrito, "seleccionado").setTextContent(String.valueOf(!"false".equals(suscriptor.getAttribute("seleccionado"))));
			ServicioSoap.campo(suscrito, "tipoDocumentoIdentidad", suscriptor.getAttribute("tipoDocumentoIdentidad"));
			ServicioSoap.campo(suscrito, "doc", suscriptor.getAttribute("doc"));
			ServicioSoap.campo(suscrito, "telefonoMovil", suscriptor.getAttribute("telefonoMovil"));
			ServicioSoap.campo(suscrito, "email", suscriptor.getAttribute("email"));
		}
		final Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(documento),
				new StreamResult(carpeta.resolve(emisor.getAttribute("sftpUsuario")).resolve("susbox").resolve(emisor.getAttribute("oid") + ".XML").toFile()));
	}
}
