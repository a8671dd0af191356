/*
 * Integration tests that drive EnvioFacade against service servers started once per class by
 * PruebasEnvio.arrancar, after which a single login yields the Sender that every test shares. The
 * tests cover four areas: copying documents into a work folder, splitting documents into zipped
 * parts with an index and a log, uploading those parts over SFTP and the Metabox and broadcast
 * packages, and the advanced sends made through the web service. Results are read back by opening
 * the zips and parsing their XML, the service's datos.xml and the SFTP inbox folders under
 * CARPETA, all with the DOM helpers at the end of the class. Static state is shared across tests:
 * servidores and sender are set in arrancar, and one test switches the DatosAutenticacion
 * singleton to another emisor and restores it in a finally block.
 */
package com.ixvovel.mp08e.bo.envio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.model.DatosAutenticacion;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.EnvioMetabox;
import com.ixvovel.mp08e.model.Material;
import com.ixvovel.mp08e.model.RelaSenderMaterial;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.model.Suscriptor;
import com.ixvovel.mp08e.model.UsuarioMetabox;
import com.ixvovel.mp08e.model.beans.DocumentoEnvioBean;
import com.ixvovel.mp08e.model.beans.FirmanteBean;
import com.ixvovel.mp08e.model.beans.NuevoEnvioAvanzadoBean;
import com.ixvovel.mp08e.model.beans.ServiceResponseBean;
import com.ixvovel.mp08e.schemas.metapostaet.MPAplicacionPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPDocumentoPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPFtpFiles;
import com.ixvovel.mp08e.schemas.metapostaet.MPListDocumentoPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPNuevoEnvioPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPPathEnvio;
import com.ixvovel.mp08e.stubs.ixvovel.ServidoresIxvovel;
import com.ixvovel.mp08e.utils.ETUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Los documentos al directorio de trabajo, los paquetes (índice, log y zip; Metabox y
 * difusión), su subida por SFTP y los envíos avanzados por servicio web, contra los servidores del
 * servicio (stand-in de stubs/servers).
 */
class EnvioFacadeTest {

	/**
	 * Folder handed to PruebasEnvio.arrancar; the tests later read the service's datos.xml from it
	 * and resolve the SFTP inbox folders under it through PruebasEnvio.sftp.
	 */
	private static final Path CARPETA = Paths.get("ixvovel-envio");

	/**
	 * Set in arrancar and stopped in parar, so every test in the class runs against the same
	 * servers.
	 */
	private static ServidoresIxvovel servidores;

	/**
	 * Result of the login in arrancar; aplicacion builds the configuration from it and
	 * envioAvanzado derives the material id from its id.
	 */
	private static Sender sender;

	/**
	 * Taken from the factory's singleton; JUnit creates a new test instance per test by default,
	 * so this field is read again for each test.
	 */
	private final EnvioFacade facade = EnvioFacadeFactory.getInstance().getEnvioFacade();

	@BeforeAll
	static void arrancar() throws Exception {
		// The servers are started before the login, which runs against them.
		servidores = PruebasEnvio.arrancar(CARPETA);
		sender = PruebasEnvio.login(PruebasEnvio.OID, "12345678Z", "Clave.1234");
	}

	@AfterAll
	static void parar() throws Exception {
		// Stops the servers only after every test in the class has run.
		servidores.parar();
	}

