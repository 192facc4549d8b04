/*
 * Checked exception for failures while evaluating report data. It stores its cause in its own
 * field, and getCause returns that field, so the cause is null for the message-only and
 * no-argument constructors.
 */
package fr.garbelia.jira.report.core.exception;

public class DataEvaluationException extends Exception {

	private static final long serialVersionUID = 1L;

	private Throwable cause;
	
	public DataEvaluationException(){
		
	}
	
	public DataEvaluationException(String message) {
		super(message);
	}

	public DataEvaluationException(String message,Throwable _cause) {
		super(message);
		this.cause = _cause;
	}
	
	public DataEvaluationException(Throwable _cause) {
		this.cause = _cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}
}
