package garmetix.da.solution;

import java.io.Serializable;

/**
 * Solution of an execution: the zip named as the solution in the solutions directory.
 */
public class Solution implements Serializable, Cloneable {

	private static final long serialVersionUID = 6620359154437318427L;

	private long id;
	private String name;
	private String problem;
	private String user;
	private long size;

	/**
	 * Leaves every field null or 0; equals and hashCode need name set.
	 */
	Solution() {
	}

	/**
	 * @param name - Unique name: the mode character followed by the execution identifier
	 * @param problem - Key of the problem executed
	 * @param user - Nick of the owner
	 * @param size - Size in bytes of the zip
	 */
	public Solution(String name, String problem, String user, long size) {
		this.name = name;
		this.problem = problem;
		this.user = user;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object object) {
		// Identity is the name only; problem, user and size are ignored.
		return object instanceof Solution && ((Solution) object).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public Object clone() {
		try {
			// Every field is a primitive or a String, so the shallow copy shares nothing mutable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
