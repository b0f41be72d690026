package garmetix.rootserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import garmetix.da.IDAManager;
import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionPriority;
import garmetix.da.execution.ExecutionState;
import garmetix.da.group.Group;
import garmetix.da.problem.Problem;
import garmetix.da.problem.ProblemState;
import garmetix.da.requestserver.RequestServer;
import garmetix.da.requestserver.RequestServerState;
import garmetix.da.user.User;
import garmetix.da.user.UserPrivilege;
import garmetix.exception.CurrentOperationException;
import garmetix.exception.LoginException;

/**
 * The data access jobs through the managers that da.xml wires, on an H2 file in a temporary folder.
 */
public class DataAccessTest {

	private static final Locale L = Locale.US;
	/**
	 * Shared by all tests, so each test uses names of its own (g1, g3, k1, ...).
	 */
	private static IDAManager dam;

	@BeforeClass
	public static void start() throws Exception {
		// The private static folder is replaced before the factory builds the managers, so the H2
		// file lands in a fresh temporary folder. This must run before getInstanceDAManager.
		Field directory = Server.class.getDeclaredField("PROJECT_DIRECTORY");
		directory.setAccessible(true);
		directory.set(null, Files.createTempDirectory("dam").toFile());
		dam = Factory.getInstanceDAManager();
	}

	private static Vector<String> list(String... values) {
		return new Vector<String>(Arrays.asList(values));
	}

	private static Vector<User> users(User... values) {
		return new Vector<User>(Arrays.asList(values));
	}

	private static User user(String nick, UserPrivilege privilege) {
		return new User(2, "Name " + nick, nick, "pw", nick + "@x", privilege);
	}

	interface Job {
		void run() throws Exception;
	}

