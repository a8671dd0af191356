/*
 * Checks the arithmetic and cross-field rules of an XML electronic invoice batch held as a DOM
 * Document, throwing BoException with a Spanish message at the first rule that fails. The only
 * public entry point is valid, reached through the singleton. It walks the header, the seller and
 * buyer, each invoice's lines, taxes and totals, and finally the batch totals. Private helpers
 * each check one group of nodes and either throw or return a running sum that valid folds into the
 * next formula. Amounts are parsed as double, rounded to cents by redondeo, and compared either
 * exactly or with the tolerances in the two esIgual overloads.
 */
package com.ixvovel.mp08e.bo.facturae.v32.validacion;

import com.ixvovel.mp08e.bo.exception.BoException;

import java.math.BigDecimal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Esta clase se encarga de validar las efacturas generadas 
 * para la versi\u00f3n 3.2 de esquema
 * 
 */

public final class ValidadorEfactura32 {
	
	/**
	 * Shared tail of the messages raised when a quota does not match its rate applied to the base;
	 * each caller appends the expected rounded amount straight after it.
	 */
	private static final String NO_CORRESPONDE = " no corresponde con la aplicaci\u00f3n del porcentaje a la base imponible, deber\u00eda ser : ";
	/**
	 * Child tag that holds the numeric amount inside the batch totals and inside the tax base and
	 * quota nodes.
	 */
	private static final String TOTAL_AMOUNT = "TotalAmount";
	/**
	 * Child tag that must exist under amounts whenever the invoice or batch currency is not EUR.
	 * Only its presence is checked, never its value.
	 */
	private static final String EQUIVALENT_IN_EUROS = "EquivalentInEuros";
	/**
	 * Only country code that direccionNacionalEs accepts for an AddressInSpain or
	 * BranchInSpainAddress node.
	 */
	private static final String ESP = "ESP";
	private static final String TIPO_PRS_EXPC = "Si TipoPersona de Tercero es J debe venir el nodo PersonaJuridica";
	private static final String LEGAL_ENTITY = "LegalEntity";
	private static final String COD_PAIS_EXCP = "El c\u00f3digo del pais de una direcci\u00f3n nacional debe ser ESP";
	private static final String COUNTRY_CODE = "CountryCode";
	private static final String ADDRESS_IN_SPAIN = "AddressInSpain";
	private static final String INDIVIDUAL = "Individual";
	/**
	 * PersonTypeCode is only compared against F. Any other value, not just J, sends the party down
	 * the legal-entity path.
	 */
	private static final String PERSON_TYPE_CODE = "PersonTypeCode";

	/**
	 * Eager singleton. The class has no mutable fields and valid keeps all its working values in
	 * locals, so the one instance carries nothing from one call to the next.
	 */
	private static final ValidadorEfactura32 INSTANCE = new ValidadorEfactura32();
	
	public static ValidadorEfactura32 getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Private so that getInstance is the only way to obtain the validator.
	 */
	private ValidadorEfactura32() {
		
	}
	
