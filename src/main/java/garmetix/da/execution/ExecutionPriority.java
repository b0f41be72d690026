package garmetix.da.execution;

/**
 * Priority of an execution, from the lowest to the highest.
 */
public enum ExecutionPriority {
	/**
	 * Declared from lowest to highest, so ordinal order is priority order.
	 */
	Low, Medium, High
}
