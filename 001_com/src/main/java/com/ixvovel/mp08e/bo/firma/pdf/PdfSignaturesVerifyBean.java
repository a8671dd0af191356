package com.ixvovel.mp08e.bo.firma.pdf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Aggregate result for all signatures of one PDF. Each signature gets its own entry in the list.
 */
public final class PdfSignaturesVerifyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    // indica si todas y cada una de las firmas existentes son válidas
    // TRUE - existen firmas y todas las encontradas son válidas
    // FALSE - ese encontrado alguna firma no válida
    private boolean signaturesOk = false;

    /**
     * Starts false, like signaturesOk. It stays false until it is explicitly set.
     */
    private boolean certsOK = false;

    // en esta lista se ponen las validaciones particulares de cada firma
    // la lista estará vacia en caso de que el pdf no esté firmado
    private List<PdfSignatureVerifyBean> pdfSignatureVerifyBeanList = new ArrayList<PdfSignatureVerifyBean>();

    public boolean isSignaturesOk() {
        return signaturesOk;
    }

    protected void setSignaturesOk(boolean signaturesOk) {
        this.signaturesOk = signaturesOk;
    }

    /**
     * Read-only view. Writing through it throws UnsupportedOperationException, but later changes
     * to the backing list still show through.
     */
    public List<PdfSignatureVerifyBean> getPdfSignatureVerifyBeanList() {
        return Collections.unmodifiableList(pdfSignatureVerifyBeanList);
    }

    /**
     * The list is stored as given, without copying. A null here makes the getter throw
     * NullPointerException.
     */
    protected void setPdfSignatureVerifyBeanList(List<PdfSignatureVerifyBean> pdfSignatureVerifyBeanList) {
        this.pdfSignatureVerifyBeanList = pdfSignatureVerifyBeanList;
    }

    public boolean isCertsOK() {
        return certsOK;
    }

    public void setCertsOK(boolean certsOK) {
        this.certsOK = certsOK;
    }

    /**
     * Boolean.FALSE is auto-unboxed into the primitive false.
     */
    private boolean ocspConectionProblem = Boolean.FALSE;

    public boolean isOcspConectionProblem() {
        return ocspConectionProblem;
    }

    public void setOcspConectionProblem(boolean ocspConectionProblem) {
        this.ocspConectionProblem = ocspConectionProblem;
    }

}
