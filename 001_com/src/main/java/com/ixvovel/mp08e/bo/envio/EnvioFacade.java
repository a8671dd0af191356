/*
 * Declares the business operations for document sends, which EnvioFacadeFactory serves through
 * EnvioFacadeImpl. The operations copy input documents into a work folder, build packages from
 * them, hand packages to an FTPProxy, and save or look up send records, packages, documents and
 * Metabox sends. The signatures chain: a copy method takes and returns the same EnvioDocumento or
 * EnvioMetabox that the matching package method then takes and returns. Failures in the processing
 * methods are reported as BoException, while most persistence methods declare no checked
 * exception.
 */
package com.ixvovel.mp08e.bo.envio;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.integracion.ftp.manager.FTPProxy;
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
import com.ixvovel.mp08e.model.beans.NuevoEnvioAvanzadoBean;
import com.ixvovel.mp08e.model.beans.ServiceResponseBean;
import com.ixvovel.mp08e.schemas.metapostaet.MPAplicacionPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPNuevoEnvioListaUsuarios;
import com.ixvovel.mp08e.schemas.metapostaet.MPNuevoEnvioPyme;

import java.io.File;
import java.util.Date;
import java.util.List;

public interface EnvioFacade {

    /**
     * Overload for the PYME send input; it receives the EnvioDocumento to fill and returns an
     * EnvioDocumento.
     */
    public EnvioDocumento copiarDocsEnWorkFolder(MPNuevoEnvioPyme datosEnvio,
            String pathDirectorioSalida, EnvioDocumento envioDocumento)
            throws BoException;
    
    
    /**
     * Overload for a send to a user list, keyed on MPNuevoEnvioListaUsuarios; it works on an
     * EnvioMetabox instead of an EnvioDocumento.
     */
    public EnvioMetabox copiarDocsEnWorkFolder(MPNuevoEnvioListaUsuarios datosEnvio,
            String pathDirectorioSalida, EnvioMetabox envioMetabox)
            throws BoException;

    /**
     * Procesa el envio definido por el xml de entrada. XML versión "PYME"
     *
     * @param mpAplicacionPyme
     * @param envioDocumento
     * @param formato
     * @return EnvioDocumento rellenado y actualizado
     */
    public EnvioDocumento generarPaquete(MPAplicacionPyme mpAplicacionPyme,
            EnvioDocumento envioDocumento, String formato)
            throws BoException;

    /**
     * Metabox counterpart of generarPaquete: it takes the target users as a list instead of a
     * format string.
     */
    public EnvioMetabox generarPaqueteEnvioMetabox(MPAplicacionPyme mpAplicacionPyme,
    		EnvioMetabox envioMetabox, List<UsuarioMetabox> usuarios)
            throws BoException;
    
    /**
     * Returns nothing, so success is only the absence of a BoException; the transport is whatever
     * FTPProxy the caller passes in.
     */
    public void enviarPaquete(MPAplicacionPyme mpAplicacionPyme, FTPProxy ftpProxy)
            throws BoException;

    /**
     * Search parameter and result share the EnviosAvanzados type.
     */
    public List<EnviosAvanzados> findEnviosAvanzadosUsuDoc(EnviosAvanzados envioAvanzado) throws BoException;

    /**
     * Outcome comes back in a ServiceResponseBean as well as through a possible BoException.
     */
    public ServiceResponseBean altaEnvioUsuarioDocumento(NuevoEnvioAvanzadoBean nuevoEnvioAvanzadoBean) throws BoException;

    /**
     * The isMultiFirma flag is passed through to the implementation, which decides how it changes
     * processing.
     */
    public ServiceResponseBean envioAvanzadoDocumento(NuevoEnvioAvanzadoBean nuevoEnvioAvanzadoBean,
            boolean isMultiFirma) throws BoException;
    
    /**
     * Saves a whole list of EnviosAvanzados in one call.
     */
    public void saveNuevoEnvioAvanzadoUsuarioDoc(List<EnviosAvanzados> envAvzdos) throws BoException;