	@Test
	void copiaLosDocumentosAlDirectorioDeTrabajoYRechazaUnNombreQueSaleDeEl() throws Exception {
		// instalación nueva: sin ./assets
		FileUtils.deleteDirectory(new File("assets"));
		// Destination "1" with two documents in the origin folder, one per subscriber.
		final MPNuevoEnvioPyme envio = nuevoEnvio(origen("a.pdf", "b.pdf"), "1", doc("a.pdf", "11111111H", "1"), doc("b.pdf", "22222222J", "1"));
		final String trabajo = trabajo();

		facade.copiarDocsEnWorkFolder(envio, trabajo, new EnvioDocumento());
		// Only the two PDFs must appear in the work folder, which shows that copying recreated
		// ./assets after it was deleted.
		assertEquals(List.of("a.pdf", "b.pdf"), nombres(Paths.get(trabajo)));

		// A name with "../" resolves outside the work folder, so the same envío is now expected to
		// fail.
		envio.getListDocumentoPymeET().getDocumentoPymeET().add(doc("../b.pdf", "22222222J", "1"));
		final String otro = trabajo();
		final BoException e = assertThrows(BoException.class, () -> facade.copiarDocsEnWorkFolder(envio, otro, new EnvioDocumento()));
		assertTrue(e.getMessage().startsWith("BO_00021"), e.getMessage());
		// The second work folder must not exist, so the bad name is rejected before anything is
		// created on disk.
		assertFalse(new File(otro).exists());
	}

	@Test
	void generaLasPartesDelPaqueteConSuIndiceYLogYLasSubePorSftp() throws Exception {
		// destinatarios "2": cada documento al suscrito y al remitente (CIF); dos documentos por parte
		final MPAplicacionPyme app = aplicacion(nuevoEnvio(origen("a.pdf", "b.pdf", "c d.pdf"), "2", doc("a.pdf", "11111111H", "1"),
				doc("b.pdf", "X1234567L", "3"), doc("c d.pdf", "22222222J", "1")));
		// preparar copies the documents and points the envío at the copy; generarPaquete then
		// reads from that work folder.
		final EnvioDocumento envio = facade.generarPaquete(app, preparar(app), "PDF");

		final Path local = Paths.get(app.getNuevoEnvioPymeET().getEnvioFtpET().getFTPLocalDirectory());
		// The package name is the last segment of the local directory that generarPaquete records
		// in EnvioFtpET.
		assertEquals(local.getFileName().toString(), envio.getPaquete().getNomPaquete());
		final List<String> partes = app.getNuevoEnvioPymeET().getListPaquetePymeET().getPaquetePymeET().stream().map(p -> p.getOidPaquete())
				.collect(Collectors.toList());
		// nuevoEnvio allows at most two documents per part, so three documents give two parts
		// named package plus a 1-based index.
		assertEquals(List.of(envio.getPaquete().getNomPaquete() + "1", envio.getPaquete().getNomPaquete() + "2"), partes);

		final Map<String, String> zip1 = zip(local.resolve(partes.get(0) + ".zip"));
		// The TreeMap in zip sorts entry names, so part 1 holds its index and the two documents
		// that fit within the limit of two.
		assertEquals(List.of(partes.get(0) + "_IDX.XML", "a.pdf", "b.pdf"), new ArrayList<>(zip1.keySet()));
		// With destinatarios "2" each document produces two index entries: one for its subscriber
		// and one for the sender document A48000011. indice renders the sender entry as "2:"
		// because it comes through send_Cif.
		assertEquals(List.of("1:11111111H:a.pdf", "2:A48000011:a.pdf", "3:X1234567L:b.pdf", "2:A48000011:b.pdf"),
				indice(zip1.get(partes.get(0) + "_IDX.XML")));
		final Map<String, String> zip2 = zip(local.resolve(partes.get(1) + ".zip"));
		// The space in "c d.pdf" is removed in both the index path and the zip entry name, so part
		// 2 refers to cd.pdf.
		assertEquals(List.of("1:22222222J:cd.pdf", "2:A48000011:cd.pdf"), indice(zip2.get(partes.get(1) + "_IDX.XML")));
		assertTrue(zip2.containsKey("cd.pdf"));
		// The log of part 2 holds one OK entry, whose send_ID is the part OID and whose publish
		// date is the one from nuevoEnvio with a midnight time appended.
		assertEquals(List.of(partes.get(1) + " 2026-01-15T00:00:00"), elementos(Files.readString(local.resolve(partes.get(1) + "_LOG.XML")),
				"mp0:MP_OK_DOC_TYPE", l -> texto(l, "mp0:send_ID") + " " + texto(l, "mp0:send_PublishDate")));

		// Uploads every part listed in FTPFilesET; each part contributes a zip and a log name.
		facade.enviarPaquete(app, null);
		final List<String> subidos = new ArrayList<>();
		for (final MPFtpFiles ficheros : app.getNuevoEnvioPymeET().getEnvioFtpET().getFTPFilesET()) {
			subidos.add(ficheros.getFTPZipFile());
			subidos.add(ficheros.getFTPLogFile());
		}
		for (final String subido : subidos) {
			// Each uploaded file must match its local copy byte for byte in the ediinbox folder of
			// user emisor1.
			assertTrue(FileUtils.contentEquals(local.resolve(subido).toFile(), PruebasEnvio.sftp(CARPETA, "emisor1", "ediinbox").resolve(subido).toFile()),
					subido);
		}
	}

