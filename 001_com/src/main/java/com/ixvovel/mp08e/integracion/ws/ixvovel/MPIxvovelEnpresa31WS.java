/*
 * Service endpoint interface for the ixvovel namespace in BARE style, so each method exchanges
 * whole request and response elements. Each of the four operations has its own request and
 * response type. WsFacade binds this port to the address under WS_IXVOVEL_URL and adds the
 * security handler to it.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Puerto del servicio de emisores "Enpresa 3.1": login, configuración, materiales y suscriptores.
 */
@WebService(name = "MPIxvovelEnpresa31WS", targetNamespace = "urn:mp08e:ws:ixvovel")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface MPIxvovelEnpresa31WS {

	/**
	 * With no import, the response type resolves within this package, so it is a separate class
	 * from the envio login response of the same name.
	 */
	@WebMethod
	@WebResult(name = "mpPeticionLoginSenderResponse", targetNamespace = "urn:mp08e:ws:ixvovel", partName = "response")
	MPPeticionLoginResponseType mpPeticionLoginSenderRequest(
			@WebParam(name = "mpPeticionLoginSenderRequest", targetNamespace = "urn:mp08e:ws:ixvovel", partName = "request") MPPeticionLoginSenderRequestType request);

	/**
	 * The response is expected to carry an MPConfiguracionPyme with the sender's data, indicators
	 * and user list.
	 */
	@WebMethod
	@WebResult(name = "mpPeticionConfiguracionPymeResponse", targetNamespace = "urn:mp08e:ws:ixvovel", partName = "response")
	MPPeticionConfiguracionPymeResponseType mpPeticionConfiguracionPymeRequest(
			@WebParam(name = "mpPeticionConfiguracionPymeRequest", targetNamespace = "urn:mp08e:ws:ixvovel", partName = "request") MPPeticionConfiguracionPymeRequestType request);

	@WebMethod
	@WebResult(name = "mpPeticionMaterialesPymeResponse", targetNamespace = "urn:mp08e:ws:ixvovel", partName = "response")
	MPPeticionMaterialesPymeResponseType mpPeticionMaterialesPymeRequest(
			@WebParam(name = "mpPeticionMaterialesPymeRequest", targetNamespace = "urn:mp08e:ws:ixvovel", partName = "request") MPPeticionMaterialesPymeRequestType request);

	@WebMethod
	@WebResult(name = "mpPeticionSuscripcionesPymeResponse", targetNamespace = "urn:mp08e:ws:ixvovel", partName = "response")
	MPPeticionSuscripcionesPymeResponseType mpPeticionSuscripcionesPymeRequest(
			@WebParam(name = "mpPeticionSuscripcionesPymeRequest", targetNamespace = "urn:mp08e:ws:ixvovel", partName = "request") MPPeticionSuscripcionesPymeRequestType request);
}
