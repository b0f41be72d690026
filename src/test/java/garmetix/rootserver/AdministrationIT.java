package garmetix.rootserver;

import static garmetix.ServerProcesses.L;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import garmetix.ClientUpdate;
import garmetix.ServerProcesses;
import garmetix.communication.RootServerAdminCommunication;
import garmetix.communication.RootServerReportCommunication;
import garmetix.communication.RootServerSchedulerCommunication;
import garmetix.da.group.Group;
import garmetix.da.iprange.AddressRange;
import garmetix.da.iprange.IPRange;
import garmetix.da.user.User;
import garmetix.da.user.UserPrivilege;
import garmetix.exception.CurrentOperationException;
import garmetix.exception.InvalidSessionException;
import garmetix.exception.PrivilegeException;
import garmetix.language.ResourcesUtil;
import garmetix.util.Compressor;

/**
 * The administration and report jobs over RMI on the running root server, with the request-server
 * stand-in for the jobs that reach a request server.
 */
public class AdministrationIT {

	private static final String RS = "127.0.0.1";
	private static File dir;
	private static Process server, standIn;
	private static long session;
	private static RootServerAdminCommunication admin;
	private static RootServerReportCommunication report;

	@BeforeClass
	public static void start() throws Exception {
		dir = ServerProcesses.copy("administration");
		server = ServerProcesses.startRootServer(dir);
		standIn = ServerProcesses.startStandIn(LifecycleIT.standInSettings(dir, 60));
		admin = ServerProcesses.lookup("Administration");
		report = ServerProcesses.lookup("Report");
		session = ServerProcesses.root();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stopped in the reverse of the start order.
		ServerProcesses.stop(standIn);
		ServerProcesses.stop(server);
	}

	private static Vector<String> list(String... values) {
		return new Vector<String>(Arrays.asList(values));
	}

	private static Vector<User> users(String... nicks) {
		Vector<User> users = new Vector<User>();
		for (String nick : nicks) {
			// Every user gets the password "pw", which the logins below rely on.
			users.add(new User(2, "Name", nick, "pw", nick + "@x", UserPrivilege.Ordinary));
		}
		return users;
	}

	interface Job {
		void run() throws Exception;
	}

	/** The job fails with the bundle's message for the key. */
	private static void expect(String key, String argument, Job job) throws Exception {
		try {
			job.run();
		} catch (CurrentOperationException | InvalidSessionException | PrivilegeException e) {
			assertEquals(ResourcesUtil.getString(L, key, argument), e.getMessage());
			return;
		}
		fail("expected " + key);
	}

	@Test
	public void groups() throws Exception {
		Group g1 = new Group("g1", "first");
		g1.addUser(users("a1").get(0));
		admin.addGroup(session, L, g1);
		// Listing a1 here moves it out of g1, as the next line checks.
		admin.addGroup(session, L, new Group("g2", "second"), list("a1"));
		assertEquals("g2", report.getUser(session, L, "a1").getGroup().getName());
		// g1 then holds 2 users: the new a2 and a1 moved back from g2.
		admin.updateGroup(session, L, "g1", "changed", null, users("a2"), list("a1"));
		Group read = report.getGroup(session, L, "g1");
		assertEquals("changed", read.getDescription());
		assertEquals(2, read.getUsers().size());
		// Listing a2 for removal deletes the user, not only its membership.
		admin.updateGroup(session, L, "g1", "changed", list("a2"), null, null);
		assertNull(report.getUser(session, L, "a2"));
		expect("group_not_remove", "Root", () -> admin.removeGroups(session, L, list("Root")));
		admin.removeGroups(session, L, list("g1", "g2"));
		assertNull(report.getGroup(session, L, "g1"));
		// Only the built-in Root group is left, and it cannot be removed.
		assertEquals(1, report.getAllGroups(session, L).size());
	}

	@Test
	public void users() throws Exception {
		LifecycleIT.enabledProblem(admin, session, "up1", null);
		admin.addUsers(session, L, "Root", users("b1", "b2"));
		expect("user_exist", "b1", () -> admin.addUsers(session, L, "Root", users("b1")));
		// Administrator privilege makes b1 a manager of every problem, up1 included.
		admin.updateUser(session, L, "b1", "Root", 5, "Bea", "b@x", UserPrivilege.Administrator, true);
		User b1 = report.getUser(session, L, "b1");
		assertEquals(5, b1.getQuota());
		assertTrue(b1.managementProblem("up1"));

		admin.setUserPassword(session, L, "b2", "pw", "new");
		// The password is now "new", so "pw" is refused. Keys without {0} get a null argument.
		expect("user_oldpass_wrong", null, () -> admin.setUserPassword(session, L, "b2", "pw", "other"));
		expect("user_not_exist", "ghost", () -> admin.setUserPassword(session, L, "ghost", "a", "b"));
		expect("user_not_exist", "ghost", () -> admin.setEnabledUser(session, L, "ghost", false));
		long b2 = admin.login(L, "b2", "new").getSessionID();
		expect("checkuser_no_permissions", null, () -> admin.addUsers(b2, L, "Root", users("b3")));
		admin.setEnabledUser(session, L, "b2", false);
		expect("checkuser_account_disabled", null, () -> report.getAllUsers(b2, L));
		// 12345 is taken to be no live session id.
		expect("checkuser_invalid_session", null, () -> report.getAllUsers(12345L, L));

		long b1session = admin.login(L, "b1", "pw").getSessionID();
		// An execution owned by b1, so the removal below can be checked to delete it.
		long id = ServerProcesses.<RootServerSchedulerCommunication>lookup("Scheduler").getInstanceExecution(b1session, L, "up1");
		expect("user_not_remove", "root", () -> admin.removeUsers(session, L, list("root")));
		admin.removeUsers(session, L, list("b1", "b2"));
		assertEquals(1, report.getAllUsers(session, L).size());
		assertNull(report.getExecution(session, L, id));
	}

