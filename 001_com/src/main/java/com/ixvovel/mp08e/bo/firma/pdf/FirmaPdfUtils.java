/*
 * Signs PDF documents with a keystore key, adds long-term validation data plus a document
 * timestamp to signed PDFs, and checks the signatures a PDF already holds. Signing and LTV both
 * open the PDF through iText in append mode, so earlier revisions stay intact, and both return the
 * complete output as bytes. Validation loads trusted roots from a resource folder into an
 * in-memory keystore. It then checks each signature's integrity, chain, timestamp and revocation
 * status, either online (OCSP or CRLs fetched now) or from the DSS and VRI dictionaries stored in
 * the PDF. Parent lookup by signature verification is shared by prepareCertificateChain,
 * processParentCertificates, getParent and hasCompleteChain.
 */
package com.ixvovel.mp08e.bo.firma.pdf;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.Utilities;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.security.CertificateUtil;
import com.itextpdf.text.pdf.security.CertificateVerification;
import com.itextpdf.text.pdf.security.CrlClientOnline;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.LtvTimestamp;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.OcspClientBouncyCastle;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.PrivateKeySignature;
import com.itextpdf.text.pdf.security.TSAClient;
import com.itextpdf.text.pdf.security.TSAClientBouncyCastle;
import com.itextpdf.text.pdf.security.VerificationException;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreDataBean;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreUtils;
import com.ixvovel.mp08e.bo.utils.CertPropertiesReader;
import com.ixvovel.mp08e.bo.utils.CertificadoUtils;
import com.ixvovel.mp08e.bo.utils.EncryptorPDF;
import com.ixvovel.mp08e.model.Documento;
import com.ixvovel.mp08e.utils.UrlConnectionValidator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Final with a private constructor, so INSTANCE is the only object; its only state is the date
 * format and the properties configuration that recogeUrlConexionValida reloads.
 */
public final class FirmaPdfUtils {

	/**
	 * Certificate type given to every CertificateFactory here, which parses certificates and CRLs
	 * and builds cert paths.
	 */
	private static final String X_509 = "X.509";

	private static final String EXCEPTION = "Exception: ";

	/**
	 * Resolved once at class load through the system class loader; it is null when the folder is
	 * not on that loader's path.
	 */
	private static final URL TRUSTED_CERTIFICATES_FOLDER_URL = ClassLoader.getSystemClassLoader().getResource("resources/trusted-certs/");

	/**
	 * Reserved size and digest name handed to the TSA client that only addLtv uses; firmar's TSA
	 * client is built from the URL alone.
	 */
	private static final int BC_TSA_CLIENT_ESTIMATED_SIZE = 6500;
	private static final String BC_TSA_CLIENT_DIGEST_ALGORITHM = "sha256";

	/**
	 * Gap in PDF user-space units between the signature box and the page edge, used by the fixed
	 * positions in calculateImageRectangle.
	 */
	private static final float DEFAULT_PAGE_MARGIN = 10f;

	/**
	 * Largest encoded PKCS#7 signature in bytes that firmar accepts; every encoded signature is
	 * zero-padded to exactly this length before it is written.
	 */
	private static final int ESTIMATED_SIZE = 15000;

	/**
	 * Placeholder length for /Contents in hex form: two hex digits per byte plus the two angle
	 * brackets, so 15000 * 2 + 2 = 30002; deriving it from ESTIMATED_SIZE keeps the two in step.
	 */
	private static final Integer RESERVED_SIGNATURE_SIZE = ESTIMATED_SIZE * 2 + 2;

	private static final Logger LOGGER = Logger.getLogger(FirmaPdfUtils.class.getName());

	private static final FirmaPdfUtils INSTANCE = new FirmaPdfUtils();

	/**
	 * Formats the time shown in the visible signature text as year/month/day hours:minutes:seconds
	 * in the default time zone.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private static final String INTEGRACION_PROPERTIES_PATH = "resources/mp08e_integracion.properties";

	/**
	 * Replaced on each recogeUrlConexionValida call; no other method reads it.
	 */
	private PropertiesConfiguration integracionProperties;

	public static FirmaPdfUtils getInstance() {
		return INSTANCE;
	}

	private FirmaPdfUtils() {
	}

	/**
	 * Produces a signed copy of contentFile with the key stored under the bean's alias and returns
	 * the whole PDF as bytes. It follows iText's deferred-signing steps: preClose reserves
	 * /Contents, the byte ranges around it are hashed, the CAdES signed attributes are signed with
	 * the private key, and close writes the padded hex signature into the reserved slot. subFilter
	 * goes into the signature dictionary unchanged. Failures other than BoException, including an
	 * out-of-date certificate, become BO_00000.
	 */
	public byte[] firmar(final File contentFile, final KeyStoreDataBean keyStoreDataBean, final PdfDataBean pdfDataBean, final PdfName subFilter) throws BoException {
		try {
			final KeyStore keyStore = keyStoreDataBean.getKeyStore();
			final KeyStore.PasswordProtection passwordProtection = keyStoreDataBean.getPasswordProtection();
			final String alias = keyStoreDataBean.getAlias();

			final String password = pdfDataBean.getPassword();

			final String pathImagen = pdfDataBean.getPathImagen();
			final PaginaFirmaPdf paginaFirmaPdf = pdfDataBean.getPaginaFirmaPdf();
			final int pagina = pdfDataBean.getPagina();
			final PosicionFirmaPdf posicionFirmaPdf = pdfDataBean.getPosicionFirmaPdf();
			final float posicionX = pdfDataBean.getPosicionX();
			final float posicionY = pdfDataBean.getPosicionY();
			final float tamanioX = pdfDataBean.getTamanioX();
			final float tamanioY = pdfDataBean.getTamanioY();
			final boolean visible = pdfDataBean.getVisible();
			final boolean tsaActive = pdfDataBean.getTsaActive();
			final String tsaUrl = pdfDataBean.getTsaUrl();
			final boolean onlyImageVisible = pdfDataBean.isOnlyImageVisible();
			final boolean dateVisible = pdfDataBean.isDateVisible();

			// With a trusted keystore the chain is extended toward a trusted root; element 0 stays
			// the signer certificate, because a keystore chain lists the entry's own certificate
			// first.
			final Certificate[] certificateChain = prepareCertificateChain(keyStore, alias);

			final X509Certificate x509Certificate = (X509Certificate) certificateChain[0];

			// Throws CertificateExpiredException or CertificateNotYetValidException when the
			// signer certificate is outside its validity period at this moment, which the generic
			// catch turns into BO_00000.
			x509Certificate.checkValidity();

			Thread.sleep(1000);

			// The cast expects the alias to name a private key entry; any other entry type ends in
			// a ClassCastException reported as BO_00000.
			final KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, passwordProtection);
			final PrivateKey privateKey = privateKeyEntry.getPrivateKey();

			PdfReader pdfReader;
			try {
				// A blank password opens the file without one; otherwise the password bytes in the
				// platform default charset are tried, and a wrong one maps to BO_00027.
				pdfReader = StringUtils.isBlank(password) ?
						new PdfReader(contentFile.getAbsolutePath()) :
							new PdfReader(contentFile.getAbsolutePath(), password.getBytes());
			} catch (final BadPasswordException e) {
				throw new BoException("BO_00027 | No se puede editar un PDF protegido por password si no se dispone del password correcto." + e.getMessage(), e);
			}

			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// Append mode (last argument true) adds the signature as a new incremental revision,
			// leaving earlier bytes and prior signatures untouched; '\0' keeps the file's PDF
			// version, and the output goes to memory.
			final PdfStamper pdfStamper = PdfStamper.createSignature(pdfReader, byteArrayOutputStream, '\0', null, true);

			final PdfSignatureAppearance pdfSignatureAppearance = pdfStamper.getSignatureAppearance();

			// Page choice and rectangle apply only when visible is set; the text layer below is
			// prepared either way.
			if (visible) {

				int pdfPageIndex;
				switch (paginaFirmaPdf) {
				case LIBRE:
					// LIBRE clamps the requested page into 1..pages: with 5 pages, 9 becomes 5 and
					// 0 becomes 1.
					pdfPageIndex = Math.max(1, Math.min(pdfReader.getNumberOfPages(), pagina));
					break;
				case PRIMERA:
					pdfPageIndex = 1;
					break;
				case ULTIMA:
					pdfPageIndex = pdfReader.getNumberOfPages();
					break;
				// Reached for enum values not listed above; a null paginaFirmaPdf throws
				// NullPointerException at the switch instead, which ends as BO_00000.
				default:
					LOGGER.severe("Pagina de firma no valida!!!");
					throw new BoException("BO_00010 | Pagina de firma no valida.", new Exception());
				}
				// A blank path means no image, and the box size comes from tamanioX and tamanioY
				// either way, so it never depends on the image's own size.
				final Image image = StringUtils.isBlank(pathImagen) ? null : Image.getInstance(pathImagen);
				// The rotated page size is used, so positions refer to the page as it is
				// displayed.
				final Rectangle pageRectangle = pdfReader.getPageSizeWithRotation(pdfPageIndex);

				final Rectangle imageRectangle = calculateImageRectangle(pageRectangle, image, posicionFirmaPdf, posicionX, posicionY, tamanioX, tamanioY);
				if (image != null) {
					pdfSignatureAppearance.setImage(image);
				}
				// A null field name lets iText create and name a new signature field.
				pdfSignatureAppearance.setVisibleSignature(imageRectangle, pdfPageIndex, null);
			}

			// Empty layer-2 text leaves only the image in the box; otherwise the text names the
			// signer.
			if (onlyImageVisible) {
				pdfSignatureAppearance.setLayer2Text("");
			} else {
				// The text is "Firmado por" plus the subject CN, with a second line holding the
				// current local time when dateVisible is set; that time is read separately from
				// the dictionary's sign date.
				final StringBuilder textoFirma = new StringBuilder();
				textoFirma
					.append("Firmado por ")
					.append(getCertificateName(x509Certificate));
				if (dateVisible) {
					textoFirma.append("\n").append("Firmado a fecha de ").append(dateFormat.format(Calendar.getInstance().getTime()));
				}
				pdfSignatureAppearance.setLayer2Text(textoFirma.toString());
			}
			// An approval signature rather than a certifying one, so later revisions such as the
			// one from addLtv are not restricted by it.
			pdfSignatureAppearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);

