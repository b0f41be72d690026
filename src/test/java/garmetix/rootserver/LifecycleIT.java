package garmetix.rootserver;

import static garmetix.ServerProcesses.L;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import garmetix.ServerProcesses;
import garmetix.communication.RootServerAdminCommunication;
import garmetix.communication.RootServerCommunication;
import garmetix.communication.RootServerReportCommunication;
import garmetix.communication.RootServerSchedulerCommunication;
import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionInformation;
import garmetix.da.execution.ExecutionPriority;
import garmetix.da.execution.ExecutionState;
import garmetix.da.problem.Problem;
import garmetix.da.problem.ProblemState;
import garmetix.da.solution.Solution;
import garmetix.da.user.User;
import garmetix.da.user.UserPrivilege;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;
import garmetix.util.Compressor;

/**
 * The execution lifecycle through the root server and the request-server stand-in, both started as
 * processes.
 */
public class LifecycleIT {

	/**
	 * Problem XML with one File and one GroupFile holding a nested File. The first test expects it
	 * read back as one flat list in document order, with tag, label, description and type per
	 * element, and null where an element has no type.
	 */
	static final String XML = "<?xml version=\"1.0\"?><Execution><File label=\"in\" description=\"input\" type=\"txt\"/>"
			+ "<GroupFile label=\"g\" description=\"group\"><File label=\"a\" description=\"b\"/></GroupFile></Execution>";

	/**
	 * Working copy made for this class; the tests check the files the server writes under it, in
	 * problems/ and solutions/.
	 */
	private static File dir;
	private static Process server, standIn;
	/**
	 * Root session from ServerProcesses.root(). Every admin, report and scheduler call here passes
	 * it, except beginExecution, which takes only the locale and id.
	 */
	private static long session;
	private static RootServerAdminCommunication admin;
	private static RootServerReportCommunication report;
	private static RootServerSchedulerCommunication scheduler;

	@BeforeClass
	public static void start() throws Exception {
		dir = ServerProcesses.copy("lifecycle");
		server = ServerProcesses.startRootServer(dir);
		standIn = ServerProcesses.startStandIn(standInSettings(dir, 4));
		admin = ServerProcesses.lookup("Administration");
		report = ServerProcesses.lookup("Report");
		scheduler = ServerProcesses.lookup("Scheduler");
		session = ServerProcesses.root();
		ServerProcesses.allowStandIn(session);
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerProcesses.stop(standIn);
		ServerProcesses.stop(server);
	}

	/** The stand-in's settings with executions that run the given seconds. */
	static File standInSettings(File dir, int seconds) throws Exception {
		// Writes the settings into the test directory, so the shared template under stubs/ is left
		// unchanged.
		File settings = new File(dir, "standin.properties");
		// The regex replaces whatever digits follow standin.run.seconds=. If the template has no
		// such line, the file is written unchanged and the template's own value applies.
		Files.write(settings.toPath(), new String(Files.readAllBytes(new File("stubs/requestserver.properties").toPath()))
				.replaceAll("standin.run.seconds=\\d+", "standin.run.seconds=" + seconds).getBytes());
		return settings;
	}

	/** Adds an enabled problem with task, data manager and XML. */
	static void enabledProblem(RootServerAdminCommunication admin, long session, String key, byte[] xml) throws Exception {
		// The task and data-manager arrays carry placeholder bytes only. xml may be null, as in
		// every test but the first.
		admin.addProblem(session, L, new Problem(key, ExecutionPriority.Low), new Vector<String>(),
				new byte[][] { "Alg.class".getBytes(), new byte[] { 1, 2 } }, new byte[][] { "DM.class".getBytes(), new byte[] { 3 } },
				xml, null, null);
		admin.enabledProblem(session, L, key);
		RootServerReportCommunication report = ServerProcesses.lookup("Report");
		// enabled as the administrator sees it, which is what getInstanceExecution checks
		waitFor(() -> {
			Problem seen = report.getUser(session, L, "root").getProblem(key);
			return seen != null && seen.getState() == ProblemState.Enabled;
		});
	}

	/**
	 * Gives up after 900 polls 100 ms apart, so about 90 s plus the time the calls take. An
	 * exception thrown by the condition ends the test at once instead of being retried.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 900; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("condition not met in 90 s");
	}

	private static boolean hasSolution(String name) throws Exception {
		for (Solution solution : report.getAllSolutions(session, L)) {
			if (solution.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives null once Report no longer returns the execution, which happens after it has ended as
	 * a solution. Comparisons with a state are then false, so waitFor keeps polling.
	 */
	private static ExecutionState state(long id) throws Exception {
		Execution execution = report.getExecution(session, L, id);
		return execution == null ? null : execution.getState();
	}

	private static long begin(String key) throws Exception {
		// The instance is created under the root session; beginExecution then starts it by id
		// alone.
		long id = scheduler.getInstanceExecution(session, L, key);
		scheduler.beginExecution(L, id);
		return id;
	}

