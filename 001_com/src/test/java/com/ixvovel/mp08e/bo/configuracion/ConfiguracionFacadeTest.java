/*
 * Each test drives ConfiguracionFacade against the stub servers, then checks what was persisted
 * through the DAO. One server set starts for the whole class, over a freshly emptied folder. The
 * session held by DatosAutenticacion is filled by entrar from each login response and read by the
 * facade. For that reason, tests that depend on the authenticated sender log in first, and do not
 * rely on the order JUnit picks. Tests without a login set the session OID or user themselves to a
 * value unique to that test.
 */
package com.ixvovel.mp08e.bo.configuracion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.model.DatosAutenticacion;
import com.ixvovel.mp08e.dao.ConfiguracionDaoFacade;
import com.ixvovel.mp08e.dao.DaoFacade;
import com.ixvovel.mp08e.dao.hbm.HibernateUtil;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPMultiSenderET;
import com.ixvovel.mp08e.model.Agrupacion;
import com.ixvovel.mp08e.model.Configuracion;
import com.ixvovel.mp08e.model.Estado;
import com.ixvovel.mp08e.model.Formato;
import com.ixvovel.mp08e.model.Material;
import com.ixvovel.mp08e.model.MultiSender;
import com.ixvovel.mp08e.model.PosicionFirmaPlantilla;
import com.ixvovel.mp08e.model.RelaSenderMaterial;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.model.Suscriptor;
import com.ixvovel.mp08e.model.UsuarioMetabox;
import com.ixvovel.mp08e.model.UsuarioSender;
import com.ixvovel.mp08e.model.beans.RequestLoginBean;
import com.ixvovel.mp08e.model.beans.ServiceMaterialesResponseBean;
import com.ixvovel.mp08e.model.beans.ServiceResponseBean;
import com.ixvovel.mp08e.stubs.ixvovel.Secretos;
import com.ixvovel.mp08e.stubs.ixvovel.ServidoresIxvovel;
import com.ixvovel.mp08e.utils.EncryptionUtils;

/**
 * Login, configuración, materiales, suscriptores y terceros del buzón digital por
 * los servicios web y el SFTP (stand-in de stubs/servers), y los datos locales, por la factoría.
 * La base de datos es compartida y persiste: cada prueba usa datos propios o los del emisor de
 * ejemplo.
 */
class ConfiguracionFacadeTest {

	/**
	 * OID of the sample sender the stubs serve. Every successful login is expected to return it.
	 */
	private static final String OID = "4800010001";
	/**
	 * User and password pair that logs in as the corporate user. The other user, 87654321X, logs
	 * in with Clave.5678.
	 */
	private static final String[] CORPORATIVO = { "12345678Z", "Clave.1234" };
	/**
	 * Server working folder. It is emptied before start, and one test writes an extra subscriber
	 * file under it.
	 */
	private static final Path CARPETA = Paths.get("ixvovel-configuracion");

	private static ServidoresIxvovel servidores;

	/**
	 * Per-test suffix that keeps documents, OIDs, template names and material ids distinct in the
	 * persistent database.
	 */
	private final String clave = Long.toString(System.nanoTime(), 36);
	/**
	 * Ranges from 1000 to 1_000_000_999, well under Integer.MAX_VALUE. It is always above 127,
	 * which the SFTP cleanup test needs, and it also serves as a unique configuration row id.
	 */
	private final int idSender = 1000 + new Random().nextInt(1_000_000_000);
	private final ConfiguracionFacade facade = ConfiguracionFacadeFactory.getInstance().getConfiguracionFacade();
	private final ConfiguracionDaoFacade dao = DaoFacade.getInstance().getConfiguracionDaoFacade();
	private final DatosAutenticacion auth = DatosAutenticacion.getInstance();

	@BeforeAll
	static void arrancar() throws Exception {
		// deleteQuietly does not fail when the folder is missing, as on a first run.
		FileUtils.deleteQuietly(CARPETA.toFile());
		servidores = ServidoresIxvovel.arrancar(CARPETA);
	}

