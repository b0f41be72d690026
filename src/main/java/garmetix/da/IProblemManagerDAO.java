package garmetix.da;

import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.problem.Problem;

/**
 * Session-bound problem lookups for use inside an open Hibernate session.
 */
public interface IProblemManagerDAO {

   /**
    * <br><br><b>preconditions</b>
    * <br> session(+) = sesión de acceso a la base de datos
    * <br> name(+) = identificador del problema
    */
   public Problem getProblem(Session session, String name);

   /**
    * <br><br><b>preconditions</b>
    * <br> session(+) = sesión de acceso a la base de datos
    */
   public Vector<Problem> getAllProblems(Session session);
}
