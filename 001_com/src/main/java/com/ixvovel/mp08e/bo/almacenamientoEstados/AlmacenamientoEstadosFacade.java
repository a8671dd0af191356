/*
 * Business operations on AlmacenamientoEstados: a criteria lookup returning a list, plus save,
 * update and merge of one element.
 */
package com.ixvovel.mp08e.bo.almacenamientoEstados;

import com.ixvovel.mp08e.model.AlmacenamientoEstados;

import java.util.List;

public interface AlmacenamientoEstadosFacade {
	
	List<AlmacenamientoEstados> findAllByCriteria(AlmacenamientoEstados criteria);
	void saveAlmacenamientoEstados (AlmacenamientoEstados element);
	void updateAlmacenamientoEstados (AlmacenamientoEstados element);
	void mergeAlmacenamientoEstados (AlmacenamientoEstados element);

}