	@AfterAll
	static void parar() throws Exception {
		servidores.parar();
		// Clears the property so a value left by this class does not reach later test classes in
		// the same JVM.
		System.clearProperty("seguridadWS");
	}

	@Test
	void loginConContrasenaBuenaYMala() throws Exception {
		final ServiceResponseBean bueno = entrar(CORPORATIVO[0], CORPORATIVO[1]);
		assertEquals("00", bueno.getCodigoRespuestaDeEjecucion());
		assertEquals(OID, bueno.getOidSender());
		assertNotNull(bueno.getOidSeguridad());
		// isLoginActive follows the login outcome, true here and false for the wrong password
		// below.
		assertTrue(new ServiceMaterialesResponseBean(bueno).isLoginActive());

		final ServiceResponseBean malo = entrar(CORPORATIVO[0], "Clave.mala");
		assertEquals("02", malo.getCodigoRespuestaDeEjecucion());
		assertNull(malo.getOidSeguridad());
		assertFalse(new ServiceMaterialesResponseBean(malo).isLoginActive());
		// sin sesión la configuración no se sincroniza: se devuelve el código del servidor
		assertEquals("10", facade.getConfiguracionIxvovel().getCodigoRespuestaDeEjecucion());
	}

	@Test
	void laConfiguracionGuardaElEmisorSusUsuariosYLaEstructuraCorporativa() throws Exception {
		assertEquals("00", entrarYConfigurar(CORPORATIVO[0], CORPORATIVO[1]));
		final Sender sender = facade.findSenderByOid(OID);
		assertEquals("Construcciones Ejemplo SA", sender.getRazonSocial());
		assertEquals("emisor1", sender.getSftpUsuario());
		assertEquals("S", sender.getIndNotificacion());
		assertEquals(sender.getId(), auth.getIdSender());
		// Both users of the sample sender must end up linked to it after the configuration sync.
		for (final String usuario : new String[] { "12345678Z", "87654321X" }) {
			assertTrue(facade.findSendersByUser(usuario).stream().anyMatch(s -> s.getId().equals(sender.getId())), usuario);
		}
		assertTrue(auth.isEsCorporate());
		// The structure has two levels: 4800010002 under the root, and 4800010003 under that one.
		assertEquals(List.of("4800010002"), mapa(auth.getMultiSenderStructure(), MPMultiSenderET::getOidSender));
		final MultiSender raiz = DaoFacade.getInstance().getMultiSenderDaoFacade().findMultiSenderStructureByOid(OID);
		final MultiSender norte = raiz.getMultiSenderList().get(0);
		assertEquals(List.of("4800010002"), mapa(raiz.getMultiSenderList(), MultiSender::getOidSender));
		assertEquals(List.of("4800010003"), mapa(norte.getMultiSenderList(), MultiSender::getOidSender));

		// un usuario de perfil A no es corporativo: la estructura guardada se borra
		assertEquals("00", entrarYConfigurar("87654321X", "Clave.5678"));
		assertFalse(auth.isEsCorporate());
		assertNull(DaoFacade.getInstance().getMultiSenderDaoFacade().findMultiSenderStructureByOid(OID));
	}

