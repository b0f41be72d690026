/*
 * Tests SchedulerExecution on its own, without a server: the order of executions to attend by
 * priority, the order of executions to help by the values last updated, and adding from another
 * thread while the list is being read.
 */
package garmetix.rootserver.scheduling;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import garmetix.da.execution.ExecutionPriority;

/**
 * The order in which the scheduler attends and helps executions.
 */
public class SchedulerExecutionTest {

	@Test
	public void attendsHigherPrioritiesFirst() {
		SchedulerExecution scheduling = new SchedulerExecution();
		scheduling.addExecution(1, ExecutionPriority.Low);
		scheduling.addExecution(2, ExecutionPriority.High);
		scheduling.addExecution(3, ExecutionPriority.Medium);
		scheduling.removeExecution(3);
		// The removed execution 3 is dropped, and High comes before Low whatever the order of
		// addition.
		assertEquals(Arrays.asList(2L, 1L), scheduling.nextExecutionsAttends());
	}

	@Test
	public void helpsFirstTheExecutionFurthestFromItsEnd() {
		SchedulerExecution scheduling = new SchedulerExecution();
		long now = System.currentTimeMillis();
		scheduling.addExecution(1, ExecutionPriority.Low);
		scheduling.addExecution(2, ExecutionPriority.Low);
		scheduling.addExecution(3, ExecutionPriority.Low);
		// With equal second arguments of 10, the smallest third argument is helped first: 1 < 5 <
		// 9 gives 3, 2, 1. After resetValues(3), execution 3 leaves the help order.
		scheduling.updateValues(1, 10, 9, 0, now);
		scheduling.updateValues(2, 10, 5, 0, now);
		scheduling.updateValues(3, 10, 1, 0, now);
		assertEquals(Arrays.asList(3L, 2L, 1L), scheduling.nextExecutionsHelps());
		scheduling.resetValues(3);
		assertEquals(Arrays.asList(2L, 1L), scheduling.nextExecutionsHelps());
	}

	@Test
	public void addsWhileTheSchedulerListsTheExecutions() {
		final SchedulerExecution scheduling = new SchedulerExecution();
		// 50000 preloaded entries make each listing long enough to overlap the other thread's
		// adds. The test fails if listing throws during an add or if any add is lost, since all
		// 51000 must be listed at the end.
		for (int i = 0; i < 50000; i++) {
			scheduling.addExecution(i, ExecutionPriority.Low);
		}
		Thread adding = new Thread() {
			public void run() {
				for (int i = 50000; i < 51000; i++) {
					scheduling.addExecution(i, ExecutionPriority.Low);
				}
			}
		};
		adding.start();
		while (adding.isAlive()) {
			scheduling.nextExecutionsAttends();
		}
		assertEquals(51000, scheduling.nextExecutionsAttends().size());
	}
}
