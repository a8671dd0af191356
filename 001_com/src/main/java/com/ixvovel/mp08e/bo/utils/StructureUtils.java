package com.ixvovel.mp08e.bo.utils;

import com.ixvovel.mp08e.dao.DaoFacade;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPMultiSenderET;
import com.ixvovel.mp08e.model.MultiSender;

import java.util.ArrayList;
import java.util.List;

public class StructureUtils {

	/**
	 * Este metodo se ocupa de montar la estrucutra de MultiSender para su almacenado mediante
	 * comprobar primero si el objeto ya existe en bd, entonces la listMultiSender se asigna tambien
	 * automaticamente y se hace un merge de las listas, asi conseguimos adapta r el objeto y que todo
	 * quede listo para un merge.
	 * @param multiSenderET lista de multiSenderET a modificar
	 * @return lista de multiSender a persistir
	 */
	public static List<MultiSender> adaptStructureMultiSender(List<MPMultiSenderET> multiSenderET) {
		// Each element is resolved against the database by its oid, and nested lists are handled
		// recursively, so the result mirrors the input tree.
		List<MultiSender> multiSenderResponse = new ArrayList<MultiSender>();
		
		for (MPMultiSenderET mpMultiSenderET : multiSenderET) {
			MultiSender multiSenderDB = DaoFacade.getInstance().getMultiSenderDaoFacade().findMultiSenderByOid(mpMultiSenderET.getOidSender());
			MultiSender multiSender = mpMultiSenderET.getMultiSender();
			
			if(multiSenderDB != null){
				// When a stored row exists, the incoming data is merged into it, so the result
				// keeps the stored identity and is ready to be merged rather than inserted.
				multiSender = multiSenderDB.merge(multiSender);
			} 
			// Si tenemos listas internas
			if(mpMultiSenderET.getListMultiSenderET() != null && mpMultiSenderET.getListMultiSenderET().getMultiSenderET().size() > 0) {
				multiSender.setMultiSenderList(adaptStructureMultiSender(mpMultiSenderET.getListMultiSenderET().getMultiSenderET()));	
			}
			
			
			multiSenderResponse.add(multiSender);
		}
		
		return multiSenderResponse;
	}
}
