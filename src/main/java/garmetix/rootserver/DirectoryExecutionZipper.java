package garmetix.rootserver;

import java.io.File;

import garmetix.da.execution.Execution;
import garmetix.directory.DirectoryZipper;
import garmetix.util.Util;

/**
 * Class which represents a zipper for an execution directory.
 * <p>
 * The compression process is time consuming and must be carried
 * out in a separated thread.
 * </p>
 * 
 * @see DirectoryZipper
 */
public class DirectoryExecutionZipper extends DirectoryZipper {
	private Execution execution;
	private Scheduler scheduler;

	/**
	 * Default constructor.
	 * @param execution object which represents a execution
	 * @param scheduler object which process future executions
	 * @param rootDirectory containing the files
	 * @param finalDirectory where zipping files
	 * @param nameOutputFile name of the output file
	 */
	public DirectoryExecutionZipper(Execution execution, Scheduler scheduler,
			File rootDirectory, File finalDirectory, String nameOutputFile) {
		super(rootDirectory, finalDirectory, nameOutputFile);
		this.execution = execution;
		this.scheduler = scheduler;
	}

	/**
	 * Override method which adds to the scheduler a new execution if
	 * and only if the compression process ended successfully.
	 * @see DirectoryZipper#run()
	 * @see Scheduler#addExecution(boolean, Execution)
	 */
	public void run() {
		// After the inherited run returns, outputFile no longer changes, so it can be tested
		// below.
		super.run();

		// A missing or empty archive counts as a failed compression. The execution is then removed
		// from the scheduler instead of being queued.
		if (this.outputFile == null || this.outputFile.length() == 0) {
			this.scheduler.removeExecution(this.execution, true, false);
		}
		else {
			this.scheduler.addExecution(true, this.execution);
		}

		//The temp files and directories must be deleted
		Util.deleteDirectory(this.rootDirectory);
	}
}