	/**
	 * Runs every check on doc in a fixed order: header counts and third party, batch currency,
	 * factoring data, seller and buyer, then each invoice, and last the batch totals against the
	 * per-invoice totals. It returns normally only when nothing failed. Required nodes are read
	 * through item(0) and getFirstChild with no null guard, so the document must already hold
	 * them. If one is absent, the failure is a NullPointerException rather than a BoException.
	 */
	public void valid(Document doc) throws BoException {
		
		Element raiz = doc.getDocumentElement();

		// getElementsByTagName searches all descendants, and item(0) takes the first match in
		// document order. This pattern is used for every lookup in the class, so the node used is
		// the first one of that name anywhere below, not necessarily a direct child.
		Element cabecera = (Element) raiz.getElementsByTagName("FileHeader").item(0);
		Element sujetos = (Element) raiz.getElementsByTagName("Parties").item(0);
		Element facturas = (Element) raiz.getElementsByTagName("Invoices").item(0);
		
		Element lote;
		Element lineaDetalle;
		Element tercero = null;
		Element datosCesionFactoring = null;
		Element emisor;
		Element receptor;
		Element facturaIndividual;
		String descripcion;
		String precioUnitarioSinImpuestos;
		String cantidad;
		String costeTotal;
		double sumaCosteTotal;
		String importeBruto;
		double suma;
		double sumaImporteBruto;
		String totalImporteBruto;
		double sumaImpuestosRepercutidos;
		double sumaImpuestosRetenidos;
		double sumaTotalFacturas;
		double sumaTotalAPagar;
		double sumaTotalAEjecutar;
		Element totalFacturas;
		Element totalAPagar;
		Element totalAEjecutar;
		// Batch-level totals read from the header. They are compared only at the very end, after
		// every invoice has passed its own checks.
		String importeTotalFacturas = "";
		String importeTotalAPagar = "";
		String importeTotalAEjecutar = "";
		Element comprobarSuplidos;
		Element comprobarAnticipos;

		//Declaramos para comprobar los descuentos generales
		double sumaImportesDescuento;
		//Declaramos para comprobar los recargos generales
		double sumaImportesCargo;
		// Declaramos para el Total Descuentos Generales
		Element totalDescuentosGenerales;
		String valorTotalDescuentosGenerales;
		// Declaramos para el Total Cargos Generales
		Element totalCargosGenerales;
		String valorTotalCargosGenerales;
		String totalImporteBrutoAntesImpuestos;
		double sumaImporteBrutoAntesImpuestos;
		//Declaramos para comprobar los suplidos
		Element suplidos;
		NodeList nodosSuplidos;
		Element suplido;
		String importeSuplido;
		double sumaImportesSuplido;
		//Declaramos para comprobar los anticipos
		Element anticipos;
		NodeList nodosAnticipos;
		Element anticipo;
		String importeAnticipo;
		double sumaImportesAnticipo;
		//Declaramos para comprobar la subvenci\u00f3n
		Element subvenciones;
		double sumaImportesSubvencion;
		//Declaramos para comprobar el retenci\u00f3n de garant\u00edas
		Element retencionGarantia;
		double valorImporteRetencion;
		//Declaramos para comprobar Total Gastos Financieros
		Element totalGastosFinancieros;
		String valorTotalGastosFinancieros;
		//Declaramos para TotalAPagar de cada Factura
		String totalAPagarFactura;
		//Declaramos para TotalAEjecutar de cada Factura
		String totalAEjecutarFactura;
		//Declaramos para los datos del Cesionario en los datos de cesi\u00f3n de factoring
		Element personaFisica;
		Element personaJuridica;
		// Records, within one invoice, whether a SpecialTaxableBase has been met. It is reset per
		// invoice and carried from the line taxes into the invoice-level taxes, where both must
		// agree.
		boolean existeBaseEspecial = false;
		Element cuotaDetalle;
		Element recargoEquivalenciaDetalle;
		Element cuotaRecargoEquivalenciaDetalle;

		Element baseImponibleDetalleEspecial;
		
		Element elementDescripcion;

		Element totalGrossAmount;
		Element totalesFactura;

		Element elementNumFactura;
		String numFactura = "";
		
		Element impuestosRepercutidosDetalle;
		double lineaDescuentos;
		double lineaRecargos;
		String moneda;

		NodeList nl;

		String tipoImpuesto;

		// Batch sits under FileHeader, while SellerParty and BuyerParty sit under Parties.
		lote = (Element) cabecera.getElementsByTagName("Batch").item(0);
		emisor = (Element) sujetos.getElementsByTagName("SellerParty").item(0);
		receptor = (Element) sujetos.getElementsByTagName("BuyerParty").item(0);

		NodeList nodosLineasDetalle;
		NodeList nodosImpuestosRetenidos;
		NodeList nodosImpuestosRepercutidos;
		NodeList nodosImpuestosRepercutidosDetalle;

		Element baseImponibleDetalle;
		Element cuotaEspecial = null;
		Element baseImponible;
		Element cuota = null;
		Element impuestoRepercutido;

		// The Invoice nodes are fetched once and walked twice. The first pass checks each invoice;
		// the second adds up the values compared with the batch totals.
		NodeList nodosFacturas = facturas.getElementsByTagName("Invoice");

		// Modality and InvoicesCount are required. A non-integer count makes Integer.parseInt
		// throw NumberFormatException, not BoException.
		String modalidad = ((Element) cabecera.getElementsByTagName("Modality").item(0)).getFirstChild().getNodeValue();

		String numFacturas = ((Element) cabecera.getElementsByTagName("InvoicesCount").item(0)).getFirstChild().getNodeValue();

		if ("I".equals(modalidad)) {
			if (Integer.parseInt(numFacturas) != 1) {
				throw new BoException("La modalidad es I pero el n\u00famero de total de facturas no es 1");
			}
		} else {
			if (Integer.parseInt(numFacturas) > 1) {
				int numFacturasAux = nodosFacturas.getLength();
				if (Integer.parseInt(numFacturas) != numFacturasAux) {
					throw new BoException("El contador de facturas no coincide con el n\u00famero de facturas del lote, deber\u00eda ser : " + numFacturasAux);
				}
			} else {
				throw new BoException("La modalidad es L pero el n\u00famero de total de facturas no es mayor que 1");
			}
		}

		String tipoEmisorFactura = ((Element) cabecera.getElementsByTagName("InvoiceIssuerType").item(0)).getFirstChild()
				.getNodeValue();

		// Issuer type TE requires a ThirdParty inside FileHeader. Its person type chooses the
		// individual or legal-entity check, and each of those also requires ESP on any
		// AddressInSpain found.
		if ("TE".equals(tipoEmisorFactura)) {
			nl = cabecera.getElementsByTagName("ThirdParty");
			if (nl.getLength() == 0) {
				throw new BoException("El tipo de emisor es TE pero no existen los datos del tercero");
			} else {
				tercero = (Element) nl.item(0);
				String tipoPersona = ((Element) tercero.getElementsByTagName(PERSON_TYPE_CODE).item(0)).getFirstChild()
						.getNodeValue();
				if ("F".equals(tipoPersona)) {
					compruebaTipoPersonaF(tercero);
				} else {
					compruebaTipoPersonaJ(tercero);
				}
			}
		}

		// All three batch totals hold a TotalAmount. The values are kept as strings here and
		// parsed only for the final comparison.
		totalFacturas = (Element) lote.getElementsByTagName("TotalInvoicesAmount").item(0);
		totalAPagar = (Element) lote.getElementsByTagName("TotalOutstandingAmount").item(0);
		totalAEjecutar = (Element) lote.getElementsByTagName("TotalExecutableAmount").item(0);
		
		// moneda first holds the batch currency. Inside the invoice loop it is reassigned to each
		// invoice's own currency.
		moneda = ((Element) lote.getElementsByTagName("InvoiceCurrencyCode").item(0)).getFirstChild()
				.getNodeValue();
		
		importeTotalFacturas = ((Element) totalFacturas.getElementsByTagName(TOTAL_AMOUNT).item(0)).getFirstChild()
				.getNodeValue();
		importeTotalAPagar = ((Element) totalAPagar.getElementsByTagName(TOTAL_AMOUNT).item(0)).getFirstChild()
				.getNodeValue();
		importeTotalAEjecutar = ((Element) totalAEjecutar.getElementsByTagName(TOTAL_AMOUNT).item(0)).getFirstChild()
				.getNodeValue();

		// With a non-EUR batch currency, each of the three batch totals must carry
		// EquivalentInEuros.
		if (!"EUR".equals(moneda)) {
			nl = totalFacturas.getElementsByTagName(EQUIVALENT_IN_EUROS);
			if (nl.getLength() == 0) {
				throw new BoException("La moneda de facturaci\u00f3n no es EURO y no se ha indicado la equivalencia en euros para TotalFacturas");
			}
			nl = totalAPagar.getElementsByTagName(EQUIVALENT_IN_EUROS);
			if (nl.getLength() == 0) {
				throw new BoException("La moneda de facturaci\u00f3n no es EURO y no se ha indicado la equivalencia en euros para TotalAPagar");
			}
			nl = totalAEjecutar.getElementsByTagName(EQUIVALENT_IN_EUROS);
			if (nl.getLength() == 0) {
				throw new BoException("La moneda de facturaci\u00f3n no es EURO y no se ha indicado la equivalencia en euros para TotalAEjecutar");
			}
		}
			
		// Factoring assignment data is optional. When present, its Individual or LegalEntity node
		// must exist to match the person type, any AddressInSpain below it must be ESP, and every
		// Installment in its first PaymentDetails is checked by compruebaFormaPago.
		nl = cabecera.getElementsByTagName("FactoringAssignmentData");
		if (nl.getLength() != 0) {
			datosCesionFactoring = (Element) nl.item(0);
			String tipoPersona = ((Element) datosCesionFactoring.getElementsByTagName(PERSON_TYPE_CODE).item(0)).getFirstChild()
					.getNodeValue();
			if ("F".equals(tipoPersona)) {
				nl = datosCesionFactoring.getElementsByTagName(INDIVIDUAL);
				if (nl.getLength() == 0) {
					throw new BoException("Si TipoPersona de DatosCesionFactoring es F debe venir el nodo PersonaFisica");
				}
				personaFisica = (Element) nl.item(0);
				// AddressInSpain may be absent, because direccionNacionalEs accepts null.
				Element direccionNacional = (Element) personaFisica.getElementsByTagName(ADDRESS_IN_SPAIN).item(0);
				direccionNacionalEs(direccionNacional);
			} else {
				nl = datosCesionFactoring.getElementsByTagName(LEGAL_ENTITY);
				if (nl.getLength() == 0) {
					throw new BoException("Si TipoPersona de DatosCesionFactoring es J debe venir el nodo PersonaJuridica");
				}
				personaJuridica = (Element) nl.item(0);
				Element direccionNacional = (Element) personaJuridica.getElementsByTagName(ADDRESS_IN_SPAIN).item(0);
				direccionNacionalEs(direccionNacional);
			}
			nl = datosCesionFactoring.getElementsByTagName("PaymentDetails");
			if (nl.getLength() > 0) {
				Element datosCobro = (Element) nl.item(0);
				NodeList nodosVencimiento = datosCobro.getElementsByTagName("Installment");
				for (int j=0; j < nodosVencimiento.getLength(); j++) {
					compruebaFormaPago(nodosVencimiento, j);
				}
			}
		}
				
		// Each seller administrative centre that has an AddressInSpain must use ESP. Centres
		// without that node pass.
		nl = emisor.getElementsByTagName("AdministrativeCentres");
			
		if (nl.getLength() > 0) {
			Element centros = (Element) nl.item(0);
			NodeList nodosCentros = centros.getElementsByTagName("AdministrativeCentre");
			for (int i = 0; i < nodosCentros.getLength(); i++) {
				Element centro = (Element) nodosCentros.item(i);
				Element direccionNacional = (Element) centro.getElementsByTagName(ADDRESS_IN_SPAIN).item(0);
				direccionNacionalEs(direccionNacional);
			}
		}
		
		// Seller person type F requires Individual, and any other value requires LegalEntity. The
		// AddressInSpain of whichever node is found must be ESP.
		String tipoPersona = ((Element) emisor.getElementsByTagName(PERSON_TYPE_CODE).item(0)).getFirstChild().getNodeValue();
		if ("F".equals(tipoPersona)) {
			nl = emisor.getElementsByTagName(INDIVIDUAL);
			if (nl.getLength() == 0) {
				throw new BoException("Si TipoPersona de Emisor es F debe venir el nodo PersonaFisica");
			}
			personaFisica = (Element) nl.item(0);
			Element direccionNacional = (Element) personaFisica.getElementsByTagName(ADDRESS_IN_SPAIN).item(0);
			direccionNacionalEs(direccionNacional);
		} else {
			nl = emisor.getElementsByTagName(LEGAL_ENTITY);
			if (nl.getLength() == 0) {
				throw new BoException("Si TipoPersona de Emisor es J debe venir el nodo PersonaJuridica");
			}
			personaJuridica = (Element) nl.item(0);
			Element direccionNacional = (Element) personaJuridica.getElementsByTagName(ADDRESS_IN_SPAIN).item(0);
			direccionNacionalEs(direccionNacional);
		}

		// The buyer goes through the same centre and person-type rules as the seller.
		nl = receptor.getElementsByTagName("AdministrativeCentres");

		if (nl.getLength() > 0) {
			Element centros = (Element) nl.item(0);
			NodeList nodosCentros = centros.getElementsByTagName("AdministrativeCentre");

			for (int i = 0; i < nodosCentros.getLength(); i++) {
				Element centro = (Element) nodosCentros.item(i);
				Element direccionNacional = (Element) centro.getElementsByTagName(ADDRESS_IN_SPAIN).item(0);
				direccionNacionalEs(direccionNacional);
			}
		}
		
		tipoPersona = ((Element) receptor.getElementsByTagName(PERSON_TYPE_CODE).item(0)).getFirstChild().getNodeValue();
		
		if ("F".equals(tipoPersona)) {
			nl = receptor.getElementsByTagName(INDIVIDUAL);
			if (nl.getLength() == 0) {
				throw new BoException("Si TipoPersona de Receptor es F debe venir el nodo PersonaFisica");
			}
			personaFisica = (Element) nl.item(0);
			Element direccionNacional = (Element) personaFisica.getElementsByTagName(ADDRESS_IN_SPAIN).item(0);
			direccionNacionalEs(direccionNacional);
		} else {
			nl = receptor.getElementsByTagName(LEGAL_ENTITY);
			if (nl.getLength() == 0) {
				throw new BoException("Si TipoPersona de Receptor es J debe venir el nodo PersonaJuridica");
			}
			personaJuridica = (Element) nl.item(0);
			Element direccionNacional = (Element) personaJuridica.getElementsByTagName(ADDRESS_IN_SPAIN).item(0);
			direccionNacionalEs(direccionNacional);
		}
			
		// Per-invoice checks. The special-base flag and the invoice number are reset first, and
		// each running sum is zeroed as its own section starts, so one invoice's values do not
		// feed the next.
		for (int i = 0; i < nodosFacturas.getLength(); i++) {
			
			existeBaseEspecial = false;
			facturaIndividual = (Element) nodosFacturas.item(i);

			// InvoiceNumber is optional. When it is absent, messages show an empty number.
			numFactura = "";
			
			elementNumFactura = (Element) facturaIndividual.getElementsByTagName("InvoiceNumber").item(0);
			if (elementNumFactura != null) {
				numFactura = elementNumFactura.getFirstChild().getNodeValue();
			}
			
			// Class OR or CR requires a Corrective node with a matching method code and
			// description. Class OC or CC requires InvoicingPeriod. Other classes need neither.
			String clase = ((Element) facturaIndividual.getElementsByTagName("InvoiceClass").item(0)).getFirstChild()
					.getNodeValue();
			if ("OR".equals(clase) || "CR".equals(clase)) {
				nl = facturaIndividual.getElementsByTagName("Corrective");
				if (nl.getLength() == 0) {
					throw new BoException("Para las clases de factura OR y CR es obligatorio el nodo Rectificativa");
				} else {
					comprobamosCodigoElegidoCriterioRectificar(nl);
				}
			} else {
				if ("OC".equals(clase) || "CC".equals(clase)) {
					nl = facturaIndividual.getElementsByTagName("InvoicingPeriod");
					if (nl.getLength() == 0) {
						throw new BoException("Para las clases de factura OC y CC es obligatorio el nodo PeriodoFacturacion");
					}
				}
			}
				
			// Tax currency must be EUR on every invoice. moneda is then reassigned to the invoice
			// currency, which drives every EquivalentInEuros check below for this invoice.
			moneda = ((Element) facturaIndividual.getElementsByTagName("TaxCurrencyCode").item(0)).getFirstChild().getNodeValue();
			if (!"EUR".equals(moneda)) {
				throw new BoException("El nodo MonedaImpuesto debe ser obligatoriamente EUR");
			}

			moneda = ((Element) facturaIndividual.getElementsByTagName("InvoiceCurrencyCode").item(0)).getFirstChild()
					.getNodeValue();

			// lineaDetalle first holds the Items container and is then reused for each
			// InvoiceLine. nroLineasDetalle also sets the tolerance, in cents, for every total
			// compared with the three-argument esIgual.
			lineaDetalle = (Element) facturaIndividual.getElementsByTagName("Items").item(0);
			nodosLineasDetalle = lineaDetalle.getElementsByTagName("InvoiceLine");
			int nroLineasDetalle = nodosLineasDetalle.getLength();
			
			sumaImporteBruto = 0;
			for (int j = 0; j < nroLineasDetalle; j++) {
				lineaDetalle = (Element) nodosLineasDetalle.item(j);
				
				// The description is optional and used only in messages.
				descripcion = "";
				elementDescripcion = (Element) lineaDetalle.getElementsByTagName("ItemDescription").item(0);
				if (elementDescripcion != null) {
					descripcion = elementDescripcion.getFirstChild().getNodeValue();
				}
				
				// UnitPriceWithoutTax, Quantity and TotalCost are required on every line.
				precioUnitarioSinImpuestos = ((Element) lineaDetalle.getElementsByTagName("UnitPriceWithoutTax").item(0))
						.getFirstChild().getNodeValue();
				cantidad = ((Element) lineaDetalle.getElementsByTagName("Quantity").item(0)).getFirstChild().getNodeValue();
				costeTotal = ((Element) lineaDetalle.getElementsByTagName("TotalCost").item(0)).getFirstChild()
						.getNodeValue();
				// TotalCost must equal price times quantity to the cent, and the declared value
				// may sit one cent below the computed one. Example: price 3.333 by quantity 3
				// gives 9.999, rounded 10.00, so TotalCost 10.00 or 9.99 passes and 10.01 fails.
				sumaCosteTotal = Double.parseDouble(precioUnitarioSinImpuestos) * Double.parseDouble(cantidad);
				
				if (!esIgual(redondeo(Double.parseDouble(costeTotal)), redondeo(sumaCosteTotal))) {
					throw new BoException("CosteTotal del detalle '" + descripcion + "' de la factura n\u00famero " + numFactura + 
							" no es igual a Cantidad * PrecioUnitarioSinImpuestos, deber\u00eda ser : " + redondeo(sumaCosteTotal));
				}
					
				baseImponibleDetalle = null;
				
				// Line discounts and charges start at zero, so a line without those nodes
				// contributes nothing. The helpers check any rate against TotalCost and return the
				// sum of the amounts.
				lineaDescuentos = 0;
				
				Element descuentos = (Element) lineaDetalle.getElementsByTagName("DiscountsAndRebates").item(0);
				if (descuentos != null) {
					lineaDescuentos = comprobamosImporteLineaDescuentos(numFactura, descripcion, costeTotal, descuentos,
							lineaDescuentos);
				}
				lineaRecargos = 0;
				
				Element cargos = (Element) lineaDetalle.getElementsByTagName("Charges").item(0);
				if (cargos != null) {
					lineaRecargos = comprobamosLineRecargos(numFactura, descripcion, costeTotal, cargos, lineaRecargos);
				}
				
				// GrossAmount must equal TotalCost minus line discounts plus line charges, within
				// one cent per line of the invoice. Example: cost 100.00, discounts 5.00 and
				// charges 2.00 give 97.00; with 3 lines any value from 96.97 to 97.03 passes.
				importeBruto = ((Element) lineaDetalle.getElementsByTagName("GrossAmount").item(0)).getFirstChild()
						.getNodeValue();
				
				suma = (Double.parseDouble(costeTotal) - lineaDescuentos) + lineaRecargos;
				if (!esIgual(redondeo(Double.parseDouble(importeBruto)), redondeo(suma), nroLineasDetalle)) {
					throw new BoException("El importe bruto del detalle '" + descripcion + "' de la factura n\u00famero " + numFactura +
							" no es igual a CosteTotal - Sumatorio de ImporteDescuento + Sumatorio de ImporteCargo, deber\u00eda ser : " + redondeo(suma));
				}
				// The declared gross amounts, not the computed ones, are summed unrounded. The sum
				// serves both the TotalGrossAmount check and the base for general discount and
				// charge rates.
				sumaImporteBruto += Double.parseDouble(importeBruto);
				
				baseImponibleDetalleEspecial = null;
				
				String tipoImpuestoDetalle;
				
				// Cleared so that a line with no Tax entries keeps no values from the previous
				// line.
				cuotaDetalle = null;
				recargoEquivalenciaDetalle = null;
				cuotaRecargoEquivalenciaDetalle = null;
				
				// For line-level withheld taxes, only the presence of EquivalentInEuros is
				// checked. Their amounts are neither recomputed nor summed.
				nl = lineaDetalle.getElementsByTagName("TaxesWithheld");

				if (nl.getLength() > 0) {
					procesarImpuestosRetenidos(moneda, nl);
				}
				
				// Every line must hold TaxesOutputs. Each Tax in it is checked for special-base
				// consistency, surcharge-quota presence and euro equivalents, but its quota is not
				// recomputed at line level.
				impuestosRepercutidosDetalle = (Element) lineaDetalle.getElementsByTagName("TaxesOutputs").item(0);
				nodosImpuestosRepercutidosDetalle = impuestosRepercutidosDetalle.getElementsByTagName("Tax");
		
				for (int k = 0; k < nodosImpuestosRepercutidosDetalle.getLength(); k++) {
					impuestoRepercutido = (Element) nodosImpuestosRepercutidosDetalle.item(k);
					
					baseImponibleDetalle = (Element) impuestoRepercutido.getElementsByTagName("TaxableBase").item(0);

					baseImponibleDetalleEspecial = (Element) impuestoRepercutido.getElementsByTagName("SpecialTaxableBase").item(0);
					
					cuotaDetalle = (Element) impuestoRepercutido.getElementsByTagName("TaxAmount").item(0);
					recargoEquivalenciaDetalle = (Element) impuestoRepercutido.getElementsByTagName("EquivalenceSurcharge").item(0);
					cuotaRecargoEquivalenciaDetalle = (Element) impuestoRepercutido.getElementsByTagName("EquivalenceSurchargeAmount").item(0);
					tipoImpuestoDetalle = ((Element) impuestoRepercutido.getElementsByTagName("TaxTypeCode").item(0))
							.getFirstChild().getNodeValue();
					
					// The special-base flag carries across lines. Once a line tax has a
					// SpecialTaxableBase, every later tax in the invoice must have one too.
					existeBaseEspecial = existeBaseEspecial(existeBaseEspecial, numFactura, baseImponibleDetalleEspecial, k);
					compruebaSiExisteRecargoEquivalencia(numFactura, descripcion, recargoEquivalenciaDetalle,
							cuotaRecargoEquivalenciaDetalle, tipoImpuestoDetalle);
							
					compruebaExistenDatosContravalor(moneda, baseImponibleDetalle, baseImponibleDetalleEspecial, cuotaDetalle);
				}
			}
			totalesFactura = (Element) facturaIndividual.getElementsByTagName("InvoiceTotals").item(0);
			
			totalGrossAmount = (Element) totalesFactura.getElementsByTagName("TotalGrossAmount").item(0);
			totalImporteBruto = totalGrossAmount.getFirstChild().getNodeValue();
			if (!esIgual(Double.parseDouble(totalImporteBruto), redondeo(sumaImporteBruto), nroLineasDetalle)) {
				throw new BoException("TotalImporteBruto de la factura n\u00famero " + numFactura +
						" no coincide con el sumatorio de los importes brutos, el total deber\u00eda ser : " + redondeo(sumaImporteBruto));
			}
			
			// The first TaxesOutputs under the invoice, in document order, is used here. Each Tax
			// in it is rechecked against its rate and summed into sumaImpuestosRepercutidos.
			Element impuestosRepercutidos = (Element) facturaIndividual.getElementsByTagName("TaxesOutputs").item(0);
			
			nodosImpuestosRepercutidos = impuestosRepercutidos.getElementsByTagName("Tax");
			baseImponible = null;
			Element baseImponibleEspecial = null;
			
			Element recargoEquivalencia = null;
			cuota = null;
			cuotaEspecial = null;
			
			Element cuotaRecargoEquivalencia = null;
			String importeBaseImponible = null;
			String importeCuota = null;
			String importeCuotaRecargoEquivalencia = null;
			String valorRecargoEquivalencia = null;
			Element porcentajeImpuesto = null;
			String valorPorcentajeImpuesto = null;
			
			sumaImpuestosRepercutidos = 0;
			
			for (int j = 0; j < nodosImpuestosRepercutidos.getLength(); j++) {
				
				impuestoRepercutido = (Element) nodosImpuestosRepercutidos.item(j);
				baseImponible = (Element) impuestoRepercutido.getElementsByTagName("TaxableBase").item(0);

				baseImponibleEspecial = (Element) impuestoRepercutido.getElementsByTagName("SpecialTaxableBase").item(0);

				cuota = (Element) impuestoRepercutido.getElementsByTagName("TaxAmount").item(0);
				cuotaEspecial = (Element) impuestoRepercutido.getElementsByTagName("SpecialTaxAmount").item(0);
				recargoEquivalencia = (Element) impuestoRepercutido.getElementsByTagName("EquivalenceSurcharge").item(0);
				cuotaRecargoEquivalencia = (Element) impuestoRepercutido.getElementsByTagName("EquivalenceSurchargeAmount").item(0);
				tipoImpuesto = ((Element) impuestoRepercutido.getElementsByTagName("TaxTypeCode").item(0)).getFirstChild().getNodeValue();
				
				// Cleared for every Tax so that amounts from the previous tax never feed a check
				// on this one.
				importeBaseImponible = null;
				importeCuota = null;
				importeCuotaRecargoEquivalencia = null;
				valorRecargoEquivalencia = null;
				
				porcentajeImpuesto = (Element) impuestoRepercutido.getElementsByTagName("TaxRate").item(0);
				valorPorcentajeImpuesto = null;
				
				// Invoice-level taxes must agree with the flag left by the line loop. A special
				// base is required if the lines had one, and refused if they did not.
				existeBaseEspecial = compruebaBaseImponibleEspecial(existeBaseEspecial, numFactura, baseImponibleEspecial);
				
				if (porcentajeImpuesto != null) {
					valorPorcentajeImpuesto = porcentajeImpuesto.getFirstChild().getNodeValue();
				}
					
				// This must run before the amounts are read. It guarantees SpecialTaxAmount exists
				// whenever SpecialTaxableBase does, which the special-quota read just below relies
				// on.
				compruebaBIEspecialYRegargoEquivalencia(numFactura, baseImponibleEspecial, recargoEquivalencia,
						cuotaEspecial, cuotaRecargoEquivalencia, tipoImpuesto);
				
				// When a special base exists, the special base and special quota take the place of
				// the ordinary ones, both in the rate check and in the running sum.
				if (baseImponibleEspecial != null) {
					importeBaseImponible = ((Element) baseImponibleEspecial.getElementsByTagName(TOTAL_AMOUNT).item(0))
							.getFirstChild().getNodeValue();
					importeCuota = ((Element) cuotaEspecial.getElementsByTagName(TOTAL_AMOUNT).item(0)).getFirstChild()
							.getNodeValue();
				} else {
					if (baseImponible != null) {
						importeBaseImponible = ((Element) baseImponible.getElementsByTagName(TOTAL_AMOUNT).item(0))
								.getFirstChild().getNodeValue();
					}
					if (cuota != null) {
						importeCuota = ((Element) cuota.getElementsByTagName(TOTAL_AMOUNT).item(0)).getFirstChild()
								.getNodeValue();
					}
				}
				
				if (cuotaRecargoEquivalencia != null) {
					importeCuotaRecargoEquivalencia = ((Element) cuotaRecargoEquivalencia.getElementsByTagName(TOTAL_AMOUNT).item(0))
							.getFirstChild().getNodeValue();
				}

				// For a non-EUR invoice, each base, quota and surcharge quota present must carry
				// EquivalentInEuros.
				if (!"EUR".equals(moneda)) {
					comprobacionesMonedaEur(baseImponible, baseImponibleEspecial, cuota, cuotaEspecial,
							cuotaRecargoEquivalencia);
				}
				
				// A missing EquivalenceSurcharge counts as rate 0. A surcharge quota given without
				// its rate is therefore checked against 0.
				if (recargoEquivalencia != null) {
					valorRecargoEquivalencia = recargoEquivalencia.getFirstChild().getNodeValue();
				} else {
					valorRecargoEquivalencia = "0";
				}

				// The quota must equal base times rate over 100, and the declared quota may sit
				// one cent below the computed one. Example: base 100.00 at 21 gives 21.00, so
				// 21.00 or 20.99 passes.
				comprobamosCuotaAplicadaPorcentajeBI(numFactura, cuota, cuotaEspecial, tipoImpuesto, importeBaseImponible,
						importeCuota, valorRecargoEquivalencia, valorPorcentajeImpuesto);

				// The surcharge quota is checked the same way, using the surcharge rate instead of
				// TaxRate.
				comprobamosCuotaRecargoEquivalentePorcentajeBI(numFactura, cuotaRecargoEquivalencia, tipoImpuesto,
						importeBaseImponible, importeCuotaRecargoEquivalencia, valorRecargoEquivalencia, valorPorcentajeImpuesto);

				// Adds this tax's quota, plus its surcharge quota when present, to the output-tax
				// total compared with TotalTaxOutputs.
				sumaImpuestosRepercutidos = sumaTotalImportesCuotas(cuota, cuotaEspecial, cuotaRecargoEquivalencia,
						sumaImpuestosRepercutidos, importeCuota, importeCuotaRecargoEquivalencia);
				
			}
			
			sumaImpuestosRetenidos = 0;
			
			// TaxesWithheld is optional at invoice level. When it is absent the sum stays 0, and
			// TotalTaxesWithheld must then be 0 within the per-line tolerance.
			nl = facturaIndividual.getElementsByTagName("TaxesWithheld");
			
			if (nl.getLength() > 0) {
				
				Element impuestosRetenidos = (Element) nl.item(0);
				nodosImpuestosRetenidos = impuestosRetenidos.getElementsByTagName("Tax");
				
				sumaImpuestosRetenidos = procesaImpuestosRetenidos(moneda, numFactura, sumaImpuestosRetenidos,
						nodosImpuestosRetenidos);
			}
			
			// General discount and charge rates apply to the rounded sum of the line gross
			// amounts. The returned sums are checked against the optional totals below.
			Element descuentosGenerales = (Element) totalesFactura.getElementsByTagName("GeneralDiscounts").item(0);
			sumaImportesDescuento = comprobacionesNodoDescuentosGenerales(numFactura, sumaImporteBruto, descuentosGenerales);
		
			Element recargosGenerales = (Element) totalesFactura.getElementsByTagName("GeneralSurcharges").item(0);
			sumaImportesCargo = comprobacionNodoRecargosGenerales(numFactura, sumaImporteBruto, recargosGenerales);
					
			totalDescuentosGenerales = (Element) totalesFactura.getElementsByTagName("TotalGeneralDiscounts").item(0);
			// The default of 0 lets an invoice omit TotalGeneralDiscounts or
			// TotalGeneralSurcharges and still feed the before-taxes formula.
			valorTotalDescuentosGenerales = "0";

			if (totalDescuentosGenerales != null) {
				valorTotalDescuentosGenerales = totalDescuentosGenerales.getFirstChild().getNodeValue();
				// The declared total must lie within one cent per line of the rounded sum of the
				// individual discounts. The charges below follow the same rule.
				if (!esIgual(Double.parseDouble(valorTotalDescuentosGenerales), redondeo(sumaImportesDescuento), nroLineasDetalle)) {
					throw new BoException("TotalDescuentosGenerales de la factura n\u00famero " + numFactura + " no coincide con la suma de cada tipo de descuento, deber\u00eda ser :" + redondeo(sumaImportesDescuento));
				}
			}
			
			totalCargosGenerales = (Element) totalesFactura.getElementsByTagName("TotalGeneralSurcharges").item(0);
			valorTotalCargosGenerales = "0";

			if (totalCargosGenerales != null) {
				valorTotalCargosGenerales = totalCargosGenerales.getFirstChild().getNodeValue();
				if (!esIgual(Double.parseDouble(valorTotalCargosGenerales), redondeo(sumaImportesCargo), nroLineasDetalle)) {
					throw new BoException("TotalCargosGenerales de la factura n\u00famero " + numFactura + " no coincide con la suma de cada tipo de cargo, deber\u00eda ser : " + redondeo(sumaImportesCargo));
				}
			}
		
			// The before-taxes total uses the declared totals, not the computed sums, and must
			// match exactly after rounding. Example: 1000.00 - 50.00 + 10.00 = 960.00, so 960.01
			// fails.
			totalImporteBrutoAntesImpuestos = ((Element) totalesFactura.getElementsByTagName("TotalGrossAmountBeforeTaxes").item(0)).getFirstChild().getNodeValue();
			sumaImporteBrutoAntesImpuestos = Double.parseDouble(totalImporteBruto) - Double.parseDouble(valorTotalDescuentosGenerales) + Double.parseDouble(valorTotalCargosGenerales);
			
			if (Double.compare(Double.parseDouble(totalImporteBrutoAntesImpuestos), redondeo(sumaImporteBrutoAntesImpuestos)) != 0) {
				throw new BoException("TotalImporteBrutoAntesImpuestos de la factura n\u00famero " + numFactura + " no es igual a TotalImporteBruto - TotalDescuentosGenerales + TotalCargosGenerales, deber\u00eda ser :" + redondeo(sumaImporteBrutoAntesImpuestos));
			}
			
			// TotalTaxOutputs and TotalTaxesWithheld are required. Each must lie within one cent
			// per line of its rounded sum.
			String totalImpuestosRepercutidos = ((Element) totalesFactura.getElementsByTagName("TotalTaxOutputs").item(0)).getFirstChild().getNodeValue();

			if (!esIgual(Double.parseDouble(totalImpuestosRepercutidos), redondeo(sumaImpuestosRepercutidos), nroLineasDetalle)) {
				throw new BoException("TotalImpuestosRepercutidos de la factura n\u00famero " + numFactura + " no coincide con la suma de los importes de las cuotas de los impuestos repercutidos, deber\u00eda ser : " + redondeo(sumaImpuestosRepercutidos));
			}
			
			String totalImpuestosRetenidos = ((Element) totalesFactura.getElementsByTagName("TotalTaxesWithheld").item(0))
					.getFirstChild().getNodeValue();
			
			if (!esIgual(Double.parseDouble(totalImpuestosRetenidos), redondeo(sumaImpuestosRetenidos), nroLineasDetalle)) {
				throw new BoException("TotalImpuestosRetenidos de la factura n\u00famero " + numFactura + " no coincide con la suma de los importes de las cuotas de los impuestos retenidos, deber\u00eda ser :" + redondeo(sumaImpuestosRetenidos));
			}
			
			// InvoiceTotal must equal the before-taxes total plus output taxes minus withheld
			// taxes, exactly after rounding. Example: 960.00 + 201.60 - 144.00 = 1017.60.
			String totalfactura = ((Element) totalesFactura.getElementsByTagName("InvoiceTotal").item(0)).getFirstChild().getNodeValue();
			
			double total = (Double.parseDouble(totalImporteBrutoAntesImpuestos) + Double.parseDouble(totalImpuestosRepercutidos))
					- Double.parseDouble(totalImpuestosRetenidos);
					
			if (Double.compare(Double.parseDouble(totalfactura), redondeo(total)) != 0) {
				throw new BoException("Totalfactura de la factura n\u00famero " + numFactura + " no es igual a TotalImporteBrutoAntesImpuestos + TotalImpuestosRepercutidos - TotalImpuestosRetenidos, deber\u00eda ser : " + redondeo(total));
			}
			
			// Each subsidy's rate applies to InvoiceTotal. The returned sum is subtracted when
			// checking the outstanding amount.
			subvenciones = (Element) totalesFactura.getElementsByTagName("Subsidies").item(0);
			sumaImportesSubvencion = comprobacionNodoSubvenciones(numFactura, totalfactura, subvenciones);
			
			// Inside the container, each descendant ReimbursableExpenses node must hold
			// ReimbursableExpensesAmount. The sum must match TotalReimbursableExpenses exactly
			// whenever that total is present.
			suplidos = (Element) totalesFactura.getElementsByTagName("ReimbursableExpenses").item(0);	
			sumaImportesSuplido = 0;
			
			if (suplidos != null) {
				nodosSuplidos = suplidos.getElementsByTagName("ReimbursableExpenses");
				
				for (int j = 0; j < nodosSuplidos.getLength(); j++) {
					suplido = (Element) nodosSuplidos.item(j);
					
					importeSuplido = ((Element) suplido.getElementsByTagName("ReimbursableExpensesAmount").item(0))
							.getFirstChild().getNodeValue();
		
					sumaImportesSuplido += Double.parseDouble(importeSuplido);
				}
			}
				
			comprobarSuplidos = (Element) totalesFactura.getElementsByTagName("TotalReimbursableExpenses").item(0);
			if (comprobarSuplidos != null) {
				String valorTotalSuplidos = comprobarSuplidos.getFirstChild().getNodeValue();
				if (Double.compare(Double.parseDouble(valorTotalSuplidos), redondeo(sumaImportesSuplido)) != 0) {
					throw new BoException("TotalSuplidos de la factura n\u00famero " + numFactura + " no coincide con la suma de los importes de los suplidos, deberia ser : " + redondeo(sumaImportesSuplido));
				}
			}
				
			// The amount of each PaymentOnAccount is summed. The sum must match
			// TotalPaymentsOnAccount exactly when that total is present, and it is used in the
			// outstanding amount either way.
			anticipos = (Element) totalesFactura.getElementsByTagName("PaymentsOnAccount").item(0);	
			sumaImportesAnticipo = 0;
			
			if (anticipos != null) {
				nodosAnticipos = anticipos.getElementsByTagName("PaymentOnAccount");
				
				for (int j = 0; j < nodosAnticipos.getLength(); j++) {
					anticipo = (Element) nodosAnticipos.item(j);
							
					importeAnticipo = ((Element) anticipo.getElementsByTagName("PaymentOnAccountAmount").item(0))
							.getFirstChild().getNodeValue();
							
					sumaImportesAnticipo += Double.parseDouble(importeAnticipo);
				}
			}
		
			comprobarAnticipos = (Element) totalesFactura.getElementsByTagName("TotalPaymentsOnAccount").item(0);
			
			if (comprobarAnticipos != null) {
				String valorTotalAnticipos = comprobarAnticipos.getFirstChild().getNodeValue();

				if (Double.compare(Double.parseDouble(valorTotalAnticipos), redondeo(sumaImportesAnticipo)) != 0) {
					throw new BoException("TotalAnticipos de la factura n\u00famero " + numFactura + " no coincide con la suma de los importes de los anticipos, deberia ser : " + redondeo(sumaImportesAnticipo));
				}
			}
		
			// TotalOutstandingAmount must equal InvoiceTotal minus the rounded subsidies and
			// payments on account. Example: 1017.60 - (0.00 + 200.00) = 817.60.
			totalAPagarFactura = ((Element) totalesFactura.getElementsByTagName("TotalOutstandingAmount").item(0)).getFirstChild().getNodeValue();
		
			double sumaAPagarFactura = Double.parseDouble(totalfactura) - (redondeo(sumaImportesSubvencion) + redondeo(sumaImportesAnticipo));
			
			if (Double.compare(Double.parseDouble(totalAPagarFactura), redondeo(sumaAPagarFactura)) != 0) {
				throw new BoException("TotalAPagar de la factura n\u00famero " + numFactura + " no es igual a TotalFactura - (Sumatorio de ImporteSubvencion + TotalAnticipos), deber\u00eda ser : " + redondeo(sumaAPagarFactura));
			}
			
			// The guarantee retention rate applies to TotalOutstandingAmount. The returned amount
			// is 0 when AmountsWithheld is absent.
			retencionGarantia = (Element) totalesFactura.getElementsByTagName("AmountsWithheld").item(0);
			valorImporteRetencion = comprobacionNodoRetencionGarantia(numFactura, totalAPagarFactura, retencionGarantia);
			
			totalGastosFinancieros = (Element) totalesFactura.getElementsByTagName("TotalFinancialExpenses").item(0);
			// TotalFinancialExpenses is optional, defaults to 0, and is not cross-checked against
			// anything.
			valorTotalGastosFinancieros = "0";

			if (totalGastosFinancieros != null) {
				valorTotalGastosFinancieros = totalGastosFinancieros.getFirstChild().getNodeValue();
			}
		
			totalAEjecutarFactura = ((Element) totalesFactura.getElementsByTagName("TotalExecutableAmount").item(0))
					.getFirstChild().getNodeValue();
		
			// The executable amount is the outstanding amount minus the retention, plus
			// reimbursable expenses and financial expenses, exact after rounding. Example: 817.60
			// - 40.88 + 15.00 + 0 = 791.72.
			double sumaAEjecutarFactura = (Double.parseDouble(totalAPagarFactura) - valorImporteRetencion) + redondeo(sumaImportesSuplido) + Double.parseDouble(valorTotalGastosFinancieros);
			
			if (Double.compare(Double.parseDouble(totalAEjecutarFactura), redondeo(sumaAEjecutarFactura)) != 0) {
				throw new BoException("TotalAEjecutar de la factura n\u00famero " + numFactura + " no es igual a TotalAPagar - ImporteRetencion + TotalSuplidos + TotalGastosFinancieros, deber\u00eda ser : " + redondeo(sumaAEjecutarFactura));
			}
					
			// Payment details are optional. Each Installment's payment means decides which bank
			// account node is required.
			nl = facturaIndividual.getElementsByTagName("PaymentDetails");
			comprobacionesDatosCobro(nl);
		}
	
		// This second pass adds up the declared per-invoice values, which the first pass has
		// already checked against their own formulas.
		sumaTotalFacturas = 0;
		sumaTotalAPagar = 0;
		sumaTotalAEjecutar = 0;
		
		for (int i = 0; i < nodosFacturas.getLength(); i++) {
			
			facturaIndividual = (Element) nodosFacturas.item(i);
			
			// The tag is matched by its exact name, so InvoiceTotal does not pick up the
			// InvoiceTotals container.
			String totalFacturasInd = ((Element) facturaIndividual.getElementsByTagName("InvoiceTotal").item(0))
					.getFirstChild().getNodeValue();
			
			sumaTotalFacturas = sumaTotalFacturas + Double.parseDouble(totalFacturasInd);
			
			String totalAPagarInd = ((Element) facturaIndividual.getElementsByTagName("TotalOutstandingAmount").item(0))
					.getFirstChild().getNodeValue();
					
			sumaTotalAPagar = sumaTotalAPagar + Double.parseDouble(totalAPagarInd);
			
			String totalAEjecutarInd = ((Element) facturaIndividual.getElementsByTagName("TotalExecutableAmount").item(0))
					.getFirstChild().getNodeValue();
			sumaTotalAEjecutar = sumaTotalAEjecutar + Double.parseDouble(totalAEjecutarInd);
		}
		
		// The batch totals must match the rounded sums exactly, with no per-line tolerance.
		// Example: invoices of 100.10 and 200.20 require TotalAmount 300.30.
		if (Double.compare(Double.parseDouble(importeTotalFacturas), redondeo(sumaTotalFacturas)) != 0) {
			throw new BoException("El importe total de TotalFacturas del lote no coincide con la suma de los importes de cada factura, deberia ser : " + redondeo(sumaTotalFacturas));
		}
		if (Double.compare(Double.parseDouble(importeTotalAPagar), redondeo(sumaTotalAPagar)) != 0) {
			throw new BoException("El importe total de TotalAPagar del lote no coincide con la suma de los importes de cada factura, deberia ser : " + redondeo(sumaTotalAPagar));
		}
		if (Double.compare(Double.parseDouble(importeTotalAEjecutar), redondeo(sumaTotalAEjecutar)) != 0) {
			throw new BoException("El importe total de TotalAEjecutar del lote no coincide con la suma de los importes de cada factura, deberia ser : " + redondeo(sumaTotalAEjecutar));
		}
				
	}

