/*
 * Hibernate-backed store for Problem entities. Writes go through Transaction.executeTransaction
 * with an anonymous TransactionAction that is handed the Session. Reads either run on a session
 * the caller passes in, or open their own via Hibernate.getSession, clone the results and close
 * the session in finally. Saving assigns users fetched through the injected user manager, and
 * removal deletes each problem's executions through the injected execution manager, so both
 * setters must be called before those writes.
 */
package garmetix.da.problem;

import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.IExecutionManagerDAO;
import garmetix.da.IUserManagerDAO;
import garmetix.da.execution.Execution;
import garmetix.da.user.User;
import garmetix.da.user.UserPrivilege;
import garmetix.da.util.Hibernate;
import garmetix.da.util.Transaction;
import garmetix.da.util.TransactionAction;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

class ProblemDAO implements IProblemDAO
{
	private final String SELECT_ALL_PROBLEMS = "from Problem";	
	private final String SELECT_PROBLEM_BY_KEY_ACCESS = "from Problem as problem where problem.keyAccess = ?";
	
	private IUserManagerDAO userManagerDAO;
	private IExecutionManagerDAO executionManagerDAO;
	
	public void setUserManagerDAO(IUserManagerDAO userManagerDAO) {
		this.userManagerDAO = userManagerDAO;
	}
	
	public void setExecutionManagerDAO(IExecutionManagerDAO executionManagerDAO) {
		this.executionManagerDAO = executionManagerDAO;
	}
	
	public synchronized void saveProblem(final long userIDUpload, final Problem problem, final Vector<String> assignedToUsers) throws Throwable 
	{
		Transaction.executeTransaction(new TransactionAction() 
		{
			public void transaction(Session session) throws Throwable 
			{
				// Empties the problem's own executions collection by removing every element of it
				// from itself, before the problem is saved.
				problem.getExecutions().removeAll(problem.getExecutions());
				// Example: with one administrator, the user whose id equals userIDUpload, and a
				// user whose nick is in assignedToUsers, all three are added; a null
				// assignedToUsers limits the set to administrators and the uploader.
				for(User user : userManagerDAO.getAllUsers(session))
				{
					// Always add administrators
					if((user.getPrivilege() == UserPrivilege.Administrator) 
					// Always add problem owner
					|| (user.getId() == userIDUpload)
					// Add assigned users sended
					|| (assignedToUsers != null && assignedToUsers.contains(user.getNick()) && (user.getId() != userIDUpload)))
						problem.addUser(user);
				}
				session.save(problem);
			}
		});
	}
	
	public synchronized void removeProblems(final Locale locale, final Vector<String> keysAccess) throws Throwable 
	{
		Transaction.executeTransaction(new TransactionAction() 
		{
			
			public void transaction(Session session) throws Throwable 
			{
				// The first key with no matching problem throws a localized
				// CurrentOperationException, so later keys in the vector are not processed.
				for(String keyAccess : keysAccess)
				{	
					Problem problem = null;
					if((problem = getProblem(session, keyAccess)) == null)
						throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_not_exist", keyAccess));
					// Each execution of the problem is removed through the execution manager on
					// the same session before the problem itself is deleted.
					for(Execution execution : problem.getExecutions())
						executionManagerDAO.removeExecution(session, execution);
					session.delete(problem);
				}
			}
		});
	}
	
	public void updateProblem(final Problem problem) throws Throwable 
	{
		Transaction.executeTransaction(new TransactionAction() 
		{
			public void transaction(Session session) throws Throwable 
			{
				session.update(problem);
			}
		});	
	}

	public Problem getProblem(String keyAccess) 
	{
		Session session = Hibernate.getSession();	
		Problem problem;
		try
		{
			// The clone is taken while the session is still open, and the finally block closes the
			// session whether or not the query throws.
			problem = ((problem = getProblem(session, keyAccess)) == null) 
				? null : (Problem)problem.clone();
		}
		finally
		{
			session.close();
			session = null;
		}
		return problem;
	}
	
	public Problem getProblem(Session session, String keyAccess) 
	{
		// A null key returns null without querying; uniqueResult yields null when no row matches,
		// and Hibernate throws if more than one row does.
		return (keyAccess != null) ? (Problem)session
			.createQuery(SELECT_PROBLEM_BY_KEY_ACCESS)
			.setString(0, keyAccess)
			.uniqueResult() 
		: null;	
	}

	@SuppressWarnings("unchecked")
	public Vector<Problem> getAllProblems() 
	{
		Session session = Hibernate.getSession();
		Vector<Problem> problems = new Vector<Problem>();
		try
		{
			for(Problem problem : getAllProblems(session))
				problems.add((Problem)problem.clone());
		}
		finally
		{
			session.close();
			session = null;
		}
		return problems;
	}
	
	@SuppressWarnings("unchecked")
	public Vector<Problem> getAllProblems(Session session) 
	{
		return new Vector<Problem>(session.createQuery(SELECT_ALL_PROBLEMS).list());
	}
}
