/*
 * Provides the root server's remote administration operations for groups, users, problems,
 * solutions, request servers, IP ranges, clients and client updates. Most public methods first
 * resolve the caller through dam.getUserManager().getUser(sessionID) and pass that user to
 * CheckUser for a session and privilege check; only then do they delegate to a manager obtained
 * from dam. Removals of groups, users and problems are handed to the scheduler's removeExecutions
 * together with a local action and a comparator. IP range and client operations are forwarded to
 * one request server through executeRemoteAction. Problem upload builds a directory tree under the
 * problems directory, optionally validates an XML file against a schema, and deletes the whole
 * tree if any step fails.
 */
package garmetix.rootserver;

import java.io.File;
import java.io.IOException;
import java.rmi.server.RemoteServer;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import garmetix.Login;
import garmetix.communication.RequestServerCommunication;
import garmetix.communication.RootServerAdminCommunication;
import garmetix.da.IDAManager;
import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionPriority;
import garmetix.da.group.Group;
import garmetix.da.iprange.AddressRange;
import garmetix.da.iprange.IPRange;
import garmetix.da.problem.Problem;
import garmetix.da.requestserver.RequestServer;
import garmetix.da.user.User;
import garmetix.da.user.UserPrivilege;
import garmetix.directory.DirectoryZipper;
import garmetix.exception.CurrentOperationException;
import garmetix.exception.DataIncorrectException;
import garmetix.exception.InvalidSessionException;
import garmetix.exception.LoginException;
import garmetix.exception.PrivilegeException;
import garmetix.language.ResourcesUtil;
import garmetix.util.Util;

/**
 * Several public methods are synchronized, so removeGroups, removeUsers, addProblem,
 * removeProblems and login never run at the same time on one instance; the other methods are not
 * serialized by this object.
 */
public class Administration implements RootServerAdminCommunication {

  private static final long serialVersionUID = 1884369749883005369L;

  /**
   * Schema bytes that addProblem writes to a temporary .xsd beside the uploaded XML, so the parser
   * can validate against it; the copy is deleted after a successful parse.
   */
  private byte[] schemaValidatorXML;
  
  private Server server;
  
  private Scheduler scheduler;
  
  /**
   * Each problem gets its own subdirectory here, named by its key access; fileInside keeps every
   * client-supplied key inside it.
   */
  private File PROBLEMS_DIRECTORY;
  
  /**
   * Solutions are stored here as files named "<solution name>.zip", which is what removeSolutions
   * deletes.
   */
  private File SOLUTIONS_DIRECTORY;
  
  /**
   * Single source of the session lookup and of every manager (group, user, problem, solution,
   * user-problem, request server) this class delegates to.
   */
  private IDAManager dam;
  
  private Logger errorLog;
  
  private Logger systemLog;
  
  public Administration(Server server, Scheduler scheduler, IDAManager dam,
                        Logger systemLog, Logger errorLog, File problemDirectory,
                        File solutionDirectory, byte[] schemaValidatorXML) {
    // Every argument is stored unchanged; the only side effect of construction is the cleanup of
    // the solutions directory.
    initializeAdministration(server, scheduler, dam, systemLog, errorLog,
                             problemDirectory, solutionDirectory, schemaValidatorXML);
  }
  