	/**
	 * Only the first PaymentDetails in nl is used. An empty list means there are no payment
	 * details, and nothing is checked.
	 */
	private void comprobacionesDatosCobro(NodeList nl) throws BoException {
		Element datosCobro;
		NodeList nodosVencimiento;
		if (nl.getLength() > 0) {
			datosCobro = (Element) nl.item(0);
			nodosVencimiento = datosCobro.getElementsByTagName("Installment");
			for (int j=0; j < nodosVencimiento.getLength(); j++) {
				formaPagoTransferenciaODomiciliado((Element) nodosVencimiento.item(j));
			}
		}
	}

	/**
	 * Payment means 04 requires AccountToBeCredited, and 02 requires AccountToBeDebited. Any
	 * BranchInSpainAddress under that account must be ESP. Other codes pass without checks.
	 */
	private void formaPagoTransferenciaODomiciliado(Element vencimiento) throws BoException {
		String formaPago = ((Element) vencimiento.getElementsByTagName("PaymentMeans").item(0)).getFirstChild().getNodeValue();
		NodeList nl;
		Element cuentaAbono;
		Element cuentaCargo;
		if ("04".equals(formaPago)) {
			nl = vencimiento.getElementsByTagName("AccountToBeCredited");
			if (nl.getLength() == 0) {
				throw new BoException("La forma de pago es 'Transferencia' pero no existe CuentaAbono");
			} else {
				cuentaAbono = (Element) nl.item(0);
				Element direccionOficinaNacional = (Element) cuentaAbono.getElementsByTagName("BranchInSpainAddress").item(0);
				direccionNacionalEs(direccionOficinaNacional);
			}
		} else if ("02".equals(formaPago)) {
			nl = vencimiento.getElementsByTagName("AccountToBeDebited");
			if (nl.getLength() == 0) {
				throw new BoException("La forma de pago es 'Recibo domiciliado' pero no existe CuentaCargo");
			} else {
				cuentaCargo = (Element) nl.item(0);
				Element direccionOficinaNacional = (Element) cuentaCargo.getElementsByTagName("BranchInSpainAddress").item(0);
				direccionNacionalEs(direccionOficinaNacional);
			}
		}
	}
		
