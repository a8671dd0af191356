package com.ixvovel.mp08e.bo.firma.impl;

import com.itextpdf.text.pdf.PdfName;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.firma.FirmaFacade;
import com.ixvovel.mp08e.bo.firma.keystore.CallbackHandlerProtectionFactory;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreConfigBean;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreDataBean;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreFactory;
import com.ixvovel.mp08e.bo.firma.keystore.Mp08eCallbackHandler;
import com.ixvovel.mp08e.bo.firma.pdf.FirmaPdfUtils;
import com.ixvovel.mp08e.bo.firma.pdf.PdfDataBean;
import com.ixvovel.mp08e.bo.firma.pdf.PdfSignaturesVerifyBean;
import com.ixvovel.mp08e.bo.firma.xades.FirmaXadesUtils;
import com.ixvovel.mp08e.bo.firma.xades.XadesDetachedDataBean;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.commons.lang.StringUtils;

public final class FirmaFacadeImpl implements FirmaFacade {

    /**
     * LOGGER object.
     */
    private static final Logger LOGGER = Logger.getLogger(FirmaFacadeImpl.class.getName());

    /**
     * Builds a KeyStoreDataBean for the certificate type in keyStoreConfigBean: SOFTWARE loads a
     * PKCS12 file, HARDWARE tries each PKCS11 provider path, and WINDOWS uses the system store.
     * Every type needs a callback handler. BoExceptions pass through unchanged and any other
     * exception is wrapped as BO_00001. It returns null when a hardware load fails only because no
     * PIN was given.
     */
    @Override
    public final KeyStoreDataBean getKeyStoreDataBean(final KeyStoreConfigBean keyStoreConfigBean) throws BoException {

        try {

            KeyStore.PasswordProtection passwordProtection = null;

            LOGGER.fine("FirmaFacadeImpl.getKeyStoreDataBean -> start =========================");

            final Mp08eCallbackHandler mp08eCallbackHandler = keyStoreConfigBean.getMp08eCallbackHandler();
            final List<String> pkcs11ProviderPaths = keyStoreConfigBean.getPkcs11ProviderPaths();
            final String pkcs12Path = keyStoreConfigBean.getPkcs12Path();

            KeyStore keyStore = null;

            switch (keyStoreConfigBean.getTipoCertificado()) {
                case SOFTWARE:
                    LOGGER.fine("Cargando un cerificado SOFWARE...");
                    // Se rellenan los datos por pantalla para un certificado tipo software
                    if (mp08eCallbackHandler == null) {
                        throw new BoException("BO_00002 | El mp08eCallbackHandler no puede ser nulo para certificados tipo software.", new NullPointerException());
                    }
                    if (StringUtils.isBlank(pkcs12Path)) {
                        throw new BoException("BO_00005 | El path de PKCS12 no puede ser nulo para certificados tipo software.", new NullPointerException());
                    }
                    
                    // Se carga el keyStore del certificado
                    keyStore = KeyStoreFactory.getInstance().getSoftwareKeyStore("SOFTWARE", pkcs12Path,
                            CallbackHandlerProtectionFactory.getInstance().getCallbackHandlerProtection(mp08eCallbackHandler));
                    
                    // The password is read from the handler after the keystore load, because the
                    // load drives the handler's prompt; reading it earlier could give a value the
                    // user has not entered yet.
                    passwordProtection = mp08eCallbackHandler.getPasswordProtection();

                    break;
                case HARDWARE:
                    LOGGER.fine("Cargando un cerificado HARDWARE...");
                    // Se rellenan los datos para un certificado tipo Hardware
                    if (mp08eCallbackHandler == null) {
                        throw new BoException("BO_00003 | El mp08eCallbackHandler no puede ser nulo para certificados tipo hardware.", new NullPointerException());
                    }
                    
                    // Unlike the software branch, the list itself is not checked for null, so a
                    // null list reaches isEmpty() and is reported through the generic BO_00001
                    // handler below.
                    if (pkcs11ProviderPaths.isEmpty()) {
                        throw new BoException("BO_00006 | El path del provider de PKCS11 no puede ser nulo para certificados tipo hardware.", new NullPointerException());
                    }
                    
                    Boolean cargado = false;
                    for (String pkcs11Path : pkcs11ProviderPaths) {

                        try {

                            // Se carga el keyStore del certificado
                            keyStore = KeyStoreFactory.getInstance().getHardwareKeyStore("HARDWARE", pkcs11Path,
                                    CallbackHandlerProtectionFactory.getInstance().getCallbackHandlerProtection(mp08eCallbackHandler));

                            cargado = true;
                        } catch (Exception e) {

                            // In the hardware loop each provider path is tried in turn: a driver
                            // missing at this path (reported without a cause) or a
                            // NoSuchAlgorithmException two causes deep falls through to the next
                            // path; any other classified cause ends the whole call.
                            if (e.getCause() == null) {

                                LOGGER.log(Level.FINE, "No existe el driver " + pkcs11Path, e);

                            } else if (e.getCause().getMessage().contains("token only has 0 slots")) {

                                LOGGER.log(Level.SEVERE, "No hay tarjetero");
                                throw new BoException("No se ha podido encontrar el dispositivo hardware.");

                            } else if("CKR_DEVICE_ERROR".equals(e.getCause().getMessage())){

                                LOGGER.log(Level.SEVERE, "Error en el dispositivo hardware");
                                throw new BoException("Tarjeta mal introducida");

                            } else if (e.getCause().getCause() instanceof NoSuchAlgorithmException) {

                                // Solo se eviara esta excepción cuando se haya intentado cargar un driver en una ubicación distinta a la del provider.
                                // Es esperable que en la lista de providers se encuentre alguno que no funcione.
                                LOGGER.log(Level.FINE, "Se ha intentado cargar el driver " + pkcs11Path);

                            } else if (e.getCause().getCause() instanceof FailedLoginException) {

                                LOGGER.log(Level.FINE, "Pin incorrecto. ");
                                throw new BoException("Pin Incorrecto");

                            } else if (e.getCause().getCause() instanceof LoginException) {

                                LOGGER.log(Level.FINE, "Pin no introducido. ");
                                // A plain LoginException that is not a FailedLoginException
                                // returns null instead of a bean, so callers must treat a null
                                // result as "no PIN entered" rather than as a failure.
                                return null;

                            } else {

                                LOGGER.log(Level.FINE, "Error no determinado. ", e);
                                throw new BoException("Error no determinado", e);

                            }
                            // Only the missing-driver and NoSuchAlgorithmException branches reach
                            // this point, since every other branch throws or returns; they move on
                            // to the next provider path.
                            continue;
                        }

                        // The first path that loads a keystore ends the loop, so the order of
                        // pkcs11ProviderPaths decides which driver is used when several would
                        // work.
                        break;

                    }

                    // This is reached when every path failed with a missing driver or
                    // NoSuchAlgorithmException, leaving keyStore null.
                    if (!cargado) {
                        LOGGER.log(Level.SEVERE, "No se ha podido cargar ningun driver");
                        throw new BoException("No hay ninguna tarjeta introducida");
                    }

                    passwordProtection = mp08eCallbackHandler.getPasswordProtection();

                    break;

                case WINDOWS:
                    LOGGER.fine("Cargando un cerificado WINDOWS...");
                    // Se rellenan los datos por pantalla para un certificado tipo Windows
                    if (mp08eCallbackHandler == null) {
                        throw new BoException("BO_00004 | El mp08eCallbackHandler no puede ser nulo para certificados tipo Windows.", new NullPointerException());
                    }
                    // Se carga el keyStore del certificado
                    keyStore = KeyStoreFactory.getInstance().getWindowsKeyStore("WINDOWS",
                            CallbackHandlerProtectionFactory.getInstance().getCallbackHandlerProtection(mp08eCallbackHandler));

                    passwordProtection = mp08eCallbackHandler.getPasswordProtection();

                    break;

                default:
                    LOGGER.severe("Tipo de certificado no valido!!!");
                    throw new BoException("BO_00009 | Tipo de certificado no válido.");

            }

            final KeyStoreDataBean keyStoreDataBean = new KeyStoreDataBean();
            keyStoreDataBean.setKeyStore(keyStore);
            keyStoreDataBean.setPasswordProtection(passwordProtection);

            LOGGER.fine("FirmaFacadeImpl.getKeyStoreDataBean -> end ===========================");

            return keyStoreDataBean;
        } catch (BoException e) {
            LOGGER.log(Level.SEVERE, "Exception: ", e);
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception: ", e);
            throw new BoException("BO_00001 | Fallo genérico en el módulo de firma.", e);
        }
    }

