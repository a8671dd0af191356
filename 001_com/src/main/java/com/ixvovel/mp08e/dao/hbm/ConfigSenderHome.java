package com.ixvovel.mp08e.dao.hbm;

import com.ixvovel.mp08e.model.ConfigSender;

/**
 * Home de ConfigSender: la configuración local de cada emisor, por su OID.
 */
public final class ConfigSenderHome {

	private static final ConfigSenderHome INSTANCE = new ConfigSenderHome();

	public static ConfigSenderHome getInstance() {
		return INSTANCE;
	}

	private ConfigSenderHome() {
	}

	/**
	 * Guarda la configuración del emisor, nueva o sustituyendo la que tuviera.
	 */
	public void saveConfigSender(final ConfigSender configSender) {
		// merge inserts or overwrites the row keyed by the OID.
		HibernateUtil.ejecutarSinResultado(session -> session.merge(configSender));
	}

	/**
	 * La configuración del emisor con el OID del ejemplo, o null.
	 */
	public ConfigSender findConfigByOidSender(final ConfigSender ejemplo) {
		// Only the example's OID is used; its other fields are ignored.
		return HibernateUtil.ejecutar(session -> session.get(ConfigSender.class, ejemplo.getOidSender()));
	}
}
