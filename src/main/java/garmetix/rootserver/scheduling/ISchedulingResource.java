package garmetix.rootserver.scheduling;

import java.util.Vector;

/**
 * Scheduling of the servers that take work units, based on one value per server.
 */
public interface ISchedulingResource {

	/**
	 * Adds or updates the value of a server to the network
	 * 
	 * @param serverIP
	 * @param value
	 */
	public void addOrUpdateServer(String serverIP, float value);

	/**
	 * Remove a server of the network
	 * 
	 * @param serverIP
	 */
	public void removeServer(String serverIP);

	/**
	 * Retrieves the next servers to assume work units. It has in consideration
	 * the current values of the servers in the network.
	 */
	public Vector<String> serversToWork();

}
