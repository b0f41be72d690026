package garmetix.communication;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Vector;

import garmetix.ClientUpdate;
import garmetix.da.client.Client;
import garmetix.da.execution.Execution;
import garmetix.da.iprange.AddressRange;
import garmetix.da.iprange.IPRange;
import garmetix.da.requestserver.RequestServer;
import garmetix.exception.CurrentOperationException;

/**
 * Remote contract of a request server. Every method may fail with RemoteException, so callers must
 * handle a lost connection on each call.
 */
public interface RequestServerCommunication
   extends Remote {

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public boolean isConnected()
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public float getServerValueToScheduling()
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> execution(+) = ejecución que se ha de procesar
    */
   public boolean addExecution(Execution execution)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> collaboration(+) = servidor colaborador
    * <br> execution(+) = ejecución procede del servidor que ha pedido colaborar
    */
   public boolean addCollaboration(RequestServer collaboration, Execution execution)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public void stopCollaboration()
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> executionId(+) = identificador de la ejecución a pausar
    */
   public void pauseExecution(long executionId)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> executionId(+) = identificador de la ejecución a reanudar
    */
   public void resumeExecution(long executionId)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> executionId(+) = identificador de la ejecución a parar
    * <br> onlyErrors(+) = si se ha de parar la ejecución o reintentar los casos fallidos
    */
   public int stopExecution(long executionId, boolean onlyErrors)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> executionId(+) = identificador de la ejecución
    */
   public byte[] getExecutionStatus(long executionId, Locale locale)
      throws RemoteException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> executionId(+) = identificador de la ejecución
    */
   public byte[] getExecutionErrors(long executionId)
      throws RemoteException;

   
   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Object[] getExecutionsInformation()
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> ipRange(+) = abstracción del rango de direcciones IP
    */
   public void addIPRange(Locale locale, IPRange ipRange)
      throws RemoteException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> addressRanges(+) = lista de rangos de direcciones IP
    */
   public void removeIPRanges(Locale locale, Vector<AddressRange> addressRanges)
      throws RemoteException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> addressRange(+) = rango de direcciones IP
    * <br> allowIPRange(+) = nuevo estado de autorización del rango de direcciones IP
    */
   public void setAllowIPRange(Locale locale, AddressRange addressRange, boolean allowIPRange)
      throws RemoteException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> addressRange(+) = rango de direcciones IP
    */
   public IPRange getIPRange(AddressRange addressRange)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Vector<IPRange> getAllIPRanges()
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> nicks(+) = lista de nombres de cliente Java
    */
   public void removeClients(Locale locale, Vector<String> nicks)
      throws RemoteException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> nick(+) = nombre de cliente Java
    * <br> allowClient(+) = nuevo estado de autorización del cliente Java
    */
   public void setAllowClient(Locale locale, String nick, boolean allowClient)
      throws RemoteException, CurrentOperationException;

   /**
    * <br><br><b>preconditions</b>
    * <br> nick(+) = nombre de cliente Java
    */
   public Client getClient(String nick)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Vector<Client> getAllClients()
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Vector<Client> getAuthorizedClients()
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> true
    */
   public Vector<Client> getNotAuthorizedClients()
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> executionId(+) = identificador de la ejecución
    */
   public Vector<Client> getReportedClients(Long executionId)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> executionId(+) = identificador de la ejecución
    */
   public Vector<Client> getNotReportedClients(Long executionId)
      throws RemoteException;

   /**
    * <br><br><b>preconditions</b>
    * <br> clientsUpdate(+) = lista de actualizaciones de clientes Java 
    */
   public void addClientsUpdate(Vector<ClientUpdate> clientsUpdate)
      throws RemoteException;
   
   /**
    * <br><br><b>preconditions</b>
    * <br> locale(+) = idioma
    */
   public byte[] getRequestServerStats(Locale locale)
      throws RemoteException;
}
