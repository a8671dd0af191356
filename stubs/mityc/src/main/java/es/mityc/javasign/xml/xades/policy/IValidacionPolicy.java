package es.mityc.javasign.xml.xades.policy;

import es.mityc.firmaJava.libreria.xades.ResultadoValidacion;

import org.w3c.dom.Element;

/**
 * Stand-in for the MITyC library's IValidacionPolicy: an extra check that ValidarFirmaXML runs on
 * each signature whose cryptographic validation succeeded.
 */
public interface IValidacionPolicy {

	/** Nombre de la politica, usado en el motivo de un rechazo. */
	String getIdentidadPolicy();

	/** Valida la firma (el elemento ds:Signature) con los datos ya obtenidos de ella. */
	PolicyResult validaPolicy(Element firma, ResultadoValidacion resultado);
}
