package garmetix;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.rmi.registry.LocateRegistry;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

import garmetix.communication.RootServerAdminCommunication;
import garmetix.communication.RootServerReportCommunication;
import garmetix.transfer.properties.SocketProperties;
import garmetix.util.Util;

/**
 * Starts the packaged root server (target/rootserver) and the request-server stand-in (stubs/) as
 * processes, the way the README does, for the integration tests.
 */
public class ServerProcesses {

	public static final File RUNNABLE = new File("target/rootserver").getAbsoluteFile();
	public static final Locale L = Locale.US;

	/** The jar named by Server.JAR_FILE_NAME. */
	public static File jar() {
		// The folder must hold exactly one jar, since listFiles has no fixed order. A missing
		// folder gives null and fails here.
		return RUNNABLE.listFiles((dir, name) -> name.endsWith(".jar"))[0];
	}

	/** A fresh copy of the runnable folder under target/it/. */
	public static File copy(String name) throws IOException {
		File dir = new File("target/it/" + name).getAbsoluteFile();
		// Removes what an earlier run left before copying.
		Util.deleteDirectory(dir);
		copyTree(RUNNABLE.toPath(), dir.toPath());
		return dir;
	}

	public static void copyTree(Path from, Path to) throws IOException {
		List<Path> paths;
		// Collected first so the walk is closed before copying. The walk lists a folder before its
		// contents, so each target folder exists before its files are copied.
		try (Stream<Path> walk = Files.walk(from)) {
			paths = walk.collect(Collectors.toList());
		}
		for (Path path : paths) {
			Path target = to.resolve(from.relativize(path).toString());
			if (Files.isDirectory(path)) {
				Files.createDirectories(target);
			} else {
				Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static String java() {
		// The child processes run on the same Java as the tests.
		return new File(System.getProperty("java.home"), "bin/java").getPath();
	}

	/** Starts the root server in the folder with the README command and waits for its start. */
	public static Process startRootServer(File dir) throws Exception {
		// Old logs are removed so the wait below cannot match the start line of an earlier run.
		Util.deleteDirectory(new File(dir, "logs"));
		Process process = new ProcessBuilder(java(), "-Djava.security.policy=properties/rootserver.policy",
				"-Djava.rmi.server.hostname=127.0.0.1", "-jar", jar().getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		waitFor(new File(dir, "logs/system0.log"), "Completed Root Server Initialization", process);
		return process;
	}

	/** Starts the stand-in with the README command and the given settings, and waits until it has registered. */
	public static Process startStandIn(File settings) throws Exception {
		String classPath = RUNNABLE + "/*" + File.pathSeparator + RUNNABLE + "/lib/*" + File.pathSeparator + "target/stubs-lib/*";
		File out = new File(settings.getParentFile(), "standin.txt");
		// Removed for the same reason: "registered" from an earlier run must not count.
		out.delete();
		Process process = new ProcessBuilder(java(), "-cp", classPath, "stubs/RequestServerStandIn.java", settings.getPath())
				.redirectErrorStream(true).redirectOutput(out).start();
		waitFor(out, "registered", process);
		return process;
	}

	/** Waits up to a minute for the text in the file while the process lives. */
	public static void waitFor(File file, String text, Process process) throws Exception {
		// 600 rounds of 100 ms give the one-minute limit. A process that dies fails the test at
		// once instead of waiting the limit out.
		for (int i = 0; i < 600; i++) {
			if (file.exists() && new String(Files.readAllBytes(file.toPath())).contains(text)) {
				return;
			}
			assertTrue("process ended before " + text, process.isAlive());
			Thread.sleep(100);
		}
		throw new AssertionError("no " + text + " in " + file);
	}

	public static void stop(Process process) throws InterruptedException {
		if (process != null) {
			process.destroy();
			process.waitFor();
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T lookup(String name) throws Exception {
		// 1099 is the default RMI registry port.
		return (T) LocateRegistry.getRegistry("127.0.0.1", 1099).lookup(name);
	}

	/**
	 * Allows the stand-in, again until it stays allowed: a check of the request servers that
	 * runs meanwhile writes back the state it read before.
	 */
	public static void allowStandIn(long session) throws Exception {
		RootServerAdminCommunication admin = lookup("Administration");
		RootServerReportCommunication report = lookup("Report");
		// Up to 10 tries 500 ms apart, about five seconds in all.
		for (int i = 0; i < 10; i++) {
			admin.setAllowRequestServer(session, L, "127.0.0.1", true);
			Thread.sleep(500);
			if (report.getAllRequestsServers(session, L).get(0).isAllow()) {
				return;
			}
		}
		throw new AssertionError("the stand-in is not allowed");
	}

	/** Session of the default administrator. */
	public static long root() throws Exception {
		return ServerProcesses.<RootServerAdminCommunication>lookup("Administration").login(L, "root", "administrator").getSessionID();
	}

	/** An FTP or FTPS client logged in with the file server's properties. */
	public static FTPClient ftp(SocketProperties properties) throws IOException {
		// False selects explicit FTPS, matching the listener FileServer builds.
		FTPClient ftp = properties.isSecure() ? new FTPSClient(false) : new FTPClient();
		ftp.connect(properties.getHost(), properties.getPort());
		assertTrue(ftp.login(properties.getUser(), properties.getPassword()));
		// PBSZ 0 and PROT P encrypt the data connections too, not only the control one.
		if (properties.isSecure()) {
			((FTPSClient) ftp).execPBSZ(0);
			((FTPSClient) ftp).execPROT("P");
		}
		// In passive mode the client opens the data connection to the server.
		ftp.enterLocalPassiveMode();
		return ftp;
	}
}
