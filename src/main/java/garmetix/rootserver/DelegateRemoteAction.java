package garmetix.rootserver;

import garmetix.communication.RequestServerCommunication;

/**
 * This interface represents a delegate action that could be applied
 * into a level.
 * <p>
 * This could be applied to client or request server.
 * </p>
 * 
 */
public interface DelegateRemoteAction {
	
	/**
	 * This method allows to carry out an action on a request server.
	 * @param object object to interchange information with a specific request server
	 * @throws Exception
	 */
	void action(RequestServerCommunication object) throws Exception;
}
