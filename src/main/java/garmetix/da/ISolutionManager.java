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
    * <br> nick(+) = nombre del usuario propietario
    * <br> solution(+) = abstracción de la solución
    */
   public void addSolution(String nick, Solution solution) throws Throwable;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> names(+) = lista de nombres de soluciones
    */
   public void removeSolutions(Locale locale, Vector<String> names)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> problemName(+) = nombre del problema
    * <br> user(+) = nombre del usuario propietario
    * <br> solutionSize(+) = tamaño de la solución en bytes
    */
   public Solution createSolution(String name, String problemName, String user, long solutionSize);
   
   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Vector<Solution> getAllSolutions();
}
