package com.ixvovel.mp08e.dao;

import com.ixvovel.mp08e.dao.hbm.HibernateUtil;
import com.ixvovel.mp08e.model.BusquedaEnvioAvanzadoDocumento;
import com.ixvovel.mp08e.model.DocumentoAnexoEnvioAgrupado;
import com.ixvovel.mp08e.model.DocumentoIxvovel;
import com.ixvovel.mp08e.model.EnvioAvanzadoDocumento;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.EnvioMetabox;
import com.ixvovel.mp08e.model.EnviosAvanzados;
import com.ixvovel.mp08e.model.PaqueteDocumento;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.type.IntegerType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;

/**
 * DAO de los registros de envío: envíos por paquete y sus documentos, envíos Metabox y envíos
 * avanzados.
 */
public final class EnviosDaoFacade {

	private static final EnviosDaoFacade INSTANCE = new EnviosDaoFacade();

	public static EnviosDaoFacade getInstance() {
		return INSTANCE;
	}

	private EnviosDaoFacade() {
	}

	// ---------------------------------------------------------------- Envíos por paquete

	/**
	 * Guarda el envío (y su paquete, si es nuevo) y le pone su id.
	 */
	public void saveEnvioDocumento(final EnvioDocumento envio) {
		HibernateUtil.ejecutarSinResultado(session -> session.saveOrUpdate(envio));
	}

	public void updateEnvioDocumento(final EnvioDocumento envio) {
		// Unlike saveOrUpdate, update never inserts, so the envío must already exist as a row.
		HibernateUtil.ejecutarSinResultado(session -> session.update(envio));
	}

	public void mergeEnvioDocumento(final EnvioDocumento envio) {
		// merge copies the state onto a managed copy, which is then dropped; the object passed in
		// stays detached and gets no generated id.
		HibernateUtil.ejecutarSinResultado(session -> session.merge(envio));
	}

	/**
	 * Los envíos que coinciden en cada campo puesto en el ejemplo (también los de su paquete).
	 */
	public List<EnvioDocumento> findEnvioDocumentoPaquete(final EnvioDocumento envio) {
		return HibernateUtil.ejecutar(session -> HibernateUtil.buscarPorEjemplo(session, envio));
	}

	/**
	 * Los envíos que coinciden con el ejemplo y cuyo paquete coincide con el del paquete.
	 */
	public List<EnvioDocumento> findEnvioCorporativoDocumentoPaquete(final EnvioDocumento envio, final PaqueteDocumento paquete) {
		return HibernateUtil.ejecutar(session -> {
			final Map<String, Object> parametros = new HashMap<>();
			// Both example filters share one parameter map, so the names p0, p1... keep counting
			// across the envío and paquete conditions and never clash. Two empty examples give
			// "1=1 and 1=1".
			return session.createQuery("select e from EnvioDocumento e join e.paquete p where " + HibernateUtil.condiciones(session, envio, "e", parametros)
					+ " and " + HibernateUtil.condiciones(session, paquete, "p", parametros) + " order by e.id", EnvioDocumento.class)
					.setProperties(parametros).list();
		});
	}

	public void savePaqueteDocumento(final PaqueteDocumento paquete) {
		HibernateUtil.ejecutarSinResultado(session -> session.saveOrUpdate(paquete));
	}

	public List<PaqueteDocumento> findPaqueteDocumento(final PaqueteDocumento paquete) {
		return HibernateUtil.ejecutar(session -> HibernateUtil.buscarPorEjemplo(session, paquete));
	}

	/**
	 * Los documentos que coinciden con el ejemplo; su envío filtra por id si lo tiene.
	 */
	public List<DocumentoIxvovel> finddocumentosIxvovel(final DocumentoIxvovel documento) {
		return HibernateUtil.ejecutar(session -> HibernateUtil.buscarPorEjemplo(session, documento));
	}

	public void saveDocumentoIxvovel(final DocumentoIxvovel documento) {
		HibernateUtil.ejecutarSinResultado(session -> session.saveOrUpdate(documento));
	}

	// ---------------------------------------------------------------- Envíos Metabox

	public void saveEnvioMetabox(final EnvioMetabox envio) {
		HibernateUtil.ejecutarSinResultado(session -> session.saveOrUpdate(envio));
	}

	public List<EnvioMetabox> findAllEnviosMetabox(final Integer idSender) {
		// A null idSender matches no row, because an SQL equality with null is never true.
		return HibernateUtil.ejecutar(session -> session.createQuery("from EnvioMetabox e where e.idSender = :idSender order by e.id", EnvioMetabox.class)
				.setParameter("idSender", idSender).list());
	}

