package garmetix.rootserver;

import garmetix.exception.CurrentOperationException;

/**
 * This interface must be implemented at the root server side.
 * <p>
 * This could be applied to client or request server.
 * </p>
 * 
 */
public interface DelegateLocalAction {
	
	/**
	 * This method allows to carry out an action on any user level.
	 * @param object level user
	 * @throws CurrentOperationException
	 */
	void action(Object object) throws CurrentOperationException;
}
