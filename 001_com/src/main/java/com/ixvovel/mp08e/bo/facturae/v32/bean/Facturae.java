package com.ixvovel.mp08e.bo.facturae.v32.bean;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Raiz de un documento Facturae 3.2. La validacion estructural solo comprueba que el documento
 * se lee con esta raiz; el contenido lo revisan la validacion contable y la de firma sobre el DOM.
 */
@XmlRootElement(name = "Facturae", namespace = "http://www.facturae.es/Facturae/2009/v3.2/Facturae")
public class Facturae {
}
