/*
 * Produces a detached XAdES signature for a file and returns the signed XML as bytes.
 * firmarDetached reads the key, alias and password from a KeyStoreDataBean, builds the certificate
 * chain with prepareCertificateChain and checks that the signer certificate is currently valid. It
 * then builds the DataToSign and FirmaXML objects from the same XadesDetachedDataBean, signs, and
 * serializes the resulting DOM. Any failure reaches the caller as a BoException whose message
 * starts with BO_00008. The class keeps no per-call state, so the single instance is shared.
 */
package com.ixvovel.mp08e.bo.firma.xades;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreDataBean;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreUtils;

import es.mityc.firmaJava.libreria.xades.DataToSign;
import es.mityc.firmaJava.libreria.xades.EnumFormatoFirma;
import es.mityc.firmaJava.libreria.xades.FirmaXML;
import es.mityc.firmaJava.libreria.xades.XAdESSchemas;
import es.mityc.firmaJava.role.SimpleClaimedRole;
import es.mityc.javasign.xml.refs.AbstractObjectToSign;
import es.mityc.javasign.xml.refs.ExternFileToSign;
import es.mityc.javasign.xml.refs.ObjectToSign;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public final class FirmaXadesUtils {

    private static final Logger LOGGER = Logger.getLogger(FirmaXadesUtils.class.getName());

    /**
     * The only instance fields are the static ones, so one shared instance serves every caller.
     */
    private static final FirmaXadesUtils INSTANCE = new FirmaXadesUtils();

    public static FirmaXadesUtils getInstance() {
        return INSTANCE;
    }

    private FirmaXadesUtils() {
        // nada
    }

    /**
     * The file is referenced by the signature rather than enveloped in it, so the returned bytes
     * hold only the signature XML and the file must travel separately.
     */
    public byte[] firmarDetached(File contentFile, KeyStoreDataBean keyStoreDataBean, XadesDetachedDataBean xadesDetachedDataBean) throws BoException {
        try {
            LOGGER.fine("FirmaXadesUtils.firmarDetached -> start ==============================");

            LOGGER.fine("Obteniendo datos del keyStore...");
            KeyStore keyStore = keyStoreDataBean.getKeyStore();
            KeyStore.PasswordProtection passwordProtection = keyStoreDataBean.getPasswordProtection();
            String alias = keyStoreDataBean.getAlias();

            LOGGER.fine("Obteniendo cadena de certificados...");
            // Element 0 stays the certificate of the keystore entry, because the completed chain
            // always starts with the original keystore chain.
            Certificate[] certificateChain = prepareCertificateChain(keyStore, alias);

            LOGGER.fine("Validando certificado...");
            X509Certificate x509Certificate = (X509Certificate) certificateChain[0];
            // Throws if the current time is outside the certificate's validity period; the outer
            // catch turns this into a BO_00008 BoException before anything is signed.
            x509Certificate.checkValidity();

            LOGGER.fine("Obteniendo clave privada...");
            // If the alias has no entry, getEntry returns null and the next line fails with a
            // NullPointerException; a non-key entry fails the cast; both end as BO_00008.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, passwordProtection);
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();
            // The keystore's own provider is passed in so that the signing runs on the provider
            // that loaded the private key.
            Provider provider = keyStore.getProvider();

            DataToSign dataToSign = createDataToSign(contentFile, xadesDetachedDataBean);

            Document signedDocument;

            // Signing errors are logged here with their own message and wrapped; that BoException
            // then passes through the outer BoException catch, which logs it a second time and
            // rethrows it unchanged.
            try {
                FirmaXML firmaXML = createFirmaXml(xadesDetachedDataBean);
                Object[] responseArray = firmaXML.signFile(x509Certificate, dataToSign, privateKey, provider);
                // Only the first element of the array returned by signFile is used, as the signed
                // DOM document.
                signedDocument = (Document) responseArray[0];
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error realizando la firma", e);
                throw new BoException("BO_00008 | Error al firmar XADES detached." + e.getMessage(), e);
            }

            // A Transformer created without a stylesheet copies the DOM as it is, so this only
            // turns the signed document into bytes.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource domSource = new DOMSource(signedDocument);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            StreamResult streamResult = new StreamResult(byteArrayOutputStream);
            transformer.transform(domSource, streamResult);

            byte[] signedContent = byteArrayOutputStream.toByteArray();

            LOGGER.fine("FirmaXadesUtils.firmarDetached -> end ================================");

            return signedContent;

        } catch (BoException e) {
            LOGGER.log(Level.SEVERE, "Exception: ", e);
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception: ", e);
            throw new BoException("BO_00008 | Error al firmar XADES detached." + e.getMessage(), e);
        }
    }

    /**
     * The timestamp flag chooses the format: XAdES-T when a TSA is active, XAdES-BES otherwise.
     * Schema 1.3.2, UTF-8 encoding and one fixed claimed role are always set. The file is added as
     * an external object with its absolute path and a generic binary MIME type.
     */
    private DataToSign createDataToSign(File contentFile, XadesDetachedDataBean xadesDetachedDataBean) {
        boolean tsaActive = xadesDetachedDataBean.getTsaActive();
        AbstractObjectToSign abstractObjectToSign = new ExternFileToSign(contentFile, "#");
        ObjectToSign objectToSign = new ObjectToSign(abstractObjectToSign, contentFile.getAbsolutePath(), null, "application/octet-stream", null);
        SimpleClaimedRole simpleClaimedRole = new SimpleClaimedRole("Rol de firma");

        DataToSign dataToSign = new DataToSign();

        // XAdES-T needs a timestamp; createFirmaXml reads the same flag and sets the TSA, so the
        // format and the timestamp source always agree.
        if (tsaActive) {
            dataToSign.setXadesFormat(EnumFormatoFirma.XAdES_T);
        } else {
            dataToSign.setXadesFormat(EnumFormatoFirma.XAdES_BES);
        }
        dataToSign.setEsquema(XAdESSchemas.XAdES_132);
        dataToSign.setXMLEncoding("UTF-8");
        dataToSign.addClaimedRol(simpleClaimedRole);
        dataToSign.setEnveloped(false);
        dataToSign.addObject(objectToSign);
        return dataToSign;
    }

    /**
     * The TSA URL is set only when the flag is on; with the flag off the stored URL is ignored.
     */
    private FirmaXML createFirmaXml(XadesDetachedDataBean xadesDetachedDataBean) {
        FirmaXML firmaXML = new FirmaXML();
        boolean tsaActive = xadesDetachedDataBean.getTsaActive();
        if (tsaActive) {
            String tsaUrl = xadesDetachedDataBean.getTsaUrl();
            firmaXML.setTSA(tsaUrl);
        }
        return firmaXML;
    }

    /**
     * prepara el arreglo con los certificados necesarios a partir del key store del usuario y del trust store de la aplicación
     */
    private Certificate[] prepareCertificateChain(KeyStore keyStore, String alias) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, InvalidAlgorithmParameterException, CertStoreException, NoSuchProviderException {
        // Without a trust store the keystore chain is returned unchanged. Otherwise the chain is
        // extended with issuers taken from the trust store until a self-issued certificate is
        // reached.
        Certificate[] finalCertificateChain;

        LOGGER.fine("Obteniendo chain inicial...");
        Certificate[] initialCertificateChain = keyStore.getCertificateChain(alias);

        LOGGER.fine("Obteniendo trust store...");
        KeyStore trustedKeyStore = KeyStoreUtils.getInstance().getTrustedKeyStore();

        if (trustedKeyStore != null) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            LOGGER.fine("Creando cert path inicial...");
            List<Certificate> initialCertificateChainList = Arrays.asList(initialCertificateChain);
            CertPath initialCertPath = certificateFactory.generateCertPath(initialCertificateChainList);

            LOGGER.fine("Creando trusted cert store set...");
            // Every certificate in the trust store is gathered into one Collection CertStore,
            // which the issuer search below queries.
            List<Certificate> trustedCertificateList = new ArrayList<Certificate>();
            Enumeration<String> trustedAliasEnumeration = trustedKeyStore.aliases();
            while (trustedAliasEnumeration.hasMoreElements()) {
                String trustedAlias = trustedAliasEnumeration.nextElement();
                Certificate trustedCertificate = trustedKeyStore.getCertificate(trustedAlias);
                trustedCertificateList.add(trustedCertificate);
            }
            CertStoreParameters certStoreParameters = new CollectionCertStoreParameters(trustedCertificateList);
            CertStore certStore = CertStore.getInstance("Collection", certStoreParameters);
            Set<CertStore> certStoreSet = new HashSet<CertStore>();
            certStoreSet.add(certStore);

            List<X509Certificate> completeCertificateChainList = new ArrayList<X509Certificate>();
            // The cast holds because the factory was created for X.509, so every certificate in
            // the path is an X509Certificate.
            List<X509Certificate> initialChainList = (List<X509Certificate>) initialCertPath.getCertificates();
            for (X509Certificate x509Certificate : initialChainList) {
            completeCertificateChainList.add(x509Certificate);
            }

            // completa la cadena con los emisores encontrados en el trust store hasta llegar a un certificado autofirmado
            X509Certificate lastX509Certificate = completeCertificateChainList.get(completeCertificateChainList.size() - 1);
            // The loop ends when the issuer DN equals the subject DN in RFC 2253 form. Example:
            // the keystore gives [user], and user's issuer CN=Sub is not its subject, so a trusted
            // certificate whose key verifies user is appended. Sub's issuer CN=Root differs from
            // its subject, so Root is appended next. Root is self-issued, so the result is [user,
            // Sub, Root].
            while (!lastX509Certificate.getIssuerX500Principal().getName("RFC2253").equals(lastX509Certificate.getSubjectX500Principal().getName("RFC2253"))) {
                boolean find = false;
                for (CertStore certStoreItem : certStoreSet) {
                    // An empty selector matches all certificates, so each trusted certificate is
                    // tried as the issuer, and the first whose public key verifies the signature
                    // is chosen.
                    X509CertSelector x509CertSelector = new X509CertSelector();
                    Collection<X509Certificate> x509CertificateCollection = (Collection<X509Certificate>) certStoreItem.getCertificates(x509CertSelector);
                    for (X509Certificate x509Certificate : x509CertificateCollection) {
                        try {
                            // A wrong key shows up as SignatureException or InvalidKeyException,
                            // which are logged and the next candidate is tried. Other exceptions
                            // thrown by verify leave the method.
                            lastX509Certificate.verify(x509Certificate.getPublicKey());
                            lastX509Certificate = x509Certificate;
                            completeCertificateChainList.add(x509Certificate);
                            find = true;
                            break;
                        } catch (SignatureException e) {
                            LOGGER.log(Level.SEVERE, "Exception: ", e);
                        } catch (InvalidKeyException e) {
                            LOGGER.log(Level.SEVERE, "Exception: ", e);
                        }
                    }

                    if (find) {
                        break;
                    }
                }

                // With no issuer in the trust store the search stops and the chain ends at a
                // certificate that is not self-issued; no error is raised.
                if (!find) {
                    break;
                }
            }

            // The completed list is rebuilt as a CertPath and copied into an array in the same
            // order.
            CertPath completeCertPath = certificateFactory.generateCertPath(completeCertificateChainList);

            List<Certificate> finalCertificateChainList = (List<Certificate>) completeCertPath.getCertificates();
            finalCertificateChain = finalCertificateChainList.toArray(new Certificate[finalCertificateChainList.size()]);
        } else {
            finalCertificateChain = initialCertificateChain;
        }

        return finalCertificateChain;
    }
}
