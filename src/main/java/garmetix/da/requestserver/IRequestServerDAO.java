/*
 * Contract for storing RequestServer records keyed by IP: save, update, single or batch removal
 * with localized errors, and reads of one or all servers.
 */
package garmetix.da.requestserver;

import java.util.Locale;
import java.util.Vector;

interface IRequestServerDAO 
{
	public void saveRequestServer(RequestServer server) throws Throwable;
	public void removeRequestServer(String serverIP) throws Throwable;
	public void removeRequestsServers(Locale locale, Vector<String> serversIP) throws Throwable;
	public void updateRequestServer(RequestServer server) throws Throwable;
	public RequestServer getRequestServer(String serverIP);
	public Vector<RequestServer> getAllRequestsServers();
}
