package garmetix.rootserver.scheduling;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Orders servers by the last value reported for each one.
 */
public class SchedulerResource implements ISchedulingResource {

	private Hashtable<String, ServerInfo> servers = new Hashtable<String, ServerInfo>();

	/**
	 * Adds or updates the value of a server
	 */
	@Override
	public void addOrUpdateServer(String serverIP, float value) {

		ServerInfo serverInfo = this.servers.get(serverIP);

		// The first report creates the entry and later ones only replace the value; the server key
		// never changes.
		if (serverInfo == null) {
			serverInfo = new ServerInfo(serverIP, value);
			this.servers.put(serverIP, serverInfo);
		} else
			serverInfo.setValue(value);
	}

	/**
	 * Removes a server of all servers
	 */
	@Override
	public void removeServer(String serverIP) {
		// Removing an unknown server does nothing.
		this.servers.remove(serverIP);
	}

	/**
	 * Returns the next servers to assume help, ordered by the current value of
	 * each server (lowest value first)
	 */
	@Override
	public synchronized Vector<String> serversToWork() {

		// Works on a snapshot, so changes made during the sort do not affect this result.
		ServerInfo[] servers = this.servers.values().toArray(new ServerInfo[this.servers.size()]);

		Arrays.sort(servers, new Comparator<ServerInfo>() {

			@Override
			public int compare(ServerInfo server0, ServerInfo server1) {
				// Ascending order: the lowest value comes first, and equal values keep no defined
				// order between them.
				if (server0.getValue() == server1.getValue())
					return 0;
				return server0.getValue() > server1.getValue() ? 1 : -1;
			}
		});

		Vector<String> serversIP = new Vector<String>(servers.length);

		for (ServerInfo serverInfo : servers) {
			serversIP.add(serverInfo.getServerIP());
		}

		return serversIP;
	}

}
