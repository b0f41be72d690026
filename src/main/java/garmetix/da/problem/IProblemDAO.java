/*
 * Contract for storing Problem records: save with user assignment, remove a batch by access key,
 * update, and read one or all, with or without a caller-supplied Hibernate Session.
 */
package garmetix.da.problem;

import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

interface IProblemDAO 
{
	public void saveProblem(long userID, Problem problem, Vector<String> assignedToUsers) throws Throwable;
	public void removeProblems(Locale locale, Vector<String> keysAccess) throws Throwable;
	public void updateProblem(Problem problem) throws Throwable;
	
	public Problem getProblem(String keyAccess);
	public Problem getProblem(Session session, String keyAccess);
	public Vector<Problem> getAllProblems();
	public Vector<Problem> getAllProblems(Session session);
}