	@Test
	void rechazaElPaqueteConDosDocumentosQueQuedanConElMismoNombre() throws Exception {
		// "nomina 1.pdf" y "nomina1.pdf" se limpian a "nomina1.pdf": ninguno sustituye al otro
		final MPAplicacionPyme app = aplicacion(nuevoEnvio(origen("nomina 1.pdf", "nomina1.pdf"), "1", doc("nomina 1.pdf", "11111111H", "1"),
				doc("nomina1.pdf", "22222222J", "1")));
		// The two original names differ, so copying to the work folder succeeds; the collision
		// only appears once generarPaquete cleans the names.
		final EnvioDocumento preparado = preparar(app);

		final BoException e = assertThrows(BoException.class, () -> facade.generarPaquete(app, preparado, "PDF"));
		// BO_00023 por el BO_00025 de un documento que no se puede mover
		assertTrue(e.getMessage().startsWith("BO_00023"), e.getMessage());
		// getThrowables walks the cause chain, so BO_00025 may sit at any depth below the BO_00023
		// that is thrown.
		assertTrue(Arrays.stream(ExceptionUtils.getThrowables(e)).anyMatch(t -> t.getMessage().startsWith("BO_00025")));
		// A failed generation leaves EnvioFtpET unset, so nothing is prepared for upload.
		assertNull(app.getNuevoEnvioPymeET().getEnvioFtpET());
	}

	@Test
	void generaYSubeElPaqueteMetaboxConElFicheroDeUsuarios() throws Exception {
		// A Metabox package carries no documents, so the path points at a folder name that is
		// never created and destinatarios is "0".
		final MPAplicacionPyme app = aplicacion(nuevoEnvio("sin-documentos", "0"));
		final EnvioMetabox envio = facade.generarPaqueteEnvioMetabox(app, new EnvioMetabox(),
				List.of(usuario(1, "11111111H", "Ane"), usuario(3, "X1234567L", "Maria")));
		assertTrue(envio.getFechaEnvio() != null);

		final String zip = envio.getNomPaquete() + ".zip";
		// A Metabox package yields exactly one FTP entry, the zip named after the package, and no
		// log file.
		assertEquals(List.of(zip), app.getNuevoEnvioPymeET().getEnvioFtpET().getFTPFilesET().stream().map(MPFtpFiles::getFTPZipFile).collect(Collectors.toList()));
		assertNull(app.getNuevoEnvioPymeET().getEnvioFtpET().getFTPFilesET().get(0).getFTPLogFile());
		// The user list travels inside the zip as an entry named package plus ".XML".
		final String usuarios = zip(Paths.get(app.getNuevoEnvioPymeET().getEnvioFtpET().getFTPLocalDirectory(), zip)).get(envio.getNomPaquete() + ".XML");
		// One send_UserMetaBoxType element per user, in the order of the list given to
		// generarPaqueteEnvioMetabox.
		assertEquals(List.of("1:11111111H:Ane", "3:X1234567L:Maria"), elementos(usuarios, "mp0:send_UserMetaBoxType",
				u -> texto(u, "mp0:TipoDocumentoIdentidad") + ":" + texto(u, "mp0:Documento") + ":" + texto(u, "mp0:Nombre")));

		facade.enviarPaquete(app, null);
		// Metabox packages go to the metaboxinbox folder rather than ediinbox.
		assertTrue(Files.exists(PruebasEnvio.sftp(CARPETA, "emisor1", "metaboxinbox").resolve(zip)));
	}

