package com.ixvovel.mp08e.bo.firma.pdf;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.CertificateUtil;
import com.itextpdf.text.pdf.security.CrlClientOnline;
import com.itextpdf.text.pdf.security.LtvVerification;
import com.itextpdf.text.pdf.security.OcspClientBouncyCastle;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.utils.CertificadoUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;

/**
 * Clase que permite añadir la validación de la firma PadesLtv.
 */
public final class IxvovelLtvVerification
{

  /**
   * Log de la clase.
   */
  private static final Logger LOGGER = Logger.getLogger(IxvovelLtvVerification.class.getName());

  /**
   * Cliente OCSP online.
   */
  private static final OcspClientBouncyCastle OCSP_CLIENT = new OcspClientBouncyCastle(null);

  /**
   * Cliente CRL online.
   */
  private static final CrlClientOnline CRL_CLIENT = new CrlClientOnline();

  /**
   * Instancia estatica de la clase.
   */
  private static final IxvovelLtvVerification INSTANCE = new IxvovelLtvVerification();

  /**
   * Ruta del fichero de propiedades de integración.
   */
  private static final String INTEGRACION_PROPERTIES_PATH = "resources/mp08e_integracion.properties";

  /**
   * Propiedades de integración.
   */
  private PropertiesConfiguration integracionProperties;

  /**
   * Obtiene la instancia de la clase.
   * 
   * @return instancia de la clase
   */
  public static IxvovelLtvVerification getInstance()
  {
    return INSTANCE;
  }

  /**
   * Constructor vacio de la clase (no sera posible crear mas instancias).
   */
  private IxvovelLtvVerification()
  {

  }

  /**
   * Añade la validación LTV a las firmas del PDF. Si la última firma es un sello de tiempo se valida solo esa firma;
   * en caso contrario se procesan todas las firmas.
   * 
   * @param pdfStamper
   *          stamper del PDF firmado
   * @return true si se añade correctamente la validación
   * @throws GeneralSecurityException
   *           error de seguridad al validar la firma
   * @throws IOException
   *           error al obtener la información OCSP/CRL
   */
  public boolean addLtvVerification(final PdfStamper pdfStamper) throws GeneralSecurityException, IOException {
    // The stamper must come from a signed PDF; the checks below read the signatures already
    // present in it.
    final LtvVerification ltvVerification = pdfStamper.getLtvVerification();
    final AcroFields acroFields = pdfStamper.getAcroFields();
    final List<String> signatureNameList = acroFields.getSignatureNames();
    // Precondition: the document holds at least one signature. With none, the index is -1 and get
    // throws. The last name in the list is the one examined first.
    final int lastSignatureNameIndex = signatureNameList.size() - 1;
    final String lastSignatureName = signatureNameList.get(lastSignatureNameIndex);
    final PdfPKCS7 pdfPKCS7 = acroFields.verifySignature(lastSignatureName);
    // When the last signature is a document timestamp, only its signing certificate gets
    // validation data, by OCSP and then CRL, with certificates embedded. The earlier signatures
    // are not processed in that case.
    if (pdfPKCS7.isTsp()) {
      final OcspClientBouncyCastle ocspClientBouncyCastle = new OcspClientBouncyCastle(null);
      final CrlClientOnline crlClientOnline = new CrlClientOnline();
      return ltvVerification.addVerification(lastSignatureName, ocspClientBouncyCastle, crlClientOnline,
          LtvVerification.CertificateOption.SIGNING_CERTIFICATE, LtvVerification.Level.OCSP_CRL,
          LtvVerification.CertificateInclusion.YES);
    } else {
      // Otherwise every signature, including a last non-timestamp one, gets its own set of OCSP
      // responses, CRLs and certificates.
      return addNotspLtvVerification(acroFields, ltvVerification, signatureNameList);
    }
  }

  /**
   * Añade las validaciones pdfPkcs7 (OCSP, CRL) dsde el campo de firma de un PDF.
   * 
   * @param acroFields
   *          conjunto de campos de la firma
   * @param ltvVerification
   *          objeto que permite realizar la validación LTV
   * @param signatureNameList
   *          lista con los nombres de la firmas
   * @return true si se han añadido correctamente todas las validaciones, false en caso contrario.
   * @throws CertificateParsingException
   *           Error al leer información del certificado.
   * @throws CertificateEncodingException
   *           Error al codificar información del certificado.
   * @throws IOException
   *           Error enviar/recibir datos externlmente, OCSP/CRL.
   * @throws GeneralSecurityException
   *           Error general de seguridad que, cualquier caso, lanzará excepción aparte.
   */
  private boolean addNotspLtvVerification(final AcroFields acroFields, final LtvVerification ltvVerification,
      final List<String> signatureNameList) throws CertificateParsingException, CertificateEncodingException,
      IOException, GeneralSecurityException
  {

    // Starts true and is AND-ed per signature, so a single failing signature makes the whole
    // result false.
    boolean result = true;

    // Añadimos las sesiones de la firma procesando los certificados/timestamps
    for (String signatureName : signatureNameList)
    {
      final PdfPKCS7 pdfPKCS7 = acroFields.verifySignature(signatureName);
      final boolean ok = processSignatureVerification(ltvVerification, signatureName, pdfPKCS7);
      // ok is computed before the &&, so short-circuiting never skips processing the remaining
      // signatures after a failure.
      result = result && ok;
    }

    return result;
  }

