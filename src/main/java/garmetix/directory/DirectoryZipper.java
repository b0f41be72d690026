package garmetix.directory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Thread which compresses the content of a directory into a zip file.
 * <p>
 * The entry names are relative to the directory and use '/' as separator.
 * When the compression ends successfully {@link #outputFile} holds the zip file,
 * otherwise it stays null.
 * </p>
 */
public class DirectoryZipper extends Thread {

	/** Directory whose content is compressed */
	protected File rootDirectory;
	/** The zip file once it has been written, null until then or on failure */
	protected File outputFile;

	/**
	 * Target path fixed at construction; outputFile only points to it after success.
	 */
	private File zipFile;

	/**
	 * Default constructor.
	 * @param rootDirectory directory whose content is compressed
	 * @param finalDirectory directory where the zip file is written
	 * @param nameOutputFile name of the zip file, without the ".zip" extension
	 */
	public DirectoryZipper(File rootDirectory, File finalDirectory, String nameOutputFile) {
		this.rootDirectory = rootDirectory;
		this.zipFile = new File(finalDirectory, nameOutputFile + ".zip");
	}

	/**
	 * Compresses the directory and sets {@link #outputFile} when done.
	 */
	public void run() {
		try {
			// An existing file with this name is overwritten.
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				addChildren(zip, rootDirectory, "");
			} finally {
				// Closing writes the zip's central directory, so it must finish before outputFile
				// is set.
				zip.close();
			}
			outputFile = zipFile;
		} catch (Throwable e) {
			e.printStackTrace();
			// A partial zip is removed, keeping "outputFile null" and "no file on disk" in step.
			zipFile.delete();
		}
	}

	/**
	 * Adds the content of a directory to the zip, recursively.
	 * @param zip stream of the zip file
	 * @param directory directory to add
	 * @param prefix entry name of the directory, "" or ending in '/'
	 * @throws IOException if a file can not be read or written
	 */
	private void addChildren(ZipOutputStream zip, File directory, String prefix) throws IOException {
		File[] children = directory.listFiles();
		// listFiles gives null when the path is not a directory or cannot be read.
		if (children == null) {
			throw new IOException("The directory can not be read: " + directory);
		}
		// One buffer per directory level, reused for all its files.
		byte[] buffer = new byte[8192];
		for (File child : children) {
			// Skips the zip itself when it is written inside the directory being compressed.
			if (child.equals(zipFile)) {
				continue;
			}
			String name = prefix + child.getName();
			if (child.isDirectory()) {
				// Directories get their own entry ending in '/', so empty ones survive.
				zip.putNextEntry(new ZipEntry(name + "/"));
				zip.closeEntry();
				addChildren(zip, child, name + "/");
			} else {
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(child.lastModified());
				zip.putNextEntry(entry);
				InputStream in = new FileInputStream(child);
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						zip.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		}
	}
}