			// The dictionary takes location, contact and sign date from the appearance and gets no
			// reason; the sign date becomes its /M entry.
			final String location = pdfSignatureAppearance.getLocation();
			final String contact = pdfSignatureAppearance.getContact();
			final Calendar signDate = pdfSignatureAppearance.getSignDate();
			final PdfDate sigPdfDate = new PdfDate(signDate);
			final PdfSignature pdfSignatureDictionary = new PdfSignature(PdfName.ADOBE_PPKLITE, subFilter);
			pdfSignatureDictionary.setReason(null);
			pdfSignatureDictionary.setLocation(location);
			pdfSignatureDictionary.setContact(contact);
			pdfSignatureDictionary.setDate(sigPdfDate);

			// Must be set before preClose, which writes this dictionary and leaves /Contents as
			// the only value still to fill.
			pdfSignatureAppearance.setCryptoDictionary(pdfSignatureDictionary);

			// Reserves RESERVED_SIGNATURE_SIZE bytes for /Contents; after preClose the layout is
			// fixed and getRangeStream yields every byte except that slot.
			final HashMap<PdfName, Integer> exc = new HashMap<>();
			exc.put(PdfName.CONTENTS, RESERVED_SIGNATURE_SIZE);
			pdfSignatureAppearance.preClose(exc);

			// SHA-256 with the private key's own algorithm; a null provider leaves the choice of
			// provider to the JCA.
			final ExternalSignature externalSignature = new PrivateKeySignature(privateKey, DigestAlgorithms.SHA256, null);
			final String hashAlgorithm = externalSignature.getHashAlgorithm();

			// Supplies digests from the installed providers; the same object hashes the range
			// stream and is handed to PdfPKCS7.
			final ExternalDigest externalDigest = new ExternalDigest() {

				@Override
				public MessageDigest getMessageDigest(final String hashAlgorithm) throws GeneralSecurityException {
					return DigestAlgorithms.getMessageDigest(hashAlgorithm, null);
				}
			};

			// With TSA off the client is null and getEncodedPKCS7 adds no timestamp.
			final TSAClient tsaClient = tsaActive ? new TSAClientBouncyCastle(tsaUrl) : null;


			PdfPKCS7 pdfPkcs7;
			// Plain signatures embed only the signer certificate; PAdES-LTV signatures embed the
			// whole chain from prepareCertificateChain.
			if (!pdfDataBean.getPadesLtv()) {
				pdfPkcs7 = new PdfPKCS7(privateKey, new Certificate[] {x509Certificate}, hashAlgorithm, null, externalDigest, false);
			} else {
				pdfPkcs7 = new PdfPKCS7(privateKey, certificateChain, hashAlgorithm, null, externalDigest, false);
			}

			final InputStream rangeStream = pdfSignatureAppearance.getRangeStream();

			// The hash covers exactly the bytes named in the PDF byte range, so it has to be
			// computed after preClose and before close.
			final byte[] hash = DigestAlgorithms.digest(rangeStream, externalDigest.getMessageDigest(hashAlgorithm));
			// The CAdES signed attributes carry the document hash; the private key signs these
			// attribute bytes rather than the hash itself, and no OCSP or CRL data is added.
			final byte[] authenticatedAttributeBytes = pdfPkcs7.getAuthenticatedAttributeBytes(hash, null, null, MakeSignature.CryptoStandard.CADES);

			final byte[] signature = externalSignature.sign(authenticatedAttributeBytes);
			pdfPkcs7.setExternalDigest(signature, null, externalSignature.getEncryptionAlgorithm());

			// Builds the DER SignedData; with a TSA client a timestamp over the signature value is
			// requested here, so the network call and its failures happen at this step.
			final byte[] encodedSignature = pdfPkcs7.getEncodedPKCS7(hash, tsaClient, null, null, MakeSignature.CryptoStandard.CADES);

			// The encoded signature must fit the reserved slot: 14000 bytes pass and are padded
			// with 1000 zero bytes, while 15001 bytes fail with BO_00011.
			if (ESTIMATED_SIZE < encodedSignature.length) {
				throw new BoException("BO_00011 | No hay suficiente espacio reservado para la firma.");
			}

			final byte[] paddedSignature = new byte[ESTIMATED_SIZE];
			System.arraycopy(encodedSignature, 0, paddedSignature, 0, encodedSignature.length);

			// Padding to exactly ESTIMATED_SIZE bytes makes the hex text fill the 30002 characters
			// reserved by preClose.
			final PdfString paddedSignaturePdfString = new PdfString(paddedSignature);
			final PdfString paddedSignatureHexWriting = paddedSignaturePdfString.setHexWriting(true);
			final PdfDictionary pdfDictionary = new PdfDictionary();
			pdfDictionary.put(PdfName.CONTENTS, paddedSignatureHexWriting);
			// Writes the final /Contents and finishes the output; only after this do the stream's
			// bytes form a complete PDF.
			pdfSignatureAppearance.close(pdfDictionary);