	@Test
	void losMaterialesCreanSusRelacionesYDesactivanLasQueElServidorYaNoDa() throws Exception {
		entrarYConfigurar(CORPORATIVO[0], CORPORATIVO[1]);
		final Sender sender = facade.findSenderByOid(OID);
		// Local relation for a material the server does not list. The sync below must mark it
		// inactive instead of deleting it.
		final RelaSenderMaterial vieja = rela(sender, "VIEJO", null);

		assertEquals("00", facade.getMaterialesIxvovel().getCodigoRespuestaDeEjecucion());
		Map<String, RelaSenderMaterial> relas = relasPorMaterial(sender);
		assertEquals("N", relas.get(vieja.getMaterial().getId()).getActivo());
		for (final String codigo : new String[] { "EF", "NOM", "CON", "CIR" }) {
			// Server materials are stored with id code-senderId, for example "EF-" followed by the
			// sender id.
			assertEquals("S", relas.get(codigo + "-" + sender.getId()).getActivo(), codigo);
		}
		final RelaSenderMaterial factura = relas.get("EF-" + sender.getId()), nomina = relas.get("NOM-" + sender.getId()),
				circular = relas.get("CIR-" + sender.getId());
		assertEquals(Formato.FACTURAE32.getIndex(), factura.getIdFormato());
		assertEquals("N", factura.getIndAvanzado());
		assertEquals(Integer.valueOf(1), nomina.getNumFirmas());
		assertEquals(Formato.PDF.getIndex(), circular.getIdFormato());
		// A PDF material without a signature count keeps null rather than zero.
		assertNull(circular.getNumFirmas());

		// una relación que el servidor vuelve a dar se reactiva y guarda lo configurado en local
		circular.setActivo("N");
		// A locally set value that the next sync must keep while it reactivates the relation.
		circular.setNumPagina(3);
		facade.saveRelaSenderMaterial(circular);
		facade.getMaterialesIxvovel();
		relas = relasPorMaterial(sender);
		assertEquals("S", relas.get(circular.getMaterial().getId()).getActivo());
		assertEquals(Integer.valueOf(3), relas.get(circular.getMaterial().getId()).getNumPagina());
	}

	@Test
	void losSuscriptoresDelServicioWebSeGuardanYLosQueYaNoDaSeBorran() throws Exception {
		entrarYConfigurar(CORPORATIVO[0], CORPORATIVO[1]);
		final Sender sender = facade.findSenderByOid(OID);
		// Stored before the sync with no registration date. The server does not return it, so the
		// WS sync removes it.
		dao.saveSuscriptores(List.of(suscriptor(OID, "VIEJO" + clave, "S", null)), sender.getId());

		assertEquals("00", facade.getSuscriptoresIxvovelWS().getCodigoRespuestaDeEjecucion());
		final List<String> docs = mapa(facade.findSuscriptoresAll(), Suscriptor::getNumDocumento);
		assertTrue(docs.containsAll(List.of("11111111H", "22222222J", "X1234567L")), docs.toString());
		assertFalse(docs.contains("VIEJO" + clave));
		final Suscriptor maria = dao.findSuscriptorBySenderNumDoc(sender.getId(), "X1234567L");
		// Subscriber ids are built as senderId-document, for example 1-X1234567L for sender 1.
		assertEquals(sender.getId() + "-X1234567L", maria.getId());
		assertEquals(Integer.valueOf(3), maria.getTipoDocumento());
	}

	@Test
	void losSuscriptoresDelFicheroSftpSeGuardanYLosQueFaltanSinFechaDeAltaSeBorran() throws Exception {
		entrarYConfigurar(CORPORATIVO[0], CORPORATIVO[1]);
		final Sender sender = facade.findSenderByOid(OID);
		// Three local cases: one without a registration date (removed), one recent and confirmed
		// (kept), and one recent but unconfirmed (removed).
		dao.saveSuscriptores(List.of(suscriptor(OID, "SINFECHA" + clave, "S", null), suscriptor(OID, "RECIENTE" + clave, "S", horasAtras(1)),
				suscriptor(OID, "SINCONFIRMAR" + clave, "N", horasAtras(1))), sender.getId());

		assertEquals("00", facade.getSuscriptoresIxvovelFTP().getCodigoRespuestaDeEjecucion());
		final List<String> docs = mapa(facade.findSuscriptoresAll(), Suscriptor::getNumDocumento);
		assertTrue(docs.containsAll(List.of("11111111H", "22222222J", "X1234567L", "RECIENTE" + clave)), docs.toString());
		assertFalse(docs.contains("SINFECHA" + clave));
		// el no confirmado (indicador "N") se borra aunque sea reciente
		assertFalse(docs.contains("SINCONFIRMAR" + clave));
		// The file's selection flag overwrites the stored one for existing documents.
		assertEquals("N", dao.findSuscriptorBySenderNumDoc(sender.getId(), "22222222J").getIndSeleccionado());
	}

