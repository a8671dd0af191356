package com.ixvovel.mp08e.bo.pdf.impl;

import com.itextpdf.text.Document;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.exceptions.InvalidPdfException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.pdf.PdfFacade;
import com.ixvovel.mp08e.exception.UtilsException;
import com.ixvovel.mp08e.schemas.metapostaet.ListPdfFileET;
import com.ixvovel.mp08e.schemas.metapostaet.ListPdfPageET;
import com.ixvovel.mp08e.schemas.metapostaet.MPDocumentoPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPListDocumentoPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPListSuscritosPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPMultiplicationPdfPage;
import com.ixvovel.mp08e.schemas.metapostaet.MPPartitionPdfPage;
import com.ixvovel.mp08e.schemas.metapostaet.MPPdfFile;
import com.ixvovel.mp08e.schemas.metapostaet.MPPdfPage;
import com.ixvovel.mp08e.schemas.metapostaet.MPSuscritoPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MultiplicationPdfPageETDocument;
import com.ixvovel.mp08e.schemas.metapostaet.PartitionPdfPageETDocument;
import com.ixvovel.mp08e.utils.ETUtils;
import com.ixvovel.mp08e.utils.FileFilterPDF;
import com.ixvovel.mp08e.utils.FileSystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementacion de la fachada de tratamiento de ficheros PDF.
 * 
 */
public final class PdfFacadeImpl implements PdfFacade {
	

	/**
	 * Constante FILE_SEPARATOR.
	 */
	private static final String FILE_SEPARATOR = "file.separator";

	/**
	 * Constante LOGGER.
	 */
	private static final Logger LOGGER = Logger.getLogger(PdfFacadeImpl.class.getName());

	/**
	 * Codigo ERROR_MATCH_NUM_DOCUMENTO
	 */
	private static final String ERROR_MATCH_NUM_DOCUMENTO = "ERROR_MATCH_NUM_DOCUMENTO"; 
	
	/**
	 * Codigo ERROR_PAGE_NO_TEXT
	 */
	private static final String ERROR_PAGE_NO_TEXT = "ERROR_PAGE_NO_TEXT"; 
	
	/**
	 * Constantes de error a utilizar en las PDFPage
	 */
	private static final String ERROR_PAGE = "ERROR-Página";
	
	/**
	 * Constantes de error a utilizar en los PDFFile (ficheros)
	 */
	private static final String ERROR_FILE = "ERROR";
	private static final String ERROR_FILE_MATCH_NUM_DOCUMENTO = "ERROR_FILE_MATCH_NUM_DOCUMENTO";
	private static final String ERROR_FILE_NOT_TEXT = "ERROR_FILE_NOT_TEXT";
	private static final String ERROR_FILE_NOT_PDF = "ERROR_FILE_NOT_PDF";
	private static final String ERROR_FILE_CONTRASENYA_INCORRECT = "ERROR_FILE_PASSWORD_INCORRECT";
	private static final String ERROR_FILE_ANALYZER = "ERROR_FILE_ANALYZER";
	private static final String ERROR_FILE_VARIOUS_ERROR_PAGE = "ERROR_FILE_VARIOUS_ERROR_PAGE";
		
	/**
	 * Delegates to multiplicarPdfs without extra handling, so its BoException reaches the caller
	 * as thrown.
	 */
	@Override
	public MultiplicationPdfPageETDocument multiplicarFicheros(
			MultiplicationPdfPageETDocument multiplicationPdfPageETDoc) throws BoException {
		MultiplicationPdfPageETDocument multiplicationPdfPageETDocResult = null;
		LOGGER.fine("PdfFacadeImpl.multiplicarFicheros -> start ==========================");		
		multiplicationPdfPageETDocResult = multiplicarPdfs(multiplicationPdfPageETDoc);
		LOGGER.fine("PdfFacadeImpl.multiplicarFicheros -> end ==========================");
		return multiplicationPdfPageETDocResult;
	}
	
	/**
	 * @param multiplicationPdfPageETDoc con los datos necesarios para regenerar (copia) un PDF
	 * @return multiplicationPdfPageETDoc con los datos que se han procesado
	 * @throws BoException con los problemas sucedidos
	 */
	public MultiplicationPdfPageETDocument multiplicarPdfs(MultiplicationPdfPageETDocument multiplicationPdfPageETDoc) throws BoException {
		
		try {
			
			LOGGER.fine("PdfFacadeImpl.multiplicarPdfs -> start ==========================");
			
			if ( multiplicationPdfPageETDoc == null ) {
				throw new BoException("PdfFacadeImpl.multiplicarPdfs -> La ET es null");
			}
						
			MPMultiplicationPdfPage mpMultiplicationPdfPage = multiplicationPdfPageETDoc.getMultiplicationPdfPageET();
						
			if ( !ETUtils.isFilled(mpMultiplicationPdfPage.getPathFicheroPDF()) ){
				throw new BoException("PdfFacadeImpl.multiplicarPdfs -> No hay ruta origen");
				
			}			
												
			if ( !ETUtils.isFilled(mpMultiplicationPdfPage.getPathFicherosMultiplicadosPDF()) ){
				throw new BoException("PdfFacadeImpl.multiplicarPdfs -> No hay ruta destino");
			}
			
			/* CHECK el fichero en ruta origen */			
			/** ruta de los ficheros a multiplicar */
			File pathFicheros = new File(mpMultiplicationPdfPage.getPathFicheroPDF());
			if ( !pathFicheros.exists() ) {
				LOGGER.fine("PdfFacadeImpl.multiplicarPdfs -> No existe ruta destino");	
			}			

			/* CHECK el fichero en ruta destino */			
			/** ruta donde se van a generar los ficheros */
			File pathFicherosDestino = new File(mpMultiplicationPdfPage.getPathFicherosMultiplicadosPDF());
			if ( !pathFicherosDestino.isDirectory() ) {
				LOGGER.fine("PdfFacadeImpl.multiplicarPdfs -> Ruta destino no es directorio");	
			}						
			

			/* CHECK que haya suscritos */
			if ( mpMultiplicationPdfPage.getSuscritosSenderPymeET()==null ) {
				throw new BoException("PdfFacadeImpl.multiplicarPdfs -> No hay suscritos");
			}
						
			if (mpMultiplicationPdfPage.getSuscritosSenderPymeET().getListSuscritosPymeET()==null) {
				throw new BoException("PdfFacadeImpl.multiplicarPdfs -> No hay suscritos");
			}
			
			/* preparamos para recorrer y generar los nuevos ficheros PDF y recuperamos nombre del fichero por defecto */
			String nombreFicheroOriginal = "";
			String pathFicheroOriginal = "";
			String nombreNuevo = "";
						
			/* lista de documentos de Pyme resultante */
			MPListDocumentoPyme listDocumentoPyme = new MPListDocumentoPyme();
			multiplicationPdfPageETDoc.getMultiplicationPdfPageET().setListDocumentoPymeET(listDocumentoPyme);
			
			/* lista de suscritos seleccionados que sustituira a la original */
			MPListSuscritosPyme listaSus = new MPListSuscritosPyme();						
								
			/* recorremos para generar los ficheros PDF */
			int cont = 0;
			for (MPSuscritoPyme miSuscr : mpMultiplicationPdfPage.getSuscritosSenderPymeET().getListSuscritosPymeET().getSuscritoPymeET()) {
				
				/* solo si esta seleccionado obviamos el resto */
				if ( miSuscr.isSeleccionado() ) {
					/* dividimos el nombre del fichero PDF original y recuperamos el nombre del original con extension */
					nombreFicheroOriginal = mpMultiplicationPdfPage.getPathFicheroPDF().substring(mpMultiplicationPdfPage.getPathFicheroPDF().lastIndexOf(File.separator)+1,mpMultiplicationPdfPage.getPathFicheroPDF().length());
					// The folder is the part of the path before the last separator, and the file
					// name is the part after it. A path without a separator makes lastIndexOf
					// return -1, so the substring throws.
					pathFicheroOriginal =  mpMultiplicationPdfPage.getPathFicheroPDF().substring(0, mpMultiplicationPdfPage.getPathFicheroPDF().lastIndexOf(File.separator));
					
					/* nuevo nombre: documento del suscrito + "_" + nombre del original */
					nombreNuevo = miSuscr.getDoc() + "_" + nombreFicheroOriginal;
												
					/* copiamos el fichero DOC_original.ext */
					String carpetaDestinoMultiplicados = mpMultiplicationPdfPage.getPathFicherosMultiplicadosPDF() + System.getProperty(FILE_SEPARATOR);
					// The destination name is built from the subscriber's document value, so it is
					// checked to stay inside the destination folder before the copy is made.
					comprobarRutaEnCarpeta(carpetaDestinoMultiplicados, carpetaDestinoMultiplicados + nombreNuevo);
					FileSystemUtils.copiarFichero(pathFicheroOriginal + System.getProperty(FILE_SEPARATOR), carpetaDestinoMultiplicados, nombreFicheroOriginal, nombreNuevo);
					
					/* montamos lista documentos en el resultado */
					MPDocumentoPyme docPyme = new MPDocumentoPyme();
					docPyme.setSusTipoDoc(miSuscr.getTipoDocumentoIdentidad());
					docPyme.setSusDoc(miSuscr.getDoc());
					docPyme.setSusNombreDoc(nombreNuevo);
					// New documents start with notifications disabled.
					docPyme.setSusAdmiteNotificacion(false);
					// Entries are added at index cont, which always equals the current size, so
					// the result keeps the order of the selected subscribers.
					multiplicationPdfPageETDoc.getMultiplicationPdfPageET().getListDocumentoPymeET().getDocumentoPymeET().add(cont,docPyme);
					
					/* montamos una lista de suscritos seleccionados */
					listaSus.getSuscritoPymeET().add(cont,miSuscr);
					
					/* incrementamos contador para siguiente fichero */					
					cont++;		
				}
			}
			
			/* montamos el resto del resultado */					
			multiplicationPdfPageETDoc.getMultiplicationPdfPageET().getSuscritosSenderPymeET().setListSuscritosPymeET(listaSus);
	
		} catch (BoException e) { 
			throw e;
		} catch (Exception e) { 
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.multiplicarPdfs Exception", e);
			throw new BoException(e.getMessage(),e);
		}
		
		LOGGER.fine("PdfFacadeImpl.multiplicarPdfs -> end ==========================");
		return multiplicationPdfPageETDoc;		
	}
	
	
	/**
	 * @param partitionPdfPageETDoc
	 *            con el path del fichero a analizar.
	 * @return ListPdfPageET con el resultado del análisis.
	 * @throws BoException
	 *             con el error.
	 */
	@Override
	public ListPdfPageET getAnalisisDocumento(PartitionPdfPageETDocument partitionPdfPageETDoc) throws BoException {
		ListPdfPageET listPdfPageETDoc = null;
			
		try {
			
			LOGGER.fine("PdfFacadeImpl.getAnalisisDocumento -> start ==========================");
			listPdfPageETDoc = analizarPDF(partitionPdfPageETDoc);							
			LOGGER.fine("PdfFacadeImpl.getAnalisisDocumento -> end ==========================");
						
		} catch (BoException boe) {
			
			String codigo = boe.getError();
			// Parameter errors are reported to the caller as the generic failure code. The other
			// known codes are rethrown with the same text.
			if ("BO_00030 | Parametro de llamada/salida erróneo ".equals(codigo)) {					
				throw new BoException("BO_00000 | Fallo genérico.", boe);
			}else if ("BO_00031 | Se ha producido un error en el divisor al analizar la página".equals(codigo)) {					
				throw new BoException("BO_00031 | Se ha producido un error en el divisor al analizar la página", boe);
			}else if ("BO_00032 | Se ha producido un error no controlado en el divisor al analizar la página".equals(codigo)) {					
				throw new BoException("BO_00032 | Se ha producido un error no controlado en el divisor al analizar la página", boe);
			}else if ("BO_00033 | El documento no es un documento PDF válido".equals(codigo)) {					
				throw new BoException("BO_00033 | El documento no es un documento PDF válido", boe);
			}else if ("BO_00034 | El password no es correcto para el documento".equals(codigo)) {					
				throw new BoException("BO_00034 | El password no es correcto para el documento", boe);
			}									
			
		} catch (Exception e) { 
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.getAnalisisDocumento Exception", e);
			throw new BoException("BO_00000 | Fallo genérico.", e);
		}

		return listPdfPageETDoc;

	}
	
