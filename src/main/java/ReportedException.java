/**
 * Unchecked exception keeping the wrapped throwable and a context string in public fields.
 */
public class ReportedException extends RuntimeException {
	public Throwable wrapped;
	public String context;

	public ReportedException(Throwable wrapped, String context) {
		this.wrapped = wrapped;
		this.context = context;
	}
}
