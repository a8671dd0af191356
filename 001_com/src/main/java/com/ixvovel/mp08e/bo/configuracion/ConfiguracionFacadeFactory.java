package com.ixvovel.mp08e.bo.configuracion;

import com.ixvovel.mp08e.bo.configuracion.impl.ConfiguracionFacadeImpl;

/**
 * Factoria de los Facade de operaciones de negocio relacionadas con Configuracion
 */
public final class ConfiguracionFacadeFactory {
	
	/**
	 * Eager singleton factory; no locking needed.
	 */
	private static final ConfiguracionFacadeFactory INSTANCE = new ConfiguracionFacadeFactory();
	
	public static ConfiguracionFacadeFactory getInstance() { return INSTANCE; }
	
	private ConfiguracionFacadeFactory () {}
	
	
	/**
	 * Returns a new ConfiguracionFacadeImpl on every call, including each call made through
	 * BoFacade.getConfiguracionFacade.
	 */
	public ConfiguracionFacade getConfiguracionFacade() {
		return new ConfiguracionFacadeImpl();
    }
	
}
