package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Petición de la configuración de un emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionConfiguracionPymeRequestType")
public class MPPeticionConfiguracionPymeRequestType extends MPPeticionPymeRequestType {
}