	/**
	 * Returns the declared WithholdingAmount, or 0 when retencionGarantia is null. When
	 * WithholdingRate is present, the amount must equal TotalOutstandingAmount times the rate over
	 * 100, one cent below allowed. Example: 817.60 at 5 gives 40.88, so 40.88 or 40.87 pass.
	 */
	private double comprobacionNodoRetencionGarantia(String numFactura, String totalAPagarFactura,
			Element retencionGarantia) throws BoException {
		
		Element porcentajeRetencion;
		String importeRetencion;
		String razonRetencion;
		double valorImporteRetencion = 0;

		double resultado;
		if (retencionGarantia != null) {
			porcentajeRetencion = (Element) retencionGarantia.getElementsByTagName("WithholdingRate").item(0);
			importeRetencion = ((Element) retencionGarantia.getElementsByTagName("WithholdingAmount").item(0))
					.getFirstChild().getNodeValue();
			String valorPorcentajeRetencion = "";
			if (porcentajeRetencion != null) {
				valorPorcentajeRetencion = porcentajeRetencion.getFirstChild().getNodeValue();
				resultado = (Double.parseDouble(totalAPagarFactura) * Double.parseDouble(valorPorcentajeRetencion)) / 100;
				if (!esIgual(Double.parseDouble(importeRetencion), redondeo(resultado))) {
					razonRetencion = "";
					Element elementRazonRetencion = (Element) retencionGarantia.getElementsByTagName("WithholdingReason").item(0);
					if (elementRazonRetencion != null) {
						razonRetencion = elementRazonRetencion.getFirstChild().getNodeValue();
					}
					throw new BoException("El importe de la retencion '" + razonRetencion + "' de la factura n\u00famero " + numFactura + " no coincide con el porcentaje de la retencion aplicado sobre el importe total a pagar, deber\u00eda ser : " + redondeo(resultado));
				}
			}
			valorImporteRetencion = Double.parseDouble(importeRetencion);
		}
		return valorImporteRetencion;
	}
	
