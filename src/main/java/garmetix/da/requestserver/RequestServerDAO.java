/*
 * Hibernate-backed store for RequestServer entities identified by IP. Writes run inside
 * Transaction.executeTransaction and are synchronized on the DAO instance; reads open their own
 * session, clone the results and close the session in finally. Removal detaches a server's helped
 * server and its executions before deleting it.
 */
package garmetix.da.requestserver;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.execution.Execution;
import garmetix.da.util.Hibernate;
import garmetix.da.util.Transaction;
import garmetix.da.util.TransactionAction;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

class RequestServerDAO implements IRequestServerDAO
{
	private final String SELECT_ALL_REQUESTS_SERVERS = "from RequestServer";
	private final String SELECT_REQUEST_SERVER_BY_IP = "from RequestServer as server where server.IP = ?";
	
	public synchronized void saveRequestServer(final RequestServer server) throws Throwable 
	{
		Transaction.executeTransaction(new TransactionAction() 
		{
			public void transaction(Session session) {
				session.save(server);
			}
		});
	}	
	
	public synchronized void removeRequestServer(String serverIP) throws Throwable 
	{
		Vector<String> serversIP = new Vector<String>();
		// A single IP is routed through the batch removal with Locale.US, so a missing server
		// yields the US-locale not-exist message.
		serversIP.add(serverIP);
		removeRequestsServers(Locale.US, serversIP);
	}
	
	public synchronized void removeRequestsServers(final Locale locale, final Vector<String> serversIP) throws Throwable 
	{
		Transaction.executeTransaction(new TransactionAction() 
		{
			
			public void transaction(Session session) throws Throwable 
			{
				// Processing stops at the first IP with no matching server, which throws a
				// localized CurrentOperationException.
				for(String serverIP : serversIP)
				{	
					RequestServer server = null;
					if((server = getRequestServer(session, serverIP)) == null)
						throw new CurrentOperationException(
								ResourcesUtil.getString(locale, "requestsserver_not_exist", serverIP));
					// Remove association with the helped server
					RequestServer serverToHelp = server.removeServerToHelp();
					if(serverToHelp != null)
						session.update(serverToHelp);
					// Remove association with executions
					for(Execution execution : server.removeAllExecutions())
						session.update(execution);
					// Remove request server
					session.delete(server);
				}
			}
		});
	}
	
	public synchronized void updateRequestServer(final RequestServer server) throws Throwable
	{
		Transaction.executeTransaction(new TransactionAction() 
		{
			public void transaction(Session session) {
				session.update(server);
			}
		});
	}
	
	public RequestServer getRequestServer(String serverIP)
	{
		Session session = Hibernate.getSession();
		RequestServer server;
		try
		{
			// Cloning happens before the finally block closes the session; an unknown IP returns
			// null.
			server = ((server = getRequestServer(session, serverIP)) == null)
				? null : (RequestServer)server.clone();
		}
		finally
		{
			session.close();
			session = null;
		}
		return server;
	}
	
	@SuppressWarnings("unchecked")
	public Vector<RequestServer> getAllRequestsServers()
	{
		Session session = Hibernate.getSession();
		Vector<RequestServer> servers = new Vector<RequestServer>();
		try
		{
			// Every server from the query is cloned into a new Vector before the session is
			// closed.
			for(RequestServer server : (List<RequestServer>)session.createQuery(SELECT_ALL_REQUESTS_SERVERS).list())
				servers.add((RequestServer)server.clone());
		}
		finally
		{
			session.close();
			session = null;
		}
		return servers;
	}
	
	private RequestServer getRequestServer(Session session, String serverIP)
	{
		// The IP goes to the query without a null check; uniqueResult returns null on no match.
		return (RequestServer)session.createQuery(SELECT_REQUEST_SERVER_BY_IP).setString(0, serverIP).uniqueResult();
	}
}
