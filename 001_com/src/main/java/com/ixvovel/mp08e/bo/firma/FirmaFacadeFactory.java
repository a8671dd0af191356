package com.ixvovel.mp08e.bo.firma;

import com.ixvovel.mp08e.bo.firma.impl.FirmaFacadeImpl;

/**
 * Factoría de la fachada de firma.
 */
public final class FirmaFacadeFactory {

	private static final FirmaFacadeFactory INSTANCE = new FirmaFacadeFactory();

	public static FirmaFacadeFactory getInstance() {
		return INSTANCE;
	}

	private FirmaFacadeFactory() {
		super();
	}

	/**
	 * @return una fachada nueva en cada llamada
	 */
	public FirmaFacade getFirmaFacade() {
		// Not cached: a caller that needs one shared facade must keep the instance it gets back.
		return new FirmaFacadeImpl();
	}
}
