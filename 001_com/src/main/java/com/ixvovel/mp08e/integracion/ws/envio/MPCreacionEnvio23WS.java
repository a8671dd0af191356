/*
 * Service endpoint interface for the envio namespace. BARE style means each method takes the whole
 * request element as its single body part and returns the whole response element. Login returns
 * the oidSeguridad and oidSender values whose namesakes appear in the request types. All four
 * sending operations share MPPeticionAltaTerceroResponseType, and the last three also share
 * MPPeticionEnvioRequestType.
 */
package com.ixvovel.mp08e.integracion.ws.envio;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Puerto del servicio "Creación Envío 2.3": envíos avanzados (alta, envío, múltiple y agrupado).
 */
@WebService(name = "MPCreacionEnvio23WS", targetNamespace = "urn:mp08e:ws:envio")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface MPCreacionEnvio23WS {

	@WebMethod
	@WebResult(name = "mpPeticionLoginResponse", targetNamespace = "urn:mp08e:ws:envio", partName = "response")
	MPPeticionLoginResponseType mpPeticionLoginRequest(
			@WebParam(name = "mpPeticionLoginRequest", targetNamespace = "urn:mp08e:ws:envio", partName = "request") MPPeticionLoginRequestType request);

	/**
	 * The only sending operation with its own request type, which adds the new recipient's
	 * personal data to the document.
	 */
	@WebMethod
	@WebResult(name = "mpPeticionAltaEnvioResponse", targetNamespace = "urn:mp08e:ws:envio", partName = "response")
	MPPeticionAltaTerceroResponseType mpPeticionAltaEnvioRequest(
			@WebParam(name = "mpPeticionAltaEnvioRequest", targetNamespace = "urn:mp08e:ws:envio", partName = "request") MPPeticionAltaEnvioRequestType request);

	@WebMethod
	@WebResult(name = "mpPeticionEnvioResponse", targetNamespace = "urn:mp08e:ws:envio", partName = "response")
	MPPeticionAltaTerceroResponseType mpPeticionEnvioRequest(
			@WebParam(name = "mpPeticionEnvioRequest", targetNamespace = "urn:mp08e:ws:envio", partName = "request") MPPeticionEnvioRequestType request);

	/**
	 * Same request and response types as mpPeticionEnvioRequest; only the element name on the wire
	 * tells the operations apart.
	 */
	@WebMethod
	@WebResult(name = "mpPeticionEnvioMultipleResponse", targetNamespace = "urn:mp08e:ws:envio", partName = "response")
	MPPeticionAltaTerceroResponseType mpPeticionEnvioMultipleRequest(
			@WebParam(name = "mpPeticionEnvioMultipleRequest", targetNamespace = "urn:mp08e:ws:envio", partName = "request") MPPeticionEnvioRequestType request);

	@WebMethod
	@WebResult(name = "mpPeticionEnvioAgrupadoResponse", targetNamespace = "urn:mp08e:ws:envio", partName = "response")
	MPPeticionAltaTerceroResponseType mpPeticionEnvioAgrupadoRequest(
			@WebParam(name = "mpPeticionEnvioAgrupadoRequest", targetNamespace = "urn:mp08e:ws:envio", partName = "request") MPPeticionEnvioRequestType request);
}
