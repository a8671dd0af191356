/*
 * Runs the main methods of the prueba programs in sequence in a single test, each on files written
 * where it reads them. Checks go through a handler on the "prueba" logger or, for the last
 * program, through captured standard output. Before each test it starts the PKI server, writes a
 * PKCS#12 store with the test signer under two aliases, sets the system properties named by
 * AlmacenWindowsMy to that file and password, and routes HTTP through a proxy on the PKI port.
 * After each test it clears the proxy properties and detaches the handler. Later steps rely on
 * earlier ones: the validation programs read copies of the time-stamping program's output.
 */
package prueba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.ixvovel.mp08e.stubs.mscapi.AlmacenWindowsMy;
import com.ixvovel.mp08e.stubs.pki.PkiPruebas;
import com.ixvovel.mp08e.stubs.pki.ServidorPki;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The prueba programs as the README runs them: each on the files it names, made here in the working
 * directory (on Linux "c:\Temp\17.xml" is a file name); the time-stamp host they name reached
 * through the JVM's proxy settings at the PKI stand-in; the Windows store (the stand-in provider)
 * holding the test PKI's signer under the aliases they name. What they log goes to {@link #registro}.
 */
class ProgramasPruebaTest {

	private static final String TEMP = "c:\\Temp\\";
	private static final char[] CLAVE = "clave".toCharArray();