	/**
	 * Los ids de emisor se comparan por valor: un emisor con id por encima de 127 (fuera de la caché
	 * de Integer) también pierde los suscriptores de más de 24 horas que ya no están en el fichero.
	 */
	@Test
	void elFicheroSftpBorraLosSuscriptoresAntiguosAunqueElIdDelEmisorPaseDe127() throws Exception {
		// Logs in to obtain the sample sender's SFTP host, user and encrypted password, which are
		// copied to the new sender.
		entrarYConfigurar(CORPORATIVO[0], CORPORATIVO[1]);
		final Sender emisor1 = facade.findSenderByOid(OID);
		final String oid = "T" + clave;
		// Inserted by native SQL so the sender gets the chosen id, which is always above 127.
		HibernateUtil.ejecutarSinResultado(s -> s.createNativeQuery("insert into SENDER (id, oidSender) values (:id, :oid)").setParameter("id", idSender)
				.setParameter("oid", oid).executeUpdate());
		final Sender sender = facade.findSenderByOid(oid);
		sender.setSftpIP(emisor1.getSftpIP());
		sender.setSftpUsuario(emisor1.getSftpUsuario());
		final Method cifrar = Secretos.class.getDeclaredMethod("cifrar", String.class, String.class);
		cifrar.setAccessible(true);
		// Passes the password decrypted under OID, together with the new oid, to Secretos.cifrar
		// through reflection. The stored value then matches the new sender.
		sender.setSftpPassword((String) cifrar.invoke(null, EncryptionUtils.getInstance().decrypt(emisor1.getSftpPassword(), OID), oid));
		dao.saveSender(sender);
		final Path susbox = CARPETA.resolve("sftp/emisor1/susbox");
		// Copies the sample subscriber file under the new OID's name, so the FTP sync reads the
		// same three subscribers for it.
		Files.copy(susbox.resolve(OID + ".XML"), susbox.resolve(oid + ".XML"));
		// ANTIGUO is 48 hours old and must go. RECIENTE is 1 hour old and must stay.
		dao.saveSuscriptores(List.of(suscriptor(oid, "ANTIGUO", "S", horasAtras(48)), suscriptor(oid, "RECIENTE", "S", horasAtras(1))), idSender);
		// Points the session at the new sender so the FTP sync works on it. Later tests log in
		// again before using the session.
		auth.setOidSender(oid);

		facade.getSuscriptoresIxvovelFTP();
		// Expected in ascending document order: digits sort before R, and R before X.
		assertEquals(List.of("11111111H", "22222222J", "RECIENTE", "X1234567L"), mapa(dao.findSuscriptorAll(oid), Suscriptor::getNumDocumento));
	}

	@Test
	void consultasDeLosEmisoresDescendientes() throws Exception {
		entrarYConfigurar(CORPORATIVO[0], CORPORATIVO[1]);
		final MPMultiSenderET norte = auth.getMultiSenderStructure().get(0);
		// First child of the session's structure, then that child's own first child.
		final MPMultiSenderET bizkaia = norte.getListMultiSenderET().getMultiSenderET().get(0);

		assertEquals("Ejemplo Norte SL", facade.getConfiguracionEmisorDescendienteIxvovel(norte).getSender().getRazonSocial());
		final ServiceMaterialesResponseBean materiales = facade.getMaterialesEmisorDescendienteIxvovel(norte);
		assertEquals(List.of("Factura electrónica", "Contrato"), mapa(materiales.getListaMateriales(), r -> r.getMaterial().getDescMaterial()));
		// en ráfaga se reutiliza la sesión del bean recibido
		assertSame(materiales, facade.getMaterialesEmisorDescendienteRafagaIxvovel(bizkaia, materiales));
		// The same bean now lists the deeper sender's materials, so the burst call replaced the
		// list it held.
		assertEquals(List.of("Nómina"), mapa(materiales.getListaMateriales(), r -> r.getMaterial().getDescMaterial()));
		final List<Suscriptor> suscriptores = facade.getSuscriptoresEmisorDescendientesIxvovel(norte).getListaSuscriptores();
		assertEquals(List.of("33333333P"), mapa(suscriptores, Suscriptor::getNumDocumento));
		// Subscribers fetched for a descendant carry that descendant's OID, not the authenticated
		// one.
		assertEquals("4800010002", suscriptores.get(0).getOidSender());
	}