	@Test
	public void problemIsAddedValidatedAndEnabled() throws Exception {
		try {
			// XML with an unknown element must be rejected with the localized
			// problem_xml_malformed message.
			admin.addProblem(session, L, new Problem("bad", ExecutionPriority.Low), new Vector<String>(),
					new byte[][] { "Alg.class".getBytes(), {} }, new byte[][] { "DM.class".getBytes(), {} },
					"<Execution><Unknown/></Execution>".getBytes(), null, null);
			fail();
		} catch (CurrentOperationException e) {
			assertEquals(ResourcesUtil.getString(L, "problem_xml_malformed"), e.getMessage());
		}
		// A rejected problem must leave no directory behind.
		assertFalse(new File(dir, "problems/bad").exists());

		enabledProblem(admin, session, "p1", XML.getBytes());
		// Enabling stores the problem as a non-empty zip under its own directory.
		assertTrue(new File(dir, "problems/p1/p1.zip").length() > 0);
		assertEquals(Arrays.asList(Arrays.asList("File", "in", "input", "txt"), Arrays.asList("GroupFile", "g", "group", null),
				Arrays.asList("File", "a", "b", null)), scheduler.getXMLInterpretedOfProblem("p1"));
	}

	@Test
	public void executionRunsOnTheRequestServerAndEndsWithASolution() throws Exception {
		enabledProblem(admin, session, "p2", null);
		long id = begin("p2");
		waitFor(() -> hasSolution("F" + id));
		// Once the solution exists, the execution itself is gone from Report, and its zip sits
		// under solutions/.
		assertNull(report.getExecution(session, L, id));
		assertTrue(new File(dir, "solutions/F" + id + ".zip").length() > 0);

		// The assertions right after this call show that removal drops both the solution entry and
		// its zip before the call returns.
		admin.removeSolutions(session, L, new Vector<String>(Arrays.asList("F" + id)));
		assertFalse(hasSolution("F" + id));
		assertFalse(new File(dir, "solutions/F" + id + ".zip").exists());
	}

	@Test
	public void executionReportedEndedIsFinishingUntilItsSolution() throws Exception {
		enabledProblem(admin, session, "p6", null);
		long id = begin("p6");
		waitFor(() -> state(id) == ExecutionState.Running);
		RootServerCommunication root = ServerProcesses.lookup("RootServer");
		assertTrue(root.notifyEndedExecution("127.0.0.1", id, new ExecutionInformation(5, 0, 1, System.currentTimeMillis(), "ended", null)));
		assertEquals(ExecutionState.Finishing, state(id));
		waitFor(() -> hasSolution("F" + id));
	}

	@Test
	public void executionIsPausedResumedAndStopped() throws Exception {
		enabledProblem(admin, session, "p3", null);
		long id = begin("p3");
		waitFor(() -> state(id) == ExecutionState.Running);
		scheduler.pauseExecution(session, L, id);
		// Pausing takes effect before the call returns, without waiting for the request server.
		assertEquals(ExecutionState.Pause, state(id));
		// the check of what the request servers report, woken by the allow, stores their progress
		admin.setAllowRequestServer(session, L, "127.0.0.1", true);
		waitFor(() -> report.getExecution(session, L, id).getInformation().getStatus() != null);
		// Storing the reported progress must not change the paused state.
		assertEquals(ExecutionState.Pause, state(id));
		// Status and errors come back compressed; both must decompress to a value.
		assertTrue(Compressor.decompress_1(report.getExecutionStatus(session, L, id)) != null);
		assertTrue(Compressor.decompress_1(report.getExecutionErrors(session, L, id)) != null);
		scheduler.resumeExecution(session, L, id);
		assertEquals(ExecutionState.Running, state(id));
		scheduler.stopExecution(session, L, id);
		// Stopping is synchronous: solution K plus the id exists as soon as the call returns, and
		// the execution is gone.
		assertTrue(hasSolution("K" + id));
		assertNull(report.getExecution(session, L, id));
	}

	@Test
	public void executionNobodyAttendsEndsByStarvation() throws Exception {
		enabledProblem(admin, session, "p4", null);
		long id = begin("p4");
		waitFor(() -> state(id) == ExecutionState.Running);
		RootServerCommunication root = ServerProcesses.lookup("RootServer");
		// After the request server says it does not attend the execution, the execution must end
		// by starvation as solution S plus the id.
		root.notifyNotAttendsExecution("127.0.0.1", id);
		// wakes the scheduler, which checks the executions before it assigns them
		admin.setAllowRequestServer(session, L, "127.0.0.1", true);
		waitFor(() -> hasSolution("S" + id));
	}

	@Test
	public void quotaOfTheUserIsKept() throws Exception {
		enabledProblem(admin, session, "p5", null);
		User user = new User(1, "Quota", "quota", "pw", "", UserPrivilege.Ordinary);
		admin.addUsers(session, L, "Root", new Vector<User>(Arrays.asList(user)));
		admin.addProblemsToUser(session, L, "quota", new Vector<String>(Arrays.asList("p5")));
		long own = admin.login(L, "quota", "pw").getSessionID();
		// The first instance for the new ordinary user succeeds. The second already exceeds the
		// user's quota and must fail with the execution_exceed message.
		scheduler.getInstanceExecution(own, L, "p5");
		try {
			scheduler.getInstanceExecution(own, L, "p5");
			fail();
		} catch (CurrentOperationException e) {
			assertEquals(ResourcesUtil.getString(L, "execution_exceed"), e.getMessage());
		}
	}
}