	/**
	 * Sums every SubsidyAmount and returns 0 when Subsidies is absent. When SubsidyRate is
	 * present, the amount must equal InvoiceTotal times the rate over 100, and the declared value
	 * may be one cent below. SubsidyDescription only feeds the message.
	 */
	private double comprobacionNodoSubvenciones(String numFactura, String totalfactura, Element subvenciones)
			throws BoException {
		
		NodeList nodosSubvenciones;
		Element subvencion;
		String importeSubvencion;
		Element porcentajeSubvencion;
		String valorPorcentajeSubvencion;
		double resultado;
		String razonSubvencion;
		double sumaImportesSubvencion = 0;
		if (subvenciones != null) {
			
			nodosSubvenciones = subvenciones.getElementsByTagName("Subsidy");
			
			for (int j = 0; j < nodosSubvenciones.getLength(); j++) {
				subvencion = (Element) nodosSubvenciones.item(j);
				
				importeSubvencion = ((Element) subvencion.getElementsByTagName("SubsidyAmount").item(0)).getFirstChild()
						.getNodeValue();
				
				porcentajeSubvencion = (Element) subvencion.getElementsByTagName("SubsidyRate").item(0);
				valorPorcentajeSubvencion = "";
				
				if (porcentajeSubvencion != null) {
					valorPorcentajeSubvencion = porcentajeSubvencion.getFirstChild().getNodeValue();
					resultado = (Double.parseDouble(totalfactura) * Double.parseDouble(valorPorcentajeSubvencion)) / 100;
					if (!esIgual(Double.parseDouble(importeSubvencion), redondeo(resultado))) {
						razonSubvencion = "";
						Element elementRazonSubvencion = (Element) subvencion.getElementsByTagName("SubsidyDescription")
								.item(0);
						if (elementRazonSubvencion != null) {
							razonSubvencion = elementRazonSubvencion.getFirstChild().getNodeValue();
						}
						throw new BoException("El importe de la subvencion '" + razonSubvencion + "' de la factura n\u00famero " + numFactura + "" +
											" no coincide con el porcentaje de la subvencion aplicado sobre el importe total de la factura, deber\u00eda ser : " + redondeo(resultado));
					}
				}
				sumaImportesSubvencion += Double.parseDouble(importeSubvencion);
			}
		}
		return sumaImportesSubvencion;
	}

