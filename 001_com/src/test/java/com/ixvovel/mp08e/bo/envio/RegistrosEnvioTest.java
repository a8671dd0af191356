/*
 * Exercises the envío facade end to end for one randomly chosen sender: it stores a package envío
 * with two documents and reads them back through several searches, stores three Metabox envíos on
 * consecutive days and filters them by date, then stores advanced envíos and checks the counter,
 * the grouped flag and the secondary document. The sender set in the DatosAutenticacion singleton
 * is shared state that the facade reads, so it is set before any call. Switching it at the end
 * shows that the Metabox and advanced searches only return the authenticated sender's rows.
 */
package com.ixvovel.mp08e.bo.envio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixvovel.mp08e.bo.model.DatosAutenticacion;
import com.ixvovel.mp08e.model.BusquedaEnvioAvanzadoDocumento;
import com.ixvovel.mp08e.model.DocumentoAnexoEnvioAgrupado;
import com.ixvovel.mp08e.model.DocumentoIxvovel;
import com.ixvovel.mp08e.model.EnvioAvanzadoDocumento;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.EnvioMetabox;
import com.ixvovel.mp08e.model.EnviosAvanzados;
import com.ixvovel.mp08e.model.PaqueteDocumento;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Los registros de envío del emisor autenticado (envíos por paquete, paquetes, documentos,
 * envíos Metabox, envíos avanzados y su contador) a través de EnvioFacadeFactory.
 */
class RegistrosEnvioTest {

	/** Un emisor que ninguna otra prueba usa */
	private final int idSender = -ThreadLocalRandom.current().nextInt(1000, Integer.MAX_VALUE);

	/**
	 * Used as the package name, as the prefix of the Metabox package names and as the subscriber
	 * id, so that searches by name or subscriber only match rows written by this run.
	 */
	private final String clave = "R" + System.nanoTime();

	private final EnvioFacade facade = EnvioFacadeFactory.getInstance().getEnvioFacade();

