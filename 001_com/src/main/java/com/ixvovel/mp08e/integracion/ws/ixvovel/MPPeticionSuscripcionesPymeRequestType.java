package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Petición de los suscriptores de un emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionSuscripcionesPymeRequestType")
public class MPPeticionSuscripcionesPymeRequestType extends MPPeticionPymeRequestType {
}