	/**
	 * Sums every general ChargeAmount and returns 0 when the node is absent. A ChargeRate, when
	 * present, applies to the rounded line gross sum, and both sides are rounded before esIgual.
	 * Charges without a rate are summed unchecked.
	 */
	private double comprobacionNodoRecargosGenerales(String numFactura, double sumaImporteBruto,
			Element recargosGenerales) throws BoException {
		Element cargo;
		String importeCargo;
		Element porcentajeCargo;
		String valorPorcentajeCargo;
		double resultado;
		String razonCargo;
		double sumaImportesCargo = 0;

		NodeList nodosRecargos;

		if (recargosGenerales != null) {
			nodosRecargos = recargosGenerales.getElementsByTagName("Charge");
			for (int k = 0; k < nodosRecargos.getLength(); k++) {
				cargo = (Element) nodosRecargos.item(k);
				importeCargo = ((Element) cargo.getElementsByTagName("ChargeAmount").item(0)).getFirstChild()
						.getNodeValue();
				porcentajeCargo = (Element) cargo.getElementsByTagName("ChargeRate").item(0);
				valorPorcentajeCargo = "";
				if (porcentajeCargo != null) {
					valorPorcentajeCargo = porcentajeCargo.getFirstChild().getNodeValue();
					resultado = redondeo(sumaImporteBruto) * Double.parseDouble(valorPorcentajeCargo) / 100;
					if (!esIgual(redondeo(Double.parseDouble(importeCargo)), redondeo(resultado))) {
						razonCargo = "";
						Element elementRazonCargo = (Element) cargo.getElementsByTagName("ChargeReason").item(0);
						if (elementRazonCargo != null) {
							razonCargo = elementRazonCargo.getFirstChild().getNodeValue();
						}
						throw new BoException("El importe del recargo '" + razonCargo + "' de la factura n\u00famero " + numFactura +
											" no coincide con el porcentaje de recargo aplicado sobre el importe bruto total, deber\u00eda ser : " + redondeo(resultado));
					}
				}
	
				sumaImportesCargo += Double.parseDouble(importeCargo);
			}
		}
		return sumaImportesCargo;
	}

	/**
	 * Mirrors the general charges check for Discount nodes. Example: a line gross sum of 1000.004
	 * rounds to 1000.00, so DiscountRate 5 expects 50.00, and 49.99 also passes.
	 */
	private double comprobacionesNodoDescuentosGenerales(String numFactura, double sumaImporteBruto,
			Element descuentosGenerales) throws BoException {

		Element descuento;
		String importeDescuento;
		Element porcentajeDescuento;
		String valorPorcentajeDescuento;
		double resultado;
		String razonDescuento;
		double sumaImportesDescuento = 0;
		NodeList nodosDescuentos;

		if (descuentosGenerales != null) {
			nodosDescuentos = descuentosGenerales.getElementsByTagName("Discount");
			for (int k = 0; k < nodosDescuentos.getLength(); k++) {
				descuento = (Element) nodosDescuentos.item(k);
				importeDescuento = ((Element) descuento.getElementsByTagName("DiscountAmount").item(0)).getFirstChild()
						.getNodeValue();
				porcentajeDescuento = (Element) descuento.getElementsByTagName("DiscountRate").item(0);
				valorPorcentajeDescuento = "";
				if (porcentajeDescuento != null) {
					valorPorcentajeDescuento = porcentajeDescuento.getFirstChild().getNodeValue();
					resultado = redondeo(sumaImporteBruto) * Double.parseDouble(valorPorcentajeDescuento) / 100;
					if (!esIgual(redondeo(Double.parseDouble(importeDescuento)), redondeo(resultado))) {
						razonDescuento = "";
						Element elementRazonDescuento = (Element) descuento.getElementsByTagName("DiscountReason").item(0);
						if (elementRazonDescuento != null) {
							razonDescuento = elementRazonDescuento.getFirstChild().getNodeValue();
						}
						throw new BoException("El importe del descuento '" + razonDescuento + "' de la factura n\u00famero " + numFactura +
												" no coincide con el porcentaje de descuento aplicado sobre el importe bruto total, deber\u00eda ser : " + redondeo(resultado));
					}
				}
				sumaImportesDescuento += Double.parseDouble(importeDescuento);
			}
		}
		return sumaImportesDescuento;
	}

	/**
	 * Checks presence only: a special base needs a special quota, and a surcharge rate needs a
	 * surcharge quota. The values themselves are checked by the rate helpers.
	 */
	private void compruebaBIEspecialYRegargoEquivalencia(String numFactura, Element baseImponibleEspecial,
			Element recargoEquivalencia, Element cuotaEspecial, Element cuotaRecargoEquivalencia, String tipoImpuesto)
			throws BoException {

		if (baseImponibleEspecial != null) {
			if (cuotaEspecial == null) {
				throw new BoException("La cuota especial de ImpuestosRepercutidos del tipo de impuesto " + tipoImpuesto +
									" de la factura n\u00famero " + numFactura + " es obligatoria, ya que existe una base imponible especial");
			}
		}
		if (recargoEquivalencia != null) {
			if (cuotaRecargoEquivalencia == null) {
				throw new BoException("La cuota del recargo de equivalencia de ImpuestosRepercutidos del tipo de impuesto " + tipoImpuesto +
									" de la factura n\u00famero " + numFactura + " es obligatoria, ya que existe un recargo de equivalencia");
			}
		}
	}
	
	/**
	 * For each withheld Tax, reads the base, quota and rate, requires euro equivalents for non-EUR
	 * invoices, then hands the rate check and the accumulation to
	 * compruebaCuotaPorcentajeBIYSumaImportes. valid passes 0 in, and the updated total comes
	 * back.
	 */
	private double procesaImpuestosRetenidos(String moneda, String numFactura, double sumaImpuestosRetenidos,
			NodeList nodosImpuestosRetenidos) throws BoException {
		
		Element baseImponible;
		Element cuota;
		Element impuestoRetenido;

		String importeBaseImponible;
		String importeCuota;
		Element porcentajeImpuesto;
		String valorPorcentajeImpuesto;

		String tipoImpuesto;

		for (int j = 0; j < nodosImpuestosRetenidos.getLength(); j++) {

			impuestoRetenido = (Element) nodosImpuestosRetenidos.item(j);
			baseImponible = (Element) impuestoRetenido.getElementsByTagName("TaxableBase").item(0);
			cuota = (Element) impuestoRetenido.getElementsByTagName("TaxAmount").item(0);

			importeBaseImponible = null;
			importeCuota = null;
			porcentajeImpuesto = (Element) impuestoRetenido.getElementsByTagName("TaxRate").item(0);
			valorPorcentajeImpuesto = null;
			
			if (porcentajeImpuesto != null) {
				valorPorcentajeImpuesto = porcentajeImpuesto.getFirstChild().getNodeValue();
			}
				
			if (baseImponible != null) {
				importeBaseImponible = ((Element) baseImponible.getElementsByTagName(TOTAL_AMOUNT).item(0))
						.getFirstChild().getNodeValue();
			}
			
			if (cuota != null) {
				importeCuota = ((Element) cuota.getElementsByTagName(TOTAL_AMOUNT).item(0)).getFirstChild()
						.getNodeValue();
			}
			
			if (!"EUR".equals(moneda)) {
				compruebaMonedaNoEsEuro(baseImponible, cuota);
			}
			
			// TaxTypeCode is required on each withheld tax, even though it is used only in the
			// message.
			tipoImpuesto = ((Element) impuestoRetenido.getElementsByTagName("TaxTypeCode").item(0)).getFirstChild().getNodeValue();
					
			sumaImpuestosRetenidos = compruebaCuotaPorcentajeBIYSumaImportes(numFactura, cuota, sumaImpuestosRetenidos,
					importeBaseImponible, importeCuota, valorPorcentajeImpuesto, tipoImpuesto);
		}
		return sumaImpuestosRetenidos;
	}

	/**
	 * A quota is added to the sum whenever its node is present. It is recomputed only when the
	 * base and rate are present too. Example: base 1000.00 at 15 gives 150.00, so 150.00 or 149.99
	 * pass.
	 */
	private double compruebaCuotaPorcentajeBIYSumaImportes(String numFactura, Element cuota,
			double sumaImpuestosRetenidos, String importeBaseImponible, String importeCuota,
			String valorPorcentajeImpuesto, String tipoImpuesto) throws BoException {

		double resultado = 0;
		if (cuota != null) {
			if (importeBaseImponible != null) {
				if(valorPorcentajeImpuesto != null) {
					resultado = (Double.parseDouble(importeBaseImponible) * Double.parseDouble(valorPorcentajeImpuesto)) / 100;
					if (!esIgual(Double.parseDouble(importeCuota), redondeo(resultado))) {
						throw new BoException("La cuota de ImpuestosRetenidos del tipo de impuesto " + tipoImpuesto + " y porcentaje " + 
												valorPorcentajeImpuesto + "% de la factura n\u00famero " + numFactura + 
												NO_CORRESPONDE + redondeo(resultado));
					}
				}
			}
			sumaImpuestosRetenidos += Double.parseDouble(importeCuota);
		}
		return sumaImpuestosRetenidos;
	}
	
	/**
	 * importeCuota already holds the special quota amount when a special base exists, so this one
	 * branch covers both kinds. The surcharge quota is added only when its node exists, and a tax
	 * with neither quota adds nothing.
	 */
	private double sumaTotalImportesCuotas(Element cuota, Element cuotaEspecial, Element cuotaRecargoEquivalencia,
			double sumaImpuestosRepercutidos, String importeCuota, String importeCuotaRecargoEquivalencia) {
		if ((cuotaEspecial != null) || (cuota != null)) {
			if (cuotaRecargoEquivalencia != null) {
				sumaImpuestosRepercutidos += Double.parseDouble(importeCuota)
						+ Double.parseDouble(importeCuotaRecargoEquivalencia);
			} else {
				sumaImpuestosRepercutidos += Double.parseDouble(importeCuota);
			}
		}
		return sumaImpuestosRepercutidos;
	}

	/**
	 * Runs only when a surcharge quota, a base amount and a surcharge value all exist. Example:
	 * base 100.00 at 5.2 gives 5.20, so 5.20 or 5.19 pass.
	 */
	private void comprobamosCuotaRecargoEquivalentePorcentajeBI(String numFactura, Element cuotaRecargoEquivalencia,
			String tipoImpuesto, String importeBaseImponible, String importeCuotaRecargoEquivalencia,
			String valorRecargoEquivalencia, String valorPorcentajeImpuesto) throws BoException {
		
		double resultado;
		
		if (cuotaRecargoEquivalencia != null) {
			if (importeBaseImponible != null) {
				if (valorRecargoEquivalencia != null) {
					resultado = (Double.parseDouble(importeBaseImponible) * Double.parseDouble(valorRecargoEquivalencia)) / 100;
					if (!esIgual(Double.parseDouble(importeCuotaRecargoEquivalencia), redondeo(resultado))) {
						throw new BoException("La cuota del recargo equivalente de ImpuestosRepercutidos del tipo de impuesto " +
											tipoImpuesto + ", porcentaje " + valorPorcentajeImpuesto + "% y recargo de equivalencia " + 
											valorRecargoEquivalencia + " de la factura n\u00famero " + numFactura + 
											NO_CORRESPONDE + redondeo(resultado));
					}
				}
			}
		}
	}

