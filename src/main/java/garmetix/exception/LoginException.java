package garmetix.exception;

/**
 * Thrown when a user can not log in.
 */
public class LoginException extends Exception {

	private static final long serialVersionUID = -7483529904153372813L;

	/**
	 * Creates the exception with the given message.
	 * @param message description of the problem
	 */
	public LoginException(String message) {
		// Only a message is kept; no cause is attached.
		super(message);
	}
}
