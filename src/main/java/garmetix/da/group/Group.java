package garmetix.da.group;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import garmetix.da.user.User;

/**
 * Group of users.
 */
public class Group implements Serializable, Cloneable {

	private static final long serialVersionUID = -2470128771960573305L;

	private long id;
	private String name;
	private String description;
	private List<User> users = new Vector<User>();

	/**
	 * Leaves name and description null and users empty.
	 */
	Group() {
	}

	/**
	 * @param name - Unique name of the group
	 * @param description - Description of the group
	 */
	public Group(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Copies the name and the description of a group.
	 * @param group - Group to copy
	 */
	public Group(Group group) {
		// Users are not copied; the copy starts with an empty list.
		this(group.name, group.description);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<User> getUsers() {
		return users;
	}

	/**
	 * The user now belongs to this group.
	 */
	public void addUser(User user) {
		// Both sides of the link are set here: the user's group and this group's list.
		user.setGroup(this);
		users.add(user);
	}

	public void removeUser(User user) {
		// Only the list changes; the user's group reference is left as it is.
		users.remove(user);
	}

	/**
	 * Copy that is usable without a database session: its users are read while the session is
	 * still open.
	 */
	@Override
	public Object clone() {
		try {
			Group group = (Group) super.clone();
			// A fresh Vector, so the copy and the original never share the list.
			group.users = new Vector<User>();
			for (User user : users) {
				// Cloned users keep their group reference to this original group, not to the copy.
				group.users.add((User) user.clone());
			}
			return group;
		} catch (CloneNotSupportedException e) {
			// Not reached while the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}
}