	@Test
	void altaModificacionYBajaDeUnTerceroDelBuzonDigital() throws Exception {
		entrarYConfigurar(CORPORATIVO[0], CORPORATIVO[1]);
		// Unique document, so the registrations below do not meet a user from another run.
		final String doc = "M" + clave;
		final UsuarioMetabox tercero = tercero(doc);

		assertSame(tercero, facade.altaUsuarioMetabox(tercero));
		assertEquals(Estado.OK.getCodigo(), tercero.getEstado());
		assertEquals("00", tercero.getCodError());
		// The registration fills a generated password of exactly 10 characters into the object
		// passed in.
		assertEquals(10, tercero.getPassword().length());
		assertNotNull(tercero.getFechaEnvio());
		facade.saveUsuarioMetabox(tercero);
		final UsuarioMetabox criterio = new UsuarioMetabox();
		criterio.setNumDocumento(doc);
		assertEquals(List.of(tercero.getId()), mapa(facade.findUsuariosMetabox(criterio), UsuarioMetabox::getId));
		// Registration also marks the matching subscriber of the authenticated sender as selected.
		assertEquals("S", dao.findSuscriptorBySenderNumDoc(auth.getIdSender(), doc).getIndSeleccionado());
		// un alta repetida ("23") también es correcta
		final UsuarioMetabox repetido = facade.altaUsuarioMetabox(tercero(doc));
		assertEquals("23", repetido.getCodError());
		assertEquals(Estado.OK.getCodigo(), repetido.getEstado());

		tercero.setNombre("Itziar");
		tercero.setFechaNac(new Date(0));
		facade.modificacionUsuarioMetabox(tercero);
		assertEquals("00", tercero.getCodError());
		facade.getSuscriptoresIxvovelWS();
		final Suscriptor enServidor = dao.findSuscriptorBySenderNumDoc(auth.getIdSender(), doc);
		assertEquals("Itziar", enServidor.getNombre());
		// The mail comes from the eMail set by tercero. The name reflects the modification, read
		// back after a WS sync.
		assertEquals("tercero@example.com", enServidor.getMail());

		assertEquals(Estado.OK.getCodigo(), facade.bajaUsuarioMetabox(tercero).getEstado());
		facade.bajaUsuarioMetabox(tercero);
		assertEquals("24", tercero.getCodError());
		// Deregistering twice makes the second call fail with code 24 and ERROR state on the same
		// object.
		assertEquals(Estado.ERROR.getCodigo(), tercero.getEstado());
	}