  /**
   * Obtiene las CRL's del certificado pasado como parámetro.
   * 
   * @param x509Certificate
   *          certificado del cual necesitamos las CRL's
   * @return una colección con las CRL's del certificado.
   */
  private Collection<byte[]> getCrls(final X509Certificate x509Certificate)
  {
    // With a null URL, the iText online client takes the CRL locations from the certificate's
    // distribution points. It may return null or an empty collection.
    return CRL_CLIENT.getEncoded(x509Certificate, null);
  }

  /**
   * Obtiene la información para añadir la validación OCSP de los certificados.
   * 
   * @param x509Certificate
   *          certificado a validar
   * @param x509Certificates
   *          certificados entre los que se busca el emisor del certificado a validar
   * @param certs
   *          certificados presentes en la firma/ltv_intermedios
   * @param totalX509Certificates
   *          certificados totales presentes incluyendo los intermedios de la firma/timestamp
   * @return Información correspondiente a la validación OCSP del certificado.
   * @throws CertificateParsingException
   *           error al intentar leer el certificado
   * @throws CertificateEncodingException
   *           error al intentar codificar el certificado
   * @throws IOException
   *           error al realizar la petición OCSP (enviando o obteniendo la información)
   */
  private byte[] getOcsp(final X509Certificate x509Certificate, final Set<X509Certificate> x509Certificates,
      final Set<byte[]> certs, final Set<X509Certificate> totalX509Certificates) throws CertificateParsingException,
      CertificateEncodingException, IOException
  {

    // Stays null when no issuer is found among the given certificates. The method also returns
    // null on no response, a non-GOOD status, or a failure while expanding the responder's
    // parents.
    byte[] result = null;

    // Obtenemos el principal del certificado
    final Principal issuerX500 = x509Certificate.getIssuerX500Principal();

    // The issuer is matched by subject DN equality only. The break below means only the first
    // match is queried.
    for (X509Certificate x509Cert : x509Certificates)
    {
      // Obtenemos el principal del certificado
      final Principal subjectX500 = x509Cert.getSubjectX500Principal();

      // Comparamos el principal con el certificado de la CA del certificado de la firma
      if (subjectX500.equals(issuerX500))
      {
        String oscpVAIzenpeUrl = null;
        try {
          // The properties file is reloaded on every matched issuer, so edits apply on the next
          // call. If loading fails, the URL stays null and the OCSP client falls back to the URL
          // in the certificate.
          integracionProperties = new PropertiesConfiguration(INTEGRACION_PROPERTIES_PATH);
          oscpVAIzenpeUrl = integracionProperties.getString("OSCP_VA_IZENPE_URL");
        } catch (ConfigurationException e) {
          LOGGER
              .log(Level.INFO,
                  "No se encuentra el parametro de configuracion \"OSCP_VA_IZENPE_URL\" en el fichero \"mp08e_integracion.properties\". A raiz de esto se deja que la aplicacion coga su url correspondiente del certificado para hacer la validacion PADES-LTV de la firma.",
                  e);
        }
        // A null URL makes the client use the responder address from the certificate itself.
        final BasicOCSPResp response = OCSP_CLIENT.getBasicOCSPResp(x509Certificate, x509Cert, oscpVAIzenpeUrl);

        // Si no se ha obtenido respuesta, se devuelve null
        if (response == null)
        {
          return null;
        }

        final SingleResp[] responses = response.getResponses();

        // The status is checked only when the response holds exactly one entry; with any other
        // count the response is kept without a status check.
        if (responses.length == 1)
        {
          final SingleResp resp = responses[0];
          final Object status = resp.getCertStatus();

          // BouncyCastle represents GOOD as null, so a reference comparison is the test. Inside
          // this branch, status is a revoked or unknown object and toString is safe.
          if (status != CertificateStatus.GOOD)
          {
            LOGGER.log(Level.SEVERE, "Error al validar mediante OCSP el certificado con subject: "
                + subjectX500.toString());
            LOGGER.log(Level.SEVERE, "Valor del estado del certificado: " + status.toString());
            return null;
          }
        }

        final Set<X509Certificate> certsTemp = new HashSet<X509Certificate>();

        // The responder's own certificates are collected so that they and their parent chain are
        // embedded alongside the response.
        final X509CertificateHolder[] certificadosOCSP = response.getCerts();

        for (X509CertificateHolder ocspCertHolder : certificadosOCSP)
        {
          final Certificate certificate = ocspCertHolder.toASN1Structure();
          final X509CertificateObject certificateObject = new X509CertificateObject(certificate);
          certsTemp.add(certificateObject);
        }

        try
        {

          final Set<X509Certificate> certsProcesados = FirmaPdfUtils.getInstance().processParentCertificates(
              certsTemp);

          for (X509Certificate certificadoFinal : certsProcesados)
          {
            boolean yaProcesado = false;

            // The duplicate check is needed because certs holds byte arrays, which compare by
            // identity in a HashSet. Without it, the same certificate could be encoded twice.
            for (X509Certificate x509CertificateFinal : totalX509Certificates)
            {
              if (x509CertificateFinal.equals(certificadoFinal))
              {
                yaProcesado = true;
                break;
              }
            }

            if (!yaProcesado)
            {
              totalX509Certificates.add(certificadoFinal);
              certs.add(certificadoFinal.getEncoded());
            }
          }

        }
        catch (BoException e)
        {
          // Any failure while building the responder's chain discards this OCSP response entirely.
          LOGGER.log(Level.FINE, "Error la información a guardar no es válida, no se continua el proceso", e);
          return null;
        }

        // Returns the full encoded response, not only the basic response part.
        result = response.getEncoded();

        break;
      }
    }

    return result;
  }

