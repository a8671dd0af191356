/*
 * Answers each POST with an RFC 3161 time-stamp reply signed with the test PKI's tsa key and
 * certificate; other methods get 405, an IOException gives 400, and other failures are rethrown as
 * IOException. Serial numbers count up from the start-up time in milliseconds.
 */
package com.ixvovel.mp08e.stubs.pki;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Sustituto de la autoridad de sellado de tiempo: responde a cada petición RFC 3161 (POST
 * application/timestamp-query) con un sello firmado por el certificado {@code tsa} de la PKI.
 */
final class ServicioTsa implements HttpHandler {

	/** Política de sellado de la TSA de pruebas. */
	private static final ASN1ObjectIdentifier POLITICA = new ASN1ObjectIdentifier("1.2.3.4.1");

	private final AtomicLong serie = new AtomicLong(System.currentTimeMillis());

	@Override
	public void handle(final HttpExchange intercambio) throws IOException {
		if (!"POST".equals(intercambio.getRequestMethod())) {
			ServidorPki.responder(intercambio, 405, null, new byte[0]);
			return;
		}
		try {
			final TimeStampRequest peticion = new TimeStampRequest(ServidorPki.leer(intercambio));
			final PkiPruebas pki = PkiPruebas.getInstance();
			final X509Certificate certificado = pki.getCertificado("tsa");
			final TimeStampTokenGenerator generador = new TimeStampTokenGenerator(
					new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", pki.getClavePrivada("tsa"), certificado),
					new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
					POLITICA);
			generador.addCertificates(new JcaCertStore(Collections.singletonList(certificado)));
			final byte[] respuesta = new TimeStampResponseGenerator(generador, TSPAlgorithms.ALLOWED)
					.generate(peticion, BigInteger.valueOf(serie.incrementAndGet()), new Date()).getEncoded();
			ServidorPki.responder(intercambio, 200, "application/timestamp-reply", respuesta);
		} catch (IOException e) {
			ServidorPki.responder(intercambio, 400, null, new byte[0]);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
