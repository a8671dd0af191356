/*
 * Checks the locally stored version against the one returned by the version service and, when they
 * differ, asks the user through a dialog whether to update. Accepting opens a ProcesoUpdateDialog,
 * and if that dialog reports success the server version is saved as the new local version. The
 * boolean result tells the caller whether to continue: only the "2" answer yields false, and a
 * BoException from the service is rethrown after the version property is saved back.
 */
package com.ixvovel.mp08e.launcher.utils;

import com.ixvovel.mp08e.bo.BoFacade;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.version.VersionFacade;
import com.ixvovel.mp08e.gui.utils.DialogUtils;
import com.ixvovel.mp08e.integracion.ws.version.SENDERPeticionEmpresaVersionMDResponseType;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.MPShell;

/**
 * The Class UpdateUtils.
 */
public final class UpdateUtils {

	/** Logger Object */
	private static final Logger LOGGER = Logger.getLogger(UpdateUtils.class.getName());

	/** The single instance. */
	private static final UpdateUtils INSTANCE = new UpdateUtils();

	/**
	 * Gets the single instance of UpdateUtils.
	 * 
	 * @return single instance of UpdateUtils
	 */
	public static UpdateUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Instantiates a new update utils.
	 */
	private UpdateUtils() {

	}

	/**
	 * Checks the server version and runs the update if the user accepts it.
	 * 
	 * @return false if the dialog answered "2", true otherwise
	 * @throws BoException
	 */
	public boolean test4updates() throws BoException {
		LOGGER.fine("UpdateUtils.test4updates -> start ");

		String versionAux = "";
		String versionServidor = "";
		
		boolean correcto = false;

		try {
			String versionActual = getVersionActual();
			versionAux = versionActual;
			LOGGER.fine("version actual =" + versionActual);

			SENDERPeticionEmpresaVersionMDResponseType versionResponse = getVersionServidor();
			
			versionServidor = versionResponse.getVersion();
			String changelog = versionResponse.getChangelog();
			String block = versionResponse.getBlock();
			
			
			LOGGER.fine("version servidor =" + versionServidor);
			LOGGER.fine("changelog =" + changelog);
			LOGGER.fine("block =" + block);

			// This uses the bo-layer PropertiesReader, not the launcher one that holds the
			// version. The changelog is written only while mp08e.features is empty, so later
			// changelogs do not replace it.
			if ("".equals(com.ixvovel.mp08e.bo.utils.PropertiesReader.getInstance().getPropertyAsString("mp08e.features"))) {
				com.ixvovel.mp08e.bo.utils.PropertiesReader.getInstance().setProperty("mp08e.features", changelog);
				com.ixvovel.mp08e.bo.utils.PropertiesReader.getInstance().save();
			}

			// No dialog appears when the server reports "2.5" or the same version string as stored
			// locally. The comparison is exact text, so "1.2" and "1.2.0" count as different.
			if (!versionServidor.equals("2.5")) {
				if (!versionActual.equals(versionServidor)) {
					boolean updateNeeded = false;

					// A block value of "S" is passed to the dialog as updateNeeded, and any other
					// value, including null, passes false.
					if (block!=null && block.equals("S"))
						updateNeeded = true;

					String respuesta = DialogUtils.getInstance().showVersionUpdateDialog(new MPShell(), updateNeeded, changelog);

					if (respuesta.equals("0")) {
						LOGGER.fine("Actualizando...");

						ProcesoUpdateDialog updateDialog = new ProcesoUpdateDialog(new MPShell(), versionServidor);
						updateDialog.open();

						// correcto stays false when the update dialog reports failure and for any
						// answer not matched below, which falls through to return true with the
						// stored version unchanged.
						correcto = updateDialog.isCorrecto();
					} else if (respuesta.equals("2")) {
						return false;
					} else if (respuesta.equals("1")) {
						return true;
					}

				}
			}

		} catch (BoException e) {
			// versionAux holds the local version read before the server call, so the property is
			// written back with its earlier value before the exception is rethrown.
			PropertiesReader.getInstance().setProperty("mp08e.versionActual", versionAux);
			PropertiesReader.getInstance().save();

			LOGGER.log(Level.SEVERE, "Error en el proceso de actualizacion: ", e);
			throw e;
		}
		
		if (correcto) {
			PropertiesReader.getInstance().setProperty("mp08e.versionActual", versionServidor);
			PropertiesReader.getInstance().save();
		}

		LOGGER.fine("UpdateUtils.test4updates -> end ");
		return true;
	}

	/**
	 * Gets the version actual.
	 *
	 * @return the version actual
	 */
	private String getVersionActual() {
		LOGGER.fine("UpdateUtils.getVersionActual -> start ");

		String versionActual = PropertiesReader.getInstance().getPropertyAsString("mp08e.versionActual");

		LOGGER.fine("UpdateUtils.getVersionActual -> end ");
		return versionActual;
	}

	/**
	 * Gets the version servidor.
	 *
	 * @return the version servidor
	 * @throws BoException
	 */
	private SENDERPeticionEmpresaVersionMDResponseType getVersionServidor() throws BoException {
		LOGGER.fine("UpdateUtils.getVersionServidor -> start ");

		// The end message is logged before the remote call is made, so it does not mean the server
		// answered.
		VersionFacade versionFacade = BoFacade.getInstance().getVersionFacade();

		LOGGER.fine("UpdateUtils.getVersionServidor -> end ");

		return versionFacade.getVersionServidor();

	}

}
