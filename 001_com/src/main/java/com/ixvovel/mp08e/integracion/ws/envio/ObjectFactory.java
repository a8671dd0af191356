/*
 * @XmlRegistry factory that gives JAXB one create method per request-side type of this package,
 * each returning a new empty instance. Response types and MPFirmante have no create method here.
 */
package com.ixvovel.mp08e.integracion.ws.envio;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factoría de los tipos del servicio de creación de envíos.
 */
@XmlRegistry
public class ObjectFactory {

	public MPPeticionLoginRequestType createMPPeticionLoginRequestType() {
		return new MPPeticionLoginRequestType();
	}

	public MPPeticionAltaEnvioRequestType createMPPeticionAltaEnvioRequestType() {
		return new MPPeticionAltaEnvioRequestType();
	}

	public MPPeticionEnvioRequestType createMPPeticionEnvioRequestType() {
		return new MPPeticionEnvioRequestType();
	}

	public MPDatosEnvioDocumento createMPDatosEnvioDocumento() {
		return new MPDatosEnvioDocumento();
	}

	public MPDatosCopiaEnvioDocumento createMPDatosCopiaEnvioDocumento() {
		return new MPDatosCopiaEnvioDocumento();
	}

	public MPListDocSecundarios createMPListDocSecundarios() {
		return new MPListDocSecundarios();
	}

	public MPDocSecundario createMPDocSecundario() {
		return new MPDocSecundario();
	}
}