	@Test
	void generaElPaqueteDeDifusionConUnaEntradaPorSuscriptor() throws Exception {
		final String origen = origen("circular.pdf");
		// For broadcast the path points at the file itself, not at its folder, and the only
		// document has no subscriber.
		final MPNuevoEnvioPyme nuevo = nuevoEnvio(origen + File.separator + "circular.pdf", "0", doc("circular.pdf", null, null));
		final String trabajo = trabajo();
		facade.copiarDocDifusionEnWorkFolder(nuevo, trabajo, new EnvioDocumento());
		// The path is switched to the copied file so that generarPaqueteDifusion reads from the
		// work folder.
		nuevo.getPathEnvio().setPathFichero(trabajo + File.separator + "circular.pdf");
		final MPAplicacionPyme app = aplicacion(nuevo);

		final EnvioDocumento envio = facade.generarPaqueteDifusion(app, new EnvioDocumento(), "PDF",
				List.of(suscriptor("11111111H", 1), suscriptor("X1234567L", 3), suscriptor("B48000022", 2)));

		final String parte = envio.getPaquete().getNomPaquete() + "1";
		final Map<String, String> zip = zip(Paths.get(app.getNuevoEnvioPymeET().getEnvioFtpET().getFTPLocalDirectory(), parte + ".zip"));
		assertEquals(List.of(parte + "_IDX.XML", "circular.pdf"), new ArrayList<>(zip.keySet()));
		// The single file gets one index entry per subscriber, in list order. The part limit
		// counts documents, not entries, so three entries still fit in one part. The tipo-2
		// subscriber comes back through send_Cif.
		assertEquals(List.of("1:11111111H:circular.pdf", "3:X1234567L:circular.pdf", "2:B48000022:circular.pdf"), indice(zip.get(parte + "_IDX.XML")));
	}

	@Test
	void haceLosEnviosAvanzadosPorElServicioWeb() throws Exception {
		final NuevoEnvioAvanzadoBean bean = envioAvanzado();
		// All four operations reuse the same bean; the second and third calls differ only in the
		// boolean flag.
		final List<ServiceResponseBean> respuestas = List.of(facade.altaEnvioUsuarioDocumento(bean), facade.envioAvanzadoDocumento(bean, false),
				facade.envioAvanzadoDocumento(bean, true), facade.envioAvanzadoDocumentoAgrupado(bean));

		// "00" is the success code for each of the four responses.
		assertEquals(List.of("00", "00", "00", "00"), respuestas.stream().map(ServiceResponseBean::getCodigoRespuestaDeEjecucion).collect(Collectors.toList()));
		assertTrue(respuestas.get(0).getPassword() != null);
		// Only the grouped send reports EnvioAgrupado as "S".
		assertEquals("S", respuestas.get(3).getEnvioAgrupado());
		// el servicio registra cada operación con su OID nuevo
		assertEquals(List.of("4800010001.1 AltaEnvio contrato.pdf 0 0", "4800010001.2 Envio contrato 1 0", "4800010001.3 EnvioMultiple contrato 1 0",
				"4800010001.4 EnvioAgrupado contrato 0 1"), registrados());
		// cada envío lleva su firma, documento público, sello de custodia, carpeta y copia (el agrupado, sin documento público ni carpeta)
		final String destino = "FB S S Contratos 11111111H Copias";
		// The grouped send leaves documentoPublico and carpeta as empty attributes, which appear
		// as double spaces in the joined string.
		assertEquals(List.of(destino, destino, destino, "FB  S  11111111H Copias"), elementos(Files.readString(CARPETA.resolve("datos.xml")), "envio",
				e -> String.join(" ", e.getAttribute("tipoFirma"), e.getAttribute("documentoPublico"), e.getAttribute("selloCustodia"), e.getAttribute("carpeta"), e.getAttribute("copia"))));
		// el alta da de alta al destinatario con sus dos apellidos
		assertTrue(elementos(Files.readString(CARPETA.resolve("datos.xml")), "tercero", e -> e.getAttribute("doc") + " " + e.getAttribute("apellido2"))
				.contains("55555555K Garmendia"));
		// el alta no pide envío certificado
		assertEquals(Arrays.asList(null, "4800010001.2", "4800010001.3", "4800010001.4"),
				respuestas.stream().map(ServiceResponseBean::getOidEnvioCertificado).collect(Collectors.toList()));
		assertEquals("4800010001.4", respuestas.get(3).getOidEnvioAgrupado());
	}

