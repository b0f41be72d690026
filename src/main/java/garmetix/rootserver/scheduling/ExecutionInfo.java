package garmetix.rootserver.scheduling;

/**
 * Internal class (to the scheduling) to store execution information and values
 * used in scheduling calculation.
 * 
 */
class ExecutionInfo {

	private int priority;

	private long executionID;

	/**
	 * total issued units
	 */
	private long issuedUnits;

	/**
	 * total received units
	 */
	private long receivedUnits;

	/**
	 * average time to issue a new work unit based on the total
	 * received units and total occupation time (between the
	 * issued unit and the result)
	 */
	private long aveProcessingTime;

	/**
	 * The value of the last time that a information from this
	 * execution was received with this servers id
	 */
	private long lastTimeInformation;

	/**
	 * The counters start at zero, which is how the scheduler tells an execution that has not
	 * reported yet.
	 */
	ExecutionInfo(long executionID, int priority) {
		super();
		this.priority = priority;
		this.executionID = executionID;
	}

	public int getPriority() {
		return priority;
	}

	public long getExecutionID() {
		return executionID;
	}

	public long getIssuedUnits() {
		return issuedUnits;
	}

	public long getReceivedUnits() {
		return receivedUnits;
	}

	public long getAveProcessingTime() {
		return aveProcessingTime;
	}

	public long getLastTimeInformation() {
		return lastTimeInformation;
	}

	/**
	 * Returns the execution to its just-added state; it then drops out of the help list until
	 * updated again.
	 */
	public void resetValues() {

		this.issuedUnits = 0;
		this.receivedUnits = 0;
		this.aveProcessingTime = 0;
		this.lastTimeInformation = 0;
	}

	/**
	 * Every value is overwritten, not accumulated, so the caller passes running totals.
	 */
	public void updateValues(long issuedUnits, long receivedUnits, long aveProcessingTime, long lastTimeInformation) {

		this.issuedUnits = issuedUnits;
		this.receivedUnits = receivedUnits;
		this.aveProcessingTime = aveProcessingTime;
		this.lastTimeInformation = lastTimeInformation;
	}

	public float getExecutionValueToScheduling(long currentTime, int totalPriorities) {

		// the check on issuedUnits avoids a division by zero
		if (this.issuedUnits != 0) {
			// Each quotient is computed in float, so 5 received of 10 issued gives 0.5 and the
			// first term is 0.5.
			return (1.0F - (float) this.receivedUnits / this.issuedUnits) + ((float) lastTimeInformation / currentTime) + this.aveProcessingTime
					+ ((float) this.priority / totalPriorities);
		} else
			return 0f;
	}

}