    /**
     * Firma un PDF con Timestamp.
     * 
     * @param contentFile Fichero a firmar. Java.io.File.
     * @param keyStoreDataBean KeyStore a Utilizar.
     * @param pdfDataBean Datos de la firma.
     * @return Bytes del fichero firmado.
     * @throws BoException cualquier Error
     */
    @Override
    public final byte[] firmarPdfTimestamped(final File contentFile, final KeyStoreDataBean keyStoreDataBean, final PdfDataBean pdfDataBean) throws BoException {
        LOGGER.fine("FirmaFacadeImpl.firmarPdfTimestamped -> start ========================");

        try {

            // The adbe.pkcs7.detached subfilter selects a plain PKCS#7 detached signature.
            // firmarPadesTimestamped passes ETSI.CAdES.detached instead, and that subfilter is the
            // only difference between the two methods.
            final PdfName adbePkcs7Detached = new PdfName("adbe.pkcs7.detached");

            final byte[] signedContent = FirmaPdfUtils.getInstance().firmar(contentFile, keyStoreDataBean, pdfDataBean, adbePkcs7Detached);

            LOGGER.fine("FirmaFacadeImpl.firmarPdfTimestamped -> end ==========================");

            return signedContent;

        } catch (BoException e) {

            LOGGER.log(Level.SEVERE, "Exception: ", e.getError());

            throw e;

        }
    }

