package garmetix.rootserver.scheduling;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import garmetix.da.execution.ExecutionPriority;

/**
 * Keeps executions grouped by priority and ranks them for attending and for helping.
 */
public class SchedulerExecution implements ISchedulingExecution {

	/**
	 * Counter with the total priorities of all executions
	 */
	private int totalPriorities = 0;

	/**
	 * Array with one vector for each priority. Every vector has all executions
	 * with the same priority.
	 */
	private Vector<ExecutionInfo> executionsByPriority[] = new Vector[] { new Vector<ExecutionInfo>(),
			new Vector<ExecutionInfo>(), new Vector<ExecutionInfo>() };

	/**
	 * Adds a new execution to execution scheduling
	 */
	@Override
	public synchronized void addExecution(long executionID, ExecutionPriority priority) {

		// modifies the total of priorities
		this.totalPriorities += priority.ordinal() + 1;

		// adds the execution to the correct priority
		this.executionsByPriority[priority.ordinal()].add(new ExecutionInfo(executionID, priority.ordinal() + 1));
	}

	/**
	 * Removes an execution from execution scheduling
	 */
	@Override
	public synchronized void removeExecution(long executionID) {

		// retrieves the executionInfo only to know the priority
		// and remove at correct vector, so set the remove boolean
		// to true
		ExecutionInfo executionInfo = this.getExecutionInfoByID(executionID, true);

		// An unknown ID leaves totalPriorities untouched, so removing twice does not subtract
		// twice.
		if (executionInfo != null) {

			// modifies the total of priorities
			this.totalPriorities -= executionInfo.getPriority();
		}
	}

	/**
	 * Resets the values of an execution
	 */
	@Override
	public synchronized void resetValues(long executionID) {

		// Unknown IDs are ignored silently.
		ExecutionInfo executionInfo = this.getExecutionInfoByID(executionID, false);

		if (executionInfo != null)
			executionInfo.resetValues();
	}

	/**
	 * Updates the values of an execution
	 */
	@Override
	public synchronized void updateValues(long executionID, long issuedUnits, long receivedUnits, long aveProcessingTime,
			long lastTimeInformation) {

		ExecutionInfo executionInfo = this.getExecutionInfoByID(executionID, false);

		if (executionInfo != null)
			executionInfo.updateValues(issuedUnits, receivedUnits, aveProcessingTime, lastTimeInformation);
	}

	/**
	 * Returns the next executions to attend based on the priority and in the
	 * correct order (with the first to attend in the first position of vector).
	 */
	@Override
	public synchronized Vector<Long> nextExecutionsAttends() {

		Vector<Long> selection = new Vector<Long>();

		// Walks from the highest ordinal down, so higher priorities come first; within one
		// priority the insertion order is kept.
		for (int i = this.executionsByPriority.length - 1; i >= 0; i--) {

			Vector<ExecutionInfo> executionsPriorityVector = this.executionsByPriority[i];

			for (ExecutionInfo executionInfo : executionsPriorityVector) {
				selection.add(executionInfo.getExecutionID());
			}
		}

		return selection;
	}

	/**
	 * Returns the next executions to help based on the priority. The greatest
	 * value means that the execution need more help to end
	 */
	@Override
	public synchronized Vector<Long> nextExecutionsHelps() {

		Vector<ExecutionInfo> selection = new Vector<ExecutionInfo>();

		for (int i = this.executionsByPriority.length - 1; i >= 0; i--) {

			Vector<ExecutionInfo> executionsPriorityVector = this.executionsByPriority[i];

			for (ExecutionInfo executionInfo : executionsPriorityVector) {

				// adds to the possible executions to help
				// only the executions that are seen on the
				// network (or need work units)
				if (executionInfo.getLastTimeInformation() != 0 && executionInfo.getIssuedUnits() != 0)
					selection.add(executionInfo);
			}
		}

		// One timestamp for the whole sort, so every comparison sees the same values.
		final long currentTime = System.currentTimeMillis();

		ExecutionInfo executions[] = selection.toArray(new ExecutionInfo[selection.size()]);

		Arrays.sort(executions, new Comparator<ExecutionInfo>() {

			@Override
			public int compare(ExecutionInfo execution0, ExecutionInfo execution1) {

				float value0 = execution0.getExecutionValueToScheduling(currentTime, totalPriorities);
				float value1 = execution1.getExecutionValueToScheduling(currentTime, totalPriorities);

				// Reversed comparison: the greatest value sorts first.
				if (value0 == value1)
					return 0;
				else if (value0 < value1)
					return 1;
				else
					return -1;
			}
		});

		// returns the order executions list
		Vector<Long> idsArray = new Vector<Long>(selection.size());
		for (int i = 0; i < executions.length; i++) {
			idsArray.add(executions[i].getExecutionID());
		}

		return idsArray;
	}

	/**
	 * Retrieves the executionInfo based on the identification
	 * 
	 * @param executionID
	 *            to find the executionInfo
	 * @param remove
	 *            an true value indicate the execution is returned and removed
	 *            of private structure.
	 */
	private ExecutionInfo getExecutionInfoByID(long executionID, boolean remove) {

		for (Vector<ExecutionInfo> executionsPriorityVector : executionsByPriority) {

			// Index loop, not iterator, so the match can be removed in place; the loop returns
			// right after removing.
			for (int i = 0; i < executionsPriorityVector.size(); i++) {

				ExecutionInfo executionInfo = executionsPriorityVector.get(i);

				// Returns the first match only; a duplicate ID added twice needs two removals.
				if (executionInfo.getExecutionID() == executionID) {

					if (remove)
						executionsPriorityVector.remove(i);

					return executionInfo;
				}
			}

		}

		return null;
	}

}
