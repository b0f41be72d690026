package garmetix.da.execution;

import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.IProblemManagerDAO;
import garmetix.da.IUserManagerDAO;
import garmetix.da.problem.Problem;
import garmetix.da.requestserver.RequestServer;
import garmetix.da.user.User;
import garmetix.da.util.Hibernate;
import garmetix.da.util.Transaction;
import garmetix.da.util.TransactionAction;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

/**
 * Data access for executions. Each write runs inside Transaction.executeTransaction, and each read
 * opens its own session and returns clones, so callers never hold objects tied to a closed
 * session.
 */
class ExecutionDAO implements IExecutionDAO
{
    private final String SELECT_ALL_EXECUTIONS = "from Execution";
    private final String SELECT_EXECUTION_BY_ID = "from Execution as execution where execution.id = ?";
    
    private IUserManagerDAO userManagerDAO;
    private IProblemManagerDAO probManagerDAO;
    
    public ExecutionDAO() { }

    public void setUserManagerDAO(IUserManagerDAO userManagerDAO) {
        this.userManagerDAO = userManagerDAO;
    }

    public void setProbManagerDAO(IProblemManagerDAO probManagerDAO) {
        this.probManagerDAO = probManagerDAO;
    }

    /**
     * Saves a execution in the Hibernate database. 
     * @param locale locale
     * @param execution Execution to save
     * @throws Throwable
     */
    public synchronized void saveExecution(final Locale locale, final Execution execution)
            throws Throwable 
    {
        // The problem must exist before anything is linked. Otherwise the operation fails with
        // "problem_not_exist" and nothing is saved.
        Transaction.executeTransaction(new TransactionAction()
        {
            public void transaction(Session session) 
                throws CurrentOperationException 
            {
                Problem prob = null;
	            
	            // get Problem..., add execution in problem.
	            if ( (prob = probManagerDAO.getProblem(session, execution.getProblem())) == null ) 
		            throw new CurrentOperationException(
		                    ResourcesUtil.getString(locale, "problem_not_exist", 
		                            execution.getProblem()));
		        
		        // add execution in user.
		        User user = userManagerDAO.getUser(session, execution.getUser());
		        if (user == null)
		            throw new CurrentOperationException(
		                    ResourcesUtil.getString(locale, "user_not_exist", execution.getUser()));
		        // The execution is added to both the user's and the problem's collections before
		        // session.save, so both sides of the link are in place when the transaction
		        // commits.
		        user.getExecutions().add(execution);
		        prob.getExecutions().add(execution);
		        
		        // save execution.
		        session.save(execution);		     
            }
        });
    }
    
    /**
     * Removes a execution of the Hibernate database.
     * @param locale locale
     * @param executionID ID of execution to remove
     * @throws Throwable
     */
    public synchronized void removeExecution(final Locale locale, 
            final Long executionID) throws Throwable 
    {
        Transaction.executeTransaction(new TransactionAction()
        {
            public void transaction(Session session) 
                throws CurrentOperationException, Throwable  
            {
                // The lookup and the delete run in the same session, so the existence check and
                // the removal belong to one transaction.
                Execution execution = getExecutionByID(session, executionID);
                if ( execution == null ) 
                    throw new CurrentOperationException(
                            ResourcesUtil.getString(locale, "execution_not_exist", 
                                    executionID.toString()));
                removeExecution(session, execution);
            }
        });        
    }
    
    /**
     * Removes a execution of the Hibernate database.
     * @param execution Execution to remove.
     * @throws Throwable
     */
    public synchronized void removeExecution(Session session, Execution execution) 
        throws Throwable 
    {
        // The server that attends the execution must drop its reference and be updated before the
        // execution is deleted. Otherwise the server would keep an ID that points at a deleted
        // row.
        RequestServer server = execution.getServerAttends();
        if ( server != null ) {
            server.removeExecution(execution.getId());
            session.update(server);
        }
        session.delete(execution);
    }
    
    /**
     * Updates a execution of the Hibernate database.
     * @param execution Execution to update.
     * @throws Throwable
     */
    public synchronized void updateExecution(final Execution execution) 
        throws Throwable 
    {	    
        Transaction.executeTransaction(new TransactionAction()
        {
            public void transaction(Session session) {           
                session.update(execution);
            }
        });
    }
    
    /**
     * Gets a Execution to the ID from the Hibernate database. 
     * @param executionID ID of Execution to get.
     * @return if Execution not exist, return null.
     */
    public Execution getExecution(long executionID) {
        // The result is cloned before the session closes, so the caller gets a detached copy. A
        // missing ID returns null.
        Session session = Hibernate.getSession();
        Execution execution;
        try {
            execution = getExecutionByID(session, executionID);
            if ( execution != null )
                execution = (Execution) execution.clone();
        } finally {
            session.close();
            session = null;
        }
        return execution;
    }
    
    /**
     * Gets the list of execution from the Hibernate database. 
     * @return Return the execution list.
     */
    public Vector<Execution> getAllExecutions() {
        Session session = Hibernate.getSession();
        Vector<Execution> executions = new Vector<Execution>();
        try {
            // Every row is cloned. An empty table yields an empty Vector, never null.
            for (Object execution: 
                session.createQuery(SELECT_ALL_EXECUTIONS).list() )
                executions.add( (Execution) ((Execution) execution).clone());
        } finally {
            session.close();
            session = null;
        }
        return executions;
    }
    
    /**
     * An ID that matches no row returns null. Because uniqueResult is used, more than one match
     * would throw.
     */
    private Execution getExecutionByID(Session session, Long executionID) {
        return (Execution) session.createQuery(SELECT_EXECUTION_BY_ID).setLong(0, executionID).uniqueResult();
    }
}
