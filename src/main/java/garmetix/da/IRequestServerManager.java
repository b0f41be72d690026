package garmetix.da;

import java.util.Locale;
import java.util.Vector;

import garmetix.da.requestserver.RequestServer;
import garmetix.exception.CurrentOperationException;

/**
 * Registry of request servers, identified by their IP address.
 */
public interface IRequestServerManager {

   /**
    * <br><br><b>preconditions</b>
    * <br> IP(+) = dirección IP del servidor de peticiones
    * <br> connectionToClientInterface(+) = conexión de los clientes con el servidor de peticiones
    * <br> connectionToRequestServerInterface(+) = conexión con el servidor de peticiones
    */
   public RequestServer addOrUpdateRequestServer(String IP, String connectionToClientInterface, String connectionToRequestServerInterface)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> name(+) = identificador único del servidor de peticiones
    */
   public void removeRequestServer(String name);
   
   /**
    * <br><br><b>preconditions</b>
    * <br> names(+) = lista de identificadores únicos de servidores de peticiones
    */
   public void removeRequestsServers(Locale locale, Vector<String> names)
      throws CurrentOperationException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> requestServer(+) = abstracción del servidor de peticiones
    */
   public void updateRequestServer(RequestServer requestServer)
      throws Throwable;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> name(+) = identificador del servidor de peticiones
    */
   public void setUnknownStateToRequestServer(String name)
      throws Throwable;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> name(+) = identificador del servidor de peticiones
    * <br> allowRequestServer(+) = nuevo estado de permiso del servidor de peticiones
    */
   public void setAllowRequestServer(Locale locale, String name, boolean allowRequestServer)
      throws CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> name(+) = identificador único del servidor de peticiones
    */
   public RequestServer getRequestServer(String name);
   
   /**
    * <br> <b>precondiciones</b>
    * <br> true
    *
    * @return <b>Vector<RequestServer></b> = todos lo servidores
    */
   public Vector<RequestServer> getAllRequestsServers();
   
   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Vector<RequestServer> getAllRequestsServersAvailableToWork();
   
   /**
    * <br><br><b>preconditions</b>
    * <br> name(+) = identificador único del servidor de peticiones
    */
   public Vector<RequestServer> getAllRequestsServersHelpTo(String name);
}