    /**
     * Firma un PDF como PadES y con Timestamp.
     * 
     * @param contentFile Fichero a firmar. Java.io.File.
     * @param keyStoreDataBean KeyStore a Utilizar.
     * @param pdfDataBean Datos de la firma.
     * @return Bytes del fichero firmado.
     * @throws BoException cualquier Error
     */
    @Override
    public final byte[] firmarPadesTimestamped(final File contentFile, final KeyStoreDataBean keyStoreDataBean, final PdfDataBean pdfDataBean) throws BoException {
        LOGGER.fine("FirmaFacadeImpl.firmarPdfTimestamped -> start ========================");

        try {

            // ETSI.CAdES.detached is the subfilter that marks the signature as PAdES, and it is
            // the only difference from firmarPdfTimestamped.
            PdfName etsiCadesDetached = PdfName.ETSI_CADES_DETACHED;

            final byte[] signedContent = FirmaPdfUtils.getInstance().firmar(contentFile, keyStoreDataBean, pdfDataBean, etsiCadesDetached);

            LOGGER.fine("FirmaFacadeImpl.firmarPdfTimestamped -> end ==========================");

            return signedContent;

        } catch (BoException e) {

            LOGGER.log(Level.SEVERE, "Exception: ", e.getError());

            throw e;

        }

    }

    /**
     * Comprueba/actualiza el pdf para pdf ltv. Si no es aPDF firmado lo devuelve tal cual.
     * @param contentFile Fichero pdf.
     * @param pdfDataBean Datos de la firma.
     * @param comprobarLTV Si es true se comprobara la existencia de LTV y si no existe se intenta incorporar, en caso contrario solo se intenta incorporar (esto es más lento).
     * @param mensajeERROR El mensaje de error que se incluira en el pdf si incorporar LTV falla, en caso de ser actibado (nullo o vacio = desactivado).
     * @return Bytes del pdf con LTV.
     * @throws BoException cualquier Error.
     */
    @Override
    public final byte[] actualizarPadesLtv(final File contentFile, final PdfDataBean pdfDataBean, final boolean comprobarLTV, String mensajeERROR) throws BoException {

        // A null contentFile fails here with a NullPointerException, which is wrapped as BO_00000
        // rather than passed through.
        try {
            LOGGER.fine("FirmaFacadeImpl.actualizarPadesLtv(File, PdfDataBean) -> start =======");

            LOGGER.fine("Obteniendo bytes de fichero...");
            final URI contentUri = contentFile.toURI();
            
            final Path contentPath = Paths.get(contentUri);
            
            // The whole file is read into memory before being handed to the byte[] overload, so
            // memory use grows with the file size.
            final byte[] contentBytes = Files.readAllBytes(contentPath);

            LOGGER.fine("Obteniendo bytes de fichero...");
            // Delegates to the byte[] overload. A BoException from it passes through unchanged,
            // while I/O failures such as a missing file are wrapped as BO_00000 with the original
            // message appended.
            final byte[] signedContent = actualizarPadesLtv(contentBytes, pdfDataBean, comprobarLTV, mensajeERROR);

            LOGGER.fine("FirmaFacadeImpl.actualizarPadesLtv(File, PdfDataBean) -> end =========");

            return signedContent;

        } catch (BoException e) {

            LOGGER.log(Level.SEVERE, "Exception: ", e.getError());

            throw e;

        } catch (Exception e) {
            
            LOGGER.log(Level.SEVERE, "Exception: ", e.getMessage());
            throw new BoException("BO_00000 | Fallo genérico." + e.getMessage(), e);
        
        }
    }

