/*
 * Exports the emisor's local data to XML and imports it into an empty database in a child JVM,
 * whose working directory is separate, as a second installation would be. The child runs this
 * class's main, which logs in, imports and exports again. The two exports are then compared as
 * sets of rows after local identifiers are stripped. A second test checks that importar rejects
 * files by their name: a non-XML extension, or an XML file named after another emisor.
 */
package com.ixvovel.mp08e.bo.envio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvovel.mp08e.bo.configuracion.ConfiguracionFacade;
import com.ixvovel.mp08e.bo.configuracion.ConfiguracionFacadeFactory;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.utils.ImportExportUtils;
import com.ixvovel.mp08e.model.Agrupacion;
import com.ixvovel.mp08e.model.DocumentoIxvovel;
import com.ixvovel.mp08e.model.EnvioAvanzadoDocumento;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.EnvioMetabox;
import com.ixvovel.mp08e.model.EnviosAvanzados;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.model.UsuarioEnvio;
import com.ixvovel.mp08e.model.UsuarioMetabox;
import com.ixvovel.mp08e.stubs.ixvovel.ServidoresIxvovel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Exportación de los datos locales del emisor a XML e importación en una base de datos vacía
 * (otro proceso con otro directorio de trabajo, como otra instalación).
 */
class ImportExportTest {

	/**
	 * The emisor used for logins in both the parent and the child process, and as the prefix of
	 * the file name that the import accepts.
	 */
	private static final String OID = "4800020001";

	private static ServidoresIxvovel servidores;

	private static Sender sender;

	@BeforeAll
	static void arrancar() throws Exception {
		// This class uses its own server folder, so its service data stays separate.
		servidores = PruebasEnvio.arrancar(Paths.get("ixvovel-exportar"));
		sender = login();
	}

	@AfterAll
	static void parar() throws Exception {
		servidores.parar();
	}

