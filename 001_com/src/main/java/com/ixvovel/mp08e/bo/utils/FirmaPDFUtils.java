/*
 * Signs PDFs and checks the signatures already inside them, using the FirmaFacade taken from the
 * BoFacade singleton on each call. Signing adds a timestamped signature, upgrades the bytes
 * through actualizarPadesLtv and writes them to a second path. The validators first ask
 * verificarFirmasPdf for a PdfSignaturesVerifyBean and use its overall flags to report a wrong
 * signature or an OCSP connection problem. They then walk its per-signature list from last to
 * first with one of three private checks. The public validators return an empty string on success
 * and a message otherwise, except validarFirmasPreProceso, which returns the strings true, false
 * or CERT_ERROR.
 */
package com.ixvovel.mp08e.bo.utils;

import com.itextpdf.text.pdf.PdfName;
import com.ixvovel.mp08e.bo.BoFacade;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.firma.FirmaFacade;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreDataBean;
import com.ixvovel.mp08e.bo.firma.pdf.PdfDataBean;
import com.ixvovel.mp08e.bo.firma.pdf.PdfSignatureVerifyBean;
import com.ixvovel.mp08e.bo.firma.pdf.PdfSignaturesVerifyBean;
import com.ixvovel.mp08e.bo.firma.pdf.ValidationResult;
import com.ixvovel.mp08e.utils.I18nUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class FirmaPDFUtils {

    private static final Logger LOGGER = Logger.getLogger(FirmaPDFUtils.class.getName());

    /**
     * Reads pdfPath and writes the signed result to pdfPathFinal. pdfDataBean feeds both the
     * signing and the LTV step, and padesLTV and labelException are passed to actualizarPadesLtv
     * unchanged.
     */
    public static final void firmarPDF(KeyStoreDataBean ksDataBean, String pdfPath, String pdfPathFinal, PdfDataBean pdfDataBean, boolean padesLTV, String labelException) throws BoException, IOException {
        LOGGER.fine("FirmaPDFUtils.firmarPDF Inicio");
        FirmaFacade firmaFacade = BoFacade.getInstance().getFirmaFacade();

        String alias = ksDataBean.getAlias();
        ksDataBean.setAlias(alias);

        // firmamos el archivo con sello de tiempo
    	File pdfFile = new File(pdfPath);
        // The timestamped signature comes back as an in-memory byte array, and the LTV step takes
        // these bytes rather than the file, so the two facade calls cannot be swapped.
        byte[] pdfFirmado = firmaFacade.firmarPdfTimestamped(pdfFile,ksDataBean,pdfDataBean);

        // se actualiza la firma a PAdES LTV y se escribe el resultado
        byte[] padesLTVStream = firmaFacade.actualizarPadesLtv(pdfFirmado, pdfDataBean, padesLTV,labelException); 
                
        // FileOutputStream creates or truncates pdfPathFinal, try-with-resources closes it even
        // when write throws, and the IOException reaches the caller.
        try(OutputStream os = new FileOutputStream(pdfPathFinal);){
        	os.write(padesLTVStream); 
        }
        LOGGER.fine("FirmaPDFUtils.firmarPDF End");
    }

    /**
     * Returns an empty string when the overall check passes and sonPadesLtv accepts the signature
     * list. Otherwise it returns translated text for a wrong signature, an OCSP connection problem
     * or an invalid PAdES structure.
     */
    public static String validarFirmaPades(String pdfPath) throws BoException {
        LOGGER.fine("FirmaPDFUtils.validarFirmaPades INICIO");
        LOGGER.finer("FirmaPDFUtils.validarFirmaPades verificando PDF:" + pdfPath);
        FirmaFacade firmaFacade = BoFacade.getInstance().getFirmaFacade();

        // Null fills the password slot that validarFirmasPreProceso fills from contrasena. The
        // third argument is false here and in validarFirmaTimestamped, but true in validarFirmaPDF
        // and validarFirmasPreProceso.
        PdfSignaturesVerifyBean pdfSignaturesVerifyBean = firmaFacade.verificarFirmasPdf(new File(pdfPath),null,false);

        LOGGER.finer("FirmaPDFUtils.validarFirmaPades firma PDF:" + pdfSignaturesVerifyBean.isSignaturesOk());
        if (!pdfSignaturesVerifyBean.isSignaturesOk()) {
            // Once the overall check has failed, the OCSP connection flag picks the message, so a
            // connection problem is not reported as a bad signature.
            if (!pdfSignaturesVerifyBean.isOcspConectionProblem()) {
                return I18nUtils.getInstance().getText("nuevoEnvioAvanzado.firmaPDF.error.firmaErronea");
            } else {
                return I18nUtils.getInstance().getText("nuevoEnvioAvanzado.tablaDocumentosSeleccionados.errorConexion");
            }
        } else {
            boolean isPades;
            isPades = sonPadesLtv(pdfSignaturesVerifyBean);

            LOGGER.finer("FirmaPDFUtils.validarFirmaPades firma Pades:" + isPades);
            LOGGER.fine("FirmaPDFUtils.validarFirmaPades END");
         
            if (isPades){  return "";}
            
            return I18nUtils.getInstance().getText("nuevoEnvioAvanzado.firmaPDF.error.PadesErronea");
        }
    }
    
    /**
     * Follows the same flow as validarFirmaPades but uses sonPadesTimestamped, and it returns the
     * i18n keys themselves rather than translated text, so any translation happens outside this
     * method.
     */
    public static String validarFirmaTimestamped(String pdfPath) throws BoException {
        LOGGER.fine("FirmaPDFUtils.validarFirmaTimestamped INICIO");
        LOGGER.finer("FirmaPDFUtils.validarFirmaTimestamped verificando PDF:" + pdfPath);
        FirmaFacade firmaFacade = BoFacade.getInstance().getFirmaFacade();

        PdfSignaturesVerifyBean pdfSignaturesVerifyBean = firmaFacade.verificarFirmasPdf(new File(pdfPath),null,false);

        LOGGER.finer("FirmaPDFUtils.validarFirmaTimestamped firma PDF:" + pdfSignaturesVerifyBean.isSignaturesOk());
        if (!pdfSignaturesVerifyBean.isSignaturesOk()) {
            if (!pdfSignaturesVerifyBean.isOcspConectionProblem()) {
                return "nuevoEnvioAvanzado.firmaPDF.error.firmaErronea";
            } else {
                return "nuevoEnvioAvanzado.tablaDocumentosSeleccionados.errorConexion";
            }
        } else {
            boolean isPades;
            isPades = sonPadesTimestamped(pdfSignaturesVerifyBean);

            LOGGER.finer("FirmaPDFUtils.validarFirmaPades firma Pades:" + isPades);
            LOGGER.fine("FirmaPDFUtils.validarFirmaPades END");
         
            if (isPades){  return "";}
             else{
                return "nuevoEnvioAvanzado.firmaPDF.error.PadesErronea";
            }
        }
    }

    /**
     * Each entry must pass four checks: isOk, OCSP, timestamp and an empty exception list. A
     * failing entry returns false at once, and a TSP entry only sets tsp. The first non-TSP entry
     * decides: it returns true only if it is CAdES or PKCS7 detached and a TSP comes after it in
     * the list. Entries below it are never examined. An empty list, or a list of passing TSP
     * entries only, ends the loop and returns true. For example, [PKCS7, TSP] gives true, while
     * [PKCS7] alone gives false.
     */
    private static boolean sonPadesTimestamped(PdfSignaturesVerifyBean pdfSignaturesVerifyBean) {
        List<PdfSignatureVerifyBean> pdfSignatureVerifyBeanList = pdfSignaturesVerifyBean.getPdfSignatureVerifyBeanList();
        PdfName filterSubtype;
        boolean tsp = false;
        boolean isPades;
        for (int i = pdfSignatureVerifyBeanList.size() -1; i >= 0; i--) {
            PdfSignatureVerifyBean pdfSignatureVerifyBean = pdfSignatureVerifyBeanList.get(i);
            isPades = pdfSignatureVerifyBean.isOk() && pdfSignatureVerifyBean.isOcspOk() && pdfSignatureVerifyBean.isTimestampOk() && pdfSignatureVerifyBean.getVerificationExceptionList().isEmpty();
            if (isPades) {
                if (!pdfSignatureVerifyBean.isTsp()) {
                    filterSubtype = pdfSignatureVerifyBean.getFilterSubtype();
                    if (PdfName.ETSI_CADES_DETACHED.equals(filterSubtype) && tsp) {
                        return true;
                    } else if (PdfName.ADBE_PKCS7_DETACHED.equals(filterSubtype) && tsp) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    tsp = true;
                }

            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike sonPadesTimestamped, this check needs at least two entries and leaves the loop with
     * break instead of return. If every entry is a passing TSP, isPades keeps its last value,
     * true.
     */
    private static boolean sonPadesLtv(PdfSignaturesVerifyBean pdfSignaturesVerifyBean) {
        // Se recorren las firmas desde la ultima: todas deben ser correctas y la primera firma
        // que no sea un sello de tiempo debe ser CAdES o PKCS7 detached, precedida por algun sello de tiempo

        PdfName filterSubtype;
        boolean tsp = false;
        // The size check below guarantees at least one iteration, and each iteration overwrites
        // this value, so the initial true never reaches the return.
        boolean isPades = true;

        List<PdfSignatureVerifyBean> pdfSignatureVerifyBeanList = pdfSignaturesVerifyBean.getPdfSignatureVerifyBeanList();

        // A single signature cannot be both the signing signature and a later timestamp, so lists
        // of zero or one entry are rejected before the walk.
        if (pdfSignatureVerifyBeanList.size() < 2) {
            return false;
        }

        for (int i = pdfSignatureVerifyBeanList.size() -1; i >= 0; i--) {

            PdfSignatureVerifyBean pdfSignatureVerifyBean = pdfSignatureVerifyBeanList.get(i);
            LOGGER.fine("============================================================================");
            LOGGER.fine("FirmaPDFUtils.sonPadesLtv-->INDICE:"+i);
            LOGGER.fine("FirmaPDFUtils.sonPadesLtv-->isOk:"+pdfSignatureVerifyBean.isOk());
            LOGGER.fine("FirmaPDFUtils.sonPadesLtv-->isOcspOk:"+pdfSignatureVerifyBean.isOcspOk());
            LOGGER.fine("FirmaPDFUtils.sonPadesLtv-->isTimestampOk:"+pdfSignatureVerifyBean.isTimestampOk());
            LOGGER.fine("FirmaPDFUtils.sonPadesLtv-->isEmpty:"+pdfSignatureVerifyBean.getVerificationExceptionList().isEmpty());
            LOGGER.fine("============================================================================");

            isPades = pdfSignatureVerifyBean.isOk() && pdfSignatureVerifyBean.isOcspOk() && pdfSignatureVerifyBean.isTimestampOk() && pdfSignatureVerifyBean.getVerificationExceptionList().isEmpty();

            if (isPades) {
                if (!pdfSignatureVerifyBean.isTsp()) {
                    filterSubtype = pdfSignatureVerifyBean.getFilterSubtype();
                    if (PdfName.ETSI_CADES_DETACHED.equals(filterSubtype) && tsp) {
                        isPades = true;
                        break;
                    } else if (PdfName.ADBE_PKCS7_DETACHED.equals(filterSubtype) && tsp) {
                        isPades = true;
                        break;
                    } else {
                        isPades = false;
                        break;
                    }
                } else {
                    tsp = true;
                }

            } else {
                // isPades was just computed as false, so breaking here returns false.
                break;
            }
        }

        return isPades;
    }

    /**
     * Works like validarFirmaPades but passes true as the third verification argument and uses
     * sonPDF. When sonPDF gives a reason, the translated reason is appended in parentheses to the
     * PAdES error.
     */
    public static String validarFirmaPDF(String pdfPath) throws BoException {
        LOGGER.fine("FirmaPDFUtils.validarFirmaTimestamped INICIO");
        LOGGER.finer("FirmaPDFUtils.validarFirmaTimestamped verificando PDF:" + pdfPath);
        FirmaFacade firmaFacade = BoFacade.getInstance().getFirmaFacade();

        PdfSignaturesVerifyBean pdfSignaturesVerifyBean = firmaFacade.verificarFirmasPdf(new File(pdfPath),null,true);

        LOGGER.finer("FirmaPDFUtils.validarFirmaTimestamped firma PDF:" + pdfSignaturesVerifyBean.isSignaturesOk());
        if (!pdfSignaturesVerifyBean.isSignaturesOk()) {
            if (!pdfSignaturesVerifyBean.isOcspConectionProblem()) {
                return I18nUtils.getInstance().getText("nuevoEnvioAvanzado.firmaPDF.error.firmaErronea");
            } else {
                return I18nUtils.getInstance().getText("nuevoEnvioAvanzado.tablaDocumentosSeleccionados.errorConexion");
            }
        } else {
            
        	ValidationResult sonPADES;
            sonPADES = sonPDF(pdfSignaturesVerifyBean);

            LOGGER.finer("FirmaPDFUtils.validarFirmaPades firma Pades:" + sonPADES.toString());
            LOGGER.fine("FirmaPDFUtils.validarFirmaPades END");

            // Any result other than the string true counts as failure, including vacio, which
            // sonPDF returns for an empty list.
            if ("true".equals(sonPADES.getResult())){    return "";   }
            	if (!sonPADES.getDescription().isEmpty()) {
            		return I18nUtils.getInstance().getText("nuevoEnvioAvanzado.firmaPDF.error.PadesErronea")+" ("+sonPADES.getDescription()+")";
                } else {
                	return I18nUtils.getInstance().getText("nuevoEnvioAvanzado.firmaPDF.error.PadesErronea");
                }
        }
    }
    
    /**
     * The result is a string: true, false, or vacio for an empty list. From last to first, each
     * entry is checked in a fixed order: isOk, verification exceptions, OCSP, then the timestamp
     * for TSP entries or the filter subtype for the others. The first failure returns false with a
     * translated description of that check. Unlike the PAdES checks, every entry is examined and
     * no timestamp has to follow the signature. For example, [CAdES, TSP with a bad timestamp]
     * fails at index 1 with the timestamp description.
     */
    private static ValidationResult sonPDF(PdfSignaturesVerifyBean pdfSignaturesVerifyBean){
    	
    	ValidationResult result = new ValidationResult();
    	result.setResult("true");
    	
		List<PdfSignatureVerifyBean> pdfSignatureVerifyBeanList = pdfSignaturesVerifyBean.getPdfSignatureVerifyBeanList();
        if (pdfSignatureVerifyBeanList.isEmpty()) { 
        	result.setResult("vacio");
        	return result;
        }
        for (int i = pdfSignatureVerifyBeanList.size() - 1; i >= 0; i--) {
            PdfSignatureVerifyBean pdfSignatureVerifyBean = pdfSignatureVerifyBeanList.get(i);
        
            if (!pdfSignatureVerifyBean.isOk()) {         
            	result.setResult("false");
            	result.setDescription(I18nUtils.getInstance().getText("nuevoEnvioAvanzado.firmaPDF.error.signatureError"));
              return result;
            }
            if (!pdfSignatureVerifyBean.getVerificationExceptionList().isEmpty()) {
            	result.setResult("false");
            	result.setDescription(I18nUtils.getInstance().getText("nuevoEnvioAvanzado.firmaPDF.error.signatureVerification"));
                return result;
            }
            if (!pdfSignatureVerifyBean.isOcspOk()) {
            	result.setResult("false");
            	result.setDescription(I18nUtils.getInstance().getText("nuevoEnvioAvanzado.firmaPDF.error.ocsVerificaction"));
                return result;
            }
            if (pdfSignatureVerifyBean.isTsp()) {
                if (!pdfSignatureVerifyBean.isTimestampOk()) {
                	result.setResult("false");
                	result.setDescription(I18nUtils.getInstance().getText("nuevoEnvioAvanzado.firmaPDF.error.timestampVerification"));
                    return result;
                }
            } else {
            	PdfName filterSubtype = pdfSignatureVerifyBean.getFilterSubtype();
                // Accepts either detached subfilter. The PKCS7 name is built here from its string
                // rather than taken from a PdfName constant.
                if (!PdfName.ETSI_CADES_DETACHED.equals(filterSubtype) && !new PdfName("adbe.pkcs7.detached").equals(filterSubtype)) {
                	result.setResult("false");
                	result.setDescription(I18nUtils.getInstance().getText("nuevoEnvioAvanzado.firmaPDF.error.detached"));
                    return result;
                } else {
                	result.setResult("true");
                }
            } 
        }
        return result;
    }
    
    /**
     * Comprobamos si el PDF tiene firmas y si son validas
     *
     * @param file PDF a comprobar
     * @param contrasena contrasena del PDF, puede ser vacia
     * @return "true", "false" o "CERT_ERROR"
     */
    public static String validarFirmasPreProceso(File file, String contrasena) {
         try {
             FirmaFacade firmaFacade = BoFacade.getInstance().getFirmaFacade();
             // A null or blank contrasena becomes null, so the facade receives either a non-blank
             // password or none.
             String pass = null;
             if(StringUtils.isNotBlank(contrasena)){
            	 pass = contrasena;
             } 
             PdfSignaturesVerifyBean pdfSignaturesVerifyBean = firmaFacade.verificarFirmasPdf(file, pass, true);

              // A null bean and a null list are treated the same as an empty list.
              if (pdfSignaturesVerifyBean == null || pdfSignaturesVerifyBean.getPdfSignatureVerifyBeanList() == null || pdfSignaturesVerifyBean.getPdfSignatureVerifyBeanList().isEmpty()) {
                 LOGGER.finer("FirmaPDFUtils.validarFirmasPreProceso --> no contiene firmas.");                 
                 // si no tiene firmas se permite pasar
                 return "true";
             }

             LOGGER.finer("FirmaPDFUtils.validarFirmasPreProceso signaturesOK? -->" + pdfSignaturesVerifyBean.isSignaturesOk());
             // The certificate flag is checked before the overall signature flag, so a file that
             // fails both gets CERT_ERROR rather than false.
             if(!pdfSignaturesVerifyBean.isCertsOK()){
            	 // Caso especial para los certificados
            	 return "CERT_ERROR";
             }
             if (!pdfSignaturesVerifyBean.isSignaturesOk()) {
                return "false";
             } 

             // Uses the per-signature rules of sonPDF but keeps only pass or fail, and the
             // description is dropped.
             ValidationResult sonPADES = sonPDF(pdfSignaturesVerifyBean);
             LOGGER.finer("FirmaPDFUtils.validarFirmasPreProceso: sonPDF:" + sonPADES.toString());
             if (!"true".equals(sonPADES.getResult())) {             
                 return "false";
             }
             LOGGER.fine("FirmaPDFUtils.validarFirmasPreProceso --> las firmas son validas.");
             return "true";
        } catch (BoException e) {
             // A BoException is logged and turns into false. Other runtime exceptions are not
             // caught here.
             LOGGER.log(Level.SEVERE, "FirmaPDFUtils.validarFirmasPreProceso. BoException:" + e.getMessage(), e);

        }
        return "false";
        
    }

}