	/**
	 * El envío Metabox del emisor con ese nombre de paquete, o null.
	 */
	public EnvioMetabox findEnvioMetabox(final String nombre, final Integer idSender) {
		// Limiting to one row ordered by id returns the oldest match when names repeat, instead of
		// failing on a non-unique result.
		return HibernateUtil.ejecutar(session -> session
				.createQuery("from EnvioMetabox e where e.nomPaquete = :nombre and e.idSender = :idSender order by e.id", EnvioMetabox.class)
				.setParameter("nombre", nombre).setParameter("idSender", idSender).setMaxResults(1).uniqueResultOptional().orElse(null));
	}

	/**
	 * Los envíos Metabox del emisor enviados entre las dos fechas, ambas incluidas; una fecha nula
	 * no limita.
	 */
	public List<EnvioMetabox> findEnvioMetaboxByDates(final Date desde, final Date hasta, final Integer idSender) {
		// The type is given explicitly because a null date has no value to infer it from. A hasta
		// at 00:00 of a day leaves out sends later that same day.
		return HibernateUtil.ejecutar(session -> session.createQuery("from EnvioMetabox e where e.idSender = :idSender"
				+ " and (:desde is null or e.fechaEnvio >= :desde) and (:hasta is null or e.fechaEnvio <= :hasta) order by e.fechaEnvio, e.id",
				EnvioMetabox.class).setParameter("idSender", idSender).setParameter("desde", desde, TimestampType.INSTANCE)
				.setParameter("hasta", hasta, TimestampType.INSTANCE).list());
	}

	// ---------------------------------------------------------------- Envíos avanzados

	public List<EnviosAvanzados> findEnviosAvanzadosUsuDoc(final EnviosAvanzados envio) {
		return HibernateUtil.ejecutar(session -> HibernateUtil.buscarPorEjemplo(session, envio));
	}

	public void saveNuevoEnvioAvanzadoUsuarioDoc(final List<EnviosAvanzados> envios) {
		HibernateUtil.ejecutarSinResultado(session -> envios.forEach(session::saveOrUpdate));
	}

	public void saveEnviosAvanzadosDocumento(final List<EnvioAvanzadoDocumento> envios) {
		HibernateUtil.ejecutarSinResultado(session -> envios.forEach(session::saveOrUpdate));
	}

	/**
	 * Los envíos avanzados de documentos del filtro (emisor, suscriptor y fechas de envío, ambas
	 * incluidas); un campo nulo no filtra.
	 */
	public List<EnvioAvanzadoDocumento> findEnviosAvanzadosDocumento(final BusquedaEnvioAvanzadoDocumento busqueda) {
		// Every parameter is typed for the same reason: any of them may be null when that filter
		// is unused.
		return HibernateUtil.ejecutar(session -> session.createQuery("from EnvioAvanzadoDocumento e where (:idSender is null or e.idSender = :idSender)"
				+ " and (:idSuscriptor is null or e.idSuscriptor = :idSuscriptor) and (:desde is null or e.fechaEnvio >= :desde)"
				+ " and (:hasta is null or e.fechaEnvio <= :hasta) order by e.id", EnvioAvanzadoDocumento.class)
				.setParameter("idSender", busqueda.getIdSender(), IntegerType.INSTANCE)
				.setParameter("idSuscriptor", busqueda.getIdSuscriptor(), StringType.INSTANCE)
				.setParameter("desde", busqueda.getFechaDesde(), TimestampType.INSTANCE)
				.setParameter("hasta", busqueda.getFechaHasta(), TimestampType.INSTANCE).list());
	}

	/**
	 * El contador del siguiente envío avanzado al suscriptor: el mayor guardado más uno, o 1 si no
	 * tiene ninguno.
	 */
	public Integer findNewCounter(final String idSuscriptor) {
		// max over no rows gives one null result, not an empty one. Counters 3 and 7 give 8, and
		// none gives 1. The read runs in its own transaction, apart from any later save.
		final Integer mayor = HibernateUtil.ejecutar(session -> session
				.createQuery("select max(e.contador) from EnvioAvanzadoDocumento e where e.idSuscriptor = :idSuscriptor", Integer.class)
				.setParameter("idSuscriptor", idSuscriptor).uniqueResult());
		return mayor == null ? 1 : mayor + 1;
	}

	/**
	 * Guarda los envíos marcados como agrupados ("S").
	 */
	public void saveEnviosAvanzadosDocumentosAgrupados(final List<EnvioAvanzadoDocumento> envios) {
		saveEnviosAvanzadosDocumentosAgrupadosDocumentosSecundarios(envios, Collections.emptyList());
	}

