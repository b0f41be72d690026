package garmetix.communication;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote contract a client uses to ask for the configuration of the request server that serves its
 * address; each call may throw RemoteException.
 */
public interface ClientCommunication
   extends Remote {

   /**
    * <br><br><b>preconditions</b>
    * <br> clientIP(+) = dirección IP del cliente que pide conexión con un servidor de peticiones
    */
   public String[] getRequestServerConfig(String clientIP)
      throws RemoteException;
}
