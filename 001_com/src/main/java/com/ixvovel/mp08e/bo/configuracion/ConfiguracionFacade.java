/*
 * Contract for the configuration part of the business layer; BoFacade.getConfiguracionFacade
 * supplies a new ConfiguracionFacadeImpl on each call. Every method named with Ixvovel returns a
 * Service response bean. Most of the rest read and write model objects such as Agrupacion,
 * Suscriptor, Sender, UsuarioMetabox and PosicionFirmaPlantilla. Most methods declare BoException;
 * those without it, such as findUsuariosMetabox or saveConfiguracion, give callers no checked
 * failure to handle.
 */
package com.ixvovel.mp08e.bo.configuracion;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPMultiSenderET;
import com.ixvovel.mp08e.model.Agrupacion;
import com.ixvovel.mp08e.model.Configuracion;
import com.ixvovel.mp08e.model.PosicionFirmaPlantilla;
import com.ixvovel.mp08e.model.RelaSenderMaterial;
import com.ixvovel.mp08e.model.RelaSuscriptorAgrupacion;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.model.Suscriptor;
import com.ixvovel.mp08e.model.UsuarioMetabox;
import com.ixvovel.mp08e.model.beans.RequestLoginBean;
import com.ixvovel.mp08e.model.beans.ServiceConfiguracionesResponseBean;
import com.ixvovel.mp08e.model.beans.ServiceDestinatariosResponseBean;
import com.ixvovel.mp08e.model.beans.ServiceMaterialesResponseBean;
import com.ixvovel.mp08e.model.beans.ServiceResponseBean;

import java.util.List;

public interface ConfiguracionFacade {
	
	
    public ServiceResponseBean loginIxvovel (RequestLoginBean requestLoginBean) throws BoException; 
    
	public ServiceResponseBean getConfiguracionIxvovel() throws BoException;
	
	/**
	 * Each EmisorDescendiente variant takes an MPMultiSenderET and returns a typed bean for
	 * configurations, materials or recipients. The no-argument variants return only the generic
	 * ServiceResponseBean.
	 */
	public ServiceConfiguracionesResponseBean getConfiguracionEmisorDescendienteIxvovel(MPMultiSenderET senderBaseConfigET) throws BoException;
	
	public ServiceResponseBean getMaterialesIxvovel() throws BoException;
	
	public ServiceMaterialesResponseBean getMaterialesEmisorDescendienteIxvovel(MPMultiSenderET senderBaseConfigET) throws BoException;
	
	public ServiceResponseBean getSuscriptoresIxvovelFTP() throws BoException;

	public List<Agrupacion> findAgrupacionesAll() throws BoException;

	/**
	 * Returns the Agrupacion, unlike saveRelaSenderMaterial and saveConfiguracion, which return
	 * nothing.
	 */
	public Agrupacion saveAgrupacion (Agrupacion element) throws BoException;
	
	public List<Suscriptor> findSuscriptoresAll() throws BoException;
	
	public List<Suscriptor> findSuscriptores(Suscriptor criteria) throws BoException;
	
	public List<Suscriptor> findSuscriptoresPorIndSeleccionado(Suscriptor criteria) throws BoException;
	
	public void saveRelaSenderMaterial(RelaSenderMaterial element) throws BoException;
	
	public List<Sender> findSenders() throws BoException;
	
	/**
	 * The authenticated user and sender come in as plain strings naming what to leave out of the
	 * list.
	 */
	public List<Sender> findSendersExcludingAuthenticated(String userAuth, String senderAuth) throws BoException;
	
	public Sender findSenderByOid(String codOidSender) throws BoException;
	
	/**
	 * Declares no BoException, unlike findSenderByOid, so callers have no checked failure path
	 * here.
	 */
	public List<RelaSenderMaterial> findMaterialesSender(Sender sender); 
	
	
	

	public List<UsuarioMetabox> findUsuariosMetabox(UsuarioMetabox criteria);

