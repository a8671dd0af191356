/*
 * Exports the authenticated sender's configuration and sending data to one XML file, and imports
 * such a file back. Both directions start from the Sender found by the oid in DatosAutenticacion,
 * and its numeric id and oid scope the queries and the saves. Export collects each list into an
 * IxvovelDB, serialises it with XmlUtils and writes it into the given directory. Import checks the
 * file name, parses the file back into an IxvovelDB and hands each list to a DAO save method in a
 * fixed sequence.
 */
package com.ixvovel.mp08e.bo.utils;

import com.ixvovel.mp08e.bo.BoFacade;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.model.DatosAutenticacion;
import com.ixvovel.mp08e.dao.DaoFacade;
import com.ixvovel.mp08e.model.Agrupacion;
import com.ixvovel.mp08e.model.BusquedaEnvioAvanzadoDocumento;
import com.ixvovel.mp08e.model.DocumentoIxvovel;
import com.ixvovel.mp08e.model.EnvioAvanzadoDocumento;
import com.ixvovel.mp08e.model.EnvioDocumento;
import com.ixvovel.mp08e.model.EnvioMetabox;
import com.ixvovel.mp08e.model.EnviosAvanzados;
import com.ixvovel.mp08e.model.IxvovelDB;
import com.ixvovel.mp08e.model.RelaSenderMaterial;
import com.ixvovel.mp08e.model.RelaSuscriptorAgrupacion;
import com.ixvovel.mp08e.model.Sender;
import com.ixvovel.mp08e.model.Suscriptor;
import com.ixvovel.mp08e.model.UsuarioMetabox;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Logger;

public class ImportExportUtils {
    
    private static final Logger LOGGER = Logger.getLogger(ImportExportUtils.class.getName());
    
    /**
     * path must name an existing directory. The file name comes from the sender oid and the
     * current local time to the second, so two exports within the same second get the same name
     * and the later one overwrites the earlier.
     */
    public static void exportar(String path) throws BoException, IOException{
        LOGGER.fine("exportar -> start");
       
        IxvovelDB ixvovelDb = new IxvovelDB();
        
        //Cargo el sender para tener el idSender y el oidSender
        Sender sender = BoFacade.getInstance().getConfiguracionFacade().findSenderByOid(DatosAutenticacion.getInstance().getOidSender());
        Integer idSender = sender.getId();
        String oidSender = sender.getOidSender();
        
        //cargo las rela_sender_material para el sender correspondiente
        List<RelaSenderMaterial> materiales = BoFacade.getInstance().getConfiguracionFacade().findMaterialesSender(sender);
        ixvovelDb.setRelasSenderMaterial(materiales);
        
        //cargo los usuarios_metabox correspondientes al sender
        UsuarioMetabox filterUser = new UsuarioMetabox();
        filterUser.setIdSender(idSender);
        List<UsuarioMetabox> usuariosMetabox = BoFacade.getInstance().getConfiguracionFacade().findUsuariosMetabox(filterUser);
        ixvovelDb.setUsuariosMetabox(usuariosMetabox);
        
        // Suscriptores, envios metabox and agrupaciones: the facades load those of the
        // authenticated sender.
        List<Suscriptor> suscriptores = BoFacade.getInstance().getConfiguracionFacade().findSuscriptoresAll();
        ixvovelDb.setSuscriptores(suscriptores);
        
        //cargo todos los envios metaboxes
        List<EnvioMetabox> enviosMetabox = BoFacade.getInstance().getEnvioFacade().findAllEnvioMetabox();
        ixvovelDb.setEnviosMetabox(enviosMetabox);

        //cargo todos los enviosAvanzados correspondientes al sender
        EnviosAvanzados filterEnvioAvanzado = new EnviosAvanzados();
        filterEnvioAvanzado.setIdSender(idSender);
        List<EnviosAvanzados> enviosAvanzados = BoFacade.getInstance().getEnvioFacade().findEnviosAvanzadosUsuDoc(filterEnvioAvanzado);
        ixvovelDb.setEnviosAvanzados(enviosAvanzados);

        
        //cargo los DocumentoIxvovel de los envios del sender
        DocumentoIxvovel filterDocumentoIxvovel = new DocumentoIxvovel();
        EnvioDocumento filterEnvioDocumento = new EnvioDocumento();
        // Documents are filtered through a nested EnvioDocumento that carries the sender id, not
        // through a field on the document itself.
        filterEnvioDocumento.setIdSender(idSender);
        filterDocumentoIxvovel.setEnvio(filterEnvioDocumento);
        List<DocumentoIxvovel> documentosIxvovel = BoFacade.getInstance().getEnvioFacade().findDocumentosIxvovel(filterDocumentoIxvovel);
        ixvovelDb.setDocumentosIxvovel(documentosIxvovel);
        
        //todas las agrupaciones
        List<Agrupacion> agrupaciones = BoFacade.getInstance().getConfiguracionFacade().findAgrupacionesAll();
        ixvovelDb.setAgrupaciones(agrupaciones);
        
        //para todas las agrupaciones(sender) obtengo todos los suscriptores de cada una
        Agrupacion filterAgrupacion = new Agrupacion();
        // Unlike the id-based filters above, the subscriber-grouping relations are filtered by the
        // sender oid.
        filterAgrupacion.setOidSender(oidSender);
        List<RelaSuscriptorAgrupacion> relasSuscriptorAgrupacion = BoFacade.getInstance().getConfiguracionFacade().findRelaSuscripcionAgrupacionAll(filterAgrupacion);
        ixvovelDb.setRelasSuscriptorAgrupacion(relasSuscriptorAgrupacion);       
        
        //cargo los envios avanzados documento del sender
        BusquedaEnvioAvanzadoDocumento filterEnvioAvanzadoDocumento = new BusquedaEnvioAvanzadoDocumento();
        filterEnvioAvanzadoDocumento.setIdSender(idSender);
        List<EnvioAvanzadoDocumento> enviosAvanzadosDocumento = BoFacade.getInstance().getEnvioFacade().findEnviosAvanzadosDocumento(filterEnvioAvanzadoDocumento);
        ixvovelDb.setEnviosAvanzadosDocumento(enviosAvanzadosDocumento);
        
        // The whole export is held in memory as a single string before anything is written.
        String xmlExport = XmlUtils.getInstance().pojoToXml(ixvovelDb, IxvovelDB.class);
        //generacion nombre archivo y exportacion
        Calendar calendario = GregorianCalendar.getInstance(); 
        Date fecha = calendario.getTime();
        // The pattern gives twelve digits: two-digit year, month, day, 24-hour hour, minute and
        // second. For oidSender ABC the name is ABC_export_ followed by those digits and .xml.
        SimpleDateFormat formatoFecha  = new SimpleDateFormat("yyMMddHHmmss"); 
        String xmlName = oidSender + "_export_" + formatoFecha.format(fecha)+".xml";
        
        try(FileWriter fw = new FileWriter(path+File.separator+xmlName); ){
            fw.write(xmlExport);
        }

        LOGGER.fine("exportar -> end");
    }
    
