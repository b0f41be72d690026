package garmetix.da.requestserver;

/**
 * State of a request server as the root server sees it.
 */
public enum RequestServerState {
	/**
	 * Only AVAILABLE, WORKING and HELPING are set by RequestServer itself.
	 */
	AVAILABLE, UNKNOWN, IDLE, WORKING, HELPING
}
