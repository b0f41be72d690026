package garmetix.exception;

/**
 * Thrown when the session of a user is not valid or the account is disabled.
 */
public class InvalidSessionException extends Exception {

	private static final long serialVersionUID = 6637421405842519021L;

	/**
	 * Creates the exception with the given message.
	 * @param message description of the problem
	 */
	public InvalidSessionException(String message) {
		// Only a message is kept; no cause is attached.
		super(message);
	}
}
