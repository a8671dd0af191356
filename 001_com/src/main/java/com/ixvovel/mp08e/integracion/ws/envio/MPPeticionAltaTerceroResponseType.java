/*
 * Response shared by the four sending operations. It inherits the result code and description and
 * adds identifiers that JAXB fills when unmarshalling. Elements an operation does not return leave
 * their fields null, for example oidEnvioAgrupado on a non-grouped send.
 */
package com.ixvovel.mp08e.integracion.ws.envio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import com.ixvovel.mp08e.integracion.ws.MPRespuestaType;

/**
 * Respuesta de un envío: la contraseña del alta y los OID del envío certificado y del agrupado.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionAltaTerceroResponseType")
public class MPPeticionAltaTerceroResponseType extends MPRespuestaType {

	private String oidSender;
	private String oidSeguridad;
	private String password;
	private String oidEnvioCertificado;
	private String oidEnvioAgrupado;

	public String getOidSender() {
		return oidSender;
	}

	public String getOidSeguridad() {
		return oidSeguridad;
	}

	public String getPassword() {
		return password;
	}

	public String getOidEnvioCertificado() {
		return oidEnvioCertificado;
	}

	public String getOidEnvioAgrupado() {
		return oidEnvioAgrupado;
	}
}
