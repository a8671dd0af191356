/*
 * Reads and writes the local configuration entities through Hibernate: public methods pass a
 * lambda over a Session to HibernateUtil.ejecutar when a result is returned, or to
 * ejecutarSinResultado otherwise. Private helpers take that same session, so a lookup and the save
 * it decides (reusing an id, skipping a duplicate membership) run inside one call. The import
 * methods rewrite ids and owners to the target sender before merging, so rows already present are
 * updated instead of duplicated. Deletes of a suscriptor or agrupacion first remove its
 * RelaSuscriptorAgrupacion rows with bulk HQL. The class keeps no state beyond its single
 * instance.
 */
package com.ixvovel.mp08e.dao;

import com.ixvovel.mp08e.dao.hbm.HibernateUtil;
import com.ixvovel.mp08e.model.Agrupacion;
import com.ixvovel.mp08e.model.Configuracion;
import com.ixvovel.mp08e.model.Material;
import com.ixvovel.mp08e.model.PosicionFirmaPlantilla;
import com.ixvovel.mp08e.model.RelaSenderMaterial;
import com.ixvovel.mp08e.model.RelaSuscriptorAgrupacion;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.model.Suscriptor;
import com.ixvovel.mp08e.model.UsuarioMetabox;
import com.ixvovel.mp08e.model.UsuarioSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hibernate.Session;

/**
 * DAO de la configuración local: emisores y sus usuarios, materiales, plantillas de firma,
 * suscriptores y agrupaciones, usuarios del buzón digital y la fila de configuración.
 */
public final class ConfiguracionDaoFacade {

	/**
	 * Built eagerly at class load; the class has no other fields, so the one instance can be
	 * shared.
	 */
	private static final ConfiguracionDaoFacade INSTANCE = new ConfiguracionDaoFacade();

	public static ConfiguracionDaoFacade getInstance() {
		return INSTANCE;
	}

	private ConfiguracionDaoFacade() {
	}

	// ---------------------------------------------------------------- Emisores y usuarios

	public Sender findSenderByOid(final String oidSender) {
		// senderPorOid reads in the same session and yields null, not an exception, when no Sender
		// has the OID.
		return HibernateUtil.ejecutar(session -> senderPorOid(session, oidSender));
	}

	/**
	 * Inserta o actualiza el emisor y devuelve el guardado, con su id.
	 */
	public Sender saveSender(final Sender sender) {
		// merge copies the state onto a managed Sender and returns that copy; the argument itself
		// stays detached, so callers must use the returned object to see the id.
		return HibernateUtil.ejecutar(session -> (Sender) session.merge(sender));
	}

	public List<Sender> findAllSender() {
		return HibernateUtil.ejecutar(session -> session.createQuery("from Sender s order by s.id", Sender.class).list());
	}

	/**
	 * Los emisores del usuario salvo el de ese OID (el autenticado).
	 */
	public List<Sender> findAllSendersExcludingAuthenticated(final String oidSender, final String usuario) {
		// The subquery limits the result to senders where the user has a UsuarioSender row. A null
		// oidSender makes the <> comparison unknown in SQL, so the list is then empty.
		return HibernateUtil.ejecutar(session -> session.createQuery("from Sender s where s.oidSender <> :oid and s.id in "
				+ "(select u.idSender from UsuarioSender u where u.userSender = :usuario) order by s.id", Sender.class)
				.setParameter("oid", oidSender).setParameter("usuario", usuario).list());
	}

	/**
	 * Los emisores a los que pertenece el usuario.
	 */
	public List<Sender> findAllSendersByUser(final String usuario) {
		return HibernateUtil.ejecutar(session -> session.createQuery(
				"from Sender s where s.id in (select u.idSender from UsuarioSender u where u.userSender = :usuario) order by s.id", Sender.class)
				.setParameter("usuario", usuario).list());
	}