	/** The job fails with a message that holds the text. */
	private static void expect(String text, Job job) throws Exception {
		// Only a part of the message is matched. Other exception types propagate and fail the
		// test.
		try {
			job.run();
		} catch (CurrentOperationException | LoginException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(text));
			return;
		}
		fail("expected: " + text);
	}

	@Test
	public void defaultGroupAndUserLogIn() throws Exception {
		assertNotNull(dam.getGroupManager().getGroup("Root"));
		// The root user with password "administrator" and the Root group exist without any setup.
		User root = dam.login(L, "root", "administrator");
		assertEquals(root.getSessionID(), dam.getUserManager().getUser(root.getSessionID()).getSessionID());
		assertEquals("Root", dam.getUserManager().getUser(root.getSessionID()).getGroup().getName());
		try {
			dam.login(L, "root", "wrong");
			fail();
		} catch (LoginException e) {
			assertEquals("The user name or the password is not correct", e.getMessage());
		}
	}

	@Test
	public void groupsAddUpdateAndRemove() throws Exception {
		Group g1 = new Group("g1", "first");
		g1.addUser(user("u1", UserPrivilege.Ordinary));
		dam.getGroupManager().addGroup(L, g1);
		// Listing u1 moves it from g1 to g2.
		dam.getGroupManager().addGroup(L, new Group("g2", "second"), list("u1"));
		assertEquals("g2", dam.getUserManager().getUser("u1").getGroup().getName());
		expect("exist", (() -> dam.getGroupManager().addGroup(L, new Group("g1", "again"))));

		// g1 ends with 2 users: the new u2 and u1 moved back from g2.
		dam.getGroupManager().updateGroup(L, "g1", "changed", null, users(user("u2", UserPrivilege.Ordinary)), list("u1"));
		Group g1read = dam.getGroupManager().getGroup("g1");
		assertEquals("changed", g1read.getDescription());
		assertEquals(2, g1read.getUsers().size());
		dam.getGroupManager().updateGroup(L, "g1", "changed", list("u2"), null, null);
		assertNull(dam.getUserManager().getUser("u2"));

		expect("Root", (() -> dam.getGroupManager().removeGroups(L, list("Root"))));
		dam.getGroupManager().removeGroups(L, list("g1", "g2"));
		// Removing a group also removes its users.
		assertNull(dam.getUserManager().getUser("u1"));
		// Only Root stays.
		assertEquals(1, dam.getGroupManager().getAllGroups().size());
	}

	@Test
	public void usersProblemsExecutionsAndSolutions() throws Throwable {
		dam.getGroupManager().addGroup(L, new Group("g3", ""));
		dam.getUserManager().addUsers(L, "g3", users(user("pm", UserPrivilege.ProblemManager), user("o1", UserPrivilege.Ordinary)));
		expect("exist", (() -> dam.getUserManager().addUsers(L, "g3", users(user("o1", UserPrivilege.Ordinary)))));
		long pm = dam.getUserManager().getUser("pm").getId();

		dam.getProblemManager().addProblem(L, pm, new Problem("k1", ExecutionPriority.Low), list("o1"), "/tmp/k1");
		// The creator pm becomes a manager, o1 only gets access, and root manages every problem.
		assertTrue(dam.getUserManager().getUser("pm").managementProblem("k1"));
		assertTrue(dam.getUserManager().getUser("o1").containsProblem("k1"));
		assertFalse(dam.getUserManager().getUser("o1").managementProblem("k1"));
		assertTrue(dam.getUserManager().getUser("root").managementProblem("k1"));
		// The new state is seen through the user's copy of the problem.
		dam.getProblemManager().enabledProblem(dam.getProblemManager().getProblem("k1"), "/tmp/k1.zip");
		assertEquals(ProblemState.Enabled, dam.getUserManager().getUser("o1").getProblem("k1").getState());

		dam.getUserProblemManager().removeProblemsToUser(L, "o1", list("k1"));
		assertFalse(dam.getUserManager().getUser("o1").containsProblem("k1"));
		dam.getUserProblemManager().addProblemToUsers(L, "k1", list("o1"));
		assertTrue(dam.getUserManager().getUser("o1").containsProblem("k1"));
		assertEquals(1, dam.getUserProblemManager().getProblemsManagement(pm).size());

		long id = dam.getExecutionManager().addExecution(L, ExecutionPriority.Low, "g3", "o1", "k1");
		assertTrue(dam.getUserManager().getUser("o1").containsExecution(id));
		assertEquals(1, dam.getProblemManager().getProblem("k1").getExecutions().size());
		Execution execution = dam.getExecutionManager().getExecution(id);
		// Queued first. Attaching it to an allowed request server turns the execution Running and
		// the server WORKING.
		dam.getExecutionManager().setExecutionState(execution, ExecutionState.Queued);

		RequestServer server = dam.getRequestServerManager().addOrUpdateRequestServer("10.1.1.1", "c", "x");
		dam.getRequestServerManager().setAllowRequestServer(L, "10.1.1.1", true);
		server = dam.getRequestServerManager().getRequestServer("10.1.1.1");
		server.addExecution(dam.getExecutionManager().getExecution(id));
		dam.getRequestServerManager().updateRequestServer(server);
		execution = dam.getExecutionManager().getExecution(id);
		assertEquals(ExecutionState.Running, execution.getState());
		assertEquals(RequestServerState.WORKING, execution.getServerAttends().getState());
		assertEquals(execution.getId(), execution.getServerAttends().getExecution(id).getId());

		// Moving o1 into Root as Administrator makes it a manager of k1 and moves its execution to
		// the Root group.
		dam.getUserManager().updateUser(L, "o1", "Root", 3, "New", "n@x", UserPrivilege.Administrator, true);
		User o1 = dam.getUserManager().getUser("o1");
		assertEquals("Root", o1.getGroup().getName());
		assertEquals(3, o1.getQuota());
		assertTrue(o1.managementProblem("k1"));
		assertEquals("Root", dam.getExecutionManager().getExecution(id).getGroup());

		dam.getSolutionManager().addSolution("o1", dam.getSolutionManager().createSolution("F" + id, "k1", "o1", 10));
		assertTrue(dam.getUserManager().getUser("o1").containsSolution("F" + id));
		// A solution for an unknown user is refused with some Throwable.
		assertThrows(Throwable.class, () -> dam.getSolutionManager().addSolution("ghost", dam.getSolutionManager().createSolution("G" + id, "k1", "ghost", 10)));
		// Removing the execution frees its request server, which goes back to AVAILABLE.
		dam.getExecutionManager().removeExecution(L, id);
		assertNull(dam.getExecutionManager().getExecution(id));
		assertEquals(RequestServerState.AVAILABLE, dam.getRequestServerManager().getRequestServer("10.1.1.1").getState());

		dam.getUserManager().setUserPassword(L, "pm", "pw", "new");
		expect("old password", (() -> dam.getUserManager().setUserPassword(L, "pm", "pw", "other")));
		dam.getUserManager().setEnabledUser(L, "pm", false);
		assertFalse(dam.getUserManager().getUser("pm").isEnabled());
		// A disabled user gets the same message as a wrong password.
		expect("not correct", (() -> dam.login(L, "pm", "new")));

		dam.getProblemManager().removeProblems(L, list("k1"));
		assertNull(dam.getProblemManager().getProblem("k1"));
		expect("root", (() -> dam.getUserManager().removeUsers(L, list("root"))));
		dam.getUserManager().removeUsers(L, list("o1"));
		assertNull(dam.getUserManager().getUser("o1"));
		// Removing o1 removes its solution as well.
		assertTrue(dam.getSolutionManager().getAllSolutions().isEmpty());
		dam.getRequestServerManager().removeRequestsServers(L, list("10.1.1.1"));
		assertTrue(dam.getRequestServerManager().getAllRequestsServers().isEmpty());
	}
}
