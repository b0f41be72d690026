/*
 * Checks the arguments of group operations, blocks removal of the default group, and forwards the
 * work to an injected IGroupDAO, which must be set through setGroupDAO before use. The write
 * methods pass CurrentOperationException, and for updates DataIncorrectException, through
 * unchanged. Any other Throwable becomes a CurrentOperationException with a localized failure
 * message. The default group is a single static instance created when the class loads.
 */
package garmetix.da.group;

import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.IGroupManager;
import garmetix.da.IGroupManagerDAO;
import garmetix.da.user.User;
import garmetix.exception.CurrentOperationException;
import garmetix.exception.DataIncorrectException;
import garmetix.language.ResourcesUtil;

/**
 * Class that manages the groups.
 *
 */
class GroupManager implements IGroupManager, IGroupManagerDAO
{
    /**
     * Shared by all instances. If the Group constructor throws in the static block, the error is
     * ignored and this field stays null.
     */
    private static Group defaultGroup;
    private IGroupDAO groupDAO;

    static {
        try {
            defaultGroup = new Group("Root", "Group by default of the system");
        } catch (Throwable e) { }
    }

    public GroupManager() { }

    public void setGroupDAO(IGroupDAO groupDAO){
        this.groupDAO = groupDAO;
    }

    public void addGroup(Locale locale, Group group) throws CurrentOperationException {
    	// A null group is refused before any database work.
    	if ( group == null )
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "arguments_invalid"));
    	
        try {
            groupDAO.saveGroup(locale, group);
        } catch (CurrentOperationException e) {
            throw e;
        } catch (Throwable e) {
            throw new CurrentOperationException(
                    ResourcesUtil.getString(locale, "group_add_failed", group.getName()));
        }
    }
    
    public void addGroup(Locale locale, Group group, Vector<String> usersToChangeGroup) 
		throws CurrentOperationException 
	{
    	if ( group == null )
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "arguments_invalid"));
    	
        try {
            groupDAO.saveGroup(locale, group, usersToChangeGroup);
        } catch (CurrentOperationException e) {
            throw e;
        } catch (Throwable e) {
            throw new CurrentOperationException(
                    ResourcesUtil.getString(locale, "group_add_failed", group.getName()));
        }
    }
    
    public void removeGroups(Locale locale, Vector<String> groupsName) throws CurrentOperationException
    {
	    if ( groupsName == null )
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "arguments_invalid"));
	    
        // Every name is checked before the DAO is called, so a list that includes the default
        // group's name removes nothing, not even the groups listed before it.
        for (String groupName : groupsName) {
        	if ( groupName.equals(defaultGroup.getName()) )
                throw new CurrentOperationException(ResourcesUtil.getString(locale, "group_not_remove", defaultGroup.getName()));
        }

        try {
            groupDAO.removeGroups(locale, groupsName);
        } catch (CurrentOperationException e) {
            throw e;
        } catch (Throwable e) {
            throw new CurrentOperationException(
                    ResourcesUtil.getString(locale, "group_remove_failed"));
        }
    }
    
    public void updateGroup(Locale locale, String groupName, String description
            , Vector<String> deleteUsersGroup, Vector<User> newUsersGroup
            , Vector<String> usersToChangeGroup)
        throws CurrentOperationException, DataIncorrectException 
    {
	    // Only the group name is required; the DAO skips the user lists when they are null.
	    if ( groupName == null )
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "arguments_invalid"));
	    
        try {
            groupDAO.updateGroup(locale, groupName, description, deleteUsersGroup
                    , newUsersGroup, usersToChangeGroup);
        } catch (DataIncorrectException e) {
            // DataIncorrectException is caught on its own so that it reaches the caller with its
            // own type instead of being wrapped by the Throwable branch.
            throw e;
        } catch (CurrentOperationException e) {
            throw e;
        } catch (Throwable e) {
            throw new CurrentOperationException(
                    ResourcesUtil.getString(locale, "group_update_failed", groupName));
        }
    }
    
    public Group getGroup(String name) {
        return groupDAO.getGroup(name);
    }
    
    public Vector<Group> getAllGroups() {
        return groupDAO.getAllGroups();
    }

    public Group getDefaultGroup() {
        // Returns the shared instance itself, not a copy, so a change made to it is seen by every
        // caller.
        return defaultGroup;
    }
    
	/**
	 * Reads within the caller's session, unlike getGroup(String), which returns a clone loaded in
	 * a session of its own.
	 */
	public Group getGroup(Session session, String groupName) {
        return groupDAO.getGroup(session, groupName);
	}
}
