/*
 * Service layer over an injected IRequestServerDAO that registers servers as they report in,
 * changes their state and allow flag, removes them, and filters the server list. Each change reads
 * the server by IP, alters the returned copy and writes it back with updateRequestServer. Failures
 * become CurrentOperationException, with localized messages for removal and allow changes and
 * fixed English ones for registration.
 */
package garmetix.da.requestserver;

import java.util.Locale;
import java.util.Vector;

import garmetix.da.IRequestServerManager;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

class RequestServerManager implements IRequestServerManager {
	
	private IRequestServerDAO requestServerDAO;
	
	public void setRequestServerDAO(IRequestServerDAO requestServerDAO) {
		this.requestServerDAO = requestServerDAO; 
	}
	
	public RequestServer addOrUpdateRequestServer(
			String IP, 
			String connectionToClientInterface,
			String connectionToRequestServerInterface) 
		throws CurrentOperationException 
	{
		RequestServer server = getRequestServer(IP);
		if(server == null)
		{
			try
			{
				server = new RequestServer(IP, 
						connectionToClientInterface,
						connectionToRequestServerInterface);
				requestServerDAO.saveRequestServer(server);
			}
			catch(Throwable t) {
				throw new CurrentOperationException("The requests server " + IP + " can not be add successfully");
			}
		}
		else
		{	
			try
			{
				// A report from an existing server moves it from UNKNOWN to AVAILABLE and keeps
				// any other state, while the report time and both interface strings are refreshed
				// every time.
				if(server.getState().equals(RequestServerState.UNKNOWN))
					server.setState(RequestServerState.AVAILABLE);
				server.setTimeReport(System.currentTimeMillis());
				server.setConnectionToClientInterface(connectionToClientInterface);
				server.setConnectionToRequestServerInterface(connectionToRequestServerInterface);
				requestServerDAO.updateRequestServer(server);
			}
			catch(Throwable t) {
				throw new CurrentOperationException("The requests server " + IP + " can not be updated successfully");
			}
		}
		return server;
	}
	
	public void removeRequestServer(String serverIP) {
		try {
			requestServerDAO.removeRequestServer(serverIP);
		} 
		catch (Throwable t) {
			// Failures here are only printed, so callers of this single-server removal never see
			// an exception.
			t.printStackTrace();
		}
	}
	
	public void removeRequestsServers(Locale locale, Vector<String> serversIP) throws CurrentOperationException 
	{
		try {
			requestServerDAO.removeRequestsServers(locale, serversIP);
		} 
		// Rethrow operation exception
		catch(CurrentOperationException coe) {
			throw coe;
		}
		catch (Throwable t) {
			throw new CurrentOperationException(
					ResourcesUtil.getString(locale, "requestsserver_remove_failed"));
		}
	}
	
	public void updateRequestServer(RequestServer server) throws Throwable 
	{
		// A null server is silently ignored.
		if(server != null)
			requestServerDAO.updateRequestServer(server);		
	}
	
	public void setUnknownStateToRequestServer(String serverIP) throws Throwable 
	{
		RequestServer server = getRequestServer(serverIP);
		if(server != null)
		{
			server.setState(RequestServerState.UNKNOWN);
			requestServerDAO.updateRequestServer(server);
		}
	}

	/**
	 * Synchronized on the manager, so two allow changes cannot run their read and write of a
	 * server at the same time.
	 */
	public synchronized void setAllowRequestServer(
			Locale locale, 
			String serverIP, 
			boolean allow) 
		throws CurrentOperationException 
	{
		try {
			RequestServer server = getRequestServer(serverIP);
			if(server == null)
				throw new CurrentOperationException(
						ResourcesUtil.getString(locale, "requestsserver_not_exist", serverIP));
			server.setAllow(allow);
			requestServerDAO.updateRequestServer(server);
		}
		catch(CurrentOperationException coe) {
			throw coe;
		}
		catch (Throwable t) {
			throw new CurrentOperationException(
					ResourcesUtil.getString(locale, "requestsserver_allow_failed", serverIP));
		}
	}
	
	public RequestServer getRequestServer(String serverIP) {
		return requestServerDAO.getRequestServer(serverIP);
	}
	
	public Vector<RequestServer> getAllRequestsServers() {
		return requestServerDAO.getAllRequestsServers();
	}
	
	public Vector<RequestServer> getAllRequestsServersAvailableToWork() 
	{
		Vector<RequestServer> servers = getAllRequestsServers();
		// After a removal i is decremented so the element shifted into that slot is checked; for
		// [A UNKNOWN, B AVAILABLE], A is removed at i = 0, i returns to 0 and B is kept.
		for(int i = 0; i < servers.size(); i++)
		{
			RequestServerState state = servers.get(i).getState();
			if(state.equals(RequestServerState.UNKNOWN))
				servers.remove(i--);
		}
		return servers;
	}
	
	public Vector<RequestServer> getAllRequestsServersHelpTo(String serverIP) 
	{
		Vector<RequestServer> servers = getAllRequestsServers();
		for(int i = 0; i < servers.size(); i++)
		{
			RequestServer rs = servers.get(i).getServerToHelp();
			// Only servers whose helped server has the given IP are kept; servers helping no one
			// are dropped.
			if((rs == null) || (!rs.getIP().equals(serverIP)))
				servers.remove(i--);
		}
		return servers;
	}	
}
