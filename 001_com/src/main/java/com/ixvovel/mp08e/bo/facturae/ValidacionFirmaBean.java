/*
 * Signature outcome that also carries the library's ResultadoValidacion. The result stays null
 * when the library call fails or returns no results.
 */
package com.ixvovel.mp08e.bo.facturae;

import es.mityc.firmaJava.libreria.xades.ResultadoValidacion;

public class ValidacionFirmaBean extends ValidacionBean {

	private static final long serialVersionUID = 1L;
	private ResultadoValidacion resultadoValidacion;

	public ValidacionFirmaBean() {
			resultadoValidacion = null;
	}

	public ResultadoValidacion getResultadoValidacion() {
		return resultadoValidacion;
	}

	public void setResultadoValidacion(ResultadoValidacion resultadoValidacion) {
		this.resultadoValidacion = resultadoValidacion;
	}
}
