package garmetix.da;

import java.util.Locale;
import java.util.Vector;

import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionPriority;
import garmetix.da.execution.ExecutionState;
import garmetix.exception.CurrentOperationException;

/**
 * Persists executions and their state. Creating one returns its unique id, which the other calls
 * then use.
 */
public interface IExecutionManager {

   /**
    * <br><br><b>preconditions</b>
    * <br> priority(+) = prioridad de la ejecuci?n
    * <br> problemName(+) = ejecuci?n a procesar
    * <br> solutionName(+) = categoria de solucion
    * <br> emailInformation(+) = correo electr?nico del usuario propietario
    *
    * @return <b>long</b> = identificador ?nico de la ejecuci?n a procesar
    */
   public long addExecution(Locale locale, ExecutionPriority priority, String problemName, String solutionName, String emailInformation)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> id(+) = identificador ?nico de la ejecuci?n a procesar
    */
   public void removeExecution(Locale locale, long id);

   /**
    * <br><br><b>preconditions</b>
    * <br> execution(+) = ejecuci?n a procesar
    */
   public void updateExecution(Execution execution)
      throws Throwable;

   /**
    * <br><br><b>preconditions</b>
    * <br> execution(+) = ejecuci?n a procesar
    */
   public void setTimeExecutionInformation(Execution execution);
   
   /**
    * <br><br><b>preconditions</b>
    * <br> execution(+) = ejecuci?n a procesar
    * <br> state(+) = estado a colocar
    */
   public void setExecutionState(Execution execution, ExecutionState state)
      throws Throwable;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> id(+) = identificador ?nico de la ejecuci?n a recuperar
    */
   public Execution getExecution(long id);

   /**
    * <br> <b>precondiciones</b>
    * <br> true
    *
    * @return <b>Vector<Execution></b> = todas las ejecuciones
    */
   public Vector<Execution> getAllExecutions(); 
}
