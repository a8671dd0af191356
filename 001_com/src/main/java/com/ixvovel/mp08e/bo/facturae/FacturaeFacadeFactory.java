/*
 * Singleton factory whose getFacturaeFacade builds a new FacturaeFacadeImpl on every call, so
 * callers never share a facade instance.
 */
package com.ixvovel.mp08e.bo.facturae;

import com.ixvovel.mp08e.bo.facturae.impl.FacturaeFacadeImpl;

public final class FacturaeFacadeFactory {
	private static final FacturaeFacadeFactory INSTANCE = new FacturaeFacadeFactory();

	public static FacturaeFacadeFactory getInstance() {
		return INSTANCE;
	}

	private FacturaeFacadeFactory() {
	}

	public FacturaeFacade getFacturaeFacade() {
		return new FacturaeFacadeImpl();
	}
}
