package garmetix.communication;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Vector;

import garmetix.exception.CurrentOperationException;
import garmetix.exception.InvalidSessionException;
import garmetix.exception.PrivilegeException;

/**
 * Remote contract of the root server scheduler, through which users create, start, pause, resume
 * and stop executions of problems.
 */
public interface RootServerSchedulerCommunication
   extends Remote {

   /**
    * <br><br><b>preconditions</b>
    * <br> keyAccess(+) = access key of the problem whose input data XML is interpreted
    */
   public Vector<Vector<String>> getXMLInterpretedOfProblem(String keyAccess)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> keyAccess(+) = access key of the problem to execute
    */
   public Long getInstanceExecution(Long sessionID, Locale locale, String keyAccess)
      throws RemoteException, InvalidSessionException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> locale(+) = language of the messages
    * <br> executionID(+) = identifier of the execution to begin
    */
   public void beginExecution(Locale locale, Long executionID)
      throws RemoteException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> executionID(+) = identifier of the execution to pause
    */
   public void pauseExecution(Long sessionID, Locale locale, Long executionID)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> executionID(+) = identifier of the paused execution to resume
    */
   public void resumeExecution(Long sessionID, Locale locale, Long executionID)
      throws RemoteException, InvalidSessionException, PrivilegeException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> sessionID(+) = session identifier of the user
    * <br> locale(+) = language of the messages
    * <br> executionID(+) = identifier of the execution to stop
    */
   public void stopExecution(Long sessionID, Locale locale, Long executionID)
      throws RemoteException, InvalidSessionException, CurrentOperationException;
}
