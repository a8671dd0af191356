/*
 * Singleton factory: getInstance returns the single eagerly built instance, while each
 * getVersionFacade call builds a new VersionFacadeImpl.
 */
package com.ixvovel.mp08e.bo.version;

import com.ixvovel.mp08e.bo.version.impl.VersionFacadeImpl;

public final class VersionFacadeFactory {
	private static final VersionFacadeFactory INSTANCE = new VersionFacadeFactory();

	public static VersionFacadeFactory getInstance() {
		return INSTANCE;
	}

	private VersionFacadeFactory() {
	}

	public VersionFacade getVersionFacade() {
		return new VersionFacadeImpl();
	}
}