    /**
     * This method and the save, update, merge and find methods that follow, through
     * findEnvioMetaboxByDates, declare no BoException, so a failure in them can only surface as an
     * unchecked exception.
     */
    public void saveEnvioDocumentoPaquete(EnvioDocumento envioDocumento);

    public void updateEnvioDocumentopaquete(EnvioDocumento envioDocumento);

    public void mergeEnvioDocumentopaquete(EnvioDocumento envioDocumento);

    public List<EnvioDocumento> findEnvioDocumentoPaquete(EnvioDocumento envioDocumento);

    /**
     * Unlike findEnvioDocumentoPaquete, also narrows the search with a PaqueteDocumento.
     */
    public List<EnvioDocumento> findEnvioCorporativoDocumentoPaquete(EnvioDocumento envioDocumento, PaqueteDocumento paqueteDocumento);        

    public void savePaqueteDocumento(PaqueteDocumento paqueteDocumento);

    public List<PaqueteDocumento> findPaqueteDocumento(PaqueteDocumento paqueteDocumento);

    public List<DocumentoIxvovel> findDocumentosIxvovel(DocumentoIxvovel documentoIxvovel);

    public void saveDocumentoIxvovel(DocumentoIxvovel documentoIxvovel);

    public void saveEnvioMetabox(EnvioMetabox envioMB);
    
    public List<EnvioMetabox> findAllEnvioMetabox();
    
    /**
     * Looks up a single EnvioMetabox by a String id rather than by an example object.
     */
    public EnvioMetabox findEnvioMetabox(String id);
    
    /**
     * Date-range query over EnvioMetabox; the two bounds are passed as java.util.Date.
     */
    public List<EnvioMetabox> findEnvioMetaboxByDates(Date dateDesde, Date dateHasta);
    
    public void saveEnviosAvanzadosDocumento(List<EnvioAvanzadoDocumento> envAvzdosDoc) throws BoException;

    public List<EnvioAvanzadoDocumento> findEnviosAvanzadosDocumento(BusquedaEnvioAvanzadoDocumento paramsBusqueda) throws BoException;
    
    /**
     * Returns a boxed Integer for the given subscriber id.
     */
    public Integer findNewCounter(String idSuscriptor) throws BoException;
    
    /**
     * Broadcast variant of the PYME copy step, with the same parameters as copiarDocsEnWorkFolder.
     */
    public EnvioDocumento copiarDocDifusionEnWorkFolder(MPNuevoEnvioPyme datosEnvio,
            String pathDirectorioSalida, EnvioDocumento envioDocumento)
            throws BoException;
    
    /**
     * Builds a broadcast package for the given subscribers from the files already in
     * the work folder, so the copy step is expected to run first.
     */
    public EnvioDocumento generarPaqueteDifusion(MPAplicacionPyme mpAplicacionPyme,
            EnvioDocumento envioDocumento, String formato,List<Suscriptor> suscriptores)
            throws BoException;

    /**
     * Grouped form of envioAvanzadoDocumento, without the multi-signature flag.
     */
    public ServiceResponseBean envioAvanzadoDocumentoAgrupado(NuevoEnvioAvanzadoBean nuevoEnvioAvanzadoBean) throws BoException;
    
    public void saveEnviosAvanzadosDocumentosAgrupados(List<EnvioAvanzadoDocumento> envAvzdosDoc) throws BoException;
    
    /**
     * Extends the grouped save with a list of files that hold the secondary documents.
     */
    public void saveEnviosAvanzadosDocumentosAgrupadosDocumentosSecundarios(List<EnvioAvanzadoDocumento> envAvzdosDoc, List<File> ficherosConDocumentosSecundarios) throws BoException;
    
    /**
     * Takes a DocumentoAnexoEnvioAgrupado as its search parameter; it declares no BoException.
     */
    public List<DocumentoAnexoEnvioAgrupado> findDocumentosSecundariosEnvioAgrupado(DocumentoAnexoEnvioAgrupado docAnexoEnvioAgrupado);
}