	@Test
	void agrupacionesYSuscriptoresLocalesDelEmisorAutenticado() throws Exception {
		final String oid = "OID" + clave;
		// No login here: the local queries below filter by the session OID, which is unique to
		// this test.
		auth.setOidSender(oid);
		final List<Suscriptor> suscriptores = List.of(suscriptor(oid, "A", "S", null), suscriptor(oid, "B", "N", null), suscriptor(oid, "C", "S", null));
		dao.saveSuscriptores(suscriptores, idSender);
		final Agrupacion grupo = agrupacion("grupo", "S"), inactiva = agrupacion("inactiva", "N");
		// The helper sets OID "OTRO", so saveAgrupacion evidently replaces it with the
		// authenticated sender's OID.
		assertEquals(oid, grupo.getOidSender());
		assertTrue(facade.existsAgrupacion("grupo"));
		assertFalse(facade.existsAgrupacion("otra"));
		assertEquals(List.of(grupo.getId(), inactiva.getId()), mapa(facade.findAgrupacionesAll(), Agrupacion::getId));
		// Only groups with activo "S" are active; the inactive group still appears in the full
		// list above.
		assertEquals(List.of(grupo.getId()), mapa(facade.findAgrupacionesActivas(), Agrupacion::getId));

		facade.saveRelaSuscriptorAgrupacion(grupo, suscriptores.subList(0, 2));
		assertEquals(List.of("A", "B"), mapa(facade.findSuscriptoresByAgrupacion(grupo), Suscriptor::getNumDocumento));
		final Suscriptor seleccionados = new Suscriptor(), deB = new Suscriptor();
		seleccionados.setIndSeleccionado("S");
		deB.setNumDocumento("B");
		// Of A and B in the group, only A has indSeleccionado "S".
		assertEquals(List.of("A"), mapa(facade.findSuscriptoresBySuscriptorAndAgrupacion(seleccionados, grupo), Suscriptor::getNumDocumento));
		assertEquals(List.of("A", "C"), mapa(facade.findSuscriptoresPorIndSeleccionado(seleccionados), Suscriptor::getNumDocumento));
		assertEquals(List.of("B"), mapa(facade.findSuscriptores(deB), Suscriptor::getNumDocumento));
		assertEquals(List.of("A", "B", "C"), mapa(facade.findSuscriptoresAll(), Suscriptor::getNumDocumento));
		final Agrupacion delEmisor = new Agrupacion();
		delEmisor.setOidSender(oid);
		assertEquals(List.of(grupo.getId()), mapa(facade.findAgrupacionBySuscriptor(deB, delEmisor), Agrupacion::getId));
		// Two relations exist, A and B with the group, for this sender's groups.
		assertEquals(2, facade.findRelaSuscripcionAgrupacionAll(delEmisor).size());

		facade.deleteRelaSuscriptorAgrupacion(grupo, suscriptores.subList(0, 1));
		assertEquals(List.of("B"), mapa(facade.findSuscriptoresByAgrupacion(grupo), Suscriptor::getNumDocumento));
		facade.deleteAgrupacion(grupo);
		assertFalse(facade.existsAgrupacion("grupo"));
		// Deleting the group also removed B's remaining relation, leaving none for the sender.
		assertEquals(0, facade.findRelaSuscripcionAgrupacionAll(delEmisor).size());
	}

	@Test
	void plantillasDeFirmaYPosicionesDeLosMaterialesQueLasUsan() throws Exception {
		final PosicionFirmaPlantilla plantilla = new PosicionFirmaPlantilla();
		plantilla.setNombrePDF("plantilla" + clave);
		plantilla.setNumPagina(2);
		plantilla.setX(10f);
		plantilla.setY(20f);
		plantilla.setWidth(100f);
		plantilla.setHeight(50f);
		facade.savePosicionFirmaPlantilla(plantilla);
		assertEquals(plantilla.getId(), facade.findByNombrePDFPosicionFirmaPlantilla("plantilla" + clave).getId());
		assertEquals("plantilla" + clave, facade.findByIdPosicionFirmaPlantilla(plantilla.getId()).getNombrePDF());
		assertTrue(facade.findAllPosicionFirmaPlantilla().stream().anyMatch(p -> p.getId().equals(plantilla.getId())));

		final Sender sender = emisor("P");
		// Two relations use the template and one does not. Only the first two should receive its
		// position.
		final RelaSenderMaterial usa = rela(sender, "USA", plantilla.getId()), otra = rela(sender, "OTRA", null);
		rela(sender, "TAMBIEN", plantilla.getId());
		facade.actualizarPosicionesMaterialesPorPlantilla(plantilla);
		assertEquals(2, facade.findRelaByIdPlantilla(plantilla).size());
		final Map<String, RelaSenderMaterial> relas = relasPorMaterial(sender);
		final RelaSenderMaterial movida = relas.get(usa.getMaterial().getId());
		// The page number is cast to float so all five copied template values compare as one list.
		assertEquals(List.of(2f, 10f, 20f, 100f, 50f),
				List.of((float) movida.getNumPagina(), movida.getPosicionX(), movida.getPosicionY(), movida.getTamanioX(), movida.getTamanioY()));
		assertNull(relas.get(otra.getMaterial().getId()).getPosicionX());
		// findAllMateriales also returns relations that have no template.
		assertTrue(facade.findAllMateriales().stream().anyMatch(r -> r.getIdRela().equals(otra.getIdRela())));

		facade.deletePosicionFirmaPlantilla(plantilla);
		assertNull(facade.findByIdPosicionFirmaPlantilla(plantilla.getId()));
	}

