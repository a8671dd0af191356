package com.ixvovel.mp08e.utils;

import com.ixvovel.mp08e.exception.UtilsException;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.schemas.metapostaet.MPConfiguracionPyme;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

/**
 * Utilidades de los objetos ET (com.ixvovel.mp08e.schemas.metapostaet).<br/>
 * Es un <i>singleton</i> al uso
 */
public final class ETUtils {

	private static final Logger LOGGER = Logger.getLogger(ETUtils.class.getName());

	private static final ETUtils INSTANCE = new ETUtils();

	/** Caracteres de las plantillas del divisor: A letra, N dígito, espacio, '-' y '.' */
	private static final String CARACTERES_DIVISOR_REGEX = "[AN .\\-]+";

	public static ETUtils getInstance() {
		return INSTANCE;
	}

	private ETUtils() {
	}

	/**
	 * @param valor texto a comprobar
	 * @return true si el texto no es nulo y tiene algún carácter que no sea blanco
	 */
	public static boolean isFilled(String valor) {
		// A string of only spaces, such as "   ", gives false because trim leaves it empty.
		return valor != null && valor.trim().length() > 0;
	}

	/**
	 * Comprueba que una plantilla de documento (NIF, CIF, NIE) solo lleva los caracteres que el
	 * divisor sabe convertir en expresión regular; las minúsculas valen igual que las mayúsculas.
	 *
	 * @param plantilla plantilla, por ejemplo "NNNNNNNN-A"
	 * @return true si todos sus caracteres están permitidos
	 */
	public static boolean checkCharactersDivisorRegEx(String plantilla) {
		// Null gives false. Upper-casing first lets "nnnnnnnn-a" pass just like "NNNNNNNN-A". An
		// empty template fails because the pattern needs at least one character.
		return plantilla != null && plantilla.toUpperCase().matches(CARACTERES_DIVISOR_REGEX);
	}

	/**
	 * Pasa a XML un objeto JAXB; si su clase no es elemento raíz se envuelve en un elemento con el
	 * nombre de la clase.
	 *
	 * @param objeto objeto JAXB
	 * @return el XML del objeto
	 * @throws UtilsException si no se puede pasar a XML
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String getJaxbObjectStr(Object objeto) throws UtilsException {
		// A null object gives null, not an empty XML.
		if (objeto == null) {
			return null;
		}
		try {
			Class clase = objeto.getClass();
			Object raiz = objeto;
			if (!clase.isAnnotationPresent(XmlRootElement.class)) {
				// Wrapping lets the marshaller write a class that has no root annotation. For a
				// class named X the root element is <X>, with no namespace.
				raiz = new JAXBElement(new QName(clase.getSimpleName()), clase, objeto);
			}
			// A new context is built on every call, from the object's class only.
			Marshaller marshaller = JAXBContext.newInstance(clase).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			StringWriter xml = new StringWriter();
			marshaller.marshal(raiz, xml);
			return xml.toString();
		} catch (JAXBException e) {
			LOGGER.log(Level.SEVERE, "ETUtils.getJaxbObjectStr", e);
			// The message keeps only the exception text; the stack trace goes only to the log.
			throw new UtilsException(e.toString());
		}
	}

	/**
	 * Configuración de envío de un emisor guardado: su OID y los datos de su SFTP (la contraseña,
	 * cifrada con el OID, tal como está guardada).
	 *
	 * @param sender emisor
	 * @return la configuración del emisor
	 */
	public MPConfiguracionPyme getMPConfiguracionPyme(Sender sender) {
		MPConfiguracionPyme configuracion = new MPConfiguracionPyme();
		// The sender must not be null. The SFTP password is copied as stored, still encrypted;
		// turning it into plain text needs EncryptionUtils with the sender OID.
		configuracion.setSenderOID(sender.getOidSender());
		MPConfiguracionPyme.SftpPyme sftp = new MPConfiguracionPyme.SftpPyme();
		sftp.setSftpIP(sender.getSftpIP());
		sftp.setSftpUsuario(sender.getSftpUsuario());
		sftp.setSftpContrasena(sender.getSftpPassword());
		configuracion.setSftpPyme(sftp);
		return configuracion;
	}
}
