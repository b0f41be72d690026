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
    * <br> problem(+) = abstracci?n del problem
    * <br> adminNames(+) = problemas adquiridos por el usuario que los inserta
    * <br> problemPath(+) = ruta del fichero con el problema
    */
   public void addProblem(Locale locale, long id, Problem problem, Vector<String> adminNames, String problemPath)
      throws CurrentOperationException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> names(+) = lista de nombres de problemas
    */
   public void removeProblems(Locale locale, Vector<String> names)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> problem(+) = abstracci?n del problema
    * <br> newProblemPath(+) = nueva ruta al fichero que define el problema
    */
   public void enabledProblem(Problem problem, String newProblemPath)
      throws Throwable;
      
   /**
    * <br><br><b>preconditions</b>
    * <br> problem(+) = abstracci?n del problema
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