	public UsuarioSender findUserSenderByIdSenderUser(final Integer idSender, final String userSender) {
		// setMaxResults(1) keeps uniqueResultOptional from failing on duplicates: with several
		// rows for the pair the lowest id wins, and none gives null.
		return HibernateUtil.ejecutar(session -> session
				.createQuery("from UsuarioSender u where u.idSender = :idSender and u.userSender = :usuario order by u.id", UsuarioSender.class)
				.setParameter("idSender", idSender).setParameter("usuario", userSender).setMaxResults(1).uniqueResultOptional().orElse(null));
	}

	public void saveUserSender(final UsuarioSender usuarioSender) {
		// saveOrUpdate attaches the argument itself, so after an insert the generated id is set on
		// the caller's object, unlike merge.
		HibernateUtil.ejecutarSinResultado(session -> session.saveOrUpdate(usuarioSender));
	}

	/**
	 * Pone el idioma al usuario en todos sus emisores.
	 */
	public void actualizarIdiomaUsuario(final String usuario, final String idioma) {
		// Bulk HQL update: it touches every UsuarioSender row of the user, whatever the sender,
		// and skips the session cache, so objects already loaded keep the old idioma.
		HibernateUtil.ejecutarSinResultado(session -> session.createQuery("update UsuarioSender u set u.idioma = :idioma where u.userSender = :usuario")
				.setParameter("idioma", idioma).setParameter("usuario", usuario).executeUpdate());
	}

	// ---------------------------------------------------------------- Materiales y plantillas

	public Material findMaterialById(final String id) {
		// session.get returns null when no Material has that id.
		return HibernateUtil.ejecutar(session -> session.get(Material.class, id));
	}

	public void saveMaterial(final Material material) {
		// The merged copy is discarded; the caller's Material is not attached by this call.
		HibernateUtil.ejecutarSinResultado(session -> session.merge(material));
	}

	public RelaSenderMaterial findRelaSenderMaterial(final Material material, final Sender sender) {
		// Both arguments must be non-null; only their ids are used, and the first relation by
		// idRela is returned, or null.
		return HibernateUtil.ejecutar(session -> relaSenderMaterial(session, material.getId(), sender.getId()));
	}

	public void saveRelaSenderMaterial(final RelaSenderMaterial rela) {
		HibernateUtil.ejecutarSinResultado(session -> session.saveOrUpdate(rela));
	}

	/**
	 * Todas las relaciones del emisor con sus materiales, activas o no.
	 */
	public List<RelaSenderMaterial> findMaterialesSender(final Sender sender) {
		return HibernateUtil.ejecutar(session -> session
				.createQuery("from RelaSenderMaterial r where r.sender.id = :idSender order by r.idRela", RelaSenderMaterial.class)
				.setParameter("idSender", sender.getId()).list());
	}

	public List<RelaSenderMaterial> findAllMateriales() {
		return HibernateUtil.ejecutar(session -> session.createQuery("from RelaSenderMaterial r order by r.idRela", RelaSenderMaterial.class).list());
	}

	/**
	 * Las relaciones que usan la plantilla.
	 */
	public List<RelaSenderMaterial> findRelaByIdPlantilla(final PosicionFirmaPlantilla plantilla) {
		// Matches the plain idPlantilla column against the template's id, so the template must
		// already have one.
		return HibernateUtil.ejecutar(session -> session
				.createQuery("from RelaSenderMaterial r where r.idPlantilla = :idPlantilla order by r.idRela", RelaSenderMaterial.class)
				.setParameter("idPlantilla", plantilla.getId()).list());
	}

	public PosicionFirmaPlantilla saveOrUpdatePosicionFirmaPlantilla(final PosicionFirmaPlantilla plantilla) {
		HibernateUtil.ejecutarSinResultado(session -> session.saveOrUpdate(plantilla));
		// Returns the same object passed in; saveOrUpdate has set its id if it was inserted.
		return plantilla;
	}

