/*
 * SOAP port of the subscriptions service with four operations: login, and the registration,
 * modification and removal of third parties. With the BARE parameter style, each operation takes
 * its request object as the whole message body, under the element named in @WebParam. It returns a
 * single response element named in @WebResult, all in the urn:mp08e:ws:suscripciones namespace.
 * The login response supplies the oidSeguridad that the other three request types carry.
 */
package com.ixvovel.mp08e.integracion.ws.suscripciones;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Puerto del servicio "Suscripciones 2.0": terceros del buzón digital (alta, modificación y baja).
 */
@WebService(name = "MPSuscripciones20WS", targetNamespace = "urn:mp08e:ws:suscripciones")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface MPSuscripciones20WS {

	/**
	 * The element names and namespace are part of the message contract, so changing them changes
	 * the XML the service receives and returns.
	 */
	@WebMethod
	@WebResult(name = "mpPeticionLoginResponse", targetNamespace = "urn:mp08e:ws:suscripciones", partName = "response")
	MPPeticionLoginResponseType mpPeticionLoginRequest(
			@WebParam(name = "mpPeticionLoginRequest", targetNamespace = "urn:mp08e:ws:suscripciones", partName = "request") MPPeticionLoginRequestType request);

	@WebMethod
	@WebResult(name = "mpPeticionAltaTerceroResponse", targetNamespace = "urn:mp08e:ws:suscripciones", partName = "response")
	MPPeticionAltaTerceroResponseType mpPeticionAltaTerceroRequest(
			@WebParam(name = "mpPeticionAltaTerceroRequest", targetNamespace = "urn:mp08e:ws:suscripciones", partName = "request") MPPeticionAltaTerceroRequestType request);

	@WebMethod
	@WebResult(name = "mpPeticionModificacionResponse", targetNamespace = "urn:mp08e:ws:suscripciones", partName = "response")
	MPPeticionModificacionResponseType mpPeticionModificacionRequest(
			@WebParam(name = "mpPeticionModificacionRequest", targetNamespace = "urn:mp08e:ws:suscripciones", partName = "request") MPPeticionModificacionRequestType request);

	/**
	 * Removal returns a response with no fields of its own beyond those of MPRespuestaType.
	 */
	@WebMethod
	@WebResult(name = "mpPeticionBajaResponse", targetNamespace = "urn:mp08e:ws:suscripciones", partName = "response")
	MPPeticionBajaResponseType mpPeticionBajaRequest(
			@WebParam(name = "mpPeticionBajaRequest", targetNamespace = "urn:mp08e:ws:suscripciones", partName = "request") MPPeticionBajaRequestType request);
}
