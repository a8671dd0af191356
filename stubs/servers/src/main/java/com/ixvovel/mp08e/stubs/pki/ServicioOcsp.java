/*
 * Decodes a POSTed OCSP request and gives each certificate a status from PkiPruebas. It echoes any
 * nonce and returns a response signed with the ocsp key, valid one day; an undecodable request
 * gets MALFORMED_REQUEST.
 */
package com.ixvovel.mp08e.stubs.pki;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Sustituto del respondedor OCSP: responde (POST application/ocsp-request) con el estado de cada
 * certificado pedido según la PKI: revocado si está en su lista de revocados, bueno si lo emitió la
 * AC y desconocido en otro caso. Firma con el certificado {@code ocsp}.
 */
final class ServicioOcsp implements HttpHandler {

	private static final long VALIDEZ = 24L * 60 * 60 * 1000;

	@Override
	public void handle(final HttpExchange intercambio) throws IOException {
		// RFC 6960 also allows OCSP requests by HTTP GET, but this stub answers any method other
		// than POST with 405.
		if (!"POST".equals(intercambio.getRequestMethod())) {
			ServidorPki.responder(intercambio, 405, null, new byte[0]);
			return;
		}
		byte[] respuesta;
		try {
			final OCSPReq peticion;
			try {
				peticion = new OCSPReq(ServidorPki.leer(intercambio));
			} catch (IOException e) {
				respuesta = new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
				ServidorPki.responder(intercambio, 200, "application/ocsp-response", respuesta);
				return;
			}
			final PkiPruebas pki = PkiPruebas.getInstance();
			final X509CertificateHolder ac = new JcaX509CertificateHolder(pki.getCertificado(PkiPruebas.AC));
			final X509Certificate respondedor = pki.getCertificado("ocsp");
			final X509CertificateHolder respondedorHolder = new JcaX509CertificateHolder(respondedor);
			final DigestCalculatorProvider resumenes = new JcaDigestCalculatorProviderBuilder().build();
			final BasicOCSPRespBuilder constructor = new BasicOCSPRespBuilder(new RespID(respondedorHolder.getSubject()));
			final Date ahora = new Date();
			for (final Req req : peticion.getRequestList()) {
				final CertificateID id = req.getCertID();
				constructor.addResponse(id, estado(pki, ac, resumenes, id), ahora, new Date(ahora.getTime() + VALIDEZ), null);
			}
			final Extension nonce = peticion.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
			if (nonce != null) {
				constructor.setResponseExtensions(new Extensions(nonce));
			}
			respuesta = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
					constructor.build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.getClavePrivada("ocsp")),
							new X509CertificateHolder[] {respondedorHolder}, ahora)).getEncoded();
		} catch (Exception e) {
			throw new IOException(e);
		}
		ServidorPki.responder(intercambio, 200, "application/ocsp-response", respuesta);
	}

	private static CertificateStatus estado(final PkiPruebas pki, final X509CertificateHolder ac,
			final DigestCalculatorProvider resumenes, final CertificateID id) throws Exception {
		if (!id.matchesIssuer(ac, resumenes)) {
			return new UnknownStatus();
		}
		final BigInteger serie = id.getSerialNumber();
		final Date revocacion = pki.getFechaRevocacion(serie);
		if (revocacion != null) {
			// The PKI holds only a revocation date, so every revocation is reported with reason
			// keyCompromise.
			return new RevokedStatus(revocacion, CRLReason.keyCompromise);
		}
		return pki.esEmitido(serie) ? CertificateStatus.GOOD : new UnknownStatus();
	}
}