	public PosicionFirmaPlantilla findByNombrePDFPosicionFirmaPlantilla(final String nombrePDF) {
		// Names may repeat; the lowest id wins and no match gives null.
		return HibernateUtil.ejecutar(session -> session
				.createQuery("from PosicionFirmaPlantilla p where p.nombrePDF = :nombre order by p.id", PosicionFirmaPlantilla.class)
				.setParameter("nombre", nombrePDF).setMaxResults(1).uniqueResultOptional().orElse(null));
	}

	public PosicionFirmaPlantilla findByIdPosicionFirmaPlantilla(final Integer id) {
		return HibernateUtil.ejecutar(session -> session.get(PosicionFirmaPlantilla.class, id));
	}

	public List<PosicionFirmaPlantilla> findAllPosicionFirmaPlantilla() {
		return HibernateUtil.ejecutar(session -> session.createQuery("from PosicionFirmaPlantilla p order by p.id", PosicionFirmaPlantilla.class).list());
	}

	public void deletePosicionFirmaPlantilla(final PosicionFirmaPlantilla plantilla) {
		// Only the template row is removed; RelaSenderMaterial rows holding its id in idPlantilla
		// are not changed here.
		HibernateUtil.ejecutarSinResultado(session -> session.delete(plantilla));
	}

	// ---------------------------------------------------------------- Suscriptores

	public List<Suscriptor> findSuscriptorAll(final String oidSender) {
		return HibernateUtil.ejecutar(session -> session.createQuery("from Suscriptor s where s.oidSender = :oid order by s.id", Suscriptor.class)
				.setParameter("oid", oidSender).list());
	}

	/**
	 * Inserta o actualiza los suscriptores como del emisor idSender, con id "<idSender>-<documento>".
	 */
	public void saveSuscriptores(final List<Suscriptor> suscriptores, final Integer idSender) {
		HibernateUtil.ejecutarSinResultado(session -> {
			// Each element is changed in place before it is merged, so the caller's list ends up
			// carrying the new owner and ids.
			for (final Suscriptor suscriptor : HibernateUtil.lista(suscriptores)) {
				suscriptor.setIdSender(idSender);
				// Builds the key from sender and document, for example idSender 7 and numDocumento
				// 12345678A give 7-12345678A, so merge updates that row if present and inserts it
				// otherwise.
				suscriptor.setId(idSender + "-" + suscriptor.getNumDocumento());
				session.merge(suscriptor);
			}
		});
	}

	public void saveSuscriptor(final Suscriptor suscriptor) {
		HibernateUtil.ejecutarSinResultado(session -> session.merge(suscriptor));
	}

	/**
	 * Borra el suscriptor y su pertenencia a las agrupaciones.
	 */
	public void deleteSuscriptorById(final String id) {
		HibernateUtil.ejecutarSinResultado(session -> {
			// Memberships go first since bulk HQL deletes do not cascade; an unknown id makes both
			// statements delete nothing, without error.
			session.createQuery("delete from RelaSuscriptorAgrupacion r where r.idSuscriptor = :id").setParameter("id", id).executeUpdate();
			session.createQuery("delete from Suscriptor s where s.id = :id").setParameter("id", id).executeUpdate();
		});
	}

	/**
	 * Borra, de todos los emisores, los suscriptores sin confirmar (indSeleccionado "N") y su
	 * pertenencia a las agrupaciones.
	 */
	public void deleteNotConfirmedSuscriptors() {
		HibernateUtil.ejecutarSinResultado(session -> {
			// This must run before the next statement: once the N suscriptores are gone, the
			// subquery would find none and their memberships would remain.
			session.createQuery("delete from RelaSuscriptorAgrupacion r where r.idSuscriptor in "
					+ "(select s.id from Suscriptor s where s.indSeleccionado = :no)").setParameter("no", "N").executeUpdate();
			session.createQuery("delete from Suscriptor s where s.indSeleccionado = :no").setParameter("no", "N").executeUpdate();
		});
	}

