package garmetix.exception;

/**
 * Thrown when the data given to an operation is not correct.
 */
public class DataIncorrectException extends Exception {

	private static final long serialVersionUID = -2906436237165270385L;

	/**
	 * Creates the exception with the given message.
	 * @param message description of the problem
	 */
	public DataIncorrectException(String message) {
		// Only a message is kept; no cause is attached.
		super(message);
	}
}
