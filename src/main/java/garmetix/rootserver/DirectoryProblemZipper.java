package garmetix.rootserver;

import java.io.File;

import garmetix.da.IDAManager;
import garmetix.da.problem.Problem;
import garmetix.directory.DirectoryDeleter;
import garmetix.directory.DirectoryZipper;

/**
 * Class which represents a zipper for a problem directory in
 * a thread. Afterwards a separate thread deletes the temp directory
 * and its files.
 * 
 *
 */
public class DirectoryProblemZipper extends DirectoryZipper {
	private IDAManager dam;
	private Problem problem;

	/**
	 * Obtains a specific folder depending on the problem
	 * @param dam object which provides access to the database
	 * @param problem object which obtains its temporary location
	 * @return a path as specific folder for the problem
	 */
	private static String getLocation(IDAManager dam, Problem problem) {
		return dam.getProblemManager().getProblemLocation(problem);
	}

	/**
	 * Default constructor.
	 * @param problem object which zip up
	 * @param dam object which provides access to the database
	 */
	public DirectoryProblemZipper(Problem problem, IDAManager dam) {
		// The problem location is the source, and the archive goes to its parent directory, named
		// after the key access. The location is looked up twice because the super call must be the
		// first statement.
		super(
			new File(getLocation(dam, problem)),
			new File(getLocation(dam, problem)).getParentFile(), problem.getKeyAccess()
		);
		this.dam = dam;
		this.problem = problem;
	}

	/**
	 * Override method which compress the directory files and
	 * allows to access the file of problem.
	 * @see DirectoryZipper#run()
	 */
	public void run() {
		super.run();
		try {
			// This runs on its own thread, so access to the problem manager is serialized on the
			// shared dam object.
			synchronized(this.dam) {
				this.dam.getProblemManager().enabledProblem(this.problem, this.outputFile.toString());
			}
		}
		catch (Throwable e) {
			// Any failure here, including a null outputFile, is only printed, so the cleanup below
			// still runs.
			e.printStackTrace();
		}
		finally {
			// The temp directory is deleted on a separate low-priority thread, whether or not
			// enabling the problem succeeded.
			DirectoryDeleter dd = new DirectoryDeleter(this.rootDirectory);
			dd.setPriority(Thread.MIN_PRIORITY);
			dd.start();
		}
	}
}
