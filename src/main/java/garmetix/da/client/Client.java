package garmetix.da.client;

import java.io.Serializable;

/**
 * Java client known to a request server, with whether it is allowed to work.
 */
public class Client implements Serializable {
	private static final long serialVersionUID = -3528390715214459083L;

	private String nick;
	private boolean allow;

	/**
	 * Creates a Java client.
	 * @param nick name of the client
	 * @param allow whether the client is allowed
	 */
	public Client(String nick, boolean allow) {
		this.nick = nick;
		this.allow = allow;
	}

	/**
	 * @return the name of the client
	 */
	public String getNick() {
		return nick;
	}

	/**
	 * @return true if the client is allowed
	 */
	public boolean isAllow() {
		return allow;
	}

	/**
	 * @param allow whether the client is allowed
	 */
	public void setAllow(boolean allow) {
		// Clients are passed over RMI by value, so this changes only the local copy, not the
		// request server's state.
		this.allow = allow;
	}
}
