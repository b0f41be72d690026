/*
 * Serves report queries for the root server. Every public query first looks up the caller with the
 * data access manager using the session ID and passes that user to CheckUser; an invalid or
 * disabled session throws before anything is read. After that check, one of three paths is taken:
 * a direct read from the data access managers, a call to one request server through the private
 * getRemoteInformation helper with an anonymous DelegateRemoteInformation, or a call to the
 * scheduler through getExecutionInformation with a DelegateExecutionInformation. Statistics and
 * execution information leave this class compressed with Compressor.compress_1. Any failure while
 * talking to a request server is written to errorLog and reported to the caller as a
 * CurrentOperationException.
 */
package garmetix.rootserver;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import garmetix.communication.RequestServerCommunication;
import garmetix.communication.RootServerReportCommunication;
import garmetix.da.IDAManager;
import garmetix.da.client.Client;
import garmetix.da.execution.Execution;
import garmetix.da.group.Group;
import garmetix.da.iprange.AddressRange;
import garmetix.da.iprange.IPRange;
import garmetix.da.problem.Problem;
import garmetix.da.requestserver.RequestServer;
import garmetix.da.solution.Solution;
import garmetix.da.user.User;
import garmetix.da.user.UserPrivilege;
import garmetix.exception.CurrentOperationException;
import garmetix.exception.InvalidSessionException;
import garmetix.exception.PrivilegeException;
import garmetix.language.ResourcesUtil;
import garmetix.util.Compressor;
import garmetix.util.Util;

/**
 * This class handles all reports, some of which
 * contact a request server for performing various
 * queries about its clients.
 * 
 */
public class Report implements RootServerReportCommunication {
	private static final long serialVersionUID = -746223789705727929L;
	
	/**
	 * Supplies the root server's own statistics and the client updates list.
	 */
	private Server server;
	/**
	 * Resolves the communication handle for a request server IP and answers execution information
	 * queries, either locally or remotely.
	 */
	private Scheduler scheduler;
	/**
	 * Used both to resolve the calling user from a session ID and to read groups, users, problems,
	 * executions, solutions and request servers.
	 */
	private IDAManager dam;
	/**
	 * Receives every Throwable raised while querying a request server, before it is turned into a
	 * CurrentOperationException.
	 */
	private Logger errorLog;
	

