package garmetix.da.user_problem;

import java.io.Serializable;

import garmetix.da.problem.Problem;
import garmetix.da.user.User;

/**
 * Access of a user to a problem; a managing user may enable and remove the problem.
 */
public class UserProblem implements Serializable {

	private static final long serialVersionUID = -5316972250093271174L;

	private long id;
	private User user;
	private Problem problem;
	private boolean management;

	/**
	 * Leaves user and problem null and links nothing.
	 */
	UserProblem() {
	}

	/**
	 * Links the user and the problem through the new object.
	 * @param user - User that gets the access
	 * @param problem - Problem accessed
	 * @param management - Whether the user manages the problem
	 */
	public UserProblem(User user, Problem problem, boolean management) {
		this.user = user;
		this.problem = problem;
		this.management = management;
		// Adds itself to both sides, so callers may drop the object; constructing it twice makes
		// two links.
		user.getUserproblems().add(this);
		problem.getUserproblems().add(this);
	}

	public User getUser() {
		return user;
	}

	public Problem getProblem() {
		return problem;
	}

	public boolean isManagement() {
		return management;
	}

	public void setManagement(boolean management) {
		this.management = management;
	}
}
