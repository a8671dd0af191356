/*
 * Runs three checks on one invoice's bytes and records each in a ValidacionFacturaeBean. The
 * structural check unmarshals the bytes with JAXB into the v32 bean model. The accounting check
 * runs ValidadorEfactura32 on a separate DOM parse, and only after a structural pass. The
 * signature check runs the library's XAdES validation, trusting certificates read from the
 * trusted-certs folder plus the X509CertificateValidationPolicy date check. Each check catches its
 * own exceptions and stores them as states and messages; a message may be null when the exception
 * has none.
 */
package com.ixvovel.mp08e.bo.facturae.impl;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.facturae.FacturaeFacade;
import com.ixvovel.mp08e.bo.facturae.ValidacionBean;
import com.ixvovel.mp08e.bo.facturae.ValidacionBean.EstadoValidacion;
import com.ixvovel.mp08e.bo.facturae.ValidacionFacturaeBean;
import com.ixvovel.mp08e.bo.facturae.ValidacionFirmaBean;
import com.ixvovel.mp08e.bo.facturae.v32.bean.Facturae;
import com.ixvovel.mp08e.bo.facturae.v32.validacion.ValidadorEfactura32;

import es.mityc.firmaJava.libreria.xades.DatosFirma;
import es.mityc.firmaJava.libreria.xades.ExtraValidators;
import es.mityc.firmaJava.libreria.xades.ResultadoValidacion;
import es.mityc.firmaJava.libreria.xades.ValidarFirmaXML;
import es.mityc.firmaJava.trust.ConfianzaEnum;
import es.mityc.javasign.trust.TrustAbstract;
import es.mityc.javasign.xml.xades.policy.IValidacionPolicy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FacturaeFacadeImpl implements FacturaeFacade {

	/**
	 * Same class-path folder as the manager classes, reread from disk on each procesarFirma call.
	 */
	private static final URL TRUSTED_CERTIFICATES_FOLDER_URL = 
			ClassLoader.getSystemClassLoader().getResource("resources/trusted-certs/");

	private static final Logger LOGGER = Logger.getLogger(FacturaeFacadeImpl.class.getName());

	@Override
	public ValidacionFacturaeBean validar(byte[] contenidoFacturae) throws BoException {
		LOGGER.fine("FacturaeFacadeImpl.validar -> start ===============================");
		
		LOGGER.fine("Preparando bean de respuesta...");
		ValidacionFacturaeBean validacionFacturaeBean = new ValidacionFacturaeBean();
		
		LOGGER.fine("Realizando validacion estructural...");
		ValidacionBean validacionEstructuralBean = validacionFacturaeBean.getValidacionEstructuralBean();		
		// Structural validity means only that JAXB unmarshalling finished without an exception.
		try {
			parseFacturae(contenidoFacturae);			
			validacionEstructuralBean.setEstadoValidacion(EstadoValidacion.VALIDO);
		}
		catch (Exception e) {
			// The exception message becomes the visible reason, and the accounting step copies it
			// below.
			LOGGER.log(Level.SEVERE, "FacturaeFacadeImpl.validar -> ", e);
			validacionEstructuralBean.setEstadoValidacion(EstadoValidacion.INVALIDO);
			validacionEstructuralBean.setMensaje(e.getMessage());				
		}			
		
		// Parsed again as DOM with DOCTYPE refused, unlike the SAX reader. A document with a
		// DOCTYPE can therefore pass the structural step yet give null here, and that null goes to
		// both later steps.
		Document facturaeDocument = content2document(contenidoFacturae);

		LOGGER.fine("Realizando validacion contable...");
		ValidacionBean validacionContableBean = validacionFacturaeBean.getValidacionContableBean();		
		// Accounting runs only after a structural pass. Otherwise it is marked INVALIDO with the
		// structural message, so both report one reason.
		if (EstadoValidacion.VALIDO == validacionEstructuralBean.getEstadoValidacion()) {
			try {
				procesarDatosContables (facturaeDocument);
				validacionContableBean.setEstadoValidacion(EstadoValidacion.VALIDO);
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "FacturaeFacadeImpl.validar -> ", e);
				validacionContableBean.setEstadoValidacion(EstadoValidacion.INVALIDO);
				validacionContableBean.setMensaje(e.getMessage());				
			}			
		}
		else {
			validacionContableBean.setEstadoValidacion(EstadoValidacion.INVALIDO);
			validacionContableBean.setMensaje(validacionEstructuralBean.getMensaje());												
		}
			
		LOGGER.fine("Realizando validacion de firma...");
		try {			
			// On success the bean built by procesarFirma replaces the default one held by the
			// aggregate.
			ValidacionFirmaBean validacionFirmaBean = procesarFirma(facturaeDocument);
			validacionFacturaeBean.setValidacionFirmaBean(validacionFirmaBean);			
		}
		catch (Exception e) {
			// Any exception before the library call, such as a missing certificate folder, marks
			// the default signature bean INVALIDO.
			LOGGER.log(Level.SEVERE, "FacturaeFacadeImpl.validar -> ", e);
			ValidacionBean validacionFirmaBean = validacionFacturaeBean.getValidacionFirmaBean();
			validacionFirmaBean.setEstadoValidacion(EstadoValidacion.INVALIDO);
			validacionFirmaBean.setMensaje(e.getMessage());				
		}
		
		LOGGER.fine("FacturaeFacadeImpl.validar -> end =================================");
		return validacionFacturaeBean;
	}


	/**
	 * Any JAXB or I/O exception reaches validar and marks the structure INVALIDO. The context is
	 * rebuilt from the v32 bean package on every call.
	 */
	private Facturae parseFacturae(byte[] contenidoFacturae) 
			throws JAXBException, IOException {
		
		JAXBContext jaxbContext = JAXBContext.newInstance("com.ixvovel.mp08e.bo.facturae.v32.bean");
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		
		Facturae facturae;
		try (InputStream is = new ByteArrayInputStream(contenidoFacturae)) {
			SAXSource source = new SAXSource(crearXmlReader(), new InputSource(is));
			facturae = (Facturae) unmarshaller.unmarshal(source);	
		}
		return facturae;
	}

	/**
	 * Gives JAXB a namespace-aware SAX reader with external entities and external DTD loading
	 * turned off. A DOCTYPE itself is still accepted.
	 */
	private XMLReader crearXmlReader() throws JAXBException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// A parser that does not recognise this feature throws a SAXException. It is wrapped
			// as JAXBException here and counts as a structural failure.
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return spf.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException | SAXException e) {
			throw new JAXBException(e);
		}
	}
	
	/**
	 * Returns null rather than throwing, so a parse failure here never stops validar.
	 */
	private Document content2document(byte[] contenidoFacturae) {
		try {
			InputStream is = new ByteArrayInputStream(contenidoFacturae);		
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();

			domFactory.setNamespaceAware(true);
			// Rechaza DOCTYPE para evitar entidades externas
			domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			// The stream wraps an in-memory array, so it is not closed here.
			return builder.parse(is);
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
			return null;
		}
	}


	/**
	 * A BoException from the validator reaches validar, which stores its message as the accounting
	 * result.
	 */
	private void procesarDatosContables(Document document) throws BoException {

		ValidadorEfactura32.getInstance().valid(document);
	}

	/**
	 * Builds a trust store from the certificate folder, runs the library XAdES validation with the
	 * date policy, and turns its results into one ValidacionFirmaBean. Keystore or folder errors
	 * escape to validar.
	 */
	private ValidacionFirmaBean procesarFirma(Document document) 
			throws KeyStoreException, CertificateException, URISyntaxException, NoSuchAlgorithmException, IOException {	
	
		ValidacionFirmaBean validacionBean = new ValidacionFirmaBean();
	    List<IValidacionPolicy> iVPolicy = new ArrayList<>();
        // The only extra policy: a check on the signer certificate's validity period, added to the
        // library's own checks.
        IValidacionPolicy iValidacionPolicy = new X509CertificateValidationPolicy();
        iVPolicy.add(iValidacionPolicy);
		  
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(null, null);
        
        // A null folder URL or a non-file URL throws a runtime exception here, and validar records
        // it as INVALIDO.
        File trustedCertsFolder = new File(TRUSTED_CERTIFICATES_FOLDER_URL.toURI());
        File[] trustedCertArray = trustedCertsFolder.listFiles();
        
        // Same loading rules as the manager classes: only regular files, per-file errors logged,
        // and a later certificate with the same subject replaces an earlier one.
        for (File trustedCert : trustedCertArray) {
        	if (trustedCert.isFile()) {
        		try (InputStream certStream = new FileInputStream(trustedCert.getAbsolutePath())) {
        			X509Certificate certificate = (X509Certificate) cf.generateCertificate(certStream);
        			X500Principal x500Principal = certificate.getSubjectX500Principal();
        			String subjectName = x500Principal.getName();
        			ks.setCertificateEntry(subjectName, certificate);
        		} catch (Exception e) {
        			LOGGER.log(Level.SEVERE, "Exception: ", e);
        		}
        	}
        }
		  
		TrustAbstract truster = new KeystoreTruster(ks);
        ExtraValidators extraValidators = new ExtraValidators(iVPolicy, null, truster);

		List<ResultadoValidacion> ltRes;	
		try {
			// A failure of the library call itself gives DESCONOCIDO with a fixed one-letter
			// message, which differs from a signature found invalid.
			ltRes = processValidarDocument(document, extraValidators);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "FacturaeFacadeImpl.validar -> ", e);
			validacionBean.setEstadoValidacion(EstadoValidacion.DESCONOCIDO);
			validacionBean.setMensaje("I");				
			return validacionBean;
		}
		
		// Each result overwrites state, message and ResultadoValidacion, so with several
		// signatures only the last one shows. An empty list leaves DESCONOCIDO, an empty message
		// and a null result.
		for (ResultadoValidacion res : ltRes) {			
			validacionBean.setResultadoValidacion(res);
			boolean estadoFirma = res.isValidate();
			if (estadoFirma) {				
				String nivelFirmaValido = res.getNivelValido(); 
				DatosFirma datosFirma = res.getDatosFirma();
				CertPath cadenaFirma = datosFirma.getCadenaFirma();
				List<? extends Certificate> certificados = cadenaFirma.getCertificates();
				// Index 0 of the signing chain is taken as the signer, and its subject DN goes
				// into the message.
				X509Certificate certificate = (X509Certificate) certificados.get(0);
				Principal principal = certificate.getSubjectDN();
				Date date = datosFirma.getFechaFirma();
				ConfianzaEnum confianza = datosFirma.esCadenaConfianza();
				List<String> nodosFirmados = res.getFirmados();
				
				validacionBean.setEstadoValidacion(EstadoValidacion.VALIDO);
				validacionBean.setMensaje("Firma válida. \nNivel de firma " + nivelFirmaValido + 
						"\nCertificado: " + principal +
						"\nFirmado el: " + date +
						"\nEstado de confianza: " + confianza +
						"\nNodos firmados: " + nodosFirmados);				
			} else {
				// The library's log text becomes the reason shown for an invalid signature.
				String motivo = res.getLog();
				validacionBean.setEstadoValidacion(EstadoValidacion.INVALIDO);
				validacionBean.setMensaje("Firma no válida. \nMotivo " + motivo);
			}		
		}
		
		return validacionBean;
	}


	/**
	 * Calls ValidarFirmaXML with base URI "./". Any exception is logged and replaced by a bare
	 * IllegalStateException, so procesarFirma learns only that the call failed.
	 */
	private List<ResultadoValidacion> processValidarDocument(Document doc, ExtraValidators extraValidators) throws IllegalStateException {
	    ValidarFirmaXML validar = new ValidarFirmaXML();
	    try {
			return validar.validar(doc, "./", extraValidators);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "FacturaeFacadeImpl.processValidarDocument -> ", e);
		}
	    // Reached only after the catch, because a successful call has already returned.
	    throw new IllegalStateException();
	}
}
