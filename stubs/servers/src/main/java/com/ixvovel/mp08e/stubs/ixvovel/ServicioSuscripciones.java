/*
 * Answers the subscription SOAP operations against the shared data. Each request needs a
 * WS-Security header whose UsernameToken user is suscriptor. The service then logs in an emisor,
 * or adds, changes or removes a tercero of the emisor found from the session. Every change is
 * saved and the emisor's subscriber file is rewritten in its SFTP folder, and an addition returns
 * a random ten-character password. A bad header or unknown operation throws FaltaSoap, while
 * session and document checks end with a result code.
 */
package com.ixvovel.mp08e.stubs.ixvovel;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in del servicio web "Suscripciones 2.0" ({@code MPSuscripciones20WS}): terceros del buzón
 * digital de un emisor (alta con contraseña nueva, modificación y baja). Exige la cabecera
 * WS-Security del perfil "suscriptor"; el login es del emisor (OID y fecha) y solo si tiene buzón
 * digital.
 */
final class ServicioSuscripciones extends ServicioSoap {

	static final String NAMESPACE = "urn:mp08e:ws:suscripciones";

	private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	private static final String CARACTERES = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	private final ServidorSftp sftp;

	ServicioSuscripciones(final DatosIxvovel datos, final ServidorSftp sftp) {
		super(datos, NAMESPACE);
		this.sftp = sftp;
	}

	@Override
	protected Element atender(final Element peticion, final Element cabecera, final Document documento) throws Exception {
		final Element seguridad = cabecera != null ? primero(cabecera, "Security") : null;
		if (seguridad == null || !WSSE.equals(seguridad.getNamespaceURI()) || !"suscriptor".equals(texto(primero(seguridad, "UsernameToken"), "Username"))) {
			throw new FaltaSoap("Se requiere la cabecera de seguridad del perfil suscriptor");
		}
		final String operacion = peticion != null ? peticion.getLocalName() : "";
		if ("mpPeticionLoginRequest".equals(operacion)) {
			final Element respuesta = respuesta(documento, "mpPeticionLoginResponse");
			login(respuesta, texto(peticion, "oidSender"), texto(peticion, "fecha"), false,
					emisor -> "S".equals(emisor.getAttribute("metabox")) ? null : new String[] { "04", "El emisor no tiene buzón digital" });
			return respuesta;
		}
		if (!operacion.matches("mpPeticion(AltaTercero|Modificacion|Baja)Request")) {
			throw new FaltaSoap("Operación desconocida: " + operacion);
		}
		final Element respuesta = respuesta(documento, operacion.replace("Request", "Response"));
		final Element emisor = datos.emisorDeSesion(texto(peticion, "oidSeguridad"), texto(peticion, "oidSender"));
		final String doc = texto(peticion, "documento");
		final String tipo = texto(peticion, "tipoDocumentoIdentidad");
		if (emisor == null) {
			return resultado(respuesta, "10", "Sesión no válida");
		}
		if (vacio(doc) || tipo == null || !tipo.matches("[1-4]")) {
			return resultado(respuesta, "20", "Documento de identidad del tercero no válido");
		}
		final Element tercero = DatosIxvovel.hijo(emisor, "tercero", "doc", doc);
		if (operacion.startsWith("mpPeticionAlta")) {
			if (tercero != null) {
				return resultado(respuesta, "23", "El tercero ya estaba dado de alta");
			}
			final Element nuevo = (Element) emisor.appendChild(emisor.getOwnerDocument().createElement("tercero"));
			nuevo.setAttribute("doc", doc);
			nuevo.setAttribute("tipoDocumentoIdentidad", tipo);
			copiar(peticion, nuevo, "nombre", "apellido1", "apellido2", "sexo");
			copiarComo(peticion, nuevo, "mail", "email");
			copiarComo(peticion, nuevo, "movil", "telefonoMovil");
			copiarComo(peticion, nuevo, "idiomaDefecto", "idioma");
			nuevo.setAttribute("password", nuevaPassword());
			campo(respuesta, "password", nuevo.getAttribute("password"));
			cambiado(emisor);
			return resultado(respuesta, "00", "Tercero dado de alta");
		}
		if (tercero == null) {
			return resultado(respuesta, "24", "El tercero no existe");
		}
		if (operacion.startsWith("mpPeticionBaja")) {
			emisor.removeChild(tercero);
			cambiado(emisor);
			return resultado(respuesta, "00", "Tercero dado de baja");
		}
		final String fechaNacimiento = texto(peticion, "fechaNacimiento");
		if (fechaNacimiento != null) {
			final SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
			formato.setLenient(false);
			try {
				formato.parse(fechaNacimiento);
			} catch (final ParseException e) {
				return resultado(respuesta, "20", "Fecha de nacimiento no válida");
			}
		}
		copiar(peticion, tercero, "nombre", "apellido1", "apellido2", "fechaNacimiento", "email");
		copiarComo(peticion, tercero, "movil", "telefonoMovil");
		cambiado(emisor);
		return resultado(respuesta, "00", "Tercero modificado");
	}

	/** Contraseña nueva de un tercero: 10 letras y cifras al azar. */
	static String nuevaPassword() {
		final StringBuilder password = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			password.append(CARACTERES.charAt(RANDOM.nextInt(CARACTERES.length())));
		}
		return password.toString();
	}

	/** Copia los campos presentes en la petición a atributos del mismo nombre. */
	private static void copiar(final Element peticion, final Element destino, final String... campos) {
		for (final String campo : campos) {
			copiarComo(peticion, destino, campo, campo);
		}
	}

	/** Copia un campo presente en la petición al atributo indicado. */
	private static void copiarComo(final Element peticion, final Element destino, final String campo, final String atributo) {
		final String valor = texto(peticion, campo);
		if (valor != null) {
			destino.setAttribute(atributo, valor);
		}
	}

	/** Guarda los datos y publica de nuevo el fichero de suscriptores del emisor. */
	private void cambiado(final Element emisor) throws Exception {
		datos.guardar();
		sftp.publicarSuscriptores(emisor);
	}
}
