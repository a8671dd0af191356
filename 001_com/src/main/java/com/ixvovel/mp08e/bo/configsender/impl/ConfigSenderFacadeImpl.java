/*
 * Implements ConfigSenderFacade by sending each call straight to the ConfigSenderHome singleton,
 * with the find mapped onto findConfigByOidSender. Nothing is checked, converted or kept here.
 */
package com.ixvovel.mp08e.bo.configsender.impl;

import com.ixvovel.mp08e.bo.configsender.ConfigSenderFacade;
import com.ixvovel.mp08e.dao.hbm.ConfigSenderHome;
import com.ixvovel.mp08e.model.ConfigSender;

public final class ConfigSenderFacadeImpl implements ConfigSenderFacade {

	@Override
	public void saveConfigSender(ConfigSender configSender) {
		ConfigSenderHome.getInstance().saveConfigSender(configSender);
	}

	@Override
	public ConfigSender findConfigSenderByOid(ConfigSender configSender) {
		return ConfigSenderHome.getInstance().findConfigByOidSender(configSender);
	}
}
