/*
 * Handles document sends at the business layer. It validates incoming send requests and hands file
 * copying, package generation and FTP upload to the NuevoEnvioManager singleton. It calls the
 * MPCreacionEnvio23WS web service for advanced, multi-signature and grouped sends, and passes
 * storage and queries to the sends DAO reached through DaoFacade. The manager-backed methods check
 * their input first and turn BoException and UtilsException into BoException with BO_ codes. Each
 * web-service operation first logs in; only when the login response code is "00" does it build the
 * real request, reusing the login's security and sender oids together with the user and password
 * held by DatosAutenticacion.
 */
package com.ixvovel.mp08e.bo.envio.impl;

import com.ixvovel.mp08e.bo.envio.EnvioFacade;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.managers.envio.NuevoEnvioManager;
import com.ixvovel.mp08e.bo.model.DatosAutenticacion;
import com.ixvovel.mp08e.dao.DaoFacade;
import com.ixvovel.mp08e.exception.UtilsException;
import com.ixvovel.mp08e.integracion.IntegracionFacade;
import com.ixvovel.mp08e.integracion.ftp.manager.FTPProxy;
import com.ixvovel.mp08e.integracion.ws.WsFacade;
import com.ixvovel.mp08e.integracion.ws.envio.MPCreacionEnvio23WS;
import com.ixvovel.mp08e.integracion.ws.envio.MPDocSecundario;
import com.ixvovel.mp08e.integracion.ws.envio.MPFirmante;
import com.ixvovel.mp08e.integracion.ws.envio.MPListDocSecundarios;
import com.ixvovel.mp08e.integracion.ws.envio.MPPeticionAltaEnvioRequestType;
import com.ixvovel.mp08e.integracion.ws.envio.MPPeticionAltaTerceroResponseType;
import com.ixvovel.mp08e.integracion.ws.envio.MPPeticionEnvioRequestType;
import com.ixvovel.mp08e.integracion.ws.envio.MPPeticionLoginRequestType;
import com.ixvovel.mp08e.integracion.ws.envio.MPPeticionLoginResponseType;
import com.ixvovel.mp08e.integracion.ws.envio.ObjectFactory;
import com.ixvovel.mp08e.model.BusquedaEnvioAvanzadoDocumento;
import com.ixvovel.mp08e.model.DocumentoAnexoEnvioAgrupado;
import com.ixvovel.mp08e.model.DocumentoIxvovel;
import com.ixvovel.mp08e.model.EnvioAvanzadoDocumento;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.EnvioMetabox;
import com.ixvovel.mp08e.model.EnviosAvanzados;
import com.ixvovel.mp08e.model.PaqueteDocumento;
import com.ixvovel.mp08e.model.Suscriptor;
import com.ixvovel.mp08e.model.UsuarioMetabox;
import com.ixvovel.mp08e.model.beans.DocumentoEnvioBean;
import com.ixvovel.mp08e.model.beans.NuevoEnvioAvanzadoBean;
import com.ixvovel.mp08e.model.beans.ServiceResponseBean;
import com.ixvovel.mp08e.schemas.metapostaet.MPAplicacionPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPNuevoEnvioListaUsuarios;
import com.ixvovel.mp08e.schemas.metapostaet.MPNuevoEnvioPyme;
import com.ixvovel.mp08e.utils.DateUtils;
import com.ixvovel.mp08e.utils.ETUtils;
import com.ixvovel.mp08e.utils.TipologiaFirmaValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds no instance state besides the static logger. Every method reaches shared data through the
 * DatosAutenticacion, NuevoEnvioManager, DaoFacade and IntegracionFacade singletons.
 */
public class EnvioFacadeImpl implements EnvioFacade {

    /**
     * mp08e-log.
     */
    private static final Logger LOGGER = Logger.getLogger(EnvioFacadeImpl.class.getName());

