package garmetix.da;

import java.util.Locale;
import java.util.Vector;

import garmetix.da.group.Group;
import garmetix.da.user.User;
import garmetix.exception.CurrentOperationException;
import garmetix.exception.DataIncorrectException;

/**
 * Manages groups; changes report failures through CurrentOperationException in the given locale.
 */
public interface IGroupManager {

   /**
    * <br><br><b>preconditions</b>
    * <br> group(+) = abstracci?n del grupo
    */
   public void addGroup(Locale locale, Group group)
      throws CurrentOperationException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> group(+) = abstracci?n del grupo
    * <br> problemNames(+) = problemas adquiridos
    */
   public void addGroup(Locale locale, Group group, Vector<String> problemNames)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> names(+) = lista de nombres de grupo
    */
   public void removeGroups(Locale locale, Vector<String> names)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> name(+) = identificador del grupo
    * <br> newName(+) = nuevo identificador del grupo
    * <br> strUserAddNicks(+) = nu?vos usuarios del grupo
    * <br> userRemoveNicks(+) = usuarios a eliminar del grupo
    * <br> problemAddNames(+) = nuevo problemas adquiridos
    */
   public void updateGroup(Locale locale, String name, String newName, Vector<String> strUserAddNicks, Vector<User> userRemoveNicks, Vector<String> problemAddNames)
      throws CurrentOperationException, DataIncorrectException;

   /**
    * <br><br><b>preconditions</b>
    * <br> name(+) = identificador del grupo 
    */
   public Group getGroup(String name);

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Vector<Group> getAllGroups();
}
