/*
 * Writes acknowledgement ZIPs into the stub SFTP folders and runs the package readers. It then
 * checks the status, delivery date and error codes they store on the matching sends. The class
 * starts the servers and logs in once, and keeps the sender for every send it creates. paquete
 * makes unique package names, so each test only meets its own sends. acuse and xml build each ZIP
 * with a reception XML, holding status, optional package error and delivery time, and a validation
 * XML holding one code per document.
 */
package com.ixvovel.mp08e.bo.envio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixvovel.mp08e.bo.utils.FTPIxvovelUtils;
import com.ixvovel.mp08e.dao.hbm.HibernateUtil;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.EnvioMetabox;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.stubs.ixvovel.ServidoresIxvovel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Los acuses (ACK) que el servicio deja en el SFTP (stand-in de stubs/servers) cambian el
 * estado y los errores de los envíos (PruebaACK, en ProgramasPruebaTest).
 */
class AcusesTest {

	/**
	 * Server working folder; the SFTP paths for the acknowledgements are resolved under it.
	 */
	private static final Path CARPETA = Paths.get("ixvovel-acuses");

	/** Hora de los paquetes de prueba (los OID llevan fecha y hora), distinta en cada uno */
	private static final AtomicLong HORA = new AtomicLong(System.currentTimeMillis() % 100_000_000L * 100_000L);

	/**
	 * Fixed delivery time set on the reception entry. It is a whole even number of seconds, so
	 * ZIP's two-second time precision keeps it exact for the comparison below.
	 */
	private static final long FECHA_REC = 1_600_000_000_000L;

	private static ServidoresIxvovel servidores;

	/**
	 * Sender returned by the class-wide login. Every send created here belongs to it.
	 */
	private static Sender sender;

	private final EnvioFacade facade = EnvioFacadeFactory.getInstance().getEnvioFacade();

	@BeforeAll
	static void arrancar() throws Exception {
		servidores = PruebasEnvio.arrancar(CARPETA);
		sender = PruebasEnvio.login(PruebasEnvio.OID, "87654321X", "Clave.5678");
	}

	@AfterAll
	static void parar() throws Exception {
		servidores.parar();
	}

	@Test
	void losAcusesDelSftpCambianElEstadoDeLosEnvios() throws Exception {
		final List<String> paquetes = List.of(paquete(), paquete(), paquete());
		paquetes.forEach(this::envioPendiente);
		// rechazado; con un documento con error (parte 10); recibido sin errores
		acuse("edioutbox", paquetes.get(0) + "1_ACK.zip", "ERROR", "E1", "00");
		// The part number sits between the package name and _ACK: here 10 instead of 1. Codes 00
		// and 12 go to doc1 and doc2.
		acuse("edioutbox", paquetes.get(1) + "10_ACK.zip", "OK", null, "00", "12");
		acuse("edioutbox", paquetes.get(2) + "1_ACK.zip", "OK", null, "00");

		final List<String> leidos = FTPIxvovelUtils.obtenerPaquetesACKIxvovel();

		assertEquals(List.of(paquetes.get(0) + "1_ACK.zip", paquetes.get(1) + "10_ACK.zip", paquetes.get(2) + "1_ACK.zip"),
				leidos.stream().sorted().collect(Collectors.toList()));
		// Rejected gives E, a document error gives A, and a clean reception gives R.
		assertEquals(List.of("E", "A", "R"), paquetes.stream().map(p -> envio(p).getEstadoEnvio()).collect(Collectors.toList()));
		assertEquals(FECHA_REC, envio(paquetes.get(2)).getFechaEntrega().getTime());
	}

	@Test
	void losAcusesCorporativosSeLeenSinCarpetaDeAcusesPrevia() throws Exception {
		// Removes the local acknowledgement folder, so the corporate reader must work without it
		// already existing.
		FileUtils.deleteDirectory(new File("assets/ACK_IXVOVEL"));
		final String paquete = paquete();
		envioPendiente(paquete);
		acuse("edioutbox", paquete + "10_ACK.zip", "OK", null, "00");

		assertEquals(List.of(paquete + "10_ACK.zip"), FTPIxvovelUtils.procesarEnviosCorporativoObtenerPaquetesACKIxvovel(List.of(sender)));
		assertEquals("R", envio(paquete).getEstadoEnvio());
	}

