/*
 * Pulls a sender's configuration, users, multi-sender structure, materials and subscribers from
 * the Ixvovel web services and an SFTP file into the local database, and exposes stored data
 * through thin DAO calls. Each sync logs in, builds its request from the returned OIDs plus the
 * session user, and writes only on answer code "00". Other codes are returned to the caller, while
 * exceptions become a BoException with a BO_ code. DatosAutenticacion is shared state: it supplies
 * credentials and receives the sender id, the corporate flag and the structure. The material and
 * web subscriber syncs look up the sender stored by the configuration sync, so that sync has to
 * run first.
 */
package com.ixvovel.mp08e.bo.configuracion.impl;

import com.ixvovel.mp08e.bo.BoFacade;
import com.ixvovel.mp08e.bo.configuracion.ConfiguracionFacade;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.model.DatosAutenticacion;
import com.ixvovel.mp08e.bo.utils.Encryptor;
import com.ixvovel.mp08e.bo.utils.StructureUtils;
import com.ixvovel.mp08e.dao.DaoFacade;
import com.ixvovel.mp08e.integracion.IntegracionFacade;
import com.ixvovel.mp08e.integracion.ftp.manager.FTPConfig;
import com.ixvovel.mp08e.integracion.sftp.suscriptores.SuscritosSenderPymeET;
import com.ixvovel.mp08e.integracion.ws.WsFacade;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPLoginPyme;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPMaterialPyme;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPIxvovelEnpresa31WS;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPMultiSenderET;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPPeticionConfiguracionPymeRequestType;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPPeticionConfiguracionPymeResponseType;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPPeticionLoginResponseType;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPPeticionLoginSenderRequestType;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPPeticionMaterialesPymeRequestType;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPPeticionMaterialesPymeResponseType;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPPeticionSuscripcionesPymeRequestType;
import com.ixvovel.mp08e.integracion.ws.ixvovel.MPPeticionSuscripcionesPymeResponseType;
import com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionAltaTerceroRequestType;
import com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionAltaTerceroResponseType;
import com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionBajaRequestType;
import com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionBajaResponseType;
import com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionLoginRequestType;
import com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionModificacionRequestType;
import com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionModificacionResponseType;
import com.ixvovel.mp08e.integracion.ws.suscripciones.MPSuscripciones20WS;
import com.ixvovel.mp08e.model.Agrupacion;
import com.ixvovel.mp08e.model.Configuracion;
import com.ixvovel.mp08e.model.Estado;
import com.ixvovel.mp08e.model.Formato;
import com.ixvovel.mp08e.model.Material;
import com.ixvovel.mp08e.model.MultiSender;
import com.ixvovel.mp08e.model.PosicionFirmaPlantilla;
import com.ixvovel.mp08e.model.RelaSenderMaterial;
import com.ixvovel.mp08e.model.RelaSenderMaterialLModel;
import com.ixvovel.mp08e.model.RelaSuscriptorAgrupacion;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.model.Suscriptor;
import com.ixvovel.mp08e.model.TipoDocumentoEnvio;
import com.ixvovel.mp08e.model.TipoFirma;
import com.ixvovel.mp08e.model.UsuarioMetabox;
import com.ixvovel.mp08e.model.UsuarioSender;
import com.ixvovel.mp08e.model.beans.RequestLoginBean;
import com.ixvovel.mp08e.model.beans.ServiceConfiguracionesResponseBean;
import com.ixvovel.mp08e.model.beans.ServiceDestinatariosResponseBean;
import com.ixvovel.mp08e.model.beans.ServiceMaterialesResponseBean;
import com.ixvovel.mp08e.model.beans.ServiceResponseBean;
import com.ixvovel.mp08e.utils.Constants;
import com.ixvovel.mp08e.utils.DateUtils;
import com.ixvovel.mp08e.utils.EncryptionUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 *
 * La clase implementa configuracion Facade Impl
 *
 */
public final class ConfiguracionFacadeImpl implements ConfiguracionFacade {

	/**
	 * Fixed message for every SEVERE log entry in this class; the logged exception carries the
	 * detail.
	 */
	private static final String EXCEPTION = "Exception: ";

	/**
	 * Fine-level entries trace the start and end of each remote call, and severe entries record
	 * the exception before it is wrapped.
	 */
	private static final Logger LOGGER = Logger.getLogger(ConfiguracionFacadeImpl.class.getName());

	/**
	 * Logs in against the Ixvovel sender service and maps the answer into a ServiceResponseBean.
	 * A null login means "use the credentials already held in DatosAutenticacion"; every other
	 * method in this class that needs a fresh session calls it that way. Any failure, including a
	 * non-OK answer that throws later, is wrapped in a BoException.
	 */
	@Override
	public ServiceResponseBean loginIxvovel(final RequestLoginBean login) throws BoException {
		ServiceResponseBean responseLogin;

		try {
			LOGGER.fine("ConfiguracionFacadeImpl.loginIxvovel -> start");

			// Obtenemos la fachada de integracion
			LOGGER.finer("ConfiguracionFacadeImpl.loginIxvovel -> Obtenemos el cliente de WS de la capa de integracion");
			final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();

			// Obtenemos el cliente web service api ixvovel
			final MPIxvovelEnpresa31WS mpIxvovel30Ws = wsFacade.getMpIxvovelEnpresa31Ws();

			// Obtenemos response de la petición de login al wS
			LOGGER.fine("ConfiguracionFacadeImpl.loginIxvovel -> Realizamos el login de aplicación");

			// With a null login the request is filled from DatosAutenticacion. Both branches stamp
			// the current time in the WS_DATE mask.
			final MPPeticionLoginSenderRequestType request = crearPeticionLoginSenderRequestType(login);

			// The answer is mapped field by field without checking its code, so a refused login
			// still yields a bean. Callers that feed its OIDs into the next request pass on
			// whatever the service returned.
			final MPPeticionLoginResponseType response = mpIxvovel30Ws.mpPeticionLoginSenderRequest(request);

			responseLogin = createResponseLoginBean(response);

			LOGGER.fine("ConfiguracionFacadeImpl.loginIxvovel -> end");

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			// A 503 is recognised only when the exception message holds both "503" and "Service
			// Temporarily Unavailable". A message with only one of them, or a null message, falls
			// to the generic BO_00014.
			if (e.getMessage() != null && e.getMessage().contains("503") && e.getMessage().contains("Service Temporarily Unavailable")) {
				throw new BoException("BO_00014B | Fallo al intentar hacer login en Ixvovel. Servicio, temporalmente, no disponible.", e);
			} else {
			    throw new BoException("BO_00014 | Fallo al intentar hacer login en Ixvovel.", e);
			}
		}
		return responseLogin;
	}

