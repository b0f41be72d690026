package garmetix.rootserver.scheduling;

import java.util.Vector;

import garmetix.da.execution.ExecutionPriority;

/**
 * Scheduling of executions by priority, for attending them and for choosing which to help.
 */
public interface ISchedulingExecution {

	/**
	 * Adds an execution to the network scheduling
	 * 
	 * @param executionID
	 * @param priority
	 */
	public void addExecution(long executionID, ExecutionPriority priority);

	/**
	 * Removes an execution of the network scheduling
	 * 
	 * @param executionID
	 */
	public void removeExecution(long executionID);

	/**
	 * Resets the scheduling values of an executions. Used when a processor
	 * broadcast the execution helping (the processor is out of work units of
	 * all executions)
	 * 
	 * @param executionID
	 */
	public void resetValues(long executionID);

	/**
	 * Updates the scheduling values based on the execution information returned
	 * by the processor
	 * 
	 * @param executionID
	 */
	public void updateValues(long executionID, long issuedUnits, long receivedUnits, long aveProcessingTime, long lastTimeInformation);

	/**
	 * Retrieves the next executions to attend based on the priority of each
	 * execution in the network.
	 * 
	 * Returns a vector with the executions in the order in which they should
	 * be attended (the first to attend in the first position).
	 * 
	 * @return Vector<Long>
	 */
	public Vector<Long> nextExecutionsAttends();

	/**
	 * Retrieves the next executions to help based on the values of each
	 * execution. The function returns a Vector<Long> with the executions to
	 * help (in the correct order).
	 */
	public Vector<Long> nextExecutionsHelps();

}
