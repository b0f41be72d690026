/*
 * Validates requests about user accounts, guards the built-in root user, and turns persistence
 * failures into localized CurrentOperationException or LoginException messages before delegating
 * to the injected IUserDAO. It also serves as IUserManagerDAO, exposing session-taking lookups and
 * inserts that code holding that interface, such as SolutionDAO, calls inside its own
 * transactions. Login hands out random session IDs kept on the user record.
 */
package garmetix.da.user;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.IUserManager;
import garmetix.da.IUserManagerDAO;
import garmetix.da.group.Group;
import garmetix.exception.CurrentOperationException;
import garmetix.exception.DataIncorrectException;
import garmetix.exception.LoginException;
import garmetix.language.ResourcesUtil;

class UserManager implements IUserManager, IUserManagerDAO {
    /**
     * One shared SecureRandom draws every new session ID.
     */
    private static final Random random = new SecureRandom();
    /**
     * Built once when the class loads; its nick marks the account that removeUsers, setEnabledUser
     * and changeUserOfGroup refuse to touch. A Throwable from the constructor is swallowed.
     */
    private static User defaultUser;
    private IUserDAO userDAO;
    
    static {
	try {
	    defaultUser = new User(20, "Root",
		    "root", "administrator", "", UserPrivilege.Administrator);
	} catch (Throwable e) {
	}
    }

    public void setUserDAO(IUserDAO userDAO) {
	this.userDAO = userDAO;
    }

    /**
     * An unknown nick, a wrong password and a disabled account all give the same
     * user_data_login_incorrect message. The user is the clone returned by the DAO. A fresh
     * session ID and access time are stored only when it has no session (ID 0) or isValidSession
     * rejects the current one; otherwise the existing session is kept and returned as is.
     */
    public synchronized User login(Locale locale, String userNick, String userPassword) throws LoginException {

	if (userNick == null || userPassword == null) {
	    throw new LoginException(ResourcesUtil.getString(locale, "arguments_invalid"));
	}

	User user = userDAO.getUser(userNick);

	// comprobamos que exista el usuario
	if (user == null || !user.isPassword(userPassword) || !user.isEnabled()) {
	    throw new LoginException(ResourcesUtil.getString(locale, "user_data_login_incorrect"));
	}

	// comprobamos que el usuario no este logueado
	if (user.getSessionID() == 0 || !user.isValidSession(user.getSessionID())) {
	    try {
		user.setSessionID(random.nextLong());
		user.setLastAccess(System.currentTimeMillis());

		// Persists the new session through updateUser(User); any failure becomes
		// user_login_failed.
		userDAO.updateUser(user);
	    } catch (Throwable e) {
		throw new LoginException(ResourcesUtil.getString(locale, "user_login_failed"));
	    }
	}
	return user;
    }

    /**
     * A CurrentOperationException from the DAO keeps its specific message, such as a missing
     * group, an unknown problem or an existing user, while any other failure is replaced by the
     * generic user_add_failed message.
     */
    public void addUsers(Locale locale, String groupName, Vector<User> users) throws CurrentOperationException {
	if (groupName == null || users == null) {
	    throw new CurrentOperationException(ResourcesUtil.getString(locale, "arguments_invalid"));
	}

	try {
	    userDAO.saveUsers(locale, groupName, users);
	} catch (CurrentOperationException e) {
	    throw e;
	} catch (Throwable e) {
	    throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_add_failed"));
	}
    }

    public void removeUsers(Locale locale, Vector<String> usersNick) throws CurrentOperationException {
	
	if (usersNick == null) {
	    throw new CurrentOperationException(ResourcesUtil.getString(locale, "arguments_invalid"));
	}

	// The default user cannot be removed
	for (String nick: usersNick) {
	    if (nick.equals(defaultUser.getNick())) {
		throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_not_remove", defaultUser.getNick()));
	    }
	}

	try {
	    userDAO.removeUsers(locale, usersNick);
	} catch (CurrentOperationException e) {
	    throw e;
	} catch (Throwable e) {
	    throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_remove_failed"));
	}
    }

