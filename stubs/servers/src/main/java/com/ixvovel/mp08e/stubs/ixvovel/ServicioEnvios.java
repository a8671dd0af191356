package com.ixvovel.mp08e.stubs.ixvovel;

import java.util.Base64;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in del servicio web "Creación Envío 2.3" ({@code MPCreacionEnvio23WS}): envíos avanzados
 * (alta del destinatario con envío, envío, envío múltiple y envío agrupado). Login del emisor con
 * envíos avanzados; cada envío lleva el usuario y la contraseña de un usuario del emisor, se comprueba
 * contra sus datos y se registra en el fichero con un OID nuevo (OID del emisor, punto, número de
 * envío), con su tipo de firma, documento público, sello de custodia, carpeta y copia.
 */
final class ServicioEnvios extends ServicioSoap {

	static final String NAMESPACE = "urn:mp08e:ws:envio";

	private final ServidorSftp sftp;

	ServicioEnvios(final DatosIxvovel datos, final ServidorSftp sftp) {
		super(datos, NAMESPACE);
		this.sftp = sftp;
	}

	@Override
	protected Element atender(final Element peticion, final Element cabecera, final Document documento) throws Exception {
		final String operacion = peticion != null ? peticion.getLocalName() : "";
		if ("mpPeticionLoginRequest".equals(operacion)) {
			final Element respuesta = respuesta(documento, "mpPeticionLoginResponse");
			login(respuesta, texto(peticion, "oidSender"), texto(peticion, "fecha"), true,
					emisor -> "S".equals(emisor.getAttribute("wsCreacionEnvio")) ? null : new String[] { "05", "El emisor no tiene envíos avanzados" });
			return respuesta;
		}
		if (!operacion.matches("mpPeticion(AltaEnvio|Envio|EnvioMultiple|EnvioAgrupado)Request")) {
			throw new FaltaSoap("Operación desconocida: " + operacion);
		}
		final String tipo = operacion.replace("mpPeticion", "").replace("Request", "");
		final Element respuesta = respuesta(documento, operacion.replace("Request", "Response"));
		final String oidSeguridad = texto(peticion, "oidSeguridad");
		final Element emisor = datos.emisorDeSesion(oidSeguridad, texto(peticion, "oidSender"));
		if (emisor == null) {
			return resultado(respuesta, "10", "Sesión no válida");
		}
		campo(respuesta, "oidSender", emisor.getAttribute("oid"));
		campo(respuesta, "oidSeguridad", oidSeguridad);
		final Element usuario = DatosIxvovel.hijo(emisor, "usuario", "nombre", texto(peticion, "usuario"));
		final Element datosDocumento = primero(peticion, "datosEnvioDocumento");
		final String contenido = texto(datosDocumento, "contenidoDocumento");
		final String doc = texto(peticion, "documentoIdentidad");
		final String tipoDoc = texto(peticion, "tipoDocumentoIdentidad");
		final int firmantes = primero(peticion, "listaFirmantes") != null ? DatosIxvovel.hijos(primero(peticion, "listaFirmantes"), "firmanteET").size() : 0;
		if (usuario == null || !usuario.getAttribute("password").equals(texto(peticion, "password"))) {
			return resultado(respuesta, "02", "Usuario o contraseña incorrectos");
		}
		if (DatosIxvovel.hijo(emisor, "material", "codMaterial", texto(datosDocumento, "codMaterial")) == null) {
			return resultado(respuesta, "30", "Material no válido");
		}
		if (vacio(contenido)) {
			return resultado(respuesta, "31", "Documento sin contenido");
		}
		if (vacio(doc) || tipoDoc == null || !tipoDoc.matches("[1-4]")) {
			return resultado(respuesta, "20", "Documento de identidad del destinatario no válido");
		}
		if ("EnvioMultiple".equals(tipo) && firmantes == 0) {
			return resultado(respuesta, "32", "Envío múltiple sin firmantes");
		}

		final String oidEnvio = emisor.getAttribute("oid") + "." + (DatosIxvovel.hijos(emisor, "envio").size() + 1);
		final Element envio = (Element) emisor.appendChild(emisor.getOwnerDocument().createElement("envio"));
		envio.setAttribute("oid", oidEnvio);
		envio.setAttribute("tipo", tipo);
		envio.setAttribute("fecha", formato(new Date()));
		envio.setAttribute("usuario", usuario.getAttribute("nombre"));
		envio.setAttribute("doc", doc);
		envio.setAttribute("codMaterial", texto(datosDocumento, "codMaterial"));
		envio.setAttribute("nombreDocumento", texto(datosDocumento, "nombreDocumento"));
		envio.setAttribute("bytes", String.valueOf(Base64.getMimeDecoder().decode(contenido).length));
		envio.setAttribute("firmantes", String.valueOf(firmantes));
		final Element secundarios = primero(peticion, "listaDocSecundarios");
		envio.setAttribute("secundarios", String.valueOf(secundarios != null ? DatosIxvovel.hijos(secundarios, "docSecundarioET").size() : 0));
		for (final String campo : new String[] { "tipoFirma", "documentoPublico", "selloCustodia", "carpeta" }) {
			envio.setAttribute(campo, vacio(texto(datosDocumento, campo)) ? "" : texto(datosDocumento, campo));
		}
		final Element copia = primero(datosDocumento, "datosCopiaEnvioDocumento");
		envio.setAttribute("copia", copia != null ? texto(copia, "documentoIdentidad") + " " + texto(copia, "carpeta") : "");

		if ("AltaEnvio".equals(tipo) && DatosIxvovel.hijo(emisor, "tercero", "doc", doc) == null) {
			final Element tercero = (Element) emisor.appendChild(emisor.getOwnerDocument().createElement("tercero"));
			tercero.setAttribute("doc", doc);
			tercero.setAttribute("tipoDocumentoIdentidad", tipoDoc);
			for (final String campo : new String[] { "nombre", "apellido1", "apellido2", "email" }) {
				tercero.setAttribute(campo, vacio(texto(peticion, campo)) ? "" : texto(peticion, campo));
			}
			tercero.setAttribute("password", ServicioSuscripciones.nuevaPassword());
			campo(respuesta, "password", tercero.getAttribute("password"));
			sftp.publicarSuscriptores(emisor);
		}
		if ("S".equals(texto(peticion, "envioCertificado"))) {
			campo(respuesta, "oidEnvioCertificado", oidEnvio);
		}
		if ("EnvioAgrupado".equals(tipo)) {
			campo(respuesta, "oidEnvioAgrupado", oidEnvio);
		}
		datos.guardar();
		return resultado(respuesta, "00", "Envío registrado: " + oidEnvio);
	}
}
