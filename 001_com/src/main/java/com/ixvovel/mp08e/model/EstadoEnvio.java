package com.ixvovel.mp08e.model;

/**
 * Estado de un envío según sus ACK (EnvioDocumento.estadoEnvio, EnvioMetabox.estadoEnvio).
 */
public enum EstadoEnvio {

	PENDIENTE("P"),
	ERROR("E"),
	AVISO("A"),
	/** Recibido sin errores según su ACK */
	RECIBIDO("R");

	/**
	 * The envío fields hold this letter, not the constant name. Letters must stay unique and
	 * unchanged.
	 */
	private final String codigo;

	EstadoEnvio(final String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}
}
