package garmetix.da;

import org.hibernate.Session;

import garmetix.da.execution.Execution;

/**
 * Variant of execution removal that runs inside a Hibernate session the caller already holds.
 */
public interface IExecutionManagerDAO {

   /**
    * <br><br><b>preconditions</b>
    * <br> session(+) = sesión de acceso a base de datos
    * <br> execution(+) = ejecución a eliminar
    */
   public void removeExecution(Session session, Execution execution)
      throws Throwable;
}
