package com.ixvovel.mp08e.integracion.ws.suscripciones;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import com.ixvovel.mp08e.integracion.ws.MPRespuestaType;

/**
 * Respuesta de la modificación.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionModificacionResponseType")
public class MPPeticionModificacionResponseType extends MPRespuestaType {
}