  private void initializeAdministration(Server server, Scheduler scheduler, IDAManager dam,
                                        Logger systemLog, Logger errorLog, File probDir,
                                        File solDir, byte[] schemaValidatorXML) {
    this.dam = dam;
    this.errorLog = errorLog;
    this.systemLog = systemLog;
    this.schemaValidatorXML = schemaValidatorXML;
    this.PROBLEMS_DIRECTORY = probDir;
    this.SOLUTIONS_DIRECTORY = solDir;
    this.server = server;
    this.scheduler = scheduler;

    /**
     * Se eliminan todos los ficheros que no son zips en el directorio de soluciones
     */
    File[] files = SOLUTIONS_DIRECTORY.listFiles();
    // SOLUTIONS_DIRECTORY must be an existing, readable directory at construction, because
    // File.listFiles returns null otherwise and this loop dereferences the array.
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      // The match is case sensitive, so "a.zip" stays while "a.ZIP" or "a.tmp" is deleted; for a
      // subdirectory File.delete succeeds only when it is empty, and a failed delete is ignored.
      if (!file.getName().endsWith(".zip"))
        file.delete();
    }
  }

  /**
   * Requires the Administrator privilege; the user fetched by session ID is passed to CheckUser,
   * which throws before the group manager is reached.
   */
  public void addGroup(Long sessionID, Locale locale, Group group) throws InvalidSessionException,
                                                                          PrivilegeException,
                                                                          CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    dam.getGroupManager().addGroup(locale, group);
  }

  /**
   * Same check as the other addGroup; the nick list is passed through so the group manager can
   * move those users into the new group.
   */
  public void addGroup(Long sessionID, Locale locale, Group group,
                       Vector<String> usersToChangeGroup) throws InvalidSessionException,
                                                                 PrivilegeException,
                                                                 CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    dam.getGroupManager().addGroup(locale, group, usersToChangeGroup);
  }

  /**
   * The scheduler receives the group names, an action that performs the actual database removal,
   * and a comparator that matches an execution against one group name.
   */
  public synchronized void removeGroups(Long sessionID, final Locale locale,
                                        Vector<String> groupsName) throws InvalidSessionException,
                                                                          PrivilegeException,
                                                                          CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    scheduler.removeExecutions(groupsName, new DelegateLocalAction() {

      public void action(Object parameter) throws CurrentOperationException {
        // The cast assumes the scheduler hands back a vector of group names, as it was given
        // groupsName.
        dam.getGroupManager().removeGroups(locale, (Vector<String>) parameter);
      }

    }, new DelegateCompare() {

      public boolean equals(Object element, Object parameter) {
        // Compares the execution's group with one name using the group object's equals, so the
        // match depends on what getGroup returns.
        return ((Execution) element).getGroup().equals(parameter);
      }

    });
  }

  /**
   * Requires Administrator; users in deleteUsersGroup are removed, newUsersGroup are created, and
   * usersToChangeGroup are moved, all inside the group manager call.
   */
  public void updateGroup(Long sessionID, Locale locale, String groupName,
                          String description, Vector<String> deleteUsersGroup,
                          Vector<User> newUsersGroup,
                          Vector<String> usersToChangeGroup) throws InvalidSessionException,
                                                                    PrivilegeException,
                                                                    CurrentOperationException,
                                                                    DataIncorrectException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    dam.getGroupManager().updateGroup(locale, groupName, description, deleteUsersGroup,
                                      newUsersGroup, usersToChangeGroup);
  }

  /**
   * Needs no session; it is the call that creates one.
   */
  public synchronized Login login(Locale locale, String userNick, String userPassword) throws LoginException {
    String ip = null;
    try {
      // getClientHost throws when not called inside a remote call; the empty catch lets login
      // proceed with ip left null, so the lookup only affects the log line.
      ip = RemoteServer.getClientHost();
      systemLog.info("User attempting login: " + userNick + " from IP: " + ip);
    } catch (Exception e) {
    }
    // If dam.login throws, the success line below is never logged and the LoginException reaches
    // the caller.
    User user = dam.login(locale, userNick, userPassword);
    systemLog.info(userNick + " Login successfully");
    // The returned Login carries the new session ID, the user's privilege and the file server
    // properties the client needs next.
    return new Login(user.getSessionID(), user.getPrivilege(), server.getFileServerProperties());
  }

  /**
   * Requires Administrator; every user in the vector is added to groupName by the user manager.
   */
  public void addUsers(Long sessionID, Locale locale, String groupName,
                       Vector<User> users) throws InvalidSessionException,
                                                  PrivilegeException,
                                                  CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    dam.getUserManager().addUsers(locale, groupName, users);
  }

  /**
   * Same pattern as removeGroups, but the comparator matches executions by user and the action
   * removes the users by nick.
   */
  public synchronized void removeUsers(Long sessionID, final Locale locale,
                                       Vector<String> usersNick) throws InvalidSessionException,
                                                                        PrivilegeException,
                                                                        CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    scheduler.removeExecutions(usersNick, new DelegateLocalAction() {

      public void action(Object parameter) throws CurrentOperationException {
        dam.getUserManager().removeUsers(locale, (Vector<String>) parameter);
      }
    }, new DelegateCompare() {

      public boolean equals(Object element, Object parameter) {
        // Compares the execution's user with one nick from usersNick using that object's equals.
        return ((Execution) element).getUser().equals(parameter);
      }

    });
  }

  /**
   * Besides the Administrator check, the default user gets extra protection: only it may update
   * itself, and even then it cannot leave the default group or change its own privilege or enabled
   * state.
   */
  public void updateUser(Long sessionID, Locale locale, String userNick,
                         String newGroup, int quota, String newUserName,
                         String newUserEmail, UserPrivilege newUserPrivilege, boolean enabledUserAccount) throws InvalidSessionException,
                                                           PrivilegeException,
                                                           CurrentOperationException,
                                                           DataIncorrectException {
    // The caller is looked up once and reused both for the privilege check and for the
    // default-user rules below.
    User user = dam.getUserManager().getUser(sessionID);
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator, user);
    // Example: if an administrator other than the default user targets the default user's nick,
    // user_update_himself is thrown; if the default user targets itself but passes a different
    // group, privilege or enabled flag, user_not_update is thrown; quota, name and email may still
    // change.
    if (userNick.equals(dam.getDefaultUser().getNick())) {
      if (!user.getNick().equals(userNick))
        throw new CurrentOperationException(ResourcesUtil.getString(locale,
                                                                    "user_update_himself",
                                                                    dam.getDefaultUser().getNick()));
      // Here caller and target are the same user, so comparing the caller's privilege and enabled
      // state with the new values detects any change to them.
      if (!newGroup.equals(dam.getDefaultGroup().getName())
          || user.getPrivilege() != newUserPrivilege || user.isEnabled() != enabledUserAccount)
        throw new CurrentOperationException(ResourcesUtil.getString(locale,
                                                                    "user_not_update",
                                                                    dam.getDefaultUser().getNick()));
    }
    dam.getUserManager().updateUser(locale, userNick, newGroup, quota, newUserName,
                                    newUserEmail, newUserPrivilege, enabledUserAccount);
  }

  /**
   * Only session validity is checked here, not privilege; the old password goes to the user
   * manager together with the new one.
   */
  public void setUserPassword(Long sessionID, Locale locale, String nick,
                              String oldPassword, String newPassword) throws InvalidSessionException,
                                                                             CurrentOperationException {
    User user = dam.getUserManager().getUser(sessionID);
    CheckUser.haveSessionValid(sessionID, locale, user);
    // The default user's password may be changed only from the default user's own session; any
    // other target nick passes this check.
    if (nick.equals(dam.getDefaultUser().getNick()) && !user.getNick().equals(nick))
      throw new CurrentOperationException(ResourcesUtil.getString(locale,
                                                                  "user_change_pass_himself",
                                                                  dam.getDefaultUser().getNick()));
    dam.getUserManager().setUserPassword(locale, nick, oldPassword, newPassword);
  }

  /**
   * Requires Administrator; enabling or disabling is done entirely by the user manager.
   */
  public void setEnabledUser(Long sessionID, Locale locale, String nick, boolean enabled) throws InvalidSessionException,
                                                                                                CurrentOperationException,
                                                                                                PrivilegeException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    dam.getUserManager().setEnabledUser(locale, nick, enabled);
  }

  /**
   * locale and ipRange are final so the anonymous delegate can capture them; the range is added on
   * the request server identified by requestsServerIP, not locally.
   */
  public void addIPRange(Long sessionID, final Locale locale, String requestsServerIP,
                         final IPRange ipRange) throws InvalidSessionException,
                                                       PrivilegeException,
                                                       CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    executeRemoteAction(locale, requestsServerIP, new DelegateRemoteAction() {

      public void action(RequestServerCommunication communication) throws Exception {
        communication.addIPRange(locale, ipRange);
      }

    });
  }

  /**
   * Same pattern as addIPRange: the ranges are removed on the chosen request server.
   */
  public void removeIPRanges(Long sessionID, final Locale locale, String requestsServerIP,
      final Vector<AddressRange> addressRanges) throws InvalidSessionException,
                                                       PrivilegeException,
                                                       CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    executeRemoteAction(locale, requestsServerIP, new DelegateRemoteAction() {

      public void action(RequestServerCommunication communication) throws Exception {
        communication.removeIPRanges(locale, addressRanges);
      }

    });
  }

  /**
   * Forwards the allow flag for one address range to the chosen request server.
   */
  public void setAllowIPRange(Long sessionID, final Locale locale, String requestsServerIP,
                              final AddressRange addressRange, final boolean allow) throws InvalidSessionException,
                                                                                           PrivilegeException,
                                                                                           CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    executeRemoteAction(locale, requestsServerIP, new DelegateRemoteAction() {

      public void action(RequestServerCommunication communication) throws Exception {
        communication.setAllowIPRange(locale, addressRange, allow);
      }

    });
  }

  /**
   * Removes the listed client IPs from the chosen request server.
   */
  public void removeClients(Long sessionID, final Locale locale, String requestsServerIP,
                            final Vector<String> clientsIP) throws InvalidSessionException,
                                                                   PrivilegeException,
                                                                   CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    executeRemoteAction(locale, requestsServerIP, new DelegateRemoteAction() {

      public void action(RequestServerCommunication communication) throws Exception {
        communication.removeClients(locale, clientsIP);
      }

    });
  }

  /**
   * Sets whether one client IP is allowed on the chosen request server.
   */
  public void setAllowClient(Long sessionID, final Locale locale, String requestsServerIP,
                             final String clientIP, final boolean allow) throws InvalidSessionException,
                                                                                PrivilegeException,
                                                                                CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    executeRemoteAction(locale, requestsServerIP, new DelegateRemoteAction() {

      public void action(RequestServerCommunication communication) throws Exception {
        communication.setAllowClient(locale, clientIP, allow);
      }

    });
  }

  /**
   * task and datamanager are each expected as [file name, file contents]: index 0 is turned into a
   * String for the name, index 1 holds the bytes. The files go to
   * PROBLEMS_DIRECTORY/key/key/classes/<dev dir>, jars to .../classes, and the XML to
   * PROBLEMS_DIRECTORY/key.
   */
  public synchronized void addProblem(Long sessionID, Locale locale, Problem problem,
                                      Vector<String> assignedToUsers, byte[][] task, byte[][] datamanager,
                                      byte[] xml, Vector classDefinitions,
                                      Vector jarDefinitions) throws InvalidSessionException,
                                                                    PrivilegeException,
                                                                    CurrentOperationException {
    User user = dam.getUserManager().getUser(sessionID);
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.ProblemManager, user);
    // Only emptiness is checked here; an array with a single element fails later at index 1 inside
    // the try and is reported as problem_add_failed after cleanup.
    if (task == null || task.length == 0 || datamanager == null || datamanager.length == 0)
      throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_alg_dm_not_exist"));
    // Callers whose privilege is exactly ProblemManager may only add Low priority problems and may
    // not assign them to users.
    if (user.getPrivilege() == UserPrivilege.ProblemManager) {
      if (problem.getPriority() != ExecutionPriority.Low)
        throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_add_priority"));
      if (!assignedToUsers.isEmpty())
        throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_add_assign_user"));
    }
    // Duplicate key access is rejected before anything touches the file system, so no rollback is
    // needed for that case.
    if (dam.getProblemManager().getProblem(problem.getKeyAccess()) != null)
      throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_exist",
                                                                  problem.getKeyAccess()));
    File parentFinal;
    try {
      // Resolved outside the main try on purpose: a key that escapes the problems directory, such
      // as "../x", fails here and nothing is deleted, since parentFinal would otherwise point
      // outside it.
      parentFinal = fileInside(PROBLEMS_DIRECTORY, problem.getKeyAccess());
    } catch (IOException e) {
      throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_add_failed",
                                                                  problem.getKeyAccess()));
    }
    try {
      // The problem's directory is nested one more level under its own key, so parentFinal stays
      // free for the XML and schema files.
      File probDir = fileInside(parentFinal, problem.getKeyAccess());
      if (!probDir.exists())
        probDir.mkdirs();
      File classesDir = new File(probDir, "classes");
      classesDir.mkdir();
      File jdsDir = new File(classesDir, Util.GARMETIX_DEV_DIR);
      jdsDir.mkdirs();
      // info.inp holds the task file name, a newline, then the data manager file name, both
      // converted with the platform default charset.
      Util.copyBytesToFile((new String(task[0]) + "\n" + new String(datamanager[0])).getBytes(),
                           new File(jdsDir, "info.inp"));
      // The file names come from the client, so each is checked with fileInside against jdsDir; a
      // name like "../../a" throws IOException and the catch removes the whole tree.
      Util.copyBytesToFile(task[1], fileInside(jdsDir, new String(task[0])));
      Util.copyBytesToFile(datamanager[1], fileInside(jdsDir, new String(datamanager[0])));
      Util.copyFilesToDirectory(classDefinitions, jdsDir);
      Util.copyFilesToDirectory(jarDefinitions, classesDir);

      if (xml != null) {
        // xmlDir is parentFinal, so the XML sits one level above the classes tree.
        File xmlDir = probDir.getParentFile();
        File xmlProblem = new File(xmlDir, "Input Data Execution.xml");
        File schemaXML = new File(xmlDir, "Input Data Execution.xsd");
        Util.copyBytesToFile(schemaValidatorXML, schemaXML);
        Util.copyBytesToFile(xml, xmlProblem);

        String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
        String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
        String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

        // External general and parameter entities are switched off before the builder is created,
        // so the uploaded XML cannot pull in outside content while it is parsed.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // no se resuelven entidades externas del xml recibido
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // With the JAXP schemaLanguage attribute set to W3C XML Schema, validating mode checks the
        // document against the XSD given by schemaSource rather than against a DTD.
        dbf.setValidating(true);
        // para leer con namespaces
        dbf.setNamespaceAware(true);
        // valida segun un esquema
        dbf.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
        // direccion del esquema con el que se valida el xml
        dbf.setAttribute(JAXP_SCHEMA_SOURCE, schemaXML);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The handler rethrows warnings as well as errors, so any warning rejects the upload as
        // malformed XML.
        db.setErrorHandler(new ErrorHandler() {

          public void error(SAXParseException exception) throws SAXException {
            throw exception;
          }

          public void fatalError(SAXParseException exception) throws SAXException {
            throw exception;
          }

          public void warning(SAXParseException exception) throws SAXException {
            throw exception;
          }
        });

        // The parsed document is discarded; parsing is done only to validate the file.
        db.parse(xmlProblem);

        // Runs only after a successful parse; on failure the schema copy is removed together with
        // parentFinal in the catch.
        schemaXML.delete();
      }
      // The problem is recorded last, with the creator's id and the absolute path of probDir, so a
      // failure in any earlier step leaves no database entry.
      dam.getProblemManager().addProblem(locale, user.getId(), problem, assignedToUsers,
                                         probDir.getAbsolutePath());
    } catch (Throwable e) {
      Util.deleteDirectory(parentFinal);
      if (e instanceof CurrentOperationException)
        throw (CurrentOperationException) e;
      if (e instanceof SAXException)
        throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_xml_malformed"));
      else
        throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_add_failed",
                                                                    problem.getKeyAccess()));
    }

  }

  /**
   * Requires at least ProblemManager; after the scheduler removal succeeds, each problem's
   * directory is deleted.
   */
  public synchronized void removeProblems(Long sessionID, final Locale locale,
                                          Vector<String> keysAccess) throws InvalidSessionException,
                                                                            PrivilegeException,
                                                                            CurrentOperationException {
    User user = dam.getUserManager().getUser(sessionID);
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.ProblemManager, user);
    // Every key is checked before anything is removed, so one key the ProblemManager does not
    // manage aborts the whole batch.
    if (user.getPrivilege() == UserPrivilege.ProblemManager)
      for (String keyAccess : keysAccess)
        if (!user.managementProblem(keyAccess))
          throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_not_remove",
                                                                      keyAccess));
    // If removeExecutions throws, the method ends before the directory loop, so directories are
    // deleted only when it returns normally.
    scheduler.removeExecutions(keysAccess, new DelegateLocalAction() {

      public void action(Object parameter) throws CurrentOperationException {
        dam.getProblemManager().removeProblems(locale, (Vector<String>) parameter);
      }
    }, new DelegateCompare() {

      public boolean equals(Object element, Object parameter) {
        return ((Execution) element).getProblem().equals(parameter);
      }

    });
    // Si se pudo borrar el problema, se elimina su directorio
    for (String keyAccess : keysAccess) {
      try {
        // A key that fileInside rejects is logged to the error log and skipped; the remaining keys
        // are still processed.
        Util.deleteDirectory(fileInside(PROBLEMS_DIRECTORY, keyAccess));
      } catch (IOException e) {
        Util.printExceptionToLog(errorLog, e);
      }
    }

  }

  /**
   * Unlike removeProblems, the managementProblem check applies to every caller, whatever the
   * privilege.
   */
  public void enabledProblem(Long sessionID, Locale locale,
                             String keyAccess) throws InvalidSessionException,
                                                      PrivilegeException {
    User user = dam.getUserManager().getUser(sessionID);
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.ProblemManager,
                                           dam.getUserManager().getUser(sessionID));
    if (!user.managementProblem(keyAccess))
      throw new PrivilegeException(ResourcesUtil.getString(locale, "problem_not_enabled", keyAccess));
    // The zipper runs on its own thread at normal priority; the method returns as soon as the
    // thread is started, without waiting for it.
    DirectoryZipper dz = new DirectoryProblemZipper(dam.getProblemManager().getProblem(keyAccess),
                                                    dam);
    dz.setPriority(Thread.NORM_PRIORITY);
    dz.start();
  }

  /**
   * Requires Administrator; the given problems are assigned to one user.
   */
  public void addProblemsToUser(Long sessionID, Locale locale, String nick,
                                Vector<String> keyAccess) throws InvalidSessionException,
                                                                 PrivilegeException,
                                                                 CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    dam.getUserProblemManager().addProblemsToUser(locale, nick, keyAccess);
  }

  /**
   * Requires Administrator; one problem is assigned to every nick in the vector.
   */
  public void addProblemToUsers(Long sessionID, Locale locale,
                                String keyAccess, Vector<String> nicks) throws InvalidSessionException,
                                                               PrivilegeException,
                                                               CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    dam.getUserProblemManager().addProblemToUsers(locale, keyAccess, nicks);
  }

  /**
   * Access cannot be removed from an Administrator; the target is checked before the manager call.
   */
  public void removeProblemsToUser(Long sessionID, Locale locale, String nick,
                                   Vector<String> keyAccess) throws InvalidSessionException,
                                                                    PrivilegeException,
                                                                    CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    checkRemoveAccessProblem(locale, nick);
    dam.getUserProblemManager().removeProblemsToUser(locale, nick, keyAccess);
  }

  /**
   * Every nick is checked before any removal, so one Administrator among them aborts the whole
   * call.
   */
  public void removeProblemToUsers(Long sessionID, Locale locale, String keyAccess,
                          Vector<String> nicks) throws InvalidSessionException,
                                                          PrivilegeException,
                                                          CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    for (String nick : nicks)
      checkRemoveAccessProblem(locale, nick);
    dam.getUserProblemManager().removeProblemToUsers(locale, keyAccess, nicks);
  }

  /**
   * Only session validity is required; a non-Administrator must own every listed solution, checked
   * before anything is removed.
   */
  public void removeSolutions(Long sessionID, Locale locale,
                              Vector<String> solutionsName) throws InvalidSessionException,
                                                                   CurrentOperationException {
    User user = dam.getUserManager().getUser(sessionID);
    CheckUser.haveSessionValid(sessionID, locale, user);
    if (user.getPrivilege() != UserPrivilege.Administrator)
      for (String solutionName : solutionsName)
        if (!user.containsSolution(solutionName))
          throw new CurrentOperationException(ResourcesUtil.getString(locale, "solution_not_remove",
                                                                      solutionName));
    dam.getSolutionManager().removeSolutions(locale, solutionsName);
    for (String solutionName : solutionsName) {
      try {
        // The boolean result of delete is ignored, so a missing zip file is not an error; a name
        // rejected by fileInside is logged and the next name is still processed.
        fileInside(SOLUTIONS_DIRECTORY, solutionName + ".zip").delete();
      } catch (IOException e) {
        Util.printExceptionToLog(errorLog, e);
      }
    }
  }

  /**
   * Resolves base/name and rejects it unless its canonical path lies strictly inside the base.
   * Example: base /data/p, name "../q" gives /data/q, which does not start with "/data/p/", so
   * IOException is thrown.
   */
  private static File fileInside(File base, String name) throws IOException {
    File file = new File(base, name);
    String basePath = base.getCanonicalPath();
    // The trailing separator stops a sibling such as /data/p2 from passing as inside /data/p; it
    // also makes an empty name or "." fail, because their canonical path equals the base without
    // the separator.
    if (!basePath.endsWith(File.separator))
      basePath += File.separator;
    if (!file.getCanonicalPath().startsWith(basePath))
      throw new IOException("Invalid file name: " + name);
    return file;
  }

  /**
   * Performs no session or privilege check; it passes the request server's IP and its two
   * connection interfaces straight to the manager.
   */
  RequestServer addOrUpdateRequestServer(String ip,
                                         String connectionToClientInterface,
                                       String connectionToRequestsServerInterface) throws CurrentOperationException {
    return dam.getRequestServerManager().addOrUpdateRequestServer(ip, connectionToClientInterface,
                                                  connectionToRequestsServerInterface);
  }

  /**
   * Requires Administrator; the scheduler is notified after the removal.
   */
  public void removeRequestServer(Long sessionID, Locale locale,
      Vector<String> requestsServersIPs) throws InvalidSessionException,
                                                PrivilegeException,
                                                CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    dam.getRequestServerManager().removeRequestsServers(locale, requestsServersIPs);
    // notify must be called while holding the scheduler's monitor, otherwise it throws
    // IllegalMonitorStateException; it wakes one thread waiting on that monitor.
    synchronized (scheduler) {
      scheduler.notify();
    }
  }

  public void setAllowRequestServer(Long sessionID, Locale locale,
                                    String ip,
                                    boolean allow) throws InvalidSessionException,
                                                          PrivilegeException,
                                                          CurrentOperationException  {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    // Same as removeRequestServer: after the allow flag changes, a thread waiting on the
    // scheduler's monitor is woken.
    dam.getRequestServerManager().setAllowRequestServer(locale, ip, allow);
    synchronized (scheduler) {
      scheduler.notify();
    }
  }

  /**
   * Requires Administrator; the update bytes, version and address range are passed to the server
   * object.
   */
  public void addClientUpdate(Long sessionID, Locale locale, int clientVersion,
                              byte[] client, AddressRange ipRange) throws InvalidSessionException,
                                                                          PrivilegeException,
                                                                          CurrentOperationException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    server.addClientUpdate(locale, clientVersion, client, ipRange);
  }

  /**
   * Requires Administrator; it declares no CurrentOperationException, unlike most operations here.
   */
  public void removeClientUpdate(Long sessionID, Locale locale,
                                 AddressRange ipRange) throws InvalidSessionException,
                                                              PrivilegeException {
    CheckUser.havePrivilegeAndSessionValid(sessionID, locale, UserPrivilege.Administrator,
                                           dam.getUserManager().getUser(sessionID));
    server.removeClientUpdate(ipRange);
  }

  /**
   * Returns only when the delegate succeeds. If no connection exists for the IP, or the call fails
   * with anything other than CurrentOperationException, the caller gets requestsserver_refused;
   * other exceptions are first written to the error log.
   */
  private void executeRemoteAction(Locale locale, String requestServerIP,
                                   DelegateRemoteAction delegate) throws CurrentOperationException {
    RequestServerCommunication rc = scheduler.getRequestServerCommunication(requestServerIP);
    if (rc != null) {
      try {
        delegate.action(rc);
        return;
      } catch (CurrentOperationException e) {
        throw e;
      } catch (Exception e) {
        Util.printExceptionToLog(errorLog, e);
      }
    }
    throw new CurrentOperationException(ResourcesUtil.getString(locale,
                                                                "requestsserver_refused",
                                                                requestServerIP));
  }
  
  /**
   * A nick with no user behind it passes this check; only an existing Administrator causes
   * userproblem_not_remove.
   */
  private void checkRemoveAccessProblem(Locale locale,
                                        String nick) throws CurrentOperationException {
    User user = dam.getUserManager().getUser(nick);
    if (user != null && UserPrivilege.Administrator == user.getPrivilege())
      throw new CurrentOperationException(ResourcesUtil.getString(locale, "userproblem_not_remove",
                                                                  nick));
  }
}
