/*
 * Wires one manager per data area behind IDAManager and prepares the database. The constructor
 * points Hibernate at the project directory and initializes it, stores the managers, then creates
 * the default group and default user when they are absent. The getters return the stored managers,
 * and login passes straight to the user manager.
 */
package garmetix.da;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

import garmetix.da.group.Group;
import garmetix.da.user.User;
import garmetix.da.util.Hibernate;
import garmetix.exception.LoginException;

class DAManager
   implements IDAManager {

   private IGroupManager group;
   
   private IUserManager user;
   
   private IProblemManager problem;
   
   private IUserProblemManager userproblem;
   
   private IExecutionManager execution;
   
   private ISolutionManager solution;
   
   private IRequestServerManager server;

   /**
    * Hibernate is set up before the lookups below, so it is ready when the default group and user
    * are checked.
    */
   private DAManager(File PROYECT_DIRECTORY, IGroupManager group, IUserManager user, IProblemManager problem, IUserProblemManager userproblem, IExecutionManager execution, ISolutionManager solution, IRequestServerManager server) {

      Hibernate.setProyectDirectory(PROYECT_DIRECTORY);
      Hibernate.initialize();

      this.group = group;
      this.user = user;
      this.problem = problem;
      this.userproblem = userproblem;
      this.execution = execution;
      this.solution = solution;
      this.server = server;

      // inicializamos la base de datos
      try {
         // The group is created before the user because addUsers places the new user in the
         // default group by name.
         if (this.group.getGroup(getDefaultGroup().getName()) == null)
            this.group.addGroup(Locale.US, getDefaultGroup());
         if (this.user.getUser(getDefaultUser().getNick()) == null) {
            Vector<User> users = new Vector<User>();
            users.add(getDefaultUser());
            this.user.addUsers(Locale.US, getDefaultGroup().getName(), users);
         }
      }
      catch (Throwable e) {
         // Any failure while seeding ends the JVM with status 1, so the object is never used with
         // a half-seeded database.
         e.printStackTrace();
         System.exit(1);
      }
   }

   /**
    * The group manager passed in must also implement IGroupManagerDAO; otherwise this cast throws
    * ClassCastException.
    */
   public Group getDefaultGroup() {
      return ((IGroupManagerDAO) this.group).getDefaultGroup();
   }

   /**
    * The same rule holds here: the user manager must also implement IUserManagerDAO.
    */
   public User getDefaultUser() {
      return ((IUserManagerDAO) this.user).getDefaultUser();
   }
   
   public User login(Locale locale, String nick, String password)
      throws LoginException {
      return this.user.login(locale, nick, password);
   }

   
   public IGroupManager getGroupManager() {
      return this.group;
   }
   
   public IUserManager getUserManager() {
      return this.user;
   }

   public IProblemManager getProblemManager() {
      return this.problem;
   }
   
   public IUserProblemManager getUserProblemManager() {
      return this.userproblem;
   }

   
   public IExecutionManager getExecutionManager() {
      return this.execution;
   }

   public ISolutionManager getSolutionManager() {
      return this.solution;
   }

   public IRequestServerManager getRequestServerManager() {
      return this.server;
   }
}
