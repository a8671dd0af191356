package com.ixvovel.mp08e.bo.envio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixvovel.mp08e.bo.configuracion.ConfiguracionFacade;
import com.ixvovel.mp08e.bo.configuracion.ConfiguracionFacadeFactory;
import com.ixvovel.mp08e.bo.model.DatosAutenticacion;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.model.beans.RequestLoginBean;
import com.ixvovel.mp08e.stubs.ixvovel.ServidoresIxvovel;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * Ayudas de las pruebas de envío: los servidores del servicio (stand-in) sobre una carpeta nueva y el
 * login de un usuario de un emisor, como lo hace el programa.
 */
final class PruebasEnvio {

	static final String OID = "4800010001";

	private PruebasEnvio() {
	}

	/** Arranca los servidores sobre una carpeta de datos nueva. */
	static ServidoresIxvovel arrancar(final Path carpeta) throws Exception {
		// Deleting first makes each run start from an empty data folder. deleteQuietly does
		// nothing if the folder does not exist yet.
		FileUtils.deleteQuietly(carpeta.toFile());
		return ServidoresIxvovel.arrancar(carpeta);
	}

	/** Login y configuración del emisor; devuelve su fila local. */
	static Sender login(final String oid, final String usuario, final String clave) throws Exception {
		final ConfiguracionFacade facade = ConfiguracionFacadeFactory.getInstance().getConfiguracionFacade();
		final RequestLoginBean peticion = new RequestLoginBean();
		peticion.setOidSender(oid);
		peticion.setUsuario(usuario);
		peticion.setPassword(clave);
		DatosAutenticacion.getInstance().cargarDatosAutenticacion(facade.loginIxvovel(peticion), peticion);
		// "00" is the response code this helper takes as a successful login. Any other code fails
		// here, before the sender row is looked up.
		assertEquals("00", facade.getConfiguracionIxvovel().getCodigoRespuestaDeEjecucion());
		return facade.findSenderByOid(oid);
	}

	/** Carpeta del SFTP de un usuario. */
	static Path sftp(final Path carpeta, final String usuario, final String subcarpeta) {
		// Resolves to carpeta/sftp/<usuario>/<subcarpeta>, e.g. carpeta/sftp/u1/entrada.
		return carpeta.resolve(Paths.get("sftp", usuario, subcarpeta));
	}
}
