package es.mityc.javasign.xml.xades.policy.facturae;

/**
 * Stand-in for the MITyC library's Facturae31Manager: the manager of the FacturaE 3.1 signature
 * policy.
 */
public class Facturae31Manager extends FacturaeManager {

	public Facturae31Manager() throws InstantiationException {
		super("3.1");
	}
}
