package com.ixvovel.mp08e.bo.firma.pdf;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.security.VerificationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the verification result of one signature in a PDF. The core-data setters are protected, so
 * only classes in this package fill them in. The OCSP, timestamp, certificate and exception-list
 * setters are public.
 */
public final class PdfSignatureVerifyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    // *** datos principales

    // nombre de la firma dentro del pdf (normalmente "Signature1", o "Signature2", etc.)
    private String signatureName = null;

    // indica si el alcance de la firma es todo el documento
    // TRUE - cubre todo el documento
    // FALSE - l no cubre todo el documento
    private boolean coversWholeDocument = false;

    // en caso de que la firma no abarque a todo el documento, el siguiente atributo informa de
    // la versión del documento pdf a la que afecta.
    private int revision = -1;

    // estas dos variables, votan de esta forma:
    // en caso de que la firma objeto no es la última
    // -> totalRevisions el total de firmas del documento
    // -> revision el número de orden de esta firma (por ejemplo si es la segunda firma tendrá
    // el valor 2)
    // en caso de que el firma sea la última de todas, entonces
    // -> totalRevisions el total valdrá 0
    // -> la vaidiable reivion se mantiene
    private int totalRevisions = -1;

    // se informa de si el firmante es un tsa
    // TRUE tsa
    // FALSE no tsa
    private boolean tsp = false;

    // se informa del adobe.pdf.pkc7.detached
    private PdfName filterSubtype = null;

    // informareferente al algoritmo de encripcion de claves usado en la firma.
    private String encryptionAlgorithm = null;

    // algoritmo hash usado en la firma
    private String hashAlgorithm = null;

    // *** errores / excepciones

    // en la variable list se ponen todas las verificationException que hayan sucedido en las
    // verificacines
    // la lista estará vacia en caso de que no se hayan encontrado excepciones
    private List<VerificationException> verificationExceptionList = new ArrayList<VerificationException>();

    // indica si ha habido algún problem con las ocsp y su motivo
    // regla general: si es false es que hay ocsp que no han validado correctamente
    private boolean ocspOk = false;

    // indica si ha habido algún problem con los timestamp
    // regla general: si es false es que hay timestamp que no han validado correctamente
    private boolean timestampOk = false;

    // resultado final de la verificacion
    private boolean ok = false;

    public String getSignatureName() {
        return signatureName;
    }

    protected void setSignatureName(String signatureName) {
        this.signatureName = signatureName;
    }

    public boolean coversWholeDocument() {
        return coversWholeDocument;
    }

    protected void setCoversWholeDocument(boolean coversWholeDocument) {
        this.coversWholeDocument = coversWholeDocument;
    }

    public int getRevision() {
        return revision;
    }

    /**
     * The default of -1 means the revision was never set.
     */
    protected void setRevision(int revision) {
        this.revision = revision;
    }

    public int getTotalRevisions() {
        return totalRevisions;
    }

    /**
     * The default of -1 means not set. Going by the field comment, 0 marks the last signature and
     * is not a count.
     */
    protected void setTotalRevisions(int totalRevisions) {
        this.totalRevisions = totalRevisions;
    }

    public boolean isTsp() {
        return tsp;
    }

    protected void setTsp(boolean tsp) {
        this.tsp = tsp;
    }

    public PdfName getFilterSubtype() {
        return filterSubtype;
    }

    protected void setFilterSubtype(PdfName filterSubtype) {
        this.filterSubtype = filterSubtype;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    protected void setEncryptionAlgorithm(String encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    protected void setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * Returns the live list, not a copy. Anything a caller adds or removes changes this bean.
     */
    public List<VerificationException> getVerificationExceptionList() {
        return verificationExceptionList;
    }

    /**
     * The list is stored as given. Passing null makes the getter return null instead of the empty
     * default.
     */
    public void setVerificationExceptionList(List<VerificationException> verificationExceptionList) {
        this.verificationExceptionList = verificationExceptionList;
    }

    public boolean isOcspOk() {
        return ocspOk;
    }

    public void setOcspOk(boolean ocspOk) {
        this.ocspOk = ocspOk;
    }

    public boolean isTimestampOk() {
        return timestampOk;
    }

    public void setTimestampOk(boolean timestampOk) {
        this.timestampOk = timestampOk;
    }

    public boolean isOk() {
        return ok;
    }

    /**
     * The flag starts false, so a bean whose result was never set reads as a failed verification.
     */
    protected void setOk(boolean ok) {
        this.ok = ok;
    }

    /**
     * Unlike every other flag in this class, this one starts true. A bean that is never updated
     * reports a valid certificate.
     */
    private boolean certificadoValido = true;

    public boolean isCertificadoValido() {
        return certificadoValido;
    }

    public void setCertificadoValido(boolean certificadoValido) {
        this.certificadoValido = certificadoValido;
    }

}