			final byte[] signatureContent = byteArrayOutputStream.toByteArray();
			return signatureContent;
		} catch (final BoException e) {
			LOGGER.log(Level.SEVERE, EXCEPTION, e);
			throw e;
		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, EXCEPTION, e);
			throw new BoException("BO_00000 | Fallo gen\u00e9rico." + e.getMessage(), e);
		}
	}

	/**
	 * Builds the signature box of tamanioX by tamanioY placed by posicionFirma; the first pair
	 * holds the left and top edges, the second the right and bottom edges. Example, ABAJO_CENTRO
	 * on a 595 by 842 page with a 150 by 50 box: left (595 - 150) / 2 = 222.5, top 50 + 10 = 60,
	 * right 372.5, bottom 10. LIBRE puts the bottom-left corner at (posicionX, posicionY).
	 */
	private Rectangle calculateImageRectangle(final Rectangle pageRectangle, final Image image, final PosicionFirmaPdf posicionFirma, final float posicionX, final float posicionY, final float tamanioX, final float tamanioY) throws BoException {
		final float pageWidth = pageRectangle.getWidth();
		final float pageHeight = pageRectangle.getHeight();


		final float imageWidth = tamanioX;
		final float imageHeight = tamanioY;

		float topRightX;
		float topRightY;
		switch (posicionFirma) {
		case ABAJO_CENTRO:
			topRightX = (pageWidth - imageWidth) / 2;
			topRightY = imageHeight + DEFAULT_PAGE_MARGIN;
			break;
		case ABAJO_DERECHA:
			// Right-aligned boxes end DEFAULT_PAGE_MARGIN short of the right edge, so the left
			// edge is e.g. 595 - 10 - 150 = 435.
			topRightX = pageWidth - DEFAULT_PAGE_MARGIN - imageWidth;
			topRightY = imageHeight + DEFAULT_PAGE_MARGIN;
			break;
		case ABAJO_IZQUIERDA:
			topRightX = DEFAULT_PAGE_MARGIN;
			topRightY = imageHeight + DEFAULT_PAGE_MARGIN;
			break;
		case ARRIBA_CENTRO:
			topRightX = (pageWidth - imageWidth) / 2;
			// Top-aligned boxes start DEFAULT_PAGE_MARGIN below the top edge, e.g. 842 - 10 = 832,
			// and end tamanioY lower.
			topRightY = pageHeight - DEFAULT_PAGE_MARGIN;
			break;
		case ARRIBA_DERECHA:
			topRightX = pageWidth - DEFAULT_PAGE_MARGIN - imageWidth;
			topRightY = pageHeight - DEFAULT_PAGE_MARGIN;
			break;
		case ARRIBA_IZQUIERDA:
			topRightX = DEFAULT_PAGE_MARGIN;
			topRightY = pageHeight - DEFAULT_PAGE_MARGIN;
			break;
		case LIBRE:
			topRightX = posicionX;
			topRightY = posicionY + tamanioY;
			break;
		default:
			LOGGER.severe("Posicion de imagen no valida!!!");
			// Reached for enum values not listed; a null posicionFirma throws NullPointerException
			// at the switch instead.
			throw new BoException("Posicion de imagen no valida!!!");
		}

		final float bottomLeftX = topRightX + imageWidth;
		final float bottomLeftY = topRightY - imageHeight;

		final Rectangle rectangle = new Rectangle(topRightX, topRightY, bottomLeftX, bottomLeftY);
		return rectangle;
	}

	/**
	 * Returns the keystore chain for alias, extended with issuers from the trusted keystore when
	 * there is one. Each round takes the last certificate and, if its issuer and subject differ,
	 * tries every trusted certificate's public key on it; the first key that verifies its
	 * signature appends that certificate. The walk stops at a self-issued certificate or when no
	 * key verifies. Errors other than a signature mismatch are logged and the search goes on.
	 */
	private Certificate[] prepareCertificateChain(final KeyStore keyStore, final String alias) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, InvalidAlgorithmParameterException, CertStoreException {

		final Certificate[] initialCertificateChain = keyStore.getCertificateChain(alias);

		final KeyStore trustedKeyStore = KeyStoreUtils.getInstance().getTrustedKeyStore();

		final Certificate[] finalCertificateChain;
		if (trustedKeyStore != null) {

			final CertificateFactory certificateFactory = CertificateFactory.getInstance(X_509);
			// Passing the chain through a CertPath converts each entry with the X.509 factory, so
			// the working list holds X509Certificate objects.
			final List<Certificate> initialCertificateChainList = Arrays.asList(initialCertificateChain);
			final CertPath initialiCertPath = certificateFactory.generateCertPath(initialCertificateChainList);

			final List<Certificate> trustedCertificateList = new ArrayList<Certificate>();
			final Enumeration<String> trustedAliasEnumeration = trustedKeyStore.aliases();
			while (trustedAliasEnumeration.hasMoreElements()) {
				final String trustedAlias = trustedAliasEnumeration.nextElement();
				final Certificate trustedCertificate = trustedKeyStore.getCertificate(trustedAlias);
				trustedCertificateList.add(trustedCertificate);
			}

			final CertStoreParameters certStoreParameters = new CollectionCertStoreParameters(trustedCertificateList);
			final CertStore certStore = CertStore.getInstance("Collection", certStoreParameters);

			final Set<CertStore> certStoreSet = new HashSet<CertStore>();
			certStoreSet.add(certStore);

			final List<X509Certificate> completeCertificateChainList = new ArrayList<X509Certificate>();
			final List<X509Certificate> initialChainList = (List<X509Certificate>) initialiCertPath.getCertificates();
			for (final X509Certificate x509Certificate : initialChainList) {
				completeCertificateChainList.add(x509Certificate);
			}

			// Extends the chain with trusted issuers until a self-signed root is reached
			X509Certificate lastX509Certificate = completeCertificateChainList.get(completeCertificateChainList.size() - 1);
			// RFC2253 strings are compared, so issuer and subject must match textually in that
			// form; a root whose issuer and subject both read "CN=Root,O=Org" ends the loop.
			while (!lastX509Certificate.getIssuerX500Principal().getName("RFC2253").equals(lastX509Certificate.getSubjectX500Principal().getName("RFC2253"))) {
				boolean find = false;
				for (final CertStore certStoreItem : certStoreSet) {
					final X509CertSelector x509CertSelector = new X509CertSelector();
					// An empty selector matches every certificate in the store, so every trusted
					// certificate is a candidate in each round.
					final Collection<X509Certificate> x509CertificateCollection = (Collection<X509Certificate>) certStoreItem.getCertificates(x509CertSelector);
					for (final X509Certificate x509Certificate : x509CertificateCollection) {
						try {
							lastX509Certificate.verify(x509Certificate.getPublicKey());
							lastX509Certificate = x509Certificate;
							completeCertificateChainList.add(x509Certificate);
							find = true;
							LOGGER.log(Level.FINEST, "Encontrado el padre, buscando padre correspondiente.");
							break;
						} catch (final SignatureException e) {
							LOGGER.log(Level.FINER, "No corresponde el padre, se continua la busqueda de la cadena. -> " + e);
						} catch (final InvalidKeyException e) {
							LOGGER.log(Level.SEVERE, EXCEPTION, e);
						} catch (final Exception e) {
							LOGGER.log(Level.SEVERE, EXCEPTION, e);
						}
					}
					if (find) {
						break;
					}
				}
				// No trusted key verifies the last certificate, so the chain ends before reaching
				// a root.
				if (!find) {
					LOGGER.log(Level.INFO, "Encontrada la raiz, se finaliza la busqueda para la reconstruccion de la cadena.");
					break;
				}
			}

			// Rebuilding the CertPath keeps the order: signer first, root-most certificate last.
			final CertPath completeCertPath = certificateFactory.generateCertPath(completeCertificateChainList);
			final List<Certificate> finalCertificateChainList = (List<Certificate>) completeCertPath.getCertificates();
			finalCertificateChain = finalCertificateChainList.toArray(new Certificate[finalCertificateChainList.size()]);
		} else {
			finalCertificateChain = initialCertificateChain;
		}
		return finalCertificateChain;
	}

	/**
	 * Returns the value of the first "CN=" element of the subject DN split on ", ": "CN=Sample
	 * Name, O=Org" gives "Sample Name". Without a CN element the whole DN string is returned, and
	 * a CN value containing '=' keeps only the text before that character.
	 */
	private String getCertificateName(final X509Certificate certificate) {
		final Principal subjectDN = certificate.getSubjectDN();
		final String name = subjectDN.getName();
		final String[] nameSplit = name.split(", ");
		String cn = name;
		for (final String nameItem : nameSplit) {
			if (nameItem.startsWith("CN=")) {
				final String[] nameItemSplit = nameItem.split("=");
				cn = nameItemSplit[1];
				break;
			}
		}
		return cn;
	}

	/**
	 * Adds a new revision holding validation data and then a document timestamp to the already
	 * signed contentBuff, and returns the full output. The TSA settings from pdfDataBean are
	 * required. The LTV verification helper reports whether the validation data could be added,
	 * and a false result aborts with mensajeERROR as the message. LtvTimestamp.timestamp signs and
	 * closes the stamper, so right after it the output stream holds the finished PDF.
	 */
	public byte[] addLtv(final byte[] contentBuff, final PdfDataBean pdfDataBean, final boolean comprobarLTV, final String mensajeERROR) throws BoException {
		try {

			LOGGER.info("FirmaPdfUtils.addLtv -> start ==========================================");

			final String password = pdfDataBean.getPassword();
			final boolean tsaActive = pdfDataBean.getTsaActive();
			final String tsaUrl = pdfDataBean.getTsaUrl();

			// Checked before any parsing: this method always ends in a document timestamp, which
			// needs a TSA URL.
			if (!tsaActive || StringUtils.isBlank(tsaUrl)) {
				throw new BoException("BO_00028 | Se ha intentado generar una firma PADES LTV sin TSA.");
			}

			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			final BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();
			// Registers BouncyCastle for the OCSP and timestamp code; Security.addProvider returns
			// -1 and changes nothing when a provider with that name is already installed, so
			// repeated calls add it only once.
			Security.addProvider(bouncyCastleProvider);

			PdfReader pdfReader;
			try {
				pdfReader = StringUtils.isBlank(password) ? new PdfReader(contentBuff) : new PdfReader(contentBuff, password.getBytes());
			} catch (final BadPasswordException e) {
				throw new BoException("BO_00027 | No se puede editar un PDF protegido por password si no se dispone del password correcto." + e.getMessage(), e);
			}

			// Same append mode as firmar, so the signature created there stays valid across this
			// revision.
			final PdfStamper pdfStamper = PdfStamper.createSignature(pdfReader, byteArrayOutputStream, '\0', null, true);

			final boolean verificado = IxvovelLtvVerification.getInstance().addLtvVerification(pdfStamper);
			if (!verificado) {
				throw new BoException(mensajeERROR);
			}

			// Timestamp client with the size and digest from the BC_TSA_CLIENT constants; no user
			// name or password is sent.
			final TSAClientBouncyCastle tsaClientBouncyCastle = new TSAClientBouncyCastle(tsaUrl, null, null, BC_TSA_CLIENT_ESTIMATED_SIZE, BC_TSA_CLIENT_DIGEST_ALGORITHM);

			final PdfSignatureAppearance pdfSignatureAppearance = pdfStamper.getSignatureAppearance();

			// Creates the document-timestamp signature with its own reserved space; with no field
			// name given, the library names the field.
			LtvTimestamp.timestamp(pdfSignatureAppearance, tsaClientBouncyCastle, null);

			final byte[] signatureContent = byteArrayOutputStream.toByteArray();
			return signatureContent;
		} catch (final BoException e) {
			LOGGER.log(Level.SEVERE, EXCEPTION, e);
			throw e;
		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, EXCEPTION, e);
			throw new BoException("BO_00000 | Fallo gen\u00e9rico." + e.getMessage(), e);
		}
	}

	/**
	 * Verifies every signature of contentFile and gathers per-signature results plus overall
	 * flags. Trusted roots are loaded from the resource folder into a fresh in-memory keystore,
	 * and the configured OCSP URL, when there is one, is first tested for reachability. For each
	 * signature it checks integrity, the chain against the keystore and the embedded CRLs, the
	 * timestamp, the per-certificate properties list, and revocation either online (esValidarPDF)
	 * or from the PDF's DSS. Only integrity results and connection problems change signaturesOk;
	 * the other results stay in each signature's bean or in certsOK.
	 */
	public PdfSignaturesVerifyBean validarFirma(final File contentFile, final String password, final boolean esValidarPDF) throws BoException {
		PdfReader pdfReader = null;
		try {
			final BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();
			Security.addProvider(bouncyCastleProvider);
			final String providerName = bouncyCastleProvider.getName();

			final CertificateFactory certificateFactory = CertificateFactory.getInstance(X_509);

			final String keyStoreDefaultType = KeyStore.getDefaultType();
			final KeyStore keyStore = KeyStore.getInstance(keyStoreDefaultType);

			// Loading with null creates an empty keystore, which must happen before
			// setCertificateEntry can be called.
			keyStore.load(null, null);

			boolean certificadoValido = true;

			// File(URI) accepts only file: URIs, so the folder must exist on the file system; a
			// missing resource or a jar: URL ends in BO_00000.
			final File trustedCertsFolder = new File(TRUSTED_CERTIFICATES_FOLDER_URL.toURI());
			final File[] trustedCertArray = trustedCertsFolder.listFiles();

			preparaKeystore(certificateFactory, keyStore, trustedCertArray);


			final List<PdfSignatureVerifyBean> pdfSignatureVerifyBeanList = new ArrayList<>();
			boolean signaturesOk = true;
			String oscpVAIzenpeUrl = null;
			boolean oscpUrlConectionProblem = Boolean.FALSE;

			// Null means each certificate's own OCSP URL is used later.
			oscpVAIzenpeUrl = recogeUrlConexionValida(oscpVAIzenpeUrl);

			// An unreachable configured responder counts as a connection problem from the start,
			// which skips OCSP checks for every signature and forces signaturesOk to false.
			if (oscpVAIzenpeUrl != null && !UrlConnectionValidator.urlConnectionValidation(oscpVAIzenpeUrl)) {
				oscpUrlConectionProblem = Boolean.TRUE;
				signaturesOk = Boolean.FALSE;
			}

			try {
				pdfReader = StringUtils.isBlank(password) ? new PdfReader(contentFile.getAbsolutePath()) : new PdfReader(contentFile.getAbsolutePath(), password.getBytes());
			} catch (final BadPasswordException e) {
				throw new BoException("BO_00027 | No se puede editar un PDF protegido por password si no se dispone del password correcto." + e.getMessage(), e);
			}

			final AcroFields acroFields = pdfReader.getAcroFields();

			final List<String> signatureNameList = acroFields.getSignatureNames();
			for (final String signatureName : signatureNameList) {

				// Revision data comes from the AcroFields byte ranges; verifySignature parses the
				// PKCS#7 object whose verify() is called below.
				final boolean signatureCoversWholeDocument = acroFields.signatureCoversWholeDocument(signatureName);
				final int revision = acroFields.getRevision(signatureName);
				final int totalRevisions = acroFields.getTotalRevisions();
				final PdfPKCS7 pdfPKCS7 = acroFields.verifySignature(signatureName);

				final boolean tsp = pdfPKCS7.isTsp();
				final PdfName filterSubtype = pdfPKCS7.getFilterSubtype();
				final String encryptionAlgorithm = pdfPKCS7.getEncryptionAlgorithm();
				final String hashAlgorithm = pdfPKCS7.getHashAlgorithm();

				final Certificate[] certificates = pdfPKCS7.getSignCertificateChain();
				final X509Certificate[] x509Certificates = (X509Certificate[]) pdfPKCS7.getCertificates();

				// Every certificate carried in the signature is examined, not only the signing
				// chain.
				for (final X509Certificate x509Certificate : x509Certificates) {
					// The key is "cert." + hashed issuer name + "." + decimal serial; a property
					// equal to the subject DN with all commas removed sets certsOK to false for
					// the whole document, e.g. subject "CN=A,O=B" compares as "CN=AO=B".
					final String issuerName = EncryptorPDF.hasheo(x509Certificate.getIssuerX500Principal().getName());
					final String serialNumber = x509Certificate.getSerialNumber().toString();
					String subject = x509Certificate.getSubjectX500Principal().getName();
					subject = subject.replaceAll(",", "");

					final String subjectProp = buscarClaveProp(issuerName, serialNumber);

					if (StringUtils.isNotBlank(subjectProp)) {
						if (subject.equals(subjectProp)) {
							if (certificadoValido) {
								certificadoValido = Boolean.FALSE;
							}
						}
					}

					// Without a configured URL, each certificate's own OCSP URL is probed until
					// the first unreachable one; after that the flag stays set and no further
					// probes run.
					if (oscpVAIzenpeUrl == null && !oscpUrlConectionProblem && !UrlConnectionValidator.urlConnectionValidation(CertificateUtil.getOCSPURL(x509Certificate))) {
						oscpUrlConectionProblem = Boolean.TRUE;
						signaturesOk = Boolean.FALSE;
					}
				}

				final Collection<CRL> crlCollection = pdfPKCS7.getCRLs();
				final TimeStampToken timeStampToken = pdfPKCS7.getTimeStampToken();

				((X509Extension) certificates[0]).getCriticalExtensionOIDs();

				// Returns the chain problems found against the trusted keystore and the
				// signature's CRLs, an empty list meaning none; a null calendar makes iText check
				// against the current time.
				final List<VerificationException> verifyCertificates = CertificateVerification.verifyCertificates(certificates, keyStore, crlCollection, null);

				// Stays false, meaning not checked, once any connection problem has been found.
				boolean verifyOcspCertificates = Boolean.FALSE;
				if (!oscpUrlConectionProblem) {
					verifyOcspCertificates = esValidarPDF ? testPDFSignatureOcspCrl(pdfReader, signatureName) : testSignatureOcspCrl(keyStore, pdfReader, signatureName);
				}

				// A signature without a timestamp counts as timestamp-OK.
				final boolean verifyTimestampCertificates = timeStampToken == null ? true : CertificateVerification.verifyTimestampCertificates(timeStampToken, keyStore, providerName);

				// Integrity check of the signed attributes and document digest; this is the only
				// per-signature result folded into signaturesOk.
				final boolean verify = pdfPKCS7.verify();

				final PdfSignatureVerifyBean pdfSignatureVerifyBean = new PdfSignatureVerifyBean();
				pdfSignatureVerifyBean.setSignatureName(signatureName);
				pdfSignatureVerifyBean.setCoversWholeDocument(signatureCoversWholeDocument);
				pdfSignatureVerifyBean.setRevision(revision);
				pdfSignatureVerifyBean.setTotalRevisions(totalRevisions);
				pdfSignatureVerifyBean.setTsp(tsp);
				pdfSignatureVerifyBean.setFilterSubtype(filterSubtype);
				pdfSignatureVerifyBean.setEncryptionAlgorithm(encryptionAlgorithm);
				pdfSignatureVerifyBean.setHashAlgorithm(hashAlgorithm);
				pdfSignatureVerifyBean.setVerificationExceptionList(verifyCertificates);
				pdfSignatureVerifyBean.setOcspOk(verifyOcspCertificates);
				pdfSignatureVerifyBean.setTimestampOk(verifyTimestampCertificates);
				pdfSignatureVerifyBean.setOk(verify);

				pdfSignatureVerifyBeanList.add(pdfSignatureVerifyBean);

				// One failed signature makes signaturesOk false; a PDF with no signatures keeps it
				// true unless a connection problem was found.
				signaturesOk = signaturesOk && verify;
			}

			LOGGER.fine("Montando bean de respuesta...");

			final PdfSignaturesVerifyBean pdfSignaturesVerifyBean = new PdfSignaturesVerifyBean();
			pdfSignaturesVerifyBean.setSignaturesOk(signaturesOk);
			pdfSignaturesVerifyBean.setCertsOK(certificadoValido);
			pdfSignaturesVerifyBean.setOcspConectionProblem(oscpUrlConectionProblem);
			pdfSignaturesVerifyBean.setPdfSignatureVerifyBeanList(pdfSignatureVerifyBeanList);

			return pdfSignaturesVerifyBean;

		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, EXCEPTION, e);
			throw new BoException("BO_00000 | Fallo gen\u00e9rico." + e.getMessage(), e);
		} finally {
			// Closes the reader on every path; it is still null if opening failed.
			if (pdfReader != null) {
				pdfReader.close();
			}
		}
	}

	/**
	 * Returns the responder URL property from the integration properties file, or the passed value
	 * when the file cannot be loaded; a missing key gives null. The loaded configuration replaces
	 * the integracionProperties field on each call.
	 */
	private String recogeUrlConexionValida(String oscpVAIzenpeUrl) {
		try {
			integracionProperties = new PropertiesConfiguration(INTEGRACION_PROPERTIES_PATH);
			oscpVAIzenpeUrl = integracionProperties.getString("OSCP_VA_IZENPE_URL");
		} catch (final ConfigurationException e1) {
			LOGGER.log(Level.INFO, "No se encuentra el parametro de configuracion \"OSCP_VA_IZENPE_URL\" en el fichero \"mp08e_integracion.properties\". "
					+ "A raiz de esto se deja que la aplicacion coga su url correspondiente del certificado para hacer la validacion OCSP de la firma.", e1);
		}
		return oscpVAIzenpeUrl;
	}

	/**
	 * Adds each regular file in the folder as a trusted entry whose alias is its subject DN; a
	 * later file with the same subject replaces an earlier one, and unreadable or non-certificate
	 * files are logged and skipped.
	 */
	private void preparaKeystore(final CertificateFactory certificateFactory, final KeyStore keyStore, final File[] trustedCertArray) {
		for (final File trustedCert : trustedCertArray) {

			if (trustedCert.isFile()) {
				try (InputStream inputStream = new FileInputStream(trustedCert.getAbsolutePath())) {
					final X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);

					final javax.security.auth.x500.X500Principal x500Principal = cert.getSubjectX500Principal();
					final String name = x500Principal.getName();
					keyStore.setCertificateEntry(name, cert);
				} catch (final Exception e) {
					LOGGER.log(Level.SEVERE, EXCEPTION, e);
				}
			}
		}
	}

	/**
	 * Online revocation check for one signature: walks its signing chain from the root end toward
	 * the signer, skips self-issued certificates and runs comprobacionesURL on each other one.
	 * Certificates that pass are handed to later checks as possible parents. Returns false at the
	 * first failure, and true when every checked certificate passed or none needed a check.
	 */
	private boolean testPDFSignatureOcspCrl(final PdfReader pdfReader, final String signatureName) throws CertificateEncodingException {

		final AcroFields acroFields = pdfReader.getAcroFields();
		final PdfPKCS7 pk = acroFields.verifySignature(signatureName);
		LOGGER.info("Verificando firma: " + signatureName);

		final Certificate[] xc = pk.getSignCertificateChain();
		final OcspClientBouncyCastle ocsp = new OcspClientBouncyCastle(null);
		final CrlClientOnline crl = new CrlClientOnline();
		String oscpVAIzenpeUrl = null;

		oscpVAIzenpeUrl = recogeUrlConexionValida(oscpVAIzenpeUrl);

		final List<X509Certificate> processedCerts = new ArrayList<>();

		boolean globalOk = true;
		for (int idx = xc.length-1; idx > -1; idx--) {
			final X509Certificate actualCert = (X509Certificate) xc[idx];
			if (!actualCert.getIssuerX500Principal().equals(actualCert.getSubjectX500Principal())) {

				final boolean ok = comprobacionesURL(actualCert, processedCerts, ocsp, crl, oscpVAIzenpeUrl);

				if (!ok) {
					globalOk = false;
					return globalOk;
				} else {
					LOGGER.info("Certificate: " + actualCert.getSubjectX500Principal() + " - Tipo: " + actualCert.getSigAlgName());
					processedCerts.add(actualCert);
				}
			}
		}

		return globalOk;
	}

	/**
	 * Checks one certificate online. With neither a configured URL nor an OCSP URL in the
	 * certificate, it downloads the certificate's CRLs and passes if any bytes came back, without
	 * reading their content. Otherwise it queries the OCSP responder, giving the issuer found
	 * among the processed certificates and their ancestors, and passes only for a single GOOD
	 * answer. A self-issued certificate returns false.
	 */
	private boolean comprobacionesURL(final X509Certificate cert, final List<X509Certificate> processedCerts, final OcspClientBouncyCastle ocsp, final CrlClientOnline crl, final String oscpVAIzenpeUrl) throws CertificateEncodingException {

		if (!cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
			Set<X509Certificate> certs = new HashSet<>();
			certs.addAll(processedCerts);
			certs.add(cert);

			// Adds ancestors from the processed and trusted certificates so getParent can find the
			// issuer; when a parent is missing, the set stays as built above.
			try {
				certs = processParentCertificates(certs);
			} catch (final BoException e) {
				LOGGER.log(Level.INFO, "No se encuentra el padre, no hacemos nada", e);
			}

			// The negated isNotBlank is true when the certificate has no OCSP URL.
			if (oscpVAIzenpeUrl == null && !StringUtils.isNotBlank(CertificateUtil.getOCSPURL(cert))) {
				final Collection<byte[]> cims = crl.getEncoded(cert, null);
				if ((cims != null) && cims.size() > 0) {
					return true;
				} else {
					return false;
				}
			}

			// A null URL makes the client use the certificate's own OCSP URL; a null parent or a
			// failed request yields null.
			final BasicOCSPResp ocspEnc = ocsp.getBasicOCSPResp(cert, getParent(cert, certs.toArray(new X509Certificate[0])), oscpVAIzenpeUrl);
			if (ocspEnc == null) {
				// No trusted parent (or no answer): the OCSP status is not good
				LOGGER.severe("Sin respuesta OCSP para el certificado " + cert.getSubjectX500Principal());
				return false;
			}
			final SingleResp[] responses = ocspEnc.getResponses();
			if (responses.length == 1) {
				final SingleResp resp = responses[0];
				final Object status = resp.getCertStatus();

				// BouncyCastle represents GOOD as null, so this identity test matches a good
				// status, and the else branch always has a non-null status to print.
				if (status == CertificateStatus.GOOD) {
					 LOGGER.info("OCSP added");
					 return true;
				} else {
					LOGGER.severe("La respuesta, para el certificado" + cert.getSubjectX500Principal().toString() + ", del OSCP no ha sido la esperada. Respuesta: " + status.toString());
					return false;
				}
			} else {
				LOGGER.severe("La respuesta, para el certificado" + cert.getSubjectX500Principal().toString() + ", del OSCP no ha sido la esperada.");
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns the first candidate whose subject equals the certificate's issuer DN and whose
	 * public key verifies the certificate's signature, or null when none does; DN equality alone
	 * is not accepted as proof of issuance.
	 */
	private X509Certificate getParent(final X509Certificate cert, final Certificate[] parentsCerts) {
		for (int i=0; i<parentsCerts.length; i++) {
			final X509Certificate parent = (X509Certificate) parentsCerts[i];
			if (cert.getIssuerX500Principal().equals(parent.getSubjectX500Principal())) {
				try {
					cert.verify(parent.getPublicKey());
					return parent;
				} catch (final Exception e) {
					LOGGER.log(Level.INFO, "No hacemos nada", e);
				}
			}
		}

		return null;
	}

	/**
	 * Looks up "cert.<issuer hash>.<serial>" in the certificate properties; lookup errors are
	 * logged and treated as no entry.
	 */
	private String buscarClaveProp(final String issuerName, final String serialNumber) {

		try {
			return CertPropertiesReader.getInstance().getPropertyAsString("cert." + issuerName + "." + serialNumber);
		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, EXCEPTION, e);
			return null;
		}
	}

	/**
	 * Offline check from the DSS: parses every certificate in /Certs, then finds the signature's
	 * VRI entry and checks the OCSP responders and each signature certificate's OCSP or CRL data.
	 * A missing DSS, VRI or VRI entry gives false; a document-timestamp signature passes once the
	 * DSS and VRI exist.
	 */
	private boolean testSignatureOcspCrl(final KeyStore keyStore, final PdfReader pdfReader,
			final String signatureName) throws IOException, NoSuchAlgorithmException,
			CertificateException, CRLException {
		final AcroFields acroFields = pdfReader.getAcroFields();
		final PdfDictionary catalog = pdfReader.getCatalog();
		final PdfDictionary dss = catalog.getAsDict(PdfName.DSS);
		if (dss == null) {
			return false;
		}
		final PdfArray certs = dss.getAsArray(PdfName.CERTS);
		final List<X509Certificate> allCertificates = new ArrayList<X509Certificate>();
		final CertificateFactory certificateFactory = CertificateFactory.getInstance(FirmaPdfUtils.X_509);
		// Each /Certs stream is parsed as a DER certificate; a parse failure throws out of the
		// method rather than being skipped.
		for (int index = 0; index < certs.size(); index++) {
			final PdfObject pdfObject  = certs.getPdfObject(index);
			final PRStream prStream = (PRStream) PdfReader.getPdfObject(pdfObject);
			final byte[] pdfObjectBytes = PdfReader.getStreamBytes(prStream);
			final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(pdfObjectBytes);
			final X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(byteArrayInputStream);
			allCertificates.add(x509Certificate);
		}
		final PdfDictionary vri = dss.getAsDict(PdfName.VRI);
		if (vri == null) {
			return false;
		}
		final PdfPKCS7 pdfPKCS7 = acroFields.verifySignature(signatureName);
		final  Certificate[] certificates = pdfPKCS7.getCertificates();
		// Revocation data is judged against this signing time, not the current time.
		final java.util.Date signingDate = pdfPKCS7.getSignDate().getTime();

		if (pdfPKCS7.isTsp()) {
			return true;
		}

		// VRI entries are keyed by a hash of the signature contents, computed by
		// getSignaturePdfName.
		final PdfName signaturePdfName = getSignaturePdfName(acroFields, signatureName);
		final PdfDictionary signatureDictionary = vri.getAsDict(signaturePdfName);
		if (signatureDictionary == null) {
			return false;
		}
		final PdfArray ocspArray = signatureDictionary.getAsArray(PdfName.OCSP);
		final PdfArray crlArray = signatureDictionary.getAsArray(PdfName.CRL);

		// Responder certificates are checked first, so a revoked or unverifiable responder rejects
		// the signature before its own revocation data is read.
		if (!testOcspRevocation(ocspArray, signingDate)) {
			return false;
		}

		return testCertificatesOcspsCrls(keyStore, allCertificates, certificates, ocspArray, crlArray, signingDate);
	}

	/**
	 * Checks the certificates embedded in each OCSP response; an absent array passes. Each stream
	 * is an OCSPResponse whose element 1 is the tagged responseBytes, whose second element is the
	 * octet string holding a BasicOCSPResponse. Each embedded certificate that fails the no-check
	 * test and has no OCSP URL of its own must be absent from every CRL fetched for it, with the
	 * signing time not after each CRL's next update.
	 */
	private boolean testOcspRevocation(final PdfArray ocspArray, final java.util.Date signingDate) {

		if (ocspArray == null) {
			return true;
		}

		for (int index = 0; index < ocspArray.size(); index++) {
			final PdfObject pdfObject = ocspArray.getPdfObject(index);
			final PRStream prStream = (PRStream) PdfReader.getPdfObject(pdfObject);
			final DLSequence dlSequence;
			try {
				final byte[] pdfObjectBytes = PdfReader.getStreamBytes(prStream);
				dlSequence = (DLSequence) DERSequence.fromByteArray(pdfObjectBytes);
			} catch (final IOException e) {
				LOGGER.log(Level.SEVERE, "FirmaPdfUtils - testOcspRevocation() -> No se puede obtener el objeto PDF de la respuesta OCSP", e);
				return false;
			}

			final DERTaggedObject derTaggedObject = (DERTaggedObject) dlSequence.toArray()[1];
			final DERSequence derSequence = (DERSequence) derTaggedObject.getObject();
			final DEROctetString derOctetString = (DEROctetString) derSequence.getObjectAt(1);
			final byte[] octets = derOctetString.getOctets();
			final BasicOCSPResponse basicOCSPResponse = BasicOCSPResponse.getInstance(octets);
			final BasicOCSPResp basicOCSPResp = new BasicOCSPResp(basicOCSPResponse);
			for (final X509CertificateHolder cert : basicOCSPResp.getCerts()) {
				final X509Certificate x509Certificate;
				try {
					try (final ByteArrayInputStream inputStream = new ByteArrayInputStream(cert.getEncoded())) {
						final CertificateFactory cf = CertificateFactory.getInstance(X_509);
						x509Certificate = (X509Certificate) cf.generateCertificate(inputStream);
					}
				} catch (CertificateException | IOException e) {
					LOGGER.log(Level.SEVERE, "FirmaPdfUtils - testOcspRevocation() -> No se puede construir el certificado que firma la respuesta OCSP", e);
					return false;
				}

				// Responders without the no-check extension and without their own OCSP URL are checked against their CRLs
				if (!CertificadoUtils.checkOCSP_ResponseNoCheck(x509Certificate)) {
					if (StringUtils.isBlank(CertificateUtil.getOCSPURL(x509Certificate))) {
						final CrlClientOnline crlClient = new CrlClientOnline();
						// CRLs are fetched online from the responder certificate's distribution
						// points; a null collection skips the check.
						final Collection<byte[]> crlCollection = crlClient.getEncoded(x509Certificate, null);
						if (crlCollection != null) {
							for (final byte[] crl : crlCollection) {

								final X509CRL x509Crl;
								try {
									try (final InputStream inputStream = new ByteArrayInputStream(crl)) {
										final CertificateFactory certificateFactory = CertificateFactory.getInstance(FirmaPdfUtils.X_509);
										x509Crl = (X509CRL) certificateFactory.generateCRL(inputStream);
									}
								} catch (IOException | CertificateException | CRLException e) {
									LOGGER.log(Level.SEVERE, "FirmaPdfUtils - testOcspRevocation() -> No se puede construir el objeto CRL obtenido de la respuesta OCSP", e);
									return false;
								}
								// A signing time after nextUpdate means the CRL was already out of
								// date then, so it is rejected like a revocation.
								if (signingDate.after(x509Crl.getNextUpdate()) || x509Crl.isRevoked(x509Certificate)) {
									return false;
								}
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Every certificate in the signature must pass; null or empty input fails.
	 */
	private boolean testCertificatesOcspsCrls(final KeyStore keyStore, final List<X509Certificate> allCertificates, final  Certificate[] certificates, final PdfArray ocspArray, final PdfArray crlArray, final java.util.Date signingDate) throws IOException, CertificateException, CRLException {
		if ((certificates == null) || (certificates.length < 1)) {
			return false;
		}
		for (final Certificate certificate : certificates) {
			if (!testCertificatesOcspsCrls(keyStore, allCertificates, (X509Certificate) certificate, ocspArray, crlArray, signingDate)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Self-issued certificates pass without data. Others need a GOOD OCSP answer or a CRL that
	 * does not list them; both checks run before the OR, so a CRL parse error is thrown even when
	 * OCSP already passed.
	 */
	private boolean testCertificatesOcspsCrls(final KeyStore keyStore, final List<X509Certificate> allCertificates, final X509Certificate x509Certificate, final PdfArray ocspArray, final PdfArray crlArray, final java.util.Date signingDate) throws IOException, CertificateException, CRLException {
		final Principal subjectX500 = x509Certificate.getSubjectX500Principal();
		final Principal issuerX500 = x509Certificate.getIssuerX500Principal();

		if (subjectX500.equals(issuerX500)) {
			return true;
		}

		final boolean testCertificateOCSPResponse = testCertificateOCSPResponse(keyStore, allCertificates, x509Certificate, ocspArray);
		final boolean testCertificateCRLResponse = testCertificateCRLResponse(allCertificates, x509Certificate, crlArray, signingDate);

		return testCertificateOCSPResponse || testCertificateCRLResponse;
	}

	/**
	 * Scans the VRI OCSP responses in order. A response counts only if it is signed by a DSS
	 * certificate that chains to a trusted root and holds exactly one answer; the first such
	 * answer whose serial matches decides the result, GOOD or not. Answers are matched on serial
	 * number alone.
	 */
	private boolean testCertificateOCSPResponse(final KeyStore keyStore, final List<X509Certificate> allCertificates, final X509Certificate x509Certificate, final PdfArray ocspArray) throws IOException, CertificateException {

		if (ocspArray == null) {
			return false;
		}
		final BigInteger serialNumber = x509Certificate.getSerialNumber();
		for (int index = 0; index < ocspArray.size(); index++) {
			final PdfObject pdfObject = ocspArray.getPdfObject(index);
			final PRStream prStream = (PRStream) PdfReader.getPdfObject(pdfObject);
			final byte[] pdfObjectBytes = PdfReader.getStreamBytes(prStream);
			final DLSequence dlSequence = (DLSequence) DERSequence.fromByteArray(pdfObjectBytes);
			final DERTaggedObject derTaggedObject = (DERTaggedObject) dlSequence.toArray()[1];
			final DERSequence derSequence = (DERSequence) derTaggedObject.getObject();
			final DEROctetString derOctetString = (DEROctetString) derSequence.getObjectAt(1);
			final byte[] octets = derOctetString.getOctets();
			final BasicOCSPResponse basicOCSPResponse = BasicOCSPResponse.getInstance(octets);
			final BasicOCSPResp basicOCSPResp = new BasicOCSPResp(basicOCSPResponse);
			if (validOcspResponse(keyStore, allCertificates, basicOCSPResp)) {
				final SingleResp[] singleRespArray = basicOCSPResp.getResponses();
				if (singleRespArray.length == 1) {
					final SingleResp singleResp = singleRespArray[0];
					final CertificateID certID = singleResp.getCertID();
					final BigInteger ocspSerialNumber = certID.getSerialNumber();
					if (serialNumber.equals(ocspSerialNumber)) {
						final CertificateStatus certStatus = singleResp.getCertStatus();
						return CertificateStatus.GOOD == certStatus;
					}
				}
			}
		}
		return false;
	}

	/**
	 * For each certificate in the response, looks for a DSS certificate with the same serial and
	 * issuer; the first one whose key verifies the response decides through hasCompleteChain. The
	 * converter names the BC provider, which validarFirma registers.
	 */
	private boolean validOcspResponse(final KeyStore keyStore, final List<X509Certificate> allCertificates, final BasicOCSPResp basicOCSPResp) throws CertificateException {

		final JcaX509CertificateConverter jcaX509CertificateConverter = new JcaX509CertificateConverter();
		jcaX509CertificateConverter.setProvider("BC");
		final X509CertificateHolder[] x509CertificateHolders = basicOCSPResp.getCerts();
		for (final X509CertificateHolder x509CertificateHolder : x509CertificateHolders) {
			final X509Certificate x509Certificate = jcaX509CertificateConverter.getCertificate(x509CertificateHolder);
			final Principal issuer = x509Certificate.getIssuerX500Principal();
			final BigInteger serialNumber = x509Certificate.getSerialNumber();
			for (final X509Certificate item : allCertificates) {
				final BigInteger itemSerialNumber = item.getSerialNumber();
				final Principal itemIssuer = item.getIssuerX500Principal();
				if (serialNumber.equals(itemSerialNumber) && issuer.equals(itemIssuer)) {
					if (!isOcspSignedBy(basicOCSPResp, item)) {
						continue;
					}
					return hasCompleteChain(keyStore, allCertificates, item);
				}
			}
		}
		return false;
	}

	/**
	 * True only when the responder certificate's public key verifies the response signature; build
	 * or verification errors give false.
	 */
	private boolean isOcspSignedBy(final BasicOCSPResp basicOCSPResp, final X509Certificate responderCertificate) {
		try {
			final ContentVerifierProvider verifierProvider = new JcaContentVerifierProviderBuilder().setProvider("BC").build(responderCertificate.getPublicKey());
			return basicOCSPResp.isSignatureValid(verifierProvider);
		} catch (final OperatorCreationException | OCSPException e) {
			LOGGER.log(Level.INFO, "FirmaPdfUtils - isOcspSignedBy() -> No se puede verificar la firma de la respuesta OCSP", e);
			return false;
		}
	}

	// The responder's chain must end in a root of the trusted keystore
	private boolean hasCompleteChain(final KeyStore keyStore, final List<X509Certificate> allCertificates, final X509Certificate item) {
		final Principal issuer = item.getIssuerX500Principal();
		final Principal subject = item.getSubjectX500Principal();
		if (issuer.equals(subject)) {
			try {
				// getCertificateAlias matches on the certificate itself, so the keystore must hold
				// the same root certificate, not just one with the same name.
				return keyStore.getCertificateAlias(item) != null;
			} catch (final KeyStoreException e) {
				LOGGER.log(Level.INFO, "FirmaPdfUtils - hasCompleteChain() -> No se puede consultar el almacen de confianza", e);
				return false;
			}
		}
		for (final X509Certificate x509Certificate : allCertificates) {
			final Principal itemSubject = x509Certificate.getSubjectX500Principal();
			if (itemSubject.equals(issuer) && isIssuer(x509Certificate, item)) {
				return hasCompleteChain(keyStore, allCertificates, x509Certificate);
			}
		}
		return false;
	}

	/**
	 * Passes when some VRI CRL from the certificate's issuer, signed by that issuer's DSS
	 * certificate and with a next update after the signing time, does not list the certificate.
	 * CRLs failing these tests are skipped, and the first acceptable one decides; no acceptable
	 * CRL or no CRL array gives false.
	 */
	private boolean testCertificateCRLResponse(final List<X509Certificate> allCertificates, final X509Certificate x509Certificate, final PdfArray crlArray, final java.util.Date signingDate) throws IOException, CertificateException, CRLException {
		if (crlArray != null) {
			for (int index = 0; index < crlArray.size(); index++) {
				final PdfObject pdfObject = crlArray.getPdfObject(index);
				final PRStream prStream = (PRStream) PdfReader.getPdfObject(pdfObject);
				final byte[] pdfObjectBytes = PdfReader.getStreamBytes(prStream);
				X509CRL x509Crl;
				try(InputStream inputStream = new ByteArrayInputStream(pdfObjectBytes)) {
					final CertificateFactory certificateFactory = CertificateFactory.getInstance(FirmaPdfUtils.X_509);
					x509Crl = (X509CRL) certificateFactory.generateCRL(inputStream);
				}
				final javax.security.auth.x500.X500Principal crlIssuerX500Principal = x509Crl.getIssuerX500Principal();
				final java.util.Date nextUpdate = x509Crl.getNextUpdate();
				final javax.security.auth.x500.X500Principal signerIssuerX500Principal = x509Certificate.getIssuerX500Principal();
				if (crlIssuerX500Principal.equals(signerIssuerX500Principal) && isCrlSignedByIssuer(allCertificates, x509Certificate, x509Crl)) {
					if (signingDate.before(nextUpdate)) {
						return !x509Crl.isRevoked(x509Certificate);
					}
				}
			}
		}
		return false;
	}

	// The CRL must be signed by the certificate that issued the checked one
	private boolean isCrlSignedByIssuer(final List<X509Certificate> allCertificates, final X509Certificate x509Certificate, final X509CRL x509Crl) {
		// The issuer must be among the DSS certificates, found by DN and signature through
		// getParent.
		final X509Certificate issuerCertificate = getParent(x509Certificate, allCertificates.toArray(new Certificate[0]));
		if (issuerCertificate == null) {
			return false;
		}
		try {
			x509Crl.verify(issuerCertificate.getPublicKey());
			return true;
		} catch (final GeneralSecurityException e) {
			LOGGER.log(Level.INFO, "FirmaPdfUtils - isCrlSignedByIssuer() -> La CRL no esta firmada por el emisor", e);
			return false;
		}
	}


	// The VRI key of a signature is the hex SHA-1 of its contents
	private PdfName getSignaturePdfName(final AcroFields acroFields, final String signatureName) throws NoSuchAlgorithmException, IOException {
		final PdfDictionary signatureDictionary = acroFields.getSignatureDictionary(signatureName);
	    final PdfString signatureContents = signatureDictionary.getAsString(PdfName.CONTENTS);
	    byte[] originalBytes = signatureContents.getOriginalBytes();
	    final PdfObject signatureSubfilter = signatureDictionary.get(PdfName.SUBFILTER);

	    final PdfObject resolvedSubfilter = PdfReader.getPdfObject(signatureSubfilter);
        // For document timestamps the contents are re-encoded from their first ASN.1 object,
        // dropping the zero padding after it, so a 3000-byte token in a larger padded field is
        // hashed as its 3000 bytes. Other subfilters hash the contents as stored, padding
        // included.
        if (PdfName.ETSI_RFC3161.equals(resolvedSubfilter)) {
            try (InputStream inputStream = new ByteArrayInputStream(originalBytes);
                    ASN1InputStream ans1InputStream = new ASN1InputStream(inputStream)){
                final ASN1Primitive ans1Primitive = ans1InputStream.readObject();
                originalBytes = ans1Primitive.getEncoded();
            }
        }
	    // The 20-byte SHA-1 digest becomes a 40-character hex name, the key used to look up the
	    // VRI dictionary.
	    final byte[] hashBytes = hashBytesSha1(originalBytes);
	    final String hashHex  = Utilities.convertToHex(hashBytes);
	    return new PdfName(hashHex);
	}

	/**
	 * Digests the bytes in one call; the algorithm name is resolved through the installed JCA
	 * providers.
	 */
	private byte[] hashBytesSha1(final byte[] bytes) throws NoSuchAlgorithmException {
		final MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
		final byte[] digest = messageDigest.digest(bytes);
		return digest;
	}

	/**
	 * Returns the given certificates plus every ancestor reachable through them, the results
	 * gathered so far and the trusted keystore. Throws BoException when the parent of a
	 * certificate that is not self-issued is found nowhere. A keystore that cannot be loaded is
	 * treated as absent, leaving only the given set as a parent source.
	 */
	public Set<X509Certificate> processParentCertificates(final Set<X509Certificate> certificates) throws BoException, CertificateEncodingException {
		final Set<X509Certificate> result = new HashSet<>();
		KeyStore trustedKeyStore;
		try {
			trustedKeyStore = KeyStoreUtils.getInstance().getTrustedKeyStore();
		} catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
			LOGGER.info("FirmaPdfUtils - processParentCertificates() -> Exception: " + e);
			trustedKeyStore = null;
		}
		for (final X509Certificate x509Certificate : certificates) {
			processParentCertificates(x509Certificate, certificates, result, trustedKeyStore);
		}

		return result;
	}

	/**
	 * Adds the certificate, then follows its parent only while the parent is new, so shared
	 * ancestors are walked once and a cycle of issuers ends.
	 */
	private void processParentCertificates(final X509Certificate x509Certificate, final Set<X509Certificate> originCertificates, final Set<X509Certificate> processedCertificates, final KeyStore trustedKeyStore)
			throws BoException, CertificateEncodingException {
		if (!processedCertificates.contains(x509Certificate)) {
			processedCertificates.add(x509Certificate);
		}

		final X509Certificate x509ParentCertificate = getParentCertificate(x509Certificate, originCertificates, processedCertificates, trustedKeyStore);
		if ((x509ParentCertificate != null) && (!processedCertificates.contains(x509ParentCertificate))) {
			processParentCertificates(x509ParentCertificate, originCertificates, processedCertificates, trustedKeyStore);
		}
	}

	/**
	 * Searches in order: the processed certificates, the given set, then trusted-keystore
	 * certificates whose keys verify this one. Null or self-issued input has no parent.
	 */
	private X509Certificate getParentCertificate(final X509Certificate x509Certificate, final Set<X509Certificate> originCertificates, final Set<X509Certificate> processedCertificates, final KeyStore trustedKeyStore)
			throws BoException, CertificateEncodingException {

		if (x509Certificate == null) {
			return null;
		}

		final Principal issuerDN = x509Certificate.getIssuerX500Principal();
		final Principal subjectDN = x509Certificate.getSubjectX500Principal();

		if (issuerDN.equals(subjectDN)) {
			return null;
		}
		for (final X509Certificate processedCertificate : processedCertificates) {
			if (isIssuer(processedCertificate, x509Certificate)) {
				return processedCertificate;
			}
		}
		for (final X509Certificate originCertificate : originCertificates) {
			if (isIssuer(originCertificate, x509Certificate)) {
				return originCertificate;
			}
		}
		try {
			// A null keystore yields an empty enumeration, which falls through to the not-found
			// exception.
			final Enumeration<String> aliases = trustedKeyStore == null ? Collections.emptyEnumeration() : trustedKeyStore.aliases();
			final ArrayList<X509Certificate> x509TrustedCertificatelist = new ArrayList<>();
			while (aliases.hasMoreElements()) {
				final String alias = aliases.nextElement();
				final X509Certificate x509TrustedCertificate = (X509Certificate) trustedKeyStore.getCertificate(alias);
				if (isIssuer(x509TrustedCertificate, x509Certificate)) {
					x509TrustedCertificatelist.add(x509TrustedCertificate);
				}
			}
			// Several trusted certificates can verify the same certificate when they share a key;
			// then the one whose subject equals the issuer DN wins, then one with a matching CN,
			// and otherwise the first.
			if (x509TrustedCertificatelist.size() == 1) {
				return x509TrustedCertificatelist.get(0);
			} else if (x509TrustedCertificatelist.size() > 1) {
				for (final X509Certificate x509CertificateAnalyzed : x509TrustedCertificatelist) {
					if (x509Certificate.getIssuerX500Principal().equals(x509CertificateAnalyzed.getSubjectX500Principal())) {
						return x509CertificateAnalyzed;
					}
				}
				// Falls back to matching the issuer CN against the candidates' subject CN
				final X500Name x500Name = new JcaX509CertificateHolder(x509Certificate).getIssuer();
				// Takes the first CN of each name; a name without a CN throws
				// ArrayIndexOutOfBoundsException here, which no catch below handles.
				final org.bouncycastle.asn1.x500.RDN cn = x500Name.getRDNs(BCStyle.CN)[0];
				final String cnString = IETFUtils.valueToString(cn.getFirst().getValue());

				for (final X509Certificate x509CertificateAnalyzed : x509TrustedCertificatelist) {
					final X500Name x500NameAnalyzed = new JcaX509CertificateHolder(x509CertificateAnalyzed).getSubject();
					final org.bouncycastle.asn1.x500.RDN cnAnalyzed = x500NameAnalyzed.getRDNs(BCStyle.CN)[0];
					final String cnStringAnalyzed = IETFUtils.valueToString(cnAnalyzed.getFirst().getValue());
					if (cnString.equals(cnStringAnalyzed)) {
						return x509CertificateAnalyzed;
					}
				}

				LOGGER.info("IxvovelLtvVerification - getParentCertificate() -> Se encuentran multiples coincidencias del certificado \"" + x509Certificate.getSubjectX500Principal()
					+ "\" y no se encuentra uno que coincida con el Subject del padre. Ante esta situacion se devuelve la primera entrada.");
				return x509TrustedCertificatelist.get(0);
			}
		} catch (final KeyStoreException e) {
			LOGGER.info("IxvovelLtvVerification - getParentCertificate() -> Exception: " + e);
		}

		// Reached when no candidate verifies the certificate or the keystore cannot be listed.
		LOGGER.log(Level.SEVERE, "Certificado padre no encontrado");
		throw new BoException("Certificado padre no encontrado");
	}

	/**
	 * True when the certificate's signature verifies with the candidate's public key. Mismatch
	 * messages are normal while scanning candidates and are not logged; other failures are logged,
	 * and every failure returns false.
	 */
	private boolean isIssuer(final X509Certificate x509IssuerCertificate, final X509Certificate x509Certificate) {
		try {
			final PublicKey publicKey = x509IssuerCertificate.getPublicKey();
			x509Certificate.verify(publicKey);
			return true;
		} catch (final InvalidKeyException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException e) {
			LOGGER.info("IxvovelLtvVerification - isIssuer() -> Exception: " + e);
			return false;
		} catch (final SignatureException e) {
			if (!e.getMessage().contains("certificate does not verify with supplied key") && !e.getMessage().contains("Signature does not match")
					&& !e.getMessage().contains("Signature length not correct: got ")) {
				LOGGER.info("IxvovelLtvVerification - isIssuer() -> SignatureException: " + e);
			}
			return Boolean.FALSE;
		}
	}

	/**
	 * Opens the PDF at the document's directory path without a password and reports whether it has
	 * any signature field; the reader is closed even when listing fails.
	 */
	public boolean tieneFirma(final Documento doc) throws IOException {
		final PdfReader pdfReader = new PdfReader(doc.getDirectorio());
		try {
			final AcroFields acroFields = pdfReader.getAcroFields();

			final List<String> signatureNameList = acroFields.getSignatureNames();
			return ((signatureNameList != null) && !signatureNameList.isEmpty());
		} finally {
			pdfReader.close();
		}
	}
}
