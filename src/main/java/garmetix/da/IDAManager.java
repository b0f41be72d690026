package garmetix.da;

import java.util.Locale;

import garmetix.da.group.Group;
import garmetix.da.user.User;
import garmetix.exception.LoginException;

/**
 * Single entry point to the data managers, and to login and the default group and user.
 */
public interface IDAManager {

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Group getDefaultGroup();

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public User getDefaultUser();

   /**
    * <br><br><b>preconditions</b>
    * <br> nick(+) = nombre del usuario
    * <br> password(+) = claves de acceso para el acceso al servidor
    */
   public User login(Locale locale, String nick, String password)
      throws LoginException;

   
   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public IGroupManager getGroupManager();
   
   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public IUserManager getUserManager();

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public IProblemManager getProblemManager();
   
   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public IUserProblemManager getUserProblemManager();

   
   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public IExecutionManager getExecutionManager();

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public ISolutionManager getSolutionManager();

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public IRequestServerManager getRequestServerManager();
}
