/*
 * Groups the three outcomes for one invoice: structural, accounting and signature. The constructor
 * fills every slot with a fresh bean in DESCONOCIDO state, so getters return non-null beans until
 * a setter replaces them. FacturaeFacadeImpl changes the structural and accounting beans in place
 * and swaps in a new signature bean when signature checking completes. Unlike its members, this
 * class does not implement Serializable.
 */
package com.ixvovel.mp08e.bo.facturae;

public final class ValidacionFacturaeBean {
	
    private ValidacionBean validacionEstructuralBean;
    private ValidacionBean validacionContableBean;
    /**
     * Typed as the subclass so callers can reach the library ResultadoValidacion stored with the
     * signature outcome.
     */
    private ValidacionFirmaBean validacionFirmaBean;

	public ValidacionFacturaeBean() {
		validacionEstructuralBean = new ValidacionBean();
		validacionContableBean = new ValidacionBean();
		validacionFirmaBean = new ValidacionFirmaBean();
	}

	public ValidacionBean getValidacionEstructuralBean() {
		return validacionEstructuralBean;
	}

	public void setValidacionEstructuralBean(ValidacionBean validacionEstructuralBean) {
		this.validacionEstructuralBean = validacionEstructuralBean;
	}

	public ValidacionBean getValidacionContableBean() {
		return validacionContableBean;
	}

	public void setValidacionContableBean(ValidacionBean validacionContableBean) {
		this.validacionContableBean = validacionContableBean;
	}

	public ValidacionFirmaBean getValidacionFirmaBean() {
		return validacionFirmaBean;
	}

	public void setValidacionFirmaBean(ValidacionFirmaBean validacionFirmaBean) {
		this.validacionFirmaBean = validacionFirmaBean;
	}

	@Override
	public String toString() {
		return "ValidacionFacturaeBean [validacionEstructuralBean=" + validacionEstructuralBean
				+ ", validacionContableBean=" + validacionContableBean + ", validacionFirmaBean=" + validacionFirmaBean
				+ "]";
	}
}
