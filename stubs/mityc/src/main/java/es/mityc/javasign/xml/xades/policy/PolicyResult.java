package es.mityc.javasign.xml.xades.policy;

/**
 * Stand-in for the MITyC library's PolicyResult: the outcome of one IValidacionPolicy.
 */
public class PolicyResult {

	/** Estado del resultado de una politica. */
	public enum StatusValidation {
		valid, invalid
	}

	private StatusValidation result;
	private String descriptionResult;

	public StatusValidation getResult() {
		return result;
	}

	public void setResult(StatusValidation result) {
		this.result = result;
	}

	public String getDescriptionResult() {
		return descriptionResult;
	}

	public void setDescriptionResult(String descriptionResult) {
		this.descriptionResult = descriptionResult;
	}
}