    /**
     * Throws a BoException carrying an i18n key when the file name is rejected, and nothing is
     * saved before both name checks pass.
     */
    public static void importar(File importFile) throws BoException{
        LOGGER.fine("importar -> start");
        
        //Cargo el sender para tener el idSender y el oidSender
        Sender sender = BoFacade.getInstance().getConfiguracionFacade().findSenderByOid(DatosAutenticacion.getInstance().getOidSender());
        Integer idSender = sender.getId();
        String oidSender = sender.getOidSender();
        
        // The name is split on dots, and its second part must be exactly xml. ABC_export_1.xml
        // passes, but a name without a dot, ABC.XML, or a.b.xml (whose second part is b) is
        // rejected.
        if (importFile.getName().split("\\.").length < 2 || !"xml".equals(importFile.getName().split("\\.")[1])) {
            throw new BoException("configGral.importar.error.noXml");
        }
        
        // The part before the first dot only has to contain the sender oid, so for sender ABC both
        // ABC_export_… and any other name containing ABC are accepted.
        if (!importFile.getName().split("\\.")[0].contains(oidSender)) {
            throw new BoException("configGral.importar.error.noSender");
        }
        
        IxvovelDB ixvovelDb = XmlUtils.getInstance().xmlToPojo(importFile);

       
        //para las rela_sender_material con el idSender facilitado
        DaoFacade.getInstance().getConfiguracionDaoFacade().saveRelasSenderMaterial(ixvovelDb.getRelasSenderMaterial(), idSender);
        
        //para los usuarios metabox
        DaoFacade.getInstance().getConfiguracionDaoFacade().saveUsuariosMetabox(ixvovelDb.getUsuariosMetabox(), idSender);
        
        
        DaoFacade.getInstance().getEnviosDaoFacade().saveDocumentosIxvovel(ixvovelDb.getDocumentosIxvovel(), idSender);

        DaoFacade.getInstance().getEnviosDaoFacade().saveEnviosMetabox(ixvovelDb.getEnviosMetabox(), idSender);

        DaoFacade.getInstance().getEnviosDaoFacade().saveNuevosEnviosAvanzadosUsuarioDoc(ixvovelDb.getEnviosAvanzados(), idSender);

        
        // Subscriber-grouping relations are saved before the groupings and subscribers they link,
        // an order that differs from the export sequence.
        DaoFacade.getInstance().getConfiguracionDaoFacade().saveRelasSuscriptorAgrupacion(ixvovelDb.getRelasSuscriptorAgrupacion(), sender);

        DaoFacade.getInstance().getConfiguracionDaoFacade().saveAgrupaciones(ixvovelDb.getAgrupaciones());
        
        DaoFacade.getInstance().getConfiguracionDaoFacade().saveSuscriptores(ixvovelDb.getSuscriptores(), idSender);
        
        DaoFacade.getInstance().getEnviosDaoFacade().saveNuevosEnviosAvanzadosDocumento(ixvovelDb.getEnviosAvanzadosDocumento(), idSender); 

        LOGGER.fine("importar -> end");
    }
    
}
