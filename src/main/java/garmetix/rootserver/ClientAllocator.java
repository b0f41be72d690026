package garmetix.rootserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import garmetix.communication.ClientCommunication;
import garmetix.da.iprange.AddressRange;
import garmetix.exception.DataIncorrectException;

/**
 * This class is used to analyze the file which allocates the clients according to their IPs.
 * This file performs an allocation of the clients according to their IPs. This means that every
 * rank of IPs is associated with a single request server.
 * 
 * <p>
 * The file is read from properties/client_distribution in the working directory.
 * </p>
 * 
 */
public class ClientAllocator implements ClientCommunication {
	private Vector<AddressRange> ipRanges;
	private Vector<String[]> serversAccordingRanges;


	/**
	 * Default constructor
	 * @throws Exception
	 */
	public ClientAllocator() throws Exception {
		ipRanges = new Vector<AddressRange>();
		serversAccordingRanges = new Vector<String[]>();

		File file = new File(new File(System.getProperty("user.dir"), "properties"), "client_distribution");
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		try {
			// The first line of the file is always skipped, so data starts on the second line.
			dis.readLine(); //Comment
			while (dis.available() > 0) {
				// Each line is "<from>-<to> <token> <token>", split on single spaces. A line with
				// fewer tokens, or a range without '-', throws and aborts loading.
				StringTokenizer tk = new StringTokenizer(dis.readLine(), " ");
				String[] range = tk.nextToken().split("-");
				AddressRange nAddress = new AddressRange(range[0], range[1]);
				// Every new range is tested against every earlier one, in both directions. Any hit
				// rejects the whole file, and no allocator is built.
				for (AddressRange address : this.ipRanges) {
					if (address.partiallyBelongs(nAddress) || nAddress.partiallyBelongs(address)) {
						throw new DataIncorrectException("The IP ranges to allocate the clients are incorrect. The IP ranges cannot overlap");
					}
				}
				// The two vectors stay index-aligned: range i maps to server pair i, so they must
				// always be added together.
				this.ipRanges.add(nAddress);
				this.serversAccordingRanges.add(new String []{tk.nextToken(), tk.nextToken()});
			}
		} finally {
			dis.close();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getRequestServerConfig(String clientIP) {
		AddressRange range = null;
		int pos = -1;
		for (int i=0; i < this.ipRanges.size(); i++) {
			AddressRange tRange = this.ipRanges.get(i);
			if (tRange.belongs(clientIP)) {
				// Among the matching ranges, keeps the one that belongs to the current best, i.e.
				// the innermost match.
				if (pos == -1 || tRange.belongs(range)) {
					range = tRange;
					pos = i;
				}
			}
		}

		// Returns null when no range contains clientIP.
		return (pos != -1) ? this.serversAccordingRanges.get(pos) : null;
	}
}
