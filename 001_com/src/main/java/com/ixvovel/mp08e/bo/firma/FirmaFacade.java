/*
 * Declares the signing operations that FirmaFacadeFactory serves through a new FirmaFacadeImpl:
 * loading a certificate store, signing PDFs and detached XAdES into bytes, updating PDFs for LTV
 * and checking their signatures, each failing with BoException.
 */
package com.ixvovel.mp08e.bo.firma;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreConfigBean;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreDataBean;
import com.ixvovel.mp08e.bo.firma.pdf.PdfDataBean;
import com.ixvovel.mp08e.bo.firma.pdf.PdfSignaturesVerifyBean;
import com.ixvovel.mp08e.bo.firma.xades.XadesDetachedDataBean;

import java.io.File;

/**
 * Fachada de firma: almacenes de certificados, firma de PDF (PAdES, sello de tiempo, LTV),
 * verificación de firmas PDF y firma XAdES separada.
 */
public interface FirmaFacade {

	/**
	 * The KeyStoreDataBean returned here is what the three signing methods take, so it is obtained
	 * first.
	 */
	KeyStoreDataBean getKeyStoreDataBean(KeyStoreConfigBean keyStoreConfigBean) throws BoException;

	byte[] firmarPdfTimestamped(File contentFile, KeyStoreDataBean keyStoreDataBean, PdfDataBean pdfDataBean) throws BoException;

	byte[] firmarPadesTimestamped(File contentFile, KeyStoreDataBean keyStoreDataBean, PdfDataBean pdfDataBean) throws BoException;

	/**
	 * The LTV update takes no KeyStoreDataBean; this overload reads a file, the next one a byte
	 * array.
	 */
	byte[] actualizarPadesLtv(File contentFile, PdfDataBean pdfDataBean, boolean comprobarLTV, String mensajeERROR) throws BoException;

	byte[] actualizarPadesLtv(byte[] contentBuff, PdfDataBean pdfDataBean, boolean comprobarLTV, String mensajeERROR) throws BoException;

	byte[] firmarXadesDetached(File contentFile, KeyStoreDataBean keyStoreDataBean, XadesDetachedDataBean xadesDetachedDataBean) throws BoException;

	PdfSignaturesVerifyBean verificarFirmasPdf(File contentFile, String password, boolean esValidarPDF) throws BoException;
}
