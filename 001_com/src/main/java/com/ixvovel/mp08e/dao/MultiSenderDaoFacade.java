package com.ixvovel.mp08e.dao;

import com.ixvovel.mp08e.dao.hbm.HibernateUtil;
import com.ixvovel.mp08e.model.MultiSender;

/**
 * DAO de la estructura multiemisor (MultiSender) de los emisores corporativos.
 */
public final class MultiSenderDaoFacade {

	private static final MultiSenderDaoFacade INSTANCE = new MultiSenderDaoFacade();

	public static MultiSenderDaoFacade getInstance() {
		return INSTANCE;
	}

	private MultiSenderDaoFacade() {
	}

	/**
	 * El primer nodo guardado con ese OID, esté donde esté en la estructura, o null.
	 */
	public MultiSender findMultiSenderByOid(final String oidSender) {
		// Ordering by id and keeping one row returns the oldest node when an OID repeats, instead
		// of failing on a non-unique result.
		return HibernateUtil.ejecutar(session -> session.createQuery("from MultiSender m where m.oidSender = :oid order by m.id", MultiSender.class)
				.setParameter("oid", oidSender).setMaxResults(1).uniqueResultOptional().orElse(null));
	}

	/**
	 * La raíz de la estructura del emisor con ese OID, con sus descendientes, o null.
	 */
	public MultiSender findMultiSenderStructureByOid(final String oidSender) {
		// Only rows with no idPadre are roots, so a node with that OID deeper in a structure is
		// not returned.
		return HibernateUtil.ejecutar(session -> session
				.createQuery("from MultiSender m where m.oidSender = :oid and m.idPadre is null order by m.id", MultiSender.class)
				.setParameter("oid", oidSender).setMaxResults(1).uniqueResultOptional().orElse(null));
	}

	/**
	 * Guarda el nodo y su estructura; los descendientes que ya no están en ella se borran.
	 */
	public void saveMultiSenderStructure(final MultiSender multiSender) {
		// The argument stays detached; ids generated for new nodes land on the managed copy, not
		// on it.
		HibernateUtil.ejecutarSinResultado(session -> session.merge(multiSender));
	}

	/**
	 * Borra el nodo y todos sus descendientes.
	 */
	public void deleteMultiSenderStructure(final MultiSender multiSender) {
		HibernateUtil.ejecutarSinResultado(session -> {
			// The row is loaded by id and that managed instance is deleted; an id with no row does
			// nothing.
			final MultiSender guardado = session.get(MultiSender.class, multiSender.getId());
			if (guardado != null) {
				session.delete(guardado);
			}
		});
	}
}
