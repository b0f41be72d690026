package garmetix.rootserver;

import java.util.logging.Logger;

import garmetix.util.Util;

/**
 * Thread which regularly asks the {@link Server} to check the state of the
 * request servers and the executions.
 * <p>
 * It waits on its own monitor for the timeout, so the server can wake it
 * earlier with <code>notifyAll</code>.
 * </p>
 * @see Server#serverTimeout()
 */
class TimerThread extends Thread {
	/**
	 * Zero makes wait block until the server calls notifyAll. A negative value makes wait throw
	 * IllegalArgumentException, which is not caught, so the thread ends.
	 */
	private long timeout;
	private Server server;
	private Logger errorLog;

	/**
	 * Default constructor.
	 * @param timeout milliseconds between two checks
	 * @param server server which does the checks
	 * @param systemLog log of the system messages
	 * @param errorLog log of the errors
	 */
	TimerThread(long timeout, Server server, Logger systemLog, Logger errorLog) {
		this.timeout = timeout;
		this.server = server;
		this.errorLog = errorLog;
	}

	/**
	 * Waits the timeout, or until woken, and then calls {@link Server#serverTimeout()}, forever.
	 * Errors are logged and do not stop the thread.
	 */
	public void run() {
		while (true) {
			try {
				// The monitor must be held to wait on it. Any wake-up, even a spurious one, only
				// brings the next check forward.
				synchronized (this) {
					wait(timeout);
				}
			} catch (InterruptedException e) {
				Util.printExceptionToLog(errorLog, e);
			}
			try {
				server.serverTimeout();
			} catch (Throwable e) {
				Util.printExceptionToLog(errorLog, e);
			}
		}
	}
}