	@Test
	void losAcusesMetaboxCambianElEstadoYLosCodigosDeLosUsuarios() throws Exception {
		// instalación sin fila de configuración (proxy)
		HibernateUtil.ejecutarSinResultado(s -> s.createQuery("delete from Configuracion c where c.id = :id").setParameter("id", 0).executeUpdate());
		final String rechazado = paquete();
		final String conError = paquete();
		for (final String paquete : List.of(rechazado, conError)) {
			final EnvioMetabox envio = new EnvioMetabox();
			envio.setIdSender(sender.getId());
			envio.setNomPaquete(paquete);
			envio.setFechaEnvio(new Date());
			facade.saveEnvioMetabox(envio);
		}
		acuse("metaboxack", rechazado + "_ACKMB.ZIP", "ERROR", "E1");
		// doc1 is accepted with 00 and doc2 carries error 25; both codes end up on the send's
		// users.
		acuse("metaboxack", conError + "_ACKMB.ZIP", "OK", null, "00", "25");

		FTPIxvovelUtils.obtenerPaquetesACKMetabox();

		final EnvioMetabox uno = facade.findEnvioMetabox(rechazado);
		// The description is "Paquete " plus the package error code, as xml writes it.
		assertEquals("E Paquete E1", uno.getEstadoEnvio() + " " + uno.getDescError());
		final EnvioMetabox otro = facade.findEnvioMetabox(conError);
		assertEquals("A", otro.getEstadoEnvio());
		assertEquals(List.of("doc1:00", "doc2:25"),
				otro.getListUsuariosMetabox().stream().map(u -> u.getNumDocumento() + ":" + u.getCodigo()).collect(Collectors.toList()));
	}


	// ---------------------------------------------------------------- datos

	/** Nombre de un paquete del emisor: su OID, fecha y hora. */
	private static String paquete() {
		// Pads to 14 digits after the OID, and each call adds one. For example, a counter of
		// 1_234_500_000 gives "00001234500001".
		return PruebasEnvio.OID + String.format("%014d", HORA.incrementAndGet());
	}

	private void envioPendiente(final String paquete) {
		final EnvioDocumento envio = new EnvioDocumento();
		envio.setIdSender(sender.getId());
		// P marks a pending send, the state the acknowledgements replace.
		envio.setEstadoEnvio("P");
		envio.setNomPaquete(paquete);
		facade.saveEnvioDocumentoPaquete(envio);
	}

	private EnvioDocumento envio(final String paquete) {
		final EnvioDocumento filtro = new EnvioDocumento();
		filtro.setNomPaquete(paquete);
		final List<EnvioDocumento> envios = facade.findEnvioDocumentoPaquete(filtro);
		// Exactly one send per package name is expected. A duplicate would fail here instead of
		// giving an arbitrary match.
		assertEquals(1, envios.size());
		return envios.get(0);
	}

	/**
	 * Deja en la carpeta del SFTP del emisor un ACK: el XML de recepción (…REC.XML, con la fecha de
	 * entrega) con el estado y el error del paquete, y el de validación con el código de cada documento.
	 */
	private static void acuse(final String carpeta, final String nombre, final String estado, final String errorPaquete, final String... codigos)
			throws Exception {
		// Creates the sender's SFTP subfolder on first use, then resolves the file inside it.
		final Path destino = Files.createDirectories(PruebasEnvio.sftp(CARPETA, "emisor1", carpeta)).resolve(nombre);
		// Closing the stream writes the ZIP directory, so the file is only readable after this
		// block.
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(destino))) {
			final ZipEntry recepcion = new ZipEntry("ACK_REC.XML");
			recepcion.setTime(FECHA_REC);
			zip.putNextEntry(recepcion);
			zip.write(xml(estado, errorPaquete).getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("ACK_VAL.XML"));
			// The validation entry has an empty status and no package error, only the per-document
			// codes.
			zip.write(xml("", null, codigos).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String xml(final String estado, final String errorPaquete, final String... codigos) {
		final StringBuilder xml = new StringBuilder("<mp0:MP_ACK xmlns:mp0=\"urn:ixvovel:mp00D/schemas/mp00DIntegracionET\">");
		xml.append("<mp0:send_ReceptionStatus>").append(estado).append("</mp0:send_ReceptionStatus>");
		if (errorPaquete != null) {
			xml.append("<mp0:send_PackageError><mp0:send_ErrorCode>").append(errorPaquete).append("</mp0:send_ErrorCode><mp0:send_Error_Description>Paquete ")
					.append(errorPaquete).append("</mp0:send_Error_Description></mp0:send_PackageError>");
		}
		// Document references are doc1, doc2, … by position. Code 00 gets an empty description,
		// and any other code gets "Error " plus the code; for 12 that is "Error 12".
		for (int i = 0; i < codigos.length; i++) {
			xml.append("<mp0:send_ErrorCodes><mp0:send_ErrorCode>").append(codigos[i]).append("</mp0:send_ErrorCode><mp0:send_Error_Description>")
					.append("00".equals(codigos[i]) ? "" : "Error " + codigos[i]).append("</mp0:send_Error_Description><mp0:send_Doc_Ref_Sender>doc")
					.append(i + 1).append("</mp0:send_Doc_Ref_Sender></mp0:send_ErrorCodes>");
		}
		return xml.append("</mp0:MP_ACK>").toString();
	}
}
