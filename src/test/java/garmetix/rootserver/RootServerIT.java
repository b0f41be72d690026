/*
 * Starts the packaged root server from a fresh copied directory as a separate process and calls it
 * the way a user would. Every test stops its process in a finally block, so a failed assertion
 * leaves no server behind. The first test checks RMI login, the file server and the client
 * allocator, then restarts from the same directory to check the database survives. The second
 * switches the file server to FTPS with a freshly generated keystore. The third starts the server
 * as a web container would, in its own JVM, and checks that RMI is absent while the file server
 * still works. assertFileServer is the shared check of the file server.
 */
package garmetix.rootserver;

import static garmetix.ServerProcesses.L;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;

import garmetix.Login;
import garmetix.ServerProcesses;
import garmetix.communication.ClientCommunication;
import garmetix.communication.RootServerAdminCommunication;
import garmetix.communication.RootServerReportCommunication;
import garmetix.exception.LoginException;
import garmetix.transfer.properties.SocketProperties;

/**
 * Starts the packaged root server as a process, as the README says, and calls it as a user would.
 */
public class RootServerIT {

	/**
	 * Logs in to the file server with the given properties. changeWorkingDirectory gives false for
	 * a missing directory, so both executions and its sibling solutions must exist.
	 */
	private static void assertFileServer(SocketProperties properties) throws Exception {
		FTPClient ftp = ServerProcesses.ftp(properties);
		assertTrue(ftp.changeWorkingDirectory("executions"));
		assertTrue(ftp.changeWorkingDirectory("../solutions"));
		ftp.disconnect();
	}

	@Test
	public void startsServesRmiAndFilesAndKeepsItsDatabase() throws Exception {
		File dir = ServerProcesses.copy("start");
		Process server = ServerProcesses.startRootServer(dir);
		try {
			RootServerAdminCommunication admin = ServerProcesses.lookup("Administration");
			// Credentials of the root user in the copied database; a wrong password must raise
			// LoginException with the fixed message below.
			Login login = admin.login(L, "root", "administrator");
			try {
				admin.login(L, "root", "wrong");
				fail();
			} catch (LoginException e) {
				assertEquals("The user name or the password is not correct", e.getMessage());
			}
			assertFileServer(login.getSocketProperties());
			ClientCommunication allocator = ServerProcesses.lookup("ClientAllocator");
			assertArrayEquals(new String[] { "127.0.0.1", "4000" }, allocator.getRequestServerConfig("127.0.0.9"));
			assertNull(allocator.getRequestServerConfig("10.0.0.1"));
		} finally {
			ServerProcesses.stop(server);
		}

		// Second start from the same directory: one group and one user afterwards shows the
		// database was kept without duplicating its entries.
		server = ServerProcesses.startRootServer(dir);
		try {
			long session = ServerProcesses.root();
			RootServerReportCommunication report = ServerProcesses.lookup("Report");
			assertEquals(1, report.getAllGroups(session, L).size());
			assertEquals(1, report.getAllUsers(session, L).size());
		} finally {
			ServerProcesses.stop(server);
		}
	}

	@Test
	public void ftpsFileServer() throws Exception {
		File dir = ServerProcesses.copy("ftps");
		File settings = new File(dir, "properties/server.properties");
		// Rewrites the copied settings only, switching the file server type from ftp to ftps.
		Files.write(settings.toPath(), new String(Files.readAllBytes(settings.toPath()))
				.replace("fileserver=ftp", "fileserver=ftps").getBytes());
		// keytool runs in the copy, so the relative keystore path lands in its properties folder.
		// It must exit with 0 before the server is started.
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "ftpserver", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "30",
				"-keystore", "properties/ftpserver.jks", "-storepass", "garmetix-ftps", "-keypass", "garmetix-ftps")
				.directory(dir).inheritIO().start();
		assertEquals(0, keytool.waitFor());
		Process server = ServerProcesses.startRootServer(dir);
		try {
			RootServerAdminCommunication admin = ServerProcesses.lookup("Administration");
			SocketProperties properties = admin.login(L, "root", "administrator").getSocketProperties();
			// The socket properties handed out at login must say the file server is secure.
			assertTrue(properties.isSecure());
			assertFileServer(properties);
		} finally {
			ServerProcesses.stop(server);
		}
	}

	/** Web mode: started from a container's working directory, everything but RMI. */
	@Test
	public void webMode() throws Exception {
		File container = new File("target/it/web").getAbsoluteFile();
		// The container directory is wiped first, so files from an earlier run cannot make the
		// checks pass.
		garmetix.util.Util.deleteDirectory(container);
		String name = ServerProcesses.jar().getName().replace(".jar", "");
		File project = new File(container, "webapps/" + name);
		ServerProcesses.copyTree(new File(ServerProcesses.RUNNABLE, "properties").toPath(), new File(project, "properties").toPath());
		ServerProcesses.copyTree(new File(ServerProcesses.RUNNABLE, "properties").toPath(), new File(container, "properties").toPath());
		ServerProcesses.copyTree(new File("target/classes/beans/xsd").toPath(), new File(project, "WEB-INF/classes/beans/xsd").toPath());
		// Classpath of the packaged jar, its libraries and the test classes, which hold
		// WebContainer.
		String classPath = String.join(File.pathSeparator, ServerProcesses.jar().getPath(),
				ServerProcesses.RUNNABLE + "/lib/*", new File("target/test-classes").getAbsolutePath());
		// The server runs with the container as working directory, and its output goes to out.txt
		// there.
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath,
				WebContainer.class.getName()).directory(container).redirectErrorStream(true)
				.redirectOutput(new File(container, "out.txt")).start();
		try {
			// Logs and the database are expected under webapps/<jar name>, not in the container
			// directory itself.
			ServerProcesses.waitFor(new File(project, "logs/system0.log"), "Completed Root Server Initialization", server);
			assertTrue(new File(project, "database").isDirectory());
			try {
				// Listing the registry on port 1099 must fail with ConnectException, because web
				// mode starts no RMI registry.
				Arrays.asList(java.rmi.registry.LocateRegistry.getRegistry("127.0.0.1", 1099).list());
				fail("no RMI in web mode");
			} catch (java.rmi.ConnectException e) {
				// nothing listens on the registry port
			}
			// The connection values are fixed here, because without RMI there is no login to hand
			// them out.
			assertFileServer(new SocketProperties("127.0.0.1", 2121, "requestserver", "rs-transfer-2121", false));
		} finally {
			ServerProcesses.stop(server);
		}
	}

	/** What a web container does: new Server(true) from its working directory. */
	public static class WebContainer {
		public static void main(String[] args) throws Throwable {
			new Server(true);
		}
	}
}
