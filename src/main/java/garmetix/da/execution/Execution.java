package garmetix.da.execution;

import java.io.Serializable;

import garmetix.da.requestserver.RequestServer;

/**
 * Execution of a problem asked by a user; a request server attends it while it runs.
 */
public class Execution implements Serializable, Cloneable {

	private static final long serialVersionUID = -1298317766436214735L;

	/**
	 * Stays 0 until the execution is saved.
	 */
	private long id;
	private String group;
	private String user;
	private String problem;
	private ExecutionPriority priority;
	/**
	 * A new execution starts Waiting, with empty information and no server attending it.
	 */
	private ExecutionState state = ExecutionState.Waiting;
	private ExecutionInformation information = new ExecutionInformation();
	private RequestServer serverAttends;

	Execution() {
	}

	/**
	 * @param group - Name of the group of the user
	 * @param nick - Nick of the user
	 * @param keyAccess - Key of the problem executed
	 * @param priority - Priority of the execution
	 */
	public Execution(String group, String nick, String keyAccess, ExecutionPriority priority) {
		this.group = group;
		this.user = nick;
		this.problem = keyAccess;
		this.priority = priority;
	}

	/**
	 * @return long - Identifier given when the execution is saved
	 */
	public long getId() {
		return id;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * @return String - Nick of the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @return String - Key of the problem
	 */
	public String getProblem() {
		return problem;
	}

	public ExecutionPriority getPriority() {
		return priority;
	}

	public ExecutionState getState() {
		return state;
	}

	public void setState(ExecutionState state) {
		this.state = state;
	}

	public ExecutionInformation getInformation() {
		return information;
	}

	public void setInformation(ExecutionInformation information) {
		this.information = information;
	}

	public RequestServer getServerAttends() {
		return serverAttends;
	}

	public void setServerAttends(RequestServer serverAttends) {
		this.serverAttends = serverAttends;
	}

	/**
	 * Copy that is usable without a database session, with a copy of the server that attends it.
	 */
	@Override
	public Object clone() {
		try {
			// Object.clone copies fields shallowly, so the copy shares the same
			// ExecutionInformation instance with this execution.
			Execution execution = (Execution) super.clone();
			if (serverAttends != null) {
				// The attending server is cloned too, so changing it on the copy leaves this
				// execution's server untouched; a null server stays null.
				execution.serverAttends = (RequestServer) serverAttends.clone();
			}
			return execution;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since this class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}
}
