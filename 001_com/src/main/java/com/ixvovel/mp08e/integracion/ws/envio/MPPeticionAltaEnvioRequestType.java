/*
 * Request body for mpPeticionAltaEnvioRequest: session credentials, the new recipient's identity
 * and contact data, and one document. Values go in through setters only and are marshalled by
 * field, and any left null is omitted from the XML.
 */
package com.ixvovel.mp08e.integracion.ws.envio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Alta de un destinatario con el envío de un documento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionAltaEnvioRequestType")
public class MPPeticionAltaEnvioRequestType {

	/**
	 * usuario, password, oidSeguridad and oidSender identify the caller; oidSeguridad and
	 * oidSender share names with the fields of the login response.
	 */
	private String usuario;
	private String password;
	private String oidSeguridad;
	private String oidSender;
	private String apellido1;
	private String apellido2;
	private String documentoIdentidad;
	private String email;
	private String nombre;
	private String tipoDocumentoIdentidad;
	/**
	 * Also has a getter, so the attached document block can be read back and adjusted;
	 * MPPeticionEnvioRequestType uses the same block type.
	 */
	private MPDatosEnvioDocumento datosEnvioDocumento;

	public void setUsuario(final String usuario) {
		this.usuario = usuario;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public void setOidSeguridad(final String oidSeguridad) {
		this.oidSeguridad = oidSeguridad;
	}

	public void setOidSender(final String oidSender) {
		this.oidSender = oidSender;
	}

	public void setApellido1(final String apellido1) {
		this.apellido1 = apellido1;
	}

	public void setApellido2(final String apellido2) {
		this.apellido2 = apellido2;
	}

	public void setDocumentoIdentidad(final String documentoIdentidad) {
		this.documentoIdentidad = documentoIdentidad;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public void setNombre(final String nombre) {
		this.nombre = nombre;
	}

	public void setTipoDocumentoIdentidad(final String tipoDocumentoIdentidad) {
		this.tipoDocumentoIdentidad = tipoDocumentoIdentidad;
	}

	public MPDatosEnvioDocumento getDatosEnvioDocumento() {
		return datosEnvioDocumento;
	}

	public void setDatosEnvioDocumento(final MPDatosEnvioDocumento datosEnvioDocumento) {
		this.datosEnvioDocumento = datosEnvioDocumento;
	}
}
