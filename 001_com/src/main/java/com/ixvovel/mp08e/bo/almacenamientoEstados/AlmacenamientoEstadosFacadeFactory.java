/*
 * Hands out the AlmacenamientoEstados business facade through one eagerly created factory; each
 * getAlmacenamientoEstadosFacade call builds a new AlmacenamientoEstadosFacadeImpl, which has no
 * fields.
 */
package com.ixvovel.mp08e.bo.almacenamientoEstados;

import com.ixvovel.mp08e.bo.almacenamientoEstados.impl.AlmacenamientoEstadosFacadeImpl;

public final class AlmacenamientoEstadosFacadeFactory {

	private static final AlmacenamientoEstadosFacadeFactory INSTANCE = new AlmacenamientoEstadosFacadeFactory();
	
	public static AlmacenamientoEstadosFacadeFactory getInstance() { return INSTANCE; }
	
	private AlmacenamientoEstadosFacadeFactory () {}
	
	public AlmacenamientoEstadosFacade getAlmacenamientoEstadosFacade() {
		return new AlmacenamientoEstadosFacadeImpl ();
	}
}
