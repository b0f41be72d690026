package garmetix.da.execution;

/**
 * Life cycle of an execution: created (Waiting), zipped and waiting for a request server (Queued),
 * attended (Running), paused (Pause) and ended while its solution is awaited (Finishing).
 */
public enum ExecutionState {
	/**
	 * Declared in the order of the life cycle described above.
	 */
	Waiting, Queued, Running, Pause, Finishing
}