    /**
     * Only userNick is required; the DAO treats the other nullable arguments as no change.
     * DataIncorrectException and CurrentOperationException pass through, and other failures become
     * user_update_failed with the nick.
     */
    public void updateUser(Locale locale, String userNick, String newGroup, int quota, String newUserName,
	    String newUserEmail, UserPrivilege newUserPrivilege, boolean enabledUserAccount) 
	    throws CurrentOperationException, DataIncorrectException {

	if (userNick == null) {
	    throw new CurrentOperationException(ResourcesUtil.getString(locale, "arguments_invalid"));
	}

	try {
	    userDAO.updateUser(locale, userNick, newGroup, quota, newUserName, newUserEmail, newUserPrivilege, enabledUserAccount);
	} catch (DataIncorrectException e) {
	    throw e;
	} catch (CurrentOperationException e) {
	    throw e;
	} catch (Throwable e) {
	    throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_update_failed", userNick));
	}
    }
    
    public void setUserPassword(Locale locale, String nick, String oldPassword, String newPassword)
    throws CurrentOperationException {
        if(nick==null || newPassword==null){
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "arguments_invalid"));
        }

        // getUser returns a clone, so the password change below is stored only when
        // updateUser(User) succeeds.
        User user = getUser(nick);

        if (user == null) {
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_not_exist", nick));
        }

        // A wrong old password stops the change before anything is written.
        if (!user.isPassword(oldPassword)) {
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_oldpass_wrong"));
        }

        try {
	    user.setPassword(newPassword);
	    userDAO.updateUser(user);
        } catch (Throwable e) {
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_change_pass_failed", user.getNick()));
        }
    }
    
    public void setEnabledUser(Locale locale, String nick, boolean enabled) 
    throws CurrentOperationException {
        if (nick == null) {
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "arguments_invalid"));
        } else if (nick.equals(defaultUser.getNick())) {
	    throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_not_change_state", defaultUser.getNick()));
	}

        User user = getUser(nick);

        if (user == null) {
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_not_exist", nick));
        }

        try {
	    user.setEnabled(enabled);
	    userDAO.updateUser(user);
        } catch (Throwable e) {
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_change_state_failed", user.getNick()));
        }
    }

    public User getUser(String nick) {
	return userDAO.getUser(nick);
    }

    public User getUser(Long sessionID) {
	return userDAO.getUser(sessionID);
    }

    public Vector<User> getAllUsers() {
	return userDAO.getAllUsers();
    }

    /**
     * Unlike addUsers(Locale, ...), failures are not translated here, so the caller's transaction
     * sees the raw exception.
     */
    public void addUsers(Session session, Locale locale, Group group, Collection<User> users) throws Throwable {
	userDAO.saveUsers(session, locale, group, users);
    }

    public void changeUserOfGroup(Session session, Locale locale, Object groupOrGroupName, Object userOrUserNick)
	    throws CurrentOperationException {
	
	// The nick is taken from the User or is the String itself, so the root check covers both
	// argument forms.
	String nick = userOrUserNick instanceof User ? ((User) userOrUserNick).getNick() : (String) userOrUserNick;

	if (nick.equals(defaultUser.getNick())) {
	    throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_not_change_to_group", nick));
	}

	userDAO.changeUserOfGroup(session, locale, groupOrGroupName, userOrUserNick);
    }
    
    /**
     * Returns the shared static instance, not a copy.
     */
    public User getDefaultUser() {
	return defaultUser;
    }

    public User getUser(Session dbSession, String nick) {
	return userDAO.getUser(dbSession, nick);
    }
  
    public Vector<User> getAllUsers(Session session) {
	return userDAO.getAllUsers(session);
    }
}
