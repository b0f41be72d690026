package garmetix.da.execution;

import java.io.Serializable;

/**
 * Progress of an execution as its request server reports it; stored with the execution.
 */
public class ExecutionInformation implements Serializable {

	/**
	 * Fields have no setters apart from timeInformation, so a report's counts and texts are fixed
	 * once built.
	 */
	private static final long serialVersionUID = 2305176384109375821L;

	private long receivedUnits;
	private long pendingUnits;
	private long aveProcessingTime;
	private long timeInformation;
	/**
	 * Null, like errors, in an instance made by the empty constructor; counts and times are 0
	 * then.
	 */
	private String status;
	private String errors;

	/**
	 * Empty information of an execution that has not been reported yet.
	 */
	public ExecutionInformation() {
	}

	/**
	 * @param receivedUnits - Work units whose results were received
	 * @param pendingUnits - Work units issued and not received yet
	 * @param aveProcessingTime - Average time to process a work unit
	 * @param timeInformation - Time in milliseconds when the information was taken
	 * @param status - Status text of the execution
	 * @param errors - Errors of the execution
	 */
	public ExecutionInformation(long receivedUnits, long pendingUnits, long aveProcessingTime, long timeInformation, String status, String errors) {
		this.receivedUnits = receivedUnits;
		this.pendingUnits = pendingUnits;
		this.aveProcessingTime = aveProcessingTime;
		this.timeInformation = timeInformation;
		this.status = status;
		this.errors = errors;
	}

	public long getReceivedUnits() {
		return receivedUnits;
	}

	public long getPendingUnits() {
		return pendingUnits;
	}

	public long getAveProcessingTime() {
		return aveProcessingTime;
	}

	public long getTimeInformation() {
		return timeInformation;
	}

	/**
	 * The only mutator, so a stored report can be stamped with a new time without changing its
	 * counts or texts.
	 */
	public void setTimeInformation(long timeInformation) {
		this.timeInformation = timeInformation;
	}

	public String getStatus() {
		return status;
	}

	public String getErrors() {
		return errors;
	}
}