	/**
	 * findSendersExcludingAuthenticated recibe (usuario, OID del emisor autenticado), como lo
	 * declara ConfiguracionFacade; el idioma se pone al usuario autenticado en todos sus emisores.
	 */
	@Test
	void emisoresDelUsuarioEIdiomaDelUsuarioAutenticado() throws Exception {
		final String usuario = "user" + clave;
		// The prefix makes each OID unique within a test. ajeno belongs only to a different user.
		final Sender uno = emisor("1"), dos = emisor("2"), tres = emisor("3"), ajeno = emisor("4");
		for (final Sender sender : List.of(uno, dos, tres)) {
			usuarioSender(sender, usuario);
		}
		usuarioSender(ajeno, "otro" + clave);

		assertEquals(List.of(uno.getId(), dos.getId(), tres.getId()), mapa(facade.findSendersByUser(usuario), Sender::getId));
		// The second argument is the authenticated OID, which removes dos from the result.
		assertEquals(List.of(uno.getId(), tres.getId()), mapa(facade.findSendersExcludingAuthenticated(usuario, dos.getOidSender()), Sender::getId));
		assertEquals(dos.getId(), facade.findSenderByOid(dos.getOidSender()).getId());
		assertTrue(mapa(facade.findSenders(), Sender::getId).containsAll(List.of(uno.getId(), ajeno.getId())));

		auth.setUsuario(usuario);
		facade.actualizarIdiomaUsuario("eu");
		assertEquals("eu", dao.findUserSenderByIdSenderUser(uno.getId(), usuario).getIdioma());
		assertEquals("eu", dao.findUserSenderByIdSenderUser(tres.getId(), usuario).getIdioma());
		// The language update reaches every sender of the authenticated user and no other user's
		// row.
		assertNull(dao.findUserSenderByIdSenderUser(ajeno.getId(), "otro" + clave).getIdioma());
	}

	@Test
	void filaDeConfiguracion() {
		final Configuracion configuracion = new Configuracion();
		// The random idSender keeps this row apart from other runs. The second save below updates
		// it in place.
		configuracion.setId(idSender);
		configuracion.setIndProxy("S");
		configuracion.setHost("proxy.local");
		configuracion.setPuerto("3128");
		facade.saveConfiguracion(configuracion);
		configuracion.setPuerto("8080");
		facade.saveConfiguracion(configuracion);

		final Configuracion leida = facade.findConfiguracion(idSender);
		assertEquals(List.of("S", "proxy.local", "8080"), List.of(leida.getIndProxy(), leida.getHost(), leida.getPuerto()));
	}

	// ---------------------------------------------------------------- Auxiliares

	/** Login de un usuario del emisor de ejemplo, cargado en la sesión como lo hace la interfaz. */
	private ServiceResponseBean entrar(final String usuario, final String password) throws BoException {
		final RequestLoginBean peticion = new RequestLoginBean();
		peticion.setOidSender(OID);
		peticion.setUsuario(usuario);
		peticion.setPassword(password);
		final ServiceResponseBean respuesta = facade.loginIxvovel(peticion);
		// The session is loaded even after a failed login. That is how the later configuration
		// call sees no session and returns code 10.
		auth.cargarDatosAutenticacion(respuesta, peticion);
		return respuesta;
	}

