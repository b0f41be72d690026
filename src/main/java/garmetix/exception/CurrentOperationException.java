package garmetix.exception;

/**
 * Thrown when a requested operation can not be carried out.
 */
public class CurrentOperationException extends Exception {

	private static final long serialVersionUID = 4175962135412307145L;

	/**
	 * Creates the exception with the given message.
	 * @param message description of the problem
	 */
	public CurrentOperationException(String message) {
		// Only a message is kept; no cause is attached.
		super(message);
	}
}