	public Suscriptor findSuscriptorBySenderNumDoc(final Integer idSender, final String numDocumento) {
		return HibernateUtil.ejecutar(session -> session
				.createQuery("from Suscriptor s where s.idSender = :idSender and s.numDocumento = :doc order by s.id", Suscriptor.class)
				.setParameter("idSender", idSender).setParameter("doc", numDocumento).setMaxResults(1).uniqueResultOptional().orElse(null));
	}

	/**
	 * Los suscriptores que coinciden en cada campo puesto en el criterio.
	 */
	public List<Suscriptor> findSuscriptores(final Suscriptor criteria) {
		return HibernateUtil.ejecutar(session -> HibernateUtil.buscarPorEjemplo(session, criteria));
	}

	/**
	 * Los suscriptores del OID y el indicador de selección del criterio.
	 */
	public List<Suscriptor> findSuscriptoresPorIndSeleccionado(final Suscriptor criteria) {
		final Suscriptor filtro = new Suscriptor();
		// Copies only these two fields into a fresh object, so anything else set on criteria does
		// not narrow the search.
		filtro.setOidSender(criteria.getOidSender());
		filtro.setIndSeleccionado(criteria.getIndSeleccionado());
		return findSuscriptores(filtro);
	}

	/**
	 * Los suscriptores de la agrupación.
	 */
	public List<Suscriptor> findSuscriptoresByAgrupacion(final Agrupacion agrupacion) {
		// Passes a null criterion, leaving HibernateUtil.condiciones to build the suscriptor part
		// of the query.
		return findSuscriptoresBySuscriptorAndAgrupacion(null, agrupacion);
	}

	/**
	 * Los suscriptores de la agrupación que coinciden con el criterio.
	 */
	public List<Suscriptor> findSuscriptoresBySuscriptorAndAgrupacion(final Suscriptor criteria, final Agrupacion agrupacion) {
		return HibernateUtil.ejecutar(session -> {
			final Map<String, Object> parametros = new HashMap<>();
			// idAgrupacion goes into the same map that condiciones fills, so one setProperties
			// call binds every named parameter.
			parametros.put("idAgrupacion", agrupacion.getId());
			// The query text needs condiciones to return a complete condition, since " and e.id in
			// ..." is appended right after it.
			return session.createQuery("from Suscriptor e where " + HibernateUtil.condiciones(session, criteria, "e", parametros)
					+ " and e.id in (select r.idSuscriptor from RelaSuscriptorAgrupacion r where r.agrupacion.id = :idAgrupacion) order by e.id",
					Suscriptor.class).setProperties(parametros).list();
		});
	}

	// ---------------------------------------------------------------- Agrupaciones

	public List<Agrupacion> findAgrupacionesAll(final String oidSender) {
		return HibernateUtil.ejecutar(session -> session.createQuery("from Agrupacion a where a.oidSender = :oid order by a.id", Agrupacion.class)
				.setParameter("oid", oidSender).list());
	}

	/**
	 * Las agrupaciones activas ("S") del emisor.
	 */
	public List<Agrupacion> findAgrupacionesActivas(final String oidSender) {
		// Only agrupaciones whose activo is exactly S are returned.
		return HibernateUtil.ejecutar(session -> session
				.createQuery("from Agrupacion a where a.oidSender = :oid and a.activo = :si order by a.id", Agrupacion.class)
				.setParameter("oid", oidSender).setParameter("si", "S").list());
	}

	public Agrupacion saveAgrupacion(final Agrupacion agrupacion) {
		HibernateUtil.ejecutarSinResultado(session -> session.saveOrUpdate(agrupacion));
		// Returns the argument itself, which saveOrUpdate attaches and, on insert, gives its id.
		return agrupacion;
	}

	/**
	 * Si el emisor ya tiene una agrupación con ese nombre.
	 */
	public boolean existsAgrupacion(final String nombre, final String oidSender) {
		// Exact name match within the OID; the helper agrupacion returns the first by id or null.
		return HibernateUtil.ejecutar(session -> agrupacion(session, oidSender, nombre) != null);
	}

