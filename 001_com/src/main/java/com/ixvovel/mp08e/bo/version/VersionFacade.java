package com.ixvovel.mp08e.bo.version;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.integracion.ws.version.SENDERPeticionEmpresaVersionMDResponseType;

/**
 * Interfaz que define las operaciones sobre versiones de Ixvovel.
 */
public interface VersionFacade {

	/**
	 * Obtiene la versión de Ixvovel publicada en el servidor.
	 * @return Response con los datos de versionado del MD.
	 * @throws BoException
	 */
	SENDERPeticionEmpresaVersionMDResponseType getVersionServidor() throws BoException;

}