	/**
	 * Logs in and fetches the sender configuration. On code "00" it upserts the sender, its users
	 * and, for the authenticated user, the multi-sender structure; any other code is returned in
	 * the bean with nothing stored. Two service calls are made per invocation because the request
	 * builder logs in first. A login failure surfaces as BO_00014 wrapped inside BO_00015.
	 */
	@Override
	public ServiceResponseBean getConfiguracionIxvovel() throws BoException {
		ServiceResponseBean serviceResponse;
		try {
			LOGGER.fine("ConfiguracionFacadeImpl.getConfiguracionIxvovel -> start");

			// Obtenemos la fachada de integracion
			final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();

			// Obtenemos el cliente web service api ixvovel
			final MPIxvovelEnpresa31WS mpIxvovel30Ws = wsFacade.getMpIxvovelEnpresa31Ws();

			// Realizamos el login y creamos la petición de configuración al WS
			final MPPeticionConfiguracionPymeRequestType request = crearPeticionConfiguracionRequestType();

			//Se obtiene la respuesta de Ixvovel
			final MPPeticionConfiguracionPymeResponseType response = mpIxvovel30Ws.mpPeticionConfiguracionPymeRequest(request);

			// Si el servicio ha devuelto OK procesamos el emisor
			if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
				//Procesamos el sender devuelto
				final Sender sender = createSender(response);
				//Procesamos los usuarios asociados a ese emisor
				final List<UsuarioSender> listaUsuarios = createUsuariosSender(response);

				// Upsert by OID. An existing row is merged with the fresh values so that it keeps
				// its database id; a sender not yet stored is saved as received.
				Sender oldSender = DaoFacade.getInstance().getConfiguracionDaoFacade().findSenderByOid(sender.getOidSender());
				if (oldSender == null) {
					oldSender = sender;
				} else {
					oldSender.merge(sender);
				}
				// Saving has to come before the re-read that follows. A sender seen for the first
				// time has no database id until it is stored, and the users and multi-sender rows
				// are keyed by that id. The value saveSender returns is what the session keeps as
				// the sender id.
				DatosAutenticacion.getInstance().cargarIdSender(DaoFacade.getInstance().getConfiguracionDaoFacade().saveSender(oldSender));
				// Recuperamos el sender insertado/actualizado para usar su id en el usuario
				final Sender insertedSender = DaoFacade.getInstance().getConfiguracionDaoFacade().findSenderByOid(sender.getOidSender());
				// Users are processed only after the sender row exists, because each new user is
				// stamped with its id.
				creacionUsuario(response, listaUsuarios, insertedSender);
			}

			// Devolvemos el código de respuesta obtenido
			serviceResponse = new ServiceResponseBean();
			// Both a "00" answer and any other code reach here. A refusal from the service is not
			// an exception, so the caller has to inspect the code.
			serviceResponse.setCodigoRespuestaDeEjecucion(response.getCodigoRespuestaDeEjecucion());
			serviceResponse.setDescripcionCodigoRespuestaDeEjecucion(response.getDescripcionCodigoRespuestaDeEjecucion());

			LOGGER.fine("ConfiguracionFacadeImpl.getConfiguracionIxvovel -> end");

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00015 | Fallo al intentar obtener la configuración de Ixvovel.", e);
		}
		return serviceResponse;
	}

	/**
	 * Upserts each listed user under the stored sender, keyed by sender id and user name, then
	 * applies the multi-sender rules to the user that matches the session. The match uses
	 * case-sensitive equals, so a listed name that differs from the session user only in case
	 * updates neither the structure nor the corporate flag. An empty list stores nothing and
	 * leaves the session's corporate flag untouched.
	 */
	private void creacionUsuario(final MPPeticionConfiguracionPymeResponseType response, final List<UsuarioSender> listaUsuarios,
			final Sender insertedSender) {
		for (final UsuarioSender user : listaUsuarios) {
			// Comprobamos si el usuario con ese id de sender existe en la bbdd y hacemos un actualizar/insertar
			UsuarioSender oldUser = DaoFacade.getInstance().getConfiguracionDaoFacade().findUserSenderByIdSenderUser(insertedSender.getId(),
					user.getUserSender());
			// A new user is given the stored sender's id. A known user keeps its own row and takes
			// the received values through merge.
			if (oldUser == null) {
				oldUser = user;
				oldUser.setIdSender(insertedSender.getId());
			} else {
				oldUser.merge(user);
			}
			DaoFacade.getInstance().getConfiguracionDaoFacade().saveUserSender(oldUser);

			// Si el usuario es del usuario que ha hecho la autenticación y si se le ha asociado una estructura la
			// agregamos en aplicación, sobreescribiendo si fuera el caso.
			if (oldUser.getUserSender().equals(DatosAutenticacion.getInstance().getUsuario())) {
				procesarMultiSender(response, insertedSender, oldUser);
			}
		}
	}

	/**
	 * Sets the corporate flag from the user's profile and keeps the stored multi-sender structure
	 * in step with it. A non-empty profile other than "A" in any case, for example "C", marks the
	 * session corporate and replaces the structure with the one in the response. A null, empty,
	 * "A" or "a" profile clears the flag and deletes any stored structure.
	 */
	private void procesarMultiSender(final MPPeticionConfiguracionPymeResponseType response, final Sender insertedSender, final UsuarioSender oldUser) {
		if (oldUser.getPerfil() != null && !oldUser.getPerfil().isEmpty() && !"A".toLowerCase().equals(oldUser.getPerfil().toLowerCase())) {

			DatosAutenticacion.getInstance().setEsCorporate(Boolean.TRUE);

			// Se recoge el objeto MultiSender (objeto bbdd para relacionar el idSender y la estructura) y se mergea.
			MultiSender multiSender = DaoFacade.getInstance().getMultiSenderDaoFacade().findMultiSenderByOid(insertedSender.getOidSender());
			// Crear uno nuevo si es null
			if (multiSender == null) {
				// A sender with no structure row yet gets one carrying its id, OID and company
				// name. An existing row keeps these values and only its structure list is replaced
				// below.
				multiSender = new MultiSender();
				multiSender.setIdSender(insertedSender.getId());
				multiSender.setOidSender(insertedSender.getOidSender());
				multiSender.setNombreSender(insertedSender.getRazonSocial());
			}
			// Mergear/sobreescribir la estructura
			multiSender.setMultiSenderList(StructureUtils.adaptStructureMultiSender(
					response.getConfiguracionPymeET().getListMultiSenderET().getMultiSenderET()));
			// The structure is saved before the in-memory copy is updated. If saving throws, the
			// session keeps the previous structure, and getConfiguracionIxvovel reports
			// BO_00015.
			DaoFacade.getInstance().getMultiSenderDaoFacade().saveMultiSenderStructure(multiSender);

			// Actualizar la estructura en el objeto en memoria DatosAutenticacion
			DatosAutenticacion.getInstance()
					.setMultiSenderStructure(response.getConfiguracionPymeET().getListMultiSenderET().getMultiSenderET());
		} else {

			// The flag is set explicitly in this branch too, so a value left in the session by an
			// earlier call does not linger.
			DatosAutenticacion.getInstance().setEsCorporate(Boolean.FALSE);

			// No asignamos la estructura. Eliminar los datos si los hay
			final MultiSender multiSender = DaoFacade.getInstance().getMultiSenderDaoFacade()
					.findMultiSenderStructureByOid(insertedSender.getOidSender());
			// Finding no stored structure is not an error; the lookup used here differs from the
			// one in the corporate branch.
			if (multiSender != null) {
				DaoFacade.getInstance().getMultiSenderDaoFacade().deleteMultiSenderStructure(multiSender);
			}
		}
	}

	/**
	 * Fetches the configuration of a descendant sender picked from the multi-sender structure,
	 * without storing anything. It logs in with the session credentials, copies the login answer
	 * into a new bean and swaps in the descendant's OID. The request therefore carries the
	 * descendant OID together with the session's security OID and user. On code "00" the built
	 * Sender is returned in the bean; on any other code no sender is set.
	 */
	@Override
	public ServiceConfiguracionesResponseBean getConfiguracionEmisorDescendienteIxvovel(final MPMultiSenderET mpMultiSenderET) throws BoException {
		ServiceConfiguracionesResponseBean serviceConfiguracionesResponseBeanInterno;
		try {
			LOGGER.fine("ConfiguracionFacadeImpl.getConfiguracionEmisorDescendienteIxvovel -> start");

			// Obtenemos la fachada de integracion
			final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();

			// Obtenemos el cliente web service api ixvovel
			final MPIxvovelEnpresa31WS mpIxvovel30Ws = wsFacade.getMpIxvovelEnpresa31Ws();

			// Realizamos el login con los datos del usuario que se ha autenticado en FirmaFacil
			final ServiceResponseBean responseLogin = loginIxvovel(null);

			// Workaround para no interferir con la variable global POJO de FirmaFacil de forma dinámica
			serviceConfiguracionesResponseBeanInterno = new ServiceConfiguracionesResponseBean(responseLogin);
			// Y solo queremos cambiar el OidSender, que lo obtenemos del MultiEmisor que se haya seleccionado
			serviceConfiguracionesResponseBeanInterno.setOidSender(mpMultiSenderET.getOidSender());

			// Creamos la petición de configuración al WS
			final MPPeticionConfiguracionPymeRequestType request = crearPeticionConfiguracionRequestType(serviceConfiguracionesResponseBeanInterno);

			// Se obtiene la respuesta de Ixvovel
			final MPPeticionConfiguracionPymeResponseType response = mpIxvovel30Ws.mpPeticionConfiguracionPymeRequest(request);

			// Si el servicio ha devuelto OK procesamos el emisor
			if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
				// Procesamos el sender devuelto
				final Sender sender = createSender(response);

				// Aquí solo queremos volcar el sender, no consolidarlo en BBDD
				serviceConfiguracionesResponseBeanInterno.setSender(sender);
			}

			LOGGER.fine("ConfiguracionFacadeImpl.getConfiguracionEmisorDescendienteIxvovel -> end");

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00015_B | Fallo al intentar obtener la configuración de un Emisor Descendiente de Ixvovel.", e);
		}
		return serviceConfiguracionesResponseBeanInterno;
	}

	/**
	 * Maps the configuration answer onto a new Sender that has no id yet, so callers upsert it by
	 * OID. The notification flag becomes "S" or "N", and the other indicators are copied
	 * unchanged. getSftpPyme() is dereferenced directly, so an answer without SFTP data throws,
	 * and the calling method reports it under its own BO_ code.
	 */
	private Sender createSender(final MPPeticionConfiguracionPymeResponseType config) {
		final Sender sender = new Sender();

		// Se rellenan los campos del sender
		sender.setOidSender(config.getConfiguracionPymeET().getSenderOID());
		sender.setCifSender(config.getConfiguracionPymeET().getCif());
		sender.setRazonSocial(config.getConfiguracionPymeET().getRazonSocial());
		sender.setClaveEncriptado(config.getConfiguracionPymeET().getClaveEncriptado());
		sender.setIndNotificacion(config.getConfiguracionPymeET().isNotificacion() ? "S" : "N");
		sender.setIndMetabox(config.getConfiguracionPymeET().getMetabox());
		sender.setIndLimiteFirmas(config.getConfiguracionPymeET().getLimiteFirmas());
		sender.setIndAvanzado(config.getConfiguracionPymeET().getWsCreacionEnvio());
		sender.setSftpIP(config.getConfiguracionPymeET().getSftpPyme().getSftpIP());
		sender.setSftpUsuario(config.getConfiguracionPymeET().getSftpPyme().getSftpUsuario());
		// The SFTP password is stored exactly as received. getSuscriptoresIxvovelFTP later
		// decrypts it with the sender OID as key, so it is expected to arrive already encrypted in
		// that form.
		sender.setSftpPassword(config.getConfiguracionPymeET().getSftpPyme().getSftpContrasena());
		// Indicador de PyME
		sender.setEsPyme(config.getConfiguracionPymeET().getEsPyme());
		return sender;
	}

	/**
	 * Copies the login answer field by field, code and description included, so callers read the
	 * outcome from the bean rather than from an exception.
	 */
	private ServiceResponseBean createResponseLoginBean(final MPPeticionLoginResponseType peticionLoginResponseType) {
		final ServiceResponseBean response = new ServiceResponseBean();

		response.setOidSender(peticionLoginResponseType.getOidSender());
		response.setOidSeguridad(peticionLoginResponseType.getOidSeguridad());
		response.setfValidez(peticionLoginResponseType.getFValidez());
		response.setFirma(peticionLoginResponseType.getFirma());
		response.setfPeticion(peticionLoginResponseType.getFPeticion());
		response.setCodigoRespuestaDeEjecucion(peticionLoginResponseType.getCodigoRespuestaDeEjecucion());
		response.setDescripcionCodigoRespuestaDeEjecucion(peticionLoginResponseType.getDescripcionCodigoRespuestaDeEjecucion());
		return response;
	}

	/**
	 * Builds one UsuarioSender per login entry with only the user name and profile; the sender id
	 * is set later, when the user is saved. Duplicate names in the answer give duplicate entries,
	 * and each is upserted in turn.
	 */
	private List<UsuarioSender> createUsuariosSender(final MPPeticionConfiguracionPymeResponseType config) {
		final List<UsuarioSender> usuarios = new ArrayList<>();

		final List<MPLoginPyme> lista = config.getConfiguracionPymeET().getListLoginPyme().getLoginPymeET();
		UsuarioSender user = null;
		for (final MPLoginPyme login : lista) {
			user = new UsuarioSender();
			user.setUserSender(login.getUser());
			user.setPerfil(login.getPerfil());

			usuarios.add(user);
		}

		return usuarios;
	}

	/**
	 * Logs in and fetches the session sender's materials. On "00" it upserts them with their
	 * sender links and marks stored links that are missing from the answer as inactive. Other
	 * codes are returned with nothing written.
	 */
	@Override
	public ServiceResponseBean getMaterialesIxvovel() throws BoException {
		ServiceResponseBean serviceResponse;

		try {
			LOGGER.fine("ConfiguracionFacadeImpl.getMaterialesIxvovel -> start");

			// Obtenemos la fachada de integracion
			final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();

			// Obtenemos el cliente web service api ixvovel
			final MPIxvovelEnpresa31WS mpIxvovel30Ws = wsFacade.getMpIxvovelEnpresa31Ws();

			// Realizamos el login y creamos la petición de materiales al WS
			final MPPeticionMaterialesPymeRequestType request = crearPeticionMaterialesRequestType();

			// Se obtiene la respuesta de Ixvovel
			final MPPeticionMaterialesPymeResponseType response = mpIxvovel30Ws.mpPeticionMaterialesPymeRequest(request);

			if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
				// The sender is looked up by the OID echoed in the response. It must already be
				// stored, for example by getConfiguracionIxvovel, because its id becomes part of
				// every material id.
				final Sender sender = DaoFacade.getInstance().getConfiguracionDaoFacade().findSenderByOid(response.getOidSender());
				// Material ids are built from the service code and the stored sender id, so the
				// same code under two senders gives two separate materials.
				final RelaSenderMaterialLModel model = createMateriales(response, sender);
				new TipoDocumentoEnvio(model.getLmateriales());

				// Para cada material de la respuesta buscamos si ya existe el material y
				// si su rela con sender.
				// Si existen hacemos merge con los datos recibidos.
				guardarMateriales(model);

				// Por otro lado desactivamos con activo 'N' aquellas relas material sender que esten en bbdd
				// pero que no hayan venido en la respuesta de materiales
				desactivarMaterialesNoRecibidos(model, sender);
			}

			// Devolvemos el código de respuesta obtenido
			serviceResponse = new ServiceResponseBean();
			// Every answer code reaches this point; only "00" has side effects above.
			serviceResponse.setCodigoRespuestaDeEjecucion(response.getCodigoRespuestaDeEjecucion());
			serviceResponse.setDescripcionCodigoRespuestaDeEjecucion(response.getDescripcionCodigoRespuestaDeEjecucion());

			LOGGER.fine("ConfiguracionFacadeImpl.getMaterialesIxvovel -> end");

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00016 | Fallo al intentar obtener los materiales de Ixvovel.", e);
		}
		return serviceResponse;
	}

	/**
	 * Saves all materials before any sender link, because each link refers to a material by its
	 * id. Materials are upserted by id with merge. Links are looked up by material and sender, and
	 * for an existing link the object mergeFirmaCustodia returns is what gets saved.
	 */
	private void guardarMateriales(final RelaSenderMaterialLModel model) {
		for (final Material material : model.getLmateriales()) {
			Material oldMaterial = DaoFacade.getInstance().getConfiguracionDaoFacade().findMaterialById(material.getId());
			if (oldMaterial == null) {
				oldMaterial = material;
			} else {
				oldMaterial.merge(material);
			}
			DaoFacade.getInstance().getConfiguracionDaoFacade().saveMaterial(oldMaterial);
		}
		for (final RelaSenderMaterial relamaterial : model.getLrelamateriales()) {
			RelaSenderMaterial oldMaterial = DaoFacade.getInstance().getConfiguracionDaoFacade().findRelaSenderMaterial(relamaterial.getMaterial(),
					relamaterial.getSender());
			if (oldMaterial == null) {
				oldMaterial = relamaterial;
			} else {
				oldMaterial = oldMaterial.mergeFirmaCustodia(relamaterial);
			}
			DaoFacade.getInstance().getConfiguracionDaoFacade().saveRelaSenderMaterial(oldMaterial);
		}
	}

	/**
	 * Deactivates, without deleting, each stored link of the sender whose material id is not in
	 * the answer. Ids are compared ignoring case, so "ef-7" matches "EF-7". Links that did arrive
	 * are left as guardarMateriales saved them. The check is a nested scan: one pass over the
	 * answer for each stored link.
	 */
	private void desactivarMaterialesNoRecibidos(final RelaSenderMaterialLModel model, final Sender sender) {
		boolean isActivo;
		final List<RelaSenderMaterial> materialServicio = model.getLrelamateriales();
		final List<RelaSenderMaterial> materialSenderBBDD = DaoFacade.getInstance().getConfiguracionDaoFacade().findMaterialesSender(sender);
		for (final RelaSenderMaterial relamaterial : materialSenderBBDD) {
			isActivo = false;
			for (final RelaSenderMaterial relasenderMaterial : materialServicio) {
				if (StringUtils.equalsIgnoreCase(relasenderMaterial.getMaterial().getId(),relamaterial.getMaterial().getId())) {
					isActivo = true;
					break;
				}
			}
			if (!isActivo) {
				relamaterial.setActivo("N");
				DaoFacade.getInstance().getConfiguracionDaoFacade().saveRelaSenderMaterial(relamaterial);
			}
		}
	}

	/**
	 * Lists a selected descendant sender's materials for display only; nothing is saved. As with
	 * the descendant configuration, it logs in afresh and pairs the login's security OID with the
	 * descendant's OID. On "00" it fills the bean's material list from the sender-less
	 * createMateriales, so those materials and links carry no ids or sender.
	 */
	@Override
	public ServiceMaterialesResponseBean getMaterialesEmisorDescendienteIxvovel(final MPMultiSenderET mpMultiSenderET) throws BoException {
		ServiceMaterialesResponseBean serviceMaterialesResponseBeanInterno;

		try {
			LOGGER.fine("ConfiguracionFacadeImpl.getMaterialesEmisorDescendienteIxvovel -> start");

			// Obtenemos la fachada de integracion
			final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();

			// Obtenemos el cliente web service api ixvovel
			final MPIxvovelEnpresa31WS mpIxvovel30Ws = wsFacade.getMpIxvovelEnpresa31Ws();

			// Realizamos el login con los datos del usuario que se ha autenticado en FirmaFacil
			final ServiceResponseBean responseLogin = loginIxvovel(null);

			// Workaround para no interferir con la variable global POJO de FirmaFacil de forma dinámica
			serviceMaterialesResponseBeanInterno = new ServiceMaterialesResponseBean(responseLogin);
			// Y solo queremos cambiar el OidSender, que lo obtenemos del MultiEmisor que se haya seleccionado
			serviceMaterialesResponseBeanInterno.setOidSender(mpMultiSenderET.getOidSender());

			// Creamos la petición de materiales al WS
			final MPPeticionMaterialesPymeRequestType request = crearPeticionMaterialesRequestType(serviceMaterialesResponseBeanInterno);

			// Se obtiene la respuesta de Ixvovel
			final MPPeticionMaterialesPymeResponseType response = mpIxvovel30Ws.mpPeticionMaterialesPymeRequest(request);

			// Si el servicio ha devuelto OK procesamos los materiales
			if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
				// Procesamos al menos el listado de materiales de la respuesta
				serviceMaterialesResponseBeanInterno.setListaMateriales(createMateriales(response));
			}

			LOGGER.fine("ConfiguracionFacadeImpl.getMaterialesEmisorDescendienteIxvovel -> end");

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00016_B | Fallo al intentar obtener los materiales de un Emisor Descendiente de Ixvovel.", e);
		}
		return serviceMaterialesResponseBeanInterno;
	}

	/**
	 * When the caller passes a bean whose login is still active, that same bean is reused and no
	 * new login is made; otherwise a fresh login starts a new bean. Unlike the plain descendant
	 * variant, the answer code and description are always written into the returned bean. That
	 * bean may be the object the caller passed in, now modified.
	 */
	@Override
	public ServiceMaterialesResponseBean getMaterialesEmisorDescendienteRafagaIxvovel(final MPMultiSenderET mpMultiSenderET,
			final ServiceMaterialesResponseBean serviceMaterialesResponseBean)
					throws BoException {
		ServiceMaterialesResponseBean serviceMaterialesResponseBeanInterno;

		try {
			LOGGER.fine("ConfiguracionFacadeImpl.getMaterialesEmisorDescendienteRafagaIxvovel -> start");

			// Obtenemos la fachada de integracion
			final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();

			// Obtenemos el cliente web service api ixvovel
			final MPIxvovelEnpresa31WS mpIxvovel30Ws = wsFacade.getMpIxvovelEnpresa31Ws();

			// Si ya pasaron el login continuan, en caso contrario lanzan el login de nuevo
			if (serviceMaterialesResponseBean != null && serviceMaterialesResponseBean.isLoginActive()) {
				// Se reutiliza el mismo objeto recibido
				serviceMaterialesResponseBeanInterno = serviceMaterialesResponseBean;
			} else {
				// Realizamos el login con los datos del usuario que se ha autenticado en FirmaFacil
				final ServiceResponseBean responseLogin = loginIxvovel(null);

				// Workaround para no interferir con la variable global POJO de FirmaFacil de forma dinámica
				serviceMaterialesResponseBeanInterno = new ServiceMaterialesResponseBean(responseLogin);
			}

			// Creamos la petición de materiales al WS
			final MPPeticionMaterialesPymeRequestType request = crearPeticionMaterialesRafagaRequestType(mpMultiSenderET,
					serviceMaterialesResponseBeanInterno);

			// Se obtiene la respuesta de Ixvovel
			final MPPeticionMaterialesPymeResponseType response = mpIxvovel30Ws.mpPeticionMaterialesPymeRequest(request);

			// Copied before the code check so that a non-"00" answer still reaches the caller
			// through the bean. On a reused bean this overwrites the code left by the previous
			// call.
			serviceMaterialesResponseBeanInterno.setCodigoRespuestaDeEjecucion(response.getCodigoRespuestaDeEjecucion());
			serviceMaterialesResponseBeanInterno.setDescripcionCodigoRespuestaDeEjecucion(response.getDescripcionCodigoRespuestaDeEjecucion());

			// Si el servicio ha devuelto OK procesamos al menos el listado de materiales de la respuesta
			if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
				serviceMaterialesResponseBeanInterno.setListaMateriales(createMateriales(response));
			}

			LOGGER.fine("ConfiguracionFacadeImpl.getMaterialesEmisorDescendienteRafagaIxvovel -> end");

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00016_B | Fallo al intentar obtener los materiales de un Emisor Descendiente de Ixvovel.", e);
		}
		return serviceMaterialesResponseBeanInterno;
	}

	/**
	 * Turns each material of the answer into a Material plus an active link to the given sender,
	 * with application defaults chosen from the material code and signature type. "EF" gets no
	 * advanced flag, the FACTURAE32 format and the OTROS signature type. Any other code gets the
	 * PDF format, the PDF signature type and the advanced flag, and when the signature type is
	 * "FM" or "FB" also one signature in position one. Every link starts as not signed and not
	 * public.
	 */
	private RelaSenderMaterialLModel createMateriales(final MPPeticionMaterialesPymeResponseType materiales, final Sender sender) {
		final RelaSenderMaterialLModel model = new RelaSenderMaterialLModel();
		final List<RelaSenderMaterial> lrelamateriales = new ArrayList<>();
		final List<MPMaterialPyme> lista = materiales.getListMaterialesPymeET().getMaterialPymeET();
		final List<Material> lmateriales = new ArrayList<>();
		RelaSenderMaterial rela = null;
		Material material = null;
		for (final MPMaterialPyme materialMP : lista) {
			material = new Material();
			// Example: code "EF" for sender id 7 gives the material id "EF-7". The sender is read
			// here for every material, so it must not be null.
			material.setId((materialMP.getCodMaterial() + "-" + sender.getId()));
			material.setDescMaterial(materialMP.getNombreEs());
			material.setDeseMaterial(materialMP.getNombreEu());
			rela = new RelaSenderMaterial();
			rela.setMaterial(material);
			rela.setSender(sender);
			// Indicadores de firma y custodia
			rela.setTipoFirma(materialMP.getTipoFirma());
			rela.setCustodia(materialMP.getCustodia());

			// Valores por defecto de aplicación segun el material y el tipo de firma
			rela.setActivo("S");
			// The EF test comes first, so an EF material takes the FACTURAE32 defaults whatever
			// its signature type. For other codes a null signature type throws below, and the
			// whole sync fails.
			if (materialMP.getCodMaterial().equals("EF")) {
				rela.setIndAvanzado("N");
				rela.setIdFormato(Formato.FACTURAE32.getIndex());
				rela.setIdTipoFirma(TipoFirma.OTROS.getIndex());
			} else {
				if (materialMP.getTipoFirma().equals("FM") || materialMP.getTipoFirma().equals("FB")) {
					rela.setNumFirmas(1);
					rela.setOrdenFirma(1);
					rela.setIndAvanzado("S");
					rela.setIdFormato(Formato.PDF.getIndex());
					rela.setIdTipoFirma(TipoFirma.PDF.getIndex());
				} else {
					rela.setIndAvanzado("S");
					rela.setIdFormato(Formato.PDF.getIndex());
					rela.setIdTipoFirma(TipoFirma.PDF.getIndex());
				}
			}
			rela.setIndFirmado("N");
			rela.setDocuPublico("N");
			lrelamateriales.add(rela);
			lmateriales.add(material);
		}
		model.setLmateriales(lmateriales);
		model.setLrelamateriales(lrelamateriales);
		return model;
	}

	/**
	 * Applies the same defaults as the overload above, but for display only. Materials get no id,
	 * links get no sender, and the active flag is not set, so nothing here carries the keys that
	 * guardarMateriales or desactivarMaterialesNoRecibidos look up by.
	 */
	private List<RelaSenderMaterial> createMateriales(final MPPeticionMaterialesPymeResponseType materiales) {
		final List<RelaSenderMaterial> lrelamateriales = new ArrayList<>();

		final List<MPMaterialPyme> lista = materiales.getListMaterialesPymeET().getMaterialPymeET();
		RelaSenderMaterial rela = null;
		Material material = null;
		for (final MPMaterialPyme materialMP : lista) {
			material = new Material();
			material.setDescMaterial(materialMP.getNombreEs());
			material.setDeseMaterial(materialMP.getNombreEu());
			rela = new RelaSenderMaterial();
			rela.setMaterial(material);
			// Indicadores de firma y custodia
			rela.setTipoFirma(materialMP.getTipoFirma());
			rela.setCustodia(materialMP.getCustodia());

			// Valores por defecto de aplicación segun el material y el tipo de firma
			if (materialMP.getCodMaterial().equals("EF")) {
				rela.setIndAvanzado("N");
				rela.setIdFormato(Formato.FACTURAE32.getIndex());
				rela.setIdTipoFirma(TipoFirma.OTROS.getIndex());
			} else {
				if (materialMP.getTipoFirma().equals("FM") || materialMP.getTipoFirma().equals("FB")) {
					rela.setNumFirmas(1);
					rela.setOrdenFirma(1);
					rela.setIndAvanzado("S");
					rela.setIdFormato(Formato.PDF.getIndex());
					rela.setIdTipoFirma(TipoFirma.PDF.getIndex());
				} else {
					rela.setIndAvanzado("S");
					rela.setIdFormato(Formato.PDF.getIndex());
					rela.setIdTipoFirma(TipoFirma.PDF.getIndex());
				}
			}
			rela.setIndFirmado("N");
			rela.setDocuPublico("N");
			lrelamateriales.add(rela);
		}
		return lrelamateriales;
	}

	/**
	 * Syncs the session sender's subscribers from the subscriptions answer. On "00" it reads the
	 * stored rows first, saves the received list in one call, and then deletes stored rows whose
	 * document number is not in that list. An empty received list skips both steps, so an answer
	 * listing nobody leaves the stored subscribers as they were.
	 */
	@Override
	public ServiceResponseBean getSuscriptoresIxvovelWS() throws BoException {
		ServiceResponseBean serviceResponse;

		try {
			LOGGER.fine("ConfiguracionFacadeImpl.getSuscriptoresIxvovelWS -> start");

			// Obtenemos la fachada de integracion
			final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();

			// Obtenemos el cliente web service api ixvovel
			final MPIxvovelEnpresa31WS mpIxvovel30Ws = wsFacade.getMpIxvovelEnpresa31Ws();

			// Realizamos el login y creamos la petición de suscriptores al WS
			final MPPeticionSuscripcionesPymeRequestType request = crearPeticionSuscriptoresRequestType();

			// Se obtiene la respuesta de Ixvovel
			final MPPeticionSuscripcionesPymeResponseType response = mpIxvovel30Ws.mpPeticionSuscripcionesPymeRequest(request);

			LOGGER.fine("ConfiguracionFacadeImpl.getSuscriptoresIxvovelWS -> response:" + response.getCodigoRespuestaDeEjecucion());

			// Si el servicio ha devuelto OK procesamos los suscriptores
			if (response.getCodigoRespuestaDeEjecucion().equals("00")) {

				// The sender must already be stored. If it is not, sender is null and the sync
				// fails as BO_00017.
				final Sender sender = DaoFacade.getInstance().getConfiguracionDaoFacade().findSenderByOid(response.getOidSender());

				final List<Suscriptor> listaSuscriptoresWS = createSuscriptores(response, sender);
				List<Suscriptor> listaBBDD;

				// Read before saving, so the comparison below runs against the rows as they were,
				// not against what was just written.
				listaBBDD = DaoFacade.getInstance().getConfiguracionDaoFacade().findSuscriptorAll(sender.getOidSender());

				if (listaSuscriptoresWS != null && !listaSuscriptoresWS.isEmpty()) {
					LOGGER.fine("ConfiguracionFacadeImpl.getSuscriptoresIxvovelWS -> Guardamos suscriptores en BBDD");
					// Salvamos los suscriptores que vienen del servicio
					DaoFacade.getInstance().getConfiguracionDaoFacade().saveSuscriptores(listaSuscriptoresWS, sender.getId());
					// Eliminamos los suscriptores que ya no devuelve el servicio
					eliminarSuscriptoresInexistentes(listaSuscriptoresWS, listaBBDD);
				}
			}

			// Devolvemos el código de respuesta obtenido
			serviceResponse = new ServiceResponseBean();
			serviceResponse.setCodigoRespuestaDeEjecucion(response.getCodigoRespuestaDeEjecucion());
			serviceResponse.setDescripcionCodigoRespuestaDeEjecucion(response.getDescripcionCodigoRespuestaDeEjecucion());

			LOGGER.fine("ConfiguracionFacadeImpl.getSuscriptoresIxvovelWS -> end");

		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00017 | Fallo al intentar obtener los suscriptores de Ixvovel.", e);
		}
		return serviceResponse;
	}

	/**
	 * Lists a descendant sender's subscribers for display only. It logs in with the session
	 * credentials and puts the descendant OID in the request. On "00" the returned list carries
	 * the descendant's OID but no sender id or row id, and nothing is stored.
	 */
	@Override
	public ServiceDestinatariosResponseBean getSuscriptoresEmisorDescendientesIxvovel(final MPMultiSenderET mpMultiSenderET) throws BoException {
		ServiceDestinatariosResponseBean serviceDestinatariosResponseBean;

		try {
			LOGGER.fine("ConfiguracionFacadeImpl.getSuscriptoresEmisorDescendientesIxvovel -> start");

			// Obtenemos la fachada de integracion
			final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();

			// Obtenemos el cliente web service api ixvovel
			final MPIxvovelEnpresa31WS mpIxvovel30Ws = wsFacade.getMpIxvovelEnpresa31Ws();

			// Realizamos el login con los datos del usuario que se ha autenticado en FirmaFacil
			final ServiceResponseBean responseLogin = loginIxvovel(null);

			// Workaround para no interferir con la variable global POJO de FirmaFacil de forma dinámica
			serviceDestinatariosResponseBean = new ServiceDestinatariosResponseBean(responseLogin);
			// Y solo queremos cambiar el OidSender, que lo obtenemos del MultiEmisor que se haya seleccionado
			serviceDestinatariosResponseBean.setOidSender(mpMultiSenderET.getOidSender());

			// Creamos la petición de suscriptores al WS
			final MPPeticionSuscripcionesPymeRequestType request = crearPeticionSuscriptoresRequestType(serviceDestinatariosResponseBean);

			// Se obtiene la respuesta de Ixvovel
			final MPPeticionSuscripcionesPymeResponseType response = mpIxvovel30Ws.mpPeticionSuscripcionesPymeRequest(request);

			// Si el servicio ha devuelto OK procesamos los suscriptores
			if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
				serviceDestinatariosResponseBean.setListaSuscriptores(createSuscriptores(response, mpMultiSenderET));
			}

			LOGGER.fine("ConfiguracionFacadeImpl.getSuscriptoresEmisorDescendientesIxvovel -> end");

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00017_B | Fallo al intentar obtener los suscriptores de un Emisor Descendiente de Ixvovel.", e);
		}
		return serviceDestinatariosResponseBean;
	}

	/**
	 * Borramos de base de datos los suscriptores que, en su dia, vinieron del servicio pero que ahora ya no los devuelve
	 *
	 * @param listaSuscriptoresWS
	 * @param listaBBDD
	 */
	private void eliminarSuscriptoresInexistentes(final List<Suscriptor> listaSuscriptoresWS, final List<Suscriptor> listaBBDD) {
		for (int i = 0; i < listaBBDD.size(); i++) {
			// Matching uses only the document number and is case-sensitive; each stored row costs
			// one scan of the received list.
			if (!contieneSusc(listaSuscriptoresWS, listaBBDD.get(i).getNumDocumento())) {
				final Suscriptor susc = listaBBDD.get(i);
				DaoFacade.getInstance().getConfiguracionDaoFacade().deleteSuscriptorById(susc.getId());
			}
		}
	}

	/**
	 * Linear scan for an exact document number. An empty list returns false for every stored row,
	 * and the caller guards against that by skipping empty lists.
	 */
	private boolean contieneSusc(final List<Suscriptor> listaSuscriptoresWS, final String numDocumento) {
		for (int i = 0; i < listaSuscriptoresWS.size(); i++) {
			if (listaSuscriptoresWS.get(i).getNumDocumento().equals(numDocumento)) {
				return true;
			}
		}
		return false;
	}

	private List<Suscriptor> createSuscriptores(final MPPeticionSuscripcionesPymeResponseType response, final Sender sender) {
		final List<Suscriptor> listaSuscriptores = new ArrayList<>();
		for (int i = 0; i < response.getListSuscritosPymeET().getSuscritoPymeET().size(); i++) {
			final Suscriptor suscrito = new Suscriptor();

			suscrito.setIdSender(sender.getId());
			suscrito.setNombre(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getNombre());
			suscrito.setApellido1(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getApellido1());
			suscrito.setApellido2(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getApellido2());
			suscrito.setMail(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getEmail());
			suscrito.setNumDocumento(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getDoc());
			suscrito.setOidSender(sender.getOidSender());
			suscrito.setTelefonoMovil(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getTelefonoMovil());
			suscrito.setTipoDocumento(StringUtils.isNotBlank(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getTipoDocumentoIdentidad())
					? Integer.valueOf(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getTipoDocumentoIdentidad())
					: null);
			suscrito.setId(sender.getId() + "-" + suscrito.getNumDocumento());

			listaSuscriptores.add(suscrito);

			LOGGER.fine("Suscriptor de WS:" + suscrito.getNumDocumento());
		}
		return listaSuscriptores;
	}

	/**
	 * Display-only counterpart with the same field mapping and type parsing. The OID comes from
	 * the descendant entry, and neither the sender id nor the row id is set.
	 */
	private List<Suscriptor> createSuscriptores(final MPPeticionSuscripcionesPymeResponseType response, final MPMultiSenderET mpMultiSenderET) {
		final List<Suscriptor> listaSuscriptores = new ArrayList<>();
		for (int i = 0; i < response.getListSuscritosPymeET().getSuscritoPymeET().size(); i++) {
			final Suscriptor suscrito = new Suscriptor();
			suscrito.setNombre(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getNombre());
			suscrito.setApellido1(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getApellido1());
			suscrito.setApellido2(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getApellido2());
			suscrito.setMail(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getEmail());
			suscrito.setNumDocumento(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getDoc());
			suscrito.setOidSender(mpMultiSenderET.getOidSender());
			suscrito.setTelefonoMovil(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getTelefonoMovil());
			suscrito.setTipoDocumento(StringUtils.isNotBlank(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getTipoDocumentoIdentidad())
					? Integer.valueOf(response.getListSuscritosPymeET().getSuscritoPymeET().get(i).getTipoDocumentoIdentidad())
					: null);
			listaSuscriptores.add(suscrito);

			LOGGER.fine("Suscriptor de WS:" + suscrito.getNumDocumento());
		}
		return listaSuscriptores;
	}

	/**
	 * Syncs the session sender's subscribers from an XML file named after its OID, fetched over
	 * SFTP with the credentials stored on the sender. When a file is read, its subscribers are
	 * upserted and those absent from it are removed under the age rule in subscriptoresBaja.
	 * Whenever no exception occurs the answer is "00"/"OK", including when getSuscriptores returns
	 * null and nothing changes.
	 */
	@Override
	public ServiceResponseBean getSuscriptoresIxvovelFTP() throws BoException {
		ServiceResponseBean serviceResponse;

		try {
			LOGGER.fine("ConfiguracionFacadeImpl.getSuscriptoresIxvovel -> start");

			final Sender sender = DaoFacade.getInstance().getConfiguracionDaoFacade().findSenderByOid(DatosAutenticacion.getInstance().getOidSender());
			final FTPConfig ftpConfig = new FTPConfig();
			ftpConfig.setFTPHost(sender.getSftpIP());
			ftpConfig.setFTPRemoteDirectory("susbox");
			ftpConfig.setFTPUser(sender.getSftpUsuario());
			// Decrypted at connection time with the sender OID as key; the stored value is not
			// rewritten here.
			final String pass = EncryptionUtils.getInstance().decrypt(sender.getSftpPassword(), sender.getOidSender());
			ftpConfig.setFTPPasswd(pass);
			// Host, user and password come from the sender, but the remote directory and the port
			// are fixed here.
			ftpConfig.setFTPPort(10022);

			// Se obtiene los datos del proxy
			final Configuracion configuracion = BoFacade.getInstance().getConfiguracionFacade().findConfiguracion(0);
			final String proxyActivo = (configuracion != null && configuracion.getIndProxy() != null) ? configuracion.getIndProxy() : "N";

			LOGGER.fine("ConfiguracionFacadeImpl.getSuscriptoresIxvovel -> Proxy activo:" + proxyActivo);

			if ("S".equals(proxyActivo) && configuracion != null) {
				LOGGER.fine("ConfiguracionFacadeImpl.getSuscriptoresIxvovel -> envio con proxy");

				ftpConfig.setProxy(true);
				ftpConfig.setHostProxy(configuracion.getHost());
				// A null proxy port stays null, and a non-numeric one throws and fails the sync.
				// The proxy password is decrypted with Encryptor rather than EncryptionUtils, and
				// a blank one becomes null.
				ftpConfig.setPortProxy((configuracion.getPuerto() != null) ? Integer.valueOf(configuracion.getPuerto()) : null);
				ftpConfig.setUserProxy(configuracion.getUsuario());
				ftpConfig.setPassProxy(StringUtils.isNotBlank(configuracion.getPassword()) ? Encryptor.decrypt(configuracion.getPassword()) : null);
			}

			// Example: sender OID "ABC" reads the file "ABC.XML".
			final String ficheroRemoto = sender.getOidSender() + ".XML";

			final SuscritosSenderPymeET suscritos = IntegracionFacade.getInstance().getFTPFacade().getSuscriptores(ftpConfig, ficheroRemoto);

			if (suscritos != null) {
				final List<Suscriptor> listaSuscriptores = createSuscriptores(suscritos, sender);
				// Order matters. The upserts run first, so when subscriptoresBaja re-reads the
				// stored rows it sees the new ones and finds them in the file list.
				eliminarSuscriptores(listaSuscriptores);
				subscriptoresBaja(sender, listaSuscriptores);
			}

			// Devolvemos el código de respuesta obtenido
			serviceResponse = new ServiceResponseBean();
			serviceResponse.setCodigoRespuestaDeEjecucion("00");
			serviceResponse.setDescripcionCodigoRespuestaDeEjecucion("OK");

			LOGGER.fine("ConfiguracionFacadeImpl.getSuscriptoresIxvovel -> end");

		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00017 | Fallo al intentar obtener los suscriptores de Ixvovel.", e);
		}
		return serviceResponse;
	}

	private void eliminarSuscriptores(final List<Suscriptor> listaSuscriptores) {
		DaoFacade.getInstance().getConfiguracionDaoFacade().deleteNotConfirmedSuscriptors();
		for (final Suscriptor suscriptor : listaSuscriptores) {
			Suscriptor oldSuscriptor;

			oldSuscriptor = DaoFacade.getInstance().getConfiguracionDaoFacade().findSuscriptorBySenderNumDoc(suscriptor.getIdSender(),
					suscriptor.getNumDocumento());

			// The placeholder name is stored as an empty string. A null name throws here and fails
			// the sync.
			if (suscriptor.getNombre().equals("NOMBRE_USUARIO_METABOX")) {
				suscriptor.setNombre("");
			}

			if (oldSuscriptor == null) {
				oldSuscriptor = suscriptor;
				oldSuscriptor.setId(suscriptor.getIdSender().toString() + '-' + suscriptor.getNumDocumento());
			} else {
				// When the stored row already has a non-blank mobile number, mergeNoPhone is used;
				// a blank stored mobile gets the full merge.
				if (StringUtils.isNotBlank(oldSuscriptor.getTelefonoMovil())) {
					oldSuscriptor.mergeNoPhone(suscriptor);
				} else {
					oldSuscriptor.merge(suscriptor);
				}
			}
			DaoFacade.getInstance().getConfiguracionDaoFacade().saveSuscriptor(oldSuscriptor);
		}
	}

	/**
	 * Borramos de base de datos los suscriptores que ya no vienen en el fichero, si su fecha de alta
	 * es anterior a las ultimas 24 horas o no tienen fecha de alta
	 *
	 * @param sender
	 * @param listaSuscriptores
	 */
	private void subscriptoresBaja(final Sender sender, final List<Suscriptor> listaSuscriptores) {
		// Re-read after the upserts, so subscribers just inserted from the file are listed here
		// and are found in the file list below.
		final List<Suscriptor> listaSuscriptoresBBDD = DaoFacade.getInstance().getConfiguracionDaoFacade().findSuscriptorAll(sender.getOidSender());

		for (int i = 0; i < listaSuscriptoresBBDD.size(); i++) {
			final Suscriptor suscriptor = listaSuscriptoresBBDD.get(i);
			if (!contieneSuscriptor(listaSuscriptores, suscriptor.getNumDocumento())) {
				final Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				// The limit is now minus 24 hours, recomputed for each row. Example: on a run at
				// 10:00 on a Tuesday the limit is 10:00 Monday. A row signed up at 09:00 Monday is
				// deleted; one signed up at 11:00 Monday is kept until a later run.
				cal.add(Calendar.HOUR_OF_DAY, -24);
				final Date fechalimit = cal.getTime();
				// The sender ids are compared by value. A row without a date of signup is deleted
				// whichever sender id it carries.
				if ((sender.getId().equals(suscriptor.getIdSender()) && suscriptor.getFechaAlta() != null && suscriptor.getFechaAlta().before(fechalimit))
						|| suscriptor.getFechaAlta() == null) {
					LOGGER.fine("ConfiguracionFacadeImpl.getSuscriptoresIxvovel -> baja de suscriptor: " + suscriptor.getNumDocumento());
					DaoFacade.getInstance().getConfiguracionDaoFacade().deleteSuscriptorById(suscriptor.getId());
				}
			}
		}
	}

	/**
	 * Same exact, case-sensitive document match as contieneSusc, but run against the file list.
	 */
	private boolean contieneSuscriptor(final List<Suscriptor> listaSuscriptores, final String numDocumento) {
		for (int i = 0; i < listaSuscriptores.size(); i++) {
			if (listaSuscriptores.get(i).getNumDocumento().equals(numDocumento)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps file entries to subscribers for the given sender. The selected flag becomes "S" or "N",
	 * and the document type is taken as given. No row id or signup date is set here;
	 * eliminarSuscriptores assigns the id to new rows.
	 */
	private List<Suscriptor> createSuscriptores(final SuscritosSenderPymeET suscriptores, final Sender sender) {
		final List<SuscritosSenderPymeET.ListSuscritosPymeET.SuscritoPymeET> lista = suscriptores.getListSuscritosPymeET().getSuscritoPymeET();
		final List<Suscriptor> lsuscriptores = new ArrayList<>();
		Suscriptor suscriptor = null;
		for (final SuscritosSenderPymeET.ListSuscritosPymeET.SuscritoPymeET suscriptorMP : lista) {
			suscriptor = new Suscriptor();
			suscriptor.setIdSender(sender.getId());
			suscriptor.setOidSender(sender.getOidSender());
			suscriptor.setApellido1(suscriptorMP.getApellido1());
			suscriptor.setApellido2(suscriptorMP.getApellido2());
			suscriptor.setNombre(suscriptorMP.getNombre());
			suscriptor.setIndSeleccionado((suscriptorMP.isSeleccionado()) ? "S" : "N");
			suscriptor.setTipoDocumento(suscriptorMP.getTipoDocumentoIdentidad());
			suscriptor.setNumDocumento(suscriptorMP.getDoc());
			suscriptor.setTelefonoMovil(suscriptorMP.getTelefonoMovil());
			suscriptor.setMail(suscriptorMP.getEmail());
			lsuscriptores.add(suscriptor);
		}
		return lsuscriptores;
	}

	/**
	 * The two branches differ only in whether the OID, user and password come from the explicit
	 * bean or from the session.
	 */
	private MPPeticionLoginSenderRequestType crearPeticionLoginSenderRequestType(final RequestLoginBean login) {
		final MPPeticionLoginSenderRequestType request = new MPPeticionLoginSenderRequestType();
		if (login != null) {
			request.setFecha(DateUtils.getInstance().dateToString(new Date(), DateUtils.DateMask.WS_DATE));
			request.setOidSender(login.getOidSender());
			request.setUsuario(login.getUsuario());
			request.setPassword(login.getPassword());
		} else {
			final DatosAutenticacion auth = DatosAutenticacion.getInstance();
			request.setFecha(DateUtils.getInstance().dateToString(new Date(), DateUtils.DateMask.WS_DATE));
			request.setOidSender(auth.getOidSender());
			request.setUsuario(auth.getUsuario());
			request.setPassword(auth.getPassword());
		}
		return request;
	}

	/**
	 * Performs a login as a side effect and uses the OIDs it returns; the identity document is the
	 * session user name. A login failure propagates from here as a BoException.
	 */
	private MPPeticionConfiguracionPymeRequestType crearPeticionConfiguracionRequestType() throws BoException {
		final DatosAutenticacion auth = DatosAutenticacion.getInstance();
		final ServiceResponseBean responseLogin = loginIxvovel(null);
		final MPPeticionConfiguracionPymeRequestType request = new MPPeticionConfiguracionPymeRequestType();
		request.setOidSender(responseLogin.getOidSender());
		request.setOidSeguridad(responseLogin.getOidSeguridad());
		request.setDocumentoIdentidad(auth.getUsuario());
		return request;
	}

	/**
	 * Uses the OIDs already in the bean, with no login, so the caller must have logged in and set
	 * the OID it wants queried.
	 */
	private MPPeticionConfiguracionPymeRequestType crearPeticionConfiguracionRequestType(
			final ServiceConfiguracionesResponseBean serviceConfiguracionesResponseBean) throws BoException {
		final DatosAutenticacion auth = DatosAutenticacion.getInstance();
		final MPPeticionConfiguracionPymeRequestType request = new MPPeticionConfiguracionPymeRequestType();
		request.setOidSender(serviceConfiguracionesResponseBean.getOidSender());
		request.setOidSeguridad(serviceConfiguracionesResponseBean.getOidSeguridad());
		// El DocumentoIdentidad se mantiene el que se haya autenticado como usuario finalmente en FirmaFacil
		request.setDocumentoIdentidad(auth.getUsuario());
		return request;
	}

	/**
	 * Same shape as the configuration builder: it logs in, then takes the returned OIDs and the
	 * session user.
	 */
	private MPPeticionMaterialesPymeRequestType crearPeticionMaterialesRequestType() throws BoException {
		final DatosAutenticacion auth = DatosAutenticacion.getInstance();
		final ServiceResponseBean responseLogin = loginIxvovel(null);
		final MPPeticionMaterialesPymeRequestType request = new MPPeticionMaterialesPymeRequestType();
		request.setOidSender(responseLogin.getOidSender());
		request.setOidSeguridad(responseLogin.getOidSeguridad());
		request.setDocumentoIdentidad(auth.getUsuario());
		return request;
	}

	/**
	 * Takes the OID and security OID from the bean without logging in.
	 */
	private MPPeticionMaterialesPymeRequestType crearPeticionMaterialesRequestType(final ServiceMaterialesResponseBean serviceMaterialesResponseBean)
			throws BoException {
		final DatosAutenticacion auth = DatosAutenticacion.getInstance();
		final MPPeticionMaterialesPymeRequestType request = new MPPeticionMaterialesPymeRequestType();
		request.setOidSender(serviceMaterialesResponseBean.getOidSender());
		request.setOidSeguridad(serviceMaterialesResponseBean.getOidSeguridad());
		// El DocumentoIdentidad se mantiene el que se haya autenticado como usuario finalmente en FirmaFacil
		request.setDocumentoIdentidad(auth.getUsuario());
		return request;
	}

	/**
	 * The OID comes from the descendant entry rather than the bean, so a reused bean can serve
	 * successive descendants while only its security OID carries over.
	 */
	private MPPeticionMaterialesPymeRequestType crearPeticionMaterialesRafagaRequestType(final MPMultiSenderET mpMultiSenderET,
			final ServiceMaterialesResponseBean serviceMaterialesResponseBean) throws BoException {
		final MPPeticionMaterialesPymeRequestType request = new MPPeticionMaterialesPymeRequestType();
		request.setOidSender(mpMultiSenderET.getOidSender());
		request.setOidSeguridad(serviceMaterialesResponseBean.getOidSeguridad());
		// El DocumentoIdentidad mantiene el mismo del emisor global
		request.setDocumentoIdentidad(DatosAutenticacion.getInstance().getUsuario());
		return request;
	}

	/**
	 * Logs in and builds the subscriber request from the fresh OIDs and the session user.
	 */
	private MPPeticionSuscripcionesPymeRequestType crearPeticionSuscriptoresRequestType() throws BoException {
		final DatosAutenticacion auth = DatosAutenticacion.getInstance();
		final ServiceResponseBean responseLogin = loginIxvovel(null);
		final MPPeticionSuscripcionesPymeRequestType request = new MPPeticionSuscripcionesPymeRequestType();
		request.setOidSender(responseLogin.getOidSender());
		request.setOidSeguridad(responseLogin.getOidSeguridad());
		request.setDocumentoIdentidad(auth.getUsuario());
		return request;
	}

	/**
	 * Login-free counterpart for descendants; the bean supplies both OIDs.
	 */
	private MPPeticionSuscripcionesPymeRequestType crearPeticionSuscriptoresRequestType(
			final ServiceDestinatariosResponseBean serviceDestinatariosResponseBean) throws BoException {
		final DatosAutenticacion auth = DatosAutenticacion.getInstance();
		final MPPeticionSuscripcionesPymeRequestType request = new MPPeticionSuscripcionesPymeRequestType();
		request.setOidSender(serviceDestinatariosResponseBean.getOidSender());
		request.setOidSeguridad(serviceDestinatariosResponseBean.getOidSeguridad());
		// El DocumentoIdentidad se mantiene el que se haya autenticado como usuario finalmente en FirmaFacil
		request.setDocumentoIdentidad(auth.getUsuario());
		return request;
	}

	@Override
	public List<Sender> findSenders() throws BoException{
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findAllSender();
	}

	/**
	 * The DAO takes the OID first and the user second, the reverse of this method's parameter
	 * order.
	 */
	@Override
	public List<Sender> findSendersExcludingAuthenticated(final String usuario, final String oidSender) throws BoException{
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findAllSendersExcludingAuthenticated(oidSender,usuario);
	}

	@Override
	public Sender findSenderByOid(final String oidSender) throws BoException{
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findSenderByOid(oidSender);
	}

	@Override
	public List<RelaSenderMaterial> findMaterialesSender(final Sender sender) {
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findMaterialesSender(sender);
	}

	@Override
	public void saveRelaSenderMaterial(final RelaSenderMaterial rela) throws BoException{
		DaoFacade.getInstance().getConfiguracionDaoFacade().saveRelaSenderMaterial(rela);
	}

	/**
	 * Overwrites the filter's sender id with the session's before querying, so the query is scoped
	 * to the session sender; the object passed in is changed in place.
	 */
	@Override
	public List<UsuarioMetabox> findUsuariosMetabox(final UsuarioMetabox usuarioMetabox) {
		usuarioMetabox.setIdSender(DatosAutenticacion.getInstance().getIdSender());
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findUsuariosMetabox(usuarioMetabox);
	}

	/**
	 * Registers a metabox user through the subscriptions service in two calls. The first is a
	 * login with the session OID; if that gives "00", the registration follows with the login's
	 * security OID. The outcome is written onto the passed object and returned, not thrown. Code
	 * "00" or MAGIC_NUMBER_23_STR means OK; any other code, or a failed login, means ERROR with
	 * the service's code and description. Only exceptions become BO_00018.
	 */
	@Override
	public UsuarioMetabox altaUsuarioMetabox(final UsuarioMetabox usuarioMetabox) throws BoException {
		try {
			LOGGER.fine("ConfiguracionFacadeImpl.altaUsuarioMetabox -> start");

			// Obtenemos la fachada de integracion
			final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();

			// Obtenemos el cliente web service api suscripciones
			final MPSuscripciones20WS mpSuscripciones20Ws = wsFacade.getMpSuscripciones20Ws();

			// Obtenemos response de la peticion de login al wS
			System.setProperty("seguridadWS", "suscriptor");
			final com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionLoginRequestType request = crearPeticionLoginRequestTypeSuscripciones(usuarioMetabox);

			final com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionLoginResponseType response = mpSuscripciones20Ws
					.mpPeticionLoginRequest(request);

			// Si el login ha devuelto OK damos de alta al usuario
			if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
				// The property is JVM-wide and is set again before the second call. Nothing in
				// this class resets it, so later calls on any thread also see "suscriptor".
				System.setProperty("seguridadWS", "suscriptor");

				final MPPeticionAltaTerceroRequestType requestAlta = crearPeticionAltaTerceroRequestTypeSuscripciones(usuarioMetabox, response);
				final MPPeticionAltaTerceroResponseType responseAlta = mpSuscripciones20Ws.mpPeticionAltaTerceroRequest(requestAlta);
				// On the failure path both description fields get the service's text.
				if (!responseAlta.getCodigoRespuestaDeEjecucion().equals("00") && !Constants.MAGIC_NUMBER_23_STR.equals(responseAlta.getCodigoRespuestaDeEjecucion())) {
					usuarioMetabox.setCodError(responseAlta.getCodigoRespuestaDeEjecucion());
					usuarioMetabox.setDescError(responseAlta.getDescripcionCodigoRespuestaDeEjecucion());
					usuarioMetabox.setDeseError(responseAlta.getDescripcionCodigoRespuestaDeEjecucion());
					usuarioMetabox.setEstado(Estado.ERROR.getCodigo());
				} else {
					usuarioMetabox.setCodError(responseAlta.getCodigoRespuestaDeEjecucion());
					usuarioMetabox.setEstado(Estado.OK.getCodigo());
					// A null password in the answer is stored as an empty string, and this path
					// leaves deseError as it was.
					usuarioMetabox.setPassword((responseAlta.getPassword() != null) ? responseAlta.getPassword() : "");
					usuarioMetabox.setDescError(
							(responseAlta.getDescripcionCodigoRespuestaDeEjecucion() != null) ? responseAlta.getDescripcionCodigoRespuestaDeEjecucion()
									: "");
				}
			} else {
				usuarioMetabox.setCodError(response.getCodigoRespuestaDeEjecucion());
				usuarioMetabox.setDescError(response.getDescripcionCodigoRespuestaDeEjecucion());
				usuarioMetabox.setDeseError("");
				usuarioMetabox.setEstado(Estado.ERROR.getCodigo());
			}
			// Set on every outcome that did not throw, errors included.
			usuarioMetabox.setFechaEnvio(new Date());

			LOGGER.fine("ConfiguracionFacadeImpl.altaUsuarioMetabox -> end");

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00018 | Fallo al intentar dar de alta usuarios en buzón digital.", e);
		}
		return usuarioMetabox;
	}

	/**
	 * Same login-then-call pattern as altaUsuarioMetabox, sending the modification request.
	 * Success handling matches, except that no password comes back. Failures are reported with the
	 * same BO_00018 code and text as registration.
	 */
	@Override
	public UsuarioMetabox modificacionUsuarioMetabox(final UsuarioMetabox usuarioMetabox) throws BoException {

		try {
			LOGGER.fine("ConfiguracionFacadeImpl.modificacionUsuarioMetabox -> start");

			// Obtenemos la fachada de integracion
			final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();

			// Obtenemos el cliente web service api suscripciones
			final MPSuscripciones20WS mpSuscripciones20Ws = wsFacade.getMpSuscripciones20Ws();

			// Obtenemos response de la peticion de login al wS
			System.setProperty("seguridadWS", "suscriptor");
			final com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionLoginRequestType request = crearPeticionLoginRequestTypeSuscripciones(usuarioMetabox);

			final com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionLoginResponseType response = mpSuscripciones20Ws
					.mpPeticionLoginRequest(request);

			// Si el login ha devuelto OK modificamos el usuario
			if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
				System.setProperty("seguridadWS", "suscriptor");

				final MPPeticionModificacionRequestType requestModificacion = crearPeticionModificacionRequestTypeSuscripciones(usuarioMetabox, response);
				final MPPeticionModificacionResponseType responseModificacion = mpSuscripciones20Ws.mpPeticionModificacionRequest(requestModificacion);
				if (!responseModificacion.getCodigoRespuestaDeEjecucion().equals("00") && !responseModificacion.getCodigoRespuestaDeEjecucion().equals(Constants.MAGIC_NUMBER_23_STR)) {
					usuarioMetabox.setCodError(responseModificacion.getCodigoRespuestaDeEjecucion());
					usuarioMetabox.setDescError(responseModificacion.getDescripcionCodigoRespuestaDeEjecucion());
					usuarioMetabox.setDeseError(responseModificacion.getDescripcionCodigoRespuestaDeEjecucion());
					usuarioMetabox.setEstado(Estado.ERROR.getCodigo());
				} else {
					usuarioMetabox.setCodError(responseModificacion.getCodigoRespuestaDeEjecucion());
					usuarioMetabox.setEstado(Estado.OK.getCodigo());
					usuarioMetabox.setDescError(
							(responseModificacion.getDescripcionCodigoRespuestaDeEjecucion() != null) ? responseModificacion.getDescripcionCodigoRespuestaDeEjecucion()
									: "");
				}
			} else {
				usuarioMetabox.setCodError(response.getCodigoRespuestaDeEjecucion());
				usuarioMetabox.setDescError(response.getDescripcionCodigoRespuestaDeEjecucion());
				usuarioMetabox.setDeseError("");
				usuarioMetabox.setEstado(Estado.ERROR.getCodigo());
			}
			usuarioMetabox.setFechaEnvio(new Date());

			LOGGER.fine("ConfiguracionFacadeImpl.modificacionUsuarioMetabox -> end");

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00018 | Fallo al intentar dar de alta usuarios en buzón digital.", e);
		}
		return usuarioMetabox;
	}

	/**
	 * Same pattern for removal. Exceptions become BO_00030, and the outcome is otherwise written
	 * onto the passed object as in registration.
	 */
	@Override
	public UsuarioMetabox bajaUsuarioMetabox(final UsuarioMetabox usuarioMetabox) throws BoException {

		try {
			LOGGER.fine("ConfiguracionFacadeImpl.bajaUsuarioMetabox -> start");
			System.setProperty("seguridadWS", "suscriptor");

			// Obtenemos la fachada de integracion
			final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();

			// Obtenemos el cliente web service api suscripciones
			final MPSuscripciones20WS mpSuscripciones20WsBaja = wsFacade.getMpSuscripciones20Ws();

			// Obtenemos response de la peticion de login al wS
			System.setProperty("seguridadWS", "suscriptor");
			final com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionLoginRequestType request = crearPeticionLoginRequestTypeSuscripciones(usuarioMetabox);

			final com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionLoginResponseType response = mpSuscripciones20WsBaja
					.mpPeticionLoginRequest(request);

			// Si el login ha devuelto OK damos de baja al usuario
			if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
				System.setProperty("seguridadWS", "suscriptor");

				final MPPeticionBajaRequestType requestBaja = crearPeticionBajaRequestTypeSuscripciones(usuarioMetabox, response);
				final MPPeticionBajaResponseType responseBaja = mpSuscripciones20WsBaja.mpPeticionBajaRequest(requestBaja);
				// A null answer from the removal call returns null to the caller and skips the
				// status fields and the send date, so callers must handle a null result as well as
				// the ERROR status.
				if(responseBaja == null) {
					return null;
				}
				if (!responseBaja.getCodigoRespuestaDeEjecucion().equals("00") && !responseBaja.getCodigoRespuestaDeEjecucion().equals(Constants.MAGIC_NUMBER_23_STR)) {
					usuarioMetabox.setCodError(responseBaja.getCodigoRespuestaDeEjecucion());
					usuarioMetabox.setDescError(responseBaja.getDescripcionCodigoRespuestaDeEjecucion());
					usuarioMetabox.setDeseError(responseBaja.getDescripcionCodigoRespuestaDeEjecucion());
					usuarioMetabox.setEstado(Estado.ERROR.getCodigo());
				} else {
					usuarioMetabox.setCodError(responseBaja.getCodigoRespuestaDeEjecucion());
					usuarioMetabox.setEstado(Estado.OK.getCodigo());
					usuarioMetabox.setDescError(
							(responseBaja.getDescripcionCodigoRespuestaDeEjecucion() != null) ? responseBaja.getDescripcionCodigoRespuestaDeEjecucion() : "");
				}
			} else {
				usuarioMetabox.setCodError(response.getCodigoRespuestaDeEjecucion());
				usuarioMetabox.setDescError(response.getDescripcionCodigoRespuestaDeEjecucion());
				usuarioMetabox.setDeseError("");
				usuarioMetabox.setEstado(Estado.ERROR.getCodigo());
			}
			usuarioMetabox.setFechaEnvio(new Date());

			LOGGER.fine("ConfiguracionFacadeImpl.bajaUsuarioMetabox -> end");

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00030 | Fallo al intentar dar de baja usuarios en buzón digital.", e);
		}
		return usuarioMetabox;
	}

	/**
	 * Identifies the user only by document type and number. A null document type throws on
	 * toString, and the call fails as BO_00030.
	 */
	private MPPeticionBajaRequestType crearPeticionBajaRequestTypeSuscripciones(final UsuarioMetabox usuarioMetabox,
			final com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionLoginResponseType response) {
		final MPPeticionBajaRequestType request = new MPPeticionBajaRequestType();
		final DatosAutenticacion auth = DatosAutenticacion.getInstance();
		request.setOidSender(auth.getOidSender());
		request.setOidSeguridad(response.getOidSeguridad());
		request.setTipoDocumentoIdentidad(usuarioMetabox.getTipoDocumento().toString());
		request.setDocumento(usuarioMetabox.getNumDocumento());
		return request;
	}

	/**
	 * Optional fields are set only when present, so a null birth date, mail or mobile is left out
	 * of the request. The birth date is sent as yyyy-MM-dd; for example, 5 March 1980 becomes
	 * "1980-03-05".
	 */
	private MPPeticionModificacionRequestType crearPeticionModificacionRequestTypeSuscripciones(final UsuarioMetabox usuarioMetabox,
			final com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionLoginResponseType loginResponse) {
		final MPPeticionModificacionRequestType request = new MPPeticionModificacionRequestType();
		final DatosAutenticacion auth = DatosAutenticacion.getInstance();
		request.setOidSender(auth.getOidSender());
		request.setOidSeguridad(loginResponse.getOidSeguridad());
		request.setTipoDocumentoIdentidad(usuarioMetabox.getTipoDocumento().toString());
		request.setDocumento(usuarioMetabox.getNumDocumento());
		request.setNombre(usuarioMetabox.getNombre());
		request.setApellido1(usuarioMetabox.getApellido1());
		request.setApellido2(usuarioMetabox.getApellido2());

		// Fecha de nacimiento
		if (usuarioMetabox.getFechaNac() != null) {
			final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			final String format = formatter.format(usuarioMetabox.getFechaNac());
			request.setFechaNacimiento(format);
		}

		// Email
		if (usuarioMetabox.geteMail() != null) {
			request.setEmail(usuarioMetabox.geteMail());
		}

		// Movil
		if (usuarioMetabox.getTelefonoMovil() != null) {
			request.setMovil(usuarioMetabox.getTelefonoMovil());
		}

		return request;
	}

	/**
	 * Builds the subscriber row that mirrors a successfully registered metabox user, with the
	 * session OID, the user's sender id, a signup time of now and the selected flag "S". Because
	 * of that time, a newly created row survives the 24-hour rule in subscriptoresBaja even if the
	 * next SFTP file does not list it yet.
	 */
	private Suscriptor crearSuscriptor(final UsuarioMetabox usuarioMetabox) {
		final Suscriptor suscriptor = new Suscriptor();
		suscriptor.setOidSender(DatosAutenticacion.getInstance().getOidSender());
		suscriptor.setIdSender(usuarioMetabox.getIdSender());
		suscriptor.setTipoDocumento(usuarioMetabox.getTipoDocumento());
		suscriptor.setNumDocumento(usuarioMetabox.getNumDocumento());
		suscriptor.setNombre(usuarioMetabox.getNombre());
		suscriptor.setMail(usuarioMetabox.geteMail());
		suscriptor.setTelefonoMovil(usuarioMetabox.getTelefonoMovil());
		suscriptor.setApellido1(usuarioMetabox.getApellido1());
		suscriptor.setApellido2(usuarioMetabox.getApellido2());
		final Date date = new Date();
		final Timestamp timestamp = new Timestamp(date.getTime());
		suscriptor.setFechaAlta(timestamp);
		suscriptor.setIndSeleccionado("S");
		return suscriptor;
	}

	/**
	 * Only the session OID and the current date go into this login request.
	 */
	private MPPeticionLoginRequestType crearPeticionLoginRequestTypeSuscripciones(final UsuarioMetabox usuarioMetabox) {
		final MPPeticionLoginRequestType request = new MPPeticionLoginRequestType();
		final DatosAutenticacion auth = DatosAutenticacion.getInstance();
		request.setOidSender(auth.getOidSender());
		request.setFecha(DateUtils.getInstance().dateToString(new Date(), DateUtils.DateMask.WS_DATE));
		return request;
	}

	/**
	 * Copies the user's identity, names, language, contact details and sex. The document type is
	 * converted with toString, so it must not be null.
	 */
	private MPPeticionAltaTerceroRequestType crearPeticionAltaTerceroRequestTypeSuscripciones(final UsuarioMetabox usuarioMetabox,
			final com.ixvovel.mp08e.integracion.ws.suscripciones.MPPeticionLoginResponseType loginResponse) {
		final MPPeticionAltaTerceroRequestType request = new MPPeticionAltaTerceroRequestType();
		final DatosAutenticacion auth = DatosAutenticacion.getInstance();
		request.setOidSender(auth.getOidSender());
		request.setOidSeguridad(loginResponse.getOidSeguridad());
		request.setTipoDocumentoIdentidad(usuarioMetabox.getTipoDocumento().toString());
		request.setDocumento(usuarioMetabox.getNumDocumento());
		request.setNombre(usuarioMetabox.getNombre());
		request.setApellido1(usuarioMetabox.getApellido1());
		request.setApellido2(usuarioMetabox.getApellido2());
		request.setIdiomaDefecto(usuarioMetabox.getIdioma());
		request.setMail(usuarioMetabox.geteMail());
		request.setMovil(usuarioMetabox.getTelefonoMovil());
		request.setSexo(usuarioMetabox.getSexo());
		return request;
	}

	/**
	 * getSuscriptoresIxvovelFTP reads id 0 through this method to get the proxy settings.
	 */
	@Override
	public Configuracion findConfiguracion(final Integer id) {
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findConfiguracionById(id);
	}

	@Override
	public void saveConfiguracion(final Configuracion configuracion) {
		DaoFacade.getInstance().getConfiguracionDaoFacade().saveConfiguracion(configuracion);
	}

	/**
	 * Scoped to the session sender's OID; any DAO failure is wrapped as BO_00019.
	 */
	@Override
	public List<Suscriptor> findSuscriptoresAll() throws BoException {
		try {
			final DatosAutenticacion auth = DatosAutenticacion.getInstance();

			return DaoFacade.getInstance().getConfiguracionDaoFacade().findSuscriptorAll(auth.getOidSender());

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00019 | Fallo al intentar obtener los suscriptores de base de datos.", e);
		}
	}

	/**
	 * Stamps the session OID onto the passed filter in place before querying.
	 */
	@Override
	public List<Suscriptor> findSuscriptores(final Suscriptor suscriptor) throws BoException {
		try {
			final DatosAutenticacion auth = DatosAutenticacion.getInstance();

			suscriptor.setOidSender(auth.getOidSender());

			return DaoFacade.getInstance().getConfiguracionDaoFacade().findSuscriptores(suscriptor);

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00019 | Fallo al intentar obtener los suscriptores de base de datos.", e);
		}
	}

	/**
	 * Works like findSuscriptores but goes through the DAO query on the selected flag; the filter
	 * is again modified in place.
	 */
	@Override
	public List<Suscriptor> findSuscriptoresPorIndSeleccionado(final Suscriptor suscriptor) throws BoException {
		try {
			final DatosAutenticacion auth = DatosAutenticacion.getInstance();

			suscriptor.setOidSender(auth.getOidSender());

			return DaoFacade.getInstance().getConfiguracionDaoFacade().findSuscriptoresPorIndSeleccionado(suscriptor);

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00019 | Fallo al intentar obtener los suscriptores de base de datos.", e);
		}
	}

	@Override
	public List<Agrupacion> findAgrupacionesAll() throws BoException {
		try {
			final DatosAutenticacion auth = DatosAutenticacion.getInstance();

			return DaoFacade.getInstance().getConfiguracionDaoFacade().findAgrupacionesAll(auth.getOidSender());

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00029 | Fallo al intentar obtener las agrupaciones de base de datos.", e);
		}
	}

	/**
	 * Unlike the neighbouring finders, this one does not apply the session OID; only the group
	 * scopes the query.
	 */
	@Override
	public List<Suscriptor> findSuscriptoresByAgrupacion(final Agrupacion agrupacion) throws BoException {
		try {

			return DaoFacade.getInstance().getConfiguracionDaoFacade().findSuscriptoresByAgrupacion(agrupacion);

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00019 | Fallo al intentar obtener los suscriptores de base de datos.", e);
		}
	}

	/**
	 * The group is saved under the session sender's OID, replacing whatever OID it carried.
	 */
	@Override
	public Agrupacion saveAgrupacion(final Agrupacion agrupacion) throws BoException {
		final DatosAutenticacion auth = DatosAutenticacion.getInstance();
		agrupacion.setOidSender(auth.getOidSender());
		return DaoFacade.getInstance().getConfiguracionDaoFacade().saveAgrupacion(agrupacion);
	}

	@Override
	public void deleteRelaSuscriptorAgrupacion(final Agrupacion agrupacion, final List<Suscriptor> checkedSuscriptores) throws BoException {
		DaoFacade.getInstance().getConfiguracionDaoFacade().deleteRelaSuscriptorAgrupacion(agrupacion, checkedSuscriptores);
	}

	@Override
	public void saveRelaSuscriptorAgrupacion(final Agrupacion agrupacion, final List<Suscriptor> suscriptores) throws BoException {
		DaoFacade.getInstance().getConfiguracionDaoFacade().saveRelaSuscriptorAgrupacion(agrupacion, suscriptores);
	}

	/**
	 * Sets the passed subscriber's OID to the session's before the lookup.
	 */
	@Override
	public List<Agrupacion> findAgrupacionBySuscriptor(final Suscriptor suscriptor, final Agrupacion agrupacion) {
		suscriptor.setOidSender(DatosAutenticacion.getInstance().getOidSender());
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findAgrupacionBySuscriptor(suscriptor, agrupacion);
	}

	/**
	 * Like findAgrupacionBySuscriptor, this changes the passed subscriber's OID in place to the
	 * session's.
	 */
	@Override
	public List<Suscriptor> findSuscriptoresBySuscriptorAndAgrupacion(final Suscriptor suscriptor, final Agrupacion agrupacion) throws BoException {
		suscriptor.setOidSender(DatosAutenticacion.getInstance().getOidSender());
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findSuscriptoresBySuscriptorAndAgrupacion(suscriptor, agrupacion);
	}

	/**
	 * Stores the metabox user whatever its status. When the status is OK it also upserts the
	 * matching subscriber, keyed by sender id and document number. A new row gets an id such as
	 * "7-X123" for sender 7 and document "X123", the same id the subscriber syncs produce. An
	 * ERROR status stores only the user.
	 */
	@Override
	public void saveUsuarioMetabox(final UsuarioMetabox usuarioMetabox) {
		DaoFacade.getInstance().getConfiguracionDaoFacade().saveUsuarioMetabox(usuarioMetabox);
		if (usuarioMetabox.getEstado() == Estado.OK.getCodigo()) {
			final Suscriptor suscriptor = crearSuscriptor(usuarioMetabox);
			Suscriptor oldSuscriptor;
			oldSuscriptor = DaoFacade.getInstance().getConfiguracionDaoFacade().findSuscriptorBySenderNumDoc(suscriptor.getIdSender(),
					suscriptor.getNumDocumento());
			if (oldSuscriptor == null) {
				oldSuscriptor = suscriptor;
				oldSuscriptor.setId(suscriptor.getIdSender().toString() + '-' + suscriptor.getNumDocumento());
			} else {
				oldSuscriptor.merge(suscriptor);
			}
			DaoFacade.getInstance().getConfiguracionDaoFacade().saveSuscriptor(oldSuscriptor);
		}
	}

	@Override
	public List<RelaSuscriptorAgrupacion> findRelaSuscripcionAgrupacionAll(final Agrupacion agrupacion) throws BoException {
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findRelaSuscripcionAgrupacionAll(agrupacion);
	}
	
	/**
	 * Same scoping and error wrapping as findAgrupacionesAll, through the DAO's active-groups
	 * query.
	 */
	@Override
	public List<Agrupacion> findAgrupacionesActivas() throws BoException {
		try {
			final DatosAutenticacion auth = DatosAutenticacion.getInstance();

			return DaoFacade.getInstance().getConfiguracionDaoFacade().findAgrupacionesActivas(auth.getOidSender());

		} catch (final Exception e) {

			LOGGER.log(Level.SEVERE, EXCEPTION, e);

			throw new BoException("BO_00029 | Fallo al intentar obtener las agrupaciones de base de datos.", e);
		}
	}
	
    /**
     * Scoped by the session OID, so the same name under another sender does not count.
     */
    @Override
    public boolean existsAgrupacion(String name){

        final DatosAutenticacion auth = DatosAutenticacion.getInstance();
        return DaoFacade.getInstance().getConfiguracionDaoFacade().existsAgrupacion(name, auth.getOidSender());

    }

    @Override
    public void deleteAgrupacion(Agrupacion agrToDelete) throws BoException {
        DaoFacade.getInstance().getConfiguracionDaoFacade().deleteAgrupacion(agrToDelete);

    }
    
	@Override
	public List<RelaSenderMaterial> findRelaByIdPlantilla(PosicionFirmaPlantilla plantilla) {
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findRelaByIdPlantilla(plantilla);
	}

	@Override
	public PosicionFirmaPlantilla savePosicionFirmaPlantilla(PosicionFirmaPlantilla posicionFirmaPlantilla) {

		return DaoFacade.getInstance().getConfiguracionDaoFacade().saveOrUpdatePosicionFirmaPlantilla(posicionFirmaPlantilla);
	}
	
	@Override
	public PosicionFirmaPlantilla findByNombrePDFPosicionFirmaPlantilla(String nombrePDFPosicionFirmaPlantilla) {
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findByNombrePDFPosicionFirmaPlantilla(nombrePDFPosicionFirmaPlantilla);
	}
	
	@Override
	public PosicionFirmaPlantilla findByIdPosicionFirmaPlantilla(Integer idPlantilla) {
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findByIdPosicionFirmaPlantilla(idPlantilla);
	}
	
	@Override
	public List<PosicionFirmaPlantilla> findAllPosicionFirmaPlantilla() {
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findAllPosicionFirmaPlantilla();
	}
	
	@Override
	public void deletePosicionFirmaPlantilla(PosicionFirmaPlantilla argToDelete) {
		DaoFacade.getInstance().getConfiguracionDaoFacade().deletePosicionFirmaPlantilla(argToDelete);
	}

	@Override
	public List<RelaSenderMaterial> findAllMateriales() {
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findAllMateriales();
	}

	/**
	 * Copies the template's page, position and size onto every material link that uses the
	 * template and saves each link separately. A template with no links changes nothing.
	 */
	@Override
	public void actualizarPosicionesMaterialesPorPlantilla(PosicionFirmaPlantilla posicionFirmaPlantilla) {
		// Busqueda de los RelaSenderMaterial asociados a la plantilla
		List<RelaSenderMaterial> listaRelaMateriales = DaoFacade.getInstance().getConfiguracionDaoFacade()
				.findRelaByIdPlantilla(posicionFirmaPlantilla);
		// Actualizacion de las posiciones
		for (RelaSenderMaterial relaSenderMaterial : listaRelaMateriales) {
			relaSenderMaterial.setNumPagina(posicionFirmaPlantilla.getNumPagina());
			relaSenderMaterial.setPosicionX(posicionFirmaPlantilla.getX());
			relaSenderMaterial.setPosicionY(posicionFirmaPlantilla.getY());
			relaSenderMaterial.setTamanioX(posicionFirmaPlantilla.getWidth());
			relaSenderMaterial.setTamanioY(posicionFirmaPlantilla.getHeight());

			DaoFacade.getInstance().getConfiguracionDaoFacade().saveRelaSenderMaterial(relaSenderMaterial);
		}
	}

	@Override
	public List<Sender> findSendersByUser(String usuario) {
		return DaoFacade.getInstance().getConfiguracionDaoFacade().findAllSendersByUser(usuario);
	}

	/**
	 * The user whose language is updated comes from DatosAutenticacion, not from a parameter.
	 */
	@Override
	public void actualizarIdiomaUsuario(String idioma) {
		DaoFacade.getInstance().getConfiguracionDaoFacade().actualizarIdiomaUsuario(DatosAutenticacion.getInstance().getUsuario(), idioma);
		
	}

}
