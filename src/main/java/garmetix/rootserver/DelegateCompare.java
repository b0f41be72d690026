package garmetix.rootserver;

/**
 * This is an interface which needs to compare an element, such as an execution,
 * with a parameter in any implementations
 * 
 */
interface DelegateCompare {
	/**
	 * This method is used to compare an element with a parameter.
	 * @param element is the element to compare, such as an execution.
	 * @param parameter is the value the element is compared with.
	 * @return <code>true</code> if the element matches the parameter;
	 * otherwise return <code>false</code>.
	 */
	boolean equals(final Object element, final Object parameter);
}