	/**
	 * Borra la agrupación y la pertenencia de sus suscriptores.
	 */
	public void deleteAgrupacion(final Agrupacion agrupacion) {
		HibernateUtil.ejecutarSinResultado(session -> {
			// Memberships are deleted before the agrupacion row they reference, as bulk deletes do
			// not cascade.
			session.createQuery("delete from RelaSuscriptorAgrupacion r where r.agrupacion.id = :id").setParameter("id", agrupacion.getId())
					.executeUpdate();
			session.createQuery("delete from Agrupacion a where a.id = :id").setParameter("id", agrupacion.getId()).executeUpdate();
		});
	}

	/**
	 * Las agrupaciones que coinciden con el criterio de agrupación y tienen algún suscriptor que
	 * coincide con el de suscriptor.
	 */
	public List<Agrupacion> findAgrupacionBySuscriptor(final Suscriptor suscriptor, final Agrupacion agrupacion) {
		return HibernateUtil.ejecutar(session -> {
			// One map gathers the parameters of both condiciones calls, for aliases a and e, and
			// is bound once by setProperties.
			final Map<String, Object> parametros = new HashMap<>();
			return session.createQuery("from Agrupacion a where " + HibernateUtil.condiciones(session, agrupacion, "a", parametros)
					+ " and a.id in (select r.agrupacion.id from RelaSuscriptorAgrupacion r where r.idSuscriptor in (select e.id from Suscriptor e where "
					+ HibernateUtil.condiciones(session, suscriptor, "e", parametros) + ")) order by a.id", Agrupacion.class)
					.setProperties(parametros).list();
		});
	}

	/**
	 * Añade los suscriptores a la agrupación (los que ya están no se repiten).
	 */
	public void saveRelaSuscriptorAgrupacion(final Agrupacion agrupacion, final List<Suscriptor> suscriptores) {
		HibernateUtil.ejecutarSinResultado(session -> {
			for (final Suscriptor suscriptor : suscriptores) {
				// guardarRela counts the pair first and saves only when absent, so repeated
				// suscriptores or calls add no duplicates; each suscriptor must already carry its
				// id.
				guardarRela(session, agrupacion, suscriptor.getId());
			}
		});
	}

	/**
	 * Quita los suscriptores de la agrupación.
	 */
	public void deleteRelaSuscriptorAgrupacion(final Agrupacion agrupacion, final List<Suscriptor> suscriptores) {
		final List<String> ids = suscriptores.stream().map(Suscriptor::getId).collect(Collectors.toList());
		// An empty list returns without running any query, so an empty IN list is never bound.
		if (!ids.isEmpty()) {
			HibernateUtil.ejecutarSinResultado(session -> session
					.createQuery("delete from RelaSuscriptorAgrupacion r where r.agrupacion.id = :id and r.idSuscriptor in (:ids)")
					.setParameter("id", agrupacion.getId()).setParameterList("ids", ids).executeUpdate());
		}
	}

	/**
	 * La pertenencia de suscriptores a las agrupaciones que coinciden con el criterio (por ejemplo,
	 * todas las de un OID).
	 */
	public List<RelaSuscriptorAgrupacion> findRelaSuscripcionAgrupacionAll(final Agrupacion agrupacion) {
		return HibernateUtil.ejecutar(session -> {
			final Map<String, Object> parametros = new HashMap<>();
			// The join on r.agrupacion lets the criterion filter by agrupacion fields such as
			// oidSender.
			return session.createQuery("select r from RelaSuscriptorAgrupacion r join r.agrupacion a where "
					+ HibernateUtil.condiciones(session, agrupacion, "a", parametros) + " order by r.id", RelaSuscriptorAgrupacion.class)
					.setProperties(parametros).list();
		});
	}

	// ---------------------------------------------------------------- Buzón digital y configuración

