/*
 * Holds the business-layer error texts as String constants, each made of a code, a " | " separator
 * and a Spanish description. Related codes sit together: signature, Facturae, server login and
 * configuration, digital mailbox users, work-folder and packaging steps, PDF slicing and renaming,
 * and zip size. Some texts end in a space, a colon or a %s placeholder, so that detail can be
 * added to them.
 */
package com.ixvovel.mp08e.bo.exception;

/**
 * Clase para la definicion de los posibles codigos de excepcion para el
 * modulo bo.<br/>
 *
 * Sintaxis: <br/>
 * BO_XXXXX | Texto descriptivo. <br/>
 * XXXXX: Formato numero secuencial de 5 cifras.
 *
 */
public class BoExceptionCodes {

    /**
     * Catch-all code 00000 for failures with no more specific entry.
     */
    public static final String BO_FALLO_GENERICO = "BO_00000 | Fallo genérico.";
    public static final String BO_FIRMA_GENERICO = "BO_00001 | Fallo genérico en el módulo de firma.";
    /**
     * This constant and the next two cover a missing callback handler for software, hardware and
     * Windows certificate stores. They differ only in the store type named in the text.
     */
    public static final String BO_FIRMA_SOFTWARE_KEYSTORE_CALLBACK_ISNULL = "BO_00002 | El mp08eCallbackHandler no puede ser nulo para certificados tipo software.";
    public static final String BO_FIRMA_HARDWARE_KEYSTORE_CALLBACK_ISNULL = "BO_00003 | El mp08eCallbackHandler no puede ser nulo para certificados tipo hardware.";
    public static final String BO_FIRMA_WINDOWS_KEYSTORE_CALLBACK_ISNULL = "BO_00004 | El mp08eCallbackHandler no puede ser nulo para certificados tipo Windows.";
    /**
     * PKCS12 path for software certificates; the next entry is the PKCS11 provider path for
     * hardware ones.
     */
    public static final String BO_FIRMA_PKCS12_PATH_ISNULL = "BO_00005 | El path de PKCS12 no puede ser nulo para certificados tipo software.";
    public static final String BO_FIRMA_PKCS11_PATH_ISNULL = "BO_00006 | El path del provider de PKCS11 no puede ser nulo para certificados tipo hardware.";
    public static final String BO_FIRMA_PDF_TIMESTAMP = "BO_00007 | Error al firmar un PDF con timestamp.";
    public static final String BO_FIRMA_XADES_DETACHED = "BO_00008 | Error al firmar XADES detached.";
    public static final String BO_CERTIFICADO_INVALIDO = "BO_00009 | Tipo de certificado no válido.";
    public static final String BO_PAGINA_FIRMA_INVALIDO = "BO_00010 | Pagina de firma no valida.";
    /**
     * Reports that the space reserved for a signature is too small for it.
     */
    public static final String BO_NO_ESPACIO_PARA_FIRMA = "BO_00011 | No hay suficiente espacio reservado para la firma.";
    public static final String BO_FACTURAE_GENERICO = "BO_00012 | Fallo genérico en el módulo de Facturae.";
    public static final String BO_OBTENER_VERSION = "BO_00013 | Fallo al obtener la versión de ixvovel del servidor.";
    public static final String BO_LOGIN = "BO_00014 | Fallo al intentar hacer login en Ixvovel.";
    /**
     * Code 00014B adds a letter to the five-digit number, as a variant of BO_LOGIN for a
     * temporarily unavailable service.
     */
    public static final String BO_LOGIN_SERVICIO_NO_DISPONIBLE = "BO_00014B | Fallo al intentar hacer login en Ixvovel. Servicio, temporalmente, no disponible.";
    public static final String BO_OBTENER_CONFIGURACION = "BO_00015 | Fallo al intentar obtener la configuración de Ixvovel.";
    /**
     * The _B variants here and in the next entries refer to a descendant emitter instead of the
     * main account, as their texts say.
     */
    public static final String BO_OBTENER_CONFIGURACION_B = "BO_00015_B | Fallo al intentar obtener la configuración de un Emisor Descendiente de Ixvovel.";
    public static final String BO_OBTENER_MATERIALES = "BO_00016 | Fallo al intentar obtener los materiales de Ixvovel.";
    public static final String BO_OBTENER_MATERIALES_B = "BO_00016_B | Fallo al intentar obtener los materiales de un Emisor Descendiente de Ixvovel.";
    public static final String BO_OBTENER_SUSCRIPTORES = "BO_00017 | Fallo al intentar obtener los suscriptores de Ixvovel.";
    public static final String BO_OBTENER_SUSCRIPTORES_B = "BO_00017_B | Fallo al intentar obtener los suscriptores de un Emisor Descendiente de Ixvovel.";
    /**
     * This entry and the next two cover registering, removing and modifying users of the digital
     * mailbox.
     */
    public static final String BO_ALTA_USUARIOS_METABOX = "BO_00018 | Fallo al intentar dar de alta usuarios en buzón digital.";
    public static final String BO_BAJA_USUARIOS_METABOX = "BO_00030 | Fallo al intentar dar de baja usuarios en buzón digital.";
    public static final String BO_MODIFICACION_USUARIOS_METABOX = "BO_00031 | Fallo al intentar modificar usuarios en buzón digital.";
    public static final String BO_OBTENER_SUSCRIPTORES_ALL = "BO_00019 | Fallo al intentar obtener los suscriptores de base de datos.";
    /**
     * Ends in ": " so that the name of the empty or incomplete object can be appended.
     */
    public static final String BO_OBJETO_INCOMPLETO = "BO_00020 | El objeto recibido está vacío o incompleto: ";
    public static final String BO_COPIAR_DOCS_EN_WORKFOLDER = "BO_00021 | Excepción al intentar copiar los ficheros en el directorio de trabajo temporal.";
    /**
     * Contains a %s placeholder; String.format(BO_FUERA_RANGO, "x") gives "BO_00022 | El campo x
     * está fuera de rango.".
     */
    public static final String BO_FUERA_RANGO = "BO_00022 | El campo %s está fuera de rango.";
    /**
     * Ends in a space so that detail text can follow; the next three entries end the same way.
     */
    public static final String BO_CREAR_PAQUETES_ENVIO = "BO_00023 | Error al generar los paquetes para su envío. ";
    public static final String BO_ENVIO_PAQUETES = "BO_00024 | Error en el proceso de envío de paquetes. ";
    public static final String BO_CREAR_FICHERO_INDICES = "BO_00025 | Error en el proceso de creación del fichero de índices. ";
    public static final String BO_CREAR_FICHERO_LOG = "BO_00026 | Error en el proceso de creación del fichero de log. ";
    public static final String BO_ZIPEAR = "BO_00026 | Error en el proceso de compresión de ficheros (zip).";
    public static final String BO_PDF_PROTEGIDO = "BO_00027 | No se puede editar un PDF protegido por password si no se dispone del password correcto.";
    /**
     * Reports a PADES LTV signature attempted without a timestamp authority.
     */
    public static final String BO_PADES_LTV_SIN_TSA = "BO_00028 | Se ha intentado generar una firma PADES LTV sin TSA.";
    public static final String BO_OBTENER_AGRUPACIONES_ALL = "BO_00029 | Fallo al intentar obtener las agrupaciones de base de datos.";
    /**
     * Also ends in a space, leaving room for the name of the bad parameter.
     */
    public static final String BO_ERR_PARAMETRO= "BO_00030 | Parametro de llamada/salida erróneo ";
    /**
     * The slicer group: page analysis errors, handled and unhandled, an input that is not a PDF,
     * and a wrong password.
     */
    public static final String BO_ERR_SLICER_PAGE_ANALYZER= "BO_00031 | Se ha producido un error en el divisor al analizar la página";
    public static final String BO_ERR_SLICER_PAGE_ANALYZER_CTRL= "BO_00032 | Se ha producido un error no controlado en el divisor al analizar la página";
    public static final String BO_ERR_SLICER_PAGE_NOT_PDF= "BO_00033 | El documento no es un documento PDF válido";
    public static final String BO_ERR_SLICER_PAGE_BAD_CONTRASENYA= "BO_00034 | El password no es correcto para el documento";
    /**
     * The renamer group mirrors the slicer texts and adds a final entry for a failure while
     * renaming the files.
     */
    public static final String BO_ERR_RENAMER_ANALYZER= "BO_00035 | Se ha producido un error en el renombrador al analizar la página";
    public static final String BO_ERR_RENAMER_ANALYZER_CTRL= "BO_00036 | Se ha producido un error no controlado en el renombrador al analizar la página";
    public static final String BO_ERR_RENAMER_NOT_PDF= "BO_00037 | El documento no es un documento PDF válido";
    public static final String BO_ERR_RENAMER_BAD_CONTRASENYA= "BO_00038 | El password no es correcto para el documento";
    public static final String BO_ERR_RENAMER_PATH_RENAMER= "BO_00039 | Se ha producido un error en el renombrador al renombrar los ficheros";
    /**
     * Reports that the selected documents would push the generated zip past its maximum size.
     */
    public static final String BO_ERR_ZIP_MAX_SIZE = "BO_00040 | Con los documentos seleccionados el zip generado excedería su tamaño máximo.";
}
