package garmetix.rootserver;

import java.rmi.RemoteException;

import garmetix.communication.RequestServerCommunication;

/**
 * This interface represents a delegate pattern for the application
 * of any method into a remote information regardless of the returning object.
 * 
 */
public interface DelegateRemoteInformation {
	
	/**
	 * This method is used get remote information. 
	 * @param rc object to interchange information with a specific request server
	 * @return information about a remote operation
	 * @throws RemoteException
	 */
	Object getRemoteInformation(RequestServerCommunication rc) throws RemoteException;
}
