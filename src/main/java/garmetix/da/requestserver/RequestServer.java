package garmetix.da.requestserver;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionState;

/**
 * Request server registered in the root server: it attends executions, or helps another request
 * server with its execution.
 */
public class RequestServer implements Serializable, Cloneable {

	private static final long serialVersionUID = -3049866134170317724L;

	private long id;
	private String IP;
	private String connectionToClientInterface;
	/** Spring beans document whose bean "xml" is the {@link garmetix.communication.RequestServerCommunication} */
	private String connectionToRequestServerInterface;
	/**
	 * New servers start AVAILABLE, with allow false.
	 */
	private RequestServerState state = RequestServerState.AVAILABLE;
	private boolean allow;
	/**
	 * Creation time in milliseconds until setTimeReport replaces it.
	 */
	private long timeReport = System.currentTimeMillis();
	private RequestServer serverToHelp;
	private List<Execution> executions = new Vector<Execution>();

	RequestServer() {
	}

	/**
	 * @param IP - Address of the request server
	 * @param connectionToClientInterface - How clients connect to the request server
	 * @param connectionToRequestServerInterface - How the root server connects to the request server
	 */
	public RequestServer(String IP, String connectionToClientInterface, String connectionToRequestServerInterface) {
		this.IP = IP;
		this.connectionToClientInterface = connectionToClientInterface;
		this.connectionToRequestServerInterface = connectionToRequestServerInterface;
	}

	public String getIP() {
		return IP;
	}

	public RequestServerState getState() {
		return state;
	}

	public void setState(RequestServerState state) {
		this.state = state;
	}

	public boolean isAllow() {
		return allow;
	}

	public void setAllow(boolean allow) {
		this.allow = allow;
	}

	public long getTimeReport() {
		return timeReport;
	}

	public void setTimeReport(long timeReport) {
		this.timeReport = timeReport;
	}

	public void setConnectionToClientInterface(String connectionToClientInterface) {
		this.connectionToClientInterface = connectionToClientInterface;
	}

	public String getConnectionToRequestServerInterface() {
		return connectionToRequestServerInterface;
	}

	public void setConnectionToRequestServerInterface(String connectionToRequestServerInterface) {
		this.connectionToRequestServerInterface = connectionToRequestServerInterface;
	}

	/**
	 * This server attends the execution: a new execution is Running, and the server WORKING. An
	 * execution already attended is kept as it is.
	 */
	public void addExecution(Execution execution) {
		// Looked up by identifier, so an execution already attended keeps its state and is not
		// listed twice.
		if (getExecution(execution.getId()) == null) {
			executions.add(execution);
			execution.setState(ExecutionState.Running);
			// The execution keeps a back reference to this server.
			execution.setServerAttends(this);
		}
		// Set even when the execution was already attended or the server was HELPING; serverToHelp
		// is left as it is.
		state = RequestServerState.WORKING;
	}

	/**
	 * @return Execution - Execution with the identifier attended by this server, or null
	 */
	public Execution getExecution(long executionID) {
		for (Execution execution : executions) {
			if (execution.getId() == executionID) {
				return execution;
			}
		}
		return null;
	}

	/**
	 * The execution goes back to the queue without server; the server is AVAILABLE when it attends
	 * no other execution.
	 * @return Execution - The execution removed, or null if this server does not attend it
	 */
	public Execution removeExecution(long executionID) {
		Execution execution = getExecution(executionID);
		if (execution != null) {
			executions.remove(execution);
			// The execution returns to Queued, whatever state it had.
			execution.setState(ExecutionState.Queued);
			execution.setServerAttends(null);
			// Only a WORKING server becomes AVAILABLE; HELPING and other states are kept.
			if (executions.isEmpty() && state == RequestServerState.WORKING) {
				state = RequestServerState.AVAILABLE;
			}
		}
		return execution;
	}

	/**
	 * Removes every execution attended, as {@link #removeExecution(long)} does.
	 * @return Vector - The executions removed
	 */
	public Vector<Execution> removeAllExecutions() {
		// Iterates over a copy because removeExecution removes from executions; walking the live
		// Vector would throw ConcurrentModificationException.
		Vector<Execution> removed = new Vector<Execution>(executions);
		for (Execution execution : removed) {
			removeExecution(execution.getId());
		}
		return removed;
	}

	/**
	 * @return boolean - False while this server attends executions itself, else it now helps the server
	 */
	public boolean addServerToHelp(RequestServer server) {
		// Only WORKING refuses. A server already HELPING switches to the new server, replacing its
		// previous serverToHelp.
		if (state == RequestServerState.WORKING) {
			return false;
		}
		serverToHelp = server;
		state = RequestServerState.HELPING;
		return true;
	}

	public RequestServer getServerToHelp() {
		return serverToHelp;
	}

	public boolean isHelpingToServer(String IP) {
		// Compares addresses, the same identity equals uses.
		return serverToHelp != null && serverToHelp.getIP().equals(IP);
	}

	/**
	 * Stops helping; the server is AVAILABLE again if it was helping.
	 * @return RequestServer - The server it helped, or null
	 */
	public RequestServer removeServerToHelp() {
		RequestServer server = serverToHelp;
		serverToHelp = null;
		// serverToHelp is cleared in any case; states other than HELPING are kept.
		if (state == RequestServerState.HELPING) {
			state = RequestServerState.AVAILABLE;
		}
		return server;
	}

	@Override
	public boolean equals(Object object) {
		// Identity is the address only.
		return object instanceof RequestServer && ((RequestServer) object).IP.equals(IP);
	}

	@Override
	public int hashCode() {
		return IP.hashCode();
	}

	@Override
	public String toString() {
		return IP;
	}

	/**
	 * Copy that is usable without a database session: its executions are read while the session
	 * is still open.
	 */
	@Override
	public Object clone() {
		try {
			RequestServer server = (RequestServer) super.clone();
			// New list with the same Execution objects; serverToHelp is shared with the original.
			server.executions = new Vector<Execution>(executions);
			return server;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
