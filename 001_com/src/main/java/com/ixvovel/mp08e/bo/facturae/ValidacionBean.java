/*
 * Serializable holder for one validation outcome, a state plus a message. It starts as DESCONOCIDO
 * with an empty message until a validator sets both.
 */
package com.ixvovel.mp08e.bo.facturae;

import java.io.Serializable;

public class ValidacionBean  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public enum EstadoValidacion {
		/**
		 * FacturaeFacadeImpl sets VALIDO and INVALIDO, and sets DESCONOCIDO when the signature
		 * library call itself fails.
		 */
		DESCONOCIDO, VALIDO, VALIDO_AVISOS, INVALIDO
	}

	private EstadoValidacion estadoValidacion;
	private String mensaje;
	
	public ValidacionBean() {
		estadoValidacion = EstadoValidacion.DESCONOCIDO;
		mensaje = "";
	}

	public final EstadoValidacion getEstadoValidacion() {
		return estadoValidacion;
	}
	
	public final void setEstadoValidacion(EstadoValidacion estadoValidacion) {
		this.estadoValidacion = estadoValidacion;
	}
	
	public final String getMensaje() {
		return mensaje;
	}
	
	public final void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	@Override
	public String toString() {
		return "ValidacionBean [estadoValidacion=" + estadoValidacion +  
				", mensaje=" + mensaje + "]";
	}
}