	/**
	 * @throws BoException
	 */
	public ListPdfPageET analizarPDF(PartitionPdfPageETDocument partitionPdfPageET) throws BoException {
				
		ListPdfPageET listPdfPageETResult = new ListPdfPageET();
		Set<String> setExclusions = new HashSet<String>();
		ArrayList<String> arrayRegEx = new ArrayList<String>();
		String regExUnion = "";
		PdfReader pdfReader = null;
		
		try {
			
			LOGGER.fine("PdfFacadeImpl.analizarPDF -> start ==========================");
			
			if ( partitionPdfPageET == null ) {
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
			
			MPPartitionPdfPage mpPartitionPdfPage = partitionPdfPageET.getPartitionPdfPageET();
						
			if ( !ETUtils.isFilled(mpPartitionPdfPage.getPathFicheroPDF()) ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
			
			String nifRegEx = mpPartitionPdfPage.getNifRegEx();
			String cifRegEx = mpPartitionPdfPage.getCifRegEx();
			String nieRegEx = mpPartitionPdfPage.getNieRegEx();
			
			// At least one of the three identity templates must be given.
			if ( !ETUtils.isFilled(nifRegEx) && !ETUtils.isFilled(cifRegEx) && !ETUtils.isFilled(nieRegEx) ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
			
			// Template characters are checked only while all earlier checks pass, so the first
			// invalid template decides the result.
			boolean caracteresPermitidos = true;
			if ( ETUtils.isFilled(nifRegEx) ) {
				caracteresPermitidos = ETUtils.checkCharactersDivisorRegEx(nifRegEx);
			}
			if ( caracteresPermitidos && ETUtils.isFilled(cifRegEx) ) {
				caracteresPermitidos = ETUtils.checkCharactersDivisorRegEx(cifRegEx);
			}
			if ( caracteresPermitidos && ETUtils.isFilled(nieRegEx) ) {
				caracteresPermitidos = ETUtils.checkCharactersDivisorRegEx(nieRegEx);
			}
			
			if ( !caracteresPermitidos ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
			
			/* ********** Creamos el array de exclusiones ********** */
			List<String> exclusionsArray = mpPartitionPdfPage.getExclusions();
			
			for(int i=0; i<exclusionsArray.size();i++){
				String numExcluido = exclusionsArray.get(i);
				setExclusions.add(numExcluido);
			}
						
			// Creamos la expresion regular con las dos expresiones regulares anteriores
			Iterator<String> itRegEx = arrayRegEx.iterator();
			while(itRegEx.hasNext()){
				if ("".equals(regExUnion)){
					regExUnion = regExUnion + itRegEx.next();
				}else{
					regExUnion = regExUnion + '|' + itRegEx.next();
				}

			}
			
			
			/* ********** Creamos la expresion regular resultante ********** */
			StringBuilder sbRegEx = new StringBuilder();
			
			// The templates are joined with '|' in the order NIF, CIF, NIE. Java returns the
			// leftmost match, so at equal positions the earlier alternative wins.
			if ( ETUtils.isFilled(nifRegEx) ) {
				if (sbRegEx.length() == 0) {
					sbRegEx.append(createRegEx(nifRegEx));
				} else {
					sbRegEx.append('|');
					sbRegEx.append(createRegEx(nifRegEx));
				}				
			}
			
			if ( ETUtils.isFilled(cifRegEx) ) {
				if (sbRegEx.length() == 0) {
					sbRegEx.append(createRegEx(cifRegEx));
				} else {
					sbRegEx.append('|');
					sbRegEx.append(createRegEx(cifRegEx));
				}				
			}
			
			if ( ETUtils.isFilled(nieRegEx) ) {
				if (sbRegEx.length() == 0) {
					sbRegEx.append(createRegEx(nieRegEx));
				} else {
					sbRegEx.append('|');
					sbRegEx.append(createRegEx(nieRegEx));
				}				
			}
			
			
			/* ********** Creamos la expresion regular de los patrones (los & se sustituyen por el . de las RegEx) */
			StringBuilder sbPatEx = new StringBuilder();
			/* recogemos los patters del array */
			List<String> pattersArray = mpPartitionPdfPage.getPatters();
			// Unimos los patrones en una sola expresion regular
			for(int i=0; i<pattersArray.size();i++){
				String patron = pattersArray.get(i);				
				/* montamos patron */
				if (sbPatEx.length() == 0) {
					// replaceAll treats "&" as a regex, but '&' has no special meaning there, so
					// this is a plain character swap.
					sbPatEx.append(patron.replaceAll("&","."));
				} else {
					sbPatEx.append('|');
					sbPatEx.append(patron.replaceAll("&","."));
				}
			}
						
			String pathFicheroPDF = mpPartitionPdfPage.getPathFicheroPDF();
			String passwordFicheroPDF = mpPartitionPdfPage.getPasswordFicheroPDF();
						
			// Read the PDF
			// An empty password is treated like no password, and the reader is opened without
			// owner credentials. The string's bytes use the platform default charset.
			if ( (passwordFicheroPDF!=null) && (!"".equals(passwordFicheroPDF)) ){
				pdfReader = new PdfReader(pathFicheroPDF, passwordFicheroPDF.getBytes());
			} else {
				pdfReader = new PdfReader(pathFicheroPDF);
			}
			
			int numPaginasPDF = pdfReader.getNumberOfPages();
			
			String[] arrayCoincidenciasAnterior = null;		
			
			// Chequeamos cada pagina del PDF
			for (int numPagina = 1; numPagina <= numPaginasPDF; numPagina++) {
				ArrayList<String> analisisPagina = pdfPageAnalyzerPatters(pathFicheroPDF, passwordFicheroPDF, numPagina, sbRegEx.toString(), sbPatEx.toString(), setExclusions, pdfReader, true);
				// Duplicate matches on the same page are collapsed through a HashSet, which also
				// drops their original order. The single-element checks below rely on the markers
				// being collapsed to one entry.
				HashSet<String> hashSet = new HashSet<String>(analisisPagina);
				analisisPagina.clear();
				analisisPagina.addAll(hashSet);
				
				// A page is flagged as lacking text only when the marker is the sole entry left
				// after removing duplicates.
				if (analisisPagina.size() == 1 && analisisPagina.get(0).equals(ERROR_PAGE_NO_TEXT)){
					MPPdfPage mpPdfPage = new MPPdfPage();
					mpPdfPage.setNumero(numPagina);
					mpPdfPage.setError(true);
					mpPdfPage.setTipoError(ERROR_PAGE_NO_TEXT);
					listPdfPageETResult.getPdfPageET().add(mpPdfPage);
				}else if(analisisPagina.size() == 1 && analisisPagina.get(0).equals(ERROR_MATCH_NUM_DOCUMENTO)){
					// Solo se adjudica el error_match_num_documento si no se ha coincidido en la anterior página
					comprobamosNumeroDocumento(listPdfPageETResult, arrayCoincidenciasAnterior, numPagina);					
				}else{
					// Only pages with real matches update the documents that later unmatched pages
					// inherit. Error pages never reset them.
					arrayCoincidenciasAnterior = actualizacionCoincidencias(listPdfPageETResult, arrayCoincidenciasAnterior, numPagina, analisisPagina);
				}				
			}
			
			LOGGER.fine("PdfFacadeImpl.analizarPDF -> end ==========================");
			
		} catch (BoException boe) {
			throw boe;
		} catch (InvalidPdfException ipe) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.analizarPDF InvalidPdfException", ipe);
			throw new BoException("BO_00033 | El documento no es un documento PDF válido", ipe);
		} catch (BadPasswordException bpe) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.analizarPDF BadPasswordException", bpe);
			throw new BoException("BO_00034 | El password no es correcto para el documento", bpe);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.analizarPDF Exception", e);
			throw new BoException("BO_00031 | Se ha producido un error en el divisor al analizar la página", e);
		} finally {
			if (pdfReader != null) {
				pdfReader.close();
			}
		}

		return listPdfPageETResult;
	}

	/**
	 * Actualizamos las coincidencias con las encontradas (las veces que encontramos un documento)
	 * 
	 * @param listPdfPageETResult
	 *            List generados con los resultados de la clasificacion.
	 * @param arrayCoincidenciasAnterior
	 *            Coincidencias en la pagina anterior
	 * @param numPagina
	 *            pagina actual
	 * @param analisisPagina
	 *            resultado del análisis
	 * @return array de coincidencias
	 * 			  actualizado			
	 */
	private String[] actualizacionCoincidencias(
			ListPdfPageET listPdfPageETResult,
			String[] arrayCoincidenciasAnterior, int numPagina,
			ArrayList<String> analisisPagina) throws BoException {
		// ha encontrado el código numérico
		if(!analisisPagina.isEmpty()){
			MPPdfPage mpPdfPage = new MPPdfPage();
			mpPdfPage.setNumero(numPagina);

			// El método toArray con un parámetro String[] obliga a devolver un array del mismo tipo de dicho parámetro
			String [] arrayCoincidenciasBase = {""};
			String [] arrayCoincidencias = analisisPagina.toArray(arrayCoincidenciasBase); 
			for(String coincidencia : arrayCoincidencias){		
				mpPdfPage.getDocumentos().add(coincidencia);
			}
			mpPdfPage.setError(false);
			arrayCoincidenciasAnterior = arrayCoincidencias;
			listPdfPageETResult.getPdfPageET().add(mpPdfPage);
		}else{
			// Callers only reach this with a non-empty list, because resultOfAnalize never
			// returns an empty one. An empty list therefore signals an unexpected state.
			throw new BoException("BO_00032 | Se ha producido un error no controlado en el divisor al analizar la página");				
		}
		return arrayCoincidenciasAnterior;
	}

	/**
	 * comprobamos si tenemos documentos de la anterior o marcamos como error de match
	 * 
	 * @param listPdfPageETResult
	 *            List for the fragmented pages
	 * @param arrayCoincidenciasAnterior
	 *            Array que contiene el documento
	 * @param numPagina
	 *            pagina actual
	 */
	private void comprobamosNumeroDocumento(ListPdfPageET listPdfPageETResult,
			String[] arrayCoincidenciasAnterior, int numPagina) {
		MPPdfPage mpPdfPage = new MPPdfPage();			
		mpPdfPage.setNumero(numPagina);
		// When earlier pages matched, this page is treated as a continuation and gets no error
		// flag.
		if(null != arrayCoincidenciasAnterior){
			for(String coincidenciaAnt : arrayCoincidenciasAnterior){
				mpPdfPage.getDocumentos().add(coincidenciaAnt);
			}
			mpPdfPage.setError(false);
		}else{
			mpPdfPage.setError(true);
			mpPdfPage.setTipoError(ERROR_MATCH_NUM_DOCUMENTO);
		}
		listPdfPageETResult.getPdfPageET().add(mpPdfPage);
	}
	

	@Override
	public PartitionPdfPageETDocument dividirFicheros(PartitionPdfPageETDocument partitionPdfPageETDoc) throws BoException{

		PartitionPdfPageETDocument partitionPdfPageETDocResult = null;
		
		try {
			
			LOGGER.fine("PdfFacadeImpl.dividirFicheros -> start ==========================");
			partitionPdfPageETDocResult = dividirPDF(partitionPdfPageETDoc);
			LOGGER.fine("PdfFacadeImpl.dividirFicheros -> end ==========================");
			
		} catch (BoException boe) {
			String codigo = boe.getError();
			// Parameter errors become the generic failure. Split, invalid PDF and password codes
			// keep their text.
			if ("BO_00030 | Parametro de llamada/salida erróneo ".equals(codigo)) {					
				throw new BoException("BO_00000 | Fallo genérico.", boe);
			}else if ("BO_00031 | Se ha producido un error en el divisor al analizar la página".equals(codigo)) {					
				throw new BoException("BO_00031 | Se ha producido un error en el divisor al analizar la página", boe);
			}else if ("BO_00033 | El documento no es un documento PDF válido".equals(codigo)) {					
				throw new BoException("BO_00033 | El documento no es un documento PDF válido", boe);
			}else if ("BO_00034 | El password no es correcto para el documento".equals(codigo)) {					
				throw new BoException("BO_00034 | El password no es correcto para el documento", boe);
			}									
			
		} catch (Exception e) { 
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.dividirFicheros Exception", e);
			throw new BoException("BO_00000 | Fallo genérico.", e);
		}
		
		return partitionPdfPageETDocResult;
	}
	
	
	/**
	 * @throws BoException 
	 * 
	*/
	public PartitionPdfPageETDocument dividirPDF( PartitionPdfPageETDocument partitionPdfPageETDoc ) throws BoException
	{
		int numPaginasGeneradas = 0;
		int numPDFGenerados = 0;
		PdfReader pdfReaderAnalisis = null;
		PdfReader pdfReader = null;
		PdfSmartCopy writer = null;
				
		try {
						
			LOGGER.fine("PdfFacadeImpl.dividirPDF -> start ==========================");
						
			if ( partitionPdfPageETDoc == null ) {
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
						
			MPPartitionPdfPage mpPartitionPdfPage = partitionPdfPageETDoc.getPartitionPdfPageET();
						
			if ( !ETUtils.isFilled(mpPartitionPdfPage.getPathFicheroPDF()) ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
						
			if ( !ETUtils.isFilled(mpPartitionPdfPage.getPathParticion()) ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
			
			// Type 0 requires a base title from the caller. Type 1 derives it below from the
			// source file name.
			if( (partitionPdfPageETDoc.getTipoParticionado()==0) && (!ETUtils.isFilled(mpPartitionPdfPage.getTituloBase())) ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
						
			List<MPPdfPage> arrayPaginasAnalisis = mpPartitionPdfPage.getListPages();
						
			if( arrayPaginasAnalisis.isEmpty() ){
				LOGGER.fine("PdfFacadeImpl.dividirPDF -> La lista de paginas del analisis esta vacia");
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
					 		
			String pathFicheroPDF = mpPartitionPdfPage.getPathFicheroPDF();
			String pathParticion = mpPartitionPdfPage.getPathParticion();
			String passwordFicheroPDF = mpPartitionPdfPage.getPasswordFicheroPDF();
			String tituloBase = mpPartitionPdfPage.getTituloBase();
			
			// caso de particionado dinamico, fichero por fichero
			if( partitionPdfPageETDoc.getTipoParticionado()==1 ){
				File pathFicheroPDFFile = new File(pathFicheroPDF);
				// The base title is the file name up to the first dot. For example
				// "factura.v2.pdf" gives "factura".
				tituloBase = pathFicheroPDFFile.getName().split("[.]")[0];				
			}
			
			if ( (passwordFicheroPDF!=null) && (!"".equals(passwordFicheroPDF)) ){
				pdfReaderAnalisis = new PdfReader(pathFicheroPDF, passwordFicheroPDF.getBytes());
			} else {
				pdfReaderAnalisis = new PdfReader(pathFicheroPDF);
			}
			
			int numPaginasPDF = pdfReaderAnalisis.getNumberOfPages();
			
			// The analysis list must describe every page of the file one to one, since pages are
			// later copied by the number stored in each entry.
			if( (arrayPaginasAnalisis.size() != numPaginasPDF) ){
				LOGGER.fine("PdfFacadeImpl.dividirPDF -> No coincide el numero de paginas");
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
			
			Map<String, Integer> mapDocumentos = new HashMap<String, Integer>();
			Map<String, Integer> mapDocumentosSecuenciales = new HashMap<String, Integer>();
			Set<String> setExclusions = new HashSet<String>(); // No lo utilizaremos pero hay que crearlo porque es parametro en el metodo
			MPPdfPage analisisPagina;
			
			// Agrupamos los documentos que pueden estar repartidos en varias paginas
			for (int i = 0; i < arrayPaginasAnalisis.size(); i++) {
				analisisPagina = arrayPaginasAnalisis.get(i);
				obtenerAnalisisPagina(pathFicheroPDF, passwordFicheroPDF, pdfReaderAnalisis, mapDocumentos, setExclusions, analisisPagina);
			}	
				
			// Read the PDF
			if ( (passwordFicheroPDF!=null) && (!"".equals(passwordFicheroPDF)) ){
				pdfReader = new PdfReader(pathFicheroPDF, passwordFicheroPDF.getBytes());
			} else {
				pdfReader = new PdfReader(pathFicheroPDF);
			}
						
			try {
				
				Document document = null;
				
				String ficheroParticion;
				boolean abrir = true;
				boolean cerrar = false;
				String documentoAnterior = "";
				
				for (int i = 0; i < arrayPaginasAnalisis.size(); i++) {
					
					analisisPagina = arrayPaginasAnalisis.get(i);
					ficheroParticion = "";
					
					// Si el documento anterior es diferente al documento encontrado en la página
					if(!analisisPagina.isError() && ETUtils.isFilled(documentoAnterior) && (!documentoAnterior.equals(analisisPagina.getDocumentos().get(0)))){
						abrir = true;
						cerrar = true;
					}
										
					// Para cada primer documento vamos montando el mapa con la cuenta de repeticiones
					if(abrir && !analisisPagina.isError()){
						addDocumentoMapDocumentosPdfConSecuencial(mapDocumentosSecuenciales, analisisPagina.getDocumentos().get(0));
					}
					
					if(!analisisPagina.isError()){				
						// The total page count only sets the zero padding width of the sequence
						// number.
						ficheroParticion = getPartitionFileName(pathParticion, analisisPagina.getDocumentos().get(0), mapDocumentos, mapDocumentosSecuenciales, tituloBase, analisisPagina.getNumero(), pdfReader.getNumberOfPages(), false, true);						
					}else{
						ficheroParticion = getPartitionFileName(pathParticion, null, null, null, null, analisisPagina.getNumero(), pdfReader.getNumberOfPages(), true, true);
					}
	
					// Error pages are never written to any output file, but they are still counted
					// below in numPaginasGeneradas. The final page-count check therefore still
					// passes when error pages are present.
					if(!analisisPagina.isError()){
				        if (i > 0 && (cerrar)) {
						    document.close();
						    writer.close();
						    numPDFGenerados++;
						    cerrar=false;
						}
						if (i == 0 || (abrir)) {
						    // The partition file name contains the document value found in the
						    // page, so it is checked to stay inside the partition folder before
						    // the output stream is opened.
						    comprobarRutaEnCarpeta(pathParticion + System.getProperty(FILE_SEPARATOR), ficheroParticion);
						    // Every output file takes the page size and rotation of page 1 of the
						    // source, whatever the size of the copied pages.
						    document = new Document(pdfReader.getPageSizeWithRotation(1));
						    writer = new PdfSmartCopy(document, new FileOutputStream(ficheroParticion));
						    abrir = false;
						   
						}
						// This runs for every copied page. Opening a Document that is already open
						// has no effect, so only the first call per output matters.
						document.open();						

						PdfImportedPage page = writer.getImportedPage(pdfReader, analisisPagina.getNumero());			                		
		                writer.addPage(page);
		                
		    			documentoAnterior = analisisPagina.getDocumentos().get(0);
					}
					
					numPaginasGeneradas++;
				}
				// The last output is closed after the loop, so the file count includes it even
				// when the list ended on an error page.
				document.close();
				writer.close();
				numPDFGenerados++;
			} catch (Exception e) { 
				LOGGER.log(Level.SEVERE, "PdfFacadeImpl.dividirPDF Exception", e);
				throw new BoException("BO_00031 | Se ha producido un error en el divisor al analizar la página", e);
			}

			// Each list entry increases the counter once, so this compares the analysis length
			// with the page count of the second reader.
			if(numPaginasGeneradas != pdfReader.getNumberOfPages()){
				LOGGER.fine("El numero de paginas generadas NO es igual al numero de paginas del pdf");
				throw new BoException("BO_00031 | Se ha producido un error en el divisor al analizar la página");
			}
			
			// numero de pdf generados
			partitionPdfPageETDoc.getPartitionPdfPageET().setNumPaginasGeneradas(numPDFGenerados);
						
			LOGGER.fine("PdfFacadeImpl.dividirPDF -> end ==========================");
			
		} catch (BoException boe) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.dividirPDF BoException", boe);
			throw boe;
		} catch (InvalidPdfException ipe) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.dividirPDF InvalidPdfException", ipe);
			throw new BoException("BO_00033 | El documento no es un documento PDF válido", ipe);
		} catch (BadPasswordException bpe) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.dividirPDF BadPasswordException", bpe);
			throw new BoException("BO_00034 | El password no es correcto para el documento", bpe);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.dividirPDF Exception", e);
			throw new BoException("BO_00031 | Se ha producido un error en el divisor al analizar la página", e);
		} finally {
			if (writer != null) {
				// the output of a partition left open by an error
				try {
					writer.getOs().close();
				} catch (IOException e) {
					LOGGER.log(Level.SEVERE, "PdfFacadeImpl.dividirPDF IOException", e);
				}
			}
			if (pdfReaderAnalisis != null) {
				pdfReaderAnalisis.close();
			}
			if (pdfReader != null) {
				pdfReader.close();
			}
		}
		
		return partitionPdfPageETDoc;
	}
	
	
	/**
	 * Obtenemos el analisis de la página y lo metemos en el MAP
	 * @param pathFicheroPDF
	 * @param passwordFicheroPDF
	 * @param pdfReaderAnalisis
	 * @param mapDocumentos
	 * @param setExclusions
	 * @param analisisPagina
	 * @throws BoException
	 */
	private void obtenerAnalisisPagina(String pathFicheroPDF,
			String passwordFicheroPDF, PdfReader pdfReaderAnalisis,
			Map<String, Integer> mapDocumentos, Set<String> setExclusions,
			MPPdfPage analisisPagina) throws BoException {
		
		if(!analisisPagina.isError()){						
			List<String> arrayDocumentosAnalisisPagina = analisisPagina.getDocumentos();																

			// The split needs exactly one document per page. Pages with zero or several documents
			// reject the whole request.
			if(arrayDocumentosAnalisisPagina.size() != 1){
				LOGGER.fine("PdfFacadeImpl.dividirPDF -> Hay mas de un documento por pagina");
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");							
			}
		
			String numDocumentoAnalisisPagina = arrayDocumentosAnalisisPagina.get(0);
			ArrayList<String> analisisPaginaDocumento = pdfPageAnalyzer(pathFicheroPDF, passwordFicheroPDF, analisisPagina.getNumero(), numDocumentoAnalisisPagina, setExclusions, pdfReaderAnalisis, true);
							
			// Si la página no tiene texto:
			if(analisisPaginaDocumento.size() == 1 && analisisPaginaDocumento.get(0).equals(ERROR_PAGE_NO_TEXT)){
				LOGGER.fine("PdfFacadeImpl.dividirPDF -> No ha encontrado la cadena buscada");
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");		
			}else{
				// Metemos el documento en el mapa de documentos
				addDocumentoMapDocumentosPdf(mapDocumentos, numDocumentoAnalisisPagina);							
			}
		}															
		
	}


	/**
	 * Metodo que crea con la cadena que se pasa la expresion regular que se
	 * utilice para buscar el patrón en el PDF, sustituyendo A por [a-zA-Z] y N por \d
	 * @param cadena representa cada una de las cadenas que tenemos en la asociación de campos.
	 * @return String devuelve un string con la expresión regular correspondiente a la cadena que se le pasa para que se pueda utilizar posteriormente para buscar en el PDF.
	 **/
	private static String createRegEx(String cadena) {
		// The template is uppercased first, so 'a' and 'n' behave like 'A' and 'N'. Characters
		// other than space, '-', '.', 'A' and 'N' are silently dropped. For example "NNNNNNNN-A"
		// becomes "\d\d\d\d\d\d\d\d-[a-zA-Z]". A null template returns null.
		StringBuilder sbRegEx = new StringBuilder();
		String resultado = null;
		
		if (cadena != null) {
			cadena = cadena.toUpperCase();
			
			for (int i = 0; i < cadena.length(); i++) {
				char caracter = cadena.charAt(i);
						
				switch (caracter) {
					case ' ':
						sbRegEx.append("\\s");
						break;
					case '-':
						// A hyphen outside a character class is a literal in Java regex, so it
						// needs no escaping, unlike '.'.
						sbRegEx.append("-");
						break;
					case '.':
						sbRegEx.append("\\.");
						break;
					case 'A':
						sbRegEx.append("[a-zA-Z]");
						break;
					case 'N':
						sbRegEx.append("\\d");
						break;
					default:	
				}
			}	
			
			resultado = sbRegEx.toString();
			
		}

		return resultado;
	
	}

	/**
	 * Analiza una página de un pdf.
	 * 
	 * @param rutaOrigenPDF
	 *            ruta física del PDF original.
	 * @param passPDF
	 *            password del PDF original.
	 * @param numeroPagina
	 *            número de página a analizar.
	 * @param regExUnion
	 *            expresión regular que servirá para buscar la información
	 *            correspondiente.
	 * @param patters
	 *            expresión regular de los patrones.
	 * @param setExclusions
	 *            exclusiones a aplicar.
	 * @param pdfReader
	 *            contexto de lectura del pdf.
	 * @param withAcroForms
	 *            true si od indicamos que utilice también el procesamiento de
	 *            formularios.
	 * @return ArrayList con las coincidencias de la expresion regular.
	 * @throws BoException
	 *             con el error.
	 */
	private ArrayList<String> pdfPageAnalyzerPatters(String rutaOrigenPDF,
			String passPDF, int numeroPagina, String regExUnion, String patters,
			Set<String> setExclusions, PdfReader pdfReader, boolean withAcroForms) throws BoException {

		ArrayList<String> arrayMatches = new ArrayList<String>();
		ArrayList<String> arrayReturn = new ArrayList<String>();
		// The default result is the no-match marker. It is only replaced by the result of
		// resultOfAnalize, which is always computed and gives the no-text marker for pages without text.
		arrayReturn.add(ERROR_MATCH_NUM_DOCUMENTO);
		
		ArrayList<String> arrayPageNoText = new ArrayList<String>();
		arrayPageNoText.add(ERROR_PAGE_NO_TEXT);
		
		
		ArrayList<String> patronesExt = new ArrayList<String>();
		ArrayList<String> general = new ArrayList<String>();
		
		ArrayList<String> generalPosicion = new ArrayList<String>();
		
		try {
			
			String resultantText = PdfTextExtractor.getTextFromPage(pdfReader, numeroPagina, new SimpleTextExtractionStrategy());
			
			if (withAcroForms) {
				// procesamos también los AcroForms
				String textAcroForms = getTextFromAcroForms(pdfReader, numeroPagina);
				if (textAcroForms.length() > 0) {
					resultantText += "\n" + textAcroForms;
				}
			}
			
			// Regex work is done only when the page or its form fields produced text. Otherwise
			// general stays empty and resultOfAnalize reports the page as having no text.
			if(resultantText.length()>0){
				
				if (patters != null && patters.length() > 0) {
					// extraemos los patrones
					Pattern myPatternPat = Pattern.compile(patters);
					Matcher myMatcherPat = myPatternPat.matcher(resultantText);
					while (myMatcherPat.find()) {
						patronesExt.add(myMatcherPat.group());
					}
				}
				
				// extraemos la información
				Pattern myPattern = Pattern.compile(regExUnion);
				Matcher myMatcher = myPattern.matcher(resultantText);
				
				while (myMatcher.find()) {
					general.add(myMatcher.group());
					generalPosicion.add(myMatcher.start() + "," + myMatcher.end());
				}
			}
			
			arrayReturn = resultOfAnalize(resultantText, patronesExt, general, generalPosicion, setExclusions, regExUnion, arrayMatches, arrayPageNoText);
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.pdfPageAnalyzerPatters Exception: ", e);				
			throw new BoException("BO_00031 | Se ha producido un error en el divisor al analizar la página", e);
		}

		return arrayReturn;
	}
	
	
	/**
	 * Field values are included only for fields that have a widget on the requested page. A field
	 * with several widgets on the same page is appended once per widget.
	 */
	private String getTextFromAcroForms(PdfReader pdfReader, int numPagina) {
		StringBuilder sb = new StringBuilder();
		AcroFields acrofields = pdfReader.getAcroFields();
		Map<String, AcroFields.Item> mapFields = acrofields.getFields();
		Iterator<String> itFields = mapFields.keySet().iterator();
		while (itFields.hasNext()) {
			String fieldName = itFields.next();
			AcroFields.Item acroFieldsItem = mapFields.get(fieldName);
			for (int i = 0 ; i < acroFieldsItem.size() ; i++) {
				if (acroFieldsItem.getPage(i).equals(numPagina)) {
					sb.append(acrofields.getField(fieldName));
                    sb.append("\n");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Metodo que comprueba si se tienen que añadir coincidencias o no en funcion
	 * de las exclusiones.
	 * 
	 * @param resultantText
	 *            resultado del analisis.
	 * @param patronesExt
	 *            arrayList con los patrones del fichero.
	 * @param general
	 *            arrayList con las coincidencias.
	 * @param generalPosicion
	 *            arrayList con la posicion de las coincidencias.
	 * @param setExclusions
	 *            exclusiones a aplicar.
	 * @param regExUnion
	 *            expresión regular que servirá para buscar la información
	 *            correspondiente.
	 * @param arrayMatches
	 *            arrayList con las coincidencias.
	 * @param arrayPageNoText
	 * 			  arrayList
	 * @return ArrayList con las coincidencias de la expresion regular.
	 */
	public static ArrayList<String> resultOfAnalize(String resultantText,ArrayList<String> patronesExt,ArrayList<String> general,ArrayList<String> generalPosicion,Set<String> setExclusions,String regExUnion, ArrayList<String> arrayMatches, ArrayList<String> arrayPageNoText) {

		ArrayList<String> arrayReturn = new ArrayList<String>();
		ArrayList<String> arrayReturnAux = new ArrayList<String>();
		ArrayList<String> arrayMatchesFind = new ArrayList<String>();

		boolean encontrado = false;
		if(resultantText.length()>0){
			for (int i = 0; i < general.size(); i++) {
				encontrado = false;
				String coincidencia = general.get(i);
				String coincidenciaComprobacion = "";
				String coincidenciaTotal = "";
				String[] limites = generalPosicion.get(i).split(",");
				int empieza = 0;// avance izq
				int termina = 0;// avance der
				// A regex match is discarded when it sits inside an occurrence of one of the extra
				// patterns. For each pattern occurrence that contains the match, the text is
				// widened left and right by the same number of characters the occurrence has
				// around the match, then compared with it. For example, occurrence "REF 12345678Z"
				// with match "12345678Z" gives empieza=4 and termina=0. The four characters before
				// the match in the page text are taken, and if the result equals "REF 12345678Z"
				// ignoring case, the match is flagged "0" and not returned.
				for (int j = 0; j < patronesExt.size() && !encontrado; j++) {
					String coincidenciaPat = patronesExt.get(j);
					if (coincidenciaPat.contains(coincidencia)) {
						coincidenciaTotal = coincidenciaPat.substring(0,coincidenciaPat.indexOf(coincidencia));

						if (coincidenciaTotal != null) {
							// indicamos cuantas letras debemos irnos a la
							// izquierda
							empieza = coincidenciaTotal.length();
						}
						coincidenciaTotal = coincidenciaPat.substring(empieza + coincidencia.length(),coincidenciaPat.length());
						if (coincidenciaTotal != null) {
							// indicamos cuantas letras debemos irnos a la
							// derecha
							termina = coincidenciaTotal.length();
						}
						// Sacamos información para que sea del mismo tamaño que el patron
						coincidenciaComprobacion = resultantText.substring(Math.max(0, Integer.parseInt(limites[0]) - empieza), Math.min(resultantText.length(), Integer.parseInt(limites[1]) + termina));
						if (coincidenciaComprobacion.equalsIgnoreCase(coincidenciaPat)) {
							// si el resutltado obtenido de la query coincide con el patron
							encontrado = true;
						}
					}

				}
				// The flag list runs parallel to general: index i holds "0" if match i was
				// swallowed by a pattern and "1" if it is kept.
				if (encontrado) {
					arrayMatchesFind.add(i, "0");
				} else {
					arrayMatchesFind.add(i, "1");
				}
			}
					
		}else{
			return arrayPageNoText;
		}
			
		boolean encontrados = false;
		if (arrayMatchesFind != null && !arrayMatchesFind.isEmpty()) {
			arrayReturnAux = new ArrayList<String>();
			int i;
			for (i = 0; i < arrayMatchesFind.size(); i++) {
				if ("1".equalsIgnoreCase(arrayMatchesFind.get(i))) {
					// coincidencias
					arrayReturnAux.add(general.get(i));
					encontrados = true;
				}
			}
		}
		
		// The list holds only the error marker when no match survives the pattern filter. It is
		// reset to empty when at least one match survives, so that exclusions are applied next.
		if(!encontrados){
			// Si no se encuentra matcheos en el fichero ponemos el mensaje de error
			arrayReturn.add(ERROR_MATCH_NUM_DOCUMENTO);
		}else {
			arrayReturn = new ArrayList<String>();
		}
			

		for (int i = 0; i < arrayReturnAux.size(); i++) {
			String coincidencia = arrayReturnAux.get(i);
			if (!setExclusions.contains(coincidencia)) {
				arrayReturn.add(coincidencia);
			}
		}

		// When every surviving match is in the exclusion set, the list would be empty, so the
		// no-match marker is returned instead. Callers therefore never receive an empty list from
		// this method.
		if (arrayReturn.size() == 0) {
			arrayReturn.add(ERROR_MATCH_NUM_DOCUMENTO);
		}
			
		return arrayReturn;
	}
	
	/**
	 * Analiza una página de un pdf.
	 * 
	 * @param rutaOrigenPDF
	 *            ruta física del PDF original.
	 * @param passPDF
	 *            password del PDF original.
	 * @param numeroPagina
	 *            número de página a analizar.
	 * @param regExUnion
	 *            expresión regular que servirá para buscar la información
	 *            correspondiente.
	 * @param setExclusions
	 *            exclusiones a aplicar.
	 * @param pdfReader
	 *            contexto de lectura del pdf.
	 * @param withAcroForms
	 *            true si od indicamos que utilice también el procesamiento de
	 *            formularios.
	 * @return ArrayList<String> con las coincidencias de la expresion regular.
	 * @throws BoException
	 *             con el error.
	 */
	private ArrayList<String> pdfPageAnalyzer(String rutaOrigenPDF,
			String passPDF, int numeroPagina, String regExUnion,
			Set<String> setExclusions, PdfReader pdfReader, boolean withAcroForms)
			throws BoException {

		ArrayList<String> arrayMatches = new ArrayList<String>();
		ArrayList<String> arrayReturn = new ArrayList<String>();
		// The no-match marker stays the result when the page has text but every match is excluded
		// or none is found. An empty page returns the no-text marker instead.
		arrayReturn.add(ERROR_MATCH_NUM_DOCUMENTO);
		
		ArrayList<String> arrayPageNoText = new ArrayList<String>();
		arrayPageNoText.add(ERROR_PAGE_NO_TEXT);


		try {

			String resultantText = PdfTextExtractor.getTextFromPage(pdfReader, numeroPagina, new SimpleTextExtractionStrategy());
			
			if (withAcroForms) {
				// procesamos también los AcroForms
				String textAcroForms = getTextFromAcroForms(pdfReader, numeroPagina);
				if (textAcroForms.length() > 0) {
					resultantText += "\n" + textAcroForms;
				}
			}
			
			// Create a Pattern object
			if(resultantText.length()>0){
				// The caller passes the document value itself as the pattern here, not a pattern
				// built by createRegEx, so any regex metacharacters in that value are interpreted
				// by Pattern.compile.
				Pattern myPattern = Pattern.compile(regExUnion);
				Matcher myMatcher = myPattern.matcher(resultantText);
				String coincidencia = null;
				// Now create matcher object.
				while (myMatcher.find()) {
					coincidencia = myMatcher.group();
					// Exclusions are applied per match. The callers shown pass an empty set here,
					// so every match is kept.
					if (!setExclusions.contains(coincidencia)) {
						arrayMatches.add(coincidencia);
					}
				}
				
				if (!arrayMatches.isEmpty()) {
					arrayReturn = arrayMatches;
				}

			}else{
				arrayReturn = arrayPageNoText;
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.pdfPageAnalyzer Exception: ", e);				
			throw new BoException("BO_00031 | Se ha producido un error en el divisor al analizar la página", e);
		}

		return arrayReturn;
	}


	/**
	 * Counts occurrences per document: the first insert stores 1, and each later one adds 1.
	 */
	private static void addDocumentoMapDocumentosPdf(Map<String, Integer> mapDocumentos, String documento) {
		Integer numVecesDocumento = mapDocumentos.get(documento);
		if (null == numVecesDocumento) {
			// new Integer is used here; autoboxing in the other branch gives the same value
			// semantics.
			mapDocumentos.put(documento, new Integer(1));
		} else {
			mapDocumentos.put(documento, numVecesDocumento + 1);
		}				
	}
	
	/**
	 * Returns the count after incrementing it, so the first call for a document returns 1, the
	 * second returns 2, and so on.
	 */
	private static int addDocumentoMapDocumentosPdfConSecuencial(Map<String, Integer> mapDocumentosSecuenciales, String documento) {
		Integer numVecesDocumento = mapDocumentosSecuenciales.get(documento);
		int retorno = 1;
		if (null == numVecesDocumento) {
			mapDocumentosSecuenciales.put(documento, new Integer(1));
		} else {
			int valor = numVecesDocumento + 1;
			mapDocumentosSecuenciales.put(documento, valor);
			retorno = valor;
		}
		return retorno;
	}

	private static String getPartitionFileName(String pathPartition, String numDocumento, Map<String, Integer> mapDocumentos, Map<String, Integer> mapDocumentosSecuenciales, String tituloBase, int numPagina, int numTotalPaginas, boolean isErrorPage, boolean multipagina) {

		StringBuilder sbPartitionFileName = new StringBuilder();
		int numTotalPaginasLength = String.valueOf(numTotalPaginas).length(); 
		
		sbPartitionFileName.append(pathPartition);
		
		String fileSeparator = System.getProperty(FILE_SEPARATOR);
		sbPartitionFileName.append(fileSeparator);

		
		if(!isErrorPage){
			String numDocumentoFormateado = getNumDocumentoFormateado(numDocumento);
			sbPartitionFileName.append(numDocumentoFormateado);
			sbPartitionFileName.append("_");
			int numVecesDocumento = 0;
			
			// In multipage mode the sequence comes from the count of outputs opened so far, minus
			// one. For example, when a document appears in two separate runs, the first file gets
			// no number because the count is 1. The second file gets count 2, so its sequence is
			// 1, padded as "001-" when the source has 100 to 999 pages.
			if(multipagina){
				// Usamos el map de los secuenciales para tener bien el total
				if(null != mapDocumentosSecuenciales.get(numDocumento)){
					numVecesDocumento = mapDocumentosSecuenciales.get(numDocumento);
				}
			}else{
				numVecesDocumento = mapDocumentos.get(numDocumento);
			}
			
			 
			// Si hay más de un documento:
			if (numVecesDocumento > 1) {
				
				int numSecuencial = 0;
				
				if(multipagina){
					numSecuencial = mapDocumentosSecuenciales.get(numDocumento)-1;
				}else{
					numSecuencial = addDocumentoMapDocumentosPdfConSecuencial(mapDocumentosSecuenciales, numDocumento);
				}
				
				int numSecuencialLength = String.valueOf(numSecuencial).length(); 
				// The padding width is the number of digits of the total. For example, sequence 7
				// with 250 pages gives "007". When the sequence has more digits than the total, no
				// zeros are added.
				int numCeros = numTotalPaginasLength - numSecuencialLength;
				for (int i = 1; i <= numCeros; i++) {
					sbPartitionFileName.append("0");
				}
				sbPartitionFileName.append(numSecuencial);
				sbPartitionFileName.append("-");
			}
			
			if (ETUtils.isFilled(tituloBase)) {
				sbPartitionFileName.append(tituloBase);
			}
			
			sbPartitionFileName.append(".pdf");
		}else{
			// Error pages are named by their page number with the same padding. For example, page
			// 4 of 120 becomes "ERROR-Página-004.pdf".
			sbPartitionFileName.append(ERROR_PAGE);
			sbPartitionFileName.append("-");
			int numPaginaLength = String.valueOf(numPagina).length();
			int numCeros = numTotalPaginasLength - numPaginaLength;
			for (int i = 1; i <= numCeros; i++) {
				sbPartitionFileName.append("0");
			}
			sbPartitionFileName.append(numPagina);
			sbPartitionFileName.append(".pdf");
		}		
		
		return sbPartitionFileName.toString();
		
	}
	
	
	private static String getNumDocumentoFormateado(String numDocumento) {
		String numDocumentoFormateado = null;
		if(numDocumento!=null){
			// Spaces, dots and hyphens are removed from the document value before it is used in a
			// name. For example "12.345.678-Z" becomes "12345678Z".
			numDocumentoFormateado = numDocumento.replace(" ", "").replace(".", "").replace("-", ""); 
		}		
		return numDocumentoFormateado;
	}

	/**
	 * @param partitionPdfPageETDoc
	 *            con el path de los ficheros a analizar.
	 * @return ListPdfFileET con el resultado del análisis.
	 * @throws BoException
	 *             con el error.
	 */
	@Override
	public ListPdfFileET getAnalisisPath(PartitionPdfPageETDocument partitionPdfPageETDoc) throws BoException {
		ListPdfFileET listPdfFileETDoc = null;
			
		try {
			
			LOGGER.fine("PdfFacadeImpl.getAnalisisPath -> start ==========================");
			listPdfFileETDoc = analizarPathFicheros(partitionPdfPageETDoc);							
			LOGGER.fine("PdfFacadeImpl.getAnalisisPath -> end ==========================");
						
		} catch (BoException boe) {
			
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.getAnalisisDocumento BoException", boe);
			
			String codigo = boe.getError();
			// The folder analysis reuses the same generic mapping for parameter errors, with the
			// rename-specific codes for the rest.
			if ("BO_00030 | Parametro de llamada/salida erróneo ".equals(codigo)) {					
				throw new BoException("BO_00000 | Fallo genérico.", boe);
			}else if ("BO_00035 | Se ha producido un error en el renombrador al analizar la página".equals(codigo)) {					
				throw new BoException("BO_00035 | Se ha producido un error en el renombrador al analizar la página", boe);
			}else if ("BO_00037 | El documento no es un documento PDF válido".equals(codigo)) {					
				throw new BoException("BO_00037 | El documento no es un documento PDF válido", boe);
			}else if ("BO_00038 | El password no es correcto para el documento".equals(codigo)) {					
				throw new BoException("BO_00038 | El password no es correcto para el documento", boe);
			} else if ("BO_00039 | Se ha producido un error en el renombrador al renombrar los ficheros".equals(codigo)) {					
				throw new BoException("BO_00039 | Se ha producido un error en el renombrador al renombrar los ficheros", boe);
			}									
			
		} catch (Exception e) { 
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.getAnalisisPath Exception", e);
			throw new BoException("BO_00000 | Fallo genérico.", e);
		}

		return listPdfFileETDoc;

	}
	
	/**
	 * @throws BoException
	 */
	public ListPdfFileET analizarPathFicheros(PartitionPdfPageETDocument partitionPdfPageET) throws BoException {
				
		ListPdfFileET listPdfFileETResult = new ListPdfFileET();
		Set<String> setExclusions = new HashSet<String>();
		ArrayList<String> arrayRegEx = new ArrayList<String>();
		String regExUnion = "";
		
		try {
			
			LOGGER.fine("PdfFacadeImpl.analizarPathFicheros -> start ==========================");
			
			if ( partitionPdfPageET == null ) {
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
			
			MPPartitionPdfPage mpPartitionPdfPage = partitionPdfPageET.getPartitionPdfPageET();
						
			if ( !ETUtils.isFilled(mpPartitionPdfPage.getPathFicheroPDF()) ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}

			String nifRegEx = mpPartitionPdfPage.getNifRegEx();
			String cifRegEx = mpPartitionPdfPage.getCifRegEx();
			String nieRegEx = mpPartitionPdfPage.getNieRegEx();
			
			if ( !ETUtils.isFilled(nifRegEx) && !ETUtils.isFilled(cifRegEx) && !ETUtils.isFilled(nieRegEx) ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
			
			boolean caracteresPermitidos = true;
			if ( ETUtils.isFilled(nifRegEx) ) {
				caracteresPermitidos = ETUtils.checkCharactersDivisorRegEx(nifRegEx);
			}
			if ( caracteresPermitidos && ETUtils.isFilled(cifRegEx) ) {
				caracteresPermitidos = ETUtils.checkCharactersDivisorRegEx(cifRegEx);
			}
			if ( caracteresPermitidos && ETUtils.isFilled(nieRegEx) ) {
				caracteresPermitidos = ETUtils.checkCharactersDivisorRegEx(nieRegEx);
			}			
			
			if ( !caracteresPermitidos ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
						
			/* ********** Creamos el array de exclusiones ********** */
			List<String> exclusionsArray = mpPartitionPdfPage.getExclusions();
						
			for(int i=0; i<exclusionsArray.size();i++){
				String numExcluido = exclusionsArray.get(i);
				setExclusions.add(numExcluido);
			}
						
			// Creamos la expresion regular con las dos expresiones regulares anteriores
			Iterator<String> itRegEx = arrayRegEx.iterator();
			while(itRegEx.hasNext()){
				if ("".equals(regExUnion)){
					regExUnion = regExUnion + itRegEx.next();
				}else{
					regExUnion = regExUnion + '|' + itRegEx.next();
				}

			}
			
			
			
			/* ********** Creamos la expresion regular resultante ********** */
			StringBuilder sbRegEx = new StringBuilder();
			
			if ( ETUtils.isFilled(nifRegEx) ) {
				if (sbRegEx.length() == 0) {
					sbRegEx.append(createRegEx(nifRegEx));
				} else {
					sbRegEx.append('|');
					sbRegEx.append(createRegEx(nifRegEx));
				}				
			}
			
			if ( ETUtils.isFilled(cifRegEx) ) {
				if (sbRegEx.length() == 0) {
					sbRegEx.append(createRegEx(cifRegEx));
				} else {
					sbRegEx.append('|');
					sbRegEx.append(createRegEx(cifRegEx));
				}				
			}
			
			if ( ETUtils.isFilled(nieRegEx) ) {
				if (sbRegEx.length() == 0) {
					sbRegEx.append(createRegEx(nieRegEx));
				} else {
					sbRegEx.append('|');
					sbRegEx.append(createRegEx(nieRegEx));
				}				
			}
			
			
			/* ********** Creamos la expresion regular de los patrones (los & se sustituyen por el . de las RegEx) */
			StringBuilder sbPatEx = new StringBuilder();
			/* recogemos los patters del array */
			List<String> pattersArray = mpPartitionPdfPage.getPatters();
			// Unimos los patrones en una sola expresion regular
			for(int i=0; i<pattersArray.size();i++){
				String patron = pattersArray.get(i);				
				/* montamos patron */
				if (sbPatEx.length() == 0) {
					sbPatEx.append(patron.replaceAll("&","."));
				} else {
					sbPatEx.append('|');
					sbPatEx.append(patron.replaceAll("&","."));
				}
			}
			
				
			String pathFicherosPDF = mpPartitionPdfPage.getPathFicheroPDF();			
			/** ruta de los ficheros a renombrar */
			File pathFicheros = new File(pathFicherosPDF);
			if ( !pathFicheros.exists() ) {
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");				
			}
			if ( !pathFicheros.isDirectory() ) {
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");				
			}
			
			/* hacemos el listado de los ficheros PDF de la ruta */
			FileFilterPDF filtroPDF = new FileFilterPDF();
			List<String> arrayNombreFicheros = FileSystemUtils.listDirectoryFileFilter(pathFicheros, filtroPDF);
						
			Iterator<String> itNombreFicheros = arrayNombreFicheros.iterator();
            while(itNombreFicheros.hasNext()){
                String nombreFichero = itNombreFicheros.next();
                MPPdfFile mpPdfFile = new MPPdfFile();
                mpPdfFile.setFileName(nombreFichero);
				
                try {
                	
                   String rutaFicheroPDF = pathFicherosPDF + System.getProperty(FILE_SEPARATOR) + nombreFichero;
                   // The input object is changed for each file so that analizarPDF reads that
                   // file. The folder is put back after the loop.
                   mpPartitionPdfPage.setPathFicheroPDF(rutaFicheroPDF);
                   
                   ListPdfPageET listPdfPageETDoc = null;
                                 
					// Each file is fully re-validated and re-parsed by analizarPDF, including the
					// regex checks already made above.
					listPdfPageETDoc = analizarPDF(partitionPdfPageET);
	                    					
					List<MPPdfPage> arrayAnalisisPaginas = listPdfPageETDoc.getPdfPageET();
					mpPdfFile.setNumPaginas(listPdfPageETDoc.getPdfPageET().size());
					
					mpPdfFile = procesarAnalisisPaginasFichero(mpPdfFile, arrayAnalisisPaginas);
                               
                } catch (BoException boe) {
                    LOGGER.log(Level.SEVERE, "PdfFacadeImple -> itNombreFicheros.hasNext()", boe);
                    if (boe.getError().equals("BO_00033 | El documento no es un documento PDF válido")) {
                    	mpPdfFile.setError(true);
                    	mpPdfFile.setTipoError(ERROR_FILE_NOT_PDF);
                    } else if (boe.getError().equals("BO_00034 | El password no es correcto para el documento")) {
                    	mpPdfFile.setError(true);
                    	mpPdfFile.setTipoError(ERROR_FILE_CONTRASENYA_INCORRECT);
                    }else{
                    	mpPdfFile.setError(true);
                    	mpPdfFile.setTipoError(ERROR_FILE_ANALYZER);
                    }
                    
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "PdfFacadeImple -> itNombreFicheros.hasNext()", e);
                    mpPdfFile.setError(true);
                	mpPdfFile.setTipoError(ERROR_FILE_ANALYZER);

                }
                // Every listed file gets an entry, in listing order, whether it succeeded or
                // failed. renombrarPDF later depends on this order matching the folder listing.
                listPdfFileETResult.getPdfFileET().add(mpPdfFile);
            }
            mpPartitionPdfPage.setPathFicheroPDF(pathFicherosPDF);
			
			LOGGER.fine("PdfFacadeImpl.analizarPathFicheros -> end ==========================");
			
		} catch (BoException boe) {
			
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.analizarPDF BoException", boe);
			
			throw boe;
			
		} catch (Exception e) { 
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.analizarPathFicheros Exception", e);
			throw new BoException("BO_00035 | Se ha producido un error en el renombrador al analizar la página", e);
		}

		return listPdfFileETResult;
	}
	
	
	/**
	 * Builds the file-level result from its page results and returns the same object it received.
	 */
	private MPPdfFile procesarAnalisisPaginasFichero(MPPdfFile mpPdfFile, List<MPPdfPage> arrayAnalisisPaginas) {
		
		// A set keeps each document once per file, however many pages repeat it. Its order is not
		// that of the pages.
		Set<String> setDocumentos = new HashSet<String>(); // Hay que coger solo un valor para cada documento
		String tipoErrorPagina = null;
		String tipoErrorFichero = null;
		boolean hayPaginasOK = false;
		
		// Recorremos las páginas de cada analisis para coger los documentos que haya en cada página del fichero
		for(int i=0;i<arrayAnalisisPaginas.size();i++){
			
			MPPdfPage paginaAnalizada = arrayAnalisisPaginas.get(i);
			
			if(!paginaAnalizada.isError()){
								
				List<String> documentosPagina = paginaAnalizada.getDocumentos(); 
				for(int j=0;j<documentosPagina.size();j++){
					String documento = documentosPagina.get(j);
					setDocumentos.add(documento);
				}
				
				hayPaginasOK = true;
				
			}else{
				// The first page error sets the type. A later page with a different type marks the
				// file as having several kinds of page error. Further pages with the same type
				// change nothing.
				if(tipoErrorPagina==null){
					tipoErrorPagina = paginaAnalizada.getTipoError();
				}else if(tipoErrorFichero==null && !paginaAnalizada.getTipoError().equals(tipoErrorPagina)){
					tipoErrorFichero = ERROR_FILE_VARIOUS_ERROR_PAGE;//ERROR por varios tipos de error en distintas páginas
				}
			}
		}
				
		// One good page is enough for the file to count as correct. Page errors are then ignored,
		// and the file carries the documents of its good pages.
		if(hayPaginasOK){
			// Montamos los documentos del fichero en la mpPdfFile si hay alguna página buena
			mpPdfFile.getDocumentos().addAll(setDocumentos);											
			mpPdfFile.setError(false);
		}else{
			
			if(tipoErrorFichero!=null){
				// gestionamos el tipo de error del fichero por varios tipos de error en distintas páginas del fichero (ERROR_FILE_VARIOUS_ERROR_PAGE)
				mpPdfFile.setError(true);
				mpPdfFile.setTipoError(tipoErrorFichero);
			
			}else{
				// gestionamos el tipo de error del fichero
				mpPdfFile.setError(true);
				
				if(ERROR_MATCH_NUM_DOCUMENTO.equals(tipoErrorPagina)){
					mpPdfFile.setTipoError(ERROR_FILE_MATCH_NUM_DOCUMENTO);
				}else if(ERROR_PAGE_NO_TEXT.equals(tipoErrorPagina)){
					mpPdfFile.setTipoError(ERROR_FILE_NOT_TEXT);
				}else{
					// Reached when every page failed with a type other than the two known ones.
					mpPdfFile.setTipoError(ERROR_FILE_VARIOUS_ERROR_PAGE); //ERROR por varios tipos de error en distintas páginas
				}
			}
		}
		
		return mpPdfFile;
		
	}
	
	
	@Override
	public PartitionPdfPageETDocument renombrarFicheros(PartitionPdfPageETDocument partitionPdfPageETDoc) throws BoException{

		PartitionPdfPageETDocument partitionPdfPageETDocResult = null;
		
		try {
			LOGGER.fine("PdfFacadeImpl.renombrarFicheros -> start ==========================");
			partitionPdfPageETDocResult = renombrarPDF(partitionPdfPageETDoc);
			LOGGER.fine("PdfFacadeImpl.renombrarFicheros -> end ==========================");
			
		} catch (BoException boe) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.renombrarFicherosBoException", boe);
		
			String codigo = boe.getError();
			// Parameter errors are reported as the generic failure code. Known rename codes are
			// rethrown unchanged.
			if ("BO_00030 | Parametro de llamada/salida erróneo ".equals(codigo)) {					
				throw new BoException("BO_00000 | Fallo genérico.", boe);
			}else if ("BO_00035 | Se ha producido un error en el renombrador al analizar la página".equals(codigo)) {					
				throw new BoException("BO_00035 | Se ha producido un error en el renombrador al analizar la página", boe);
			}else if ("BO_00039 | Se ha producido un error en el renombrador al renombrar los ficheros".equals(codigo)) {					
				throw new BoException("BO_00039 | Se ha producido un error en el renombrador al renombrar los ficheros", boe);
							
			}else if ("BO_00037 | El documento no es un documento PDF válido".equals(codigo)) {					
				throw new BoException("BO_00037 | El documento no es un documento PDF válido", boe);
			}else if ("BO_00038 | El password no es correcto para el documento".equals(codigo)) {					
				throw new BoException("BO_00038 | El password no es correcto para el documento", boe);
			}									
			throw boe;
			
		} catch (Exception e) { 
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.renombrarFicheros Exception", e);
			throw new BoException("BO_00000 | Fallo genérico.", e);
		}
		
		return partitionPdfPageETDocResult;
	}
	
	
	/**
	 * @throws BoException 
	 * 
	*/
	public PartitionPdfPageETDocument renombrarPDF( PartitionPdfPageETDocument partitionPdfPageETDoc ) throws BoException
	{
		int numDocumentosRenombrados = 0;
		PdfReader pdfReaderAnalisis = null;
				
		try {
						
			LOGGER.fine("PdfFacadeImpl.renombrarPDF -> start ==========================");
						
			if ( partitionPdfPageETDoc == null ) {
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
						
			MPPartitionPdfPage mpPartitionPdfPage = partitionPdfPageETDoc.getPartitionPdfPageET();
						
			if ( !ETUtils.isFilled(mpPartitionPdfPage.getPathFicheroPDF()) ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
						
			if ( !ETUtils.isFilled(mpPartitionPdfPage.getPathParticion()) ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo ");
			}
			
			if( (partitionPdfPageETDoc.getTipoParticionado()==0) && (!ETUtils.isFilled(mpPartitionPdfPage.getTituloBase())) ){
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo "); //"Error en parámetro de llamada/salida erróneos"
			}
						
			List<MPPdfFile> arrayFicherosAnalisis = mpPartitionPdfPage.getListFiles();
						
			if( arrayFicherosAnalisis.isEmpty() ){
				LOGGER.fine("PdfFacadeImpl.renombrarPDF -> La lista de ficheros del analisis esta vacia");
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo "); //Error en parámetro de llamada/salida erróneos
			}
					 		
			String pathOrigen = mpPartitionPdfPage.getPathFicheroPDF();
			String pathDestino = mpPartitionPdfPage.getPathParticion();
			String passwordFicheroPDF = mpPartitionPdfPage.getPasswordFicheroPDF();
			String tituloBase = mpPartitionPdfPage.getTituloBase();
			
			/** ruta de los ficheros a renombrar */
			File pathFicheros = new File(pathOrigen);
			if ( !pathFicheros.exists() ) {
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo "); //Error en parámetro de llamada/salida erróneos				
			}
			/** ruta donde se van a generar los ficheros renombrados */
			File pathDestinoFicheros = new File(pathDestino);
			// Both source and destination must exist and be directories before any file is read or
			// copied.
			if ( !pathDestinoFicheros.exists() ) {
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo "); //Error en parámetro de llamada/salida erróneos				
			}
			
			if ( !pathFicheros.isDirectory() ) {
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo "); //Error en parámetro de llamada/salida erróneos				
			}
			
			if ( !pathDestinoFicheros.isDirectory() ) {
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo "); //Error en parámetro de llamada/salida erróneos				
			}
			

			/* hacemos el listado de los ficheros PDF de la ruta origen */
			FileFilterPDF filtroPDF = new FileFilterPDF();
			List<String> arrayNombreFicheros = FileSystemUtils.listDirectoryFileFilter(pathFicheros, filtroPDF);
			
			// El analisis y el listado se emparejan por posicion, asi que deben tener el mismo tamaño
			if( arrayFicherosAnalisis.size() != arrayNombreFicheros.size() ){
				LOGGER.fine("PdfFacadeImpl.renombrarPDF -> El numero de ficheros de la ruta origen NO coincide con el numero de ficheros que indica el analisis");
				throw new BoException("BO_00030 | Parametro de llamada/salida erróneo "); //Error en parámetro de llamada/salida erróneos
			}
									
			Map<String, Integer> mapDocumentos = new HashMap<String, Integer>();// Control con el número de repeticiones
			Map<String, Integer> mapDocumentosSecuenciales = new HashMap<String, Integer>();// Control para coger el secuencial en la repetición
			Set<String> setExclusions = new HashSet<String>(); // No lo utilizaremos pero hay que crearlo porque es parametro en el metodo
			MPPdfFile analisisFichero;
			String nombreFichero;
			
			// Comprobamos que cada fichero contiene su documento y contamos las repeticiones
			for (int i = 0; i < arrayFicherosAnalisis.size(); i++) {
				
				/** i es la posicion del nombre y del fichero pdf para que coincidan */
				analisisFichero = arrayFicherosAnalisis.get(i);
				nombreFichero = arrayNombreFicheros.get(i);
				
				LOGGER.fine("PdfFacadeImpl.renombrarPDF -> nombreFichero: " + nombreFichero);
				
				if(!analisisFichero.isError()){						
					List<String> arrayDocumentosAnalisisFichero = analisisFichero.getDocumentos();																
					// Renaming needs exactly one document per non-error file, and throws
					// otherwise.
					comprobamosDocumentoPorFichero(arrayDocumentosAnalisisFichero);
				
					String numDocumentoAnalisisFichero = arrayDocumentosAnalisisFichero.get(0);
					String pathFicheroPDF = pathOrigen + System.getProperty(FILE_SEPARATOR) + nombreFichero;
					pdfReaderAnalisis = comprobamosPasswordFicheroPdf(passwordFicheroPDF, pathFicheroPDF);	
					int numeroPaginasFichero = pdfReaderAnalisis.getNumberOfPages();				
								
					/* metodo que confirma que el documento se encuentra o ERROR_MATCH_NUM_DOCUMENTO */
					boolean documentoEncontrado = false;
					// The search starts at page 1 because iText pages are 1-based.
					int j = 1;
					documentoEncontrado = analizamosPaginasDocumento(pdfReaderAnalisis, passwordFicheroPDF, setExclusions, numDocumentoAnalisisFichero, pathFicheroPDF, numeroPaginasFichero, documentoEncontrado, j);
					pdfReaderAnalisis.close();
					
					/** lo meto en el map para luego saber cuantas veces esta en el fichero y como darle nombre con secuencia */
					compruebaDocumentoEncontrado(mapDocumentos, numDocumentoAnalisisFichero, documentoEncontrado);
	
				}															
			}
			
			/** por si hay error del tipo que fuere en algoritmo renombrado */
			try {
				numDocumentosRenombrados = recorrerListaFicheros(partitionPdfPageETDoc, numDocumentosRenombrados, arrayFicherosAnalisis, pathOrigen, pathDestino, tituloBase, arrayNombreFicheros, mapDocumentos, mapDocumentosSecuenciales);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "PdfFacadeImpl.renombrarPDF Exception", e);
				throw new BoException("BO_00035 | Se ha producido un error en el renombrador al analizar la página", e);
			}
	
			// Every listed file, including error files, is counted once as renamed, so this equals
			// the listing size unless the copy loop stopped early.
			if(numDocumentosRenombrados != arrayNombreFicheros.size()){
				LOGGER.fine("El numero de paginas generadas NO es igual al numero de paginas del pdf");
				throw new BoException("BO_00039 | Se ha producido un error en el renombrador al renombrar los ficheros");
			}
			
			// numero de pdf generados
			partitionPdfPageETDoc.getPartitionPdfPageET().setNumPaginasGeneradas(numDocumentosRenombrados);
						
			LOGGER.fine("PdfFacadeImpl.renombrarPDF -> end ==========================");
			
		} catch (BoException boe) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.renombrarPDF BoException", boe);
			throw boe;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "PdfFacadeImpl.renombrarPDF Exception", e);
			throw new BoException("BO_00039 | Se ha producido un error en el renombrador al renombrar los ficheros", e);
		}
		
		return partitionPdfPageETDoc;
	}

	/**
	 * metodo que confirma que el documento se encuentra o ERROR_MATCH_NUM_DOCUMENTO
	 * 
	 * @param mapDocumentos
	 *            map de documentos a documento suyo
	 * @param numDocumentoAnalisisFichero
	 *            de tipo string que guarda cada documento (key inicial)
	 * @param documentoEncontrado
	 *            constante boolean que guarda el valor si se ha encontrado el documento
	 * @throws BoException
	 */
	private void compruebaDocumentoEncontrado(Map<String, Integer> mapDocumentos,
			String numDocumentoAnalisisFichero, boolean documentoEncontrado)
			throws BoException {
		if(documentoEncontrado){
			// Metemos el documento en el mapa de documentos
			addDocumentoMapDocumentosPdf(mapDocumentos, numDocumentoAnalisisFichero);									
		}else{
			// lanzas excepcion en el listado
			throw new BoException("BO_00030 | Parametro de llamada/salida erróneo "); //Error en parámetro de llamada/salida erróneos					
		}
	}

	/**
	 * Se analizan todas las paginas del documento para ver si este se encuentra
	 * 
	 * @param pdfReaderAnalisis
	 *            para formato de documento PDF
	 * @param passwordFicheroPDF
	 *            para contraseña a posteriori
	 * @param setExclusions
	 *            definicion de exclusiones
	 * @param numDocumentoAnalisisFichero
	 *            para saber que numero lo tenemos en cada fichero
	 * @param pathFicheroPDF
	 *            ruta del PDF a procesar
	 * @param numeroPaginasFichero
	 *            para recorrer las paginas a analizar
	 * @param documentoEncontrado
	 *            constante boolean que guarda el valor si se ha encontrado el documento
	 * @param j
	 *            pagina desde la que se empieza el analisis
	 * @return true si se ha encontrado el documento
	 * @throws BoException
	 */
	private boolean analizamosPaginasDocumento(PdfReader pdfReaderAnalisis,
			String passwordFicheroPDF, Set<String> setExclusions,
			String numDocumentoAnalisisFichero, String pathFicheroPDF,
			int numeroPaginasFichero, boolean documentoEncontrado, int j)
			throws BoException {
		/** empiezo analisis por pagina si el documento esta o no */
		for(;j<=numeroPaginasFichero&&!documentoEncontrado;j++){
			ArrayList<String> analisisPaginaFichero = pdfPageAnalyzer(pathFicheroPDF, passwordFicheroPDF, j, numDocumentoAnalisisFichero, setExclusions, pdfReaderAnalisis, true);
			Iterator<String> itAnalisisPaginaFichero = analisisPaginaFichero.iterator(); 
			while(itAnalisisPaginaFichero.hasNext()){
				// Si se encuentra el numero de documento true y salimos
				if ((itAnalisisPaginaFichero.next()).equals(numDocumentoAnalisisFichero)){
					documentoEncontrado = true;
				}
			}
		}
		return documentoEncontrado;
	}

	/**
	 * @param passwordFicheroPDF
	 *            password del PDF, puede ser vacio
	 * @param pathFicheroPDF
	 *            ruta del fichero a leer
	 * @return pdfReaderAnalisis para posteriormente revisar cada paginas
	 * @throws IOException
	 */
	private PdfReader comprobamosPasswordFicheroPdf(String passwordFicheroPDF,
			String pathFicheroPDF) throws IOException {
		PdfReader pdfReaderAnalisis;
		if ( (passwordFicheroPDF!=null) && (!"".equals(passwordFicheroPDF)) ){
			pdfReaderAnalisis = new PdfReader(pathFicheroPDF, passwordFicheroPDF.getBytes());
		} else {
			pdfReaderAnalisis = new PdfReader(pathFicheroPDF);									
		}
		return pdfReaderAnalisis;
	}

	/**
	 * @param arrayDocumentosAnalisisFichero
	 * @throws BoException
	 */
	private void comprobamosDocumentoPorFichero(
			List<String> arrayDocumentosAnalisisFichero) throws BoException {
		if(arrayDocumentosAnalisisFichero.size() != 1){
			LOGGER.fine("PdfFacadeImpl.renombrarPDF -> Hay mas de un documento por fichero");
			throw new BoException("BO_00030 | Parametro de llamada/salida erróneo "); //Error en parámetro de llamada/salida erróneos
		}
	}

	/**
	 * Ciclo para poder hacer renombrado con copia del pdf original al nombre que debe de tener
	 * 
	 * @param partitionPdfPageETDoc
	 *            documento en partition
	 * @param numDocumentosRenombrados
	 *            numero de documentos renombrados
	 * @param arrayFicherosAnalisis
	 *            array con los ficheros que hemos analizado
	 * @param pathOrigen
	 *            constante con la ruta de origen, desde donde cogeremos los ficheros pdf
	 * @param pathDestino
	 *            constante con la ruta de destino, donde copiaremos los ficheros
	 * @param tituloBase
	 *            con el titulo base
	 * @param arrayNombreFicheros
	 *            con el nombre original de cada fichero
	 * @param mapDocumentos
	 *            map con el documento como clave
	 * @param mapDocumentosSecuenciales
	 *            map con el documento como clave y incremento del mismo documento
	 * @return numero de documentos renombrados
	 * @throws UtilsException
	 */
	private int recorrerListaFicheros(
			PartitionPdfPageETDocument partitionPdfPageETDoc,
			int numDocumentosRenombrados,
			List<MPPdfFile> arrayFicherosAnalisis, String pathOrigen,
			String pathDestino, String tituloBase,
			List<String> arrayNombreFicheros,
			Map<String, Integer> mapDocumentos,
			Map<String, Integer> mapDocumentosSecuenciales)
			throws UtilsException {
		MPPdfFile analisisFichero;
		String ficheroRenombrado;
		
		for (int i = 0; i < arrayFicherosAnalisis.size(); i++) {
			
			analisisFichero = arrayFicherosAnalisis.get(i);
			ficheroRenombrado = "";
			
			// caso de particionado dinamico, fichero por fichero
			if( partitionPdfPageETDoc.getTipoParticionado()==1 ){
				tituloBase = analisisFichero.getFileName().split("[.]")[0];				
			}
			
			if(!analisisFichero.isError()){
				ficheroRenombrado = getRenameFileName(pathDestino, analisisFichero.getDocumentos().get(0), mapDocumentos, mapDocumentosSecuenciales, tituloBase, analisisFichero.getFileName(), arrayNombreFicheros.size(), false);						
			}else{
				ficheroRenombrado = getRenameFileName(pathDestino, null, null, null, null, analisisFichero.getFileName(), arrayNombreFicheros.size(), true);
			}
			
			/** creacion de nuevo fichero sin borrar el original y manteniendo formato como copia **/
			String carpetaOrigen = pathOrigen + System.getProperty(FILE_SEPARATOR);
			String carpetaDestino = pathDestino + System.getProperty(FILE_SEPARATOR);
			// The source name comes from the analysis input and the target name from the document
			// found in it. Both are checked against their folders before anything is copied.
			comprobarRutaEnCarpeta(carpetaOrigen, carpetaOrigen + analisisFichero.getFileName());
			comprobarRutaEnCarpeta(carpetaDestino, carpetaDestino + ficheroRenombrado);
			FileSystemUtils.copiarFichero(carpetaOrigen, carpetaDestino, analisisFichero.getFileName(), ficheroRenombrado);
			
			// Copies are made into the destination folder, and the originals in the source folder
			// are left in place.
			numDocumentosRenombrados++;
		}
		return numDocumentosRenombrados;
	}
	
	
	/**
	 * Comprueba que la ruta indicada queda dentro de la carpeta indicada.
	 * 
	 * @param carpeta carpeta base
	 * @param ruta ruta completa del fichero
	 */
	private static void comprobarRutaEnCarpeta(String carpeta, String ruta) {
		// Both paths are made absolute and normalized so that ".." segments are resolved before
		// the prefix test. For example "out/../x.pdf" normalizes to a sibling of "out" and is
		// rejected. Equality is rejected too, so the folder itself can never be the target file.
		Path base = Paths.get(carpeta).toAbsolutePath().normalize();
		Path destino = Paths.get(ruta).toAbsolutePath().normalize();
		// Path.startsWith compares whole name elements, not characters, so "/data/out2/f.pdf" does
		// not count as inside "/data/out".
		if (!destino.startsWith(base) || destino.equals(base)) {
			throw new IllegalArgumentException("Ruta fuera de la carpeta: " + ruta);
		}
	}
	
	private static String getRenameFileName(String pathDestino, String numDocumento, Map<String, Integer> mapDocumentos, Map<String, Integer> mapDocumentosSecuenciales, String tituloBase, String nombreFichero, int numTotalFicheros, boolean isErrorFile) {

		StringBuilder sbRenameFileName = new StringBuilder();
		int numTotalFicherosLength = String.valueOf(numTotalFicheros).length();
		
		if(!isErrorFile){
			String numDocumentoFormateado = getNumDocumentoFormateado(numDocumento);
			sbRenameFileName.append(numDocumentoFormateado);
			sbRenameFileName.append("_");
			// Every non-error file's document must already be counted in mapDocumentos, because
			// unboxing a missing entry throws.
			int numVecesDocumento = mapDocumentos.get(numDocumento);
			 
			// Si hay más de un documento:
			if (numVecesDocumento > 1) {
				int numSecuencial = addDocumentoMapDocumentosPdfConSecuencial(mapDocumentosSecuenciales, numDocumento);
				int numSecuencialLength = String.valueOf(numSecuencial).length(); 
				int numCeros = numTotalFicherosLength - numSecuencialLength;
				for (int i = 1; i <= numCeros; i++) {
					sbRenameFileName.append("0");
				}
				sbRenameFileName.append(numSecuencial);
				sbRenameFileName.append("-");
			}
			
			if (ETUtils.isFilled(tituloBase)) {
				sbRenameFileName.append(tituloBase);
			}
			
			sbRenameFileName.append(".pdf");
		}else{
			// Files flagged as errors keep their original name behind the "ERROR-" prefix, so the
			// extension is kept as is.
			sbRenameFileName.append(ERROR_FILE);
			sbRenameFileName.append("-");
			sbRenameFileName.append(nombreFichero);
		}		
		
		return sbRenameFileName.toString();
		
	}
	
}
