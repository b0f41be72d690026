package garmetix.rootserver;

import java.rmi.RemoteException;
import java.util.Vector;

import garmetix.communication.RequestServerCommunication;
import garmetix.da.execution.Execution;

/**
 * This is an interface which represents a Delegate pattern for executions.
 * 
 */
public interface DelegateExecutionInformation {
	
	/**
	 * This method is used get information about a remote execution. 
	 * @param rc object to interchange information with a specific request server
	 * @return information about a remote execution
	 * @throws RemoteException
	 */
	byte[] getRemoteExecutionInformation(RequestServerCommunication rc) throws RemoteException;
	
	/**
	 * This method is used get information about a local execution. 
	 * @param execution local execution to read the information from
	 * @return information about a local execution
	 */
	Vector<String> getLocalExecutionInformation(Execution execution);
}
