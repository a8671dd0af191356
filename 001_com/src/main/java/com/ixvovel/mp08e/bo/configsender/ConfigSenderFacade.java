/*
 * Business contract to save a ConfigSender and to reload one by oid.
 */
package com.ixvovel.mp08e.bo.configsender;

import com.ixvovel.mp08e.model.ConfigSender;

public interface ConfigSenderFacade {

	
	void saveConfigSender(ConfigSender configSender);
	ConfigSender findConfigSenderByOid(ConfigSender configSender);

}
