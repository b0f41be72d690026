/*
 * Declares user persistence in two shapes: methods that run their own transaction or session, and
 * overloads that take a caller's Hibernate Session so they can join work already in progress.
 * Locale parameters select the language of error messages.
 */
package garmetix.da.user;

import java.util.Collection;
import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.group.Group;
import garmetix.exception.CurrentOperationException;

interface IUserDAO {
    void saveUsers(Locale locale, String groupName, Vector<User> users) throws Throwable;
    void saveUsers(Session dbSession, Locale locale, Group group, Collection<User> users) throws Throwable;
    void removeUsers(Locale locale, Vector<String> usersNick) throws Throwable;
    void updateUser(User user) throws Throwable;
    void updateUser(Locale locale, String userNick, String newGroup, int quota, String newUserName,
	    String newUserEmail, UserPrivilege newUserPrivilege, boolean enabledUserAccount) throws Throwable;
    /**
     * Each Object parameter takes either the entity itself or its name or nick as a String.
     */
    void changeUserOfGroup(Session session, Locale locale, Object groupOrGroupName, Object userOrUserNick) throws CurrentOperationException;
    User getUser(String nick);  
    User getUser(Session dbSession, String nick);
    User getUser(Long sessionID);
    Vector<User> getAllUsers();
    Vector<User> getAllUsers(Session session);
}
