package com.ixvovel.mp08e.stubs.ixvovel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in del servicio web de versión ({@code MPVersion30WS}): la versión publicada, su changelog y
 * si la aplicación está bloqueada, tal como están en el fichero de datos.
 */
final class ServicioVersion extends ServicioSoap {

	static final String NAMESPACE = "urn:mp08e:ws:version";

	ServicioVersion(final DatosIxvovel datos) {
		super(datos, NAMESPACE);
	}

	@Override
	protected Element atender(final Element peticion, final Element cabecera, final Document documento) {
		final Element version = primero(datos.getDocumento().getDocumentElement(), "version");
		final Element respuesta = respuesta(documento, "senderPeticionVersionMDResponse");
		campo(respuesta, "version", version.getAttribute("numero"));
		campo(respuesta, "changelog", texto(version, "changelog"));
		campo(respuesta, "block", version.getAttribute("bloqueo"));
		return respuesta;
	}
}
