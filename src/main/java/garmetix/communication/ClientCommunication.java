package garmetix.communication;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote contract a client uses to ask for the configuration of a named request server; each call
 * may throw RemoteException.
 */
public interface ClientCommunication
   extends Remote {

   /**
    * <br><br><b>preconditions</b>
    * <br> requestServerName(+) = la petici?n del cliente de conexi?n con un servidor de peticiones
    */
   public String[] getRequestServerConfig(String requestServerName)
      throws RemoteException;
}
