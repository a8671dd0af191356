/*
 * Extra XAdES policy, passed to ExtraValidators by FacturaeFacadeImpl, that checks only the signer
 * certificate's validity period against the current time. Expired or not-yet-valid certificates
 * give an invalid PolicyResult with a Spanish description; otherwise the result is valid.
 */
package com.ixvovel.mp08e.bo.facturae.impl;

import es.mityc.firmaJava.libreria.xades.DatosFirma;
import es.mityc.firmaJava.libreria.xades.ResultadoValidacion;
import es.mityc.javasign.xml.xades.policy.IValidacionPolicy;
import es.mityc.javasign.xml.xades.policy.PolicyResult;
import es.mityc.javasign.xml.xades.policy.PolicyResult.StatusValidation;

import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class X509CertificateValidationPolicy implements IValidacionPolicy {
	
    /** Logger de la clase */
    private static final Logger LOGGER = Logger.getLogger(X509CertificateValidationPolicy.class.getName());

    /**
     * Devuelve el identificador de la politica utilizada para la validacion
     * {@inheritDoc}
     */
    public String getIdentidadPolicy() {
            // Fixed policy identifier, returned unchanged on every call.
            return "X509CertificateValidationPolicy";
    }

    /**
     * Valida la fecha del certificado
     * {@inheritDoc}
     */
    public PolicyResult validaPolicy(Element ie, ResultadoValidacion rv) {
            // The element argument is not read; only the signing chain from the result is used.
            DatosFirma df = rv.getDatosFirma();
            CertPath certPath = df.getCadenaFirma();
            List<? extends Certificate> certList = certPath.getCertificates();
            // Index 0 is taken as the signer, and an empty chain makes get(0) throw
            // IndexOutOfBoundsException out of this method.
            X509Certificate x509Certificate = (X509Certificate)certList.get(0);
            PolicyResult pr = new PolicyResult();
            try {
                    // The check uses the current time, not the signing date, so the same signature
                    // passes before the certificate's notAfter and fails after it.
                    x509Certificate.checkValidity(Calendar.getInstance().getTime());
                    pr.setResult(StatusValidation.valid);
            } catch (CertificateExpiredException e) {
            		pr.setResult(StatusValidation.invalid);
            		pr.setDescriptionResult("Certificado caducado: " + e.getMessage());
                    LOGGER.log(Level.SEVERE, "X509CertificateValidationPolicy - Expired", e);
            } catch (CertificateNotYetValidException e) {
            		pr.setResult(StatusValidation.invalid);
            		pr.setDescriptionResult("Certificado aun no valido: " + e.getMessage());
                    LOGGER.log(Level.SEVERE, "X509CertificateValidationPolicy - Not yet valid", e);
            }
            return pr;
    }
}
