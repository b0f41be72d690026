package garmetix.communication;

import java.rmi.Remote;
import java.rmi.RemoteException;

import garmetix.transfer.properties.SocketProperties;

/**
 * Remote contract of the root server, through which request servers register themselves and report
 * on executions.
 */
public interface RootServerCommunication
   extends Remote {

   /**
    * <br><br><b>preconditions</b>
    * <br> requestServerName(+) = identificador del servidor de peticiones
    * <br> requestServerIPNumber(+) = n?mero de la direcci?n IP del servidor de peticiones
    * <br> requestServerPort(+) = n?mero del puerto de acceso al servidor de peticiones
    */
   public SocketProperties notifyRequestServer(String requestServerName, String requestServerIPNumber, String requestServerPort)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> requestServerName(+) = identificador del servidor de peticiones
    * <br> executionId(+) = identificador de la ejecuci?n que no atendera
    */
   public void notifyNotAttendsExecution(String requestServerName, Long executionId)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> requestServerName(+) = name of request server that report the result
    * <br> executionId(+) = unique identifier of execution
    * <br> result(+) = result of execution
    */
   public boolean notifyEndedExecution(String requestServerName, Long executionId, Object result)
      throws RemoteException;
}
