/*
 * Each row starts from the sample invoice resource, changes one XML fragment, parses the result
 * and runs the accounting validator on it. A row with no expected message must pass, and any other
 * row must throw BoException with a message containing that text. Rows whose original and new
 * fragment are the same, such as the first, check that the unchanged invoice passes. factura() is
 * public so that the facade tests can sign the same invoice.
 */
package com.ixvovel.mp08e.bo.facturae.v32.validacion;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.bo.exception.BoException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.w3c.dom.Document;

/** Reglas contables de ValidadorEfactura32 sobre una factura correcta con un dato cambiado. */
public class ValidadorEfactura32Test {

	public static String factura() throws Exception {
		// Read as UTF-8 because the fixture holds accented text.
		try (InputStream in = ValidadorEfactura32Test.class.getResourceAsStream("/facturae/factura32.xml")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Cambia la primera aparicion de {@code de} por {@code a}. */
	static String cambiar(String xml, String de, String a) {
		// Only the first occurrence changes, which matters because tags such as TotalAmount and
		// DiscountAmount appear more than once; the fragments carry the value to pick one, e.g.
		// cambiar("<b>1<b>1", "<b>1", "<b>2") gives "<b>2<b>1".
		int i = xml.indexOf(de);
		// A fragment missing from the fixture fails the test, showing that fragment, rather than
		// silently testing the unchanged invoice.
		assertTrue(i >= 0, de);
		return xml.substring(0, i) + a + xml.substring(i + de.length());
	}

	/**
	 * Columns are split on '|', and surrounding spaces are trimmed; OK in the last column becomes
	 * null, meaning no error expected. The empty quoted value '' removes the account node
	 * altogether. The pair of one-cent cases shows that a tax amount 17.95 against 17.96 passes
	 * while 17.97 is rejected.
	 */
	@ParameterizedTest(name = "{0}")
	@CsvSource(delimiter = '|', nullValues = "OK", value = {
		"factura correcta                 | <Modality>I<                           | <Modality>I<                           | OK",
		"modalidad I con 2 facturas       | <InvoicesCount>1<                      | <InvoicesCount>2<                      | La modalidad es I",
		"modalidad L con 1 factura        | <Modality>I<                           | <Modality>L<                           | La modalidad es L",
		"emisor tercero sin tercero       | <InvoiceIssuerType>EM<                 | <InvoiceIssuerType>TE<                 | no existen los datos del tercero",
		"lote en USD sin contravalor      | EUR</InvoiceCurrencyCode></Batch>      | USD</InvoiceCurrencyCode></Batch>      | equivalencia en euros para TotalFacturas",
		"direccion nacional fuera de ESP  | <CountryCode>ESP<                      | <CountryCode>FRA<                      | debe ser ESP",
		"rectificativa sin Corrective     | <InvoiceClass>OO<                      | <InvoiceClass>OR<                      | obligatorio el nodo Rectificativa",
		"rectificativa 01 correcta        | <InvoiceClass>OO</InvoiceClass>        | <InvoiceClass>OR</InvoiceClass><Corrective><CorrectionMethod>01</CorrectionMethod><CorrectionMethodDescription>Rectificación íntegra</CorrectionMethodDescription></Corrective> | OK",
		"rectificativa 02 con texto de 01 | <InvoiceClass>OO</InvoiceClass>        | <InvoiceClass>CR</InvoiceClass><Corrective><CorrectionMethod>02</CorrectionMethod><CorrectionMethodDescription>Rectificación íntegra</CorrectionMethodDescription></Corrective> | no se corresponde con el c",
		"recapitulativa sin periodo       | <InvoiceClass>OO<                      | <InvoiceClass>OC<                      | obligatorio el nodo PeriodoFacturacion",
		"moneda de impuestos no EUR       | <TaxCurrencyCode>EUR<                  | <TaxCurrencyCode>USD<                  | MonedaImpuesto debe ser",
		"coste total de linea             | <TotalCost>100.00<                     | <TotalCost>101.00<                     | CosteTotal del detalle 'Servicio'",
		"descuento de linea               | <DiscountAmount>10.00<                 | <DiscountAmount>9.00<                  | descuento 'Promo'",
		"cargo de linea                   | <ChargeAmount>5.00<                    | <ChargeAmount>6.00<                    | recargo 'Porte'",
		"importe bruto de linea           | <GrossAmount>95.00<                    | <GrossAmount>94.00<                    | importe bruto del detalle",
		"recargo de equivalencia sin cuota| <TaxRate>21.00</TaxRate><TaxableBase><TotalAmount>95 | <TaxRate>21.00</TaxRate><EquivalenceSurcharge>5.20</EquivalenceSurcharge><TaxableBase><TotalAmount>95 | es obligatoria, ya que existe un recargo",
		"total importe bruto              | <TotalGrossAmount>95.00<               | <TotalGrossAmount>96.00<               | TotalImporteBruto de la factura",
		"descuento general                | <DiscountAmount>9.50<                  | <DiscountAmount>9.00<                  | descuento 'Pronto pago'",
		"total descuentos generales       | <TotalGeneralDiscounts>9.50<           | <TotalGeneralDiscounts>9.00<           | TotalDescuentosGenerales",
		"bruto antes de impuestos         | <TotalGrossAmountBeforeTaxes>85.50<    | <TotalGrossAmountBeforeTaxes>85.49<    | TotalImporteBrutoAntesImpuestos",
		"cuota un centimo por debajo      | <TotalAmount>17.96<                    | <TotalAmount>17.95<                    | OK",
		"cuota un centimo por encima      | <TotalAmount>17.96<                    | <TotalAmount>17.97<                    | La cuota de ImpuestosRepercutidos",
		"total impuestos repercutidos     | <TotalTaxOutputs>17.96<                | <TotalTaxOutputs>18.00<                | TotalImpuestosRepercutidos",
		"cuota retenida                   | <TotalAmount>12.83<                    | <TotalAmount>12.90<                    | La cuota de ImpuestosRetenidos",
		"total impuestos retenidos        | <TotalTaxesWithheld>12.83<             | <TotalTaxesWithheld>13.00<             | TotalImpuestosRetenidos",
		"total factura                    | <InvoiceTotal>90.63<                   | <InvoiceTotal>90.64<                   | Totalfactura de la factura",
		"subvencion                       | <SubsidyAmount>9.06<                   | <SubsidyAmount>9.10<                   | importe de la subvencion",
		"total suplidos                   | <TotalReimbursableExpenses>2.00<       | <TotalReimbursableExpenses>3.00<       | TotalSuplidos",
		"total anticipos                  | <TotalPaymentsOnAccount>10.00<         | <TotalPaymentsOnAccount>11.00<         | TotalAnticipos",
		"total a pagar                    | <TotalOutstandingAmount>71.57<         | <TotalOutstandingAmount>71.58<         | TotalAPagar de la factura",
		"retencion de garantia            | <WithholdingAmount>2.86<               | <WithholdingAmount>3.00<               | importe de la retencion",
		"total a ejecutar                 | <TotalExecutableAmount>71.71<          | <TotalExecutableAmount>71.72<          | TotalAEjecutar de la factura",
		"transferencia sin cuenta abono   | <AccountToBeCredited><IBAN>ES0000000000000000000000</IBAN></AccountToBeCredited> | '' | no existe CuentaAbono",
		"domiciliacion sin cuenta cargo   | <PaymentMeans>04<                      | <PaymentMeans>02<                      | no existe CuentaCargo",
		"total facturas del lote          | <TotalAmount>90.63<                    | <TotalAmount>90.64<                    | TotalFacturas del lote",
		"total a pagar del lote           | <TotalAmount>71.57<                    | <TotalAmount>71.56<                    | TotalAPagar del lote",
		"total a ejecutar del lote        | <TotalAmount>71.71<                    | <TotalAmount>71.70<                    | TotalAEjecutar del lote",
	})
	void reglasContables(String caso, String de, String a, String mensaje) throws Exception {
		String xml = cambiar(factura(), de, a);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// The validator gets a namespace-aware DOM, the same way the facade tests build theirs.
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		if (mensaje == null) {
			assertDoesNotThrow(() -> ValidadorEfactura32.getInstance().valid(doc));
		} else {
			// The exception type must be BoException, and on a wrong message the full message is
			// shown.
			BoException e = assertThrows(BoException.class, () -> ValidadorEfactura32.getInstance().valid(doc));
			assertTrue(e.getMessage().contains(mensaje), e.getMessage());
		}
	}
}
