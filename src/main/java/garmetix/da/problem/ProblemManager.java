/*
 * Facade over an injected IProblemDAO that checks arguments and turns DAO failures into localized
 * CurrentOperationException messages through ResourcesUtil. A CurrentOperationException raised
 * below is rethrown unchanged so its specific message survives, while any other Throwable is
 * replaced by a generic failure message. Read methods delegate directly to the DAO.
 */
package garmetix.da.problem;

import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.IProblemManager;
import garmetix.da.IProblemManagerDAO;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

class ProblemManager implements IProblemManager, IProblemManagerDAO
{
	private IProblemDAO problemDAO;
	
	public void setProblemDAO(IProblemDAO problemDAO) {
		this.problemDAO = problemDAO;
	}

	public void addProblem(Locale locale, long userIDUpload, Problem problem, Vector<String> assignedToUsers, String location) throws CurrentOperationException 
	{	
		if(problem == null)
			throw new CurrentOperationException(ResourcesUtil.getString(locale, "arguments_invalid"));
		
		try
		{
			// The location is set on the problem before saving, so it is persisted by the same
			// save.
			problem.setLocation(location);
			problemDAO.saveProblem(userIDUpload, problem, assignedToUsers);
		}
		catch(CurrentOperationException coe) {
			throw coe;
		}
		catch(Throwable t) {
			// A failure that is not an operation exception is reported with the problem's toString
			// in the message; the original cause is not attached.
			throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_add_failed", problem.toString()));
		}
	}


	public void removeProblems(Locale locale, Vector<String> keysAccess) throws CurrentOperationException 
	{
		if(keysAccess == null)
			throw new CurrentOperationException(ResourcesUtil.getString(locale, "arguments_invalid"));
		
		try {
			problemDAO.removeProblems(locale, keysAccess);
		}
		// Rethrow operation exception
		catch(CurrentOperationException coe) {
			throw coe;
		}
		catch(Throwable t) {
			throw new CurrentOperationException(
				ResourcesUtil.getString(locale, "problem_remove_failed"));
		}
	}	
	
	/**
	 * Unlike add and remove, no null check or wrapping is done here, so a null problem or a DAO
	 * failure reaches the caller as is.
	 */
	public void enabledProblem(Problem problem, String location) throws Throwable {
		problem.setLocation(location);
		problem.setState(ProblemState.Enabled);
		problemDAO.updateProblem(problem);
	}
	
	public String getProblemLocation(Problem problem) {
		return problem.getLocation();
	}
	
	public Problem getProblem(String keyAccess) {
		return problemDAO.getProblem(keyAccess);
	}

	public Vector<Problem> getAllProblems() {
		return problemDAO.getAllProblems();
	}

	public Problem getProblem(Session session, String keyAccess) {
		return problemDAO.getProblem(session, keyAccess);
	}

	public Vector<Problem> getAllProblems(Session session) {
		return problemDAO.getAllProblems(session);
	}
}