	/**
	 * Los usuarios del buzón digital que coinciden en cada campo puesto en el criterio.
	 */
	public List<UsuarioMetabox> findUsuariosMetabox(final UsuarioMetabox criteria) {
		return HibernateUtil.ejecutar(session -> HibernateUtil.buscarPorEjemplo(session, criteria));
	}

	public void saveUsuarioMetabox(final UsuarioMetabox usuarioMetabox) {
		HibernateUtil.ejecutarSinResultado(session -> session.saveOrUpdate(usuarioMetabox));
	}

	public Configuracion findConfiguracionById(final Integer id) {
		return HibernateUtil.ejecutar(session -> session.get(Configuracion.class, id));
	}

	public void saveConfiguracion(final Configuracion configuracion) {
		HibernateUtil.ejecutarSinResultado(session -> session.merge(configuracion));
	}

	// ---------------------------------------------------------------- Importación (ImportExportUtils)

	/**
	 * Guarda los materiales importados como del emisor idSender: el id de cada material pasa a
	 * "<codMaterial>-<idSender>" y una relación ya guardada se actualiza.
	 */
	public void saveRelasSenderMaterial(final List<RelaSenderMaterial> relas, final Integer idSender) {
		HibernateUtil.ejecutarSinResultado(session -> {
			// Loaded once and set on every relation of the list.
			final Sender sender = session.get(Sender.class, idSender);
			for (final RelaSenderMaterial rela : HibernateUtil.lista(relas)) {
				final Material material = rela.getMaterial();
				// Keeps the text up to and including the last '-' and appends idSender: MAT01-3
				// with idSender 9 becomes MAT01-9; an id without '-' becomes just 9.
				material.setId(material.getId().substring(0, material.getId().lastIndexOf('-') + 1) + idSender);
				// The material is merged first so the relation points at the managed copy under
				// its new id.
				rela.setMaterial((Material) session.merge(material));
				rela.setSender(sender);
				final RelaSenderMaterial guardada = relaSenderMaterial(session, material.getId(), idSender);
				// Reusing the stored idRela for this material and sender makes the merge update
				// that row; null makes it insert a new one.
				rela.setIdRela(guardada == null ? null : guardada.getIdRela());
				session.merge(rela);
			}
		});
	}

	/**
	 * Guarda los usuarios del buzón importados como del emisor idSender; uno ya guardado con el
	 * mismo documento se actualiza.
	 */
	public void saveUsuariosMetabox(final List<UsuarioMetabox> usuarios, final Integer idSender) {
		HibernateUtil.ejecutarSinResultado(session -> {
			for (final UsuarioMetabox usuario : HibernateUtil.lista(usuarios)) {
				usuario.setIdSender(idSender);
				// Looks up the stored user with the same sender and document; its id makes the
				// merge update, null makes it insert.
				usuario.setId(session.createQuery("select u.id from UsuarioMetabox u where u.idSender = :idSender and u.numDocumento = :doc", Integer.class)
						.setParameter("idSender", idSender).setParameter("doc", usuario.getNumDocumento()).setMaxResults(1).uniqueResultOptional()
						.orElse(null));
				session.merge(usuario);
			}
		});
	}

	/**
	 * Guarda la pertenencia importada en las agrupaciones del emisor (por nombre, creándolas si
	 * faltan) y para sus suscriptores ("<idSender>-<documento>").
	 */
	public void saveRelasSuscriptorAgrupacion(final List<RelaSuscriptorAgrupacion> relas, final Sender sender) {
		HibernateUtil.ejecutarSinResultado(session -> {
			for (final RelaSuscriptorAgrupacion rela : HibernateUtil.lista(relas)) {
				// Resolved by name under the target sender's OID; guardarAgrupacion creates it if
				// missing and returns the managed copy whose id guardarRela needs.
				final Agrupacion agrupacion = guardarAgrupacion(session, rela.getAgrupacion(), sender.getOidSender());
				final String idSuscriptor = rela.getIdSuscriptor();
				// Swaps the prefix before the first '-' for the sender id: 3-12345678A with sender
				// id 9 becomes 9-12345678A. An id without '-' makes substring(-1) throw
				// StringIndexOutOfBoundsException.
				guardarRela(session, agrupacion, sender.getId() + idSuscriptor.substring(idSuscriptor.indexOf('-')));
			}
		});
	}