	@Test
	void siElLoginDelServicioDeEnviosFallaDevuelveSuRespuestaYNoEnvia() throws Exception {
		// Counts the registrations made so far, so the test holds no matter which tests ran before
		// it.
		final int registrados = registrados().size();
		// un emisor sin envíos avanzados
		DatosAutenticacion.getInstance().setOidSender("4800020001");
		try {
			// "05" is the response this emisor gets back from the service's login, and it is
			// returned without any send being attempted.
			assertEquals("05", facade.envioAvanzadoDocumento(envioAvanzado(), false).getCodigoRespuestaDeEjecucion());
		} finally {
			// Restoring the shared OID in finally keeps later tests running as the logged emisor
			// even if the assertion fails.
			DatosAutenticacion.getInstance().setOidSender(PruebasEnvio.OID);
		}
		// An unchanged count shows that no operation reached the service after the failed login.
		assertEquals(registrados, registrados().size());
	}

	// ---------------------------------------------------------------- datos de las pruebas

	private static NuevoEnvioAvanzadoBean envioAvanzado() {
		final RelaSenderMaterial material = new RelaSenderMaterial();
		material.setMaterial(new Material());
		// The material id is built from the logged sender's id, so this helper needs arrancar to
		// have run.
		material.getMaterial().setId("CON-" + sender.getId());
		material.setTipoFirma("FB");
		material.setNumFirmas(1);
		material.setOrdenFirma(1);
		final NuevoEnvioAvanzadoBean bean = new NuevoEnvioAvanzadoBean();
		bean.setMaterial(material);
		bean.setNombre("Ane");
		bean.setPrimerApellido("Etxeberria");
		bean.setSegundoApellido("Garmendia");
		bean.setTipoIdentificacion("1");
		bean.setDocumentoIdentificacion("55555555K");
		bean.setEmail("ane@example.com");
		bean.setNombreDocumento("contrato.pdf");
		bean.setMimeTypeDocumento("application/pdf");
		bean.setContenidoDocumento("%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
		bean.setEnvioCertificado("S");
		bean.setTipoFirma("FB");
		bean.setDocumentoPublico("S");
		bean.setSelloCustodia("S");
		bean.setCarpetaIxvovel("Contratos");
		bean.setCarpetaIxvovelCopia("Copias");
		bean.setNifUsuarioCopia("11111111H");
		final FirmanteBean firmante = new FirmanteBean();
		firmante.setNumDocumentoFirmante("55555555K");
		// A single signer, which datos.xml reports as firmantes 1 for the single and multiple
		// sends.
		bean.getFirmantes().add(firmante);
		final DocumentoEnvioBean anexo = new DocumentoEnvioBean();
		anexo.setNombreDocumento("anexo.pdf");
		anexo.setContenidoDocumento(new byte[] { 1, 2, 3 });
		// A single secondary document, which datos.xml reports as secundarios 1 for the grouped
		// send.
		bean.getDocSecundarios().add(anexo);
		return bean;
	}

	/** Carpeta de origen con esos documentos (contenido: su nombre). */
	private static String origen(final String... nombres) throws Exception {
		// A nanoTime subfolder gives each call a fresh origin folder, so tests never share
		// documents.
		final Path origen = Files.createDirectories(Paths.get("envio-origen", Long.toString(System.nanoTime())));
		for (final String nombre : nombres) {
			// Each file holds its own name as text, so files differ in content and the SFTP
			// comparison can tell them apart.
			Files.writeString(origen.resolve(nombre), nombre);
		}
		return origen.toString();
	}

	/** Directorio de trabajo como los del programa: ./assets/tmp_package&lt;milisegundos&gt;. */
	private static String trabajo() throws InterruptedException {
		// The 2 ms pause guarantees that consecutive calls produce different millisecond suffixes
		// and hence different folders.
		Thread.sleep(2);
		return "." + File.separator + "assets" + File.separator + "tmp_package" + System.currentTimeMillis();
	}

	/** Copia los documentos al directorio de trabajo y apunta el envío a él. */
	private EnvioDocumento preparar(final MPAplicacionPyme app) throws Exception {
		final String trabajo = trabajo();
		final EnvioDocumento envio = facade.copiarDocsEnWorkFolder(app.getNuevoEnvioPymeET(), trabajo, new EnvioDocumento());
		// The envío is repointed at the work folder, which is where generarPaquete expects the
		// documents.
		app.getNuevoEnvioPymeET().getPathEnvio().setPathFichero(trabajo);
		return envio;
	}

	private static MPAplicacionPyme aplicacion(final MPNuevoEnvioPyme envio) {
		final MPAplicacionPyme app = new MPAplicacionPyme();
		// Builds the pyme configuration from the logged sender for each application.
		app.setConfiguracionPymeET(ETUtils.getInstance().getMPConfiguracionPyme(sender));
		app.setNuevoEnvioPymeET(envio);
		return app;
	}

	private static MPNuevoEnvioPyme nuevoEnvio(final String path, final String destinatarios, final MPDocumentoPyme... docs) {
		final MPNuevoEnvioPyme envio = new MPNuevoEnvioPyme();
		envio.setVersionPyme("1.0");
		envio.setEmisorOID(PruebasEnvio.OID);
		envio.setClaveEncriptado("K4800010001");
		envio.setSendPublishDate("2026-01-15");
		envio.setNotificacion(true);
		envio.setFirmado(Boolean.TRUE);
		envio.setDestinatarios(destinatarios);
		// The sender document with type "2" is the source of the extra index entries when
		// destinatarios is "2".
		envio.setDocumentoSender("A48000011");
		envio.setTipoDocumentoSender("2");
		envio.setMaterial(new MPNuevoEnvioPyme.Material());
		envio.getMaterial().setCodMaterial("EF");
		final MPNuevoEnvioPyme.ConfEnvio conf = new MPNuevoEnvioPyme.ConfEnvio();
		// A limit of two documents per part, which makes the three-document test produce two
		// parts.
		conf.setNumMaxDocPaq(BigInteger.valueOf(2));
		conf.setEndFileLog("_LOG.XML");
		conf.setEndFileZip(".zip");
		conf.setEndFileIndex("_IDX.XML");
		conf.setModoIntegracion("1");
		conf.setPrioridadDoc("1");
		conf.setTipoCompresion("ZIP");
		conf.setTipoDocumento("PDF");
		conf.setEsEnvioPackPyme(Boolean.TRUE);
		envio.setConfEnvio(conf);
		envio.setPathEnvio(new MPPathEnvio());
		envio.getPathEnvio().setPathFichero(path);
		envio.setListDocumentoPymeET(new MPListDocumentoPyme());
		envio.getListDocumentoPymeET().getDocumentoPymeET().addAll(List.of(docs));
		return envio;
	}

	private static MPDocumentoPyme doc(final String nombre, final String numero, final String tipo) {
		final MPDocumentoPyme doc = new MPDocumentoPyme();
		doc.setSusNombreDoc(nombre);
		doc.setSusDoc(numero);
		doc.setSusTipoDoc(tipo);
		return doc;
	}

	private static UsuarioMetabox usuario(final int tipo, final String numero, final String nombre) {
		final UsuarioMetabox usuario = new UsuarioMetabox();
		usuario.setTipoDocumento(tipo);
		usuario.setNumDocumento(numero);
		usuario.setNombre(nombre);
		return usuario;
	}

	private static Suscriptor suscriptor(final String numero, final int tipo) {
		final Suscriptor suscriptor = new Suscriptor();
		suscriptor.setNumDocumento(numero);
		suscriptor.setTipoDocumento(tipo);
		return suscriptor;
	}

	// ---------------------------------------------------------------- lectura de resultados

	/** Los envíos que el servicio ha registrado (su fichero de datos). */
	private static List<String> registrados() throws Exception {
		// Reads every envio element in document order. For a missing attribute, DOM getAttribute
		// returns an empty string rather than null.
		return elementos(Files.readString(CARPETA.resolve("datos.xml")), "envio", e -> e.getAttribute("oid") + " " + e.getAttribute("tipo") + " "
				+ e.getAttribute("nombreDocumento") + " " + e.getAttribute("firmantes") + " " + e.getAttribute("secundarios"));
	}

	private static List<String> nombres(final Path carpeta) throws Exception {
		try (var ficheros = Files.list(carpeta)) {
			// Files.list gives no order guarantee, so the names are sorted before the comparison.
			return ficheros.map(f -> f.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}

	/** Entradas del zip (ordenadas por nombre) con su texto. */
	private static Map<String, String> zip(final Path zip) throws Exception {
		// The TreeMap makes the entry order alphabetical, independent of the order inside the zip.
		final Map<String, String> entradas = new TreeMap<>();
		try (ZipFile fichero = new ZipFile(zip.toFile())) {
			for (final ZipEntry entrada : Collections.list(fichero.entries())) {
				entradas.put(entrada.getName(), new String(fichero.getInputStream(entrada).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entradas;
	}

	/** Cada documento del índice: tipo de documento de identidad (2 si CIF), número y fichero. */
	private static List<String> indice(final String xml) throws Exception {
		// An entry with send_Cif is printed as type 2 with that CIF; otherwise the entry uses its
		// own identity type and number.
		return elementos(xml, "mp0:Document", d -> (texto(d, "mp0:send_Cif") != null ? "2:" + texto(d, "mp0:send_Cif")
				: texto(d, "mp0:send_DocIdentType") + ":" + texto(d, "mp0:send_DocIdentNumber")) + ":" + texto(d, "mp0:send_DocFilePath"));
	}

	private static List<String> elementos(final String xml, final String nombre, final Function<Element, String> valor) throws Exception {
		// The default factory is not namespace-aware, so prefixed names such as "mp0:Document" are
		// matched literally as tag names.
		final NodeList nodos = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagName(nombre);
		final List<String> valores = new ArrayList<>();
		for (int i = 0; i < nodos.getLength(); i++) {
			valores.add(valor.apply((Element) nodos.item(i)));
		}
		return valores;
	}

	private static String texto(final Element elemento, final String nombre) {
		final NodeList nodos = elemento.getElementsByTagName(nombre);
		// Returns the text of the first matching descendant, or null when there is none; indice
		// relies on that null.
		return nodos.getLength() > 0 ? nodos.item(0).getTextContent() : null;
	}
}
