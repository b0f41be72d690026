package garmetix.da.iprange;

/**
 * Range of IPv4 addresses kept by a request server, with whether its clients are allowed.
 */
public class IPRange extends AddressRange {
	private static final long serialVersionUID = 7781204559362950117L;

	/**
	 * Not part of equals or hashCode, so ranges that differ only in allow are equal.
	 */
	private boolean allow;

	/**
	 * Creates a range of addresses.
	 * @param firstIP first address of the range (dotted quad)
	 * @param lastIP last address of the range (dotted quad)
	 * @param allow whether the clients of the range are allowed
	 */
	public IPRange(String firstIP, String lastIP, boolean allow) {
		super(firstIP, lastIP);
		this.allow = allow;
	}

	/**
	 * @return true if the clients of the range are allowed
	 */
	public boolean isAllow() {
		return allow;
	}

	/**
	 * @param allow whether the clients of the range are allowed
	 */
	public void setAllow(boolean allow) {
		this.allow = allow;
	}
}
