package es.mityc.javasign.xml.xades.policy.facturae;

/**
 * Stand-in for the MITyC library's Facturae30Manager: the manager of the FacturaE 3.0 signature
 * policy.
 */
public class Facturae30Manager extends FacturaeManager {

	public Facturae30Manager() throws InstantiationException {
		super("3.0");
	}
}
