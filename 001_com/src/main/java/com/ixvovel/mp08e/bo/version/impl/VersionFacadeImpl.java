/*
 * Fetches the server's published version data through the integration layer's web service facade
 * and logs start and end at FINE. Any failure is logged at SEVERE, then appended as a timestamped
 * line to a local error file, then rethrown as a BoException with code BO_00013.
 */
package com.ixvovel.mp08e.bo.version.impl;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.version.VersionFacade;
import com.ixvovel.mp08e.integracion.IntegracionFacade;
import com.ixvovel.mp08e.integracion.ws.WsFacade;
import com.ixvovel.mp08e.integracion.ws.version.MPVersion30WS;
import com.ixvovel.mp08e.integracion.ws.version.SENDERPeticionEmpresaVersionMDResponseType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public final class VersionFacadeImpl implements VersionFacade {

	/* Objeto de log. */
	private static final Logger LOGGER = Logger
			.getLogger(VersionFacadeImpl.class.getName());

	@Override
	public SENDERPeticionEmpresaVersionMDResponseType getVersionServidor()
			throws BoException {
		try {
			LOGGER.fine("VersionFacadeImpl.getVersionServidor -> start ==========================");
			// The service client is looked up from the integration singleton on every call, so
			// this class keeps no client state between calls.
			WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();
			MPVersion30WS mpVersion30Ws = wsFacade.getMpVersion30Ws();
			SENDERPeticionEmpresaVersionMDResponseType response = mpVersion30Ws
					.senderPeticionVersionMDRequest();
			LOGGER.fine("VersionFacadeImpl.getVersionServidor -> end ============================");
			return response;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
			// If appending to the error file fails, the BoException thrown here carries that
			// IOException as its cause in place of the original error.
			try {
				File fichero = new File("ErrorWSInit.log");
				String timeStamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
						.format(new Date());
				String texto = timeStamp + "-->ERROR VERSION_UPDATE_SERVICE:"
						+ e;
				List<String> lineas = new ArrayList<String>();
				lineas.add(texto);
				// The true flag appends, so the file gains one line per failure across runs; the
				// relative name resolves against the working directory.
				FileUtils.writeLines(fichero, lineas,
						true);
			} catch (IOException e2) {
				throw new BoException(
						"BO_00013 | Fallo al obtener la versi\u00f3n de ixvovel del servidor.", e2);
			}
			throw new BoException(
					"BO_00013 | Fallo al obtener la versi\u00f3n de ixvovel del servidor.", e);
		}
	}
}
