package garmetix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods to handle files, the class path and the logs.
 */
public class Util {

	/** Folder under the classes folder of a problem which holds info.inp, the task and the data manager */
	public static final String GARMETIX_DEV_DIR = "garmetix" + File.separator + "dev";

	/**
	 * Makes the resources under the given URL loadable by name. The context class loader
	 * of the current thread is replaced by a loader which also searches the URL; threads
	 * created afterwards by this thread inherit it.
	 * @param url folder or jar to add
	 */
	public static void addURLToClassPath(URL url) {
		Thread current = Thread.currentThread();
		// Each call wraps the previous loader, and URLClassLoader asks its parent first. So a name
		// found under an earlier URL wins over the same name under a later one.
		current.setContextClassLoader(new URLClassLoader(new URL[] { url }, current.getContextClassLoader()));
	}

	/**
	 * Writes the bytes into a file, replacing its content.
	 * @param bytes content of the file
	 * @param file file to write
	 * @throws IOException if the file can not be written
	 */
	public static void copyBytesToFile(byte[] bytes, File file) throws IOException {
		// Creates the file or truncates it; the parent folder must already exist.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	/**
	 * Copies a file into a folder under the same name.
	 * @param file file to copy
	 * @param folder destination folder
	 * @throws IOException if the file can not be copied
	 */
	public static void copyFileTo(File file, File folder) throws IOException {
		Files.copy(file.toPath(), new File(folder, file.getName()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Writes files into a directory. Each element is a byte[][] {name, content}.
	 * @param files files to write, nothing is written when null
	 * @param directory destination directory
	 * @throws IOException if a file can not be written
	 */
	public static void copyFilesToDirectory(Vector<?> files, File directory) throws IOException {
		if (files == null) {
			return;
		}
		for (Object element : files) {
			byte[][] pair = (byte[][]) element;
			// The name is decoded with the platform default charset. An element that is not a
			// byte[][] throws ClassCastException, and the files written before it stay.
			copyBytesToFile(pair[1], new File(directory, new String(pair[0])));
		}
	}

	/**
	 * Deletes a folder with all its content, or a plain file.
	 * @param file folder or file to delete
	 */
	public static void deleteDirectory(File file) {
		// listFiles returns null for a plain file or a missing path, which is what ends the
		// recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		// Children are deleted first because a non-empty folder cannot be deleted. A failed delete
		// is not reported.
		file.delete();
	}

	/**
	 * Logs the full stack trace of an exception at SEVERE level.
	 * @param log logger to write to
	 * @param e exception to log
	 */
	public static void printExceptionToLog(Logger log, Throwable e) {
		StringWriter trace = new StringWriter();
		PrintWriter writer = new PrintWriter(trace);
		e.printStackTrace(writer);
		// Flushed so the whole trace is in the StringWriter before it is read.
		writer.flush();
		log.log(Level.SEVERE, trace.toString());
	}

	/**
	 * Logs a message at SEVERE level.
	 * @param log logger to write to
	 * @param message message to log
	 */
	public static void printExceptionToLog(Logger log, String message) {
		log.log(Level.SEVERE, message);
	}

	/**
	 * Reads the whole content of a file.
	 * @param file file to read
	 * @return the bytes of the file
	 * @throws IOException if the file can not be read
	 */
	public static byte[] readFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Reads the content of an entry of a jar file.
	 * @param jar jar file to read, it is not closed
	 * @param entry name of the entry, with '/' separators
	 * @return the bytes of the entry, or null when it does not exist
	 * @throws IOException if the entry can not be read
	 */
	public static byte[] readFileIntoJar(JarFile jar, String entry) throws IOException {
		JarEntry jarEntry = jar.getJarEntry(entry);
		if (jarEntry == null) {
			return null;
		}
		InputStream in = jar.getInputStream(jarEntry);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// read may fill only part of the buffer, so only the first read bytes are copied each
			// round.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