	/**
	 * Default constructor which initializes
	 * the relevant attributes of the class
	 * @param server itself
	 * @param scheduler is the scheduler
	 * @param dam is the data access manager
	 * @param errorLog contains log errors
	 */
	public Report(Server server, Scheduler scheduler, IDAManager dam, Logger errorLog) {
		this.dam = dam;
		this.scheduler = scheduler;
		this.server = server;
		this.errorLog = errorLog;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isConnected() {
		// Performs no check and returns true unconditionally, so any caller that reaches this
		// object sees it as connected.
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Group getGroup(Long sessionID, Locale locale, String groupName) throws InvalidSessionException {
		// getUser(sessionID) may yield null; haveSessionValid treats a null user as an invalid
		// session, so the group is read only after a valid, enabled session is confirmed.
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
		return this.dam.getGroupManager().getGroup(groupName);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<Group> getAllGroups(Long sessionID, Locale locale) throws InvalidSessionException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
		return this.dam.getGroupManager().getAllGroups();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public User getUser(Long sessionID, Locale locale, String nick) throws InvalidSessionException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
		// The nick overload looks up the requested user, unlike the session ID overload in the
		// check above, which resolves the caller.
		return this.dam.getUserManager().getUser(nick);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<User> getAllUsers(Long sessionID, Locale locale) throws InvalidSessionException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
		return this.dam.getUserManager().getAllUsers();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IPRange getIPRange(Long sessionID, Locale locale, String requestsServerIP, final AddressRange addressRange) throws InvalidSessionException, CurrentOperationException {		
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
		
		// A null answer from the request server is passed back as null; only an unreachable server
		// or a failing call throws.
		return (IPRange)getRemoteInformation(locale, requestsServerIP, new DelegateRemoteInformation() {
			public Object getRemoteInformation(RequestServerCommunication rc) throws RemoteException {
				return rc.getIPRange(addressRange);
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<IPRange> getAllIPRanges(Long sessionID, Locale locale, String requestsServerIP) throws InvalidSessionException, CurrentOperationException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
		
		Object obj = getRemoteInformation(locale, requestsServerIP, new DelegateRemoteInformation() {
			public Object getRemoteInformation(RequestServerCommunication rc) throws RemoteException {
				return rc.getAllIPRanges(); 
			}
		});
		// A null remote answer becomes an empty vector so callers can iterate without a null
		// check; any other object is cast unchecked.
		return obj == null ? new Vector<IPRange>() : (Vector<IPRange>)obj;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Client getClient(Long sessionID, Locale locale, String requestsServerIP, final String clientIP) throws InvalidSessionException, CurrentOperationException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
		
		return (Client)getRemoteInformation(locale, requestsServerIP, new DelegateRemoteInformation() {
			public Object getRemoteInformation(RequestServerCommunication rc) throws RemoteException {
				return rc.getClient(clientIP);
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<Client> getAllClients(Long sessionID, Locale locale, String requestsServerIP) throws InvalidSessionException, CurrentOperationException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
		
		// getRemoteClientInformation applies the same null-to-empty-vector rule to every client
		// list query below.
		return getRemoteClientInformation(locale, requestsServerIP, new DelegateRemoteInformation() {
			public Object getRemoteInformation(RequestServerCommunication rc) throws RemoteException {
				return rc.getAllClients();
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<Client> getAuthorizedClients(Long sessionID, Locale locale, String requestsServerIP) throws InvalidSessionException, CurrentOperationException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
		
		return getRemoteClientInformation(locale, requestsServerIP, new DelegateRemoteInformation() {
			public Object getRemoteInformation(RequestServerCommunication rc) throws RemoteException {
				return rc.getAuthorizedClients();
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<Client> getNotAuthorizedClients(Long sessionID, Locale locale, String requestsServerIP) throws InvalidSessionException, CurrentOperationException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));

		return getRemoteClientInformation(locale, requestsServerIP, new DelegateRemoteInformation() {
			public Object getRemoteInformation(RequestServerCommunication rc) throws RemoteException {
				return rc.getNotAuthorizedClients();
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<Client> getReportedClients(Long sessionID, Locale locale, String requestsServerIP, final Long timeInMillis) throws InvalidSessionException, CurrentOperationException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));

		return getRemoteClientInformation(locale, requestsServerIP, new DelegateRemoteInformation() {
			public Object getRemoteInformation(RequestServerCommunication rc) throws RemoteException {
				return rc.getReportedClients(timeInMillis);
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<Client> getNotReportedClients(Long sessionID, Locale locale, String requestsServerIP, final Long timeInMillis) throws InvalidSessionException, CurrentOperationException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));

		return getRemoteClientInformation(locale, requestsServerIP, new DelegateRemoteInformation() {
			public Object getRemoteInformation(RequestServerCommunication rc) throws RemoteException {
				return rc.getNotReportedClients(timeInMillis);
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Problem getProblem(Long sessionID, Locale locale, String keyAcces) throws InvalidSessionException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));

		return this.dam.getProblemManager().getProblem(keyAcces);
	}

	/**
	 * {@inheritDoc}
	 */
	public Vector<Problem> getAllProblems(Long sessionID, Locale locale) throws InvalidSessionException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
	
		return this.dam.getProblemManager().getAllProblems();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<Problem> getProblemsManagement(Long sessionID, Locale locale) throws InvalidSessionException {
		// The user is fetched once and reused, so the session check and the id passed to the
		// problem manager refer to the same object; after the check it is known to be non-null.
		User user = this.dam.getUserManager().getUser(sessionID);
		CheckUser.haveSessionValid(sessionID, locale, user);
		
		return this.dam.getUserProblemManager().getProblemsManagement(user.getId());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public byte[] getExecutionStatus(Long sessionID, Locale locale, final Long executionID) throws InvalidSessionException, CurrentOperationException {
		return getExecutionInformation(sessionID, locale, executionID, new DelegateExecutionInformation() {
			public byte[] getRemoteExecutionInformation(RequestServerCommunication rc) throws RemoteException {
				// The locale is forwarded so the request server can phrase the status in the
				// caller's language; the errors query below sends only the ID.
				return rc.getExecutionStatus(executionID, locale);
			}
			
			public Vector<String> getLocalExecutionInformation(Execution execution) {
				String status = execution.getInformation().getStatus();
				Vector<String> st = new Vector<String>();
				// A null status yields an empty vector rather than a vector holding null.
				if (status != null) {
					st.add(status);
				}
				return st;
			}
		});
	}
	
	/**
	 * {@inheritDoc} 
	 */
	public byte[] getExecutionErrors(Long sessionID, Locale locale, final Long executionID) throws InvalidSessionException, CurrentOperationException {
		return getExecutionInformation(sessionID, locale, executionID, new DelegateExecutionInformation() {
			public byte[] getRemoteExecutionInformation(RequestServerCommunication rc) throws RemoteException {
				return rc.getExecutionErrors(executionID);
			}
			
			public Vector<String> getLocalExecutionInformation(Execution execution) {
				String errors = execution.getInformation().getErrors();
				Vector<String> st = new Vector<String>();
				// Same rule as for status: no errors recorded means an empty vector.
				if (errors != null) {
					st.add(errors);
				}
				return st;
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Execution getExecution(Long sessionID, Locale locale, Long executionID) throws RemoteException, InvalidSessionException {
		User user = this.dam.getUserManager().getUser(sessionID);
		CheckUser.haveSessionValid(sessionID, locale, user);
		
		// Administrators may read any execution; other users only those their own user object
		// contains.
		boolean admin = UserPrivilege.Administrator == user.getPrivilege();
		
		// An execution the caller neither owns nor may administer is reported as null here,
		// whereas getExecutionInformation throws in the same case.
		if (!user.containsExecution(executionID) && !admin) {
			return null;
		}
		
		return this.dam.getExecutionManager().getExecution(executionID);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<Execution> getAllMyExecutions(Long sessionID, Locale locale) throws RemoteException, InvalidSessionException {
		User user = this.dam.getUserManager().getUser(sessionID);
		CheckUser.haveSessionValid(sessionID, locale, user);
		
		// The user's executions are copied into a new vector, so the caller does not receive the
		// user object's own collection.
		return new Vector<Execution>(user.getExecutions());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<Execution> getAllExecutions(Long sessionID, Locale locale) throws InvalidSessionException, PrivilegeException {
		// Only an Administrator passes, since havePrivilegeAndSessionValid accepts either that
		// privilege or an exact match with the requested one, which is also Administrator.
		CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator, this.dam.getUserManager().getUser(sessionID));
		return this.dam.getExecutionManager().getAllExecutions();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<Solution> getAllSolutions(Long sessionID, Locale locale) throws InvalidSessionException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
		
		return this.dam.getSolutionManager().getAllSolutions();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public byte[] getRootServerStats(Long sessionID, Locale locale) throws InvalidSessionException, PrivilegeException {
		CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator, this.dam.getUserManager().getUser(sessionID));
		
		// The server's statistics are compressed before returning, matching the byte form used by
		// the request server stats below.
		return Compressor.compress_1(this.server.getServerStats(locale));
	}
	
	/**
	 * {@inheritDoc}
	 */
	public byte[] getRequestServerStats(Long sessionID, Locale locale, final String serverIP) throws InvalidSessionException, PrivilegeException, CurrentOperationException {
		CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator, this.dam.getUserManager().getUser(sessionID));

		// The request server answers in compressed form; the bytes are expanded below so header
		// lines can be inserted.
		byte[] info = (byte[])getRemoteInformation(locale, serverIP, new DelegateRemoteInformation() {
			public Object getRemoteInformation(RequestServerCommunication rc) throws RemoteException {
				return rc.getRequestServerStats(locale);
			}
		});
		
		// The stored record supplies the address, the allow flag and the last report time; it is
		// read by the same IP used for the remote call.
		RequestServer server = this.dam.getRequestServerManager().getRequestServer(serverIP);
		// The remote statistics decompress to a vector of strings, which is changed in place.
		Vector<String> stats = (Vector<String>)Compressor.decompress_1(info);
		// Three header lines are inserted ahead of the remote lines: the address with its allowed
		// or not allowed state at index 0, the last report time at index 1 and a blank separator
		// at index 2. For example, four remote lines give seven lines in all, with the remote ones
		// starting at index 3.
		stats.add(0, ResourcesUtil.getString(locale, "requestserver_stat_address", server.getIP() + " (" + 
		(server.isAllow() ? ResourcesUtil.getString(locale, "requestserver_stat_allow") :
			ResourcesUtil.getString(locale, "requestserver_stat_not_allow")) + ")"));
		// getTimeReport is read as milliseconds since the epoch and shown in Date's default text
		// form.
		stats.add(1, ResourcesUtil.getString(locale, "requestserver_stat_report_time", new Date(server.getTimeReport()).toString()));
		stats.add(2, "");
		
		// The extended list is compressed again so the caller gets the same byte format as the
		// root server stats.
		return Compressor.compress_1(stats);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public byte[] getClientsUpdates(Long sessionID, Locale locale) throws InvalidSessionException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));
		
		// The client updates list is returned compressed; any valid session may read it, with no
		// privilege check.
		return Compressor.compress_1(this.server.getClientsUpdate());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Vector<RequestServer> getAllRequestsServers(Long sessionID, Locale locale) throws InvalidSessionException {
		CheckUser.haveSessionValid(sessionID, locale, this.dam.getUserManager().getUser(sessionID));		
		return this.dam.getRequestServerManager().getAllRequestsServers();
	}
	
	/**
	 * This method is used to get execution information either locally or remotely
	 * within an special operation provided by a delegate. The obtained information
	 * is returned compressed.
	 * @param sessionID session ID of the user to check
	 * @param executionID is the execution information unique ID
	 * @param delegate is the operation to perform on the execution object
	 * @return information about a particular execution operation
	 * @throws InvalidSessionException if the session ID is invalid which might be due to an invalid timeout
	 * @throws CurrentOperationException if the user has no access to the execution
	 */
	private byte[] getExecutionInformation(Long sessionID, Locale locale, Long executionID, DelegateExecutionInformation delegate) throws InvalidSessionException, CurrentOperationException {
		// Shared by the status and errors queries: it validates the session, enforces ownership
		// and compresses whatever the scheduler gathers.
		User user = this.dam.getUserManager().getUser(sessionID);
		CheckUser.haveSessionValid(sessionID, locale, user);
		
		boolean admin = UserPrivilege.Administrator == user.getPrivilege();
		
		// Unlike getExecution, a caller who neither owns the execution nor is an administrator
		// gets an exception naming the execution ID.
		if (!user.containsExecution(executionID) && !admin) {
			throw new CurrentOperationException(ResourcesUtil.getString(locale, "execution_not_init", executionID.toString()));
		}
		
		// The scheduler chooses between the delegate's local and remote methods; this method only
		// compresses the result.
		return Compressor.compress_1(this.scheduler.getExecutionInformation(locale, executionID, delegate));
	}
	
	/**
	 * This method is used to access to remote information.
	 * @param locale is the language
	 * @param requestServerIP request server IP address to access to its information
	 * @param delegate is the operation to perform on the request server
	 * @return information about a particular remote operation
	 * @throws CurrentOperationException if has refused remote information
	 */
	private Object getRemoteInformation(Locale locale, String requestServerIP, DelegateRemoteInformation delegate) throws CurrentOperationException {
		// A null handle means the scheduler has no connection to that IP, and control falls
		// through to the refusal exception.
		RequestServerCommunication rc = this.scheduler.getRequestServerCommunication(requestServerIP);

		if (rc != null) {
			try {
				// A null returned by the delegate is passed back normally; only a thrown error
				// leads to the refusal below.
				return delegate.getRemoteInformation(rc);
			} catch (Throwable e) {
				Util.printExceptionToLog(this.errorLog, e);
			}
		}
		
		// Reached when there is no handle or the remote call failed; the message names the request
		// server IP.
		throw new CurrentOperationException(ResourcesUtil.getString(locale, "requestsserver_refused", requestServerIP));
	}
	
	/**
	 * This method is used to access to remote client information.
	 * @param locale is the language
	 * @param requestsServerIP is the requests server IP address
	 * @param delegate is the operation to perform on the clients
	 * @return information about a particular remote operation related to clients
	 * @throws CurrentOperationException if has refused remote information
	 */
	private Vector<Client> getRemoteClientInformation(Locale locale, String requestsServerIP, DelegateRemoteInformation delegate) throws CurrentOperationException {
		Object obj = getRemoteInformation(locale, requestsServerIP, delegate);
		// Turns a null remote answer into an empty client vector; any other object is cast
		// unchecked.
		return obj == null ? new Vector<Client>() : (Vector<Client>)obj;
	}
}
