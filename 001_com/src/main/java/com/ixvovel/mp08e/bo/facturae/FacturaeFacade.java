/*
 * Contract for checking raw Facturae bytes and returning the structural, accounting and signature
 * results together.
 */
package com.ixvovel.mp08e.bo.facturae;

import com.ixvovel.mp08e.bo.exception.BoException;

public interface FacturaeFacade {
	ValidacionFacturaeBean validar(byte[] contenidoFacturae) throws BoException;
}