	/**
	 * Runs whenever either quota exists and then parses both the base amount and TaxRate, so both
	 * must be present in that case; Double.parseDouble throws NullPointerException on a null
	 * string. Example: base 250.00 at 10 gives 25.00.
	 */
	private void comprobamosCuotaAplicadaPorcentajeBI(String numFactura, Element cuota, Element cuotaEspecial,
			String tipoImpuesto, String importeBaseImponible, String importeCuota, String valorRecargoEquivalencia,
			String valorPorcentajeImpuesto) throws BoException {
		double resultado;
		if ((cuotaEspecial != null) || (cuota != null)) {
			resultado = (Double.parseDouble(importeBaseImponible) * Double.parseDouble(valorPorcentajeImpuesto)) / 100;
			if (!esIgual(Double.parseDouble(importeCuota), redondeo(resultado))) {
				throw new BoException("La cuota de ImpuestosRepercutidos del tipo de impuesto " + tipoImpuesto +
									", porcentaje " + valorPorcentajeImpuesto + "% y recargo de equivalencia " + valorRecargoEquivalencia +
									" de la factura n\u00famero " + numFactura + NO_CORRESPONDE + redondeo(resultado));
			}
		}
	}
	
	/**
	 * Called only for non-EUR invoices. With a special base, the special base and special quota
	 * need EquivalentInEuros. Otherwise the ordinary base and quota need it, each only if present,
	 * and a surcharge quota needs it in both cases.
	 */
	private void comprobacionesMonedaEur(Element baseImponible, Element baseImponibleEspecial, Element cuota,
			Element cuotaEspecial, Element cuotaRecargoEquivalencia) throws BoException {
		NodeList nl;

		if (baseImponibleEspecial != null) {
			nl = baseImponibleEspecial.getElementsByTagName(EQUIVALENT_IN_EUROS);
			compruebaEquivalenciaEurosImpuestoRepercutido(nl);
			// cuotaEspecial cannot be null here, because compruebaBIEspecialYRegargoEquivalencia
			// has already required it alongside the special base.
			nl = cuotaEspecial.getElementsByTagName(EQUIVALENT_IN_EUROS);
			if (nl.getLength() == 0) {
				throw new BoException("La moneda de la factura no es EURO y no se ha indicado la equivalencia en euros para la cuota especial de ImpuestosRepercutidos");
			}
		} else {
			if (baseImponible != null) {
				nl = baseImponible.getElementsByTagName(EQUIVALENT_IN_EUROS);
				compruebaEquivalenciaEurosBaseImponible(nl);
			}
			if (cuota != null) {
				nl = cuota.getElementsByTagName(EQUIVALENT_IN_EUROS);
				compruebaEquivalenciaEurosCuota(nl);
			}
		}
		if (cuotaRecargoEquivalencia != null) {
			nl = cuotaRecargoEquivalencia.getElementsByTagName(EQUIVALENT_IN_EUROS);
			if (nl.getLength() == 0) {
				throw new BoException("La moneda de la factura no es EURO y no se ha indicado la equivalencia en euros para la cuota del recargo de equivalencia de ImpuestosRepercutidos");
			}
		}
	}

	/**
	 * Throws when this tax's special-base presence differs from the flag. Otherwise it returns the
	 * flag unchanged, so invoice-level taxes never switch it on.
	 */
	private boolean compruebaBaseImponibleEspecial(boolean existeBaseEspecial, String numFactura,
			Element baseImponibleEspecial) throws BoException {
		if (baseImponibleEspecial == null) {
			if (existeBaseEspecial) {
				throw new BoException("La base imponible especial de ImpuestosRepercutidos es obligatoria en todas las l\u00edneas en la factura n\u00famero " +
									numFactura + " al haberse encontrado al menos una");
			}
		} else {
			if (!existeBaseEspecial) {
				throw new BoException("La base imponible especial de ImpuestosRepercutidos es obligatoria en todas las l\u00edneas en la factura n\u00famero " +
						numFactura + " al haberse encontrado al menos una");
			} else {
				existeBaseEspecial = true;
			}
		}
		return existeBaseEspecial;
	}

	/**
	 * Line-level counterpart of comprobacionesMonedaEur. A special base replaces the ordinary
	 * base, the quota is checked in either case, and nothing happens for EUR.
	 */
	private void compruebaExistenDatosContravalor(String moneda, Element baseImponibleDetalle,
			Element baseImponibleDetalleEspecial, Element cuotaDetalle) throws BoException {

		NodeList nl;
		
		if (!"EUR".equals(moneda)) {
			if (baseImponibleDetalleEspecial != null) {
				nl = baseImponibleDetalleEspecial.getElementsByTagName(EQUIVALENT_IN_EUROS);
				compruebaEquivalenciaEurosImpuestoRepercutido(nl);

			} else {
				if (baseImponibleDetalle != null) {
					nl = baseImponibleDetalle.getElementsByTagName(EQUIVALENT_IN_EUROS);
					compruebaEquivalenciaEurosBaseImponible(nl);
				}
			}
			if (cuotaDetalle != null) {
				nl = cuotaDetalle.getElementsByTagName(EQUIVALENT_IN_EUROS);
				compruebaEquivalenciaEurosCuota(nl);
			}
		}
	}

	/**
	 * These three helpers each throw when the EquivalentInEuros list is empty. They differ only in
	 * the message naming the amount that lacks it.
	 */
	private void compruebaEquivalenciaEurosImpuestoRepercutido(NodeList nl) throws BoException {
		if (nl.getLength() == 0) {
			throw new BoException("La moneda de la factura no es EURO y no se ha indicado la equivalencia en euros para la base imponible especial de ImpuestosRepercutidos");
		}
	}

	private void compruebaEquivalenciaEurosCuota(NodeList nl) throws BoException {
		if (nl.getLength() == 0) {
			throw new BoException("La moneda de la factura no es EURO y no se ha indicado la equivalencia en euros para la cuota de ImpuestosRepercutidos");
		}
	}

	private void compruebaEquivalenciaEurosBaseImponible(NodeList nl) throws BoException {
		if (nl.getLength() == 0) {
			throw new BoException("La moneda de la factura no es EURO y no se ha indicado la equivalencia en euros para la base imponible de ImpuestosRepercutidos");
		}
	}

	/**
	 * Line-level presence rule: a surcharge rate needs its surcharge quota. The description is
	 * included so the message identifies the line.
	 */
	private void compruebaSiExisteRecargoEquivalencia(String numFactura, String descripcion,
			Element recargoEquivalenciaDetalle, Element cuotaRecargoEquivalenciaDetalle, String tipoImpuestoDetalle)
			throws BoException {

		if (recargoEquivalenciaDetalle != null) {
			if (cuotaRecargoEquivalenciaDetalle == null) {
				throw new BoException("La cuota del recargo de equivalencia de ImpuestosRepercutidos del tipo de impuesto " + tipoImpuestoDetalle
									+ " del detalle '" + descripcion + "' de la factura n\u00famero " + numFactura + " es obligatoria, ya que existe un recargo de equivalencia");
			}
		}
	}

	private boolean existeBaseEspecial(boolean existeBaseEspecial, String numFactura,
			Element baseImponibleDetalleEspecial, int k) throws BoException {
		if (baseImponibleDetalleEspecial == null) {
			if (existeBaseEspecial) {
				throw new BoException("La base imponible especial de ImpuestosRepercutidos es obligatoria en todas las l\u00edneas en la factura n\u00famero " + numFactura + " al haberse encontrado al menos una");
			}
		} else {
			if (k > 0) {
				if (!existeBaseEspecial) {
					throw new BoException("La base imponible especial de ImpuestosRepercutidos es obligatoria en todas las l\u00edneas en la factura n\u00famero " + numFactura + " al haberse encontrado al menos una");
				}
			}
			existeBaseEspecial = true;
		}
		return existeBaseEspecial;
	}

	/**
	 * Checks only the first withheld-tax group of a line, and only for euro equivalents when the
	 * invoice currency is not EUR.
	 */
	private void procesarImpuestosRetenidos(String moneda, NodeList nl) throws BoException {
		NodeList nodosImpuestosRetenidosDetalle;
		Element impuestosRetenidosDetalle;
		Element impuestoRetenido;
		Element baseImponibleDetalle;
		Element cuotaDetalle;
		impuestosRetenidosDetalle = (Element) nl.item(0);
		nodosImpuestosRetenidosDetalle = impuestosRetenidosDetalle.getElementsByTagName("Tax");

		for (int k = 0; k < nodosImpuestosRetenidosDetalle.getLength(); k++) {
			impuestoRetenido = (Element) nodosImpuestosRetenidosDetalle.item(k);
			baseImponibleDetalle = (Element) impuestoRetenido.getElementsByTagName("TaxableBase").item(0);
			cuotaDetalle = (Element) impuestoRetenido.getElementsByTagName("TaxAmount").item(0);
			if (!"EUR".equals(moneda)) {
				compruebaMonedaNoEsEuro(baseImponibleDetalle, cuotaDetalle);
			}
		}
	}

	/**
	 * Shared by line-level and invoice-level withheld taxes. A base or quota node that is absent
	 * is skipped rather than reported.
	 */
	private void compruebaMonedaNoEsEuro(Element baseImponibleDetalle, Element cuotaDetalle) throws BoException {
		NodeList nl;
		if (baseImponibleDetalle != null) {
			nl = baseImponibleDetalle.getElementsByTagName(EQUIVALENT_IN_EUROS);
			if (nl.getLength() == 0) {
				throw new BoException("La moneda de la factura no es EURO y no se ha indicado la equivalencia en euros para la base imponible de ImpuestosRetenidos");
			}
		}
		if (cuotaDetalle != null) {
			nl = cuotaDetalle.getElementsByTagName(EQUIVALENT_IN_EUROS);
			if (nl.getLength() == 0) {
				throw new BoException("La moneda de la factura no es EURO y no se ha indicado la equivalencia en euros para la cuota de ImpuestosRetenidos");
			}
		}
	}

	/**
	 * Each ChargeRate applies to the line's TotalCost, and both sides are rounded before esIgual.
	 * Example: TotalCost 200.00 at 10 expects 20.00, and 19.99 also passes. Returns lineaRecargos
	 * plus every ChargeAmount, including charges without a rate.
	 */
	private double comprobamosLineRecargos(String numFactura, String descripcion, String costeTotal, Element cargos,
			double lineaRecargos) throws BoException {
		Element cargo;
		String importeCargo;
		Element porcentajeCargo;
		String valorPorcentajeCargo;
		double sumaImporteCargo;
		String razonCargo;
		NodeList nodosCargos;
		nodosCargos = cargos.getElementsByTagName("Charge");
		for (int k = 0; k < nodosCargos.getLength(); k++) {
			cargo = (Element) nodosCargos.item(k);
			importeCargo = ((Element) cargo.getElementsByTagName("ChargeAmount").item(0)).getFirstChild().getNodeValue();
			porcentajeCargo = (Element) cargo.getElementsByTagName("ChargeRate").item(0);
			valorPorcentajeCargo = "";
			if (porcentajeCargo != null) {
				valorPorcentajeCargo = porcentajeCargo.getFirstChild().getNodeValue();
				sumaImporteCargo = (Double.parseDouble(costeTotal) * Double.parseDouble(valorPorcentajeCargo)) / 100;
				if (!esIgual(redondeo(Double.parseDouble(importeCargo)), redondeo(sumaImporteCargo))) {
					razonCargo = "";
					Element elementRazonCargo = (Element) cargo.getElementsByTagName("ChargeReason").item(0);
					if (elementRazonCargo != null) {
						razonCargo = elementRazonCargo.getFirstChild().getNodeValue();
					}
					throw new BoException("El importe del recargo '" + razonCargo + "' del detalle '" + descripcion
										+ "' de la factura n\u00famero " + numFactura + " no coincide con el porcentaje del cargo aplicado sobre el coste total, deber\u00eda ser : " + redondeo(sumaImporteCargo));
				}
			}
			lineaRecargos += Double.parseDouble(importeCargo);
		}
		return lineaRecargos;
	}