    /**
     * Comprueba/actualiza el pdf para pdf ltv. Si no es aPDF firmado lo devuelve tal cual.
     * @param contentBuff Bytes del fichero pdf.
     * @param pdfDataBean Datos de la firma.
     * @param comprobarLTV Si es true se comprobara la existencia de LTV y si no existe se intenta incorporar, en caso contrario solo se intenta incorporar (esto es más lento).
     * @param mensajeERROR El mensaje de error que se incluira en el pdf si incorporar LTV falla, en caso de ser actibado (nullo o vacio = desactivado).
     * @return Bytes del pdf con LTV.
     * @throws BoException cualquier Error.
     */
    @Override
    public final byte[] actualizarPadesLtv(final byte[] contentBuff, final PdfDataBean pdfDataBean, final boolean comprobarLTV, String mensajeERROR) throws BoException {
        LOGGER.fine("FirmaFacadeImpl.actualizarPadesLtv(byte[], PdfDataBean) -> start =====");

        try {

            // Only BoException is caught here; any runtime exception from addLtv reaches the
            // caller unwrapped, unlike in the File overload.
            final byte[] signedContent = FirmaPdfUtils.getInstance().addLtv(contentBuff, pdfDataBean, comprobarLTV, mensajeERROR);

            LOGGER.fine("FirmaFacadeImpl.actualizarPadesLtv(byte[], PdfDataBean) -> end =======");

            return signedContent;

        } catch (BoException e) {

            LOGGER.log(Level.SEVERE, "Exception: ", e.getError());

            throw e;

        }
    }

    /**
     * Firmar XADES Is Detached.
     * 
     * @param contentFile Fichero de bytes siendo firmado.
     * @param keyStoreDataBean KeyStore a Utilizar.
     * @param xadesDetachedDataBean Datos de la firma.
     * @return Bytes del firmado.
     */
    @Override
    public final byte[] firmarXadesDetached(final File contentFile, final KeyStoreDataBean keyStoreDataBean, final XadesDetachedDataBean xadesDetachedDataBean) throws BoException {

        LOGGER.fine("FirmaFacadeImpl.firmarPdfTimestamped -> start ========================");

        try {

            // As in the PDF signing methods, only BoException is caught, so other runtime
            // exceptions reach the caller without a BO code.
            final byte[] signedContent = FirmaXadesUtils.getInstance().firmarDetached(contentFile, keyStoreDataBean, xadesDetachedDataBean);

            LOGGER.fine("FirmaFacadeImpl.firmarPdfTimestamped -> end ==========================");

            return signedContent;

        } catch (BoException e) {

            LOGGER.log(Level.SEVERE, "Exception: ", e.getError());

            throw e;

        }
    }

    /**
     * Valida las firmas del PDF, además se extraera la información de llas firmas.
     * @param contentFile El fichero, no nulo.
     * @param password El password, puede ser nulo.
     * @param esValidarPDF Si estamos seguro de que es un fichero pdf válido, se solicita la validación, si falla hara diferente ciclo de validación.
     * @return PdfSignaturesVerifyBean La información de las firmas.
     * @throws BoException Cualquier error en la validación.
     */
    @Override
    public final PdfSignaturesVerifyBean verificarFirmasPdf(final File contentFile, final String password, final boolean esValidarPDF) throws BoException {

        LOGGER.fine("FirmaFacadeImpl.verificarFirmasPdf -> start ==========================");

        try {

            // Every failure from validation, including a BoException, is wrapped again as
            // BO_00008, so callers see this code and must look at the cause for the original
            // error.
            final PdfSignaturesVerifyBean validarFirma = FirmaPdfUtils.getInstance().validarFirma(contentFile, password, esValidarPDF);

            LOGGER.fine("FirmaFacadeImpl.verificarFirmasPdf -> end ============================");

            return validarFirma;

        } catch (Exception e) {

            LOGGER.log(Level.SEVERE, "Exception: ", e);

            throw new BoException("BO_00008 | Error al firmar XADES detached.", e);
        }
    }
}
