package garmetix.da.user;

/**
 * Privileges of a user account: administrators may do everything, problem managers upload and
 * manage their own problems, and ordinary users run the problems they are given.
 */
public enum UserPrivilege {
	/**
	 * Problem.addUser treats every value but Ordinary as managing.
	 */
	Administrator, ProblemManager, Ordinary
}
