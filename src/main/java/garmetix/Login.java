package garmetix;

import java.io.Serializable;

import garmetix.da.user.UserPrivilege;
import garmetix.transfer.properties.SocketProperties;

/**
 * Result of a successful login: the session of the user, its privilege and how to reach the file
 * server.
 */
public class Login implements Serializable {
	private static final long serialVersionUID = -2315703960487211642L;

	private long sessionID;
	private UserPrivilege privilege;
	private SocketProperties fileServer;

	/**
	 * Creates the result of a login.
	 * @param sessionID session identifier of the user
	 * @param privilege privilege of the user
	 * @param fileServer properties of the file server
	 */
	public Login(long sessionID, UserPrivilege privilege, SocketProperties fileServer) {
		// This is the value later remote calls take as their Long session identifier; being
		// primitive here, it is never null.
		this.sessionID = sessionID;
		this.privilege = privilege;
		this.fileServer = fileServer;
	}

	/**
	 * @return the session identifier of the user
	 */
	public long getSessionID() {
		return sessionID;
	}

	/**
	 * @return the privilege of the user
	 */
	public UserPrivilege getPrivilege() {
		return privilege;
	}

	/**
	 * @return the properties of the file server
	 */
	public SocketProperties getSocketProperties() {
		// Gives the file server's properties, as passed to the constructor.
		return fileServer;
	}
}
