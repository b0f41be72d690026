package garmetix.exception;

/**
 * Thrown when a user has not the permissions required by an operation.
 */
public class PrivilegeException extends Exception {

	/**
	 * Fixed so both ends of a remote call read the serialized exception alike.
	 */
	private static final long serialVersionUID = 1592653589793238462L;

	/**
	 * Creates the exception with the given message.
	 * @param message description of the problem
	 */
	public PrivilegeException(String message) {
		super(message);
	}
}
