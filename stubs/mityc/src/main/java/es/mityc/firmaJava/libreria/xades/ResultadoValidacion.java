package es.mityc.firmaJava.libreria.xades;

import java.util.ArrayList;

/**
 * Stand-in for the MITyC library's ResultadoValidacion: the outcome of validating one signature.
 */
public class ResultadoValidacion {

	private boolean validate;
	private String nivelValido;
	private final DatosFirma datosFirma = new DatosFirma();
	private final ArrayList<String> firmados = new ArrayList<>();
	private String log = "";

	public boolean isValidate() {
		return validate;
	}

	void setValidate(boolean validate) {
		this.validate = validate;
	}

	/** XAdES-BES si una referencia cubre las propiedades firmadas, XMLDSig si no. */
	public String getNivelValido() {
		return nivelValido;
	}

	void setNivelValido(String nivelValido) {
		this.nivelValido = nivelValido;
	}

	public DatosFirma getDatosFirma() {
		return datosFirma;
	}

	/** Nodos que cubre la firma: el nombre del elemento referenciado, o la URI si es externa. */
	public ArrayList<String> getFirmados() {
		return firmados;
	}

	/** Motivo del rechazo; vacio si la firma es valida. */
	public String getLog() {
		return log;
	}

	void setLog(String log) {
		this.log = log;
	}
}