  /**
   * Obtiene el número de serie del certificado del OCSP.
   * 
   * @param ocsp
   *          OCSP codificado que nos indica el estado de la firma.
   * @return valor del número de serie
   * @throws IOException
   *           errores al cargar la información del OSCP
   */
  private BigInteger getOcspSerialNumber(final byte[] ocsp) throws IOException
  {
    BigInteger result = null;

    // Expected layout: OCSPResponse SEQUENCE {status, [0] responseBytes}. responseBytes is
    // SEQUENCE {type, OCTET STRING containing the BasicOCSPResponse}. A response without
    // responseBytes fails here with a cast or index error.
    final DLSequence dlSequence = (DLSequence) DERSequence.fromByteArray(ocsp);
    final DERTaggedObject derTaggedObject = (DERTaggedObject) dlSequence.toArray()[1];
    final DERSequence derSequence = (DERSequence) derTaggedObject.getObject();
    final DEROctetString derOctetString = (DEROctetString) derSequence.getObjectAt(1);

    final byte[] octets = derOctetString.getOctets();
    final BasicOCSPResponse basicOCSPResponse = BasicOCSPResponse.getInstance(octets);
    final BasicOCSPResp basicOCSPResp = new BasicOCSPResp(basicOCSPResponse);

    final SingleResp[] singleRespArray = basicOCSPResp.getResponses();

    // The serial is returned only for a single-entry response; any other count yields null.
    if (singleRespArray.length == 1)
    {
      final SingleResp singleResp = singleRespArray[0];
      final CertificateID certID = singleResp.getCertID();

      result = certID.getSerialNumber();
    }

    return result;
  }

  /**
   * Obtiene los certificados (desde la firma y TSP's) teniendo en cuenta al certificado de la firma/timestamp, a los
   * certificados intermedios de la firma/timestamp y los certificados raíz.
   * 
   * @param pdfPKCS7
   *          firma PDF con información asociada.
   * @return conjunto con los certificados que necesitan ser analizados para añadir la validación.
   * @throws CertificateParsingException
   *           errores de validaciones y lectura de los certificados con la información de los certificados
   * @throws BoException
   *           errores referentes a la API
   * @throws CertificateEncodingException
   *           errores al intentar codificar la información del certificado
   */
  private Set<X509Certificate> getSignatureCertificates(final PdfPKCS7 pdfPKCS7)
      throws CertificateParsingException, BoException, CertificateEncodingException
  {

    final Set<X509Certificate> certificates = new HashSet<X509Certificate>();

    final java.security.cert.Certificate[] sigantureCerificates = pdfPKCS7.getCertificates();

    // Inicializamos los certificados de la firma
    for (int index = 0; index < sigantureCerificates.length; index++)
    {
      // Every entry is assumed to be an X.509 certificate; another type throws ClassCastException.
      certificates.add((X509Certificate) sigantureCerificates[index]);
    }

    // Obtenemos los certificados del timestamp
    final TimeStampToken timeStampToken = pdfPKCS7.getTimeStampToken();
    // A signature without a timestamp contributes no extra certificates.
    final Store tspCertStore = timeStampToken == null ? null : timeStampToken.getCertificates();
    final Collection<X509CertificateHolder> tspCertHolders = tspCertStore == null ? new ArrayList<X509CertificateHolder>()
        : tspCertStore.getMatches(null);

    for (X509CertificateHolder tspCertHolder : tspCertHolders)
    {
      final Certificate certificate = tspCertHolder.toASN1Structure();
      final X509CertificateObject certificateObject = new X509CertificateObject(certificate);
      certificates.add(certificateObject);
    }

    // Procesamos los certificados para obtener los certificados padre
    return FirmaPdfUtils.getInstance().processParentCertificates(certificates);
  }

