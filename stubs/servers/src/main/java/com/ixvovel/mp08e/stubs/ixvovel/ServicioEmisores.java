package com.ixvovel.mp08e.stubs.ixvovel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in del servicio web de emisores "Enpresa 3.1" ({@code MPIxvovelEnpresa31WS}): login de un
 * usuario del emisor, configuración, materiales y suscriptores, del emisor de la sesión o de uno de
 * sus descendientes.
 */
final class ServicioEmisores extends ServicioSoap {

	static final String NAMESPACE = "urn:mp08e:ws:ixvovel";

	ServicioEmisores(final DatosIxvovel datos) {
		super(datos, NAMESPACE);
	}

	@Override
	protected Element atender(final Element peticion, final Element cabecera, final Document documento) throws Exception {
		final String operacion = peticion != null ? peticion.getLocalName() : "";
		if ("mpPeticionLoginSenderRequest".equals(operacion)) {
			return loginSender(peticion, respuesta(documento, "mpPeticionLoginSenderResponse"));
		}
		final String[] respuestas = { "mpPeticionConfiguracionPymeRequest", "mpPeticionConfiguracionPymeResponse", "mpPeticionMaterialesPymeRequest",
				"mpPeticionMaterialesPymeResponse", "mpPeticionSuscripcionesPymeRequest", "mpPeticionSuscripcionesPymeResponse" };
		for (int i = 0; i < respuestas.length; i += 2) {
			if (respuestas[i].equals(operacion)) {
				return peticionEmisor(peticion, respuesta(documento, respuestas[i + 1]));
			}
		}
		throw new FaltaSoap("Operación desconocida: " + operacion);
	}

	/**
	 * Login con usuario y contraseña de un usuario del emisor; la respuesta va firmada (resumen
	 * SHA-256 del emisor, la sesión y su validez).
	 */
	private Element loginSender(final Element peticion, final Element respuesta) throws Exception {
		final String usuario = texto(peticion, "usuario");
		final String password = texto(peticion, "password");
		login(respuesta, texto(peticion, "oidSender"), texto(peticion, "fecha"), true, emisor -> {
			final Element usuarioEmisor = DatosIxvovel.hijo(emisor, "usuario", "nombre", usuario);
			return usuarioEmisor != null && usuarioEmisor.getAttribute("password").equals(password) ? null
					: new String[] { "02", "Usuario o contraseña incorrectos" };
		});
		if (texto(respuesta, "oidSeguridad") != null) {
			final String firmado = texto(respuesta, "oidSender") + "|" + texto(respuesta, "oidSeguridad") + "|" + texto(respuesta, "fValidez");
			campo(respuesta, "firma",
					Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(firmado.getBytes(StandardCharsets.UTF_8))));
		}
		return respuesta;
	}

	/**
	 * Configuración, materiales o suscriptores del emisor pedido, con una sesión suya o de un
	 * ascendiente y el documento de un usuario del emisor de la sesión.
	 */
	private Element peticionEmisor(final Element peticion, final Element respuesta) {
		final String oidSeguridad = texto(peticion, "oidSeguridad");
		final Element emisor = datos.emisorDeSesion(oidSeguridad, texto(peticion, "oidSender"));
		if (emisor == null) {
			return resultado(respuesta, "10", "Sesión no válida");
		}
		if (DatosIxvovel.hijo(datos.emisorDeLaSesion(oidSeguridad), "usuario", "nombre", texto(peticion, "documentoIdentidad")) == null) {
			return resultado(respuesta, "11", "Usuario no autorizado");
		}
		resultado(respuesta, "00", "Petición correcta");
		if (respuesta.getLocalName().startsWith("mpPeticionConfiguracion")) {
			configuracion(emisor, nodo(respuesta, "configuracionPymeET"));
		} else if (respuesta.getLocalName().startsWith("mpPeticionMateriales")) {
			campo(respuesta, "oidSender", emisor.getAttribute("oid"));
			final Element lista = nodo(respuesta, "listMaterialesPymeET");
			for (final Element material : DatosIxvovel.hijos(emisor, "material")) {
				final Element materialET = nodo(lista, "materialPymeET");
				for (final String atributo : new String[] { "codMaterial", "nombreEs", "nombreEu", "tipoFirma", "custodia" }) {
					campo(materialET, atributo, material.getAttribute(atributo));
				}
			}
		} else {
			campo(respuesta, "oidSender", emisor.getAttribute("oid"));
			final Element lista = nodo(respuesta, "listSuscritosPymeET");
			for (final Element suscriptor : ServidorSftp.suscriptores(emisor)) {
				final Element suscritoET = nodo(lista, "suscritoPymeET");
				for (final String atributo : new String[] { "nombre", "apellido1", "apellido2", "email", "doc", "telefonoMovil",
						"tipoDocumentoIdentidad" }) {
					campo(suscritoET, atributo, suscriptor.getAttribute(atributo));
				}
			}
		}
		return respuesta;
	}

	private void configuracion(final Element emisor, final Element configuracion) {
		campo(configuracion, "senderOID", emisor.getAttribute("oid"));
		for (final String atributo : new String[] { "cif", "razonSocial", "claveEncriptado" }) {
			campo(configuracion, atributo, emisor.getAttribute(atributo));
		}
		campo(configuracion, "notificacion", String.valueOf("S".equals(emisor.getAttribute("notificacion"))));
		for (final String atributo : new String[] { "metabox", "limiteFirmas", "wsCreacionEnvio", "esPyme" }) {
			campo(configuracion, atributo, emisor.getAttribute(atributo));
		}
		final Element sftp = nodo(configuracion, "sftpPyme");
		for (final String atributo : new String[] { "sftpIP", "sftpUsuario", "sftpContrasena" }) {
			campo(sftp, atributo, emisor.getAttribute(atributo));
		}
		final Element usuarios = nodo(configuracion, "listLoginPyme");
		for (final Element usuario : DatosIxvovel.hijos(emisor, "usuario")) {
			final Element login = nodo(usuarios, "loginPymeET");
			campo(login, "user", usuario.getAttribute("nombre"));
			campo(login, "perfil", usuario.getAttribute("perfil"));
		}
		estructura(emisor, configuracion);
	}

	/** La estructura multiemisor: los descendientes del emisor, con los suyos. */
	private void estructura(final Element emisor, final Element padre) {
		if (!DatosIxvovel.hijos(emisor, "emisor").isEmpty()) {
			final Element lista = nodo(padre, "listMultiSenderET");
			for (final Element descendiente : DatosIxvovel.hijos(emisor, "emisor")) {
				final Element multiSender = nodo(lista, "multiSenderET");
				campo(multiSender, "oidSender", descendiente.getAttribute("oid"));
				campo(multiSender, "nombreSender", descendiente.getAttribute("razonSocial"));
				estructura(descendiente, multiSender);
			}
		}
	}
}