	private String entrarYConfigurar(final String usuario, final String password) throws BoException {
		entrar(usuario, password);
		// Returns only the sync's response code. Its effects are read back through the facade and
		// the DAO.
		return facade.getConfiguracionIxvovel().getCodigoRespuestaDeEjecucion();
	}

	private static <T, R> List<R> mapa(final List<T> lista, final Function<T, R> campo) {
		// Keeps the input order, so list assertions also check the order the facade returns.
		return lista.stream().map(campo).collect(Collectors.toList());
	}

	private static Date horasAtras(final int horas) {
		// Multiplying by a long literal does the arithmetic in long. For 48 hours that is
		// 172_800_000 ms before now.
		return new Date(System.currentTimeMillis() - horas * 3_600_000L);
	}

	private static Suscriptor suscriptor(final String oid, final String doc, final String seleccionado, final Date fechaAlta) {
		final Suscriptor suscriptor = new Suscriptor();
		suscriptor.setOidSender(oid);
		suscriptor.setNumDocumento(doc);
		suscriptor.setNombre("nombre");
		suscriptor.setIndSeleccionado(seleccionado);
		// A null registration date marks a subscriber the FTP sync may drop when it is missing
		// from the file.
		suscriptor.setFechaAlta(fechaAlta);
		return suscriptor;
	}

	private UsuarioMetabox tercero(final String doc) {
		final UsuarioMetabox tercero = new UsuarioMetabox();
		// Reads the session, so it must run after a login.
		tercero.setIdSender(auth.getIdSender());
		tercero.setTipoDocumento(1);
		tercero.setNumDocumento(doc);
		tercero.setNombre("Nerea");
		tercero.setApellido1("Urkiola");
		tercero.seteMail("tercero@example.com");
		tercero.setIdioma("es");
		tercero.setSexo("M");
		return tercero;
	}

	private Agrupacion agrupacion(final String nombre, final String activo) throws BoException {
		final Agrupacion agrupacion = new Agrupacion();
		agrupacion.setOidSender("OTRO");
		agrupacion.setNombre(nombre);
		agrupacion.setActivo(activo);
		// The returned entity is used for its id and its stored OID.
		return facade.saveAgrupacion(agrupacion);
	}

	private Sender emisor(final String n) {
		final Sender sender = new Sender();
		sender.setOidSender(n + "OID" + clave);
		// saveSender returns the stored sender, carrying the generated id the tests compare.
		return dao.saveSender(sender);
	}

	private void usuarioSender(final Sender sender, final String usuario) {
		final UsuarioSender usuarioSender = new UsuarioSender();
		usuarioSender.setIdSender(sender.getId());
		usuarioSender.setUserSender(usuario);
		dao.saveUserSender(usuarioSender);
	}

	/** Una relación activa del emisor con un material nuevo, guardada por la fachada. */
	private RelaSenderMaterial rela(final Sender sender, final String codigo, final Integer idPlantilla) throws BoException {
		final Material material = new Material();
		// Unique per run, for example VIEJO + suffix + "-" + sender id. It cannot collide with
		// server material ids of the form code-senderId.
		material.setId(codigo + clave + "-" + sender.getId());
		dao.saveMaterial(material);
		final RelaSenderMaterial rela = new RelaSenderMaterial();
		rela.setMaterial(material);
		rela.setSender(sender);
		rela.setActivo("S");
		rela.setIdPlantilla(idPlantilla);
		facade.saveRelaSenderMaterial(rela);
		return rela;
	}

	private Map<String, RelaSenderMaterial> relasPorMaterial(final Sender sender) {
		// toMap throws IllegalStateException if two relations share a material id, which would
		// flag duplicate relations.
		return facade.findMaterialesSender(sender).stream().collect(Collectors.toMap(r -> r.getMaterial().getId(), r -> r));
	}
}
