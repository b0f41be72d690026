package garmetix.directory;

import java.io.File;

import garmetix.util.Util;

/**
 * Thread which deletes a directory with all its content.
 */
public class DirectoryDeleter extends Thread {

	private File directory;

	/**
	 * Default constructor.
	 * @param directory directory to delete
	 */
	public DirectoryDeleter(File directory) {
		this.directory = directory;
	}

	/**
	 * Deletes the directory.
	 */
	public void run() {
		// The thread gives no result; a caller that needs the directory gone must join it.
		Util.deleteDirectory(directory);
	}
}
