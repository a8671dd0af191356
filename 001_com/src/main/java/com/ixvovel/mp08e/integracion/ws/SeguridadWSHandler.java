package com.ixvovel.mp08e.integracion.ws;

import java.util.Collections;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Aplica a las peticiones el perfil de seguridad indicado en la propiedad del sistema
 * {@code seguridadWS} (la capa de negocio la pone a "suscriptor" antes de llamar al servicio de
 * suscripciones): añade una cabecera WS-Security con un UsernameToken que lleva ese perfil. Sin la
 * propiedad la petición sale sin cabecera.
 */
public final class SeguridadWSHandler implements SOAPHandler<SOAPMessageContext> {

	private static final Logger LOGGER = Logger.getLogger(SeguridadWSHandler.class.getName());

	private static final String PROPIEDAD_SEGURIDAD = "seguridadWS";

	private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	@Override
	public boolean handleMessage(final SOAPMessageContext context) {
		// Read on every message, so a change to this JVM-wide property applies to the next call on
		// any port.
		final String perfil = System.getProperty(PROPIEDAD_SEGURIDAD);
		// Only outbound requests get the header; responses, and requests made while the property
		// is unset or empty, pass through untouched.
		if (Boolean.TRUE.equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)) && perfil != null && !perfil.isEmpty()) {
			LOGGER.fine("SeguridadWSHandler.handleMessage -> perfil de seguridad: " + perfil);
			try {
				final SOAPEnvelope envelope = context.getMessage().getSOAPPart().getEnvelope();
				// Reuses an existing Header so other headers stay in the same element.
				final SOAPHeader header = envelope.getHeader() != null ? envelope.getHeader() : envelope.addHeader();
				// Builds wsse:Security/wsse:UsernameToken/wsse:Username with the profile as its
				// text; no password element is added.
				header.addChildElement("Security", "wsse", WSSE).addChildElement("UsernameToken", "wsse").addChildElement("Username", "wsse")
						.addTextNode(perfil);
			} catch (final SOAPException e) {
				// handleMessage cannot throw SOAPException, so it is wrapped; this aborts the
				// call.
				throw new WebServiceException("No se puede añadir la cabecera de seguridad", e);
			}
		}
		// True lets the rest of the handler chain run.
		return true;
	}

	@Override
	public boolean handleFault(final SOAPMessageContext context) {
		return true;
	}

	@Override
	public void close(final MessageContext context) {
		// Sin recursos que liberar
	}

	@Override
	public Set<QName> getHeaders() {
		// Claims no mustUnderstand headers as processed.
		return Collections.emptySet();
	}
}
