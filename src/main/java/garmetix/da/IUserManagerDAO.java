package garmetix.da;

import java.util.Collection;
import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.group.Group;
import garmetix.da.user.User;
import garmetix.exception.CurrentOperationException;

/**
 * Session-bound user operations for callers that are already inside a Hibernate transaction.
 */
public interface IUserManagerDAO {

   /**
    * <br><br><b>preconditions</b>
    * <br> session(+) = sesión de acceso a la base de datos
    * <br> group(+) = grupo al que se añadirán los usuarios
    * <br> users(+) = lista de usuarios
    */
   public void addUsers(Session session, Locale locale, Group group, Collection<User> users)
      throws Throwable;

   
   /**
    * <br><br><b>preconditions</b>
    * <br> session(+) = sesión de acceso a la base de datos
    * <br> groupOrGroupName(+) = grupo al que pasa el usuario, o su nombre
    * <br> userOrUserNick(+) = usuario que cambia de grupo, o su nombre
    */
   public void changeUserOfGroup(Session session, Locale locale, Object groupOrGroupName, Object userOrUserNick)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public User getDefaultUser();
   
   /**
    * <br><br><b>preconditions</b>
    * <br> session(+) = sesión de acceso a la base de datos
    * <br> nick(+) = nombre del usuario
    */
   public User getUser(Session session, String nick);
   
   /**
    * <br><br><b>preconditions</b>
    * <br> session(+) = sesión de acceso a la base de datos
    */
   public Vector<User> getAllUsers(Session session);
}
