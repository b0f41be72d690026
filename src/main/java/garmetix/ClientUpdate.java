package garmetix;

import java.io.Serializable;

import garmetix.da.iprange.AddressRange;

/**
 * New version of the Java client, for the clients whose address lies in a range.
 */
public class ClientUpdate implements Serializable {
	private static final long serialVersionUID = 2046755307124831926L;

	private byte[] client;
	private int version;
	private AddressRange addressRange;

	/**
	 * Creates a client update.
	 * @param client bytes of the jar of the client
	 * @param version version number of the client
	 * @param addressRange range of addresses the update applies to
	 */
	public ClientUpdate(byte[] client, int version, AddressRange addressRange) {
		// The array is kept by reference, so later writes by the caller change the bytes this
		// update holds and serializes.
		this.client = client;
		this.version = version;
		this.addressRange = addressRange;
	}

	/**
	 * @return the range of addresses the update applies to
	 */
	public AddressRange getAddressRange() {
		return addressRange;
	}
}
