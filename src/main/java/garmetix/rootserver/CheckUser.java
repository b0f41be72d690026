package garmetix.rootserver;

import java.util.Locale;

import garmetix.da.user.User;
import garmetix.da.user.UserPrivilege;
import garmetix.exception.InvalidSessionException;
import garmetix.exception.PrivilegeException;
import garmetix.language.ResourcesUtil;

/**
 * The purpose of this class is to check the validity of an user.
 * 
 */
class CheckUser {
	/**
	 * This method is used to check if the session for a particular user is valid.
	 * @param sessionID session ID of the user to check
	 * @param user {@link User} object to check
	 * @throws InvalidSessionException if the session ID is invalid which might be
	 * due to an invalid timeout
	 */
	static void haveSessionValid(Long sessionID, Locale locale, User user) throws InvalidSessionException {
		// The null check must come first because isValidSession is called on user. A missing user
		// and a rejected session give the same message, so callers cannot tell them apart.
		if (user == null || !user.isValidSession(sessionID)) {
			throw new InvalidSessionException(ResourcesUtil.getString(locale, "checkuser_invalid_session"));
		}
		else {
			// Reached only with a valid session. A disabled account gets its own message but the
			// same exception type.
			if (!user.isEnabled()) {
				throw new InvalidSessionException(ResourcesUtil.getString(locale, "checkuser_account_disabled"));
			}
		}
	}

	/**
	 * This method checks if a particular user have required permissions.
	 * <p>
	 * An user can access to a resource in these cases:
	 * <ul>
	 * 	<li> If user has Administrator privilege</li>
	 * 	<li> If user has the same privilege as the requested by the method</li>
	 * </ul>
	 * the method {@link #haveSessionValid(Long, Locale, User)} is also invoked to check if the session is valid.
	 * </p>
	 * 
	 * @param sessionID session ID of the user to check
	 * @param privilege permissions required to access to a resource
	 * @param user {@link User} object to check
	 * @throws InvalidSessionException if the session ID is invalid which might be
	 * due to an invalid timeout
	 * @throws PrivilegeException if the user has not the required permissions
	 * @see UserPrivilege
	 */
	static void havePrivilegeAndSessionValid(Long sessionID, Locale locale, UserPrivilege privilege, User user)
		throws InvalidSessionException, PrivilegeException {
		// Runs first, so user is non-null by the time getPrivilege is read below.
		haveSessionValid(sessionID, locale, user);
		UserPrivilege priv = user.getPrivilege();
		// Administrator passes whatever privilege is requested. Any other privilege must match
		// exactly; no other level implies another.
		if (priv != UserPrivilege.Administrator && privilege != priv) {
			throw new PrivilegeException(ResourcesUtil.getString(locale, "checkuser_no_permissions"));
		}
	}
}