	@Test
	void loImportadoEnUnaBaseVaciaSeExportaIgual() throws Exception {
		datos(sender);
		// The temporary directory is created under the working directory so that the export lands
		// next to the installation.
		final Path exportado = exportar(Files.createTempDirectory(Paths.get("."), "exportado"));
		// los materiales van sin su emisor: ni su contraseña SFTP ni su clave de cifrado
		assertFalse(Files.readString(exportado).contains("<sender>"));

		// otra instalación, con su base de datos vacía
		final Path instalacion = Files.createTempDirectory(Paths.get("."), "instalacion").toAbsolutePath();
		final Path reexportado = Files.createDirectory(instalacion.resolve("exportado"));
		// Starts a child JVM with the same Java home and classpath, running this class's main.
		// Both paths are passed as absolute paths so they stay valid from the child's working
		// directory.
		final Process proceso = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), ImportExportTest.class.getName(), exportado.toAbsolutePath().toString(), reexportado.toString())
				.directory(instalacion.toFile()).redirectErrorStream(true).redirectOutput(instalacion.resolve("salida.log").toFile()).start();
		// The child must exit with 0. The message supplier reads its combined output only when the
		// assertion fails.
		assertEquals(0, proceso.waitFor(), () -> leer(instalacion.resolve("salida.log")));

		// The row sets must match, so every row exported here must survive the import and the
		// second export.
		assertEquals(filas(exportado), filas(fichero(reexportado)));
	}

	@Test
	void soloImportaFicherosXmlDelEmisor() {
		// Each case pairs a file name with the suffix of the message key that importar must throw
		// for it.
		for (final String[] caso : new String[][] { { OID + "_export_1.txt", "noXml" }, { "4800010001_export_1.xml", "noSender" } }) {
			final BoException e = assertThrows(BoException.class, () -> ImportExportUtils.importar(new File(caso[0])));
			assertEquals("configGral.importar.error." + caso[1], e.getMessage());
		}
	}

	/**
	 * Las filas exportadas (cada elemento bajo la raíz) sin los identificadores locales (id, idRela,
	 * idSender, y el del emisor delante del documento del suscriptor), sin repetidas: la importación
	 * une las filas con la misma clave (agrupación por nombre, usuario Metabox por documento).
	 */
	private static Set<String> filas(final Path exportado) throws Exception {
		// Removes the local id elements through the backreference, then drops the leading sender
		// id and hyphen from idSuscriptor, which datos builds as id plus "-" plus document.
		final String xml = Files.readString(exportado).replaceAll("<(id|idRela|idSender)>[^<]*</\\1>", "").replaceAll("<idSuscriptor>-?\\d+-", "<idSuscriptor>");
		final Set<String> filas = new TreeSet<>();
		// Each lazy match runs from an opening tag to its own closing tag, so one row is captured
		// per element after the root. The TreeSet discards both order and duplicates.
		final Matcher fila = Pattern.compile("<(\\w+)>.*?</\\1>").matcher(xml.substring(xml.indexOf("<ixvovelDB>") + "<ixvovelDB>".length()));
		while (fila.find()) {
			filas.add(fila.group());
		}
		return filas;
	}

	private static String leer(final Path fichero) {
		try {
			return Files.readString(fichero);
		} catch (final IOException e) {
			// Returns the error text instead of throwing, so a failed read still gives a message
			// for the assertion.
			return e.toString();
		}
	}

	/** Otra instalación: login, importa el fichero y exporta a la carpeta. */
	public static void main(final String[] args) throws Exception {
		// The child logs in again because it is a separate process with its own session.
		login();
		ImportExportUtils.importar(new File(args[0]));
		exportar(Paths.get(args[1]));
	}

	private static Sender login() throws Exception {
		return PruebasEnvio.login(OID, "11223344B", "Clave.9999");
	}

	private static Path exportar(final Path carpeta) throws Exception {
		ImportExportUtils.exportar(carpeta.toString());
		return fichero(carpeta);
	}

	/** El fichero exportado en la carpeta. */
	private static Path fichero(final Path carpeta) throws Exception {
		try (var ficheros = Files.list(carpeta)) {
			// Takes the first entry, which assumes the folder holds only the export; get throws if
			// the folder is empty.
			return ficheros.findFirst().get();
		}
	}

	/** Materiales y suscriptores del servicio, y un registro de cada clase. */
	private static void datos(final Sender sender) throws Exception {
		final ConfiguracionFacade configuracion = ConfiguracionFacadeFactory.getInstance().getConfiguracionFacade();
		final EnvioFacade envios = EnvioFacadeFactory.getInstance().getEnvioFacade();
		// Loads materials and subscribers from the service; "00" confirms each load succeeded
		// before the rows are built.
		assertEquals("00", configuracion.getMaterialesIxvovel().getCodigoRespuestaDeEjecucion());
		assertEquals("00", configuracion.getSuscriptoresIxvovelWS().getCodigoRespuestaDeEjecucion());
		final Agrupacion agrupacion = new Agrupacion();
		agrupacion.setOidSender(OID);
		agrupacion.setNombre("Clientes");
		agrupacion.setActivo("S");
		// Saves the group and links every stored subscriber to the group that saveAgrupacion
		// returns.
		configuracion.saveRelaSuscriptorAgrupacion(configuracion.saveAgrupacion(agrupacion), configuracion.findSuscriptoresAll());

		final UsuarioMetabox usuario = new UsuarioMetabox();
		usuario.setIdSender(sender.getId());
		usuario.setTipoDocumento(1);
		usuario.setNumDocumento("11111111H");
		usuario.setNombre("Ane");
		usuario.setFechaNac(new Date(0));
		configuracion.saveUsuarioMetabox(usuario);

		final EnvioDocumento envio = new EnvioDocumento();
		envio.setIdSender(sender.getId());
		envio.setEstadoEnvio("R");
		envio.setFechaEntrega(new Date(1_600_000_000_000L));
		envio.setNomPaquete(OID + "20260115120000");
		envios.saveEnvioDocumentoPaquete(envio);
		final DocumentoIxvovel documento = new DocumentoIxvovel();
		documento.setEnvio(envio);
		documento.setNumIdentificacion("44444444A");
		envios.saveDocumentoIxvovel(documento);

		final EnvioMetabox metabox = new EnvioMetabox();
		metabox.setIdSender(sender.getId());
		metabox.setNomPaquete(OID + "20260115120001");
		metabox.setFechaEnvio(new Date(1_600_000_000_000L));
		metabox.setEstadoEnvio("A");
		final UsuarioEnvio usuarioEnvio = new UsuarioEnvio();
		usuarioEnvio.setNumDocumento("11111111H");
		usuarioEnvio.setCodigo("25");
		metabox.getListUsuariosMetabox().add(usuarioEnvio);
		envios.saveEnvioMetabox(metabox);

		final EnviosAvanzados avanzado = new EnviosAvanzados();
		avanzado.setIdSender(sender.getId());
		avanzado.setDocumentoIdentidad("44444444A");
		avanzado.setNombreDocumento("contrato.pdf");
		envios.saveNuevoEnvioAvanzadoUsuarioDoc(List.of(avanzado));
		final EnvioAvanzadoDocumento avanzadoDocumento = new EnvioAvanzadoDocumento();
		avanzadoDocumento.setIdSender(sender.getId());
		// The subscriber key is the sender id, a hyphen and the document, the form that filas
		// strips before comparing.
		avanzadoDocumento.setIdSuscriptor(sender.getId() + "-44444444A");
		avanzadoDocumento.setContador(1);
		envios.saveEnviosAvanzadosDocumento(List.of(avanzadoDocumento));
	}
}
