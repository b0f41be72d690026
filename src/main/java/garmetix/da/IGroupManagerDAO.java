package garmetix.da;

import org.hibernate.Session;

import garmetix.da.group.Group;

/**
 * Session-bound group access used inside a transaction the caller controls.
 */
public interface IGroupManagerDAO {

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Group getDefaultGroup();
   
   /**
    * <br><br><b>preconditions</b>
    * <br> session(+) = sesión de acceso a la base de datos
    * <br> name(+) = identificador del grupo
    */
   public Group getGroup(Session session, String name);
}
