package garmetix.communication;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Vector;

import garmetix.da.client.Client;
import garmetix.da.execution.Execution;
import garmetix.da.group.Group;
import garmetix.da.iprange.AddressRange;
import garmetix.da.iprange.IPRange;
import garmetix.da.problem.Problem;
import garmetix.da.requestserver.RequestServer;
import garmetix.da.solution.Solution;
import garmetix.da.user.User;
import garmetix.exception.CurrentOperationException;
import garmetix.exception.InvalidSessionException;
import garmetix.exception.PrivilegeException;

/**
 * Remote contract of the root server reports: queries about groups, users, problems, executions,
 * solutions and request servers, some of them forwarded to a request server.
 */
public interface RootServerReportCommunication
   extends Remote {

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public boolean isConnected()
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> groupName(+) = name of the group
    */
   public Group getGroup(Long sessionID, Locale locale, String groupName)
      throws RemoteException, InvalidSessionException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    */
   public Vector<Group> getAllGroups(Long sessionID, Locale locale)
      throws RemoteException, InvalidSessionException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> nick(+) = nick of the user
    */
   public User getUser(Long sessionID, Locale locale, String nick)
      throws RemoteException, InvalidSessionException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    */
   public Vector<User> getAllUsers(Long sessionID, Locale locale)
      throws RemoteException, InvalidSessionException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    * <br> addressRange(+) = range of IP addresses
    */
   public IPRange getIPRange(Long sessionID, Locale locale, String requestsServerIP, AddressRange addressRange)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    */
   public Vector<IPRange> getAllIPRanges(Long sessionID, Locale locale, String requestsServerIP)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    * <br> clientIP(+) = name of the Java client
    */
   public Client getClient(Long sessionID, Locale locale, String requestsServerIP, String clientIP)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    */
   public Vector<Client> getAllClients(Long sessionID, Locale locale, String requestsServerIP)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    */
   public Vector<Client> getAuthorizedClients(Long sessionID, Locale locale, String requestsServerIP)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    */
   public Vector<Client> getNotAuthorizedClients(Long sessionID, Locale locale, String requestsServerIP)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    * <br> timeInMillis(+) = identifier of the execution the clients reported on
    */
   public Vector<Client> getReportedClients(Long sessionID, Locale locale, String requestsServerIP, Long timeInMillis)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    * <br> timeInMillis(+) = identifier of the execution the clients did not report on
    */
   public Vector<Client> getNotReportedClients(Long sessionID, Locale locale, String requestsServerIP, Long timeInMillis)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> keyAcces(+) = access key of the problem
    */
   public Problem getProblem(Long sessionID, Locale locale, String keyAcces)
      throws RemoteException, InvalidSessionException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    */
   public Vector<Problem> getAllProblems(Long sessionID, Locale locale)
      throws RemoteException, InvalidSessionException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user whose managed problems are returned
    * <br> locale(+) = language of the messages
    */
   public Vector<Problem> getProblemsManagement(Long sessionID, Locale locale)
      throws RemoteException, InvalidSessionException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> executionID(+) = identifier of the execution
    */
   public byte[] getExecutionStatus(Long sessionID, Locale locale, Long executionID)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> executionID(+) = identifier of the execution
    */
   public byte[] getExecutionErrors(Long sessionID, Locale locale, Long executionID)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> executionID(+) = identifier of the execution
    */
   public Execution getExecution(Long sessionID, Locale locale, Long executionID)
      throws RemoteException, InvalidSessionException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user whose executions are returned
    * <br> locale(+) = language of the messages
    */
   public Vector<Execution> getAllMyExecutions(Long sessionID, Locale locale)
      throws RemoteException, InvalidSessionException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    */
   public Vector<Execution> getAllExecutions(Long sessionID, Locale locale)
      throws RemoteException, InvalidSessionException, PrivilegeException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    */
   public Vector<Solution> getAllSolutions(Long sessionID, Locale locale)
      throws RemoteException, InvalidSessionException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    */
   public byte[] getRootServerStats(Long sessionID, Locale locale)
      throws RemoteException, InvalidSessionException, PrivilegeException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> serverIP(+) = IP address of the request server
    */
   public byte[] getRequestServerStats(Long sessionID, Locale locale, String serverIP)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    */
   public byte[] getClientsUpdates(Long sessionID, Locale locale)
      throws RemoteException, InvalidSessionException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    */
   public Vector<RequestServer> getAllRequestsServers(Long sessionID, Locale locale)
      throws RemoteException, InvalidSessionException;
}
