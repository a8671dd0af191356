package com.ixvovel.mp08e.dao.hbm;

import com.ixvovel.mp08e.bo.utils.PropertiesReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.query.Query;
import org.hibernate.type.Type;

/**
 * Sesiones de Hibernate sobre la base de datos local (H2 en fichero). La URL es la propiedad
 * "bbdd.url" de mp08e_bo.properties; el esquema lo crea y pone al día Hibernate con el mapeo.
 */
public final class HibernateUtil {

	private static final Logger LOGGER = Logger.getLogger(HibernateUtil.class.getName());

	private static final String MAPEO = "com/ixvovel/mp08e/dao/hbm/mp08e.hbm.xml";

	static {
		// Hibernate escribe su log por java.util.logging, como el resto de la aplicación
		System.setProperty("org.jboss.logging.provider", "jdk");
	}

	/**
	 * This must stay below the static block: static initializers run in text order, so the logging
	 * provider is set before Hibernate starts.
	 */
	private static final SessionFactory SESSION_FACTORY = crearSessionFactory();

	private HibernateUtil() {
	}

	/**
	 * Any failure here happens during class initialization, so the first use gets
	 * ExceptionInInitializerError and later uses NoClassDefFoundError.
	 */
	private static SessionFactory crearSessionFactory() {
		final Configuration configuration = new Configuration();
		configuration.setProperty(AvailableSettings.DRIVER, "org.h2.Driver");
		configuration.setProperty(AvailableSettings.URL, PropertiesReader.getInstance().getPropertyAsString("bbdd.url"));
		configuration.setProperty(AvailableSettings.USER, "sa");
		configuration.setProperty(AvailableSettings.PASS, "");
		configuration.setProperty(AvailableSettings.DIALECT, H2Dialect.class.getName());
		configuration.setProperty(AvailableSettings.HBM2DDL_AUTO, "update");
		configuration.addResource(MAPEO);
		LOGGER.fine("HibernateUtil -> base de datos local preparada");
		return configuration.buildSessionFactory();
	}

	/**
	 * Ejecuta el trabajo en una sesión y una transacción propias; si falla, deshace la
	 * transacción y relanza la excepción.
	 */
	public static <T> T ejecutar(final Function<Session, T> trabajo) {
		// One session per call, closed afterwards, so returned entities are always detached.
		try (Session session = SESSION_FACTORY.openSession()) {
			final Transaction transaction = session.beginTransaction();
			try {
				final T resultado = trabajo.apply(session);
				transaction.commit();
				return resultado;
			} catch (final RuntimeException e) {
				LOGGER.log(Level.SEVERE, "HibernateUtil.ejecutar -> Exception: ", e);
				transaction.rollback();
				// The same exception is rethrown, so callers see its original type.
				throw e;
			}
		}
	}

	/**
	 * Como ejecutar, para un trabajo sin resultado.
	 */
	public static void ejecutarSinResultado(final Consumer<Session> trabajo) {
		ejecutar(session -> {
			trabajo.accept(session);
			return null;
		});
	}

	/**
	 * Búsqueda por ejemplo: las filas que coinciden en cada campo no nulo del ejemplo, ordenadas por
	 * id.
	 */
	public static <T> List<T> buscarPorEjemplo(final Session session, final T ejemplo) {
		final Map<String, Object> parametros = new HashMap<>();
		// Conditions are built first because they fill the parameter map that the query binds.
		final String condiciones = condiciones(session, ejemplo, "e", parametros);
		@SuppressWarnings("unchecked")
		final Class<T> clase = (Class<T>) ejemplo.getClass();
		final EntityPersister persister = persister(session, clase);
		final Query<T> query = session.createQuery(
				"select e from " + clase.getSimpleName() + " e where " + condiciones + " order by e." + persister.getIdentifierPropertyName(), clase);
		query.setProperties(parametros);
		return query.list();
	}

	/**
	 * Condiciones HQL de una búsqueda por ejemplo sobre el alias dado ("1=1" si no filtra nada):
	 * cada campo no nulo del ejemplo, id incluido. Una entidad relacionada filtra por su id si lo
	 * tiene, y si no por sus campos; las colecciones y los campos binarios no filtran. Los valores
	 * van como parámetros.
	 */
	public static String condiciones(final Session session, final Object ejemplo, final String alias, final Map<String, Object> parametros) {
		return condiciones(session, ejemplo, alias, parametros, false);
	}

	private static String condiciones(final Session session, final Object ejemplo, final String alias, final Map<String, Object> parametros,
			final boolean relacionada) {
		final List<String> condiciones = new ArrayList<>();
		if (ejemplo != null) {
			final EntityPersister persister = persister(session, ejemplo.getClass());
			final Object id = persister.getIdentifier(ejemplo, (SharedSessionContractImplementor) session);
			if (id != null) {
				condiciones.add(condicion(alias + "." + persister.getIdentifierPropertyName(), id, parametros));
			}
			// A related entity with an id filters by that id only; without one, its fields filter
			// as alias.path.field. The top-level example always filters by its fields too.
			if (id == null || !relacionada) {
				final String[] nombres = persister.getPropertyNames();
				final Type[] tipos = persister.getPropertyTypes();
				for (int i = 0; i < nombres.length; i++) {
					final Object valor = persister.getPropertyValue(ejemplo, i);
					if (valor == null || tipos[i].isCollectionType() || valor instanceof byte[]) {
						continue;
					}
					condiciones.add(tipos[i].isEntityType() ? condiciones(session, valor, alias + "." + nombres[i], parametros, true)
							: condicion(alias + "." + nombres[i], valor, parametros));
				}
			}
		}
		// "1=1" keeps the where clause valid when nothing filters, including a related entity with
		// no values.
		return condiciones.isEmpty() ? "1=1" : String.join(" and ", condiciones);
	}

	/**
	 * La lista, o una vacía si es null (una lista vacía no llega en el XML importado).
	 */
	public static <T> List<T> lista(final List<T> lista) {
		return lista == null ? Collections.emptyList() : lista;
	}

	/**
	 * Quita el id a la entidad, para insertarla como nueva.
	 */
	public static void sinId(final Session session, final Object entidad) {
		persister(session, entidad.getClass()).setIdentifier(entidad, null, (SharedSessionContractImplementor) session);
	}

	private static String condicion(final String ruta, final Object valor, final Map<String, Object> parametros) {
		// Names come from the map size (p0, p1...), so one query must use one map or names would
		// repeat and overwrite.
		final String nombre = "p" + parametros.size();
		parametros.put(nombre, valor);
		return ruta + " = :" + nombre;
	}

	private static EntityPersister persister(final Session session, final Class<?> clase) {
		return ((SessionFactoryImplementor) session.getSessionFactory()).getMetamodel().entityPersister(clase);
	}
}
