package com.ixvovel.mp08e.bo.firma;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfWriter;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreConfigBean;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreDataBean;
import com.ixvovel.mp08e.bo.firma.keystore.Mp08eCallbackHandler;
import com.ixvovel.mp08e.bo.firma.pdf.PdfDataBean;
import com.ixvovel.mp08e.stubs.pki.PkiPruebas;
import com.ixvovel.mp08e.stubs.pki.ServidorPki;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;

/** Datos comunes de las pruebas de firma: la PKI y sus servidores, almacenes y PDF de prueba. */
final class FirmaPruebas {

	/**
	 * The TSA is served by ServidorPki on localhost. It is reachable only after fachada() has
	 * started the server.
	 */
	static final String TSA = "http://localhost:" + ServidorPki.PUERTO + "/tsa";
	/**
	 * The same password protects both the PKCS#12 file and its key entry.
	 */
	static final char[] CLAVE = "clave".toCharArray();

	private FirmaPruebas() {
	}

	static FirmaFacade fachada() throws Exception {
		// The server starts before the facade is handed out, so any signing that uses the TSA
		// finds it running.
		ServidorPki.getInstance().iniciar();
		return FirmaFacadeFactory.getInstance().getFirmaFacade();
	}

	/** Manejador que da la clave indicada, como el diálogo de la aplicación. */
	static Mp08eCallbackHandler manejador(final char[] clave) {
		// handle fills only callbacks[0] and assumes it is a PasswordCallback. Any other callback
		// type throws ClassCastException.
		return new Mp08eCallbackHandler() {
			@Override
			public void handle(final Callback[] callbacks) {
				((PasswordCallback) callbacks[0]).setPassword(clave);
			}

			@Override
			public KeyStore.PasswordProtection getPasswordProtection() {
				return new KeyStore.PasswordProtection(clave);
			}
		};
	}

	/** Fichero PKCS#12 (clave CLAVE) con la clave y la cadena del alias de la PKI de pruebas. */
	static File pkcs12(final String alias) throws Exception {
		return pkcs12(alias, PkiPruebas.getInstance().getClavePrivada(alias), PkiPruebas.getInstance().getCadena(alias));
	}

	/** Fichero PKCS#12 (clave CLAVE) con esa clave y esa cadena bajo el alias. */
	static File pkcs12(final String alias, final PrivateKey clave, final Certificate... cadena) throws Exception {
		final KeyStore almacen = KeyStore.getInstance("PKCS12");
		// load(null, null) creates an empty store, which setKeyEntry requires first.
		almacen.load(null, null);
		almacen.setKeyEntry(alias, clave, CLAVE, cadena);
		// Written to the working folder as <alias>.p12. Calling again with the same alias
		// overwrites the file.
		final File fichero = new File(alias + ".p12");
		try (OutputStream salida = new FileOutputStream(fichero)) {
			almacen.store(salida, CLAVE);
		}
		return fichero;
	}

	/** Almacén PKCS#12 abierto con la fachada, con el alias elegido. */
	static KeyStoreDataBean almacen(final FirmaFacade fachada, final String alias) throws Exception {
		return almacen(fachada, pkcs12(alias), alias);
	}

	/** El fichero PKCS#12 abierto con la fachada, con el alias elegido. */
	static KeyStoreDataBean almacen(final FirmaFacade fachada, final File pkcs12, final String alias) throws Exception {
		final KeyStoreDataBean datos = fachada.getKeyStoreDataBean(KeyStoreConfigBean
				.createSoftwareKeyStoreConfigBean(manejador(CLAVE), pkcs12.getPath()));
		// The facade only opens the store; the alias to sign with is chosen here.
		datos.setAlias(alias);
		return datos;
	}

	/** PDF de una página, sin comprimir, con el texto dado. */
	static File pdf(final String nombre, final String texto) throws Exception {
		final File fichero = new File(nombre + ".pdf");
		final Document documento = new Document();
		// No compression, so the page text stays readable in the file bytes.
		PdfWriter.getInstance(documento, new FileOutputStream(fichero)).setCompressionLevel(PdfStream.NO_COMPRESSION);
		documento.open();
		documento.add(new Paragraph(texto));
		documento.close();
		return fichero;
	}

	static PdfDataBean datosPdf(final boolean tsa) {
		final PdfDataBean datos = new PdfDataBean();
		datos.setTsaActive(tsa);
		datos.setTsaUrl(TSA);
		return datos;
	}

	/** Firma PAdES de un PDF nuevo con el alias dado, con sello de tiempo. */
	static File firmado(final FirmaFacade fachada, final String alias) throws Exception {
		return firmado(fachada, almacen(fachada, alias));
	}

	/** Firma PAdES de un PDF nuevo con el almacén abierto, con sello de tiempo. */
	static File firmado(final FirmaFacade fachada, final KeyStoreDataBean almacen) throws Exception {
		// Named <alias>-firmado.pdf so it does not overwrite the unsigned <alias>.pdf made by
		// pdf().
		final File firmado = new File(almacen.getAlias() + "-firmado.pdf");
		Files.write(firmado.toPath(),
				fachada.firmarPadesTimestamped(pdf(almacen.getAlias(), "Hola"), almacen, datosPdf(true)));
		return firmado;
	}
}
