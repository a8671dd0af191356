package com.ixvovel.mp08e.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixvovel.mp08e.model.Agrupacion;
import com.ixvovel.mp08e.model.DocumentoIxvovel;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.Suscriptor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Las consultas del DAO que llevan reglas. Cada prueba usa datos propios (la base de datos
 * persiste entre ejecuciones).
 */
class ReglasDaoTest {

	private final String clave = Long.toString(System.nanoTime(), 36);
	private final int idSender = (int) (System.nanoTime() % 1_000_000_000L) + 1000;
	private final ConfiguracionDaoFacade configuracion = DaoFacade.getInstance().getConfiguracionDaoFacade();
	private final EnviosDaoFacade envios = DaoFacade.getInstance().getEnviosDaoFacade();

	@Test
	void borraSoloLosSuscriptoresSinConfirmar() {
		configuracion.saveSuscriptores(Arrays.asList(suscriptor("SI", "S"), suscriptor("NO", "N"), suscriptor("NULO", null)), idSender);
		final Agrupacion grupo = agrupacion("grupo");
		configuracion.saveRelaSuscriptorAgrupacion(grupo, configuracion.findSuscriptorAll("OID" + clave));

		configuracion.deleteNotConfirmedSuscriptors();
		assertEquals(Arrays.asList("NULO", "SI"), documentos(configuracion.findSuscriptorAll("OID" + clave)));
		assertEquals(Arrays.asList("NULO", "SI"), documentos(configuracion.findSuscriptoresByAgrupacion(grupo)));
	}

	@Test
	void documentosPorEnvioBuscanPorSuIdOPorSusCampos() {
		final EnvioDocumento envio = new EnvioDocumento(), otro = new EnvioDocumento();
		envio.setIdSender(idSender);
		envio.setEstadoEnvio("P");
		envio.setNomPaquete("PAQ" + clave);
		envios.saveEnvioDocumento(envio);
		otro.setIdSender(idSender + 1);
		envios.saveEnvioDocumento(otro);
		documento(envio, "X");
		documento(envio, "Y");
		documento(otro, "Z");

		// el envío con id filtra por su id aunque su estado en memoria ya no sea el guardado
		final EnvioDocumento copia = envio.clone();
		copia.setEstadoEnvio("E");
		final DocumentoIxvovel filtro = new DocumentoIxvovel();
		filtro.setEnvio(copia);
		assertEquals(2, envios.finddocumentosIxvovel(filtro).size());
		// sin id, por sus campos: los documentos de los envíos del emisor
		final EnvioDocumento delEmisor = new EnvioDocumento();
		delEmisor.setIdSender(idSender + 1);
		filtro.setEnvio(delEmisor);
		assertEquals(Arrays.asList("Z"), envios.finddocumentosIxvovel(filtro).stream().map(DocumentoIxvovel::getNumIdentificacion)
				.collect(Collectors.toList()));
		assertEquals("PAQ" + clave, envios.findEnvioDocumentoPaquete(envio).get(0).getPaquete().getNomPaquete());
	}

	private Suscriptor suscriptor(final String doc, final String seleccionado) {
		final Suscriptor suscriptor = new Suscriptor();
		suscriptor.setOidSender("OID" + clave);
		suscriptor.setNumDocumento(doc + clave);
		suscriptor.setNombre("nombre");
		suscriptor.setIndSeleccionado(seleccionado);
		return suscriptor;
	}

	private List<String> documentos(final List<Suscriptor> suscriptores) {
		return suscriptores.stream().map(s -> s.getNumDocumento().replace(clave, "")).sorted().collect(Collectors.toList());
	}

	private Agrupacion agrupacion(final String nombre) {
		final Agrupacion agrupacion = new Agrupacion();
		agrupacion.setOidSender("OID" + clave);
		agrupacion.setNombre(nombre);
		return configuracion.saveAgrupacion(agrupacion);
	}

	private void documento(final EnvioDocumento envio, final String numIdentificacion) {
		final DocumentoIxvovel documento = new DocumentoIxvovel();
		documento.setEnvio(envio);
		documento.setNumIdentificacion(numIdentificacion);
		envios.saveDocumentoIxvovel(documento);
	}
}
