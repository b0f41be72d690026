package garmetix.rootserver;

/**
 * This is a {@link AddressRange} interface which needs to compare two
 * {@link AddressRange} objects in any implementations
 * 
 */
interface DelegateCompare {
	/**
	 * This method is used to compare two {@link AddressRange} objects.
	 * @param obj1 is an {@link AddressRange}.
	 * @param obj2 is also an {@link AddressRange}.
	 * @return <code>true</code> if both {@link AddressRange} objects
	 * are equal; otherwise return <code>false</code>.
	 */
	boolean equals(final Object obj1, final Object obj2);
}
