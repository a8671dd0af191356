package com.ixvovel.mp08e.integracion.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvovel.mp08e.exception.UtilsException;
import com.ixvovel.mp08e.integracion.IntegracionFacade;
import com.ixvovel.mp08e.integracion.ftp.manager.FTPConfig;
import com.ixvovel.mp08e.integracion.sftp.suscriptores.SuscritosSenderPymeET.ListSuscritosPymeET.SuscritoPymeET;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPIxvovelEnpresa31WS;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPPeticionConfiguracionPymeRequestType;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPPeticionLoginSenderRequestType;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPSftpPyme;
import com.ixvovel.mp08e.stubs.ixvovel.ServidoresIxvovel;
import com.ixvovel.mp08e.utils.DateUtils;
import com.ixvovel.mp08e.utils.EncryptionUtils;
import com.jcraft.jsch.JSchException;

/**
 * Fichero de suscriptores por SFTP con el acceso que da la configuración del emisor (stand-in de
 * stubs/servers).
 */
class FTPFacadeTest {

	private static final String OID = "4800010001";

	private static ServidoresIxvovel servidores;

	@BeforeAll
	static void arrancar() throws Exception {
		final Path carpeta = Paths.get("ixvovel-ftp");
		FileUtils.deleteQuietly(carpeta.toFile());
		servidores = ServidoresIxvovel.arrancar(carpeta);
	}

	@AfterAll
	static void parar() throws Exception {
		servidores.parar();
	}

	@Test
	void leeElFicheroDeSuscriptoresConElAccesoDeLaConfiguracion() throws Exception {
		final MPSftpPyme sftp = sftpDeLaConfiguracion();
		final FTPConfig config = ftpConfig(sftp, EncryptionUtils.getInstance().decrypt(sftp.getSftpContrasena(), OID));

		final List<SuscritoPymeET> suscritos = IntegracionFacade.getInstance().getFTPFacade().getSuscriptores(config, OID + ".XML")
				.getListSuscritosPymeET().getSuscritoPymeET();

		assertEquals(List.of("11111111H", "22222222J", "X1234567L"), suscritos.stream().map(SuscritoPymeET::getDoc).collect(Collectors.toList()));
		assertFalse(suscritos.get(1).isSeleccionado());
		assertEquals(3, suscritos.get(2).getTipoDocumentoIdentidad());
		// Sin fichero en susbox no hay suscriptores
		assertNull(IntegracionFacade.getInstance().getFTPFacade().getSuscriptores(config, "4800099999.XML"));
	}

	@Test
	void laContrasenaSoloSirveDescifradaConElOidDelEmisor() throws Exception {
		final MPSftpPyme sftp = sftpDeLaConfiguracion();

		assertThrows(UtilsException.class, () -> EncryptionUtils.getInstance().decrypt(sftp.getSftpContrasena(), "4800020001"));
		assertThrows(JSchException.class,
				() -> IntegracionFacade.getInstance().getFTPFacade().getSuscriptores(ftpConfig(sftp, sftp.getSftpContrasena()), OID + ".XML"));
	}

	/** Login de un usuario del emisor y su configuración, por el servicio web. */
	private static MPSftpPyme sftpDeLaConfiguracion() {
		final MPIxvovelEnpresa31WS ws = IntegracionFacade.getInstance().getWsFacade().getMpIxvovelEnpresa31Ws();
		final MPPeticionLoginSenderRequestType login = new MPPeticionLoginSenderRequestType();
		login.setFecha(DateUtils.getInstance().dateToString(new Date(), DateUtils.DateMask.WS_DATE));
		login.setOidSender(OID);
		login.setUsuario("12345678Z");
		login.setPassword("Clave.1234");
		final MPPeticionConfiguracionPymeRequestType peticion = new MPPeticionConfiguracionPymeRequestType();
		peticion.setOidSender(OID);
		peticion.setOidSeguridad(ws.mpPeticionLoginSenderRequest(login).getOidSeguridad());
		peticion.setDocumentoIdentidad("12345678Z");
		return ws.mpPeticionConfiguracionPymeRequest(peticion).getConfiguracionPymeET().getSftpPyme();
	}

	private static FTPConfig ftpConfig(final MPSftpPyme sftp, final String password) {
		final FTPConfig config = new FTPConfig();
		config.setFTPHost(sftp.getSftpIP());
		config.setFTPPort(10022);
		config.setFTPUser(sftp.getSftpUsuario());
		config.setFTPPasswd(password);
		config.setFTPRemoteDirectory("susbox");
		return config;
	}
}