  /**
   * Devuelve le certificado x509 con el número de serie indicado.
   * 
   * @param x509Certificates
   *          certificados
   * @param serialNumber
   *          numero de serie
   * @return certificado x509
   */
  private X509Certificate getX509Certificate(final Set<X509Certificate> x509Certificates, final BigInteger serialNumber)
  {

    X509Certificate result = null;

    // A null serial, as produced for multi-entry OCSP responses, never matches.
    if (serialNumber == null)
    {
      return null;
    }

    for (X509Certificate x509Certificate : x509Certificates)
    {

      final BigInteger x509SerialNumber = x509Certificate.getSerialNumber();

      // Certificates are matched by serial number alone, not by issuer, and the first match wins.
      if (x509SerialNumber.equals(serialNumber))
      {
        result = x509Certificate;
        break;
      }
    }

    return result;
  }

  /**
   * Funcion que convierte los CRL almacenados en binario a X509CRL para que podamos simplemente introducirlos en un
   * objeto.
   * 
   * @param crls
   *          listado de CRLs codificadas.
   * @return CRLs parseadas.
   * @throws IOException
   *           error al convertir los files en X509CRL
   * @throws CertificateException
   *           error al parsear el certificado con la lista de crl
   * @throws CRLException
   *           error al parsear la informacion de las crls
   */
  private List<X509CRL> getX509Crls(final Set<byte[]> crls) throws IOException, CertificateException, CRLException
  {

    final List<X509CRL> x509Crls = new ArrayList<X509CRL>();

    for (byte[] crl : crls)
    {
      // Each encoded CRL is parsed from its own stream, which is closed after use. One unparseable
      // CRL aborts the whole conversion.
      try (final InputStream inputStream = new ByteArrayInputStream(crl))
      {
        final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        final X509CRL x509Crl = (X509CRL) certificateFactory.generateCRL(inputStream);
        x509Crls.add(x509Crl);
      }
    }

    return x509Crls;
  }

  /**
   * Comprueba si el OCSP existe dentro de las CRLs.
   * 
   * @param ocsp
   *          datos del OCSP
   * @param x509Crls
   *          listado de CRLs a comprobar.
   * @param x509Certificates
   *          listado de certificados
   * @return true si la autoridad certificadora del certificado está cubierta por una CRL.
   * @throws IOException
   *           error al obtener el número de serie del ocsp
   */
  private boolean isCoveredByCrl(final byte[] ocsp, final List<X509CRL> x509Crls,
      final Set<X509Certificate> x509Certificates) throws IOException
  {
    // The certificate is identified through the single serial number in the OCSP response.
    final BigInteger serialNumber = getOcspSerialNumber(ocsp);

    if (serialNumber == null)
    {
      return false;
    }

    final X509Certificate x509Certificate = getX509Certificate(x509Certificates, serialNumber);

    if (x509Certificate == null)
    {
      return false;
    }

    final Principal issuerDN = x509Certificate.getIssuerX500Principal();

    for (X509CRL x509crl : x509Crls)
    {
      final Principal crlIssuerDN = x509crl.getIssuerX500Principal();

      // Comparacion entre el emisor del certificado y el emisor de la CRL
      if (crlIssuerDN.equals(issuerDN))
      {
        // Coverage means some CRL was issued by the same DN that issued that certificate. The CRL
        // contents are not inspected.
        return true;
      }
    }

    return false;
  }

