package com.ixvovel.mp08e.dao;

import com.ixvovel.mp08e.dao.hbm.HibernateUtil;
import com.ixvovel.mp08e.model.AlmacenamientoEstados;

import java.util.List;

/**
 * DAO de los estados guardados (AlmacenamientoEstados).
 */
public final class AlmacenamientoEstadosDaoFacade {

	private static final AlmacenamientoEstadosDaoFacade INSTANCE = new AlmacenamientoEstadosDaoFacade();

	public static AlmacenamientoEstadosDaoFacade getInstance() {
		return INSTANCE;
	}

	private AlmacenamientoEstadosDaoFacade() {
	}

	/**
	 * Los estados que coinciden en cada campo puesto en el criterio; sin criterio, todos.
	 */
	public List<AlmacenamientoEstados> findAllByCriteria(final AlmacenamientoEstados criteria) {
		// A null criterion becomes an empty example, which matches every row.
		return HibernateUtil.ejecutar(session -> HibernateUtil.buscarPorEjemplo(session, criteria == null ? new AlmacenamientoEstados() : criteria));
	}

	/**
	 * Inserta el estado y le pone su id.
	 */
	public void saveAlmacenamientoEstados(final AlmacenamientoEstados element) {
		// save sets the generated id on element itself.
		HibernateUtil.ejecutarSinResultado(session -> session.save(element));
	}

	/**
	 * Actualiza un estado ya guardado con los datos del objeto.
	 */
	public void updateAlmacenamientoEstados(final AlmacenamientoEstados element) {
		HibernateUtil.ejecutarSinResultado(session -> session.update(element));
	}

	/**
	 * Copia el objeto sobre el estado guardado con su id, o lo inserta si no lo hay.
	 */
	public void mergeAlmacenamientoEstados(final AlmacenamientoEstados element) {
		// Unlike save, merge copies the data onto a managed instance; element stays detached and
		// gets no id.
		HibernateUtil.ejecutarSinResultado(session -> session.merge(element));
	}
}
