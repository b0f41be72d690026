package garmetix.da;

import java.util.Locale;
import java.util.Vector;

import garmetix.da.user.User;
import garmetix.da.user.UserPrivilege;
import garmetix.exception.CurrentOperationException;
import garmetix.exception.DataIncorrectException;
import garmetix.exception.LoginException;

/**
 * User accounts: login, membership, passwords and enabling.
 */
public interface IUserManager {

   /**
    * <br><br><b>preconditions</b>
    * <br> nick(+) = nombre del usuario
    * <br> password(+) = claves de acceso para el acceso al servidor
    */
   public User login(Locale locale, String nick, String password)
      throws LoginException;

   
   /**
    * <br><br><b>preconditions</b>
    * <br> groupName(+) = grupo al que se añadirán los usuarios
    * <br> users(+) = lista de usuarios
    */
   public void addUsers(Locale locale, String groupName, Vector<User> users)
      throws CurrentOperationException;

   
   /**
    * <br><br><b>preconditions</b>
    * <br> nicks(+) = lista de nombre de usuario
    */
   public void removeUsers(Locale locale, Vector<String> nicks)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> quota(+) = número de ejecuciones que el usuario puede tener
    * <br> userNick(+) = nombre de usuario
    */
   public void updateUser(Locale locale, String userNick, String newGroup, int quota, String newUserName, String newUserEmail, UserPrivilege newUserPrivilege, boolean enabledUserAccount)
      throws CurrentOperationException, DataIncorrectException;

   /**
    * <br><br><b>preconditions</b>
    * <br> nick(+) = nombre del usuario
    * <br> oldPassword(+) = actual clave de acceso
    * <br> newPassword(+) = nueva clave de acceso
    */
   public void setUserPassword(Locale locale, String nick, String oldPassword, String newPassword)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> nick(+) = nombre del usuario
    * <br> enabled(+) = estado de habilitado para el usuario
    */
   public void setEnabledUser(Locale locale, String nick, boolean enabled)
      throws CurrentOperationException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> nick(+) = nombre del usuario
    */
   public User getUser(String nick);

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = identificador de la sesión del usuario
    */
   public User getUser(Long sessionID);

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Vector<User> getAllUsers();
}
