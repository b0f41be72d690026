package garmetix.da.problem;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionPriority;
import garmetix.da.user.User;
import garmetix.da.user.UserPrivilege;
import garmetix.da.user_problem.UserProblem;

/**
 * Problem uploaded to the root server, identified by its access key. Its executions run its files.
 */
public class Problem implements Serializable, Cloneable {

	private static final long serialVersionUID = 8107294638021553311L;

	private long id;
	private String keyAccess;
	private ExecutionPriority priority;
	/**
	 * New problems start Disabled.
	 */
	private ProblemState state = ProblemState.Disabled;
	private String location;
	private List<UserProblem> userproblems = new Vector<UserProblem>();
	private List<Execution> executions = new Vector<Execution>();

	/**
	 * keyAccess stays null here; equals and hashCode need it set.
	 */
	Problem() {
	}

	/**
	 * @param keyAccess - Unique key of the problem
	 * @param priority - Priority of the executions of the problem
	 */
	public Problem(String keyAccess, ExecutionPriority priority) {
		this.keyAccess = keyAccess;
		this.priority = priority;
	}

	public String getKeyAccess() {
		return keyAccess;
	}

	public ExecutionPriority getPriority() {
		return priority;
	}

	public ProblemState getState() {
		return state;
	}

	public void setState(ProblemState state) {
		this.state = state;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<Execution> getExecutions() {
		return executions;
	}

	public List<UserProblem> getUserproblems() {
		return userproblems;
	}

	/**
	 * Gives a user access to this problem. Administrators and problem managers manage it.
	 */
	public void addUser(User user) {
		// The UserProblem constructor links itself into both lists, so the result needs no
		// reference. An existing link is not looked for here, and every privilege but Ordinary
		// manages.
		new UserProblem(user, this, user.getPrivilege() != UserPrivilege.Ordinary);
	}

	@Override
	public boolean equals(Object object) {
		// Identity is the access key only.
		return object instanceof Problem && ((Problem) object).keyAccess.equals(keyAccess);
	}

	@Override
	public int hashCode() {
		return keyAccess.hashCode();
	}

	@Override
	public String toString() {
		return keyAccess;
	}

	/**
	 * Copy that is usable without a database session: its users and executions are read while the
	 * session is still open.
	 */
	@Override
	public Object clone() {
		try {
			Problem problem = (Problem) super.clone();
			// New lists holding the same UserProblem and Execution objects; the elements are not
			// cloned.
			problem.userproblems = new Vector<UserProblem>(userproblems);
			problem.executions = new Vector<Execution>(executions);
			return problem;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
