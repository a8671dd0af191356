package com.ixvovel.mp08e.model;

import com.ixvovel.mp08e.schemas.metapostaet.SendErrorType;
import java.util.List;

/**
 * Contenido de un fichero ACK de un paquete: estado de recepción y errores.
 */
public class AckDocumento {

	/** Estado de recepción */
	private String estado;

	/** Código del error del paquete */
	private String codError;

	/** Descripción del error del paquete */
	private String deseError;

	/** Errores por documento */
	private List<SendErrorType> listaErrores;

	/**
	 * estado and codError describe the whole package; per-document errors come only through
	 * listaErrores.
	 */
	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getCodError() {
		return codError;
	}

	public void setCodError(String codError) {
		this.codError = codError;
	}

	public String getDeseError() {
		return deseError;
	}

	public void setDeseError(String deseError) {
		this.deseError = deseError;
	}

	public List<SendErrorType> getListaErrores() {
		return listaErrores;
	}

	public void setListaErrores(List<SendErrorType> listaErrores) {
		this.listaErrores = listaErrores;
	}

	@Override
	public String toString() {
		// Prints the error count, not the list. A null list shows as 0, the same as an empty one.
		return "AckDocumento [estado=" + estado + ", codError=" + codError + ", deseError=" + deseError + ", errores="
				+ (listaErrores == null ? 0 : listaErrores.size()) + "]";
	}

}
