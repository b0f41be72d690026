package garmetix.rootserver.scheduling;

/**
 * Internal class to the scheduling to store information about a server and the
 * value used in the scheduling calculation. The hash code is based on the
 * serverIP.
 * 
 */
class ServerInfo {

	/**
	 * value used in the actual scheduling
	 */
	private float value;

	/**
	 * IP of the server
	 */
	private String serverIP;

	/**
	 * @param serverIP
	 * @param value
	 */
	public ServerInfo(String serverIP, float value) {
		this.value = value;
		this.serverIP = serverIP;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public String getServerIP() {
		return serverIP;
	}

	/**
	 * Only hashCode is overridden and equals is not, so two instances with the same IP stay
	 * distinct as keys; the scheduler keys its table by the IP string instead.
	 */
	@Override
	public int hashCode() {
		// A null serverIP would throw here.
		return this.serverIP.hashCode();
	}

}
