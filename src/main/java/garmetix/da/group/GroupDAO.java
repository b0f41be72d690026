/*
 * Persists groups with Hibernate: it saves a copy of a group with its users, deletes groups by
 * name, and updates a group's description and membership, each inside one
 * Transaction.executeTransaction call with the session that call supplies. Membership changes go
 * through the injected IUserManagerDAO (addUsers, changeUserOfGroup, getDefaultUser), so
 * setUserManagerDAO must be called first. The read methods open their own session, close it in
 * finally and return clones of the loaded groups.
 */
package garmetix.da.group;

import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;

import garmetix.da.IUserManagerDAO;
import garmetix.da.user.User;
import garmetix.da.util.Hibernate;
import garmetix.da.util.Transaction;
import garmetix.da.util.TransactionAction;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

class GroupDAO implements IGroupDAO
{
    private final String SELECT_ALL_GROUPS = "from Group";
    private final String SELECT_GROUP_BY_NAME = "from Group as group where group.name = ?";
    
    private IUserManagerDAO userManagerDAO;
    
    public GroupDAO() { }
    
    public void setUserManagerDAO(IUserManagerDAO userManagerDAO) {
        this.userManagerDAO = userManagerDAO;
    }
    
    public void saveGroup(final Locale locale, final Group group)
        throws Throwable  
    {        
        Transaction.executeTransaction(new TransactionAction()
        {
            public void transaction(Session session)
                throws Throwable 
            {
                // Delegates to the shared private helper, so a plain save and a save with moved
                // users get the same duplicate-name handling.
                saveGroup(session, locale, group);
            }
        });
    }
    
    public void saveGroup(final Locale locale, final Group group
            , final Vector<String> usersToChangeGroup)
        throws Throwable 
    {        
        Transaction.executeTransaction(new TransactionAction()
        {
            public void transaction(Session session)
                throws Throwable 
            {
                // Users are moved into newGroup, the persistent copy, not into the caller's
                // object, and every move shares the transaction of the save.
                Group newGroup = saveGroup(session, locale, group);
                if ( usersToChangeGroup != null ) {
                    for (String nick : usersToChangeGroup)
                        userManagerDAO.changeUserOfGroup(session, locale, newGroup, nick);
                }
                
                session.update(newGroup);
            }
        });
    }
    
    private synchronized Group saveGroup(Session session, Locale locale,  Group group)
        throws Throwable 
    {
        try {
            // Stores a copy built from the caller's group, so the caller's object is not the one
            // attached to the session.
            Group newGroup = new Group(group);
            session.save(newGroup);
            // Flushing runs the insert now, so a duplicate group name raises
            // ConstraintViolationException inside this try and can be reported as group_exist.
            session.flush();
            
            // Users are added after the flush, so they attach to a group row that already exists.
            userManagerDAO.addUsers(session, locale, newGroup, group.getUsers());
            
            return newGroup;
        } catch (ConstraintViolationException e) {
            throw new CurrentOperationException(
                    ResourcesUtil.getString(locale, "group_exist", group.getName()));
        } catch (Throwable e) {
            throw e;
        }
    }
    
    public synchronized void removeGroups(Locale locale, Vector<String> groupsName)
        throws Throwable 
    {        
        Transaction.executeTransaction(new TransactionAction()
        {
            public void transaction(Session session)
                throws Throwable  
            {
                for (String groupName : groupsName) {
                    Group group = null;
                    // Names are handled in list order, and the first unknown name ends the loop
                    // with group_not_exist.
                    if ( (group = getGroup(session, groupName)) == null )
                        throw new CurrentOperationException(
                                ResourcesUtil.getString(locale, "group_not_exist", groupName));
                     session.delete(group);
                }
            }
        });
    }
    
    public synchronized void updateGroup(final Locale locale, final String groupName
            , final String description, final Vector<String> deleteUsersGroup 
            , final Vector<User> newUsersGroup, final Vector<String> usersToChangeGroup)
        throws Throwable 
    {
        Transaction.executeTransaction(new TransactionAction()
        {
            public void transaction(Session session)
                throws Throwable  
            {
                // The default user may never be listed for deletion; this check runs before the
                // group is loaded or changed.
                if ( deleteUsersGroup != null && deleteUsersGroup.contains(userManagerDAO.getDefaultUser().getNick()))
                    throw new CurrentOperationException(
                            ResourcesUtil.getString(locale, "user_not_remove", 
                                    userManagerDAO.getDefaultUser().getNick()));

                Group group = getGroup(session, groupName);
	            if ( group == null )
	                 throw new CurrentOperationException(
	                         ResourcesUtil.getString(locale, "group_not_exist", groupName));

	            group.setDescription(description);
            
	            // Delete user of group.
                for (User user : new Vector<User>(group.getUsers()))                    
	                if ( deleteUsersGroup != null && deleteUsersGroup.contains(user.getNick()) ) {
	                    // The loop walks a copy of the user collection, so removing a user from
	                    // the group here does not change the collection being iterated. Each
	                    // removed user is also deleted from the database, not just unlinked.
	                    group.removeUser(user);
	                    session.delete(user);
	                }
                // Sends the removals and the new description to the database before new users are
                // added and others are moved in.
                session.flush();
                
                // Add user of group.
                if ( newUsersGroup != null )
                    userManagerDAO.addUsers(session, locale, group, newUsersGroup);
                
                // Change group of user. 
                if ( usersToChangeGroup != null ) {
	                for (String nick : usersToChangeGroup)
	                	userManagerDAO.changeUserOfGroup(session, locale, group, nick);
                }
                
                session.update(group);
            }
        });
    }
    
    public Group getGroup(String groupName) {
        Session session = Hibernate.getSession();
        Group group;
        try {
            // Returns a clone, or null when no group has that name, so the result stays usable
            // after the session is closed in finally.
            group = ( (group = getGroup(session, groupName)) == null) ? 
                null : (Group) group.clone();
        } finally {
            session.close();
            session = null;
        }
        return group;
    }
    
    public Group getGroup(Session session, String name) {
        // A null name returns null without running a query; otherwise uniqueResult gives the
        // single match or null.
        return (name != null) ?
            (Group) session.createQuery(SELECT_GROUP_BY_NAME).setString(0, name).uniqueResult() : null;
    }
    
    public Vector<Group> getAllGroups()
    {
        Session session = Hibernate.getSession();        
        Vector<Group> groups = new Vector<Group>();
        try
        {
            // Each loaded group is cloned before the session closes; when there are no groups an
            // empty Vector is returned.
            for (Object group : session.createQuery(SELECT_ALL_GROUPS).list() )
                groups.add((Group) ((Group) group).clone() );
        }
        finally
        {
            session.close();
            session = null;
        }
        return groups;
    }
}
