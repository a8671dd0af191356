/*
 * Exercises the local state store and the per-sender configuration store through their factories.
 * Each run tags its rows with a unique reference, so assertions count only the rows it created.
 */
package com.ixvovel.mp08e.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixvovel.mp08e.bo.almacenamientoEstados.AlmacenamientoEstadosFacade;
import com.ixvovel.mp08e.bo.almacenamientoEstados.AlmacenamientoEstadosFacadeFactory;
import com.ixvovel.mp08e.bo.configsender.ConfigSenderFacade;
import com.ixvovel.mp08e.bo.configsender.ConfigSenderFactory;
import com.ixvovel.mp08e.model.AlmacenamientoEstados;
import com.ixvovel.mp08e.model.ConfigSender;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Los estados guardados y la configuración de cada emisor, a través de sus factorías.
 */
class DatosLocalesFacadeTest {

	/**
	 * Base-36 form of nanoTime. JUnit builds a new instance per test method, so each test gets its
	 * own reference and only sees its own rows.
	 */
	private final String clave = Long.toString(System.nanoTime(), 36);

	@Test
	void guardaBuscaActualizaYFusionaEstados() {
		final AlmacenamientoEstadosFacade facade = AlmacenamientoEstadosFacadeFactory.getInstance().getAlmacenamientoEstadosFacade();
		final AlmacenamientoEstados uno = estado("envio", "PENDIENTE");
		final AlmacenamientoEstados otro = estado("metabox", "PENDIENTE");
		// The test relies on save assigning the generated id onto the passed object, since
		// uno.getId() is compared later.
		facade.saveAlmacenamientoEstados(uno);
		facade.saveAlmacenamientoEstados(otro);

		final AlmacenamientoEstados criterio = new AlmacenamientoEstados();
		criterio.setReferencia(clave);
		criterio.setTipo("envio");
		// Reference plus type narrows the two saved rows to the single "envio" one.
		final List<AlmacenamientoEstados> encontrados = facade.findAllByCriteria(criterio);
		assertEquals(1, encontrados.size());
		assertEquals(uno.getId(), encontrados.get(0).getId());

		final AlmacenamientoEstados leido = encontrados.get(0);
		leido.setEstado("ENVIADO");
		// The entity returned by the query is updated in place. Adding the new state to the
		// criterion then matches exactly that row.
		facade.updateAlmacenamientoEstados(leido);
		criterio.setEstado("ENVIADO");
		assertEquals(1, facade.findAllByCriteria(criterio).size());

		// merge: un objeto nuevo con el id de otro sustituye sus datos; uno sin id se inserta
		final AlmacenamientoEstados cambio = estado("metabox", "ERROR");
		cambio.setId(otro.getId());
		facade.mergeAlmacenamientoEstados(cambio);
		facade.mergeAlmacenamientoEstados(estado("metabox", "ERROR"));
		criterio.setTipo("metabox");
		criterio.setEstado("ERROR");
		// Two "metabox" rows now read ERROR: the one merged over otro's id and the newly inserted
		// one.
		assertEquals(2, facade.findAllByCriteria(criterio).size());
		criterio.setEstado("PENDIENTE");
		// No PENDIENTE "metabox" row remains, which shows that the merge replaced otro's state
		// rather than adding a row beside it.
		assertEquals(0, facade.findAllByCriteria(criterio).size());
	}

	@Test
	void guardaYBuscaLaConfiguracionPorOidDelEmisor() {
		final ConfigSenderFacade facade = ConfigSenderFactory.getInstance().getConfigSender();
		final ConfigSender config = new ConfigSender();
		config.setOidSender("OID" + clave);
		config.setConfiguracion("carpeta=/tmp/a");
		facade.saveConfigSender(config);
		config.setConfiguracion("carpeta=/tmp/b");
		// Saving the same object again updates its row instead of inserting another. The lookup by
		// OID then returns the second value.
		facade.saveConfigSender(config);

		final ConfigSender ejemplo = new ConfigSender();
		ejemplo.setOidSender("OID" + clave);
		assertEquals("carpeta=/tmp/b", facade.findConfigSenderByOid(ejemplo).getConfiguracion());
		ejemplo.setOidSender("OTRO" + clave);
		// An OID with no stored configuration gives null, not an exception.
		assertEquals(null, facade.findConfigSenderByOid(ejemplo));
	}

	private AlmacenamientoEstados estado(final String tipo, final String valor) {
		final AlmacenamientoEstados estado = new AlmacenamientoEstados();
		estado.setIdSender(1);
		estado.setTipo(tipo);
		estado.setReferencia(clave);
		estado.setEstado(valor);
		return estado;
	}
}
