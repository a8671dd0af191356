package com.ixvovel.mp08e.dao;

/**
 * Fachada de acceso a la base de datos local: da los DAO de cada área.
 */
public final class DaoFacade {

	private static final DaoFacade INSTANCE = new DaoFacade();

	public static DaoFacade getInstance() {
		return INSTANCE;
	}

	private DaoFacade() {
	}

	/**
	 * Each getter returns that area's own singleton, so every caller shares the same DAO instances
	 * and this facade holds no state.
	 */
	public ConfiguracionDaoFacade getConfiguracionDaoFacade() {
		return ConfiguracionDaoFacade.getInstance();
	}

	public EnviosDaoFacade getEnviosDaoFacade() {
		return EnviosDaoFacade.getInstance();
	}

	public MultiSenderDaoFacade getMultiSenderDaoFacade() {
		return MultiSenderDaoFacade.getInstance();
	}

	public AlmacenamientoEstadosDaoFacade getAlmacenamientoEstadosDaoFacade() {
		return AlmacenamientoEstadosDaoFacade.getInstance();
	}
}
