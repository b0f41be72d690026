package garmetix.transfer.properties;

import java.io.Serializable;

/**
 * Where and how to reach the file server: host, port, the account to log in with and whether the
 * connection is secure (FTPS).
 */
public class SocketProperties implements Serializable {
	/**
	 * Fixed so the object sent to a request server deserializes on both sides. Changing it makes
	 * peers built with the old value refuse it.
	 */
	private static final long serialVersionUID = 4630162598813482601L;

	private String host;
	private int port;
	private String user;
	private String password;
	/**
	 * True means explicit FTPS, the mode FileServer uses when it has a keystore.
	 */
	private boolean secure;

	/**
	 * Creates the properties of a file server.
	 * @param host address of the file server
	 * @param port port of the file server
	 * @param user user name to log in
	 * @param password password of the user
	 * @param secure true when the connection must be secure
	 */
	public SocketProperties(String host, int port, String user, String password, boolean secure) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.secure = secure;
	}

	/**
	 * @return the address of the file server
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the port of the file server
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return the user name to log in
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @return the password of the user
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return true when the connection must be secure
	 */
	public boolean isSecure() {
		return secure;
	}
}
