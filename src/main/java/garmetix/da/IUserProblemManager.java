package garmetix.da;

import java.util.Locale;
import java.util.Vector;

import garmetix.da.problem.Problem;
import garmetix.exception.CurrentOperationException;

/**
 * Grants and revokes problems between users, either one user to many problems or one problem to
 * many users.
 */
public interface IUserProblemManager {

   /**
    * <br><br><b>preconditions</b>
    * <br> nick(+) = identificador único del usuario
    * <br> problemNames(+) = nombres de los problemas a adquirir
    */
   public void addProblemsToUser(Locale locale, String nick, Vector<String> problemNames)
      throws CurrentOperationException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> problemName(+) = identificador único del problema
    * <br> nicks(+) = lista de identificadores únicos de usuarios
    */
   public void addProblemToUsers(Locale locale, String problemName, Vector<String> nicks)
      throws CurrentOperationException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> nick(+) = identificador único del usuario
    * <br> problemNames(+) = nombres de los problemas a eliminar
    */
   public void removeProblemsToUser(Locale locale, String nick, Vector<String> problemNames)
      throws CurrentOperationException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> problemName(+) = identificador del problema
    * <br> nicks(+) = lista de identificadores únicos de usuarios
    */
   public void removeProblemToUsers(Locale locale, String problemName, Vector<String> nicks)
      throws CurrentOperationException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> userId(+) = identificador del usuario
    */
   public Vector<Problem> getProblemsManagement(Long userId);
}
