package com.ixvovel.mp08e.bo.firma.pdf;

/**
 * Resultado de la validación de las firmas de un PDF: "true", "false" o "vacio" (sin firmas), con
 * el motivo cuando no es válido.
 */
public class ValidationResult {

	/**
	 * No default: null until it is set.
	 */
	private String result;

	/**
	 * Starts as "" rather than null, so a valid result prints and reads with an empty reason.
	 */
	private String description = "";

	public String getResult() {
		return result;
	}

	public void setResult(final String result) {
		this.result = result;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "ValidationResult [result=" + result + ", description=" + description + "]";
	}
}
