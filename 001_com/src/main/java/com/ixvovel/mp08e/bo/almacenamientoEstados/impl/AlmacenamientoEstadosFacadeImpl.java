/*
 * Implements the AlmacenamientoEstados business operations by passing each argument unchanged to
 * the matching method of the DAO facade. That DAO facade is fetched from DaoFacade again on every
 * call. No checks or conversions happen here, so null or duplicate elements behave however that
 * DAO treats them.
 */
package com.ixvovel.mp08e.bo.almacenamientoEstados.impl;

import com.ixvovel.mp08e.bo.almacenamientoEstados.AlmacenamientoEstadosFacade;
import com.ixvovel.mp08e.dao.DaoFacade;
import com.ixvovel.mp08e.model.AlmacenamientoEstados;

import java.util.List;

public class AlmacenamientoEstadosFacadeImpl implements AlmacenamientoEstadosFacade {

	@Override
	public List<AlmacenamientoEstados> findAllByCriteria(AlmacenamientoEstados criteria) {
		return DaoFacade.getInstance().getAlmacenamientoEstadosDaoFacade().findAllByCriteria(criteria);
	}
	
	@Override
	public void saveAlmacenamientoEstados(AlmacenamientoEstados element) {
		DaoFacade.getInstance().getAlmacenamientoEstadosDaoFacade().saveAlmacenamientoEstados(element);
	}
	
	@Override
	public void updateAlmacenamientoEstados(AlmacenamientoEstados element) {
		DaoFacade.getInstance().getAlmacenamientoEstadosDaoFacade().updateAlmacenamientoEstados(element);
	}
	
	@Override
	public void mergeAlmacenamientoEstados(AlmacenamientoEstados element) {
		DaoFacade.getInstance().getAlmacenamientoEstadosDaoFacade().mergeAlmacenamientoEstados(element);
	}	
}
