package com.ixvovel.mp08e.bo.configsender;

import com.ixvovel.mp08e.bo.configsender.impl.ConfigSenderFacadeImpl;

/**
 * Factoria de los Facade de operaciones de negocio relacionadas con ConfigSender
 */
public final class ConfigSenderFactory {

	/**
	 * Eager singleton, so getInstance needs no synchronization.
	 */
	private static final ConfigSenderFactory INSTANCE = new ConfigSenderFactory();
	
	public static ConfigSenderFactory getInstance() { return INSTANCE; }
	
	private ConfigSenderFactory () {}
	
	/**
	 * Returns a new ConfigSenderFacadeImpl on each call rather than a shared instance.
	 */
	public ConfigSenderFacade getConfigSender() {
		return new ConfigSenderFacadeImpl();
	}
}