    /** {@inheritDoc} */
    @Override
    public EnvioDocumento copiarDocsEnWorkFolder(final MPNuevoEnvioPyme nuevoEnvioPyme, final String workfolder, final EnvioDocumento envioDocumento) throws BoException {
        // Validates the request, then has NuevoEnvioManager copy its documents into workfolder,
        // passing false as the third argument. envioDocumento is never touched and is returned
        // exactly as received.
        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocsEnWorkFolder -> start");

        // The check returns true when something is missing, so true here means the request is
        // rejected before any file is copied.
        if (comprobacionesCopiaDocsEnWorkFolder(nuevoEnvioPyme)) {
            EnvioFacadeImpl.LOGGER.severe("nuevoEnvioPyme parametros NULL:" + nuevoEnvioPyme);
            EnvioFacadeImpl.LOGGER.severe("EnvioFacadeImpl.copiarDocsEnWorkFolder -> no llega la info completa");
            // The NullPointerException is only attached as the cause of the BoException and is
            // never thrown on its own. The message names the request class that was incomplete.
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName(), new NullPointerException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName()));
        }

        try {
            // The JAXB string is built before the logger checks the finer level, so the whole
            // request is serialized on every call. Any UtilsException raised in this block,
            // whether from serialization or from the copy, ends up as BO_00020.
            EnvioFacadeImpl.LOGGER.finer("EnvioFacadeImpl.copiarDocsEnWorkFolder Parametro nuevoEnvioPyme: " + ETUtils.getInstance().getJaxbObjectStr(nuevoEnvioPyme));

            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocsEnWorkFolder se copian ficheros a directorio de trabajo temporal: " + workfolder);
            NuevoEnvioManager.getInstance().copiarDocsEnWorkFolder(nuevoEnvioPyme, workfolder, false);
            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocsEnWorkFolder ficheros copiados a directorio de trabajo temporal: " + workfolder);
        } catch (final BoException boe) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.copiarDocsEnWorkFolder: " + boe.getMessage(), boe);
            // Re-wrapping adds this layer's BoException but keeps the manager's message text
            // unchanged, so callers see the same text either way.
            throw new BoException(boe.getMessage(), boe);
        } catch (final UtilsException ue) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.copiarDocsEnWorkFolder: " + ue.getMessage(), ue);
            // A UtilsException is reported with the BO_00020 incomplete-input code, and the
            // original exception is kept as the cause.
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: ", ue);
        }

        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocsEnWorkFolder -> end");

        return envioDocumento;
    }

    /** {@inheritDoc} */
    @Override
    public EnvioMetabox copiarDocsEnWorkFolder(final MPNuevoEnvioListaUsuarios nuevoEnvioListaUsuarios, final String workfolder, final EnvioMetabox envioMetabox)
            throws BoException {
        // Follows the same flow as the MPNuevoEnvioPyme variant, but for a user-list request. Only
        // a non-empty package list is required; no send path is checked. The manager call takes no
        // third argument, and envioMetabox is returned as received.
        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocsEnWorkFolder -> start");

        // Each getter in the chain is reached only when the one before it returned non-null. A
        // missing or empty package list therefore yields BO_00020 rather than a
        // NullPointerException.
        if ((null == nuevoEnvioListaUsuarios) || (null == nuevoEnvioListaUsuarios.getListPaqueteListaUsuariosET()) || (null == nuevoEnvioListaUsuarios.getListPaqueteListaUsuariosET().getPaqueteListaUsuariosPymeET())
                || nuevoEnvioListaUsuarios.getListPaqueteListaUsuariosET().getPaqueteListaUsuariosPymeET().isEmpty()) { // No llega la información
            EnvioFacadeImpl.LOGGER.severe("EnvioFacadeImpl.copiarDocsEnWorkFolder -> no llega la info completa");
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName(), new NullPointerException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName()));
        }

        try {
            EnvioFacadeImpl.LOGGER.finer("EnvioFacadeImpl.copiarDocsEnWorkFolder Parametro nuevoEnvioListaUsuarios: " + ETUtils.getInstance().getJaxbObjectStr(nuevoEnvioListaUsuarios));

            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocsEnWorkFolder se copian ficheros a directorio de trabajo temporal: " + workfolder);
            NuevoEnvioManager.getInstance().copiarDocsEnWorkFolder(nuevoEnvioListaUsuarios, workfolder);
            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocsEnWorkFolder ficheros copiados a directorio de trabajo temporal: " + workfolder);
        } catch (final BoException boe) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.copiarDocsEnWorkFolder: " + boe.getMessage(), boe);
            throw new BoException(boe.getMessage(), boe);
        } catch (final UtilsException ue) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.copiarDocsEnWorkFolder: " + ue.getMessage(), ue);
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: ", ue);
        }

        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocsEnWorkFolder -> end");

        return envioMetabox;
    }

    /**
     * Método para hacer comprobaciones de validación de los parametros de entrada para el método copiarDocsEnWorkFolder.
     * 
     * @param nuevoEnvioPyme parámetros para comprobar.
     * @return true si falta algún dato obligatorio.
     */
    private boolean comprobacionesCopiaDocsEnWorkFolder(final MPNuevoEnvioPyme nuevoEnvioPyme) {
        // The checks run from the outer object to the inner fields and return at the first gap, so
        // no getter is ever called on a null parent.
        if (null == nuevoEnvioPyme) {
            return true;
        }

        if (null == nuevoEnvioPyme.getListDocumentoPymeET()) {
            return true;
        }
        if (null == nuevoEnvioPyme.getListDocumentoPymeET().getDocumentoPymeET()) {
            return true;
        }
        if (nuevoEnvioPyme.getListDocumentoPymeET().getDocumentoPymeET().isEmpty()) {
            return true;
        }

        if (null == nuevoEnvioPyme.getPathEnvio()) {
            return true;
        }
        // isBlank treats null, empty and whitespace-only paths alike. For example, a request with
        // one document and a file path of "   " passes every list check and is rejected here.
        if (StringUtils.isBlank(nuevoEnvioPyme.getPathEnvio().getPathFichero())) {
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public EnvioDocumento generarPaquete(final MPAplicacionPyme aplicacionPyme, EnvioDocumento envioDocumento, final String formato) throws BoException {
        // Requires both the application and the new-send request nested inside it. The
        // EnvioDocumento returned by the manager replaces the argument, so the caller gets
        // whatever object the manager handed back.
        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaquete -> start");

        // There are two separate checks so the message names the missing level: MPAplicacionPyme
        // when the whole application is null, MPNuevoEnvioPyme when only its nested request is.
        if (null == aplicacionPyme) { // No llega la información
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPAplicacionPyme.class.getName(), new NullPointerException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPAplicacionPyme.class.getName()));
        } else if (null == aplicacionPyme.getNuevoEnvioPymeET()) { // No llega la información
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName(), new NullPointerException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName()));
        }

        try {
            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaquete -> aplicacionPyme recibida: " + ETUtils.getInstance().getJaxbObjectStr(aplicacionPyme));

            envioDocumento = NuevoEnvioManager.getInstance().generarPaquete(aplicacionPyme, envioDocumento, formato);

            // The application is logged again after generation, so the log holds its state both
            // before and after the manager ran.
            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaquete -> aplicacionPyme resultante: " + ETUtils.getInstance().getJaxbObjectStr(aplicacionPyme));
        } catch (final BoException boe) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.generarPaquete: " + boe.getMessage(), boe);
            // The BO_00023 package-generation prefix is placed in front of the manager's message.
            // For example, a manager message "X" reaches the caller as "BO_00023 | Error al
            // generar los paquetes para su envío. X".
            throw new BoException("BO_00023 | Error al generar los paquetes para su env\u00edo. " + boe.getMessage(), boe);
        } catch (final UtilsException ue) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.generarPaquete: " + ue.getMessage(), ue);
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: ", ue);
        }

        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaquete -> end");

        return envioDocumento;
    }

    /** {@inheritDoc} */
    @Override
    public EnvioMetabox generarPaqueteEnvioMetabox(final MPAplicacionPyme aplicacionPyme, EnvioMetabox envioMetabox, final List<UsuarioMetabox> usuarios) throws BoException {
        // Uses the same checks and error codes as generarPaquete, but the manager builds an
        // EnvioMetabox for the given usuarios. The usuarios list is passed through unchecked, and
        // the log lines reuse the generarPaquete name.
        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaquete -> start");

        if (null == aplicacionPyme) { // No llega la información
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPAplicacionPyme.class.getName(), new NullPointerException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPAplicacionPyme.class.getName()));
        } else if (null == aplicacionPyme.getNuevoEnvioPymeET()) { // No llega la información
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName(), new NullPointerException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName()));
        }

        try {
            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaquete -> aplicacionPyme recibida: " + ETUtils.getInstance().getJaxbObjectStr(aplicacionPyme));

            // As in generarPaquete, the returned object replaces the argument reference.
            envioMetabox = NuevoEnvioManager.getInstance().generarPaqueteEnvioMetabox(aplicacionPyme, envioMetabox, usuarios);

            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaquete -> aplicacionPyme resultante: " + ETUtils.getInstance().getJaxbObjectStr(aplicacionPyme));
        } catch (final BoException boe) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.generarPaquete: " + boe.getMessage(), boe);
            throw new BoException("BO_00023 | Error al generar los paquetes para su env\u00edo. " + boe.getMessage(), boe);
        } catch (final UtilsException ue) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.generarPaquete: " + ue.getMessage(), ue);
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: ", ue);
        }

        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaquete -> end");

        return envioMetabox;
    }

    /** {@inheritDoc} */
    @Override
    public void enviarPaquete(final MPAplicacionPyme aplicacionPyme, final FTPProxy ftpProxy) throws BoException {
        // Only the application is checked; ftpProxy is handed to the manager as it is. Nothing is
        // returned, so the only sign of success is that no exception is thrown.
        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.enviarPaquete -> start");

        if (null == aplicacionPyme) { // No llega la información
            // Unlike the other checks, this cause exception carries no message.
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPAplicacionPyme.class.getName(), new NullPointerException());
        }

        try {
            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.enviarPaquete -> aplicacionPyme recibida: " + ETUtils.getInstance().getJaxbObjectStr(aplicacionPyme));

            // Invocación para el envío del paquete

            NuevoEnvioManager.getInstance().enviarPaquete(aplicacionPyme, ftpProxy);

        } catch (final BoException boe) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.enviarPaquete: " + boe.getMessage(), boe);
            // Upload failures get the BO_00024 prefix, with the manager's message kept after it.
            throw new BoException("BO_00024 | Error en el proceso de env\u00edo de paquetes. " + boe.getMessage(), boe);
        } catch (final UtilsException ue) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.enviarPaquete: " + ue.getMessage(), ue);
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: ", ue);
        }

        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.enviarPaquete -> end");
    }

    /** {@inheritDoc}. */
    @Override
    public List<EnviosAvanzados> findEnviosAvanzadosUsuDoc(final EnviosAvanzados enviosAvanzados) {
        // The filter is changed in place: any sender id the caller set is overwritten with the
        // authenticated one, so this query covers only the current sender's sends.
        final DatosAutenticacion auth = DatosAutenticacion.getInstance();
        enviosAvanzados.setIdSender(auth.getIdSender());
        return DaoFacade.getInstance().getEnviosDaoFacade().findEnviosAvanzadosUsuDoc(enviosAvanzados);
    }

    /**
     * Sends the person's name, surnames, e-mail and identity together with a document, in two
     * web-service calls: a login, then mpPeticionAltaEnvioRequest built from the login response. A
     * refused login does not throw. The caller gets the login data back instead, so it must check
     * the response code in the returned bean.
     */
    @Override
    public ServiceResponseBean altaEnvioUsuarioDocumento(final NuevoEnvioAvanzadoBean nuevoEnvioAvanzado) throws BoException {
        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.altaEnvioUsuarioDocumento -> start");
        try {
            EnvioFacadeImpl.LOGGER.finer("EnvioFacadeImpl.altaEnvioUsuarioDocumento -> Obtenemos el cliente de WS de la capa de integracion");
            final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();
            final MPCreacionEnvio23WS mpCreacionEnvio23Ws = wsFacade.getMpCreacionEnvio23Ws();

            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.loginIxvovel -> Realizamos el login de aplicaci\u00f3n");
            // The login must come first, because its response supplies the oidSeguridad and
            // oidSender that the follow-up request is built from.
            final MPPeticionLoginRequestType request = crearPeticionLoginRequestType();
            final MPPeticionLoginResponseType response = mpCreacionEnvio23Ws.mpPeticionLoginRequest(request);

            ServiceResponseBean serviceResponce = null;
            EnvioFacadeImpl.LOGGER.fine("ConfiguracionFacadeImpl.loginIxvovel -> Realizamos el envio. si es un login correcto");
            // Only the exact code "00" leads on to the send. Any other code, including an empty
            // one, returns the login result to the caller. A null code throws inside the try and
            // so becomes BO_00014.
            if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
                final MPPeticionAltaEnvioRequestType requestAlta = crearPeticionAltaEnvioRequestType(response, nuevoEnvioAvanzado);
                final MPPeticionAltaTerceroResponseType responseAlta = mpCreacionEnvio23Ws.mpPeticionAltaEnvioRequest(requestAlta);
                serviceResponce = createResponseAltaBean(responseAlta);
            } else {
                serviceResponce = createResponseLoginBean(response);
            }
            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.altaEnvioUsuarioDocumento -> end");
            return serviceResponce;
        } catch (final Exception e) {
            // Every exception in the block, whether from the login, the request building or the
            // send, is reported with the same BO_00014 login-failure code. The code alone
            // therefore does not tell which step failed.
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "Exception: ", e);
            throw new BoException("BO_00014 | Fallo al intentar hacer login en Ixvovel.", e);
        }
    }

    /**
     * Follows the same login-then-send flow as altaEnvioUsuarioDocumento, but builds its request
     * with crearPeticionEnvioRequestType. isMultiFirma picks the operation:
     * mpPeticionEnvioMultipleRequest when true, mpPeticionEnvioRequest when false. Both results
     * are mapped by createResponseAltaBean, so the caller gets the same bean shape either way. The
     * log lines reuse the altaEnvioUsuarioDocumento name.
     */
    @Override
    public ServiceResponseBean envioAvanzadoDocumento(final NuevoEnvioAvanzadoBean nuevoEnvioAvanzado, final boolean isMultiFirma) throws BoException {
        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.altaEnvioUsuarioDocumento -> start");
        try {
            EnvioFacadeImpl.LOGGER.finer("EnvioFacadeImpl.altaEnvioUsuarioDocumento -> Obtenemos el cliente de WS de la capa de integracion");
            final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();
            final MPCreacionEnvio23WS mpCreacionEnvio23Ws = wsFacade.getMpCreacionEnvio23Ws();

            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.loginIxvovel -> Realizamos el login de aplicaci\u00f3n");
            final MPPeticionLoginRequestType request = crearPeticionLoginRequestType();
            final MPPeticionLoginResponseType response = mpCreacionEnvio23Ws.mpPeticionLoginRequest(request);

            ServiceResponseBean serviceResponce = null;
            EnvioFacadeImpl.LOGGER.fine("ConfiguracionFacadeImpl.loginIxvovel -> Realizamos el envio. si es un login correcto");
            if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
                // The request is built once, before the branch, so both operations receive exactly
                // the same content.
                final MPPeticionEnvioRequestType requestEnvio = crearPeticionEnvioRequestType(response, nuevoEnvioAvanzado);
                if (isMultiFirma){
                	final MPPeticionAltaTerceroResponseType responseEnvio = mpCreacionEnvio23Ws.mpPeticionEnvioMultipleRequest(requestEnvio);
                	serviceResponce = createResponseAltaBean(responseEnvio);
                }else{
                	final MPPeticionAltaTerceroResponseType responseEnvio = mpCreacionEnvio23Ws.mpPeticionEnvioRequest(requestEnvio);
                	serviceResponce = createResponseAltaBean(responseEnvio);
                }
            } else {
                serviceResponce = createResponseLoginBean(response);
            }
            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.altaEnvioUsuarioDocumento -> end");
            return serviceResponce;
        } catch (final Exception e) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "Exception: ", e);
            throw new BoException("BO_00014 | Fallo al intentar hacer login en Ixvovel.", e);
        }
    }

    /**
     * Metodo que crea la peticion para hacer el login.
     * 
     * @return el tipo de peticion.
     */
    private MPPeticionLoginRequestType crearPeticionLoginRequestType() {
        // The login request carries only the current date, formatted with the WS_DATE mask, and
        // the sender oid from DatosAutenticacion. No user or password is sent in it.
        final MPPeticionLoginRequestType request = new ObjectFactory().createMPPeticionLoginRequestType();
        final DatosAutenticacion auth = DatosAutenticacion.getInstance();

        request.setFecha(DateUtils.getInstance().dateToString(new Date(), DateUtils.DateMask.WS_DATE));

        request.setOidSender(auth.getOidSender());

        return request;
    }

    /**
     * Builds the alta request from three sources: user and password from DatosAutenticacion, the
     * security and sender oids from the successful login response, and the person and document
     * data from the bean. Unlike the envio request, it sends the name, both surnames and the
     * e-mail, and keeps the document name with its extension. It sets no mobile number, signer
     * list, certificate flag or secondary documents.
     */
    private MPPeticionAltaEnvioRequestType crearPeticionAltaEnvioRequestType(final MPPeticionLoginResponseType response, final NuevoEnvioAvanzadoBean nuevoEnvioAvanzado) {
        final MPPeticionAltaEnvioRequestType request = new ObjectFactory().createMPPeticionAltaEnvioRequestType();
        request.setUsuario(DatosAutenticacion.getInstance().getUsuario());

        request.setPassword(DatosAutenticacion.getInstance().getPassword());
        request.setOidSeguridad(response.getOidSeguridad());
        request.setOidSender(response.getOidSender());
        // Generales
        request.setApellido1(nuevoEnvioAvanzado.getPrimerApellido());
        request.setApellido2(nuevoEnvioAvanzado.getSegundoApellido());
        request.setDocumentoIdentidad(nuevoEnvioAvanzado.getDocumentoIdentificacion());
        request.setEmail(nuevoEnvioAvanzado.getEmail());
        request.setNombre(nuevoEnvioAvanzado.getNombre());
        request.setTipoDocumentoIdentidad(nuevoEnvioAvanzado.getTipoIdentificacion());
        // Documento
        request.setDatosEnvioDocumento(new ObjectFactory().createMPDatosEnvioDocumento());
        // The material code is the part of the material id before the first hyphen, or the whole
        // id when there is no hyphen. For example, "M1-7" gives "M1", "M1" gives "M1", and "-7"
        // gives an empty string.
        request.getDatosEnvioDocumento().setCodMaterial(nuevoEnvioAvanzado.getMaterial().getMaterial().getId().split("-")[0] != null ? nuevoEnvioAvanzado.getMaterial().getMaterial().getId().split("-")[0] : null);
        request.getDatosEnvioDocumento().setNombreDocumento(nuevoEnvioAvanzado.getNombreDocumento());
        request.getDatosEnvioDocumento().setMimetype(nuevoEnvioAvanzado.getMimeTypeDocumento());
        request.getDatosEnvioDocumento().setContenidoDocumento(nuevoEnvioAvanzado.getContenidoDocumento());
        // A null and a zero signature count are both sent as null, never as "0". A count of 3 is
        // sent as the text "3".
        if (nuevoEnvioAvanzado.getMaterial().getNumFirmas() != null && nuevoEnvioAvanzado.getMaterial().getNumFirmas() != 0) {
            request.getDatosEnvioDocumento().setNumeroFirmas(nuevoEnvioAvanzado.getMaterial().getNumFirmas().toString());
        } else {
            request.getDatosEnvioDocumento().setNumeroFirmas(null);
        }
        request.getDatosEnvioDocumento().setTipoFirma(nuevoEnvioAvanzado.getTipoFirma());
        // The signing order is sent as text only when the material defines one; otherwise it is
        // null.
        request.getDatosEnvioDocumento().setOrdenFirmaUsuario(nuevoEnvioAvanzado.getMaterial().getOrdenFirma() == null ? null : nuevoEnvioAvanzado.getMaterial().getOrdenFirma().toString());
        // Only the exact value "S" is forwarded. "N", lower-case "s" or null all leave the
        // public-document field null.
        request.getDatosEnvioDocumento().setDocumentoPublico(nuevoEnvioAvanzado.getDocumentoPublico() != null &&  nuevoEnvioAvanzado.getDocumentoPublico().equals("S") ? "S" : null);
        // The custody seal follows the same rule of "S" or null. When the bean's value is null,
        // the setter is not called at all and the field keeps the value the new object started
        // with.
        if (nuevoEnvioAvanzado.getSelloCustodia() != null) {
            request.getDatosEnvioDocumento().setSelloCustodia(nuevoEnvioAvanzado.getSelloCustodia().equals("S") ? nuevoEnvioAvanzado.getSelloCustodia() : null);
        }
        request.getDatosEnvioDocumento().setCarpeta(nuevoEnvioAvanzado.getCarpetaIxvovel());
        // Documento copia
        if (nuevoEnvioAvanzado.getDocumentoPublico() != null && !"".equals(nuevoEnvioAvanzado.getNifUsuarioCopia())) {
            request.getDatosEnvioDocumento().setDatosCopiaEnvioDocumento(new ObjectFactory().createMPDatosCopiaEnvioDocumento());
            // An empty copy folder is turned into null, so the copy block never carries an empty
            // folder name.
            request.getDatosEnvioDocumento().getDatosCopiaEnvioDocumento().setCarpeta(nuevoEnvioAvanzado.getCarpetaIxvovelCopia() != null && !"".equals(nuevoEnvioAvanzado.getCarpetaIxvovelCopia()) ? nuevoEnvioAvanzado.getCarpetaIxvovelCopia() : null);
            request.getDatosEnvioDocumento().getDatosCopiaEnvioDocumento().setDocumentoIdentidad(nuevoEnvioAvanzado.getNifUsuarioCopia());
        } else {
            request.getDatosEnvioDocumento().setDatosCopiaEnvioDocumento(null);
        }
        return request;
    }

    /**
     * Builds the request for both simple and multi-signature sends. It shares the credentials,
     * material code, signature count, signing order and copy rules with the alta request. Unlike
     * that request, it identifies the recipient only by identity document, strips the extension
     * from the document name, chooses between custody seal and mobile by signature type, and adds
     * signers and the certificate flag.
     */
    private MPPeticionEnvioRequestType crearPeticionEnvioRequestType(final MPPeticionLoginResponseType response, final NuevoEnvioAvanzadoBean nuevoEnvioAvanzado) {
        final MPPeticionEnvioRequestType request = new ObjectFactory().createMPPeticionEnvioRequestType();
        request.setUsuario(DatosAutenticacion.getInstance().getUsuario());

        request.setPassword(DatosAutenticacion.getInstance().getPassword());
        request.setOidSeguridad(response.getOidSeguridad());
        request.setOidSender(response.getOidSender());
        // Generales
        request.setDocumentoIdentidad(nuevoEnvioAvanzado.getDocumentoIdentificacion());
        request.setTipoDocumentoIdentidad(nuevoEnvioAvanzado.getTipoIdentificacion());
        // Documento
        request.setDatosEnvioDocumento(new ObjectFactory().createMPDatosEnvioDocumento());
        request.getDatosEnvioDocumento().setCodMaterial(nuevoEnvioAvanzado.getMaterial().getMaterial().getId().split("-")[0] != null ? nuevoEnvioAvanzado.getMaterial().getMaterial().getId().split("-")[0] : null);
        // removeExtension drops only the last extension: "contrato.v2.pdf" becomes "contrato.v2".
        // A name without a dot is sent unchanged.
        request.getDatosEnvioDocumento().setNombreDocumento(FilenameUtils.removeExtension(nuevoEnvioAvanzado.getNombreDocumento()));
        request.getDatosEnvioDocumento().setMimetype(nuevoEnvioAvanzado.getMimeTypeDocumento());
        request.getDatosEnvioDocumento().setContenidoDocumento(nuevoEnvioAvanzado.getContenidoDocumento());
        if (nuevoEnvioAvanzado.getMaterial().getNumFirmas() != null && nuevoEnvioAvanzado.getMaterial().getNumFirmas() != 0) {
            request.getDatosEnvioDocumento().setNumeroFirmas(nuevoEnvioAvanzado.getMaterial().getNumFirmas().toString());
        } else {
            request.getDatosEnvioDocumento().setNumeroFirmas(null);
        }
        // Campos de ixvovel para firma avanzada
        request.getDatosEnvioDocumento().setTipoFirma(nuevoEnvioAvanzado.getTipoFirma());
        request.getDatosEnvioDocumento().setOrdenFirmaUsuario(nuevoEnvioAvanzado.getMaterial().getOrdenFirma() == null ? null : nuevoEnvioAvanzado.getMaterial().getOrdenFirma().toString());
        request.getDatosEnvioDocumento().setDocumentoPublico(nuevoEnvioAvanzado.getDocumentoPublico() != null && nuevoEnvioAvanzado.getDocumentoPublico().equals("S") ? "S" : null);
        // The branches exclude each other. A material accepted by TipologiaFirmaValidator gets the
        // custody seal and an explicit null mobile. Otherwise, only the material type "FM" sets
        // the bean's telephone as the mobile. Any other type sets neither. The FM test reads the
        // material's signature type, while the type sent in the request comes from the bean.
        if (TipologiaFirmaValidator.tipoFirmaValido(nuevoEnvioAvanzado.getMaterial())) {
            if (nuevoEnvioAvanzado.getSelloCustodia() != null) {
                request.getDatosEnvioDocumento().setSelloCustodia(nuevoEnvioAvanzado.getSelloCustodia().equals("S") ? nuevoEnvioAvanzado.getSelloCustodia() : null);
            }
            request.setMovil(null);
        } else if ("FM".equals(nuevoEnvioAvanzado.getMaterial().getTipoFirma())) { // SOLO PARA FIRMA MOVIL
            request.setMovil(nuevoEnvioAvanzado.getTelefono());
        }
        request.getDatosEnvioDocumento().setCarpeta(nuevoEnvioAvanzado.getCarpetaIxvovel());
        // Documento copia
        if (nuevoEnvioAvanzado.getDocumentoPublico() != null && !"".equals(nuevoEnvioAvanzado.getNifUsuarioCopia())) {
            request.getDatosEnvioDocumento().setDatosCopiaEnvioDocumento(new ObjectFactory().createMPDatosCopiaEnvioDocumento());
            request.getDatosEnvioDocumento().getDatosCopiaEnvioDocumento().setCarpeta(nuevoEnvioAvanzado.getCarpetaIxvovelCopia() != null && !"".equals(nuevoEnvioAvanzado.getCarpetaIxvovelCopia()) ? nuevoEnvioAvanzado.getCarpetaIxvovelCopia() : null);
            request.getDatosEnvioDocumento().getDatosCopiaEnvioDocumento().setDocumentoIdentidad(nuevoEnvioAvanzado.getNifUsuarioCopia());
        } else {
            request.getDatosEnvioDocumento().setDatosCopiaEnvioDocumento(null);
        }
        // Firmantes
        if (CollectionUtils.isNotEmpty(nuevoEnvioAvanzado.getFirmantes())) {
            if (request.getListaFirmantes() == null) {
                request.setListaFirmantes(new ArrayList<MPFirmante>());
            }
            final List<MPFirmante> lMPFirmantes = request.getListaFirmantes();

            // Each bean signer becomes one MPFirmante holding only its document number, in the
            // bean collection's iteration order. Duplicates in the bean are therefore sent as
            // duplicates.
            nuevoEnvioAvanzado.getFirmantes().forEach((firmante) -> {
                lMPFirmantes.add(new MPFirmante(firmante.getNumDocumentoFirmante()));
            });

        }
        // Envio Certificado
        request.setEnvioCertificado(nuevoEnvioAvanzado.getEnvioCertificado());
        return request;
    }

    /**
     * Used only when login did not return "00". Keeps the validity and request dates plus the
     * response code and its description, so the caller can see why the login was refused.
     */
    private ServiceResponseBean createResponseLoginBean(final MPPeticionLoginResponseType peticionLoginResponseType) {
        final ServiceResponseBean response = new ServiceResponseBean();
        response.setOidSender(peticionLoginResponseType.getOidSender());
        response.setOidSeguridad(peticionLoginResponseType.getOidSeguridad());
        response.setfValidez(peticionLoginResponseType.getFValidez());
        response.setfPeticion(peticionLoginResponseType.getFPeticion());
        response.setCodigoRespuestaDeEjecucion(peticionLoginResponseType.getCodigoRespuestaDeEjecucion());
        response.setDescripcionCodigoRespuestaDeEjecucion(peticionLoginResponseType.getDescripcionCodigoRespuestaDeEjecucion());
        return response;
    }

    /**
     * Maps a send or alta response. Unlike the login mapping, it copies a password and the
     * certificate-send oid but no dates. The grouped mapping below builds on it.
     */
    private ServiceResponseBean createResponseAltaBean(final MPPeticionAltaTerceroResponseType peticionAltaTerceroResponseType) {
        final ServiceResponseBean response = new ServiceResponseBean();
        response.setOidSender(peticionAltaTerceroResponseType.getOidSender());
        response.setOidSeguridad(peticionAltaTerceroResponseType.getOidSeguridad());
        response.setCodigoRespuestaDeEjecucion(peticionAltaTerceroResponseType.getCodigoRespuestaDeEjecucion());
        response.setDescripcionCodigoRespuestaDeEjecucion(peticionAltaTerceroResponseType.getDescripcionCodigoRespuestaDeEjecucion());
        response.setPassword(peticionAltaTerceroResponseType.getPassword());
        response.setOidEnvioCertificado(peticionAltaTerceroResponseType.getOidEnvioCertificado());
        return response;
    }
    
    /**
     * Adds the grouped markers on top of the alta mapping: the envioAgrupado flag fixed to "S" and
     * the grouped-send oid. These let callers tell grouped results from single ones.
     */
    private ServiceResponseBean createResponseEnvioDocAgrupadoBean(final MPPeticionAltaTerceroResponseType peticionAltaTerceroResponseType) {
    	ServiceResponseBean response = createResponseAltaBean(peticionAltaTerceroResponseType);
    	response.setEnvioAgrupado("S");
    	response.setOidEnvioAgrupado(peticionAltaTerceroResponseType.getOidEnvioAgrupado());
        return response;
    }
    
    /** {@inheritDoc}. */
    @Override
    public void saveNuevoEnvioAvanzadoUsuarioDoc(final List<EnviosAvanzados> enviosAvanzadosRealizados) throws BoException {
        // Passes the list straight to the sends DAO. No sender id is added here, so the entries
        // are saved as given.
        DaoFacade.getInstance().getEnviosDaoFacade().saveNuevoEnvioAvanzadoUsuarioDoc(enviosAvanzadosRealizados);
    }

    /** {@inheritDoc}. */
    @Override
    public void saveEnvioDocumentoPaquete(final EnvioDocumento envioDocumento) {
        // Save, update and merge each go to the DAO method of the same kind, with no checks.
        // Choosing among them is left to the caller.
        DaoFacade.getInstance().getEnviosDaoFacade().saveEnvioDocumento(envioDocumento);
    }

    /** {@inheritDoc}. */
    @Override
    public void updateEnvioDocumentopaquete(final EnvioDocumento envioDocumento) {
        DaoFacade.getInstance().getEnviosDaoFacade().updateEnvioDocumento(envioDocumento);
    }

    /** {@inheritDoc}. */
    @Override
    public void mergeEnvioDocumentopaquete(final EnvioDocumento envioDocumento) {
        DaoFacade.getInstance().getEnviosDaoFacade().mergeEnvioDocumento(envioDocumento);
    }

    /** {@inheritDoc}. */
    @Override
    public List<EnvioDocumento> findEnvioDocumentoPaquete(final EnvioDocumento envioDocumento) {
        // The given EnvioDocumento is passed to the DAO search unchanged, with no sender id added.
        return DaoFacade.getInstance().getEnviosDaoFacade().findEnvioDocumentoPaquete(envioDocumento);
    }

    /** {@inheritDoc}. */
    @Override
    public List<EnvioDocumento> findEnvioCorporativoDocumentoPaquete(final EnvioDocumento envioDocumento, final PaqueteDocumento paqueteCorporativo) {
        // The corporate package is passed to the DAO next to the document filter, without any
        // check that the two match.
        return DaoFacade.getInstance().getEnviosDaoFacade().findEnvioCorporativoDocumentoPaquete(envioDocumento, paqueteCorporativo);
    }

    /** {@inheritDoc}. */
    @Override
    public void savePaqueteDocumento(final PaqueteDocumento paquete) {
        DaoFacade.getInstance().getEnviosDaoFacade().savePaqueteDocumento(paquete);
    }

    /** {@inheritDoc}. */
    @Override
    public List<PaqueteDocumento> findPaqueteDocumento(final PaqueteDocumento paquete) {
        // The package passed in is used unchanged as the DAO search argument.
        return DaoFacade.getInstance().getEnviosDaoFacade().findPaqueteDocumento(paquete);
    }

    /** {@inheritDoc}. */
    @Override
    public List<DocumentoIxvovel> findDocumentosIxvovel(final DocumentoIxvovel documentoIxvovel) {
        // Calls the DAO's finddocumentosIxvovel; note the lower-case spelling that differs from
        // this method's name.
        return DaoFacade.getInstance().getEnviosDaoFacade().finddocumentosIxvovel(documentoIxvovel);
    }

    /** {@inheritDoc}. */
    @Override
    public void saveDocumentoIxvovel(final DocumentoIxvovel documentoIxvovel) {
        DaoFacade.getInstance().getEnviosDaoFacade().saveDocumentoIxvovel(documentoIxvovel);
    }

    /** {@inheritDoc}. */
    @Override
    public void saveEnvioMetabox(final EnvioMetabox envioMetabox) {
        DaoFacade.getInstance().getEnviosDaoFacade().saveEnvioMetabox(envioMetabox);
    }

    /** {@inheritDoc}. */
    @Override
    public List<EnvioMetabox> findAllEnvioMetabox() {
        // Like findEnviosAvanzadosUsuDoc, the Metabox queries take the sender id from
        // DatosAutenticacion rather than from the caller.
        return DaoFacade.getInstance().getEnviosDaoFacade().findAllEnviosMetabox(DatosAutenticacion.getInstance().getIdSender());
    }

    /** {@inheritDoc}. */
    @Override
    public EnvioMetabox findEnvioMetabox(final String nombre) {
        // The name is passed to the DAO together with the authenticated sender id.
        return DaoFacade.getInstance().getEnviosDaoFacade().findEnvioMetabox(nombre, DatosAutenticacion.getInstance().getIdSender());
    }
    
    @Override
	public List<EnvioMetabox> findEnvioMetaboxByDates(Date fechaDesde, Date fechaHasta){
    	// The dates are passed through unchecked. Null dates, or a start date after the end date,
    	// are not handled here.
    	return DaoFacade.getInstance().getEnviosDaoFacade().findEnvioMetaboxByDates(fechaDesde, fechaHasta, DatosAutenticacion.getInstance().getIdSender());
    }

	@Override
	public void saveEnviosAvanzadosDocumento(
			List<EnvioAvanzadoDocumento> enviosAvanzadosDocumento) throws BoException {
		// Stores the list through the DAO without any check or sender scoping.
		DaoFacade.getInstance().getEnviosDaoFacade().saveEnviosAvanzadosDocumento(enviosAvanzadosDocumento);
	}

	@Override
	public List<EnvioAvanzadoDocumento> findEnviosAvanzadosDocumento(
			BusquedaEnvioAvanzadoDocumento busquedaEnvioAvanzadoDocumento) throws BoException {
		// As in findEnviosAvanzadosUsuDoc, the search object is changed in place, so its sender id
		// is the authenticated one whatever the caller set.
		busquedaEnvioAvanzadoDocumento.setIdSender(DatosAutenticacion.getInstance().getIdSender());
		return DaoFacade.getInstance().getEnviosDaoFacade().findEnviosAvanzadosDocumento(busquedaEnvioAvanzadoDocumento);
	}

	@Override
	public Integer findNewCounter(final String idSuscriptor) throws BoException {
		// The subscriber id is passed unchanged; no sender id from DatosAutenticacion is added.
		return DaoFacade.getInstance().getEnviosDaoFacade().findNewCounter(idSuscriptor);
	}

	/**
	 * Identical to the MPNuevoEnvioPyme copiarDocsEnWorkFolder, validation included, except that
	 * the manager receives true as the third argument. Its error logs reuse the
	 * copiarDocsEnWorkFolder name.
	 */
	@Override
	public EnvioDocumento copiarDocDifusionEnWorkFolder(MPNuevoEnvioPyme nuevoEnvioPyme, String workfolder,
			EnvioDocumento envioDocumento) throws BoException {
		EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocDifusionEnWorkFolder -> start");

        if (comprobacionesCopiaDocsEnWorkFolder(nuevoEnvioPyme)) {
            EnvioFacadeImpl.LOGGER.severe("nuevoEnvioPyme parametros NULL:" + nuevoEnvioPyme);
            EnvioFacadeImpl.LOGGER.severe("EnvioFacadeImpl.copiarDocDifusionEnWorkFolder -> no llega la info completa");
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName(), new NullPointerException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName()));
        }

        try {
            EnvioFacadeImpl.LOGGER.finer("EnvioFacadeImpl.copiarDocDifusionEnWorkFolder Parametro nuevoEnvioPyme: " + ETUtils.getInstance().getJaxbObjectStr(nuevoEnvioPyme));

            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocDifusionEnWorkFolder se copian ficheros a directorio de trabajo temporal: " + workfolder);
            NuevoEnvioManager.getInstance().copiarDocsEnWorkFolder(nuevoEnvioPyme, workfolder, true);
            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocDifusionEnWorkFolder ficheros copiados a directorio de trabajo temporal: " + workfolder);
        } catch (final BoException boe) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.copiarDocsEnWorkFolder: " + boe.getMessage(), boe);
            throw new BoException(boe.getMessage(), boe);
        } catch (final UtilsException ue) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.copiarDocsEnWorkFolder: " + ue.getMessage(), ue);
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: ", ue);
        }

        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.copiarDocDifusionEnWorkFolder -> end");

        return envioDocumento;
	}

	/**
	 * Uses the same checks as generarPaquete, but the manager overload also receives the
	 * subscriber list. Only UtilsException is translated here. A BoException from the manager
	 * reaches the caller as thrown, without the BO_00023 prefix that generarPaquete adds.
	 */
	@Override
	public EnvioDocumento generarPaqueteDifusion(final MPAplicacionPyme aplicacionPyme, EnvioDocumento envioDocumento,
			final String formato, final List<Suscriptor> listaSuscriptores) throws BoException {
		EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaqueteDifusion -> start");

        if (null == aplicacionPyme) { // No llega la información
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPAplicacionPyme.class.getName(), new NullPointerException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPAplicacionPyme.class.getName()));
        } else if (null == aplicacionPyme.getNuevoEnvioPymeET()) { // No llega la información
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName(), new NullPointerException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: " + MPNuevoEnvioPyme.class.getName()));
        }

        try {
            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaqueteDifusion -> aplicacionPyme recibida: " + ETUtils.getInstance().getJaxbObjectStr(aplicacionPyme));

            // The manager's result replaces the argument reference and is what the caller
            // receives.
            envioDocumento = NuevoEnvioManager.getInstance().generarPaquete(aplicacionPyme, envioDocumento, formato, listaSuscriptores);

            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaqueteDifusion -> aplicacionPyme resultante: " + ETUtils.getInstance().getJaxbObjectStr(aplicacionPyme));
        } catch (final UtilsException ue) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "EXCEPCI\u00d3N en EnvioFacadeImpl.generarPaqueteDifusion: " + ue.getMessage(), ue);
            throw new BoException("BO_00020 | El objeto recibido est\u00e1 vac\u00edo o incompleto: ", ue);
        }

        EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.generarPaqueteDifusion -> end");

        return envioDocumento;
	}

	/**
	 * The grouped version of the login-then-send flow. The request also carries the secondary
	 * documents, the send goes to mpPeticionEnvioAgrupadoRequest, and the result is mapped with
	 * the grouped markers. A refused login still returns the plain login bean, without those
	 * markers.
	 */
	@Override
	public ServiceResponseBean envioAvanzadoDocumentoAgrupado(NuevoEnvioAvanzadoBean nuevoEnvioAvanzado) throws BoException {
		EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.envioAvanzadoDocumentoAgrupado -> start");
        try {
            EnvioFacadeImpl.LOGGER.finer("EnvioFacadeImpl.envioAvanzadoDocumentoAgrupado -> Obtenemos el cliente de WS de la capa de integracion");
            final WsFacade wsFacade = IntegracionFacade.getInstance().getWsFacade();
            final MPCreacionEnvio23WS mpCreacionEnvio23Ws = wsFacade.getMpCreacionEnvio23Ws();

            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.loginIxvovel -> Realizamos el login de aplicaci\u00f3n");
            final MPPeticionLoginRequestType request = crearPeticionLoginRequestType();
            final MPPeticionLoginResponseType response = mpCreacionEnvio23Ws.mpPeticionLoginRequest(request);

            ServiceResponseBean serviceResponce = null;
            EnvioFacadeImpl.LOGGER.fine("ConfiguracionFacadeImpl.loginIxvovel -> Realizamos el envio. si es un login correcto");
            if (response.getCodigoRespuestaDeEjecucion().equals("00")) {
                // The grouped builder is used here, so the secondary documents travel in the same
                // request as the main document.
                final MPPeticionEnvioRequestType requestEnvio = crearPeticionEnvioDocAgrupadoRequestType(response, nuevoEnvioAvanzado);
                final MPPeticionAltaTerceroResponseType responseEnvio = mpCreacionEnvio23Ws.mpPeticionEnvioAgrupadoRequest(requestEnvio);
                serviceResponce = createResponseEnvioDocAgrupadoBean(responseEnvio);
            } else {
                serviceResponce = createResponseLoginBean(response);
            }
            EnvioFacadeImpl.LOGGER.fine("EnvioFacadeImpl.altaEnvioUsuarioDocumento -> end");
            return serviceResponce;
        } catch (final Exception e) {
            EnvioFacadeImpl.LOGGER.log(Level.SEVERE, "Exception: ", e);
            throw new BoException("BO_00014 | Fallo al intentar hacer login en Ixvovel.", e);
        }
	}

	/**
	 * Stores the grouped sends through the DAO without checks.
	 */
	@Override
	public void saveEnviosAvanzadosDocumentosAgrupados(List<EnvioAvanzadoDocumento> enviosAvanzadosDocumento) throws BoException {
		DaoFacade.getInstance().getEnviosDaoFacade().saveEnviosAvanzadosDocumentosAgrupados(enviosAvanzadosDocumento);
	}
	
	@Override
	public void saveEnviosAvanzadosDocumentosAgrupadosDocumentosSecundarios(List<EnvioAvanzadoDocumento> envios, List<File> ficherosSecundarios) throws BoException {
		// The sends and the secondary files are handed to the DAO together in one call. They are
		// not paired or checked against each other here.
		DaoFacade.getInstance().getEnviosDaoFacade().saveEnviosAvanzadosDocumentosAgrupadosDocumentosSecundarios(envios, ficherosSecundarios);
	}
	
	@Override
	public List<DocumentoAnexoEnvioAgrupado> findDocumentosSecundariosEnvioAgrupado(DocumentoAnexoEnvioAgrupado docAnexoFilter) {
		// The annex filter is passed to the DAO unchanged.
		return DaoFacade.getInstance().getEnviosDaoFacade().findDocumentosSecundariosEnvioAgrupado(docAnexoFilter);
	}
	
	/**
	 * Mirrors crearPeticionEnvioRequestType but sets no public-document flag, no destination
	 * folder and no signer list. It also adds each of the bean's secondary documents.
	 */
	private MPPeticionEnvioRequestType crearPeticionEnvioDocAgrupadoRequestType(final MPPeticionLoginResponseType response, final NuevoEnvioAvanzadoBean nuevoEnvioAvanzado) {
        final MPPeticionEnvioRequestType request = new ObjectFactory().createMPPeticionEnvioRequestType();
        request.setUsuario(DatosAutenticacion.getInstance().getUsuario());

        request.setPassword(DatosAutenticacion.getInstance().getPassword());
        request.setOidSeguridad(response.getOidSeguridad());
        request.setOidSender(response.getOidSender());
        // Generales
        request.setDocumentoIdentidad(nuevoEnvioAvanzado.getDocumentoIdentificacion());
        request.setTipoDocumentoIdentidad(nuevoEnvioAvanzado.getTipoIdentificacion());
        // Documento
        request.setDatosEnvioDocumento(new ObjectFactory().createMPDatosEnvioDocumento());
        request.getDatosEnvioDocumento().setCodMaterial(nuevoEnvioAvanzado.getMaterial().getMaterial().getId().split("-")[0] != null ? nuevoEnvioAvanzado.getMaterial().getMaterial().getId().split("-")[0] : null);
        request.getDatosEnvioDocumento().setNombreDocumento(FilenameUtils.removeExtension(nuevoEnvioAvanzado.getNombreDocumento()));
        request.getDatosEnvioDocumento().setMimetype(nuevoEnvioAvanzado.getMimeTypeDocumento());
        request.getDatosEnvioDocumento().setContenidoDocumento(nuevoEnvioAvanzado.getContenidoDocumento());
        if (nuevoEnvioAvanzado.getMaterial().getNumFirmas() != null && nuevoEnvioAvanzado.getMaterial().getNumFirmas() != 0) {
            request.getDatosEnvioDocumento().setNumeroFirmas(nuevoEnvioAvanzado.getMaterial().getNumFirmas().toString());
        } else {
            request.getDatosEnvioDocumento().setNumeroFirmas(null);
        }
        // Campos de ixvovel para firma avanzada
        request.getDatosEnvioDocumento().setTipoFirma(nuevoEnvioAvanzado.getTipoFirma());
        request.getDatosEnvioDocumento().setOrdenFirmaUsuario(nuevoEnvioAvanzado.getMaterial().getOrdenFirma() == null ? null : nuevoEnvioAvanzado.getMaterial().getOrdenFirma().toString());
        if (TipologiaFirmaValidator.tipoFirmaValido(nuevoEnvioAvanzado.getMaterial())) {
            if (nuevoEnvioAvanzado.getSelloCustodia() != null) {
                request.getDatosEnvioDocumento().setSelloCustodia(nuevoEnvioAvanzado.getSelloCustodia().equals("S") ? nuevoEnvioAvanzado.getSelloCustodia() : null);
            }
            request.setMovil(null);
        } else if ("FM".equals(nuevoEnvioAvanzado.getMaterial().getTipoFirma())) { // SOLO PARA FIRMA MOVIL
            request.setMovil(nuevoEnvioAvanzado.getTelefono());
        }

        // Documento copia
        if (nuevoEnvioAvanzado.getDocumentoPublico() != null && !"".equals(nuevoEnvioAvanzado.getNifUsuarioCopia())) {
            request.getDatosEnvioDocumento().setDatosCopiaEnvioDocumento(new ObjectFactory().createMPDatosCopiaEnvioDocumento());
            request.getDatosEnvioDocumento().getDatosCopiaEnvioDocumento().setCarpeta(nuevoEnvioAvanzado.getCarpetaIxvovelCopia() != null && !"".equals(nuevoEnvioAvanzado.getCarpetaIxvovelCopia()) ? nuevoEnvioAvanzado.getCarpetaIxvovelCopia() : null);
            request.getDatosEnvioDocumento().getDatosCopiaEnvioDocumento().setDocumentoIdentidad(nuevoEnvioAvanzado.getNifUsuarioCopia());
        } else {
            request.getDatosEnvioDocumento().setDatosCopiaEnvioDocumento(null);
        }
        // Envio Certificado
        request.setEnvioCertificado(nuevoEnvioAvanzado.getEnvioCertificado());
        
        // The secondary list object is always created and set, so a bean with no secondary
        // documents yields an empty list rather than a missing one. Only the content and name of
        // each document are copied into its entry.
        MPListDocSecundarios listDocSecundarios = new ObjectFactory().createMPListDocSecundarios();
        for (DocumentoEnvioBean docSecundario : nuevoEnvioAvanzado.getDocSecundarios()) {
        	MPDocSecundario mpDocSecundario = new ObjectFactory().createMPDocSecundario();
        	mpDocSecundario.setContenidoDocumento(docSecundario.getContenidoDocumento());
        	mpDocSecundario.setNombreDocumento(docSecundario.getNombreDocumento());
        	listDocSecundarios.getDocSecundarioET().add(mpDocSecundario);
        }
        request.setListaDocSecundarios(listDocSecundarios);
        return request;
    }
}
