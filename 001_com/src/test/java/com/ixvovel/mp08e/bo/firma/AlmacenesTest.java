/*
 * Opens certificate stores of three kinds through FirmaFacade and checks that each lists the
 * signer alias with its CN. The PKCS#12 case uses the file FirmaPruebas builds; the Windows case
 * points AlmacenWindowsMy at that same file through system properties; the token case creates a
 * fresh SoftHSM token and then signs with it. The token test needs the SoftHSM library at SOFTHSM,
 * the SOFTHSM2_CONF environment variable and softhsm2-util on the path.
 */
package com.ixvovel.mp08e.bo.firma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreConfigBean;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreDataBean;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreUtils;
import com.ixvovel.mp08e.bo.firma.xades.XadesDetachedDataBean;
import com.ixvovel.mp08e.bo.utils.CertificadoUtils;
import com.ixvovel.mp08e.stubs.mscapi.AlmacenWindowsMy;
import com.ixvovel.mp08e.stubs.pki.PkiPruebas;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/** Almacenes de certificados (fichero PKCS#12, token PKCS#11, almacén de Windows). */
class AlmacenesTest {

	private static final String SOFTHSM = "/usr/lib/softhsm/libsofthsm2.so";
	/**
	 * The expected alias-to-name map: only the signer, with its name as KeyStoreUtils formats it.
	 */
	private static final Map<String, String> FIRMANTE = Collections.singletonMap("firmante", "Pruebas Mp08e-FIRMANTE ACTIVO [10]");

	@Test
	void ficheroPkcs12() throws Exception {
		final FirmaFacade fachada = FirmaPruebas.fachada();
		final KeyStoreDataBean almacen = FirmaPruebas.almacen(fachada, "firmante");
		assertEquals(FIRMANTE, KeyStoreUtils.getAliasWithCN(almacen));
		// una clave sin certificado no sale en la lista ni la corta
		almacen.getKeyStore().setEntry("clave", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")),
				new KeyStore.PasswordProtection(FirmaPruebas.CLAVE));
		assertEquals(FIRMANTE, KeyStoreUtils.getAliasWithCN(almacen));
		// un certificado con usos de la clave y sin usos extendidos
		assertEquals("Digital signature, Non repudiation, ", CertificadoUtils.getKeyUsage(PkiPruebas.getInstance().getCertificado("firmante")));
	}

	@Test
	void almacenDeWindows() throws Exception {
		final FirmaFacade fachada = FirmaPruebas.fachada();
		// Both properties must be set before the store is opened, since the Windows store reads
		// the file and password from them.
		System.setProperty(AlmacenWindowsMy.FICHERO, FirmaPruebas.pkcs12("firmante").getPath());
		System.setProperty(AlmacenWindowsMy.CLAVE, new String(FirmaPruebas.CLAVE));
		final KeyStoreDataBean almacen = fachada.getKeyStoreDataBean(KeyStoreConfigBean.createWindowsKeyStoreConfigBean());
		assertEquals(FIRMANTE, KeyStoreUtils.getAliasWithCN(almacen));
	}

	@Test
	void tokenPkcs11() throws Exception {
		final char[] pin = "1234".toCharArray();
		crearToken(pin);
		final FirmaFacade fachada = FirmaPruebas.fachada();
		// lista de drivers como la de la configuración: el primero no está instalado en esta máquina
		final KeyStoreConfigBean configuracion = KeyStoreConfigBean.createHardwareKeyStoreConfigBean(
				FirmaPruebas.manejador("0000".toCharArray()), Arrays.asList("/usr/lib/no-instalado/libpkcs11.so", SOFTHSM));
		assertEquals("Pin Incorrecto", assertThrows(BoException.class, () -> fachada.getKeyStoreDataBean(configuracion)).getMessage());

		// The same driver list with the right PIN opens the token.
		final KeyStoreDataBean almacen = fachada.getKeyStoreDataBean(KeyStoreConfigBean.createHardwareKeyStoreConfigBean(
				FirmaPruebas.manejador(pin), Arrays.asList("/usr/lib/no-instalado/libpkcs11.so", SOFTHSM)));
		assertEquals(FIRMANTE, KeyStoreUtils.getAliasWithCN(almacen));
		// la clave no sale del token: firma con su proveedor
		almacen.setAlias("firmante");
		assertNotNull(fachada.firmarXadesDetached(FirmaPruebas.pdf("token", "Hola"), almacen, new XadesDetachedDataBean()));
		// logout returns true once the token session is closed.
		assertTrue(KeyStoreUtils.logout(almacen));
	}

	/** Token SoftHSM nuevo (configuración de SOFTHSM2_CONF) con la clave y la cadena de "firmante". */
	private static void crearToken(final char[] pin) throws Exception {
		final Path configuracion = Paths.get(System.getenv("SOFTHSM2_CONF"));
		final Path tokens = configuracion.resolveSibling("tokens");
		if (Files.exists(tokens)) {
			try (Stream<Path> ficheros = Files.walk(tokens)) {
				// Deepest paths first, so files are deleted before the folders that hold them.
				ficheros.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(tokens);
		// The configuration is rewritten so that SoftHSM keeps its tokens in the emptied folder.
		Files.write(configuracion, ("directories.tokendir = " + tokens.toAbsolutePath() + "\nobjectstore.backend = file\n").getBytes());
		final Process proceso = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "mp08e",
				"--pin", new String(pin), "--so-pin", "123456").inheritIO().start();
		assertEquals(0, proceso.waitFor());
		// SunPKCS11 is configured with inline text starting with "--" instead of a file path.
		final Provider proveedor = Security.getProvider("SunPKCS11").configure("--name = Pruebas\nlibrary = " + SOFTHSM);
		final KeyStore token = KeyStore.getInstance("PKCS11", proveedor);
		// Loading with the PIN logs into the token; the key entry then needs no password of its
		// own.
		token.load(null, pin);
		token.setKeyEntry("firmante", PkiPruebas.getInstance().getClavePrivada("firmante"), null,
				PkiPruebas.getInstance().getCadena("firmante"));
		((AuthProvider) proveedor).logout();
	}
}
