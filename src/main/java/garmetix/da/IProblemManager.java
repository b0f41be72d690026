package garmetix.da;

import java.util.Locale;
import java.util.Vector;

import garmetix.da.problem.Problem;
import garmetix.exception.CurrentOperationException;

/**
 * Manages problems and where their files are stored.
 */
public interface IProblemManager {

   /**
    * <br><br><b>preconditions</b>
    * <br> userIDUpload(+) = identificador del usuario que inserta el problema
    * <br> problem(+) = abstracción del problema
    * <br> assignedToUsers(+) = usuarios a los que se asigna el problema
    * <br> problemPath(+) = ruta del fichero con el problema
    */
   public void addProblem(Locale locale, long userIDUpload, Problem problem, Vector<String> assignedToUsers, String problemPath)
      throws CurrentOperationException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> names(+) = lista de nombres de problemas
    */
   public void removeProblems(Locale locale, Vector<String> names)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> problem(+) = abstracción del problema
    * <br> newProblemPath(+) = nueva ruta al fichero que define el problema
    */
   public void enabledProblem(Problem problem, String newProblemPath)
      throws Throwable;
      
   /**
    * <br><br><b>preconditions</b>
    * <br> problem(+) = abstracción del problema
    */
   public String getProblemLocation(Problem problem);

   /**
    * <br><br><b>preconditions</b>
    * <br> name(+) = identificador del problema
    */
   public Problem getProblem(String name);
   
   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Vector<Problem> getAllProblems();
}
