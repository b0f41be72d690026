package garmetix.da.user;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import garmetix.da.execution.Execution;
import garmetix.da.group.Group;
import garmetix.da.problem.Problem;
import garmetix.da.solution.Solution;
import garmetix.da.user_problem.UserProblem;

/**
 * User account: belongs to a group, has access to problems, runs executions and owns solutions.
 */
public class User implements Serializable, Cloneable {

	private static final long serialVersionUID = 4571236645721947862L;

	private long id;
	private int quota;
	private String name;
	private String nick;
	private String password;
	private String email;
	private UserPrivilege privilege;
	/**
	 * New accounts are enabled; a sessionID of 0 means no session.
	 */
	private boolean enabled = true;
	private long sessionID;
	private long lastAccess;
	private Group group;
	private List<UserProblem> userproblems = new Vector<UserProblem>();
	private List<Execution> executions = new Vector<Execution>();
	private List<Solution> solutions = new Vector<Solution>();

	User() {
	}

	/**
	 * @param quota - Maximum number of executions of the user at the same time
	 * @param name - Name of the user
	 * @param nick - Unique nick used to log in
	 * @param password - Password used to log in
	 * @param email - Email of the user
	 * @param privilege - Privilege of the account
	 */
	public User(int quota, String name, String nick, String password, String email, UserPrivilege privilege) {
		this.quota = quota;
		this.name = name;
		this.nick = nick;
		this.password = password;
		this.email = email;
		this.privilege = privilege;
	}

	/**
	 * Copies the account fields of a user, but not its group, problems, executions or solutions.
	 * @param user - User to copy
	 */
	public User(User user) {
		// Group, identifier, session and last access are not copied. enabled is copied after the
		// main constructor because that constructor leaves it true.
		this(user.quota, user.name, user.nick, user.password, user.email, user.privilege);
		this.enabled = user.enabled;
	}

	public long getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return boolean - Whether the given password is the password of the user
	 */
	public boolean isPassword(String password) {
		// A user without a password matches no password, not even null.
		return this.password != null && this.password.equals(password);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getSessionID() {
		return sessionID;
	}

	public void setSessionID(long sessionID) {
		this.sessionID = sessionID;
	}

	public void setLastAccess(long lastAccess) {
		this.lastAccess = lastAccess;
	}

	/**
	 * @return boolean - Whether the given session is the current session of the user
	 */
	public boolean isValidSession(Long sessionID) {
		// A stored 0 never validates, so 0 marks a user with no session. A null argument is
		// rejected before it is unboxed.
		return sessionID != null && this.sessionID != 0 && this.sessionID == sessionID.longValue();
	}

	public UserPrivilege getPrivilege() {
		return privilege;
	}

	public void setPrivilege(UserPrivilege privilege) {
		this.privilege = privilege;
	}

	public int getQuota() {
		return quota;
	}

	public void setQuota(int quota) {
		this.quota = quota;
	}

	public Group getGroup() {
		return group;
	}

	/**
	 * Only {@link Group#addUser(User)} moves a user to a group.
	 */
	public void setGroup(Group group) {
		this.group = group;
	}

	public List<UserProblem> getUserproblems() {
		return userproblems;
	}

	/**
	 * @return Vector - Problems the user has access to
	 */
	public Vector<Problem> getProblems() {
		Vector<Problem> problems = new Vector<Problem>();
		// One entry per link, in link order.
		for (UserProblem userproblem : userproblems) {
			problems.add(userproblem.getProblem());
		}
		return problems;
	}

	/**
	 * @return Problem - Problem of the user with the given key, or null
	 */
	public Problem getProblem(String keyAccess) {
		UserProblem userproblem = getUserProblem(keyAccess);
		return userproblem == null ? null : userproblem.getProblem();
	}

	public boolean containsProblem(String keyAccess) {
		return getUserProblem(keyAccess) != null;
	}

	/**
	 * Gives the user access to a problem; administrators manage it.
	 */
	public void addProblem(Problem problem) {
		// Skips a problem already linked by key. Only administrators manage here, while
		// Problem.addUser also lets problem managers manage.
		if (!containsProblem(problem.getKeyAccess())) {
			// The constructor adds the link to both lists itself.
			new UserProblem(this, problem, privilege == UserPrivilege.Administrator);
		}
	}

	public void addProblems(Collection<Problem> problems) {
		for (Problem problem : problems) {
			addProblem(problem);
		}
	}

	/**
	 * @return boolean - Whether the user manages the problem with the given key
	 */
	public boolean managementProblem(String keyAccess) {
		UserProblem userproblem = getUserProblem(keyAccess);
		return userproblem != null && userproblem.isManagement();
	}

	public List<Execution> getExecutions() {
		return executions;
	}

	public boolean containsExecution(Long executionID) {
		for (Execution execution : executions) {
			// A null identifier matches nothing, and an empty list returns false.
			if (executionID != null && execution.getId() == executionID.longValue()) {
				return true;
			}
		}
		return false;
	}

	public List<Solution> getSolutions() {
		return solutions;
	}

	public boolean containsSolution(String name) {
		for (Solution solution : solutions) {
			// Compared by name, the identity Solution.equals uses; a null name matches nothing.
			if (solution.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copy that is usable without a database session: its problems, executions and solutions are
	 * read while the session is still open.
	 */
	@Override
	public Object clone() {
		try {
			User user = (User) super.clone();
			// Links are shared with the original; executions and solutions are cloned one by one,
			// and group stays the same reference.
			user.userproblems = new Vector<UserProblem>(userproblems);
			user.executions = new Vector<Execution>();
			for (Execution execution : executions) {
				user.executions.add((Execution) execution.clone());
			}
			user.solutions = new Vector<Solution>();
			for (Solution solution : solutions) {
				user.solutions.add((Solution) solution.clone());
			}
			return user;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	private UserProblem getUserProblem(String keyAccess) {
		for (UserProblem userproblem : userproblems) {
			// Matched by access key, the identity Problem.equals uses; the first match wins.
			if (userproblem.getProblem().getKeyAccess().equals(keyAccess)) {
				return userproblem;
			}
		}
		return null;
	}
}