	/**
	 * alta, modificacion and baja each return a UsuarioMetabox and may throw BoException.
	 * saveUsuarioMetabox returns nothing and declares no exception.
	 */
	public UsuarioMetabox altaUsuarioMetabox(UsuarioMetabox criteria) throws BoException;

	public UsuarioMetabox modificacionUsuarioMetabox(UsuarioMetabox criteria) throws BoException;

	public UsuarioMetabox bajaUsuarioMetabox(UsuarioMetabox criteria) throws BoException;

	public void saveUsuarioMetabox(UsuarioMetabox criteria);

	public Configuracion findConfiguracion(Integer id);

	public void saveConfiguracion(Configuracion configuracion);

	public List<Suscriptor> findSuscriptoresByAgrupacion(Agrupacion agrupacion) throws BoException;

	/**
	 * Delete and save of the suscriptor–agrupacion relation take the same pair: one Agrupacion and
	 * the list of Suscriptor it applies to.
	 */
	public void deleteRelaSuscriptorAgrupacion(Agrupacion agrupacion, List<Suscriptor> listSuscriptoresAgrupacion) throws BoException;

	public void saveRelaSuscriptorAgrupacion(Agrupacion agrupacion, List<Suscriptor> listSuscriptoresAgrupacion) throws BoException;

	/**
	 * Filters by both a Suscriptor and an Agrupacion and declares no BoException.
	 */
	public List<Agrupacion> findAgrupacionBySuscriptor(Suscriptor suscriptorAux, Agrupacion agrupacionAux);

	public List<Suscriptor> findSuscriptoresBySuscriptorAndAgrupacion(Suscriptor suscriptor, Agrupacion agrupacion) throws BoException;

	public List<RelaSuscriptorAgrupacion> findRelaSuscripcionAgrupacionAll(Agrupacion agrupacionAux) throws BoException;

	public List<Agrupacion> findAgrupacionesActivas() throws BoException;

	/**
	 * Checks by name alone and answers with a plain boolean.
	 */
	public boolean existsAgrupacion(String nombreAgrupacion);

	public void deleteAgrupacion(Agrupacion agrupacion) throws BoException;

	public ServiceResponseBean getSuscriptoresIxvovelWS() throws BoException;

	public ServiceDestinatariosResponseBean getSuscriptoresEmisorDescendientesIxvovel(MPMultiSenderET senderBaseConfigET)throws BoException;

	
	public List<RelaSenderMaterial> findRelaByIdPlantilla(PosicionFirmaPlantilla posicionFirmaPlantilla);

	/**
	 * In the PosicionFirmaPlantilla group only save declares BoException, and it returns the saved
	 * plantilla. The finds by PDF name or Integer id, the full list, the delete and the position
	 * update declare none.
	 */
	public PosicionFirmaPlantilla savePosicionFirmaPlantilla(PosicionFirmaPlantilla posicionFirmaPlantilla) throws BoException;

	public PosicionFirmaPlantilla findByNombrePDFPosicionFirmaPlantilla(String selectedPlantilla);

	public PosicionFirmaPlantilla findByIdPosicionFirmaPlantilla(Integer idPlantilla);

	public List<PosicionFirmaPlantilla> findAllPosicionFirmaPlantilla();

	public void deletePosicionFirmaPlantilla(PosicionFirmaPlantilla elem);

	public List<RelaSenderMaterial> findAllMateriales();

	public void actualizarPosicionesMaterialesPorPlantilla(PosicionFirmaPlantilla posicionFirmaPlantilla);

	public List<Sender> findSendersByUser(String usuario);

	public ServiceMaterialesResponseBean getMaterialesEmisorDescendienteRafagaIxvovel(MPMultiSenderET senderBaseConfigET,
			ServiceMaterialesResponseBean respuestaMaterialesET) throws BoException;
	
	/**
	 * Takes only the language string; no user is passed in through this method.
	 */
	public void actualizarIdiomaUsuario(String idiomaUsuario);
	
}
