package com.ixvovel.mp08e.stubs.pki;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Sustituto del punto de distribución de CRL: sirve (GET) la CRL vigente de la AC de la PKI, con
 * sus certificados revocados, firmada por la AC y válida un día.
 */
final class ServicioCrl implements HttpHandler {

	private static final long VALIDEZ = 24L * 60 * 60 * 1000;

	@Override
	public void handle(final HttpExchange intercambio) throws IOException {
		ServidorPki.leer(intercambio);
		final byte[] crl;
		try {
			final PkiPruebas pki = PkiPruebas.getInstance();
			final Date ahora = new Date();
			final X509v2CRLBuilder constructor = new X509v2CRLBuilder(
					new JcaX509CertificateHolder(pki.getCertificado(PkiPruebas.AC)).getSubject(), ahora);
			constructor.setNextUpdate(new Date(ahora.getTime() + VALIDEZ));
			for (final Map.Entry<BigInteger, Date> revocado : pki.getRevocados().entrySet()) {
				// Every entry is given keyCompromise as its reason. A real CRL carries the reason
				// recorded for each revocation, or none.
				constructor.addCRLEntry(revocado.getKey(), revocado.getValue(), CRLReason.keyCompromise);
			}
			crl = constructor.build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.getClavePrivada(PkiPruebas.AC)))
					.getEncoded();
		} catch (Exception e) {
			throw new IOException(e);
		}
		ServidorPki.responder(intercambio, 200, "application/pkix-crl", crl);
	}
}