	/**
	 * Holds the raw message of each record in arrival order; the assertions below index into it or
	 * compare it whole.
	 */
	private final List<String> registro = new CopyOnWriteArrayList<>();
	private final Logger prueba = Logger.getLogger("prueba");
	private final Handler manejador = new Handler() {
		@Override
		public void publish(LogRecord entrada) {
			// getMessage returns the unformatted message, without any parameter substitution.
			registro.add(entrada.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@BeforeEach
	void preparar() throws Exception {
		ServidorPki.getInstance().iniciar();
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		// Loading with nulls creates an empty store before the entries are added.
		almacen.load(null, null);
		for (String alias : new String[] { "(cmf_pj_sw_kpsc)_00000000T_00000000T",
				"SERIALNUMBER=92920000T, SN=FICTICIO ACTIVO, G=CIUDADANO, CN=CIUDADANO FICTICIO ACTIVO, DNQUALIFIER=-dni 92920000T, OU=Herritar ziurtagiria - Certificado de ciudadano, OU=Ziurtagiri onartua - Certificado reconocido, C=ES" }) {
			// Both aliases get the same key and chain, and CLAVE protects both the entries and the
			// file.
			almacen.setKeyEntry(alias, PkiPruebas.getInstance().getClavePrivada("firmante"), CLAVE,
					PkiPruebas.getInstance().getCadena("firmante"));
		}
		try (OutputStream salida = Files.newOutputStream(Paths.get("windows-my.p12"))) {
			almacen.store(salida, CLAVE);
		}
		System.setProperty(AlmacenWindowsMy.FICHERO, "windows-my.p12");
		System.setProperty(AlmacenWindowsMy.CLAVE, new String(CLAVE));
		// These properties send plain HTTP requests through localhost on the PKI port, so the host
		// names the programs contact reach that server.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(ServidorPki.PUERTO));
		prueba.setLevel(Level.ALL);
		prueba.addHandler(manejador);
	}

	@AfterEach
	void limpiar() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		prueba.removeHandler(manejador);
		// A null level makes the logger inherit its parent's level again.
		prueba.setLevel(null);
	}

	private static Path pdf(String nombre) throws Exception {
		Document documento = new Document();
		PdfWriter.getInstance(documento, Files.newOutputStream(Paths.get(nombre)));
		documento.addTitle("Diploma");
		documento.open();
		documento.add(new Paragraph("Hola"));
		documento.close();
		return Paths.get(nombre);
	}

	@Test
	void cadaProgramaSobreLosFicherosQueNombra() throws Exception {
		try (InputStream factura = getClass().getResourceAsStream("/facturae/factura32.xml")) {
			// PruebaFacturae reads this invoice, and its first log message must report both the
			// structural and the accounting validation as VALID.
			Files.copy(factura, Paths.get(TEMP + "17.xml"), StandardCopyOption.REPLACE_EXISTING);
		}
		PruebaFacturae.main(new String[0]);
		assertTrue(registro.get(0).contains("validacionEstructuralBean=ValidacionBean [estadoValidacion=VALIDO"), registro.get(0));
		assertTrue(registro.get(0).contains("validacionContableBean=ValidacionBean [estadoValidacion=VALIDO"), registro.get(0));

		pdf(TEMP + "00000000T.PDF");
		PruebaMetadatosPdf.main(new String[0]);
		assertTrue(registro.contains("Title => Diploma"), registro.toString());

		pdf(TEMP + "doc_prueba.pdf");
		Files.copy(Paths.get("../../src/main/assets/IMAGES/firma.png"), Paths.get(TEMP + "imagen.png"), StandardCopyOption.REPLACE_EXISTING);
		PruebaPdfTs.main(new String[0]);
		// PruebaPdfTs writes prueba_step2.pdf, which is copied under the two names the validation
		// programs read.
		Files.copy(Paths.get(TEMP + "prueba_step2.pdf"), Paths.get(TEMP + "signedPrueba.pdf"), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(Paths.get(TEMP + "prueba_step2.pdf"), Paths.get(TEMP + "diploma.pdf"), StandardCopyOption.REPLACE_EXISTING);
		// Cleared so the exact list comparison below sees only the validation program's messages.
		registro.clear();
		PruebaValidarPdf.main(new String[0]);
		assertEquals(List.of("Son las firmas validas: true", "Son las firmas pades ltv validas: true"), registro);
		// Deleted first, so the size check proves MiPrueba wrote the file.
		Files.deleteIfExists(Paths.get(TEMP + "diplomaV.pdf"));
		MiPrueba.main(new String[0]);
		assertTrue(Files.size(Paths.get(TEMP + "diplomaV.pdf")) > 0);

		pdf(TEMP + "PBT-PLATEA-Anexos v2.3.pdf");
		// Deleted first, so the content check proves PruebaXadesDtTs wrote a time-stamped
		// signature.
		Files.deleteIfExists(Paths.get(TEMP + "dtSignaturePrueba.xml"));
		PruebaXadesDtTs.main(new String[0]);
		assertTrue(Files.readString(Paths.get(TEMP + "dtSignaturePrueba.xml")).contains("EncapsulatedTimeStamp"));

		// An acknowledgement with status ERROR, package error 01 and one send_ErrorCodes entry,
		// written at the path PruebaACK reads.
		Files.writeString(Paths.get("C:\\Users\\usuario\\Desktop\\Cosas_ixvovel\\ackprueba\\25B6FAE8E67C7B2B3DF994B263852BBE201605110511093343_ACKVAL.XML"),
				"<mp0:send_ACK xmlns:mp0=\"urn:ack\"><mp0:send_ReceptionStatus>ERROR</mp0:send_ReceptionStatus>"
						+ "<mp0:send_PackageError><mp0:send_ErrorCode>01</mp0:send_ErrorCode><mp0:send_Error_Description>Paquete incompleto</mp0:send_Error_Description></mp0:send_PackageError>"
						+ "<mp0:send_ErrorCodes><mp0:send_ErrorCode>07</mp0:send_ErrorCode><mp0:send_Error_Description>Firma no valida</mp0:send_Error_Description>"
						+ "<mp0:send_Doc_Ref_Sender>nomina.pdf</mp0:send_Doc_Ref_Sender></mp0:send_ErrorCodes></mp0:send_ACK>");
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		PrintStream consola = System.out;
		// Standard output is captured here and restored in finally, so a failing program does not
		// leave System.out redirected.
		System.setOut(new PrintStream(salida, true, StandardCharsets.UTF_8));
		try {
			PruebaACK.main(new String[0]);
		} finally {
			System.setOut(consola);
		}
		// errores=1 matches the single send_ErrorCodes element written above, while codError and
		// deseError come from the package error.
		assertEquals("AckDocumento [estado=ERROR, codError=01, deseError=Paquete incompleto, errores=1]",
				salida.toString(StandardCharsets.UTF_8).trim());
	}
}