	@Test
	void guardaYBuscaEnviosPaquetesDocumentosMetaboxYAvanzados() throws Exception {
		// Must come first, because the searches further down are narrowed by this sender rather
		// than by their filter fields.
		DatosAutenticacion.getInstance().setIdSender(idSender);

		// envío por paquete con dos documentos
		final EnvioDocumento envio = new EnvioDocumento();
		envio.setIdSender(idSender);
		envio.setEstadoEnvio("P");
		envio.setNomPaquete(clave);
		// Saved before its documents because each document is linked to this envío; its state
		// starts as P.
		facade.saveEnvioDocumentoPaquete(envio);
		for (final String destinatario : new String[] { "11111111H", "X1234567L" }) {
			final DocumentoIxvovel documento = new DocumentoIxvovel();
			documento.setEnvio(envio);
			documento.setNumIdentificacion(destinatario);
			facade.saveDocumentoIxvovel(documento);
		}
		// Only the stored state changes, from P to E; the search below expects E, which proves the
		// update reached the stored row.
		envio.setEstadoEnvio("E");
		facade.updateEnvioDocumentopaquete(envio);

		final EnvioDocumento filtro = new EnvioDocumento();
		filtro.setIdSender(idSender);
		final List<EnvioDocumento> envios = facade.findEnvioDocumentoPaquete(filtro);
		// Exactly one envío for this sender, with the updated state and the package name reachable
		// through getPaquete().
		assertEquals(List.of("E " + clave), envios.stream().map(e -> e.getEstadoEnvio() + " " + e.getPaquete().getNomPaquete()).collect(Collectors.toList()));
		final PaqueteDocumento paquete = new PaqueteDocumento();
		paquete.setNomPaquete(clave);
		// The name is unique to this run, so exactly one package matches.
		assertEquals(1, facade.findPaqueteDocumento(paquete).size());
		assertEquals(1, facade.findEnvioCorporativoDocumentoPaquete(filtro, paquete).size());
		// los documentos de un envío: por su id, aunque su estado en memoria ya no sea el guardado
		final DocumentoIxvovel porEnvio = new DocumentoIxvovel();
		// The found envío is cloned so that setting state R changes only the copy used as filter,
		// not the element of the list.
		porEnvio.setEnvio(envios.get(0).clone());
		porEnvio.getEnvio().setEstadoEnvio("R");
		assertEquals(List.of("11111111H", "X1234567L"),
				facade.findDocumentosIxvovel(porEnvio).stream().map(DocumentoIxvovel::getNumIdentificacion).collect(Collectors.toList()));
		// sin id, por sus campos: los de los envíos del emisor, no los de otro
		final EnvioDocumento otro = new EnvioDocumento();
		// A second sender, one below this one, whose document must not show up in the field-based
		// search.
		otro.setIdSender(idSender - 1);
		facade.saveEnvioDocumentoPaquete(otro);
		final DocumentoIxvovel deOtro = new DocumentoIxvovel();
		deOtro.setEnvio(otro);
		facade.saveDocumentoIxvovel(deOtro);
		// The filter carries only the sender, with no id, so both documents of this sender match
		// and the one of the other sender does not: 2.
		porEnvio.setEnvio(filtro);
		assertEquals(2, facade.findDocumentosIxvovel(porEnvio).size());

		// envíos Metabox de los días 1, 2 y 3: entre el 2 y el 3, ambos incluidos
		for (int dia = 1; dia <= 3; dia++) {
			final EnvioMetabox metabox = new EnvioMetabox();
			metabox.setIdSender(idSender);
			metabox.setNomPaquete(clave + dia);
			// Days 1, 2 and 3 are consecutive whole days from the same base instant.
			metabox.setFechaEnvio(dia(dia));
			facade.saveEnvioMetabox(metabox);
		}
		// Both bounds are inclusive and the order is by date: days 2 and 3 in that order, day 1
		// left out.
		assertEquals(List.of(clave + 2, clave + 3),
				facade.findEnvioMetaboxByDates(dia(2), dia(3)).stream().map(EnvioMetabox::getNomPaquete).collect(Collectors.toList()));
		// All three Metabox envíos of this sender; the random sender keeps rows from other runs
		// out.
		assertEquals(3, facade.findAllEnvioMetabox().size());
		// The exact millisecond value of the date survives the save and the lookup by package
		// name.
		assertEquals(dia(1), facade.findEnvioMetabox(clave + 1).getFechaEnvio());

		// envíos avanzados: de usuario y documento, de documentos (agrupados con sus secundarios) y el contador
		final EnviosAvanzados avanzado = new EnviosAvanzados();
		avanzado.setIdSender(idSender);
		avanzado.setDocumentoIdentidad("11111111H");
		// The filter below sets no field, so the count of one is expected only because the search
		// is narrowed to the authenticated sender.
		facade.saveNuevoEnvioAvanzadoUsuarioDoc(List.of(avanzado));
		assertEquals(1, facade.findEnviosAvanzadosUsuDoc(new EnviosAvanzados()).size());

		// The counter is one more than the counters saved for this subscriber: 1 while there are
		// none, 3 after counters 1 and 2 are stored.
		assertEquals(1, facade.findNewCounter(clave));
		facade.saveEnviosAvanzadosDocumento(List.of(avanzadoDocumento(1, dia(1))));
		// A two-byte temporary file plays the secondary document of the grouped envío.
		final File secundario = File.createTempFile("anexo", ".pdf");
		Files.write(secundario.toPath(), new byte[] { 7, 8 });
		final EnvioAvanzadoDocumento agrupado = avanzadoDocumento(2, dia(2));
		// Saves the grouped envío together with its secondary file; the search below expects it
		// marked S.
		facade.saveEnviosAvanzadosDocumentosAgrupadosDocumentosSecundarios(List.of(agrupado), List.of(secundario));
		assertEquals(3, facade.findNewCounter(clave));

		final BusquedaEnvioAvanzadoDocumento busqueda = new BusquedaEnvioAvanzadoDocumento();
		busqueda.setIdSuscriptor(clave);
		// From day 2 onward only the envío with counter 2 matches; counter 1, on day 1, is left
		// out.
		busqueda.setFechaDesde(dia(2));
		final List<EnvioAvanzadoDocumento> encontrados = facade.findEnviosAvanzadosDocumento(busqueda);
		assertEquals(List.of("2 S"), encontrados.stream().map(e -> e.getContador() + " " + e.getIndAgrupado()).collect(Collectors.toList()));
		final DocumentoAnexoEnvioAgrupado anexo = new DocumentoAnexoEnvioAgrupado();
		// Secondary documents are looked up by the id of the grouped envío, and the content comes
		// back byte for byte.
		anexo.setIdEnvio(encontrados.get(0).getId());
		assertArrayEquals(new byte[] { 7, 8 }, facade.findDocumentosSecundariosEnvioAgrupado(anexo).get(0).getContenido());

		// las búsquedas se limitan al emisor autenticado
		DatosAutenticacion.getInstance().setIdSender(idSender + 1);
		// With another sender authenticated, the same searches find nothing and the lookup by name
		// returns null.
		assertEquals(0, facade.findEnviosAvanzadosDocumento(busqueda).size());
		assertEquals(0, facade.findAllEnvioMetabox().size());
		assertNull(facade.findEnvioMetabox(clave + 1));
	}

	/**
	 * An advanced document envío for this sender and for the subscriber of this run, with the
	 * given counter and date.
	 */
	private EnvioAvanzadoDocumento avanzadoDocumento(final int contador, final Date fecha) {
		final EnvioAvanzadoDocumento envio = new EnvioAvanzadoDocumento();
		envio.setIdSender(idSender);
		envio.setIdSuscriptor(clave);
		envio.setContador(contador);
		envio.setFechaEnvio(fecha);
		return envio;
	}

	private static Date dia(final int dia) {
		// A fixed base instant plus whole days of 86,400,000 ms, so dia(2) is exactly one day
		// after dia(1) and the dates compare equal after a round trip.
		return new Date(1_700_000_000_000L + dia * 86_400_000L);
	}
}