	@Test
	public void problemAccess() throws Exception {
		LifecycleIT.enabledProblem(admin, session, "pa1", null);
		LifecycleIT.enabledProblem(admin, session, "pa2", null);
		admin.addUsers(session, L, "Root", users("c1", "c2"));
		admin.addProblemsToUser(session, L, "c1", list("pa1", "pa2"));
		admin.addProblemToUsers(session, L, "pa1", list("c2"));
		assertTrue(report.getUser(session, L, "c2").containsProblem("pa1"));
		admin.removeProblemsToUser(session, L, "c1", list("pa2"));
		assertFalse(report.getUser(session, L, "c1").containsProblem("pa2"));
		admin.removeProblemToUsers(session, L, "pa1", list("c1", "c2"));
		assertFalse(report.getUser(session, L, "c2").containsProblem("pa1"));
		expect("userproblem_not_remove", "root", () -> admin.removeProblemToUsers(session, L, "pa1", list("root")));
		// At least two, because the tests share one server and the others add problems too.
		assertTrue(report.getProblemsManagement(session, L).size() >= 2);

		long id = ServerProcesses.<RootServerSchedulerCommunication>lookup("Scheduler").getInstanceExecution(session, L, "pa2");
		// Removing a problem also removes its executions and its folder under problems/.
		admin.removeProblems(session, L, list("pa2"));
		assertNull(report.getProblem(session, L, "pa2"));
		assertNull(report.getExecution(session, L, id));
		assertFalse(new File(dir, "problems/pa2").exists());
	}

	@Test
	public void requestServersRangesClientsAndUpdates() throws Exception {
		// Allowed first, because the first stats line shows the allowed state.
		ServerProcesses.allowStandIn(session);
		@SuppressWarnings("unchecked")
		Vector<String> stats = (Vector<String>) Compressor.decompress_1(report.getRequestServerStats(session, L, RS));
		assertEquals(ResourcesUtil.getString(L, "requestserver_stat_address", RS + " ("
				+ ResourcesUtil.getString(L, "requestserver_stat_allow") + ")"), stats.get(0));
		@SuppressWarnings("unchecked")
		Vector<String> root = (Vector<String>) Compressor.decompress_1(report.getRootServerStats(session, L));
		assertEquals(ResourcesUtil.getString(L, "server_stat_rs_total", "1"), root.get(0));

		admin.addIPRange(session, L, RS, new IPRange("10.0.0.1", "10.0.0.9", false));
		admin.setAllowIPRange(session, L, RS, new AddressRange("10.0.0.1", "10.0.0.9"), true);
		assertTrue(report.getIPRange(session, L, RS, new AddressRange("10.0.0.1", "10.0.0.9")).isAllow());
		assertEquals(1, report.getAllIPRanges(session, L, RS).size());
		admin.removeIPRanges(session, L, RS, new Vector<AddressRange>(Arrays.asList(new AddressRange("10.0.0.1", "10.0.0.9"))));
		assertTrue(report.getAllIPRanges(session, L, RS).isEmpty());

		admin.setAllowClient(session, L, RS, "java1", true);
		admin.setAllowClient(session, L, RS, "java2", false);
		assertTrue(report.getClient(session, L, RS, "java1").isAllow());
		assertEquals(2, report.getAllClients(session, L, RS).size());
		assertEquals("java1", report.getAuthorizedClients(session, L, RS).get(0).getNick());
		assertEquals("java2", report.getNotAuthorizedClients(session, L, RS).get(0).getNick());
		assertTrue(report.getReportedClients(session, L, RS, 1L).isEmpty());
		assertEquals(2, report.getNotReportedClients(session, L, RS, 1L).size());
		admin.removeClients(session, L, RS, list("java1", "java2"));
		assertTrue(report.getAllClients(session, L, RS).isEmpty());

		AddressRange range = new AddressRange("10.1.0.1", "10.1.0.50");
		admin.addClientUpdate(session, L, 2, new byte[] { 7 }, range);
		expect("clientupdate_incorrect", null,
				() -> admin.addClientUpdate(session, L, 3, new byte[] { 7 }, new AddressRange("10.1.0.40", "10.1.0.60")));
		@SuppressWarnings("unchecked")
		Vector<ClientUpdate> updates = (Vector<ClientUpdate>) Compressor.decompress_1(report.getClientsUpdates(session, L));
		assertEquals(range, updates.get(0).getAddressRange());
		ServerProcesses.waitFor(new File(dir, "standin.txt"), "1 client update", standIn);

		ServerProcesses.stop(standIn);
		expect("requestsserver_refused", RS, () -> report.getAllClients(session, L, RS));
		ServerProcesses.stop(server);
		// The old session and remote references belong to the stopped process, so all four are
		// taken again. The client update must have survived the restart.
		server = ServerProcesses.startRootServer(dir);
		session = ServerProcesses.root();
		admin = ServerProcesses.lookup("Administration");
		report = ServerProcesses.lookup("Report");
		assertEquals(1, ((Vector<?>) Compressor.decompress_1(report.getClientsUpdates(session, L))).size());
		admin.removeClientUpdate(session, L, range);
		assertTrue(((Vector<?>) Compressor.decompress_1(report.getClientsUpdates(session, L))).isEmpty());
		admin.removeRequestServer(session, L, list(RS));
		assertTrue(report.getAllRequestsServers(session, L).isEmpty());
		assertNotNull(report.getRootServerStats(session, L));
	}
}
