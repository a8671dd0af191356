package com.ixvovel.mp08e.integracion;

import com.ixvovel.mp08e.integracion.ftp.FTPFacade;
import com.ixvovel.mp08e.integracion.ws.WsFacade;

/**
 * Fachada de la capa de integración: servicios web y SFTP.<br/>
 * Es un <i>singleton</i> al uso
 */
public final class IntegracionFacade {

	private static final IntegracionFacade INSTANCE = new IntegracionFacade();

	public static IntegracionFacade getInstance() {
		return INSTANCE;
	}

	private IntegracionFacade() {
	}

	/**
	 * The facade keeps no state; each getter returns that area's own singleton.
	 */
	public WsFacade getWsFacade() {
		return WsFacade.getInstance();
	}

	public FTPFacade getFTPFacade() {
		return FTPFacade.getInstance();
	}
}
