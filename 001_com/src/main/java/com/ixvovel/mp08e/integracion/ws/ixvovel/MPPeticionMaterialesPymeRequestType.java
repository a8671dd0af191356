package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Petición de los materiales de un emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionMaterialesPymeRequestType")
public class MPPeticionMaterialesPymeRequestType extends MPPeticionPymeRequestType {
}
