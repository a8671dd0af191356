package com.ixvovel.mp08e.stubs.ixvovel;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in de los servidores del servicio de entrega ({@link ServidoresIxvovel}).
 * El fichero de datos de los servicios (emisores con sus usuarios, materiales,
 * suscriptores, terceros del buzón digital, envíos y emisores descendientes; la versión publicada) y
 * las sesiones abiertas por los logins. Los cambios se guardan en el fichero.
 */
final class DatosIxvovel {

	/** Duración de una sesión (OID de seguridad), en milisegundos. */
	static final long DURACION_SESION = 30L * 60 * 1000;

	private final Path fichero;
	private final Document documento;
	private final Map<String, Sesion> sesiones = new HashMap<>();

	/** Sesión abierta por un login: el emisor y su caducidad. */
	private static final class Sesion {
		private final String oidSender;
		private final long caducidad;

		Sesion(final String oidSender, final long caducidad) {
			this.oidSender = oidSender;
			this.caducidad = caducidad;
		}
	}

	/**
	 * Lee el fichero; si no existe, lo crea con los datos de ejemplo del stand-in.
	 */
	DatosIxvovel(final Path fichero) throws Exception {
		this.fichero = fichero;
		if (!Files.exists(fichero)) {
			Files.createDirectories(fichero.toAbsolutePath().getParent());
			try (InputStream in = DatosIxvovel.class.getResourceAsStream("/ixvovel/datos.xml")) {
				Files.copy(in, fichero);
			}
		}
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		documento = factory.newDocumentBuilder().parse(fichero.toFile());
	}

	Document getDocumento() {
		return documento;
	}

	/** El emisor del OID, a cualquier profundidad de la estructura, o null. */
	synchronized Element emisor(final String oid) {
		for (final Element emisor : todosLosEmisores()) {
			if (emisor.getAttribute("oid").equals(oid)) {
				return emisor;
			}
		}
		return null;
	}

	synchronized List<Element> todosLosEmisores() {
		final List<Element> emisores = new ArrayList<>();
		final NodeList nodos = documento.getElementsByTagName("emisor");
		for (int i = 0; i < nodos.getLength(); i++) {
			emisores.add((Element) nodos.item(i));
		}
		return emisores;
	}

	/** El hijo directo con ese nombre cuyo atributo vale lo indicado, o null. */
	static Element hijo(final Element padre, final String nombre, final String atributo, final String valor) {
		for (final Element hijo : hijos(padre, nombre)) {
			if (hijo.getAttribute(atributo).equals(valor)) {
				return hijo;
			}
		}
		return null;
	}

	static List<Element> hijos(final Element padre, final String nombre) {
		final List<Element> hijos = new ArrayList<>();
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && nombre.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
				hijos.add((Element) n);
			}
		}
		return hijos;
	}

	/** Abre una sesión para el emisor y da su OID de seguridad (un OID 2.25 de un UUID nuevo). */
	synchronized String abrirSesion(final String oidSender) {
		final String oidSeguridad = "2.25." + new BigInteger(UUID.randomUUID().toString().replace("-", ""), 16);
		sesiones.put(oidSeguridad, new Sesion(oidSender, System.currentTimeMillis() + DURACION_SESION));
		return oidSeguridad;
	}

	/**
	 * El emisor pedido si la sesión existe, no ha caducado y es la de ese emisor o la de uno de sus
	 * ascendientes; si no, null.
	 */
	synchronized Element emisorDeSesion(final String oidSeguridad, final String oidSender) {
		final Sesion sesion = oidSeguridad != null ? sesiones.get(oidSeguridad) : null;
		final Element emisor = emisor(oidSender);
		if (sesion == null || sesion.caducidad < System.currentTimeMillis() || emisor == null) {
			return null;
		}
		for (Node n = emisor; n instanceof Element; n = n.getParentNode()) {
			if (sesion.oidSender.equals(((Element) n).getAttribute("oid"))) {
				return emisor;
			}
		}
		return null;
	}

	/** Emisor de la sesión (el que hizo login). */
	synchronized Element emisorDeLaSesion(final String oidSeguridad) {
		final Sesion sesion = sesiones.get(oidSeguridad);
		return sesion != null ? emisor(sesion.oidSender) : null;
	}

	synchronized void guardar() throws Exception {
		final Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(documento), new StreamResult(fichero.toFile()));
	}

	@Override
	public String toString() {
		return fichero.toString();
	}
}
