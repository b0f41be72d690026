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
    * <br> requestServerIP(+) = dirección IP del servidor de peticiones
    * <br> connectionToClientInterface(+) = conexión de los clientes con el servidor de peticiones
    * <br> connectionToRequestServerInterface(+) = conexión con el servidor de peticiones
    */
   public SocketProperties notifyRequestServer(String requestServerIP, String connectionToClientInterface, String connectionToRequestServerInterface)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> requestServerIP(+) = dirección IP del servidor de peticiones
    * <br> executionId(+) = identificador de la ejecución que no atendera
    */
   public void notifyNotAttendsExecution(String requestServerIP, Long executionId)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> requestServerIP(+) = IP address of request server that report the result
    * <br> executionId(+) = unique identifier of execution
    * <br> modeOrInformation(+) = mode character of the uploaded solution, or information of execution
    */
   public boolean notifyEndedExecution(String requestServerIP, Long executionId, Object modeOrInformation)
      throws RemoteException;
}
