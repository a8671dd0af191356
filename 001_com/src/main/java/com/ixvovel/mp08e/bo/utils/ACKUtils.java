package com.ixvovel.mp08e.bo.utils;

import com.ixvovel.mp08e.bo.BoFacade;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.exception.BoExceptionCodes;
import com.ixvovel.mp08e.model.AckDocumento;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.EnvioMetabox;
import com.ixvovel.mp08e.model.EstadoEnvio;
import com.ixvovel.mp08e.model.UsuarioEnvio;
import com.ixvovel.mp08e.schemas.metapostaet.SendErrorType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Lectura de los paquetes de acuse (ACK) que deja el servicio en el SFTP: un zip con uno o más XML
 * (prefijo mp0) con el estado de recepción (send_ReceptionStatus), el error del paquete
 * (send_PackageError) y los resultados por documento o por usuario (send_ErrorCodes, con su
 * send_ErrorCode, send_Error_Description y send_Doc_Ref_Sender).
 */
public final class ACKUtils {

	private static final Logger LOGGER = Logger.getLogger(ACKUtils.class.getName());

	/** Estado de recepción de un paquete rechazado */
	private static final String RECEPCION_ERROR = "ERROR";

	/** Código de resultado sin error */
	private static final String CODIGO_OK = "00";

	private ACKUtils() {
	}

	/**
	 * Lee los ACK descargados en {@link BOConstants#RECEPCION_PAQUETES_ACK} de las partes del paquete
	 * de los envíos (&lt;oidPaquete&gt;_...ACK.zip, con oidPaquete el nombre del paquete y el número de
	 * parte) y les pone el estado: ERROR si se rechaza el paquete, AVISO si algún documento tiene
	 * error y RECIBIDO si no.
	 *
	 * @param envios envíos de un mismo paquete
	 * @throws BoException si un ACK no se puede leer
	 */
	public static void leerAckIxvovel(List<EnvioDocumento> envios) throws BoException {
		// All envios are assumed to share the first one's package; an empty list throws here.
		final String nomPaquete = envios.get(0).getPaquete().getNomPaquete();
		// Matches on the text before the first underscore: "PK12_001ACK.zip" is read for package
		// "PK12". The extension check ignores case; the package name check does not.
		final File[] acks = new File(BOConstants.RECEPCION_PAQUETES_ACK).listFiles(
				(carpeta, nombre) -> nombre.toLowerCase().endsWith(".zip") && nombre.split("_")[0].startsWith(nomPaquete));
		EstadoEnvio estado = null;
		// listFiles gives null when the folder is missing or unreadable; the state then stays
		// unset.
		if (acks != null) {
			for (final File ack : acks) {
				for (final AckDocumento ackDocumento : leerZip(ack)) {
					// The worst state across every XML of every part wins.
					estado = peor(estado, estadoDe(ackDocumento, !errores(ackDocumento).isEmpty()));
				}
			}
		}
		LOGGER.fine("ACKUtils.leerAckIxvovel -> paquete " + nomPaquete + ": " + estado);
		// With no ACK read, the envios keep their current state.
		if (estado != null) {
			for (final EnvioDocumento envio : envios) {
				envio.setEstadoEnvio(estado.getCodigo());
			}
		}
	}

	/**
	 * Lee el ACK de un envío Metabox, le pone el estado (ERROR con la descripción si se rechaza el
	 * paquete, AVISO si algún usuario tiene error, RECIBIDO si no) y el código de cada usuario, y lo
	 * guarda.
	 *
	 * @param envio envío Metabox
	 * @param ack   zip del ACK (&lt;nomPaquete&gt;_...ACKMB.ZIP)
	 * @throws BoException si el ACK no se puede leer
	 */
	public static void leerAckMetabox(EnvioMetabox envio, File ack) throws BoException {
		final List<UsuarioEnvio> usuarios = new ArrayList<>();
		EstadoEnvio estado = null;
		for (final AckDocumento ackDocumento : leerZip(ack)) {
			// Every result becomes a user, including those with code "00"; only errores() filters
			// those out.
			for (final SendErrorType resultado : ackDocumento.getListaErrores()) {
				final UsuarioEnvio usuario = new UsuarioEnvio();
				usuario.setNumDocumento(resultado.getSendDocRefSender());
				usuario.setCodigo(resultado.getSendErrorCode());
				usuarios.add(usuario);
			}
			if (StringUtils.isNotBlank(ackDocumento.getCodError())) {
				// Falls back to the code when the description is blank; with several XMLs, the
				// last one with a package error wins.
				envio.setDescError(StringUtils.defaultIfBlank(ackDocumento.getDeseError(), ackDocumento.getCodError()));
			}
			estado = peor(estado, estadoDe(ackDocumento, !errores(ackDocumento).isEmpty()));
		}
		// The state is set only if the zip held at least one XML.
		if (estado != null) {
			envio.setEstadoEnvio(estado.getCodigo());
		}
		// The list is replaced, not merged, even when the ACK holds no results.
		envio.getListUsuariosMetabox().clear();
		envio.getListUsuariosMetabox().addAll(usuarios);
		LOGGER.fine("ACKUtils.leerAckMetabox -> " + envio.getNomPaquete() + ": " + estado + ", " + usuarios.size() + " usuarios");
		BoFacade.getInstance().getEnvioFacade().saveEnvioMetabox(envio);
	}

