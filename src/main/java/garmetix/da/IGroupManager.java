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
    * <br> group(+) = abstracción del grupo
    */
   public void addGroup(Locale locale, Group group)
      throws CurrentOperationException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> group(+) = abstracción del grupo
    * <br> usersToChangeGroup(+) = usuarios que se cambian al grupo
    */
   public void addGroup(Locale locale, Group group, Vector<String> usersToChangeGroup)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> names(+) = lista de nombres de grupo
    */
   public void removeGroups(Locale locale, Vector<String> names)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> groupName(+) = identificador del grupo
    * <br> description(+) = nueva descripción del grupo
    * <br> deleteUsersGroup(+) = usuarios a eliminar del grupo
    * <br> newUsersGroup(+) = nuevos usuarios del grupo
    * <br> usersToChangeGroup(+) = usuarios que se cambian al grupo
    */
   public void updateGroup(Locale locale, String groupName, String description, Vector<String> deleteUsersGroup, Vector<User> newUsersGroup, Vector<String> usersToChangeGroup)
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
