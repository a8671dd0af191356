package com.ixvovel.mp08e.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixvovel.mp08e.model.Agrupacion;
import com.ixvovel.mp08e.model.DocumentoIxvovel;
import com.ixvovel.mp08e.model.EnvioAvanzadoDocumento;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.EnvioMetabox;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.model.Suscriptor;
import com.ixvovel.mp08e.model.UsuarioSender;

import java.util.Arrays;
import java.util.Date;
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
	void suscriptoresDeUnaAgrupacion() {
		final List<Suscriptor> suscriptores = Arrays.asList(suscriptor("A", "S"), suscriptor("B", "S"), suscriptor("C", "S"));
		configuracion.saveSuscriptores(suscriptores, idSender);
		final Agrupacion grupo = agrupacion("grupo"), otro = agrupacion("otro");
		configuracion.saveRelaSuscriptorAgrupacion(grupo, suscriptores.subList(0, 2));
		configuracion.saveRelaSuscriptorAgrupacion(grupo, suscriptores.subList(1, 2));
		configuracion.saveRelaSuscriptorAgrupacion(otro, suscriptores.subList(2, 3));

		assertEquals(Arrays.asList("A", "B"), documentos(configuracion.findSuscriptoresByAgrupacion(grupo)));
		configuracion.deleteRelaSuscriptorAgrupacion(grupo, suscriptores.subList(0, 1));
		assertEquals(Arrays.asList("B"), documentos(configuracion.findSuscriptoresByAgrupacion(grupo)));
		assertEquals(Arrays.asList("C"), documentos(configuracion.findSuscriptoresByAgrupacion(otro)));
	}

	@Test
	void emisoresDelUsuarioSinElAutenticado() {
		final Sender uno = sender("1"), dos = sender("2"), tres = sender("3"), ajeno = sender("4");
		for (final Sender sender : Arrays.asList(uno, dos, tres)) {
			usuario(sender, "user" + clave);
		}
		usuario(ajeno, "otro" + clave);

		final List<String> oids = configuracion.findAllSendersExcludingAuthenticated(dos.getOidSender(), "user" + clave).stream()
				.map(Sender::getOidSender).collect(Collectors.toList());
		assertEquals(Arrays.asList(uno.getOidSender(), tres.getOidSender()), oids);
	}

	@Test
	void enviosMetaboxEntreDosFechasIncluidas() {
		final long dia = 24L * 3600 * 1000, base = 1_700_000_000_000L;
		for (int i = 0; i < 4; i++) {
			envioMetabox("P" + i, idSender, new Date(base + i * dia));
		}
		envioMetabox("AJENO", idSender + 1, new Date(base + dia));

		final List<String> nombres = envios.findEnvioMetaboxByDates(new Date(base + dia), new Date(base + 2 * dia), idSender).stream()
				.map(EnvioMetabox::getNomPaquete).collect(Collectors.toList());
		assertEquals(Arrays.asList("P1", "P2"), nombres);
		assertEquals("P3", envios.findEnvioMetabox("P3", idSender).getNomPaquete());
		assertNull(envios.findEnvioMetabox("AJENO", idSender));
	}

	@Test
	void nuevoContadorDeEnviosAvanzadosDelSuscriptor() {
		assertEquals(Integer.valueOf(1), envios.findNewCounter("S" + clave));
		envios.saveEnviosAvanzadosDocumento(Arrays.asList(envioAvanzado("S" + clave, 1), envioAvanzado("S" + clave, 3), envioAvanzado("T" + clave, 7)));
		assertEquals(Integer.valueOf(4), envios.findNewCounter("S" + clave));
	}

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
	void guardaSuscriptoresPorEmisorYDocumento() {
		configuracion.saveSuscriptores(Arrays.asList(suscriptor("A", "S")), idSender);
		configuracion.saveSuscriptores(Arrays.asList(suscriptor("A", "S")), idSender + 1);
		final Suscriptor cambio = suscriptor("A", "N");
		cambio.setNombre("nuevo");
		configuracion.saveSuscriptores(Arrays.asList(cambio, suscriptor("B", "S")), idSender);

		final Suscriptor guardado = configuracion.findSuscriptorBySenderNumDoc(idSender, "A" + clave);
		assertEquals(idSender + "-A" + clave, guardado.getId());
		assertEquals("nuevo", guardado.getNombre());
		assertEquals("nombre", configuracion.findSuscriptorBySenderNumDoc(idSender + 1, "A" + clave).getNombre());
		assertEquals(Arrays.asList("A", "A", "B"), documentos(configuracion.findSuscriptorAll("OID" + clave)));
		assertNull(configuracion.findSuscriptorBySenderNumDoc(idSender + 1, "B" + clave));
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

	private Sender sender(final String n) {
		final Sender sender = new Sender();
		sender.setOidSender(n + "OID" + clave);
		return configuracion.saveSender(sender);
	}

	private void usuario(final Sender sender, final String user) {
		final UsuarioSender usuario = new UsuarioSender();
		usuario.setIdSender(sender.getId());
		usuario.setUserSender(user);
		configuracion.saveUserSender(usuario);
	}

	private void envioMetabox(final String nombre, final int emisor, final Date fecha) {
		final EnvioMetabox envio = new EnvioMetabox();
		envio.setIdSender(emisor);
		envio.setNomPaquete(nombre);
		envio.setFechaEnvio(fecha);
		envios.saveEnvioMetabox(envio);
	}

	private EnvioAvanzadoDocumento envioAvanzado(final String idSuscriptor, final int contador) {
		final EnvioAvanzadoDocumento envio = new EnvioAvanzadoDocumento();
		envio.setIdSuscriptor(idSuscriptor);
		envio.setContador(contador);
		return envio;
	}

	private void documento(final EnvioDocumento envio, final String numIdentificacion) {
		final DocumentoIxvovel documento = new DocumentoIxvovel();
		documento.setEnvio(envio);
		documento.setNumIdentificacion(numIdentificacion);
		envios.saveDocumentoIxvovel(documento);
	}
}