	/**
	 * Same rule for line discounts. Example: TotalCost 80.00 with DiscountRate 12.5 expects 10.00,
	 * so DiscountAmount 10.00 or 9.99 pass. Every DiscountAmount is added to the returned total.
	 */
	private double comprobamosImporteLineaDescuentos(String numFactura, String descripcion, String costeTotal, Element descuentos,
			double lineaDescuentos) throws BoException {
		Element descuento;
		String importeDescuento;
		Element porcentajeDescuento;
		String valorPorcentajeDescuento;
		double sumaImporteDescuento;
		String razonDescuento;
		NodeList nodosDescuentos;
		nodosDescuentos = descuentos.getElementsByTagName("Discount");
		for (int k = 0; k < nodosDescuentos.getLength(); k++) {
			descuento = (Element) nodosDescuentos.item(k);
			importeDescuento = ((Element) descuento.getElementsByTagName("DiscountAmount").item(0)).getFirstChild()
					.getNodeValue();
			porcentajeDescuento = (Element) descuento.getElementsByTagName("DiscountRate").item(0);
			valorPorcentajeDescuento = "";
			if (porcentajeDescuento != null) {
				valorPorcentajeDescuento = porcentajeDescuento.getFirstChild().getNodeValue();
				sumaImporteDescuento = (Double.parseDouble(costeTotal) * Double.parseDouble(valorPorcentajeDescuento)) / 100;
				if (!esIgual(redondeo(Double.parseDouble(importeDescuento)), redondeo(sumaImporteDescuento))) {
					razonDescuento = "";
					Element elementRazonDescuento = (Element) descuento.getElementsByTagName("DiscountReason").item(0);
					if (elementRazonDescuento != null) {
						razonDescuento = elementRazonDescuento.getFirstChild().getNodeValue();
					}
					throw new BoException("El importe del descuento '" + razonDescuento + "' del detalle '" + descripcion
									+ "' de la factura n\u00famero " + numFactura + " no coincide con el porcentaje de descuento aplicado sobre el coste total, deber\u00eda ser : " + redondeo(sumaImporteDescuento));
				}
			}
			lineaDescuentos += Double.parseDouble(importeDescuento);
		}
		return lineaDescuentos;
	}

	/**
	 * Uses the first Corrective node. CorrectionMethod and CorrectionMethodDescription are both
	 * required and must form one of the four accepted code and description pairs.
	 */
	private void comprobamosCodigoElegidoCriterioRectificar(NodeList nl) throws BoException {
		Element rectificativa;
		String criterioRectificacion;
		String descripcionCriterioRectificacion;
		rectificativa = (Element) nl.item(0);
		criterioRectificacion = ((Element) rectificativa.getElementsByTagName("CorrectionMethod").item(0)).getFirstChild().getNodeValue();
		descripcionCriterioRectificacion = ((Element) rectificativa.getElementsByTagName("CorrectionMethodDescription").item(0)).getFirstChild().getNodeValue();
		// Each helper is true when the pair matches neither of its two codes, so the exception is
		// thrown only when all four pairs fail. Example: code 02 carrying the 01 description fails
		// every pair and throws.
		if (criterioRectNot12(criterioRectificacion, descripcionCriterioRectificacion) && criterioRectNot34(criterioRectificacion, descripcionCriterioRectificacion)) {
			throw new BoException("En el nodo Rectificativa la descripci\u00f3n del criterio no se corresponde con el c\u00f3digo num\u00e9rico seleccionado");
		}
	}

	/**
	 * Third-party legal-entity rule: LegalEntity must exist, and any AddressInSpain under it must
	 * be ESP.
	 */
	private void compruebaTipoPersonaJ(Element tercero) throws BoException {
		Element personaJuridica;
		NodeList nl;
		nl = tercero.getElementsByTagName(LEGAL_ENTITY);
		if (nl.getLength() == 0) {
			throw new BoException(TIPO_PRS_EXPC);
		}
		personaJuridica = (Element) nl.item(0);
		Element direccionNacional = (Element) personaJuridica.getElementsByTagName(ADDRESS_IN_SPAIN).item(0);
		direccionNacionalEs(direccionNacional);
	}

	/**
	 * Same payment-means rules as formaPagoTransferenciaODomiciliado, applied to the factoring
	 * assignment installments. It takes the list and an index, and its messages name the assignee.
	 */
	private void compruebaFormaPago(NodeList nodosVencimiento, int j) throws BoException {
		Element vencimiento = (Element) nodosVencimiento.item(j);
		String formaPago = ((Element) vencimiento.getElementsByTagName("PaymentMeans").item(0)).getFirstChild().getNodeValue();
		NodeList nl;
		Element cuentaAbono;
		Element cuentaCargo;
		if ("04".equals(formaPago)) {
			nl = vencimiento.getElementsByTagName("AccountToBeCredited");
			if (nl.getLength() == 0) {
				throw new BoException("La forma de pago del Cesionario es 'Transferencia' pero no existe CuentaAbono");
			} else {
				cuentaAbono = (Element) nl.item(0);
				Element direccionOficinaNacional = (Element) cuentaAbono.getElementsByTagName("BranchInSpainAddress").item(0);
				direccionNacionalEs(direccionOficinaNacional);
			}
		} else if ("02".equals(formaPago)) {
			nl = vencimiento.getElementsByTagName("AccountToBeDebited");
			if (nl.getLength() == 0) {
				throw new BoException("La forma de pago del Cesionario es 'Recibo domiciliado' pero no existe CuentaCargo");
			} else {
				cuentaCargo = (Element) nl.item(0);
				Element direccionOficinaNacional = (Element) cuentaCargo.getElementsByTagName("BranchInSpainAddress").item(0);
				direccionNacionalEs(direccionOficinaNacional);
			}
		}
	}

	/**
	 * Third-party individual rule: Individual must exist, and any AddressInSpain under it must be
	 * ESP.
	 */
	private void compruebaTipoPersonaF(Element tercero) throws BoException {
		Element personaFisica;
		NodeList nl;
		nl = tercero.getElementsByTagName(INDIVIDUAL);
		if (nl.getLength() == 0) {
			throw new BoException("Si TipoPersona de Tercero es F debe venir el nodo PersonaFisica");
		}
		personaFisica = (Element) nl.item(0);
		Element direccionNacional = (Element) personaFisica.getElementsByTagName(ADDRESS_IN_SPAIN).item(0);
		direccionNacionalEs(direccionNacional);
	}

	/**
	 * A null address passes, so callers can pass optional nodes straight in. When present,
	 * CountryCode is required and must equal ESP exactly.
	 */
	private void direccionNacionalEs(Element direccionNacional) throws BoException {
		if (direccionNacional != null) {
			String codigoPais = ((Element) direccionNacional.getElementsByTagName(COUNTRY_CODE).item(0)).getFirstChild().getNodeValue();
			if (!ESP.equals(codigoPais)) {
				throw new BoException(COD_PAIS_EXCP);
			}
		}
	}
	
	/**
	 * True unless the pair is code 03 with its description, or code 04 with its description. Both
	 * the code and the text must match exactly.
	 */
	private boolean criterioRectNot34(String criterioRectificacion, String descripcionCriterioRectificacion) {
		return (!"03".equals(criterioRectificacion)
				|| !"Rectificaci\u00f3n por descuento por volumen de operaciones durante un periodo".equals(descripcionCriterioRectificacion)) 
				&& (!"04".equals(criterioRectificacion) || !"Autorizadas por la Agencia Tributaria".equals(descripcionCriterioRectificacion));
	}

	/**
	 * True unless the pair is code 01 with its description, or code 02 with its description.
	 */
	private boolean criterioRectNot12(String criterioRectificacion, String descripcionCriterioRectificacion) {
		return (!"01".equals(criterioRectificacion) || !"Rectificaci\u00f3n \u00edntegra".equals(descripcionCriterioRectificacion))
				&& (!"02".equals(criterioRectificacion) || !"Rectificaci\u00f3n por diferencias".equals(descripcionCriterioRectificacion));
	}
	
	/**
	 * One-sided tolerance: true when valor1 equals valor2 exactly, or equals valor2 minus one cent
	 * after rounding. Example: valor2 21.00 accepts 21.00 and 20.99 but not 21.01. Double.compare
	 * is exact, so a valor1 with more than two decimals passes only if it equals one of those two
	 * values.
	 */
	private boolean esIgual(double valor1, double valor2) {
		double limiteInferior;
		boolean ok = false;
		limiteInferior = redondeo(valor2 - 0.01);

		if (Double.compare(valor1, valor2) == 0) {
			ok = true;
		} else if (Double.compare(valor1, limiteInferior) == 0) {
			ok = true;
		}
		return ok;
	}

	/**
	 * Symmetric tolerance of one cent per line: true when valor1 lies within valor2 ± 0.01 ×
	 * nroLineas, with both bounds rounded to cents. Example: valor2 100.00 with 3 lines accepts
	 * 99.97 through 100.03. With nroLineas 0, both bounds equal the rounded valor2.
	 */
	private boolean esIgual(double valor1, double valor2, int nroLineas) {
		
		double limiteInferior;
		double limiteSuperior;
		boolean ok = false;
		limiteInferior = redondeo(valor2 - (0.01 * nroLineas));
		limiteSuperior = redondeo(valor2 + (0.01 * nroLineas));
		
		if ((valor1 <= limiteSuperior) && (valor1 >= limiteInferior)) {
			ok = true;
		}
		
		return ok;
	}
	
	/**
	 * Rounds to two decimals. String.valueOf gives the shortest decimal text of the double, so
	 * 2.345 becomes BigDecimal 2.345 rather than its binary expansion. Moving the point gives
	 * 234.5, Math.round yields 235, and the result is 2.35. Math.round rounds halves upward, so
	 * -2.345 gives -2.34, and a NaN or infinite input makes the BigDecimal constructor throw
	 * NumberFormatException.
	 */
	private static double redondeo(double numero) {
		BigDecimal bd = new BigDecimal(String.valueOf(numero));
		long numeroFinal = Math.round(bd.movePointRight(2).doubleValue());
		return numeroFinal / 100.00;
	}
	
}
