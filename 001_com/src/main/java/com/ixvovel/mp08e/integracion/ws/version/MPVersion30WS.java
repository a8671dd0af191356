package com.ixvovel.mp08e.integracion.ws.version;

import javax.jws.WebMethod;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Puerto del servicio de versión: la versión publicada de la aplicación (petición vacía).
 */
@WebService(name = "MPVersion30WS", targetNamespace = "urn:mp08e:ws:version")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface MPVersion30WS {

	/**
	 * Takes no parameter, so the request body is empty. The response's block flag is "S" or "N".
	 */
	@WebMethod
	@WebResult(name = "senderPeticionVersionMDResponse", targetNamespace = "urn:mp08e:ws:version", partName = "response")
	SENDERPeticionEmpresaVersionMDResponseType senderPeticionVersionMDRequest();
}