	/**
	 * Guarda las agrupaciones importadas; una ya guardada con el mismo emisor y nombre se
	 * actualiza.
	 */
	public void saveAgrupaciones(final List<Agrupacion> agrupaciones) {
		HibernateUtil.ejecutarSinResultado(session -> {
			for (final Agrupacion agrupacion : HibernateUtil.lista(agrupaciones)) {
				// Each agrupacion keeps its own oidSender, so matching by name happens within that
				// sender.
				guardarAgrupacion(session, agrupacion, agrupacion.getOidSender());
			}
		});
	}

	// ---------------------------------------------------------------- Auxiliares

	private static Sender senderPorOid(final Session session, final String oidSender) {
		// No order by, so with several senders sharing an OID the database decides which comes
		// first.
		return session.createQuery("from Sender s where s.oidSender = :oid", Sender.class).setParameter("oid", oidSender).setMaxResults(1)
				.uniqueResultOptional().orElse(null);
	}

	private static RelaSenderMaterial relaSenderMaterial(final Session session, final String idMaterial, final Integer idSender) {
		// Ordered by idRela so the first, lowest relation is the one returned.
		return session.createQuery("from RelaSenderMaterial r where r.material.id = :idMaterial and r.sender.id = :idSender order by r.idRela",
				RelaSenderMaterial.class).setParameter("idMaterial", idMaterial).setParameter("idSender", idSender).setMaxResults(1)
				.uniqueResultOptional().orElse(null);
	}

	private static Agrupacion agrupacion(final Session session, final String oidSender, final String nombre) {
		return session.createQuery("from Agrupacion a where a.oidSender = :oid and a.nombre = :nombre order by a.id", Agrupacion.class)
				.setParameter("oid", oidSender).setParameter("nombre", nombre).setMaxResults(1).uniqueResultOptional().orElse(null);
	}

	/**
	 * Guarda la agrupación como del emisor, sobre la que ya tenga su nombre si la hay.
	 */
	private static Agrupacion guardarAgrupacion(final Session session, final Agrupacion agrupacion, final String oidSender) {
		final Agrupacion guardada = agrupacion(session, oidSender, agrupacion.getNombre());
		// The imported id is replaced by the stored one for this OID and name, or cleared, so
		// merge updates by name rather than by whatever id came in.
		agrupacion.setId(guardada == null ? null : guardada.getId());
		agrupacion.setOidSender(oidSender);
		// merge returns the managed copy, carrying the id on insert; the argument stays detached.
		return (Agrupacion) session.merge(agrupacion);
	}

	private static void guardarRela(final Session session, final Agrupacion agrupacion, final String idSuscriptor) {
		// A count query always yields one row, so uniqueResult is not null here.
		final Long existentes = session
				.createQuery("select count(r) from RelaSuscriptorAgrupacion r where r.agrupacion.id = :id and r.idSuscriptor = :idSuscriptor", Long.class)
				.setParameter("id", agrupacion.getId()).setParameter("idSuscriptor", idSuscriptor).uniqueResult();
		// The Long unboxes for the comparison; only a missing pair is saved, keeping one
		// membership per agrupacion and suscriptor.
		if (existentes == 0) {
			final RelaSuscriptorAgrupacion rela = new RelaSuscriptorAgrupacion();
			rela.setAgrupacion(agrupacion);
			rela.setIdSuscriptor(idSuscriptor);
			// save attaches the new relation, which refers to the agrupacion passed in.
			session.save(rela);
		}
	}
}