	/**
	 * Guarda los envíos marcados como agrupados y, con cada uno, los ficheros secundarios.
	 */
	public void saveEnviosAvanzadosDocumentosAgrupadosDocumentosSecundarios(final List<EnvioAvanzadoDocumento> envios, final List<File> ficheros) {
		// Files are read fully before the transaction opens, so an unreadable file fails with
		// UncheckedIOException before anything is saved. Two files with the same name keep only
		// the later content.
		final Map<String, byte[]> contenidos = new LinkedHashMap<>();
		for (final File fichero : ficheros) {
			try {
				contenidos.put(fichero.getName(), Files.readAllBytes(fichero.toPath()));
			} catch (final IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		HibernateUtil.ejecutarSinResultado(session -> {
			for (final EnvioAvanzadoDocumento envio : envios) {
				// The flag is set before saving so it is stored with the row.
				envio.setIndAgrupado("S");
				session.saveOrUpdate(envio);
				contenidos.forEach((nombre, contenido) -> {
					final DocumentoAnexoEnvioAgrupado anexo = new DocumentoAnexoEnvioAgrupado();
					// The id is read after saveOrUpdate, so a new envío already has its id here.
					anexo.setIdEnvio(envio.getId());
					anexo.setNombreDocumento(nombre);
					anexo.setContenido(contenido);
					// Every envío gets its own rows: 3 envíos and 2 files make 6 attachments.
					session.save(anexo);
				});
			}
		});
	}

	/**
	 * Los documentos secundarios que coinciden con el ejemplo (por ejemplo, los de un envío).
	 */
	public List<DocumentoAnexoEnvioAgrupado> findDocumentosSecundariosEnvioAgrupado(final DocumentoAnexoEnvioAgrupado filtro) {
		return HibernateUtil.ejecutar(session -> HibernateUtil.buscarPorEjemplo(session, filtro));
	}

	// ---------------------------------------------------------------- Importación (ImportExportUtils)

	/**
	 * Inserta los documentos importados, con sus envíos y paquetes (una vez cada uno), como del
	 * emisor idSender.
	 */
	public void saveDocumentosIxvovel(final List<DocumentoIxvovel> documentos, final Integer idSender) {
		HibernateUtil.ejecutarSinResultado(session -> {
			final Map<Integer, EnvioDocumento> envios = new HashMap<>();
			final Map<Integer, PaqueteDocumento> paquetes = new HashMap<>();
			for (final DocumentoIxvovel documento : HibernateUtil.lista(documentos)) {
				final EnvioDocumento envio = documento.getEnvio();
				if (envio != null) {
					// Keyed by the id the envío had in the imported data, so documents sharing it
					// point to one inserted envío. Envíos with no id all share the null key and
					// collapse into the first.
					documento.setEnvio(envios.computeIfAbsent(envio.getId(), id -> {
						if (envio.getPaquete() != null) {
							// The paquete uses a separate map, since a nested computeIfAbsent on
							// the same HashMap would fail. It is inserted before its envío.
							envio.setPaquete(paquetes.computeIfAbsent(envio.getPaquete().getId(), idPaquete -> nuevo(session, envio.getPaquete())));
						}
						envio.setIdSender(idSender);
						return nuevo(session, envio);
					}));
				}
				// Clearing the id makes save insert a new row instead of reusing the imported one.
				documento.setId(null);
				session.save(documento);
			}
		});
	}

	/**
	 * Inserta los envíos Metabox importados como del emisor idSender.
	 */
	public void saveEnviosMetabox(final List<EnvioMetabox> envios, final Integer idSender) {
		HibernateUtil.ejecutarSinResultado(session -> {
			for (final EnvioMetabox envio : HibernateUtil.lista(envios)) {
				envio.setIdSender(idSender);
				// nuevo clears only the envío's id; the users' ids are cleared here so they count
				// as new as well.
				envio.getListUsuariosMetabox().forEach(usuario -> usuario.setId(null));
				nuevo(session, envio);
			}
		});
	}

	/**
	 * Inserta los envíos avanzados importados como del emisor idSender.
	 */
	public void saveNuevosEnviosAvanzadosUsuarioDoc(final List<EnviosAvanzados> envios, final Integer idSender) {
		HibernateUtil.ejecutarSinResultado(session -> {
			for (final EnviosAvanzados envio : HibernateUtil.lista(envios)) {
				envio.setIdSender(idSender);
				nuevo(session, envio);
			}
		});
	}

	/**
	 * Inserta los envíos avanzados de documentos importados como del emisor idSender.
	 */
	public void saveNuevosEnviosAvanzadosDocumento(final List<EnvioAvanzadoDocumento> envios, final Integer idSender) {
		HibernateUtil.ejecutarSinResultado(session -> {
			for (final EnvioAvanzadoDocumento envio : HibernateUtil.lista(envios)) {
				envio.setIdSender(idSender);
				nuevo(session, envio);
			}
		});
	}

	// ---------------------------------------------------------------- Auxiliares

	/**
	 * Inserta la entidad como nueva (sin el id que trajera) y la devuelve.
	 */
	private static <T> T nuevo(final Session session, final T entidad) {
		HibernateUtil.sinId(session, entidad);
		session.save(entidad);
		return entidad;
	}
}
