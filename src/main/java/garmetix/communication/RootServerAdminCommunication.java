package garmetix.communication;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Vector;

import garmetix.Login;
import garmetix.da.group.Group;
import garmetix.da.iprange.AddressRange;
import garmetix.da.iprange.IPRange;
import garmetix.da.problem.Problem;
import garmetix.da.user.User;
import garmetix.da.user.UserPrivilege;
import garmetix.exception.CurrentOperationException;
import garmetix.exception.DataIncorrectException;
import garmetix.exception.InvalidSessionException;
import garmetix.exception.LoginException;
import garmetix.exception.PrivilegeException;

/**
 * Remote contract of the root server administration: login, and the management of groups, users,
 * problems, solutions, request servers, their IP ranges and clients, and client updates.
 */
public interface RootServerAdminCommunication
   extends Remote {

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> group(+) = group to add
    */
   public void addGroup(Long sessionID, Locale locale, Group group)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> group(+) = group to add
    * <br> usersToChangeGroup(+) = nicks of the users that move to the new group
    */
   public void addGroup(Long sessionID, Locale locale, Group group, Vector<String> usersToChangeGroup)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> groupsName(+) = names of the groups to remove
    */
   public void removeGroups(Long sessionID, Locale locale, Vector<String> groupsName)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> groupName(+) = name of the group to update
    * <br> description(+) = new description of the group
    * <br> deleteUsersGroup(+) = nicks of the users to remove from the group
    * <br> newUsersGroup(+) = new users of the group
    * <br> usersToChangeGroup(+) = nicks of the existing users that move to the group
    */
   public void updateGroup(Long sessionID, Locale locale, String groupName, String description, Vector<String> deleteUsersGroup, Vector<User> newUsersGroup, Vector<String> usersToChangeGroup)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException, DataIncorrectException;

   /**
    * <br><br><b>preconditions</b>
    * <br> locale(+) = language of the messages
    * <br> userNick(+) = nick of the user
    * <br> userPassword(+) = password of the user
    */
   public Login login(Locale locale, String userNick, String userPassword)
      throws RemoteException, LoginException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> groupName(+) = name of the group of the new users
    * <br> users(+) = users to add
    */
   public void addUsers(Long sessionID, Locale locale, String groupName, Vector<User> users)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> usersNick(+) = nicks of the users to remove
    */
   public void removeUsers(Long sessionID, Locale locale, Vector<String> usersNick)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> userNick(+) = nick of the user to update
    * <br> newGroup(+) = name of the new group of the user
    * <br> quota(+) = new quota of executions of the user
    * <br> newUserName(+) = new name of the user
    * <br> newUserEmail(+) = new e-mail address of the user
    * <br> newUserPrivilege(+) = new privilege of the user
    * <br> enabledUserAccount(+) = whether the account of the user is enabled
    */
   public void updateUser(Long sessionID, Locale locale, String userNick, String newGroup, int quota, String newUserName, String newUserEmail, UserPrivilege newUserPrivilege, boolean enabledUserAccount)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException, DataIncorrectException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> nick(+) = nick of the user whose password changes
    * <br> oldPassword(+) = current password of the user
    * <br> newPassword(+) = new password of the user
    */
   public void setUserPassword(Long sessionID, Locale locale, String nick, String oldPassword, String newPassword)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> nick(+) = nick of the user
    * <br> enabled(+) = whether the account of the user is enabled
    */
   public void setEnabledUser(Long sessionID, Locale locale, String nick, boolean enabled)
      throws RemoteException, InvalidSessionException, CurrentOperationException, PrivilegeException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    * <br> ipRange(+) = range of IP addresses to add to the request server
    */
   public void addIPRange(Long sessionID, Locale locale, String requestsServerIP, IPRange ipRange)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    * <br> addressRanges(+) = ranges of IP addresses to remove from the request server
    */
   public void removeIPRanges(Long sessionID, Locale locale, String requestsServerIP, Vector<AddressRange> addressRanges)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    * <br> addressRange(+) = range of IP addresses
    * <br> allow(+) = new authorization state of the range
    */
   public void setAllowIPRange(Long sessionID, Locale locale, String requestsServerIP, AddressRange addressRange, boolean allow)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    * <br> clientsIP(+) = names of the Java clients to remove
    */
   public void removeClients(Long sessionID, Locale locale, String requestsServerIP, Vector<String> clientsIP)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> requestsServerIP(+) = IP address of the request server
    * <br> clientIP(+) = name of the Java client
    * <br> allow(+) = new authorization state of the Java client
    */
   public void setAllowClient(Long sessionID, Locale locale, String requestsServerIP, String clientIP, boolean allow)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator or a problem manager
    * <br> locale(+) = language of the messages
    * <br> problem(+) = problem to add
    * <br> assignedToUsers(+) = nicks of the users the problem is assigned to
    * <br> task(+) = file name and content of the task class
    * <br> datamanager(+) = file name and content of the data manager class
    * <br> xml(+) = input data XML of the problem, or null
    * <br> classDefinitions(+) = other class files of the problem
    * <br> jarDefinitions(+) = jar files of the problem
    */
   public void addProblem(Long sessionID, Locale locale, Problem problem, Vector<String> assignedToUsers, byte[][] task, byte[][] datamanager, byte[] xml, Vector classDefinitions, Vector jarDefinitions)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator or a problem manager
    * <br> locale(+) = language of the messages
    * <br> keysAccess(+) = access keys of the problems to remove
    */
   public void removeProblems(Long sessionID, Locale locale, Vector<String> keysAccess)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of a manager of the problem
    * <br> locale(+) = language of the messages
    * <br> keyAccess(+) = access key of the problem to enable
    */
   public void enabledProblem(Long sessionID, Locale locale, String keyAccess)
      throws RemoteException, InvalidSessionException, PrivilegeException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> nick(+) = nick of the user
    * <br> keyAccess(+) = access keys of the problems to give to the user
    */
   public void addProblemsToUser(Long sessionID, Locale locale, String nick, Vector<String> keyAccess)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> keyAccess(+) = access key of the problem
    * <br> nicks(+) = nicks of the users that get the problem
    */
   public void addProblemToUsers(Long sessionID, Locale locale, String keyAccess, Vector<String> nicks)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> nick(+) = nick of the user
    * <br> keyAccess(+) = access keys of the problems to take from the user
    */
   public void removeProblemsToUser(Long sessionID, Locale locale, String nick, Vector<String> keyAccess)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> keyAccess(+) = access key of the problem
    * <br> nicks(+) = nicks of the users that lose the problem
    */
   public void removeProblemToUsers(Long sessionID, Locale locale, String keyAccess, Vector<String> nicks)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> solutionsName(+) = names of the solutions to remove
    */
   public void removeSolutions(Long sessionID, Locale locale, Vector<String> solutionsName)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> requestsServersIPs(+) = IP addresses of the request servers to remove
    */
   public void removeRequestServer(Long sessionID, Locale locale, Vector<String> requestsServersIPs)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> ip(+) = IP address of the request server
    * <br> allow(+) = new authorization state of the request server
    */
   public void setAllowRequestServer(Long sessionID, Locale locale, String ip, boolean allow)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> clientVersion(+) = version number of the new Java client
    * <br> client(+) = bytes of the jar of the new Java client
    * <br> ipRange(+) = range of IP addresses the update applies to
    */
   public void addClientUpdate(Long sessionID, Locale locale, int clientVersion, byte[] client, AddressRange ipRange)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of an administrator
    * <br> locale(+) = language of the messages
    * <br> ipRange(+) = range of IP addresses of the client update to remove
    */
   public void removeClientUpdate(Long sessionID, Locale locale, AddressRange ipRange)
      throws RemoteException, InvalidSessionException, PrivilegeException;
}
