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
    * <br> priority(+) = prioridad de la ejecución
    * <br> group(+) = grupo del usuario propietario
    * <br> nick(+) = nombre del usuario propietario
    * <br> keyAccess(+) = clave de acceso del problema a ejecutar
    *
    * @return <b>long</b> = identificador único de la ejecución a procesar
    */
   public long addExecution(Locale locale, ExecutionPriority priority, String group, String nick, String keyAccess)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> id(+) = identificador único de la ejecución a procesar
    */
   public void removeExecution(Locale locale, long id);

   /**
    * <br><br><b>preconditions</b>
    * <br> execution(+) = ejecución a procesar
    */
   public void updateExecution(Execution execution)
      throws Throwable;

   /**
    * <br><br><b>preconditions</b>
    * <br> execution(+) = ejecución a procesar
    */
   public void setTimeExecutionInformation(Execution execution);
   
   /**
    * <br><br><b>preconditions</b>
    * <br> execution(+) = ejecución a procesar
    * <br> state(+) = estado a colocar
    */
   public void setExecutionState(Execution execution, ExecutionState state)
      throws Throwable;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> id(+) = identificador único de la ejecución a recuperar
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