	private static EstadoEnvio estadoDe(final AckDocumento ackDocumento, final boolean conErrores) {
		// A package error code, or a reception status of ERROR in any case, outranks the
		// per-document results.
		if (StringUtils.isNotBlank(ackDocumento.getCodError()) || RECEPCION_ERROR.equalsIgnoreCase(ackDocumento.getEstado())) {
			return EstadoEnvio.ERROR;
		}
		return conErrores ? EstadoEnvio.AVISO : EstadoEnvio.RECIBIDO;
	}

	/** El más grave de los dos: ERROR, AVISO, RECIBIDO. */
	private static EstadoEnvio peor(final EstadoEnvio uno, final EstadoEnvio otro) {
		// peor(AVISO, RECIBIDO) gives AVISO, peor(null, RECIBIDO) gives RECIBIDO, and peor(null,
		// null) gives null.
		for (final EstadoEnvio estado : new EstadoEnvio[] { EstadoEnvio.ERROR, EstadoEnvio.AVISO }) {
			if (estado == uno || estado == otro) {
				return estado;
			}
		}
		return otro != null ? otro : uno;
	}

	/** Los resultados con código de error (distinto de "00"). */
	private static List<SendErrorType> errores(final AckDocumento ackDocumento) {
		final List<SendErrorType> errores = new ArrayList<>();
		for (final SendErrorType resultado : ackDocumento.getListaErrores()) {
			// Only exactly "00" is OK; "0" or " 00" count as errors.
			if (!CODIGO_OK.equals(resultado.getSendErrorCode())) {
				errores.add(resultado);
			}
		}
		return errores;
	}

	/** Cada XML del zip. */
	private static List<AckDocumento> leerZip(final File ack) throws BoException {
		final List<AckDocumento> documentos = new ArrayList<>();
		try (ZipFile zip = new ZipFile(ack)) {
			final Enumeration<? extends ZipEntry> entradas = zip.entries();
			while (entradas.hasMoreElements()) {
				final ZipEntry entrada = entradas.nextElement();
				// Directories and entries without a .xml extension, in any case, are skipped.
				if (!entrada.isDirectory() && entrada.getName().toUpperCase().endsWith(".XML")) {
					try (InputStream xml = zip.getInputStream(entrada)) {
						documentos.add(leerXml(xml));
					}
				}
			}
		} catch (IOException | SAXException | ParserConfigurationException e) {
			// One unreadable entry fails the whole zip, and documents already read are discarded.
			throw new BoException(BoExceptionCodes.BO_FALLO_GENERICO + " ACK ilegible: " + ack.getName(), e);
		}
		return documentos;
	}

	private static AckDocumento leerXml(final InputStream xml) throws IOException, SAXException, ParserConfigurationException {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Sin DTD ni entidades externas
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		// The factory is not namespace-aware, so elements are matched by their literal name with
		// the mp0 prefix; the same namespace under another prefix is not found.
		final Document documento = factory.newDocumentBuilder().parse(xml);
		final AckDocumento ackDocumento = new AckDocumento();
		// A missing status becomes "" rather than null.
		ackDocumento.setEstado(StringUtils.trimToEmpty(texto(documento.getDocumentElement(), "mp0:send_ReceptionStatus")));
		// The whole document is searched, and only the first package error is used.
		final NodeList errorPaquete = documento.getElementsByTagName("mp0:send_PackageError");
		if (errorPaquete.getLength() > 0) {
			ackDocumento.setCodError(texto((Element) errorPaquete.item(0), "mp0:send_ErrorCode"));
			ackDocumento.setDeseError(texto((Element) errorPaquete.item(0), "mp0:send_Error_Description"));
		}
		final List<SendErrorType> resultados = new ArrayList<>();
		final NodeList codigos = documento.getElementsByTagName("mp0:send_ErrorCodes");
		for (int i = 0; i < codigos.getLength(); i++) {
			final Element codigo = (Element) codigos.item(i);
			final SendErrorType resultado = new SendErrorType();
			resultado.setSendErrorCode(texto(codigo, "mp0:send_ErrorCode"));
			resultado.setSendErrorDescription(texto(codigo, "mp0:send_Error_Description"));
			resultado.setSendDocRefSender(texto(codigo, "mp0:send_Doc_Ref_Sender"));
			// Results with no code or an empty one are dropped; a code made only of spaces is
			// kept.
			if (StringUtils.isNotEmpty(resultado.getSendErrorCode())) {
				resultados.add(resultado);
			}
		}
		ackDocumento.setListaErrores(resultados);
		return ackDocumento;
	}

	/** Texto del primer elemento con ese nombre dentro del dado, o null. */
	private static String texto(final Element elemento, final String nombre) {
		final NodeList nodos = elemento.getElementsByTagName(nombre);
		// getElementsByTagName searches all descendants, not just children, in document order.
		return nodos.getLength() > 0 ? nodos.item(0).getTextContent() : null;
	}
}
