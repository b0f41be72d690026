package garmetix.da;

import java.util.Locale;
import java.util.Vector;

import garmetix.da.solution.Solution;
import garmetix.exception.CurrentOperationException;

/**
 * Manages solutions, each tied to a problem by name and id.
 */
public interface ISolutionManager {

   /**
    * <br><br><b>preconditions</b>
    * <br> solution(+) = abstracci?n de la soluci?n
    */
   public void addSolution(String name, Solution solution) throws Throwable;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> names(+) = lista de nombres de soluciones
    */
   public void removeSolutions(Locale locale, Vector<String> names)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> problemName(+) = nombre del problema
    * <br> category(+) = categoria de la solucion
    * <br> problemId(+) = identificador del problema
    */
   public Solution createSolution(String name, String problemName, String category, long problemId);
   
   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Vector<Solution> getAllSolutions();
}
