package garmetix.da.iprange;

import java.io.Serializable;

/**
 * Range of IPv4 addresses between two bounds, both included. Addresses are compared as numbers.
 */
public class AddressRange implements Serializable {
	private static final long serialVersionUID = -5190422813236066384L;

	private String firstIP;
	private String lastIP;

	/**
	 * Creates a range of addresses.
	 * @param firstIP first address of the range (dotted quad)
	 * @param lastIP last address of the range (dotted quad)
	 */
	public AddressRange(String firstIP, String lastIP) {
		this.firstIP = firstIP;
		this.lastIP = lastIP;
	}

	/**
	 * Tells whether an address lies inside this range.
	 * @param ip address (dotted quad)
	 * @return true if the address is between the bounds, both included
	 */
	public boolean belongs(String ip) {
		long n = toNumber(ip);
		// Bounds are parsed on every call; a range whose first address is above its last contains
		// nothing.
		return toNumber(firstIP) <= n && n <= toNumber(lastIP);
	}

	/**
	 * Tells whether this range lies inside another one.
	 * @param r the other range
	 * @return true if every address of this range belongs to r
	 */
	public boolean belongs(AddressRange r) {
		// Both bounds inside r suffice, because r is contiguous.
		return r.belongs(firstIP) && r.belongs(lastIP);
	}

	/**
	 * Tells whether this range and another one share at least one address.
	 * @param r the other range
	 * @return true if the ranges overlap
	 */
	public boolean partiallyBelongs(AddressRange r) {
		return toNumber(firstIP) <= toNumber(r.lastIP) && toNumber(r.firstIP) <= toNumber(lastIP);
	}

	/**
	 * Two ranges are equal when they have the same bounds, whatever their class.
	 */
	@Override
	public boolean equals(Object obj) {
		// Compared through the text form, so an IPRange equals an AddressRange with the same
		// bounds, whatever allow is.
		return obj instanceof AddressRange && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * @return the range as "firstIP-lastIP"
	 */
	@Override
	public String toString() {
		return firstIP + "-" + lastIP;
	}

	/**
	 * Converts a dotted quad address into a number.
	 */
	private static long toNumber(String ip) {
		long n = 0;
		for (String part : ip.trim().split("\\.")) {
			n = n * 256 + Integer.parseInt(part);
		}
		return n;
	}
}
