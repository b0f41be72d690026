package garmetix.da.problem;

/**
 * State of a problem: disabled until its files are zipped, then enabled to be executed.
 */
public enum ProblemState {
	/**
	 * Declared in the order a problem goes through.
	 */
	Disabled, Enabled
}
