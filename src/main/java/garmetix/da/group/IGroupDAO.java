package garmetix.da.group;

import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.user.User;

/**
 * Interface that defines the DAO groups.
 *
 */
interface IGroupDAO
{    
    /**
     * Saves in the database a given group.
     * @param locale locale.
     * @param group Group to save.
     */
    void saveGroup(Locale locale, Group group) 
	    throws Throwable;
	    
    /**
	 * Saves in the database a given group. 
	 * @param locale locale.
	 * @param group Group to save.
	 * @param usersToChangeGroup list to change users groups.
	 * @throws Throwable
	 */
	void saveGroup(Locale locale, Group group, Vector<String> usersToChangeGroup) 
	    throws Throwable;
    
    /**
     * Removes from the database all groups of a list.
     * @param locale locale.
     * @param groupsName Groups to delete.
     */
    void removeGroups(Locale locale, Vector<String> groupsName)
    	throws Throwable;
    
    
	/**
	 * Updates in the database a given group.
	 * @param locale locale.
	 * @param groupName Group Name to update.
	 * @param description New description group.
	 * @param deleteUsersGroup List users to delete of group.
	 * @param newUserGroup List users to add group.
	 * @param usersToChangeGroup List users to change group.
	 * @throws Throwable
	 */
    void updateGroup(Locale locale, String groupName, String description
            , Vector<String> deleteUsersGroup, Vector<User> newUserGroup
            , Vector<String> usersToChangeGroup)
    	throws Throwable;
    
    /**
     * Gets as a completed instance from the database to the given group name.
     * @param groupName Group Name of group to get.
     * @return Return group.
     */
    public Group getGroup(String groupName);
    
    /**
     * Gets as a completed instance from the database to the given group name.
     * @param session session for transaction.
     * @param groupName Group Name of group to get.
     * @return Return group.
     */
    public Group getGroup(Session session, String groupName);

    /**
     * Return the list of groups from the database.
     * @return Return group list.
     */
    public Vector<Group> getAllGroups();
}