  /**
   * Comprueba si una CRL no está incluida todavía.
   * 
   * @param crl
   *          CRL a comprobar.
   * @param crls
   *          conjunto de CRLs a comparar con la que deseamos introducir
   * @return true si no esta incluida, o false en caso contrario.
   */
  private boolean isNotIncluded(final byte[] crl, final Set<byte[]> crls)
  {
    // Byte-content comparison is required because a HashSet of byte[] only detects identical array
    // references.
    for (byte[] bytes : crls)
    {
      if (Arrays.equals(bytes, crl))
      {
        return false; // Revocation object already in array
      }
    }

    return true;

  }

  /**
   * Añade la validación a la firma.
   * 
   * @param ltvVerification
   *          objeto que permite realizar la validación LTV
   * @param signatureName
   *          nombre de la firma a validar
   * @param pdfPKCS7
   *          objeto con la información de la firma
   * @return true si se añade correctamente la validación
   * @throws CertificateParsingException
   *           error al obtener el certificado
   * @throws CertificateEncodingException
   *           error al codificar información dentro del certificado
   * @throws IOException
   *           error al generar la petición OCSP
   * @throws GeneralSecurityException
   *           Error general de seguridad que, cualquier caso, lanzará excepción aparte.
   */
  private boolean processSignatureVerification(final LtvVerification ltvVerification, final String signatureName,
      final PdfPKCS7 pdfPKCS7) throws CertificateParsingException, CertificateEncodingException, IOException,
      GeneralSecurityException {

    // All three sets hold byte arrays with identity equality, so duplicate contents are avoided
    // only by the explicit checks elsewhere.
    final Set<byte[]> certs = new HashSet<byte[]>();
    final Set<byte[]> ocsps = new HashSet<byte[]>();
    final Set<byte[]> crls = new HashSet<byte[]>();
    final Set<X509Certificate> x509Certificates;

    try
    {
      // Obtenemos los certificados de la firma/timestamp
      x509Certificates = getSignatureCertificates(pdfPKCS7);
    }
    catch (BoException e)
    {
      LOGGER.log(Level.FINE, "Firma no valida", e);
      return false;
    }

    // This separate copy grows as getOcsp adds responder certificates. The loop below iterates the
    // original set, so adding here does not disturb that iteration.
    final Set<X509Certificate> totalX509Certificates = new HashSet<X509Certificate>(x509Certificates);

    for (X509Certificate x509Certificate : x509Certificates)
    {

      // Añadimos el certificado al conjunto de certificados codificado
      final byte[] encoded = x509Certificate.getEncoded();
      certs.add(encoded);

      // Si el certificado es autofirmado lo omitimos
      final Principal issuerDN = x509Certificate.getIssuerX500Principal();
      final Principal subjectDN = x509Certificate.getSubjectX500Principal();

      // Self-signed certificates are still embedded, since they were added to certs above, but no
      // revocation data is fetched for them.
      if (issuerDN.equals(subjectDN))
      {
        continue;
      }

      // The issuer is searched only among the signature and timestamp certificates, not among
      // responder certificates added later.
      final byte[] ocsp = getOcsp(x509Certificate, x509Certificates, certs, totalX509Certificates);

      if (ocsp != null)
      {
        ocsps.add(ocsp);
      }
      else
      {
        // A certificate that advertises an OCSP URL but yields no usable response fails the whole
        // signature. Only certificates without an OCSP URL fall back to CRLs.
        if (StringUtils.isNotBlank(CertificateUtil.getOCSPURL(x509Certificate)))
        {
          LOGGER.severe("No se ha podido generar la petición OCSP del certificado con subject: "
              + x509Certificate.getSubjectX500Principal().toString());

          return false;
        }
        else
        {
          final Collection<byte[]> crlCollection = getCrls(x509Certificate);

          if (crlCollection != null)
          {
            for (byte[] crl : crlCollection)
            {
                if (isNotIncluded(crl, crls))
              {
                crls.add(crl);
              }
            }
          }
        }
      }
    }

    // The second pass covers responder certificates too. Those with the OCSP-signing usage and no
    // OCSP URL can only be checked by CRL.
    for (X509Certificate cert : totalX509Certificates)
    {
      if (CertificadoUtils.checkFirmaOCSP_ExtendedUsage(cert)
          && StringUtils.isBlank(CertificateUtil.getOCSPURL(cert)))
      {
        final Collection<byte[]> crlCollection = getCrls(cert);

        if (crlCollection != null)
        {
          for (byte[] crl : crlCollection)
          {
            if (isNotIncluded(crl, crls))
            {
              crls.add(crl);
            }
          }
        }
      }
    }

    // Everything gathered is attached to this signature name in a single call, and its result is
    // returned.
    return ltvVerification.addVerification(signatureName, ocsps, crls, certs);
  }

}
